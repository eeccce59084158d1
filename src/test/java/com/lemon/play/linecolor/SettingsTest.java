/*
 * Checks the settings screen from start to finish. It sets known values on LemonManage, opens
 * Settings through MainUI, and checks that the preferences show those values. It then changes each
 * preference and returns a result to MainUI. Finally it checks that the new values reach the game
 * state, the board and the title, and that a fresh launch reads them back.
 */
package com.lemon.play.linecolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lemon.publish.LemonManage;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings screen and MainUI applying it on return. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void settingsShowTheValuesAndTheChangesApplyAndLast() {
        Game game = Game.signedIn();
        MainUI ui = game.ui;
        LemonManage manage = ui.lemonManage;
        game.tapButton(2);
        // These known starting values (7 balls, indices 0) are what the screen must show.
        manage.ballCount = 7;
        manage.beiJingIndex = 0;
        manage.qiuIndex = 0;
        ui.SetBollCount(7);
        ui.openSettings();
        // Only the intent is captured, so the activity is built from it by hand.
        Intent intent = shadowOf(ui).getNextStartedActivityForResult().intent;
        Settings settings = Robolectric.buildActivity(Settings.class, intent).setup().get();
        assertTrue(settings.voicePref.isChecked());
        assertEquals("7", settings.depthPref.getValue());
        assertEquals("0", settings.caiqiuPref.getValue());
        assertEquals("0", settings.beijingPref.getValue());

        settings.voicePref.setChecked(false);
        settings.depthPref.setValue("4");
        settings.caiqiuPref.setValue("2");
        settings.beijingPref.setValue("3");
        // The listener is called directly with false: it must accept the change and switch
        // personalized ads off in the SDK stub.
        assertTrue(settings.preKeyPref.getOnPreferenceChangeListener().onPreferenceChange(settings.preKeyPref, false));
        assertFalse(MiMoNewSdk.personalizedAdEnabled);
        settings.findViewById(R.id.btn_close).performClick();
        assertTrue(settings.isFinishing());
        // The score is set to 20 first, so the later check for 0 shows that applying the settings
        // resets it.
        ui.SetScore(20);
        // The result is RESULT_CANCELED, yet the changes must still be applied.
        shadowOf(ui).receiveResult(intent, Activity.RESULT_CANCELED, null);

        assertEquals(0, manage.soundOpened);
        assertEquals(2, manage.qiuIndex);
        assertEquals(3, manage.beiJingIndex);
        // The panel takes its theme from caiqiuPref (2) and its style from beijingPref (3).
        assertEquals(2, game.panel.lastTheme);
        assertEquals(3, game.panel.lastStyle);
        assertEquals(4, manage.ballCount);
        assertTrue(ui.getTitle().toString().contains("[4 "));
        assertEquals(0, ui.GetScore());
        int[] board = new int[81];
        int[] next = new int[3];
        ui.GetBolls(board);
        ui.GetMidBolls(next);
        // The board has 81 cells, a 9 by 9 grid, and no cell may exceed the new ball count of 4.
        for (int ball : board) {
            assertTrue(ball <= 4);
        }
        for (int ball : next) {
            assertTrue(ball >= 1 && ball <= 4);
        }
        game.close();

        // A fresh launch must restore all four values, which shows they were persisted.
        manage = Game.launch().ui.lemonManage;
        assertEquals(0, manage.soundOpened);
        assertEquals(4, manage.ballCount);
        assertEquals(2, manage.qiuIndex);
        assertEquals(3, manage.beiJingIndex);
    }
}
