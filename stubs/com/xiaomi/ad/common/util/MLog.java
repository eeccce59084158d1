/* Stand-in for the ad SDK, which no registry serves: only the members this game calls. */
package com.xiaomi.ad.common.util;

import android.util.Log;

public class MLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
