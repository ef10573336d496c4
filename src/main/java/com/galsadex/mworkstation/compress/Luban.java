/*
 * Compresses one image file off the main thread. launch posts onStart to the main looper, starts a
 * new thread that runs compress, then posts onSuccess with the output file or onError with the
 * exception. compress reads the image bounds only, decodes with a power-of-two sample size, scales
 * the result down exactly, and writes a JPEG under the app cache directory. Every callback is
 * posted to the same main-thread handler, so onStart is delivered before the result.
 */
package com.galsadex.mworkstation.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩：长边缩到不超过 MAX_SIDE 像素，存为 JPEG（质量 QUALITY）到缓存目录。
 * 在后台线程压缩，onStart/onSuccess/onError 在主线程回调。
 * 用法：Luban.with(context).load(file).setCompressListener(listener).launch();
 */
public class Luban {
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 60;
    private static final String CACHE_DIR = "luban_disk_cache";

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private File file;
        private OnCompressListener listener;
        /**
         * Bound to the main looper, so a Builder can be made on any thread and still deliver its
         * callbacks on the main thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        private Builder(Context context) {
            // Keeps the application Context, so the background thread does not hold an Activity.
            this.context = context.getApplicationContext();
        }

        public Builder load(File file) {
            this.file = file;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        public void launch() {
            // onStart is posted before the worker starts, so it is already queued ahead of the
            // result callback.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onStart();
                    }
                }
            });
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Any exception, including a runtime one, is caught below and delivered
                        // through onError instead of ending the thread silently.
                        final File result = compress();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onSuccess(result);
                                }
                            }
                        });
                    } catch (final Exception e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onError(e);
                                }
                            }
                        });
                    }
                }
            }).start();
        }

        private File compress() throws IOException {
            // A null path, a missing file or a directory all fail here and are reported through
            // onError.
            if (file == null || !file.isFile()) {
                throw new FileNotFoundException("no image file: " + file);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass fills only outWidth and outHeight and allocates no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            int longSide = Math.max(options.outWidth, options.outHeight);
            // When the bounds are not readable, outWidth and outHeight are not positive, so the
            // file is treated as not an image.
            if (longSide <= 0) {
                throw new IOException("not an image: " + file);
            }
            //先按 2 的幂缩小解码，再精确缩放到长边 MAX_SIDE
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // The sample size doubles only while the decoded long side would stay at least
            // MAX_SIDE. Example: a long side of 4000 goes to size 2 (2000), then stops, because
            // 4000/4 = 1000 is below 1280. A long side of 2000 stays at size 1.
            while (longSide / (options.inSampleSize * 2) >= MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
            if (bitmap == null) {
                throw new IOException("cannot decode: " + file);
            }
            int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (side > MAX_SIDE) {
                // Example: a 1500x2000 decode gives scale 1280/2000 = 0.64, which yields 960x1280;
                // each side is at least 1 pixel.
                float scale = (float) MAX_SIDE / side;
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
                // The unscaled bitmap is freed once the scaled copy exists.
                bitmap.recycle();
                bitmap = scaled;
            }
            File dir = new File(context.getCacheDir(), CACHE_DIR);
            // mkdirs failing while the directory still does not exist is reported as an
            // IOException.
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            // The name is the current millis, an underscore, and the source name with its last
            // extension stripped. Example: IMG_01.png becomes <millis>_IMG_01.jpg, and a.tar.gz
            // keeps a.tar.
            File out = new File(dir, System.currentTimeMillis() + "_" + file.getName().replaceAll("\\.[^.]*$", "") + ".jpg");
            FileOutputStream fos = new FileOutputStream(out);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, fos);
            } finally {
                fos.close();
                bitmap.recycle();
            }
            return out;
        }
    }
}
