/* Stand-in for the ad SDK, which no registry serves: only the members this game calls. */
package com.xiaomi.ad.mediation;

import android.os.Handler;
import android.os.Looper;

public class MMAdError {
    public final int errorCode;

    public MMAdError(int errorCode) {
        this.errorCode = errorCode;
    }

    /** Runs the SDK's answer on the main looper, as the SDK delivers its callbacks. */
    public static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    @Override
    public String toString() {
        return "MMAdError{errorCode=" + errorCode + "}";
    }
}
