package com.pelritra.shangfutong.threelib.download.manager;

import com.pelritra.shangfutong.threelib.download.listener.DownloadListener;

/**
 * 一个下载任务：下载地址、保存路径、说明（升级说明）、版本号与回调。
 */
public class DownloadTask {
    /**
     * The url is fixed at construction. Save path, description, version number and listener stay
     * null until their setters are called.
     */
    private final String url;
    private String savePath;
    private String description;
    private String versionNo;
    private DownloadListener<DownloadTask> listener;

    public DownloadTask(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVersionNo() {
        return versionNo;
    }

    public void setVersionNo(String versionNo) {
        this.versionNo = versionNo;
    }

    public DownloadListener<DownloadTask> getListener() {
        return listener;
    }

    public void setListener(DownloadListener<DownloadTask> listener) {
        this.listener = listener;
    }
}
