/*
 * Replacement for the image loader the ad views use (an AQuery-shaped helper that no registry
 * serves under these names; the code also imports it as a.a.a_2 and image.query.ImageLoader, now
 * pointed here). It really loads the image URL: HttpURLConnection and BitmapFactory on a background
 * thread, the result handed to the view on the main thread. Only the members the code calls.
 * Glide is on the class path (the PLB views call it), but its run time needs androidx AARs that
 * Maven Central does not serve, so this loader fetches and decodes the image itself.
 */
package image.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import image.loader.callback.ImageLoadInfo;
import image.loader.callback.ImageLoadListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Works on one view at a time: find(id) selects a child of the root view, then text, image or clear
 * act on it. With memCache, loaded bitmaps are kept in memory; with fileCache, the downloaded bytes
 * are kept in the app's cache folder.
 */
public class ImageLoader {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ExecutorService WORKERS = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "image-loader");
            t.setDaemon(true);
            return t;
        }
    });
    private static final LruCache<String, Bitmap> MEMORY = new LruCache<>(32);

    private final View root;
    private final View view;

    public ImageLoader(View root) {
        this(root, root);
    }

    private ImageLoader(View root, View view) {
        this.root = root;
        this.view = view;
    }

    public ImageLoader find(int id) {
        return new ImageLoader(root, root.findViewById(id));
    }

    public ImageLoader text(CharSequence text) {
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
        return this;
    }

    public ImageLoader clear() {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        return this;
    }

    public ImageLoader image(String url, boolean memCache, boolean fileCache) {
        return image(url, memCache, fileCache, 0, 0, null);
    }

    /**
     * targetWidth above 0 decodes the image down to about that width; fallbackId, when not 0, is the
     * drawable shown if the load fails. With a listener, the listener gets the result (the bitmap is
     * null on failure) instead of the view.
     */
    public ImageLoader image(final String url, final boolean memCache, final boolean fileCache,
                             final int targetWidth, final int fallbackId, final ImageLoadListener listener) {
        if (!(view instanceof ImageView) || url == null) {
            return this;
        }
        final ImageView imageView = (ImageView) view;
        final File cacheDir = new File(imageView.getContext().getCacheDir(), "images");
        Bitmap cached = memCache ? MEMORY.get(url) : null;
        if (cached != null) {
            deliver(url, imageView, cached, fallbackId, listener);
            return this;
        }
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = decode(fetch(url, fileCache ? cacheDir : null), targetWidth);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (bitmap != null && memCache) {
                    MEMORY.put(url, bitmap);
                }
                final Bitmap result = bitmap;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(url, imageView, result, fallbackId, listener);
                    }
                });
            }
        });
        return this;
    }

    private static void deliver(String url, ImageView imageView, Bitmap bitmap, int fallbackId, ImageLoadListener listener) {
        if (listener != null) {
            listener.onLoaded(url, imageView, bitmap, new ImageLoadInfo());
        } else if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else if (fallbackId != 0) {
            imageView.setImageResource(fallbackId);
        }
    }

    /**
     * The image bytes, from the cache folder when given and filled, else from the URL.
     */
    private static byte[] fetch(String url, File cacheDir) throws Exception {
        File file = null;
        if (cacheDir != null) {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            file = new File(cacheDir, String.format("%032x", new BigInteger(1, digest)));
            if (file.isFile()) {
                return readAll(new FileInputStream(file));
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        byte[] bytes;
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            bytes = readAll(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
        if (file != null && (cacheDir.isDirectory() || cacheDir.mkdirs())) {
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
        }
        return bytes;
    }

    private static byte[] readAll(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static Bitmap decode(byte[] bytes, int targetWidth) {
        if (bytes == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (targetWidth > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= targetWidth) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    /**
     * Base of ImageLoadListener; declared here so this class may call its protected onLoaded.
     */
    public abstract static class Callback {
        protected abstract void onLoaded(String url, ImageView view, Bitmap bitmap, ImageLoadInfo info);
    }
}
