package com.pelritra.shangfutong.threelib.retrofit.utils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 全局共用的 OkHttpClient（接口请求与文件下载共用），带连接、读、写超时。
 * 超时以 SocketTimeoutException 报给调用方。
 */
public class OkHttp3Utils {
    /**
     * This is volatile so a thread that skips the lock never sees a partly built instance.
     */
    private static volatile OkHttp3Utils singleton = null;
    private final OkHttpClient okHttpClient;

    private OkHttp3Utils() {
        // The read timeout bounds each read, not a whole transfer, so a large download may run
        // past 30 seconds.
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    public static OkHttp3Utils getInstance() {
        if (singleton == null) {
            synchronized (OkHttp3Utils.class) {
                // The second check under the lock means two threads racing past the first check
                // still create only one client.
                if (singleton == null) {
                    singleton = new OkHttp3Utils();
                }
            }
        }
        return singleton;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
}
