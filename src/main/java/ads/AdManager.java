/*
 * Runs the splash, interstitial and reward-video ads of the mediation SDK through one shared
 * AdManager. initSdk starts the SDK and sets sdkReady, and init stores the activity and the
 * placement IDs. Each flow then loads an ad, shows it and handles the SDK listener callbacks. The
 * splash and interstitial paths first ask AdStateManager.canShowAd and report load, show and close
 * events back to it, so AdStateManager.init must have run. Time gates are static timestamps:
 * lastShowTime (30 s, shared by interstitials and shouldShowVivoAd), lastPromptTime (8 s between
 * preloads) and lastAdTime (adIntervalMs between splashes). Caller continuations wait in
 * pendingCallback and dismissCallback until the flow ends, whether or not an ad appears.
 */
package ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.xiaomi.ad.common.util.MLog;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMAdFullScreenInterstitial;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMFullScreenInterstitialAd;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;
import com.xiaomi.ad.mediation.mimonew.MIMOAdSdkConfig;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdReward;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;
import com.xiaomi.ad.mediation.splashad.MMAdSplash;
import com.xiaomi.ad.mediation.splashad.MMSplashAd;

import java.util.List;

public class AdManager {

    // ============ 单例模式：全局唯一实例 ============
    public static AdManager instance;

    // ============ 状态变量 ============
    public Activity currentActivity;       // 当前 Activity，Splash 等需要
    private boolean active = true;
    /**
     * Set true only when a load delivers a non-null ad. Show, close, skip, render failure and load
     * errors clear it. While it is true, loadInterstitialAd sends no new request, so at most one
     * loaded interstitial is kept.
     */
    public boolean interstitialReady = false; // 插屏广告是否已加载完成

    /**
     * The continuation a caller passes to showInterstitialWithCallback. It runs once the
     * interstitial flow ends or is refused.
     */
    public interface CompletionListener {
        void run();
    }
    /**
     * Holds at most one continuation. A new showInterstitialWithCallback call replaces any that
     * has not run yet.
     */
    private CompletionListener pendingCallback; // 待执行的回调

    // ============ 广告配置 ============
    public static String rewardPosId = "";          // 激励视频广告位 ID
    public static String interstitialPosId;         // 插屏广告位 ID
    /**
     * Set by init and used by the interstitial and reward-video loaders. The splash path uses
     * currentActivity instead.
     */
    public static Activity activity;

    private static boolean sdkInitialized = false;
    /**
     * Set by the SDK success callback. While it is false, the interstitial check and load return
     * early and loadSplashAd dismisses at once.
     */
    public static boolean sdkReady = false;

    // ============ 时间控制（避免广告过于频繁） ============
    private static long lastShowTime = 0;       // 上次展示插屏的时间（时间戳）
    /**
     * Restamped by isPromptCooldownOver each time it returns true.
     */
    private static long lastPromptTime = 0;     // 上次发起插屏预加载的时间

    /**
     * Stamped when shouldShowVivoAd allows a splash. A splash load error resets it to 0.
     */
    private static long lastAdTime = 0;         // 上次 vivo 广告的时间
    /**
     * 2 × 60 × 1000 = 120000 ms. It is public, so callers can change the splash interval.
     */
    public static long adIntervalMs = 2 * 60 * 1000; // vivo 广告最小间隔（120秒）

    /**
     * Replaced on every loadRewardVideo call.
     */
    MMAdRewardVideo rewardVideoLoader;  // 激励视频广告加载器

    // ============ 广告 ============
    MMRewardVideoAd rewardVideoAd;
    private MMAdSplash splashLoader;            // 开屏广告加载器
    private MMSplashAd splashAd;                // 开屏广告实体
    private MMFullScreenInterstitialAd interstitialAd;  // 插屏广告实体

    // ============ 开屏广告容器 ============
    public RelativeLayout splashContainer;        // 开屏广告容器

    // ============ 回调 ============
    private DismissListener dismissCallback;    // 开屏关闭后的回调

    /**
     * Passed by showSplash to the SDK as splashAdTimeOut.
     */
    int splashTimeoutSec = 3;                   // 开屏超时时间

