package com.pelritra.shangfutong.threelib.download.manager;

import android.os.Handler;
import android.os.Looper;

import com.pelritra.shangfutong.threelib.download.listener.DownloadListener;
import com.pelritra.shangfutong.threelib.retrofit.utils.OkHttp3Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 文件下载（应用升级包）。任务逐个执行，用共用的 OkHttpClient 下载到任务的保存路径。
 * <p>
 * 下载中的数据先写入“保存路径.tmp”，完成后才改名为保存路径，所以保存路径上不会留下半截文件。
 * 回调在主线程：onStart → onProgress → onSuccess(task) 或 onError → onFinish；cancel() 停止当前下载并回调 onCancel。
 */
public class DownloadManager {
    private static volatile DownloadManager instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private DownloadTask currentTask;
    private Call currentCall;
    private boolean canceled;

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * 开始下载（前一个任务未完成时排在其后）
     */
    public void start(final DownloadTask task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(task);
            }
        });
    }

    /**
     * 取消当前下载
     */
    public void cancel() {
        final DownloadTask task;
        synchronized (this) {
            task = currentTask;
            if (task == null || canceled) {
                return;
            }
            canceled = true;
            if (currentCall != null) {
                currentCall.cancel();
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadListener<DownloadTask> listener = task.getListener();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    private void download(final DownloadTask task) {
        final DownloadListener<DownloadTask> listener = task.getListener();
        Call call = OkHttp3Utils.getInstance().getOkHttpClient().newCall(new Request.Builder().url(task.getUrl()).build());
        synchronized (this) {
            currentTask = task;
            currentCall = call;
            canceled = false;
        }
        post(listener, new Callback() {
            public void call(DownloadListener<DownloadTask> l) {
                l.onStart();
            }
        });
        File target = new File(task.getSavePath());
        File temp = new File(task.getSavePath() + ".tmp");
        try {
            Response response = call.execute();
            try {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                ResponseBody body = response.body();
                final long total = body.contentLength();
                File dir = target.getParentFile();
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                InputStream in = body.byteStream();
                OutputStream out = new FileOutputStream(temp);
                try {
                    byte[] buffer = new byte[8192];
                    long current = 0;
                    int lastPercent = -1;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        current += n;
                        int percent = total > 0 ? (int) (current * 100 / total) : -1;
                        if (percent != lastPercent || total <= 0) {
                            lastPercent = percent;
                            final long done = current;
                            post(listener, new Callback() {
                                public void call(DownloadListener<DownloadTask> l) {
                                    l.onProgress(done, total);
                                }
                            });
                        }
                    }
                } finally {
                    out.close();
                }
            } finally {
                response.close();
            }
            if (target.exists()) {
                target.delete();
            }
            if (!temp.renameTo(target)) {
                throw new IOException("无法保存文件: " + target);
            }
            if (isCanceled()) {
                return;
            }
            post(listener, new Callback() {
                public void call(DownloadListener<DownloadTask> l) {
                    l.onSuccess(task);
                    l.onFinish();
                }
            });
        } catch (final Exception e) {
            temp.delete();
            if (isCanceled()) {
                return;
            }
            post(listener, new Callback() {
                public void call(DownloadListener<DownloadTask> l) {
                    l.onError(e);
                    l.onFinish();
                }
            });
        } finally {
            synchronized (this) {
                currentTask = null;
                currentCall = null;
            }
        }
    }

    private synchronized boolean isCanceled() {
        return canceled;
    }

    private interface Callback {
        void call(DownloadListener<DownloadTask> listener);
    }

    private void post(final DownloadListener<DownloadTask> listener, final Callback callback) {
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.call(listener);
            }
        });
    }
}
