package com.chanjet.bugly;

/**
 * Stand-in for the crash-report helper com.chanjet.bugly.BuglyHelper (not on any registry this
 * project uses). No reports are sent; the user name is only recorded.
 */
public class BuglyHelper {
    private static volatile String userName;

    public static void setUserName(String name) {
        userName = name;
    }
}
