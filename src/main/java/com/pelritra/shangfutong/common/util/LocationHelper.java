package com.pelritra.shangfutong.common.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.pelritra.shangfutong.threelib.location.ThirdPartyClient;

/**
 * 定位：创建后立即开始定位，结果交给 LocationCallback
 */
public class LocationHelper {

    private final ThirdPartyClient client;

    private final LocationCallback callback;

    private final BDLocationListener listener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            callback.onLocationReceived(location);
        }
    };

    public LocationHelper(Context context, LocationCallback callback) {
        this.callback = callback;
        client = new ThirdPartyClient(context.getApplicationContext());
        client.registerListener(listener);
        client.setLocationOption(client.getLocationOption());
        client.start();
    }

    /**
     * 停止定位
     */
    public void stop() {
        client.unregisterListener(listener);
        client.stop();
    }

    public interface LocationCallback {
        void onLocationReceived(BDLocation location);
    }
}
