/*
 * Replacement for the image loader's callback (see image.loader.ImageLoader): subclasses override
 * onLoaded(url, view, bitmap, info) and get the loaded bitmap, null on failure, on the main thread.
 */
package image.loader.callback;

import image.loader.ImageLoader;

public abstract class ImageLoadListener extends ImageLoader.Callback {
}
