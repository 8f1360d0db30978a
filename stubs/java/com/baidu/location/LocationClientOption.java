package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's LocationClientOption (not on any registry this project
 * uses). Only the address switch: with it, LocationClient looks up the city.
 */
public class LocationClientOption {
    private boolean needAddress;

    public LocationClientOption() {
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    boolean isNeedAddress() {
        return needAddress;
    }
}
