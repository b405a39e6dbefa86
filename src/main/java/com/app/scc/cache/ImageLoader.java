/*
 * Loads bitmaps into ImageViewProgress views on a shared pool of three worker threads and posts
 * each result back to the main thread. A URL is looked up in FileCache and downloaded into it on a
 * miss, while a local file is decoded directly. PENDING keeps each view's newest request key, so
 * when loads race for a recycled view only the last one applies its result. Decoding can
 * downsample toward a requested size, and RoundedImageBuilder can crop the result to a circle or
 * rounded rectangle. downloadDocument and getFileFromUrl expose the same download and cache path
 * for other files.
 */
package com.app.scc.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;

import com.app.scc.ui.ImageViewProgress;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images into an ImageViewProgress from a URL (cached on disk through FileCache) or from a
 * file, off the main thread, and downloads documents.
 */
public class ImageLoader {

    /**
     * Static, so every ImageLoader instance shares the same three threads, and at most three
     * downloads or decodes run at once.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    /**
     * Maps each view to the key of its newest request. Weak keys let a view that is no longer
     * referenced elsewhere drop out, and the map is wrapped for synchronized access.
     */
    private static final Map<ImageViewProgress, String> PENDING =
            Collections.synchronizedMap(new WeakHashMap<ImageViewProgress, String>());
    /**
     * Bound to the main looper, so results are applied on the UI thread whichever worker produced
     * them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
    }

    /**
     * The same as the six-argument form, with no callback.
     */
    public void displayImageFromUrl(String url, ImageViewProgress view, int placeholderRes,
                                    RoundedImageBuilder builder, int size) {
        displayImageFromUrl(url, view, placeholderRes, builder, null, size);
    }

    public void displayImageFromUrl(final String url, ImageViewProgress view, int placeholderRes,
                                    RoundedImageBuilder builder, OnImageLoadedInterface callback, int size) {
        // A null or blank URL shows the placeholder at once. Removing the view from PENDING makes
        // any earlier load still running for it drop its result, because the key check then fails.
        if (url == null || url.trim().length() == 0) {
            PENDING.remove(view);
            view.setImageResource(placeholderRes);
            view.showImage(true);
            return;
        }
        load(url, null, view, placeholderRes, builder, callback, size);
    }

    public void displayImageFromSdPath(File file, ImageViewProgress view, int placeholderRes,
                                       RoundedImageBuilder builder) {
        // The file's absolute path serves as the PENDING key. Passing the file itself skips the
        // cache lookup and download, and size 0 decodes at full resolution.
        load(file.getAbsolutePath(), file, view, placeholderRes, builder, null, 0);
    }

    /** Downloads url into getFileFromUrl(url); false when that fails. Call off the main thread. */
    public static boolean downloadDocument(String url) {
        File file = getFileFromUrl(url);
        // Downloads whether or not the cache file already exists. A null file, which comes from an
        // empty URL, gives false without any network call.
        return file != null && download(url, file);
    }

    /** The local file of a downloaded URL, or null for an empty URL. */
    public static File getFileFromUrl(String url) {
        if (url == null || url.trim().length() == 0)
            return null;
        // FileCache names the file the same way the image path does, so an image and a document
        // from one URL share a file.
        return FileCache.getFile(url);
    }

