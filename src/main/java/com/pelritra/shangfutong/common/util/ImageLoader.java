package com.pelritra.shangfutong.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片异步加载：在后台线程解码（优先缩略图，否则按比例缩小原图），在主线程回调
 */
public class ImageLoader {

    /** 原图解码时的目标边长 */
    private static final int TARGET_SIZE = 256;

    private static final ExecutorService executor = Executors.newFixedThreadPool(3);

    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader() {
    }

    /**
     * @param thumbPath 缩略图路径，可为空
     * @param imagePath 原图路径，回调时作为 args[0]
     */
    public void loadImage(final ImageView imageView, final String thumbPath, final String imagePath,
                          final ImageLoadCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                if (thumbPath != null && thumbPath.length() > 0) {
                    bitmap = BitmapFactory.decodeFile(thumbPath);
                }
                if (bitmap == null && imagePath != null && imagePath.length() > 0) {
                    bitmap = decodeSampled(imagePath);
                }
                final Bitmap result = bitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.imageLoaded(imageView, result, imagePath);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap decodeSampled(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= TARGET_SIZE && options.outHeight / (sample * 2) >= TARGET_SIZE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public interface ImageLoadCallback {
        void imageLoaded(ImageView imageView, Bitmap bitmap, Object... args);
    }
}
