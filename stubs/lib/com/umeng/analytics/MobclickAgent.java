/*
 * Stand-in for UMeng analytics' com.umeng.analytics.MobclickAgent (not served by any registry
 * here). It reports nothing: each call is accepted and ignored.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    private MobclickAgent() {
    }

    /** A page (a fragment) came into view. */
    public static void onPageStart(String pageName) {
    }

    /** A page (a fragment) left the view. */
    public static void onPageEnd(String pageName) {
    }

    /** An activity was resumed. */
    public static void onResume(Context context) {
    }

    /** An activity was paused. */
    public static void onPause(Context context) {
    }
}
