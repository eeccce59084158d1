/*
 * Robolectric tests run against a signed-in game. They check that logging out deletes the app's
 * files, cache, preferences and databases and kills the process only after a delay. They also
 * check that the custom background comes from a picture file in the external pictures directory,
 * with a single toast when that file is missing. The last test plays sound keys 1 to 6 through
 * lemonManage's sound pool and checks that they sound only while soundOpened is 1.
 */
package com.lemon.play.linecolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import config.AppConfig;

/** Logging out, the custom background and the sounds. */
@RunWith(RobolectricTestRunner.class)
public class PanelTest {
    private Game game;
    private Context app;

    @Before
    public void launch() {
        game = Game.signedIn();
        app = game.ui.getApplicationContext();
    }

    @After
    public void close() {
        game.close();
    }

    /**
     * Opens the full-info dialog, taps its logout link, then answers the confirmation with btn_1
     * to confirm or btn_2 to decline.
     */
    private void logout(int answer) {
        game.menu(R.id.full);
        game.dialog().findViewById(R.id.layout_logout_click).performClick();
        game.dialog().findViewById(answer).performClick();
    }

    @Test
    public void loggingOutDeletesTheAppsDataAndEndsTheProcessOnlyOnYes() throws Exception {
        File dataDir = new File(app.getApplicationInfo().dataDir);
        File[] kept = {new File(app.getFilesDir(), "save"), new File(app.getCacheDir(), "tmp"),
            new File(dataDir, "shared_prefs"), new File(dataDir, "databases")};
        assertTrue(kept[0].createNewFile() && kept[1].createNewFile());
        // The insert makes the databases directory exist, so it is among the files that logout
        // must remove.
        app.getContentResolver().insert(Uri.parse("content://tqwuzilianzhu/tqwuzilianzhu"), new ContentValues());
        logout(R.id.btn_2);
        for (File file : kept) {
            assertTrue(file.getPath(), file.exists());
        }
        // Declining changed nothing. Confirming deletes the data at once, but the process is
        // killed only after five seconds of looper time.
        logout(R.id.btn_1);
        assertEquals("正在注销您的账户及清除所有个人信息，请稍候！",
                ((TextView) game.dialog().findViewById(R.id.tv_revoke)).getText().toString());
        for (File file : kept) {
            assertFalse(file.getPath(), file.exists());
        }
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** Asks for a full repaint and waits for the paint thread to reach the condition. */
    private void repaintUntil(BooleanSupplier done) throws InterruptedException {
        // The paint thread runs off the main looper, so this waits up to 100 rounds of 20 ms while
        // idling the main looper so that toasts posted from the paint thread get shown. The extra
        // 100 ms lets a last frame finish.
        game.panel.invalidatePanel();
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            Game.idle();
        }
        Thread.sleep(100);
        Game.idle();
    }

    @Test
    public void theCustomBackgroundIsUsedWhenItsFileExistsAndAMissingFileIsToldOnce() throws Exception {
        // Starting a game moves to the screen that paints the background.
        game.tapButton(2);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_enable_custom_bg", true).commit();
        repaintUntil(() -> game.panel.noBgWarned);
        assertEquals("找不到照片背景，请重新选择", ShadowToast.getTextOfLatestToast());
        // Repainting again with the file still missing adds no second toast.
        repaintUntil(() -> false);
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(game.panel.customBackground);

        File picture = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "user_final_bg.png");
        // The copied asset is one the panel can load as the picture, so the next repaint sets
        // customBackground.
        try (InputStream png = app.getAssets().open("b3.dmt")) {
            Files.copy(png, picture.toPath());
        }
        repaintUntil(() -> game.panel.customBackground != null);
        assertNotNull(game.panel.customBackground);
    }

    @Test
    public void theSixSoundsLoadAndPlayOnlyWhileSoundIsOn() {
        ShadowSoundPool pool = shadowOf(game.ui.lemonManage.soundPool);
        // The resources are listed by sound key, so key k plays the resource at index k - 1.
        int[] raw = {R.raw.click, R.raw.select, R.raw.move, R.raw.clear, R.raw.invalid, R.raw.gameover};
        game.ui.lemonManage.soundOpened = 1;
        for (int key = 1; key <= 6; key++) {
            game.ui.playSound(key);
            assertTrue(pool.wasResourcePlayed(raw[key - 1]));
        }
        pool.clearPlayed();
        // With sound off, a playSound call plays nothing.
        game.ui.lemonManage.soundOpened = 0;
        game.ui.playSound(1);
        assertFalse(pool.wasResourcePlayed(R.raw.click));
    }
}