    private void load(final String key, final File localFile, final ImageViewProgress view, final int placeholderRes,
                      final RoundedImageBuilder builder, final OnImageLoadedInterface callback, final int size) {
        // Recorded before the placeholder shows, so the posted result can check whether it is
        // still this view's newest request.
        PENDING.put(view, key);
        view.setImageResource(placeholderRes);
        // Undone by showImage(true) once the posted result has set either the bitmap or the
        // placeholder.
        view.showImage(false);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                File file = localFile;
                // Only URL loads have a null localFile. Those go through the disk cache and reach
                // the network only when the cache file is missing.
                if (file == null) {
                    file = FileCache.getFile(key);
                    // A failed download leaves no cache file, so the exists check below gives a
                    // null bitmap and then the placeholder.
                    if (!file.exists())
                        download(key, file);
                }
                // decode also returns null for a file that is not a readable image, which likewise
                // leads to the placeholder.
                Bitmap bitmap = file.exists() ? decode(file, size) : null;
                if (bitmap != null)
                    bitmap = round(bitmap, builder);
                // A final copy is needed for the inner runnable to capture the bitmap.
                final Bitmap result = bitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // a later load into the same view wins
                        if (!key.equals(PENDING.get(view)))
                            return;
                        PENDING.remove(view);
                        if (result != null)
                            view.setImageBitmap(result);
                        else
                            view.setImageResource(placeholderRes);
                        view.showImage(true);
                        // The callback fires only when a real bitmap was set, never for the
                        // placeholder or for a superseded load.
                        if (result != null && callback != null)
                            callback.onImageLoaded();
                    }
                });
            }
        });
    }

    private static boolean download(String url, File file) {
        // Bytes go to a ".part" file that is renamed at the end, so the cache name appears only
        // for a finished download, and load never reads a partial file.
        File tmp = new File(file.getPath() + ".part");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(60000);
            conn.setInstanceFollowRedirects(true);
            // Any status other than 200 returns false before any file is created.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                return false;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1)
                    out.write(buf, 0, n);
            } finally {
                out.close();
                in.close();
            }
            // Returns false when the rename fails. The outer finally disconnects in every case.
            return tmp.renameTo(file);
        } catch (Exception e) {
            e.printStackTrace();
            // Removes the partial temp file after any failure, including the 30-second connect
            // timeout and the 60-second read timeout.
            tmp.delete();
            return false;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    /** Decodes file, scaled down by powers of two while both sides stay at least size (size > 0). */
    private static Bitmap decode(File file, int size) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        if (size > 0) {
            // The first pass reads only the dimensions into outWidth and outHeight, without
            // decoding pixels.
            opts.inJustDecodeBounds = true;
            decodeStream(file, opts);
            int sample = 1;
            // Doubles the sample while halving again still keeps both sides at least size. For
            // example, 1600x1200 with size 300: sample 2 gives 800x600 and 4 gives 400x300, but 8
            // would give 200x150, so 4 is used.
            while (opts.outWidth / (sample * 2) >= size && opts.outHeight / (sample * 2) >= size)
                sample *= 2;
            // A fresh Options object drops inJustDecodeBounds, so the second pass decodes the
            // pixels at the chosen sample.
            opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
        }
        return decodeStream(file, opts);
    }

    private static Bitmap decodeStream(File file, BitmapFactory.Options opts) {
        try {
            InputStream in = new FileInputStream(file);
            try {
                // Null when the bytes are not a decodable image. An IO error is also turned into
                // null by the catch.
                return BitmapFactory.decodeStream(in, null, opts);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Bitmap round(Bitmap src, RoundedImageBuilder builder) {
        // With no builder, no type or type NONE, the source is returned unchanged.
        if (builder == null || builder.getRoundedType() == null
                || builder.getRoundedType() == RoundedImageBuilder.RoundImageTypeEnum.NONE)
            return src;
        boolean circle = builder.getRoundedType() == RoundedImageBuilder.RoundImageTypeEnum.TYPE_ROUND;
        // A circle uses the shorter side as the side of its square; for example, 400x300 gives a
        // 300x300 output.
        int w = circle ? Math.min(src.getWidth(), src.getHeight()) : src.getWidth();
        int h = circle ? w : src.getHeight();
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        if (circle) {
            Matrix m = new Matrix();
            // Shifts the shader so the square is cut from the centre. For 400x300 the translation
            // is -50 on x and 0 on y.
            m.setTranslate(-(src.getWidth() - w) / 2f, -(src.getHeight() - h) / 2f);
            shader.setLocalMatrix(m);
        }
        paint.setShader(shader);
        Canvas canvas = new Canvas(out);
        if (circle) {
            canvas.drawCircle(w / 2f, h / 2f, w / 2f, paint);
        } else {
            // Any other type draws the whole bitmap with corners of the builder's pixel radius.
            float r = builder.getPixelCornerRadius();
            canvas.drawRoundRect(new RectF(0, 0, w, h), r, r, paint);
        }
        return out;
    }
}
