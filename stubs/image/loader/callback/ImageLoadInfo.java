/*
 * Replacement for the image loader's load information (see image.loader.ImageLoader), handed to
 * ImageLoadListener.onLoaded; the code reads none of it.
 */
package image.loader.callback;

public class ImageLoadInfo {
}
