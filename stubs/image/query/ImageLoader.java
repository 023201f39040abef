/*
 * Stand-in for the image query helper the API ad views use (image.query.ImageLoader; its library
 * is not in any registry). Only the members the views call: new ImageLoader(root),
 * find(viewId), loadImage(url, memCache, fileCache). It downloads the image on a worker thread
 * and sets it on the ImageView on the main thread; the cache flags are ignored.
 */
package image.query;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class ImageLoader {

    private final View view;

    public ImageLoader(View view) {
        this.view = view;
    }

    public ImageLoader find(int id) {
        return new ImageLoader(view == null ? null : view.findViewById(id));
    }

    public ImageLoader loadImage(final String url, boolean memCache, boolean fileCache) {
        if (!(view instanceof ImageView) || url == null || url.isEmpty()) {
            return this;
        }
        final ImageView imageView = (ImageView) view;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    // the image stays empty
                }
            }
        }, "image_query").start();
        return this;
    }
}
