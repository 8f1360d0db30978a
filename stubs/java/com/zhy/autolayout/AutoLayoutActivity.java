package com.zhy.autolayout;

import android.support.v4.app.FragmentActivity;

/**
 * Stand-in for AutoLayout's AutoLayoutActivity (com.zhy:autolayout, not on any registry this
 * project uses). The library scaled px sizes in layouts to the screen; this stand-in does no
 * scaling and is a plain FragmentActivity.
 */
public class AutoLayoutActivity extends FragmentActivity {
}
