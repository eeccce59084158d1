/*
 * End-to-end Robolectric tests of a signed-in game, driven by taps on the panel, menu picks and
 * key events. They cover the rules and notice buttons, a start that waits for sign-in, a saved
 * game restored at launch, moves, clears, the best score and game over. They also cover the close
 * menu item that undoes a move, new game, giving up, the back key, and the settings, about and
 * full-info screens. play starts a game first and only then overwrites the board, so the state it
 * sets is the one that taps act on.
 */
package com.lemon.play.linecolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lemon.publish.LemonManage;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import config.AppConfig;
import ui.AboutDialog;

/** The menu screen, playing, the in-game menu and the back key. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {
    private Game game;
    private MainUI ui;

    @Before
    public void launch() {
        game = Game.signedIn();
        ui = game.ui;
    }

    @After
    public void close() {
        game.close();
    }

    /** Starts a game and lays out the board: colour at x, y pairs. */
    private void play(int colour, int... xy) {
        game.tapButton(2);
        int[] b = new int[81];
        for (int i = 0; i < xy.length; i += 2) {
            b[xy[i] + xy[i + 1] * 9] = colour;
        }
        ui.SetBolls(b);
        ui.SetMidBolls(new int[] {5, 6, 7});
        ui.SetScore(0);
    }

    private String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void rulesAndNoticeShowAndTheirButtonClosesThem() {
        // Button 0 opens the rules and button 1 the notice, and neither leaves the menu screen.
        for (int button = 0; button < 2; button++) {
            game.tapButton(button);
            Dialog dialog = game.dialog();
            assertTrue(dialog.isShowing());
            assertTrue(text(dialog, R.id.textView1).contains(button == 0 ? "五连" : "亲爱的用户"));
            dialog.findViewById(R.id.btn_ok).performClick();
            assertFalse(dialog.isShowing());
        }
        assertEquals(LemonManage.PlayType.PLAY_SELECT, ui.lemonManage.playType);
    }

    @Test
    public void startWaitsForSignInThenStartsAGame() {
        // While sign-in is unfinished, start only shows a toast. Once it is done, start switches
        // to PLAY_SK, shows the menu button and grows three balls.
        ui.loggedIn = false;
        game.tapButton(2);
        assertEquals("登录未完成，请稍候!", ShadowToast.getTextOfLatestToast());
        assertEquals(LemonManage.PlayType.PLAY_SELECT, ui.lemonManage.playType);
        assertEquals(View.GONE, ui.menuButton.getVisibility());
        ui.loggedIn = true;
        game.tapButton(2);
        assertEquals(LemonManage.PlayType.PLAY_SK, ui.lemonManage.playType);
        assertEquals(View.VISIBLE, ui.menuButton.getVisibility());
        assertEquals(3, Game.count(game.board()));
    }

    @Test
    public void aSavedGameIsOnTheBoardAtLaunch() {
        // The game is closed first so the next launch reads the values written here. Cell 40 is x
        // 4, y 4, and the value under "colorindexs0" becomes ballOrder[0].
        game.close();
        ui.getSharedPreferences(AppConfig.prefsName, 0).edit().putInt("save_sss", 12)
                .putInt("m_bolldatas40", 5).putInt("m_middatas0", 2).putInt("colorindexs0", 6).commit();
        game = Game.launch();
        assertEquals(12, game.ui.GetScore());
        assertEquals(1, Game.count(game.board()));
        assertEquals(5, game.board()[40]);
        assertEquals(6, game.panel.ballOrder[0]);
    }

    @Test
    public void aMoveToAFreeCellGrowsThreeBalls() {
        play(1, 0, 0);
        game.tapCell(0, 0);
        assertEquals(0, ui.GetSelX());
        // A move that makes no line grows the three next balls, so 1 moved + 3 = 4.
        game.tapCell(8, 8);
        int[] b = game.board();
        assertEquals(0, b[0]);
        assertEquals(1, b[80]);
        assertEquals(4, Game.count(b));
        assertEquals(-1, ui.GetSelX());
    }

    @Test
    public void aTapOnAWalledInCellChangesNothing() {
        play(1, 0, 0, 7, 8, 8, 7);
        game.tapCell(0, 0);
        // The refused move neither moves the ball nor grows new ones.
        game.tapCell(8, 8);
        assertEquals(3, Game.count(game.board()));
        assertEquals(1, game.board()[0]);
    }

    @Test
    public void aLineOfFiveClearsScoresAndKeepsTheBestScore() {
        play(2, 0, 0, 1, 0, 2, 0, 3, 0, 4, 8);
        game.tapCell(4, 8);
        // Moving the ball from 4, 8 to 4, 0 completes five in row 0. The clear leaves no balls and
        // no growth, and the score of 10 becomes the best, kept in memory and under "MaxScore4".
        game.tapCell(4, 0);
        assertEquals(0, Game.count(game.board()));
        assertEquals(10, ui.GetScore());
        assertEquals(10, ui.maxScore);
        assertEquals(10, ui.getSharedPreferences(AppConfig.prefsName, 0).getInt("MaxScore4", 0));
    }

    @Test
    public void aFullBoardEndsTheGameAndPlayAgainStartsAFreshBoard() {
        game.tapButton(2);
        int[] b = new int[81];
        // Cells 79 and 80, at 7, 8 and 8, 8, stay empty. Moving the ball at 6, 8 into 7, 8 still
        // leaves only two free cells, so the three new balls cannot fit and the game ends with a
        // score of 12.
        for (int i = 0; i < 79; i++) {
            b[i] = 1 + i % 7;
        }
        ui.SetBolls(b);
        ui.SetScore(12);
        game.tapCell(6, 8);
        game.tapCell(7, 8);
        assertTrue(ui.isGameOver);
        AlertDialog over = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(over.isShowing());
        assertTrue(shadowOf(over).getMessage().toString().endsWith("12"));
        // The positive button starts a fresh board with three balls and score 0.
        over.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Game.idle();
        assertFalse(ui.isGameOver);
        assertEquals(3, Game.count(game.board()));
        assertEquals(0, ui.GetScore());
    }

    @Test
    public void closeUndoesTheLastMoveOnceThenShowsItsNotice() {
        play(1, 0, 0);
        game.tapCell(0, 0);
        game.tapCell(8, 8);
        // The first close undoes the move and its growth, leaving the single ball back at 0, 0.
        // The second close has nothing to undo and shows the closeCancel notice.
        game.menu(R.id.close);
        assertEquals(1, game.board()[0]);
        assertEquals(1, Game.count(game.board()));
        game.menu(R.id.close);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        assertEquals(ui.getString(R.string.closeCancel), shadowOf(notice).getMessage().toString());
    }

    @Test
    public void newGameAsksWhileRunningAndRestartsAFinishedGameAtOnce() {
        play(1, 0, 0, 1, 1);
        game.menu(R.id.gamestage);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Declining keeps the two balls, and confirming starts a new board with three.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Game.idle();
        assertEquals(2, Game.count(game.board()));
        game.menu(R.id.gamestage);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Game.idle();
        assertEquals(3, Game.count(game.board()));

        // Once the game is over, new game restarts at once without asking.
        ui.SetBolls(new int[81]);
        ui.isGameOver = true;
        game.menu(R.id.gamestage);
        assertFalse(ui.isGameOver);
        assertEquals(3, Game.count(game.board()));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /**
     * Declining with btn_2 keeps the game running. Confirming with btn_1 returns to the menu
     * screen, hides the menu button and stores maxScore under "MaxScore4".
     */
    private void giveUp(Runnable ask) {
        ask.run();
        Dialog dialog = game.dialog();
        assertEquals("当前局未结束，您要放弃吗？", text(dialog, R.id.textView1));
        dialog.findViewById(R.id.btn_2).performClick();
        assertEquals(LemonManage.PlayType.PLAY_SK, ui.lemonManage.playType);
        ask.run();
        game.dialog().findViewById(R.id.btn_1).performClick();
        assertEquals(LemonManage.PlayType.PLAY_SELECT, ui.lemonManage.playType);
        assertEquals(View.GONE, ui.menuButton.getVisibility());
        assertEquals(ui.maxScore, ui.getSharedPreferences(AppConfig.prefsName, 0).getInt("MaxScore4", -1));
    }

    @Test
    public void exitFromTheMenuAsksAndGivingUpReturnsToTheMenuScreen() {
        play(1, 0, 0);
        ui.maxScore = 30;
        giveUp(() -> game.menu(R.id.menu_exit));
    }

    @Test
    public void backInAGameAsksAndOnTheMenuScreenExits() {
        play(1, 0, 0);
        giveUp(() -> ui.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // On the menu screen, back finishes the activity and the process is killed within 300 ms
        // of looper time.
        ui.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(ui.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void settingsAboutAndFullOpenTheirScreens() {
        play(1, 0, 0);
        game.menu(R.id.settings);
        // Settings is started for a result, about shows an AboutDialog, and full opens a separate
        // dialog that shows the version.
        assertEquals(Settings.class.getName(),
                shadowOf(ui).getNextStartedActivityForResult().intent.getComponent().getClassName());
        game.menu(R.id.menu_about);
        Dialog about = game.dialog();
        assertTrue(about instanceof AboutDialog);
        assertTrue(about.isShowing());
        game.menu(R.id.full);
        assertNotSame(about, game.dialog());
        assertEquals("当前版本：V1.0", text(game.dialog(), R.id.info_tv));
    }
}
