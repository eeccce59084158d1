/*
 * Launches the game as Android would and prints what the user sees. The output holds the title,
 * the visible texts of any showing dialog, whether the menu screen or a game is up, the scores,
 * the next three balls and the 9 by 9 board.
 */
package com.lemon.play.linecolor;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lemon.publish.LemonManage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start example (README): launches the game as Android would and prints what a user sees.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

    /**
     * Walks the view tree depth first and appends the text of each shown, non-empty TextView on
     * its own line, indented by two spaces.
     */
    static void texts(View view, StringBuilder out) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void start() {
        Game game = Game.launch();
        MainUI ui = game.ui;
        StringBuilder out = new StringBuilder("title: " + ui.getTitle() + "\n");
        // This may be null when no dialog was ever created, which is why it is checked before use.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("dialog:\n");
            texts(dialog.getWindow().getDecorView(), out);
        }
        out.append("mode: ").append(ui.lemonManage.playType == LemonManage.PlayType.PLAY_SELECT ? "menu screen" : "game");
        out.append("\nscore: ").append(ui.GetScore()).append("  best: ").append(ui.maxScore);
        int[] board = new int[81];
        int[] next = new int[3];
        ui.GetBolls(board);
        ui.GetMidBolls(next);
        out.append("\nnext balls: ").append(next[0]).append(' ').append(next[1]).append(' ').append(next[2]).append('\n');
        for (int y = 0; y < 9; y++) {
            for (int x = 0; x < 9; x++) {
                // The board is stored row by row at index x + y * 9, so x=2, y=1 is cell 11, and a
                // newline follows x=8.
                out.append(board[x + y * 9]).append(x < 8 ? " " : "\n");
            }
        }
        System.out.print(out);
        game.close();
    }
}
