/*
 * Stand-in for Baidu push's com.baidu.android.pushservice.PushManager (not served by any registry
 * here). No push service runs, so there is nothing to stop.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

    private PushManager() {
    }

    /** Stops receiving push messages (log-off). */
    public static void stopWork(Context context) {
    }
}
