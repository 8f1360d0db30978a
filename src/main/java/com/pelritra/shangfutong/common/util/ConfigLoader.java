package com.pelritra.shangfutong.common.util;

/**
 * 启动时的本地配置准备
 */
public class ConfigLoader {

    /**
     * 准备本地文件存储目录（与 StartActivity 启动时相同）
     */
    public static void loadConfig() {
        FileUtils.getStorageDir();
    }
}
