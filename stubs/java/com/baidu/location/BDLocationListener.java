package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocationListener (not on any registry this project
 * uses). Called on the main thread with each result of LocationClient.
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
