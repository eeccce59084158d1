/* Stand-in for the ad SDK, which no registry serves: only the members this game calls. */
package com.xiaomi.ad.mediation.splashad;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

public class MMSplashAd {
    private final MMAdConfig config;

    MMSplashAd(MMAdConfig config) {
        this.config = config;
    }

    /** Puts a plain ad view in the container, reports it shown, and dismissed after the timeout. */
    public void showAd(SplashAdInteractionListener listener) {
        TextView view = new TextView(config.activity);
        view.setText("广告");
        config.splashContainer.addView(view);
        listener.onAdShow();
        new Handler(Looper.getMainLooper()).postDelayed(listener::onAdDismissed,
                config.splashAdTimeOut * 1000L);
    }

    public interface SplashAdInteractionListener {
        void onAdClicked();

        void onAdDismissed();

        void onAdShow();

        void onError(MMAdError error);
    }
}
