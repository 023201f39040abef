/*
 * Empty subclass of the support FileProvider, giving the package its own provider class.
 */
package com.smart.system.advertisement.SGADPackage;

import android.support.v4.content.FileProvider;

public class SGFileProvider extends FileProvider {
}
