/*
 * Robolectric tests that drive the game through the Game helper and check its ads. They cover the
 * ad dialog and the no-ad period a rewarded ad stores under "NoGGDate_Add", and the interstitial
 * state chapingState, which reads 2 when an ad is preloaded, 3 while one shows and 0 after it
 * closes. They also cover each limit that refuses an interstitial, the splash shown when the app
 * comes back, and the daily counter kept in prefs as "gg_date" and "gg_adcount". Ad state lives in
 * static fields of AdManager and AdStateManager, so each test starts with Game.launch or
 * Game.signedIn, which reset them.
 */
package com.lemon.play.linecolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ads.AdManager;
import ads.AdStateManager;
import config.AppConfig;
import permissiondialog.RuleActivity;

/** The ad dialog, interstitials, the splash and the daily counters. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * This is the game's own preference store, and mode 0 is private mode.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(AppConfig.prefsName, 0);
    }

    /**
     * Uses the same zero-padded "yyyy-MM-dd HH:mm:ss" pattern as the stored date, so plain string
     * comparison orders the two as times. The 60_000L literal keeps the millisecond arithmetic in
     * long.
     */
    private static String minutesFromNow(int minutes) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + minutes * 60_000L));
    }

    @Test
    public void theRewardedAdStartsTheNoAdPeriodThatTheDialogShows() {
        // Clearing the singleton lets init build a fresh one, so the empty status text is checked
        // before any ad has loaded.
        Game.setStatic(AdStateManager.class, "instance", null);
        AdStateManager.init(prefs());
        assertEquals("", AdStateManager.getInstance().getAdStatusText()); // before any load or check
        Game game = Game.signedIn();
        game.menu(R.id.full);
        Dialog dialog = game.dialog();
        TextView title = dialog.findViewById(R.id.tv_title);
        assertEquals("广告：展示（点击免除插屏广告）", title.getText().toString());
        // Clicking the title runs the rewarded ad. After the looper drains, the dialog has closed
        // and the no-ad end time lies between 24 and 26 minutes ahead.
        title.performClick();
        Game.idle();
        assertFalse(dialog.isShowing());
        String until = prefs().getString("NoGGDate_Add", "");
        assertTrue(until.compareTo(minutesFromNow(24)) > 0 && until.compareTo(minutesFromNow(26)) < 0);

        // Starting a game during the no-ad period and asking for an interstitial leaves the state
        // at 0 with nothing preloaded.
        game.tapButton(2);
        game.ui.showInterstitial();
        assertEquals(0, AdStateManager.chapingState);
        assertFalse(game.ui.adManager.interstitialReady);

        game.menu(R.id.full);
        dialog = game.dialog();
        // The title shows the stored end time as "yyyy/MM/dd HH:mm". Characters 0 to 9 give the
        // date with its dashes turned into slashes, and characters 11 to 15 give hours and
        // minutes.
        assertEquals("广告状态：免至" + until.substring(0, 10).replace('-', '/') + " " + until.substring(11, 16),
                ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        // getNextStartedActivity consumes each started intent, so each pass sees the start made by
        // its own link.
        for (int link : new int[] {R.id.yonghu_click, R.id.yinsi_click}) {
            dialog.findViewById(link).performClick();
            assertEquals(RuleActivity.class.getName(),
                    shadowOf(game.ui).getNextStartedActivity().getComponent().getClassName());
        }
        dialog.findViewById(R.id.btn_sure).performClick();
        assertFalse(dialog.isShowing());
        game.close();
    }

    @Test
    public void anInterstitialPreloadedAtStartShowsOnALaterActionAndItsCloseResetsTheState() {
        Game game = Game.signedIn();
        game.tapButton(2);
        // Tapping start preloads an interstitial, so the state is 2 and the manager reports an ad
        // ready.
        assertEquals(2, AdStateManager.chapingState);
        assertTrue(game.ui.adManager.interstitialReady);
        game.ui.showInterstitial();
        assertEquals(3, AdStateManager.chapingState);
        // Draining the looper runs the ad's close, which resets the state to 0.
        Game.idle();
        assertEquals(0, AdStateManager.chapingState);
        game.close();
    }

    /** Preloads an interstitial, applies a limit and asks to show it: whether it showed. */
    private static boolean showsUnder(Game game, Runnable limit) {
        // Zeroing both time stamps keeps earlier shows and prompts from blocking this one.
        // Clearing the ready flag forces a new preload, which completes before the limit is
        // applied.
        Game.setStatic(AdManager.class, "lastShowTime", 0L);
        Game.setStatic(AdManager.class, "lastPromptTime", 0L);
        game.ui.adManager.interstitialReady = false;
        game.ui.preloadInterstitial();
        Game.idle();
        limit.run();
        int[] calls = {0};
        game.ui.adManager.showInterstitialWithCallback(() -> calls[0]++);
        // The callback must run exactly once, whether the ad showed or was refused.
        assertEquals(1, calls[0]);
        // The state is read before the looper drains, because the close would reset it to 0.
        boolean shown = AdStateManager.chapingState == 3;
        Game.idle();
        return shown;
    }

    @Test
    public void eachLimitStopsTheInterstitialAndTheCallbackStillRuns() {
        Game game = Game.signedIn();
        AdStateManager state = AdStateManager.getInstance();
        assertTrue(showsUnder(game, () -> {}));
        // The limit shows an ad just now and preloads another, so the refusal that follows comes
        // from the recent show and not from a missing ad.
        assertFalse(showsUnder(game, () -> { // one shown just now, another preloaded
            game.ui.showInterstitial();
            Game.setStatic(AdManager.class, "lastPromptTime", 0L);
            game.ui.preloadInterstitial();
            Game.idle();
            assertTrue(game.ui.adManager.interstitialReady);
        }));
        // Each counter is restored after its case, so every later case is refused only by its own
        // limit.
        assertFalse(showsUnder(game, () -> prefs().edit().putInt("gg_adcount", 20).commit()));
        prefs().edit().putInt("gg_adcount", 0).commit();
        assertFalse(showsUnder(game, () -> AdStateManager.sessionAdCount = 5));
        AdStateManager.sessionAdCount = 0;
        assertFalse(showsUnder(game, () -> state.saveNoAdUntil(25)));
        game.close();
    }

    @Test
    public void comingBackShowsTheSplashOnceAndKeepsTheSession() {
        Game game = Game.signedIn();
        Object session = Game.get(MainUI.class, game.ui, "sessionId");
        // The activity is stopped and its last-check time moved 11 seconds back, so the resume
        // that follows counts as a return after time away.
        game.controller.pause().stop();
        Game.set(MainUI.class, game.ui, "lastCheckTime", System.currentTimeMillis() - 11_000);
        game.controller.restart().resume();
        Game.idle();
        RelativeLayout container = game.ui.findViewById(R.id.adSplashContainer);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(1, container.getChildCount());
        // Three seconds of looper time later, the splash has ended, its container is hidden and
        // emptied, and the session id and sign-in survive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0, container.getChildCount());
        assertEquals(session, Game.get(MainUI.class, game.ui, "sessionId"));
        assertTrue(game.ui.loggedIn);

        // With the SDK not ready and no recent ad, the splash request still calls its dismiss
        // callback exactly once.
        AdManager.sdkReady = false; // a splash asked for while the SDK is not ready still ends
        Game.setStatic(AdManager.class, "lastAdTime", 0L);
        int[] dismissed = {0};
        game.ui.adManager.showSplash(AppConfig.splashPosId, () -> dismissed[0]++);
        Game.idle();
        assertEquals(1, dismissed[0]);
        game.close();
    }

    @Test
    public void aNewDayResetsTheDailyAdCountAndTheSameDayRestoresIt() {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // A stored date older than today resets the daily count to 0 in memory and in prefs and
        // stores today's date. A second launch on the same date reads the stored 7 back.
        prefs().edit().putString("gg_date", "2020-01-01").putInt("gg_adcount", 7).commit();
        Game.launch().close();
        assertEquals(0, AdStateManager.dailyAdCount);
        assertEquals(0, prefs().getInt("gg_adcount", -1));
        assertEquals(today, prefs().getString("gg_date", ""));
        prefs().edit().putInt("gg_adcount", 7).commit();
        Game.launch().close();
        assertEquals(7, AdStateManager.dailyAdCount);
    }
}
