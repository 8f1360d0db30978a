package com.pelritra.shangfutong.threelib.download.listener;

/**
 * 下载回调，均在主线程调用。
 * <p>
 * 顺序：onStart → onProgress（多次）→ onSuccess 或 onError → onFinish；取消时只调用 onCancel。
 */
public abstract class DownloadListener<T> {

    public abstract void onStart();

    /**
     * @param current 已下载字节数
     * @param total   总字节数（未知时为 -1）
     */
    public abstract void onProgress(long current, long total);

    public abstract void onSuccess(T t);

    public void onError(Throwable e) {
    }

    public void onFinish() {
    }

    public void onCancel() {
    }
}
