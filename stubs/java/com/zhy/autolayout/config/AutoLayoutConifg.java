package com.zhy.autolayout.config;

import android.content.Context;

/**
 * Stand-in for AutoLayout's AutoLayoutConifg (com.zhy:autolayout, not on any registry this
 * project uses). Only the calls the app makes; there is no px scaling, so init does nothing.
 */
public class AutoLayoutConifg {
    private static final AutoLayoutConifg INSTANCE = new AutoLayoutConifg();

    private AutoLayoutConifg() {
    }

    public static AutoLayoutConifg getInstance() {
        return INSTANCE;
    }

    public AutoLayoutConifg useDeviceSize() {
        return this;
    }

    /**
     * Empty here; AutoLayout reads the design size from the manifest meta-data.
     */
    public void init(Context context) {
    }
}
