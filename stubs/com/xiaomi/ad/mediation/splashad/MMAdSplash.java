/* Stand-in for the ad SDK, which no registry serves: only the members this game calls. */
package com.xiaomi.ad.mediation.splashad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

import java.util.Collections;
import java.util.List;

public class MMAdSplash {
    public final String posId;

    public MMAdSplash(Context context, String posId) {
        this.posId = posId;
    }

    public void onCreate() {
    }

    /** Delivers one ad, shown in the config's container, on the main looper. */
    public void load(MMAdConfig config, SplashAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSplashAdLoaded(Collections.singletonList(new MMSplashAd(config))));
    }

    public interface SplashAdLoadListener {
        void onSplashAdLoadError(MMAdError error);

        void onSplashAdLoaded(List adList);
    }
}
