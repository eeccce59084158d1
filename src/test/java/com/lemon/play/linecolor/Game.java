package com.lemon.play.linecolor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.PopupMenu;

import java.lang.reflect.Field;
import java.security.Permission;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import ads.AdManager;
import ads.AdStateManager;

/** Does the Android host's part for the tests and the start example: installs, launches, touches. */
public class Game {
    public final ActivityController<MainUI> controller;
    public final MainUI ui;
    public final PanelView panel;

    static {
        // MainUI.exitApp ends the JVM with -1 when the platform confirms the exit; here it throws.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                if (status == -1) {
                    throw new SecurityException("exit " + status);
                }
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
    }

    /** Launches MainUI in the running process, its state as it is. */
    Game() {
        controller = Robolectric.buildActivity(MainUI.class).setup();
        ui = controller.get();
        panel = ui.panelView;
        for (SurfaceHolder.Callback callback : shadowOf(panel).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(panel.getHolder());
        }
        idle();
    }

    /** Installs the game (signing certificate, fresh SDK state) and launches MainUI. */
    public static Game launch() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("308201a1")};
        AdManager.instance = null;
        AdManager.sdkReady = false;
        setStatic(AdManager.class, "sdkInitialized", false);
        setStatic(AdManager.class, "lastShowTime", 0L);
        setStatic(AdManager.class, "lastPromptTime", 0L);
        setStatic(AdManager.class, "lastAdTime", 0L);
        setStatic(AdStateManager.class, "instance", null);
        AdStateManager.chapingState = 0;
        AdStateManager.dailyAdCount = 0;
        AdStateManager.sessionAdCount = 0;
        setStatic(com.lemon.publish.LemonManage.class, "currentDialog", null);
        return new Game();
    }

    /** Launches MainUI and agrees to the privacy dialog, which starts the ad SDK and signs in. */
    public static Game signedIn() {
        Game game = launch();
        game.dialog().findViewById(R.id.tv_agree).performClick();
        idle();
        return game;
    }

    /** The board as the native library holds it. */
    public int[] board() {
        int[] b = new int[81];
        ui.GetBolls(b);
        return b;
    }

    /** How many balls a board holds. */
    public static int count(int[] board) {
        int n = 0;
        for (int c : board) {
            n += c == 0 ? 0 : 1;
        }
        return n;
    }

    /** The dialog shown last. */
    public Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Opens the in-game menu with the menu button and picks an item. */
    public void menu(int itemId) {
        ui.menuButton.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        idle();
    }

    static void setStatic(Class<?> type, String name, Object value) {
        set(type, null, name, value);
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Sets a private field; the tests use it to move the game's wall-clock stamps back. */
    static void set(Class<?> type, Object target, String name, Object value) {
        try {
            field(type, name).set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static Object get(Class<?> type, Object target, String name) {
        try {
            return field(type, name).get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap: down and up through PanelView.onTouchEvent. */
    public void tap(int x, int y) {
        long now = SystemClock.uptimeMillis();
        panel.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        panel.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** A tap on a menu-screen button: 0 rules, 1 notice, 2 start. */
    public void tapButton(int i) {
        tap(panel.buttonRects[i].centerX(), panel.buttonRects[i].centerY());
    }

    /** A tap on the centre of board cell x, y (0-based). */
    public void tapCell(int x, int y) {
        tap((int) (panel.boardX + panel.boardPadding + panel.cellSize * (x + 0.5f)),
                (int) (panel.boardY + panel.boardPadding + panel.cellSize * (y + 0.5f)));
    }

    /** Destroys the surface (which stops the paint thread) and the activity. */
    public void close() {
        for (SurfaceHolder.Callback callback : shadowOf(panel).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(panel.getHolder());
        }
        controller.pause().stop().destroy();
    }
}
