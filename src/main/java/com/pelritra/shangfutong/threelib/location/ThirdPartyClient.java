package com.pelritra.shangfutong.threelib.location;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位服务封装（百度定位 LocationClient）。ShangFuTongApplication.locationService 持有启动页用的一个，
 * 旧版界面的 LocationHelper 另建一个。
 */
public class ThirdPartyClient {
    /**
     * Each wrapper owns its own LocationClient, so listeners registered here receive fixes from
     * this client only.
     */
    private final LocationClient client;

    public ThirdPartyClient(Context context) {
        client = new LocationClient(context);
        // The default option is in place before any start(), so the first fix already asks for
        // address data.
        client.setLocOption(getLocationOption());
    }

    public void registerListener(BDLocationListener listener) {
        client.registerLocationListener(listener);
    }

    public void unregisterListener(BDLocationListener listener) {
        client.unRegisterLocationListener(listener);
    }

    /**
     * 默认定位参数：需要地址信息（环境上报要求有城市）
     */
    public LocationClientOption getLocationOption() {
        // A new option is built on every call, so changing the returned object does not affect the
        // client until it is passed to setLocationOption.
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        return option;
    }

    public void setLocationOption(LocationClientOption option) {
        // This replaces the whole option, including the address flag. Build on getLocationOption()
        // to keep that flag.
        client.setLocOption(option);
    }

    public void start() {
        client.start();
    }

    public void stop() {
        client.stop();
    }
}
