/*
 * Tests the privacy consent flow with Robolectric: the dialog shown on first launch, the two rule
 * links in its text, agreeing and disagreeing, an ad SDK start that failed and is retried on a
 * later launch, and revoking consent from the ad dialog and from the privacy dialog. Each test
 * builds a Game, drives its dialogs by clicking views, then checks the shared preferences, the SDK
 * flags, the sign-in state and whether the process was killed.
 */
package com.lemon.play.linecolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowProcess;

import ads.AdManager;
import config.AppConfig;
import permissiondialog.RuleActivity;

/** The privacy dialog on first launch, and revoking consent. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {
    private Game game;

    @After
    public void close() {
        game.close();
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE, and the preferences file is the one named by
     * AppConfig.prefsName.
     */
    private SharedPreferences prefs() {
        return game.ui.getSharedPreferences(AppConfig.prefsName, 0);
    }

    /** Follows a link and checks that RuleActivity shows that document under its title. */
    private Intent openedRule(ClickableSpan link, String title) {
        // The span is clicked with no view, so its click handler gets null as the clicked view.
        link.onClick(null);
        // Robolectric only records the started intent, so the test builds RuleActivity from that
        // intent itself.
        Intent intent = shadowOf(game.ui).getNextStartedActivity();
        assertEquals(RuleActivity.class.getName(), intent.getComponent().getClassName());
        RuleActivity rule = Robolectric.buildActivity(RuleActivity.class, intent).setup().get();
        assertEquals(title, rule.getTitle().toString());
        // The first child of the content root must be the WebView, or the cast fails.
        WebView page = (WebView) ((ViewGroup) rule.findViewById(android.R.id.content)).getChildAt(0);
        // The page must have loaded exactly the URL the link put in its "url" extra.
        assertEquals(intent.getStringExtra("url"), shadowOf(page).getLastLoadedUrl());
        return intent;
    }

    @Test
    public void firstLaunchAsksConsentAndItsLinksOpenTheRules() {
        game = Game.launch();
        Dialog dialog = game.dialog();
        assertTrue(dialog.isShowing());
        // Pressing back must not dismiss the dialog.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        TextView contents = dialog.findViewById(R.id.tv_contents);
        // The dialog text must carry exactly two clickable spans, in order: the user agreement and
        // then the privacy policy.
        ClickableSpan[] links = ((Spanned) contents.getText()).getSpans(0, contents.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        Intent agreement = openedRule(links[0], "用户协议");
        // The default here is true, so this passes only if the extra is present and false.
        assertFalse(agreement.getBooleanExtra("privateRule", true));
        assertEquals(data.RuleUrls.userAgreementUrl, agreement.getStringExtra("url"));
        Intent policy = openedRule(links[1], "隐私政策");
        // The default here is false, so the extra must be present and true.
        assertTrue(policy.getBooleanExtra("privateRule", false));
        assertEquals(data.RuleUrls.privacyPolicyUrl, policy.getStringExtra("url"));
    }

    @Test
    public void disagreeingEndsTheGame() {
        game = Game.launch();
        game.dialog().findViewById(R.id.tv_cancel).performClick();
        assertTrue(game.ui.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // With default false, this only proves that consent was not stored as true.
        assertFalse(prefs().getBoolean("ysxy", false));
    }

    @Test
    public void agreeingStoresConsentStartsTheSdkAndSignsIn() {
        game = Game.launch();
        assertFalse(game.ui.loggedIn);
        game.dialog().findViewById(R.id.tv_agree).performClick();
        // The sign-in stub answers through a main-looper post, so that looper has to run before
        // the checks.
        Game.idle();
        assertTrue(prefs().getBoolean("ysxy", false));
        assertTrue(AdManager.sdkReady);
        assertTrue(game.ui.loggedIn);
        assertFalse(game.dialog().isShowing());
    }

    @Test
    public void anSdkStartThatFailedIsTriedAgainOnTheNextLaunch() {
        // The connected network info is saved so that the second launch can have it back.
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager network = shadowOf(manager);
        NetworkInfo connected = manager.getActiveNetworkInfo();
        // With no active network, the MiMoNewSdk stub reports onFailed(-1), so the SDK is not
        // marked ready.
        network.setActiveNetworkInfo(null);
        game = Game.signedIn();
        assertFalse(AdManager.sdkReady);
        // The first game is closed before a new one starts, so the second start is a fresh launch.
        game.close();
        network.setActiveNetworkInfo(connected);
        game = new Game();
        assertTrue(AdManager.sdkReady);
    }

    private void revokeFromAdDialog(int button) {
        game.menu(R.id.full);
        game.dialog().findViewById(R.id.revokePrivacy_click).performClick();
        game.dialog().findViewById(button).performClick();
        // Advances the main looper by 1100 ms and runs every task due by then, before the caller
        // checks preferences and the process.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    @Test
    public void revokingFromTheAdDialogClearsConsentAndEndsTheProcessOnlyWhenConfirmed() {
        game = Game.signedIn();
        // The second key is seeded as true so that the final check proves revoking resets it.
        prefs().edit().putBoolean("ysxyQX", true).commit();
        // Pressing btn_2 leaves consent stored and the process alive, and the next step presses
        // btn_1 instead.
        revokeFromAdDialog(R.id.btn_2);
        assertTrue(prefs().getBoolean("ysxy", false));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        revokeFromAdDialog(R.id.btn_1);
        // The default is true, so this passes only if the key was written as false, not removed.
        assertFalse(prefs().getBoolean("ysxy", true));
        assertFalse(prefs().getBoolean("ysxyQX", true));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void revokingFromThePrivacyDialogAsksFirst() {
        game = Game.launch();
        // Both keys are seeded as if consent had already been given.
        prefs().edit().putBoolean("ysxy", true).putBoolean("ysxyQX", true).commit();
        Dialog privacy = game.dialog();
        privacy.findViewById(R.id.btnDouble).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The negative answer keeps consent, and the same button is then pressed again to confirm.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(prefs().getBoolean("ysxy", false));
        privacy.findViewById(R.id.btnDouble).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertFalse(prefs().getBoolean("ysxy", true));
        assertFalse(prefs().getBoolean("ysxyQX", true));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
