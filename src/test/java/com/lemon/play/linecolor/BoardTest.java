/*
 * Tests the board rules by calling MainUI's native methods directly. The board is an int[81]
 * indexed x + y * 9, where 0 means empty and other values are ball colours. Each test starts from
 * an empty board with score 0 and no selection, so saved game state cannot leak in.
 */
package com.lemon.play.linecolor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The board rules, through MainUI's native methods. */
@RunWith(RobolectricTestRunner.class)
public class BoardTest {
    private Game game;
    private MainUI ui;

    @Before
    public void launch() {
        game = Game.launch();
        ui = game.ui;
        ui.SetBolls(new int[81]);
        ui.SetScore(0);
        ui.ClearSel();
    }

    @After
    public void close() {
        game.close();
    }

    /**
     * Reads the current board before writing, so balls placed by earlier calls stay. For example,
     * put(3, 8, 8) sets index 80.
     */
    private void put(int colour, int... xy) {
        int[] b = game.board();
        for (int i = 0; i < xy.length; i += 2) {
            b[xy[i] + xy[i + 1] * 9] = colour;
        }
        ui.SetBolls(b);
    }

    /** PutDown at cell x, y (0-based), inside the paint area. */
    private int putDown(int x, int y) {
        // The third argument encodes the cell as (x + 1) + (y + 1) * 10, so cell 8, 8 is 99, and 0
        // is off the board. The point 1, 1 lies inside the default paint area. The results seen
        // here are 0 for selected, 1 for moved, -1 for refused and 2 for outside.
        return ui.PutDown(1, 1, (x + 1) + (y + 1) * 10);
    }

    @Test
    public void newGameHasThreeBallsNoScoreNoSelectionAndNothingToUndo() {
        ui.InitData();
        assertEquals(3, Game.count(game.board()));
        assertEquals(0, ui.GetScore());
        assertEquals(-1, ui.GetSelX());
        assertFalse(ui.Back());
    }

    @Test
    public void aSelectedBallMovesAlongAFreePathAndIsDeselected() {
        put(3, 0, 0);
        assertEquals(0, putDown(0, 0));
        assertEquals(0, ui.GetSelX());
        assertEquals(0, ui.GetSelY());
        assertEquals(1, putDown(8, 8));
        int[] b = game.board();
        assertEquals(0, b[0]);
        assertEquals(3, b[80]);
        assertEquals(-1, ui.GetSelX());
        assertEquals(-1, ui.GetSelY());
    }

    @Test
    public void touchesThatCannotMoveAreRefused() {
        put(2, 4, 4);
        assertEquals(-1, putDown(0, 0)); // nothing selected
        // Cells 7, 8 and 8, 7 are the only neighbours of corner 8, 8, so no path reaches it.
        put(1, 7, 8, 8, 7);
        putDown(4, 4);
        assertEquals(-1, putDown(8, 8)); // walled in
        assertEquals(2, game.board()[4 + 4 * 9]);
        assertEquals(4, ui.GetSelX()); // still selected
        assertEquals(2, ui.PutDown(1, 1, 0)); // off the board
        ui.SetCanPaint(0, 0, 10, 10);
        // The paint area becomes 0 to 10, and point 50, 50 lies outside it.
        assertEquals(2, ui.PutDown(50, 50, 11)); // outside the paint area
        assertEquals(2, game.board()[4 + 4 * 9]);
    }

    @Test
    public void runsOfFiveClearInRowsColumnsAndDiagonalsTwoPointsABall() {
        put(1, 0, 0, 1, 0, 2, 0, 3, 0, 4, 0); // row
        assertTrue(ui.CheckClear());
        // A run of five balls at 2 points each gives 10.
        assertEquals(10, ui.GetScore());
        put(2, 8, 0, 8, 1, 8, 2, 8, 3, 8, 4); // column
        put(3, 0, 2, 1, 3, 2, 4, 3, 5, 4, 6); // diagonal
        put(4, 3, 8, 4, 7, 5, 6, 6, 5, 7, 4); // the other diagonal
        assertTrue(ui.CheckClear());
        // The three runs of the second check hold 15 balls, which adds 30.
        assertEquals(10 + 30, ui.GetScore());
        assertEquals(0, Game.count(game.board()));
    }

    @Test
    public void aBallInTwoRunsCountsOnceAndALineOfFourStays() {
        // Row 4 from x 0 to 4 and column 2 from y 2 to 6 share cell 2, 4. That makes 9 distinct
        // balls, worth 18 points, while the colour-6 line of four stays.
        put(5, 0, 4, 1, 4, 2, 4, 3, 4, 4, 4, 2, 2, 2, 3, 2, 5, 2, 6); // cross through 2,4
        put(6, 5, 8, 6, 8, 7, 8, 8, 8); // four
        assertTrue(ui.CheckClear());
        assertEquals(18, ui.GetScore());
        assertEquals(4, Game.count(game.board()));
        assertFalse(ui.CheckClear());
        assertEquals(18, ui.GetScore());
    }

    @Test
    public void undoRestoresBoardNextBallsAndScoreOnce() {
        put(1, 0, 0, 1, 0, 2, 0, 3, 0, 5, 0);
        int[] before = game.board();
        int[] next = new int[3];
        ui.GetMidBolls(next);
        ui.SetScore(7);
        // Moving the ball at 5, 0 to 4, 0 completes five in row 0, so 7 + 10 = 17. Back then
        // restores the board, the next balls and the score, and a second Back returns false.
        putDown(5, 0);
        putDown(4, 0);
        assertTrue(ui.CheckClear());
        assertEquals(17, ui.GetScore());
        assertTrue(ui.Back());
        assertArrayEquals(before, game.board());
        assertEquals(7, ui.GetScore());
        int[] nextAfter = new int[3];
        ui.GetMidBolls(nextAfter);
        assertArrayEquals(next, nextAfter);
        assertFalse(ui.Back());
    }

    @Test
    public void growAddsTheThreeNextBallsAndReportsAFullBoard() {
        assertTrue(ui.SetBollCount(1));
        ui.SetMidBolls(new int[] {1, 1, 1});
        put(2, 0, 0);
        // Growing adds the three next balls, so 1 + 3 = 4. With one colour in play, the next balls
        // read back as 1, 1, 1.
        assertTrue(ui.GrowBall3());
        assertEquals(4, Game.count(game.board()));
        int[] next = new int[3];
        ui.GetMidBolls(next);
        assertArrayEquals(new int[] {1, 1, 1}, next);
        // Filling 79 cells leaves two free, so growing fills them and returns false because the
        // third ball does not fit.
        int[] full = new int[81];
        for (int i = 0; i < 79; i++) {
            full[i] = 1 + i % 7;
        }
        ui.SetBolls(full);
        assertFalse(ui.GrowBall3());
        assertEquals(81, Game.count(game.board()));
    }

    @Test
    public void colourCountOutsideOneToSevenIsRefused() {
        // Only colour counts from 1 to 7 are accepted.
        assertFalse(ui.SetBollCount(0));
        assertFalse(ui.SetBollCount(8));
        assertTrue(ui.SetBollCount(7));
    }
}