    // ============ 1. 初始化 ============
    public static AdManager init(Activity act, String rewardId, String interstitialId) {
        // The static fields are overwritten on every call, but the instance is created only on the
        // first. Later calls therefore change the IDs and the activity for the same object.
        activity = act;
        rewardPosId = rewardId;
        interstitialPosId = interstitialId;
        if (instance == null) {
            instance = new AdManager();   // 【单例模式】确保全局只有一个实例
        }
        return instance;
    }

    public static void initSdk(Activity act,String appid, String appName) {
        if (!sdkInitialized) {
            // The flag is set before the asynchronous result arrives, so calls meanwhile take the
            // else branch. A failed init clears it, so the next call tries again.
            sdkInitialized = true;
            MIMOAdSdkConfig mimoAdSdkConfig = new MIMOAdSdkConfig.Builder().setDebug(false).build();
            MiMoNewSdk.init(act, appid, appName, mimoAdSdkConfig, new IMediationConfigInitListener() {
                public void onFailed(int errorCode) {
                    sdkInitialized = false;
                    System.out.println("初始化失败" + errorCode);
                }

                public void onSuccess() {
                    AdManager.sdkReady = true;
                    System.out.println("初始化成功" );
                    MLog.d("", "mediation config init success");
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {

                        }
                    });
                }
            });
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {

                }
            });
        }
    }

    // ============ 触发预加载插屏广告 ============
    private void fetchInterstitial() {
        System.out.println( "广告拉取");
        // Uses the activity and interstitial placement ID stored by init.
        loadInterstitialAd(activity, interstitialPosId, true);
    }

    // ============ 展示插屏广告 ============
    private void showInterstitial(Activity act) {

        System.out.println("广告gg"+"chaStateReadly="+interstitialReady);
        // Both refusal paths run the pending continuation, so the caller is not left waiting for
        // an ad that will not appear.
        if (!interstitialReady) {
            runPendingCallback();
            return;

        }
        if(interstitialAd == null)
        {
            runPendingCallback();
            return;
        }

        // 【匿名类】设置广告交互监听器，处理点击、关闭等事件
        interstitialAd.setInteractionListener(new MMFullScreenInterstitialAd.FullScreenInterstitialAdInteractionListener() {
            @Override
            public void onAdClicked(MMFullScreenInterstitialAd ad) {
                System.out.println("广告gg广告被点击"+"=");
                // Clicks, not views, feed the daily and session counters that canShowAd limits.
                AdStateManager.getInstance().recordAdShown();

            }
            @Override
            public void onAdClosed(MMFullScreenInterstitialAd ad) {
                System.out.println("广告gg广告关闭"+"=");
                interstitialReady = false;
                AdStateManager.getInstance().onInterstitialClosed();   // ← 记录广告关闭
                // This usually finds pendingCallback already null, because onAdShown ran it when
                // the ad appeared.
                runPendingCallback();
            }

            @Override
            public void onAdRenderFail(MMFullScreenInterstitialAd ad, int code, String msg) {
                System.out.println("onAdRenderFail=" + code);
                System.out.println("onAdRenderFail=" + msg);
                AdStateManager.getInstance().onInterstitialClosed();  // 清除残留状态
                interstitialReady = false;
                runPendingCallback();
            }

            @Override
            public void onAdShown(MMFullScreenInterstitialAd ad) {
                System.out.println("广告gg广告展示"+"=");
                // State 3 set here makes shouldShowVivoAd and showSplash refuse splashes until a
                // close resets it. The caller's continuation fires as the ad appears, not when it
                // closes.
                AdStateManager.getInstance().onInterstitialViewed();   // ← 记录广告展示
                runPendingCallback();
                interstitialReady = false;
            }

            @Override
            public void onAdVideoComplete(MMFullScreenInterstitialAd ad) {
                // 视频播放完成
                System.out.println("广告gg视频播放"+"=");
            }

            @Override
            public void onAdVideoSkipped(MMFullScreenInterstitialAd ad) {
                // 视频被跳过
                interstitialReady = false;

                AdStateManager.getInstance().onInterstitialClosed();   // ← 记录广告关闭
                runPendingCallback();        // 【回调】跳过也等同关闭
            }
        });
        // The listener is attached before showAd, so the show and close events of this display
        // reach it.
        interstitialAd.showAd(act);   // 展示广告

    }

    // ============ 执行待执行的回调 ============
    private void runPendingCallback() {
        // Each stored continuation runs at most once. Whichever event gets here first (show,
        // close, skip, failure or refusal) runs it, and the rest find null.
        if (pendingCallback != null) {
            pendingCallback.run();
            pendingCallback = null;    // 执行后清空，避免重复执行
        }
    }

    // ============ 检查是否需要预加载插屏广告 ============
    public void checkInterstitialAd(CompletionListener callback) {
        // Only preloads and never shows. With the SDK ready and the limits not reached, a cached
        // ad needs nothing; otherwise fetchInterstitial runs at most once per 8 s.
        if (!sdkReady) {
            return;
        }
        if (!AdStateManager.getInstance().canShowAd()) {
            return;
        }
        System.out.println( "是否能直接显示广告=" + interstitialReady);
        if (interstitialReady) {
            System.out.println("广告已缓存 → " );
        } else {
            System.out.println( "广告没缓存 →");
            // isPromptCooldownOver stamps lastPromptTime when it passes, so a second call within 8
            // s takes the else branch.
            if (isPromptCooldownOver()) {
                System.out.println("广告是否大于规定时间 →" );
                fetchInterstitial();   // 发起预加载
            } else {
                System.out.println("广告未超过8秒 →");
            }
        }
    }

    // ============ 显示插屏广告（带回调） ============
    public void showInterstitialWithCallback(CompletionListener callback) {
        // The continuation is stored first, so every early return below can run it through
        // runPendingCallback.
        this.pendingCallback = callback;

        if (!AdStateManager.getInstance().canShowAd()) {
            runPendingCallback();
            return;
        }
        // canShowInterstitial stamps lastShowTime whenever it passes, even if no ad is cached. The
        // 30 s window therefore starts at the attempt, not at the display.
        if (!canShowInterstitial()) {
            runPendingCallback();
            return;
        }
        showInterstitial(activity);
    }

    // ============ 判断是否应该显示 vivo 广告 ============
    public boolean shouldShowVivoAd() {
        // Example with adIntervalMs at 120000: a splash allowed at time T stamps lastAdTime = T. A
        // call at T + 60 s finds 60000 < 120000 and returns false. A call at T + 120 s returns
        // true and restamps the time.
        long now = System.currentTimeMillis();

        // 1. 最小间隔：距离上次展示插屏至少 30 秒
        if (now - lastShowTime < 30_000) {
            return false;
        }

        // 2. 插屏正在展示时不展示
        AdStateManager state = AdStateManager.getInstance();
        // State 3 comes from onInterstitialViewed and returns to 0 through onInterstitialClosed.
        if (state.getAdState() == 3) {   // state == 3 表示插屏已展示
            return false;
        }

        // 3. 每 adIntervalMs 最多展示一次
        if (now - lastAdTime >= adIntervalMs) {
            System.out.println( "vivo gg true" +  lastAdTime);
            lastAdTime = now;
            return true;
        }
        System.out.println( "vivo gg false" +  lastAdTime);

        return lastAdTime == 0;
    }

    // ============ 判断预加载冷却（8 秒）是否已过 ============
    public boolean isPromptCooldownOver() {
        long now = System.currentTimeMillis();
        // Example: with the last preload at T, a call at T + 5 s gives 5000 < 8000 and returns
        // false. A call at T + 8 s returns true and moves lastPromptTime to T + 8 s.
        if (now - lastPromptTime >= 8_000) {
            lastPromptTime = now;
            return true;
        }
        return lastPromptTime == 0;
    }

    // ============ 判断是否可展示插屏广告 ============
    public boolean canShowInterstitial() {
        long now = System.currentTimeMillis();
        // lastShowTime is shared with shouldShowVivoAd, so passing here also blocks splashes for
        // the next 30 s.
        if (now - lastShowTime >= 30_000) {
            lastShowTime = now;
            return true;
        }
        return lastShowTime == 0;
    }

    // ============ 关闭开屏广告 ============
    public void dismissSplash() {

        // With currentActivity null nothing runs, not even dismissCallback. currentActivity must
        // therefore be set before showSplash.
        if (currentActivity != null) {
            // View changes and the continuation are posted to the UI thread. Callers include SDK
            // listener callbacks as well as showSplash.
            currentActivity.runOnUiThread(new Runnable() {   // 切换到 UI 线程
                public void run() {
                    if (splashContainer != null) {
                        splashContainer.removeAllViews();          // 清除广告内容
                        splashContainer.setVisibility(View.GONE);  // 隐藏容器
                    }
                    if (dismissCallback != null) {
                        dismissCallback.run();           // 【回调】开屏关闭后执行
                    }
                }
            });
        }
    }

    // ============ 加载插屏广告 ============
    public void loadInterstitialAd(Activity act, String posId, boolean force) {

        if (!sdkReady) {
            return;
        }
        try {
            log("广告gg是否有准备好的插屏="  + interstitialReady);

            // A cached ad returns before any request is made, so state and callbacks stay
            // untouched.
            if(interstitialReady){
                return;
            }
            MMAdConfig loadConfig = new MMAdConfig();
            loadConfig.supportDeeplink = true;    // 支持深度链接
            loadConfig.setInsertActivity(act);

            // 创建插屏广告实体
            MMAdFullScreenInterstitial loader = new MMAdFullScreenInterstitial(act, interstitialPosId);
            // onCreate runs on the new loader before load, and each call builds a fresh loader.
            loader.onCreate();

            // 已提交广告请求
            AdStateManager.getInstance().onInterstitialRequested();

            // State moved to 1 just above; the listener below moves it to 2 on a fill or to 0 on
            // an error.
            loader.load(loadConfig, new MMAdFullScreenInterstitial.FullScreenInterstitialAdListener() {

                @Override
                public void onFullScreenInterstitialAdLoadError(MMAdError mMAdError) {

                    System.out.println( "广告gg加载广告失败" + mMAdError.toString());
                    Log.e("", "加载广告失败, " + mMAdError.toString());
                    AdStateManager.getInstance().onInterstitialRequestFailed();
                    interstitialReady = false;
                    // A load failure also releases any waiting interstitial continuation.
                    runPendingCallback();
                }

                @Override
                public void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd ad) {

                    if (ad != null) {
                        interstitialAd = ad;
                        interstitialReady = true;
                        AdStateManager.getInstance().onInterstitialRequestSucceeded();

                        System.out.println("广告gg准备就绪");
                    } else {
                        System.out.println( "广告gg加载广告失败，无广告填充");
                        Log.e("", "加载广告失败，无广告填充");
                        AdStateManager.getInstance().onInterstitialRequestFailed();
                        interstitialReady = false;
                        // A successful callback with no ad is treated like a load error: state
                        // goes to 0 and the continuation runs.
                        runPendingCallback();
                    }
                }

            });

        } catch (Exception e) {
            interstitialReady = false;
            // Errors thrown while building or starting the request take the same path as a load
            // failure.
            runPendingCallback();   // 广告加载异常，回调避免卡死
            System.out.println("加载广告失败" + e.getMessage());
            AdStateManager.getInstance().onInterstitialRequestFailed();

        }
    }

    public interface DismissListener {
        void run();
    }

    // ============ 加载开屏广告 ============
    public void loadSplashAd(Activity splashActivity, ViewGroup container, String posId, int splashAdTimeOut) {
        // Without the SDK nothing loads: dismissSplash runs dismissCallback at once.
        if (!sdkReady) {
            dismissSplash();
            return;
        }
        MMAdConfig mMAdConfig = new MMAdConfig();
        mMAdConfig.setSplashActivity(splashActivity);
        mMAdConfig.setSplashContainer(container);
        mMAdConfig.supportDeeplink = true;
        mMAdConfig.splashAdTimeOut = splashAdTimeOut;
        this.splashLoader = new MMAdSplash(splashActivity, posId);
        this.splashLoader.onCreate();
        this.splashLoader.load(mMAdConfig, new MMAdSplash.SplashAdLoadListener() {
            public void onSplashAdLoadError(MMAdError error) {
                // Clearing lastAdTime lets the next shouldShowVivoAd pass its interval check at
                // once, so a failed splash does not use up the 120 s interval.
                lastAdTime = 0;
                dismissSplash();

            }

            public void onSplashAdLoaded(List adList) {
                if (adList != null && !adList.isEmpty()) {

                    // Only the first ad of the list is kept and shown.
                    AdManager.this.splashAd = (MMSplashAd) adList.get(0);
                    AdManager.this.showSplashAd();
                }
            }
        });


    }

    public void log(String message) {
        if (message != null)
            System.out.println("txt=" + message);
    }

    public void showSplash(String posId, final DismissListener callback) {
        // Stored first, so each refusal path below can run it through dismissSplash.
        this.dismissCallback = callback;
        if (!AdStateManager.getInstance().canShowAd()) {
            dismissSplash();
            return;
        }
        int adState = AdStateManager.getInstance().getAdState();
        if (adState == 3) {
            dismissSplash();
            return;
        }
        // shouldShowVivoAd stamps lastAdTime when it returns true, before the load result is
        // known.
        if (shouldShowVivoAd()) {
            // Uses the public currentActivity and splashContainer fields, which must be set
            // beforehand.
            loadSplashAd(currentActivity, splashContainer, posId, splashTimeoutSec);
        } else {
            dismissSplash();
        }
    }
    public void showRewardVideo(Activity activity) {

        // Does nothing until loadRewardVideo has stored an ad.
        if (rewardVideoAd == null){
            return;
        }

        rewardVideoAd.setInteractionListener(new MMRewardVideoAd.RewardVideoAdInteractionListener() {
            public void onAdClicked(MMRewardVideoAd ad) {
                AdStateManager.getInstance().recordAdShown();

            }

            public void onAdClosed(MMRewardVideoAd ad) {

            }

            public void onAdError(MMRewardVideoAd ad, MMAdError error) {

            }

            public void onAdReward(MMRewardVideoAd ad, MMAdReward reward) {

                // A reward stores an end time 25 minutes ahead, which canShowAd then reads. The
                // tip flags are reset, and the ad is destroyed.
                AdStateManager.getInstance().startNoAdPeriod();

                AdStateManager.getInstance().resetTipFlags();

                if (rewardVideoAd != null)
                    rewardVideoAd.destroy();
            }

            public void onAdShown(MMRewardVideoAd ad) {

            }

            public void onAdVideoComplete(MMRewardVideoAd ad) {

            }

            public void onAdVideoSkipped(MMRewardVideoAd ad) {

            }
        });
        rewardVideoAd.showAd(activity);
    }

    /**
     * Loads the ad and shows it from the loaded callback, so one call plays a reward video. Unlike
     * the splash and interstitial paths, no sdkReady or canShowAd check runs here.
     */
    public void loadRewardVideo() {
        MMAdConfig mMAdConfig = new MMAdConfig();
        mMAdConfig.supportDeeplink = true;
        mMAdConfig.setRewardVideoActivity(activity);
        this.rewardVideoLoader = new MMAdRewardVideo(activity, rewardPosId);
        this.rewardVideoLoader.onCreate();
        this.rewardVideoLoader.load(mMAdConfig, new MMAdRewardVideo.RewardVideoAdListener() {
            public void onRewardVideoAdLoadError(MMAdError error) {
                Log.e("", "广告加载失败" + error.toString());
                // Both the load error and the empty fill tell the user through a toast on the
                // stored activity.
                Toast.makeText(activity, "暂无广告，请稍后重试免广告", Toast.LENGTH_LONG).show();

            }

            public void onRewardVideoAdLoaded(MMRewardVideoAd ad) {
                if (ad != null) {
                    AdManager.this.rewardVideoAd = ad;

                    AdManager.this.showRewardVideo(activity);
                } else {
                    Log.e("", "广告请求成功，但无填充");
                    Toast.makeText(activity, "暂无广告，请稍后重试免广告", Toast.LENGTH_LONG).show();

                }
            }
        });
    }

    public void showSplashAd() {
        if (splashAd == null)
            return;
        // splashContainer must be non-null here. It is raised above its siblings and made visible
        // before showAd draws into it.
        splashContainer.bringToFront();
        splashContainer.setVisibility(View.VISIBLE);
        splashAd.showAd(new MMSplashAd.SplashAdInteractionListener() {
            public void onAdClicked() {



            }

            public void onAdDismissed() {

                // Dismissal and error both go through dismissSplash, which hides the container and
                // runs dismissCallback.
                dismissSplash();
            }

            public void onAdShow() {

            }

            public void onError(MMAdError error) {

                dismissSplash();
            }
        });
        // Clearing the ad right after showAd makes a second showSplashAd call return without
        // showing it again.
        splashAd = null;

    }
}
