package com.smart.system.advertisement.BDADPackage;

import android.support.v4.content.FileProvider;

/**
 * BDAD定制的FileProvider
 */
public class BDFileProvider extends FileProvider {

}
