/*
 * Draws and drives a 9x9 coloured-ball game on a SurfaceView, together with its start menu of
 * three buttons and the modal dialogs for rules, notices, exit, logout, settings and privacy
 * revocation. Touches arrive on the UI thread and become calls on the MainUI instance (PutDown,
 * CheckClear, GrowBall3) and integer commands queued on PaintThread. That thread drains the queue:
 * 1 repaints the whole surface, 2 is forwarded to a Handler that redraws the selected cell, and 3
 * pauses for 300 ms. board and nextBalls are copied from MainUI by refreshBoardState before
 * drawing, and ballOrder maps each colour value to one of seven ball bitmaps. layoutPanel has to
 * run before the bitmap loaders, because they scale images to the sizes and rectangles it
 * computes.
 */
package com.lemon.play.linecolor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lemon.publish.LemonManage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import ads.AdStateManager;

import common.NumberSheet;

import data.RuleUrls;

import permissiondialog.RuleActivity;

public class PanelView extends SurfaceView implements SurfaceHolder.Callback {

    private static final String DOWNLOAD_DIR = Environment.getExternalStorageDirectory() + "/download_test/";
    /**
     * Digit images produced by NumberSheet.sliceSheet from the number sheet in loadBallImages;
     * NumberSheet.layout uses them to turn a number string into a list of bitmaps.
     */
    List digitSprites;
    final int ballOffset = 65;
    /**
     * Permutation of 0..6 written by shuffleOrder. A board value v in 1..7 is drawn with
     * ballBitmaps.get(ballOrder[v - 1]), so reshuffling changes which picture each colour uses
     * without touching the board.
     */
    int[] ballOrder;
    /**
     * Holds NumberSheet.Glyph items rather than plain bitmaps, so readers cast each entry and take
     * its bitmap field; entries 0..6 are rebuilt together by loadBallImages.
     */
    List ballBitmaps;
    private SurfaceHolder holder;
    /**
     * Starts at 30 and is replaced by layoutPanel with (boardPixels - 2 * boardPadding) / 9, which
     * is a fractional value.
     */
    float cellSize = 30;

    Paint paint;

    /**
     * layoutPanel sets these to its right and bottom arguments rather than to a width and height
     * measured from left and top.
     */
    int viewWidth = 0;
    int viewHeight = 0;

    MainUI ui;
    /**
     * Row-major 9x9 copy of the board, indexed y * 9 + x. A value of 0 is an empty cell and 1..7
     * are colours; every draw path subtracts 1 and skips negative results.
     */
    int[] board;
    /**
     * The three upcoming colours. drawNextBalls subtracts 1 without an empty check, so each entry
     * has to be in 1..7 when a frame is painted.
     */
    int[] nextBalls;

    private PaintThread paintThread;

    /**
     * Side in pixels of the square board image. layoutPanel sets it, and loadBallImages scales
     * boardBitmap to it.
     */
    int boardPixels = 0;
    int scoreX = 0;
    int scoreY = 0;

    int gridSize = 9;
    /**
     * Toggled on every paintSelection call, which switches the selected ball between a squashed
     * and a normal drawing.
     */
    boolean flip = true;

    public boolean noBgWarned=false;// 背景图警告标志，避免重复弹窗

    /**
     * Created on the thread that builds the view, so refreshTask runs on that thread's looper.
     */
    Handler handler = new Handler();
    /**
     * Self-repeating tick. Every 125 ms it queues a selection redraw while MainUI reports a
     * selected column (GetSelX other than -1), then posts itself again. It keeps running whether
     * or not anything is selected.
     */
    Runnable refreshTask = new Runnable() {

        @Override
        public void run() {
            if (ui != null) {
                int selX = ui.GetSelX();
                if (-1 != selX) {
                    requestRedraw();
                }
            }
            handler.postDelayed(this, 125);
        }

    };

    /**
     * Allocates the fixed-size arrays, registers this view for surface callbacks so surfaceCreated
     * can start the paint thread, and begins the refresh tick with a 500 ms delay.
     */
    public PanelView(Context context, AttributeSet attrs) throws IOException {
        super(context, attrs);

        Log.v("PanelView", "PanelView");
        ballOrder = new int[7];
        ballBitmaps = new ArrayList(8);
        paint = new Paint();
        board = new int[81];
        nextBalls = new int[3];

        holder = getHolder();
        holder.addCallback(this);

        startRefresh();
    }

    /**
     * Looks only at the shared dialog field, so the progress dialog kept in revokeDialog is not
     * counted.
     */
    public boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Shared by every dialog method, and each show method overwrites it. Button handlers read this
     * field when they are clicked, so they dismiss whichever dialog it holds at that moment.
     */
    public Dialog dialog;

    /**
     * @Description: 使用弹窗方式显示
     */
    private void showRulesDialog() {
        this.dialog = new Dialog(MainUI.uiinstance, R.style.dialog);
        // setCancelable(false) comes after this call, so neither the back key nor an outside touch
        // closes the dialog; only the OK button does.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_common);
        TextView tv1 = dialog.findViewById(R.id.textView1);
        tv1.setText("    1:本游戏是一款玩法简单的消除游戏;\n" + "    2:本游戏无明显背景故事，主要玩法是传统玩法，游戏为朴素风格，主要的游戏画面为彩球;\n"
                + "    3:根据国家相关要求，游戏中有用户实名认证系统，未通过实名认证的用户不可进入游戏。其中未成年人必须符合每周特定时段才能进入;\n"
                + "    4:要玩家在对局中使相同的球横、竖、斜排成五连，就能得分");

        Button button = dialog.findViewById(R.id.btn_ok);
        button.setText("确定");
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MainUI.uiinstance.lemonManage.playSound(1);
                dialog.dismiss();

            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {}
        });
        LemonManage.applyCutoutMode(this.dialog);
        dialog.show();
    }

    /**
     * Builds the notice dialog on the same layout and with the same close rules as the rules
     * dialog: only its OK button dismisses it. It does not dismiss a dialog already held in the
     * field first.
     */
    private void showHealthNotice() {
        this.dialog = new Dialog(MainUI.uiinstance, R.style.dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_common);
        TextView tv1 = dialog.findViewById(R.id.textView1);
        String msg =
                "亲爱的用户您好：\n　　为倡导绿色休闲游戏，打造健康绿色竞技娱乐平台，禁止利用本游戏及相关服务从事赌博以及任何其他违法违规行为，包括但不限于传播赌博等相关信息。一经核实，将被处以禁止进入游戏等处罚，情节严重的将向有关部门举报。希望大家切勿参与其中，与我们一起，共同营造和谐良好的游戏环境。";
        tv1.setText(msg);

        Button button = dialog.findViewById(R.id.btn_ok);
        button.setText("确定");
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MainUI.uiinstance.lemonManage.playSound(1);
                dialog.dismiss();

            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {}
        });
        LemonManage.applyCutoutMode(this.dialog);
        dialog.show();
    }

    /**
     * Clears the field only when the dialog is showing, so a dialog that was already dismissed
     * stays referenced until the next show method replaces it.
     */
    private void dismissDialog() {
        if (this.dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            this.dialog = null;
        }
    }

    /**
     * Copies the current board and next balls out of MainUI into this view's arrays; ui has to be
     * set before the first paint.
     */
    private void refreshBoardState() {
        this.ui.GetBolls(this.board);
        this.ui.GetMidBolls(this.nextBalls);
    }

    /**
     * Kept apart from the shared dialog field so that the delayed kill task can still reach the
     * progress dialog after the confirm dialog is gone.
     */
    Dialog revokeDialog;

    /**
     * @Description: 使用弹窗方式显示
     */
    public void showLogoutDialog() {
        // Closes any dialog still showing before the field is reused for the logout confirmation.
        dismissDialog();
        this.dialog = new Dialog(MainUI.uiinstance, R.style.dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_logout);
        String msg = "　　此操作将注销您的账户及清除所有个人信息，并且会退出当前应用，请确认是否执行？";
        TextView tv1 = dialog.findViewById(R.id.textView1);
        tv1.setText(msg);

        Button button = dialog.findViewById(R.id.btn_1);
        button.setText("是");
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MainUI.uiinstance.lemonManage.playSound(1);
                
                // Steps run in order: close the confirmation, show the progress dialog, delete the
                // local data on this thread, then schedule the exit. The data is already deleted
                // before the 5 second wait begins.
                dialog.dismiss();

                revokeDialog = new Dialog(MainUI.uiinstance, R.style.dialog);
                revokeDialog.setCanceledOnTouchOutside(true);
                revokeDialog.setCancelable(true);
                revokeDialog.setContentView(R.layout.dialog_revoke_logout);
                String msg = "正在注销您的账户及清除所有个人信息，请稍候！";
                TextView tv2 = revokeDialog.findViewById(R.id.tv_revoke);
                tv2.setText(msg);
                LemonManage.applyCutoutMode(revokeDialog);
                revokeDialog.show();
                clearAllData(MMUApplication.getAppContext());

                // 等待5秒后退出应用程序
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (revokeDialog != null) {
                            revokeDialog.dismiss();
                        }
                        // Ends the whole process at once; activities are not finished normally.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }, 5000);

            }
        });

        Button button2 = dialog.findViewById(R.id.btn_2);
        button2.setText("否");
        button2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MainUI.uiinstance.lemonManage.playSound(1);
                dialog.dismiss();
            }
        });
        LemonManage.applyCutoutMode(this.dialog);
        dialog.show();
    }

    /**
     * Deletes the preference files on disk under the app data directory; it works on files only.
     */
    private void clearSharedPrefs(Context context) {
        File sharedPrefsDir =
                new File(context.getApplicationInfo().dataDir, "shared_prefs");
        deleteRecursive(sharedPrefsDir);
    }

    /**
     * Removes the databases folder and also a databases-journal path beside it.
     */
    private void clearDatabases(Context context) {
        File databasesDir = new File(context.getApplicationInfo().dataDir, "databases");
        deleteRecursive(databasesDir);
        File databasesDirJ =
                new File(context.getApplicationInfo().dataDir, "databases-journal");
        deleteRecursive(databasesDirJ);
    }

    /**
     * Depth-first delete. Children go first, and the walk stops at the first child that fails and
     * reports false. For a plain file or an empty folder it only calls delete(), which returns
     * false when the path does not exist. Callers here ignore the result.
     */
    private boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            if (children != null) {
                for (String child : children) {
                    if (!deleteRecursive(new File(fileOrDirectory, child))) {
                        return false;
                    }
                }
            }
        }
        return fileOrDirectory.delete();
    }

    public void logout() {
        showLogoutDialog();
    }

    /**
     * Wipes preferences, the cache and files directories, then the databases, all with
     * deleteRecursive.
     */
    public void clearAllData(Context context) {
        // 清除 SharedPreferences
        clearSharedPrefs(context);

        // 清除缓存和文件
        deleteRecursive(context.getCacheDir());
        deleteRecursive(context.getFilesDir());

        // 清除数据库文件
        clearDatabases(context);
    }

    /**
     * @Description: 使用弹窗方式显示
     */
    public void showExitDialog() {
        // Replaces any open dialog with the abandon-game prompt. Its cancel and abandon buttons
        // map to btn_2 and btn_1 of dialog_common1.
        dismissDialog();
        System.out.println("keyBackAlert");
        this.dialog = new Dialog(MainUI.uiinstance, R.style.dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_common1);
        TextView tv1 = dialog.findViewById(R.id.textView1);
        tv1.setText("当前局未结束，您要放弃吗？");

        Button button = dialog.findViewById(R.id.btn_2);
        button.setText("取消");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainUI.uiinstance.lemonManage.playSound(1);
                dialog.dismiss();
            }
        });

        Button button1 = dialog.findViewById(R.id.btn_1);
        button1.setText("放弃");
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainUI.uiinstance.lemonManage.playSound(1);
                dialog.dismiss();

                // Abandoning leaves the board through backToMenu, which switches playType and
                // repaints the menu.
                backToMenu();

            }
        });
        LemonManage.applyCutoutMode(this.dialog);
        dialog.show();
    }

    /**
     * Single consumer of the command queue. The UI thread produces with postCommand(false, ...),
     * run consumes with postCommand(true, 0), and the synchronized method is the only place the
     * list is touched.
     */
    class PaintThread extends Thread {

        private SurfaceHolder holder;
        public boolean running;

        /**
         * FIFO of Integer command codes: 1 full repaint, 2 selection redraw, 3 pause.
         */
        private ArrayList commands = new ArrayList(16);

        public PaintThread(SurfaceHolder surfaceHolder) {
            this.holder = surfaceHolder;
            this.running = false;
        }

        /**
         * Two modes share one lock. With get true it pops and returns the head, or -1 when the
         * queue is empty. With get false it appends cmd, except that a 2 is dropped when a 2 is
         * already queued, and it always returns -1. For example, posting 2 to [1, 2] leaves it
         * unchanged, while posting 1 gives [1, 2, 1]; codes 1 and 3 are never merged.
         */
        public synchronized int postCommand(boolean get, int cmd) {
            if (get) {
                if (commands.size() > 0) {
                    Integer p = (Integer) commands.get(0);
                    commands.remove(0);
                    return p;
                }
            } else {
                if (2 == cmd) {
                    for (int i = 0; i < commands.size(); i++) {
                        int c = (Integer) commands.get(i);
                        if (2 == c) {
                            return -1;
                        }
                    }
                }
                commands.add(cmd);
            }
            return -1;
        }

        /**
         * Skips a null bitmap so that a failed image load leaves a gap instead of throwing; the
         * paint argument is not passed on.
         */
        public void drawBitmapSafe(Canvas canvas, Bitmap bitmap,float x, float y, Paint paint) {
            if (bitmap != null) { // 确保 Bitmap 有效
                canvas.drawBitmap(bitmap, x, y, null);
                
            }
        }
        
        /**
         * Locks the whole surface and draws one frame. In select mode it draws the menu and
         * returns early. Otherwise it draws the background, the board image, the strip behind the
         * next balls, both score rows, the next balls and the board balls. Any exception is
         * printed, and the finally block still posts the canvas if one was locked.
         */
        public void paintAll() {
            Log.v("PanelView", "PaintAll");
            Canvas canvas = null;
            try {
                synchronized (holder) {
                    canvas = holder.lockCanvas();
                    // The return inside try still passes through finally, so the menu frame is
                    // posted.
                    if (MainUI.uiinstance.lemonManage.playType == LemonManage.PlayType.PLAY_SELECT) {
                        drawBitmapSafe(canvas, defaultBackground, 0, 0, null);
                        drawBitmapSafe(canvas, menuBackground, 
                            (viewWidth - boardLeft - menuWidth) / 2, 
                            (viewHeight - boardTop - menuHeight) / 2, 
                            null);
                        // A button shows its pressed image while touchPoint, set on touch down,
                        // lies inside its rectangle.
                        for (int i = 0; i < 3; i++) {
                            if (buttonRects[i].contains(touchPoint.x, touchPoint.y)) {
                                drawBitmapSafe(canvas, pressedButtons[i], buttonRects[i].left, buttonRects[i].top, null);
                            } else {
                                drawBitmapSafe(canvas, normalButtons[i], buttonRects[i].left, buttonRects[i].top, null);
                            }
                        }
                        return;
                    }
                    Context applicationContext = MainUI.uiinstance.getApplicationContext();
                    // Opens the preference file named after the package with the _preferences
                    // suffix, which is the default file used by PreferenceManager. The
                    // custom-background switch is read again on every frame.
                    SharedPreferences settings = applicationContext.getSharedPreferences(applicationContext.getPackageName() + "_preferences", Context.MODE_PRIVATE);
                    boolean pref_enable_custom_bg = settings.getBoolean("pref_enable_custom_bg", false);
                    if (pref_enable_custom_bg) {
                        // loadCustomBackground returns the cached bitmap once one exists. While
                        // the file is missing, it checks the file again on each frame and returns
                        // null, and the default board background is drawn instead.
                        loadCustomBackground();
                        if (customBackground != null) {
                            drawBitmapSafe(canvas, customBackground, 0, 0, null);
                        } else {
                            drawBitmapSafe(canvas, boardBackground, 0, 0, null);
                        }
                    } else {
                        drawBitmapSafe(canvas, boardBackground, 0, 0, null);
                    }

                    // No null check here: boardBitmap and dingBitmap exist only after
                    // loadBallImages has run.
                    canvas.drawBitmap(boardBitmap, boardX, boardY, paint);
                    canvas.drawBitmap(dingBitmap, scoreX, scoreY, paint);

                    drawMaxScore(canvas);
                    drawScore(canvas);

                    // Copies the board just before the balls are drawn, so the frame shows
                    // MainUI's state at paint time rather than at the moment the command was
                    // queued.
                    refreshBoardState();
                    drawNextBalls(canvas);
                    drawBoard(canvas);
                }

            } catch (Exception e) {

                e.printStackTrace();
            } finally {
                if (canvas != null) {
                    Log.v("PanelView", "PaintAllSave");
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }

        /**
         * Draws, from left to right: the score label, left bracket, ballCount digits, right
         * bracket, then the current score digits. It starts half a digit to the right of the three-cell
         * next-ball strip at scoreX.
         */
        public void drawScore(Canvas canvas) {
            // Digits are rescaled on every call. The cast binds to cellSize alone, so the height
            // is (int) cellSize / 2 and the width is half of that; cellSize 37.8 gives itemH 18
            // and itemW 9.
            List scoreDigits = NumberSheet.layout(String.valueOf(ui.GetScore()), digitSprites);
            int itemH = (int)cellSize*1/2;
            int itemW = itemH*20/40;
            for (int i = 0; i < scoreDigits.size(); i++) {
                Bitmap bitmap = (Bitmap) scoreDigits.get(i);
                bitmap = Bitmap.createScaledBitmap(bitmap, itemW, itemH, true);
                scoreDigits.set(i, bitmap);
            }
            List countDigits = NumberSheet.layout(String.valueOf(ui.lemonManage.ballCount), digitSprites);
            for (int i = 0; i < countDigits.size(); i++) {
                Bitmap bitmap = (Bitmap) countDigits.get(i);
                bitmap = Bitmap.createScaledBitmap(bitmap, itemW, itemH, true);
                countDigits.set(i, bitmap);
            }
            int offsetWidth = 0;
            // Starts half a digit right of the three-cell next-ball strip. With scoreX 362,
            // cellSize 118.2 and itemW 29, that is 362 + 354 + 14 = 730.
            int offsetX = (int) (scoreX + cellSize * 3) + itemW/2;
            int offsetY = (int)(scoreY + (cellSize - itemH) / 2f);
            canvas.drawBitmap(scoreLabel, offsetX, offsetY, paint);

            // The label is itemH * 2 wide, matching the size loadBallImages scales scoreLabel to;
            // after it, every item advances by itemW.
            int startOffsetX = offsetWidth + offsetX + itemH*2;
            canvas.drawBitmap(leftBracketBitmap, startOffsetX, offsetY, paint);
            offsetWidth++;
            for (int j = 0; j < countDigits.size(); j++) {
                canvas.drawBitmap((Bitmap) countDigits.get(j), startOffsetX + offsetWidth * itemW, offsetY, paint);
                offsetWidth++;
            }
            canvas.drawBitmap(rightBracketBitmap, startOffsetX + offsetWidth * itemW, offsetY, paint);
            offsetWidth++;

            for (int i = 0; i < scoreDigits.size(); i++) {
                canvas.drawBitmap((Bitmap) scoreDigits.get(i), startOffsetX + offsetWidth * itemW, offsetY, paint);
                offsetWidth++;
            }
        }

        /**
         * Mirrors drawScore on the left of the strip, with the same order of label, bracket, ball
         * count, bracket and digits, but placed so the row ends half a digit before scoreX.
         */
        public void drawMaxScore(Canvas canvas) {
            List maxDigits = NumberSheet.layout(String.valueOf(ui.maxScore), digitSprites);
            int itemH = (int)cellSize*1/2;
            int itemW = itemH*20/40;
            for (int j = 0; j < maxDigits.size(); j++) {
                Bitmap bitmap = (Bitmap) maxDigits.get(j);
                bitmap = Bitmap.createScaledBitmap(bitmap, itemW, itemH, true);
                maxDigits.set(j, bitmap);
            }
            List countDigits = NumberSheet.layout(String.valueOf(ui.lemonManage.ballCount), digitSprites);
            for (int j = 0; j < countDigits.size(); j++) {
                Bitmap bitmap = (Bitmap) countDigits.get(j);
                bitmap = Bitmap.createScaledBitmap(bitmap, itemW, itemH, true);
                countDigits.set(j, bitmap);
            }
            int offsetWidth = 0;
            // Moves back by the row's full width. For example, with maxScore 120, ballCount 5,
            // itemW 9 and itemH 18, the digits and brackets take (3 + 1 + 2) * 9 = 54, the label
            // 36 and the gap 4, so offsetX = scoreX - 94 and the row ends at scoreX - 4.
            int offsetX = scoreX - (maxDigits.size() + countDigits.size() + 2)*itemW - itemH*2 - itemW/2;
            int offsetY = (int)(scoreY + (cellSize - itemH) / 2f);

            canvas.drawBitmap(maxLabel, offsetX, offsetY, paint);

            int startOffsetX = offsetWidth + offsetX + itemH * 2;
            canvas.drawBitmap(leftBracketBitmap, startOffsetX, offsetY, paint);
            offsetWidth++;
            for (int j = 0; j < countDigits.size(); j++) {
                canvas.drawBitmap((Bitmap) countDigits.get(j), startOffsetX + offsetWidth * itemW, offsetY, paint);
                offsetWidth++;
            }
            canvas.drawBitmap(rightBracketBitmap, startOffsetX + offsetWidth * itemW, offsetY, paint);
            offsetWidth++;

            for (int i = 0; i < maxDigits.size(); i++) {
                canvas.drawBitmap((Bitmap) maxDigits.get(i), startOffsetX + offsetWidth * itemW, offsetY, paint);
                offsetWidth++;
            }

        }

        /**
         * Built as a field when surfaceCreated constructs the thread object, so it uses that
         * thread's looper. Message 1 therefore runs paintSelection there, not on the paint thread.
         */
        Handler handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 1) {
                    paintSelection();
                }

                // Returning false lets Handler.handleMessage run after the callback as well.
                return false;
            }
        });

        /**
         * Redraws only the selected cell, inset by one pixel on each side. It restores the cell's
         * background by cropping that square out of boardBitmap, then draws the ball either
         * squashed or normal depending on flip. Each 125 ms tick alternates the two, so the
         * selected ball appears to bounce.
         */
        public void paintSelection() {
            Canvas canvas = null;
            try {
                synchronized (holder) {
                    int x = ui.GetSelX();
                    int y = ui.GetSelY();
                    Rect rc =
                            new Rect(boardX + boardPadding + (int) (cellSize * x) + 1, boardY
                                    + boardPadding + (int) (cellSize * y) + 1, boardX
                                    + boardPadding + (int) (cellSize * (x + 1)) - 1, boardY
                                    + boardPadding + (int) (cellSize * (y + 1)) - 1);

                    // 从棋盘底图中截取当前格子的背景
                    Bitmap bitmap = Bitmap.createBitmap(boardBitmap, (int) (x * cellSize)
                            + boardPadding, (int) (y * cellSize) + boardPadding, (int) cellSize,
                            (int) cellSize);

                    // Locking just the cell rectangle leaves the rest of the frame on screen as it
                    // is.
                    canvas = holder.lockCanvas(rc);
                    flip = !flip;

                    int i = board[y * 9 + x] - 1;
                    if (i < 0) {
                        // An empty cell returns after the background patch was drawn nowhere;
                        // finally still posts the locked canvas.
                        return;
                    }
                    Bitmap bmp;

                    if ((0 == (x % 2)) ^ (0 == (y % 2))) {
                        bmp = ((NumberSheet.Glyph) ballBitmaps.get(ballOrder[i])).bitmap;
                    } else {
                        bmp = ((NumberSheet.Glyph) ballBitmaps.get(ballOrder[i])).bitmap;
                    }

                    canvas.drawBitmap(bitmap, boardX + boardPadding + cellSize * x, boardY
                            + boardPadding + cellSize * y, paint);
                    // In the flip state the ball keeps its width but its top moves down by 20% of
                    // a cell. For a 40 px cell and inset 3, the ball is drawn from y + 11 to y +
                    // 37 instead of y + 3 to y + 37.
                    if (flip) {
                        Rect src = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
                        System.out.println("======studio==PaintSel=========top========"
                                + (boardY + boardPadding + (int) (cellSize * y) + (int) cellSize * 2 / 10 + cellInset));
                        Rect dst =
                                new Rect(boardX + boardPadding
                                        + (int) (cellSize * x) + cellInset, boardY
                                        + boardPadding + (int) (cellSize * y) + (int) cellSize * 2 / 10 + cellInset, boardX
                                        + boardPadding + (int) (cellSize * (x + 1)) - cellInset,
                                        boardY + boardPadding + (int) (cellSize * (y + 1))
                                                - cellInset);
                        canvas.drawBitmap(bmp, src, dst, paint);
                    } else {
                        canvas.drawBitmap(bmp, boardX + boardPadding + cellSize * x
                                + cellInset, boardY + boardPadding + cellSize * y + cellInset,
                                paint);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }

        /**
         * Handles one command per pass. An empty queue gives -1, and the loop polls again straight
         * away. running is read before each pass, so clearing it ends the loop after the current
         * command.
         */
        public void run() {
            while (running) {
                int cmd = postCommand(true, 0);
                if (-1 == cmd) {

                } else if (2 == cmd) {
                    // Code 2 is not painted on this thread; it is forwarded as message 1 to the
                    // handler above.
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                } else if (1 == cmd) {
                    paintAll();
                } else if (3 == cmd) {
                    // Holds whatever the previous repaint put on screen for 300 ms before any
                    // later queued command runs.
                    Log.v("PanelView", "Sleep300");
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Queues a full repaint. paintThread exists only after surfaceCreated, so this needs the
     * surface to have been created.
     */
    void invalidatePanel() {
        Log.v("PanelView", "MainInvalidate");
        paintThread.postCommand(false, 1);
    }

    /**
     * Origin of the area handed to layoutPanel; the menu background and the start button are
     * positioned relative to it.
     */
    int boardLeft = 10;
    int boardTop = 10;

    /**
     * Top-left corner of the board image, centred by layoutPanel.
     */
    int boardX = 0;
    int boardY = 0;

    /**
     * Size of the strip behind the next balls: three cells wide and one cell high.
     */
    int dingWidth = 0;
    int dingHeight = 0;

    /**
     * Draws without replacement. tmp holds the indices not yet used, packed at its front. Each
     * pass picks one of the first remaining entries at random, stores it at ballOrder[remaining -
     * 1] and closes the gap. For example, with remaining 7 and rnd 2, ballOrder[6] = 2 and tmp
     * becomes 0, 1, 3, 4, 5, 6. The result is always a permutation of 0..6.
     */
    public void shuffleOrder() {
        int remaining = 7;
        int[] tmp = new int[7];
        for (int i = 0; i < 7; i++) {
            tmp[i] = i;
        }
        while (remaining > 0) {
            int rnd = (int) (Math.random() * remaining);
            ballOrder[remaining - 1] = tmp[rnd];
            for (int i = rnd; i < remaining - 1; i++) {
                tmp[i] = tmp[i + 1];
            }
            remaining--;
        }
    }

    /**
     * 选择菜单
     * 
     * @param i
     */
    void onMenuSelected(int i) {
        // Indexes above 1 (start game) go ahead only while loggedIn is true. Rules (0) and
        // notice (1) are always available.
        if (i > 1 && !MainUI.uiinstance.loggedIn) {
            Toast.makeText(MainUI.uiinstance, "登录未完成，请稍候!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Indexes follow buttonRects: 0 rules, 1 notice, 2 start.
        switch (i) {
            case 2:
                MainUI.uiinstance.lemonManage.playSound(1);
                // Leaving PLAY_SELECT makes paintAll draw the board instead of the menu, and makes
                // touch handling send taps to the game.
                MainUI.uiinstance.lemonManage.playType = LemonManage.PlayType.PLAY_SK;
                startNewGame();
                MainUI.uiinstance.menuButton.setVisibility(View.VISIBLE);
                break;
            case 1:
                MainUI.uiinstance.lemonManage.playSound(1);
                showHealthNotice();
                break;
            case 0:
                MainUI.uiinstance.lemonManage.playSound(1);
                showRulesDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Index 0 is rules, 1 is notice and 2 is start. Rectangles come from layoutPanel, and the
     * images are scaled to them in loadButtonImages.
     */
    Bitmap[] normalButtons = new Bitmap[3]; // 正常按钮图片数组
    Bitmap[] pressedButtons = new Bitmap[3]; // 按下时按钮图片数组
    Rect[] buttonRects = new Rect[3];

    /**
     * Reads the whole asset into a buffer sized by available(), hands the buffer and the byte
     * count to MainUI.GetPaiBytes, then decodes the buffer with BitmapFactory. It returns null on
     * IOException, and BitmapFactory also yields null for data it cannot decode.
     */
    Bitmap loadBitmap(String path) {
        AssetManager am = MainUI.uiinstance.getAssets();
        Bitmap bitmap = null;
        try {
            InputStream is = am.open(path);
            int len = is.available();
            byte[] buf = new byte[len];
            int n = is.read(buf, 0, len);
            is.close();
            MainUI.uiinstance.GetPaiBytes(buf, n);
            ByteArrayInputStream bi = new ByteArrayInputStream(buf);
            bitmap = BitmapFactory.decodeStream(bi);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    Bitmap boardBitmap;
    Bitmap dingBitmap;
    Bitmap numberSheet;

    /**
     * Margin between a ball and its cell edge, (int) cellSize / 13; a cell of 118.2 gives 9.
     */
    int cellInset;
    int extraY;
    /**
     * Border inside the board image, boardPixels / 128; a 1080 px board gives 8.
     */
    int boardPadding;

    Bitmap maxLabel;
    Bitmap scoreLabel;
    Bitmap leftBracketBitmap;
    Bitmap rightBracketBitmap;

    int menuWidth; // 菜单宽度
    int menuHeight; // 菜单高度

    Bitmap boardBackground;// 棋盘背景
    /**
     * Cache keys. The loaders return early when the index equals the one loaded last, and the
     * starting -2 makes the first call load.
     */
    public int lastStyle = -2;
    public int lastTheme = -2;
    /**
     * Cached user background, decoded at the file's own size and drawn at 0,0 without scaling.
     */
    public Bitmap customBackground = null;
    Bitmap defaultBackground; // 默认背景
    Bitmap menuBackground; // 菜单背景

    /**
     * 加载自定义背景图片
     *
     * @return 背景图片，如果加载失败返回null
     */
    private Bitmap loadCustomBackground() {
        
        // A recycled bitmap counts as missing and is decoded again.
        if (customBackground != null && !customBackground.isRecycled()) {
            return customBackground;
        }

        // App-specific external pictures folder; this call returns null when that storage is
        // unavailable.
        File picturesDir = MainUI.uiinstance.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (picturesDir == null) {
            System.out.println("获取应用图片目录失败");
            return null;
        }
        File bgFile = new File(picturesDir, "user_final_bg.png");
        if (!bgFile.exists()) {
            if (!noBgWarned) {
                // Called on the paint thread, which has no looper: the toast is shown from the UI thread.
                MainUI.uiinstance.runOnUiThread(() -> Toast.makeText(MainUI.uiinstance, "找不到照片背景，请重新选择", Toast.LENGTH_SHORT).show());
            }
            // Set on every miss, but only the first miss shows the toast.
            noBgWarned = true;
            return null;
        }
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = false;
        try {
            // decodeFile returns null rather than throwing on unreadable data, and the paint path
            // then falls back to boardBackground.
            customBackground = BitmapFactory.decodeFile(bgFile.getAbsolutePath(), opt);
        } catch (Exception e) {
            System.out.println("照片背景图片加载异常：" + e.getMessage());
            customBackground = null;
        }
        return customBackground;

    }

    /**
     * Chooses the board background by beiJingIndex: 1 uses the default_bg resource, 2 to 4 use
     * their asset files, and any other value uses b0. The result is then scaled to viewWidth by
     * viewHeight, so layoutPanel has to have run first.
     */
    public void loadBoardBackground() {
        int beiJingIndex = MainUI.uiinstance.lemonManage.beiJingIndex;
        if (beiJingIndex == lastStyle) {
            return;// 风格未改变，直接返回
        }

        lastStyle = beiJingIndex;

        switch (beiJingIndex) {
            case 1:
                boardBackground = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), R.drawable.default_bg);
                break;
            case 2:
                boardBackground = loadBitmap("b2.dmt");
                break;
            case 3:
                boardBackground = loadBitmap("b3.dmt");
                break;
            case 4:
                boardBackground = loadBitmap("b4.dmt");
                break;
            default:
                boardBackground = loadBitmap("b0.dmt");
                break;
        }
        boardBackground = Bitmap.createScaledBitmap(boardBackground, viewWidth, viewHeight,
                true);
    }
    /**
     * Loads the image set chosen by qiuIndex (1, 2 or any other value): seven balls, the board and
     * the strip, then the digits, labels and brackets. Each image is scaled to the sizes from
     * layoutPanel. It is skipped when qiuIndex equals the last one loaded.
     */
    public void loadBallImages() {
        if (lastTheme == MainUI.uiinstance.lemonManage.qiuIndex) {
            // 球风格未改变，直接返回
            return;
        }

        lastTheme = MainUI.uiinstance.lemonManage.qiuIndex;
        refreshBoardState();

        boardBitmap = null;
        dingBitmap = null;

        Bitmap[] bitmaps = new Bitmap[7];

        switch (MainUI.uiinstance.lemonManage.qiuIndex) {
            case 1:
                bitmaps[0] = loadBitmap("qhe1.dmt");
                bitmaps[1] = loadBitmap("qhong1.dmt");
                bitmaps[2] = loadBitmap("qhui1.dmt");
                bitmaps[3] = loadBitmap("qlan1.dmt");
                bitmaps[4] = loadBitmap("qlv1.dmt");
                bitmaps[5] = loadBitmap("qtao1.dmt");
                bitmaps[6] = loadBitmap("qzi1.dmt");

                boardBitmap = loadBitmap("p2.dmt");
                dingBitmap = loadBitmap("ding2.dmt");

                break;
            case 2:
                bitmaps[0] = loadBitmap("ccheng1.dmt");
                bitmaps[1] = loadBitmap("chong1.dmt");
                bitmaps[2] = loadBitmap("chuang1.dmt");
                bitmaps[3] = loadBitmap("clan1.dmt");
                bitmaps[4] = loadBitmap("clv1.dmt");
                bitmaps[5] = loadBitmap("cqing1.dmt");
                bitmaps[6] = loadBitmap("czi1.dmt");

                boardBitmap = loadBitmap("p3.dmt");
                dingBitmap = loadBitmap("ding3.dmt");
                break;
            default:
                bitmaps[0] = loadBitmap("laocheng1.dmt");
                bitmaps[1] = loadBitmap("laohe1.dmt");
                bitmaps[2] = loadBitmap("laohong1.dmt");
                bitmaps[3] = loadBitmap("laolan1.dmt");
                bitmaps[4] = loadBitmap("laolv1.dmt");
                bitmaps[5] = loadBitmap("laotao1.dmt");
                bitmaps[6] = loadBitmap("laozi1.dmt");

                boardBitmap = loadBitmap("p1.dmt");
                dingBitmap = loadBitmap("ding1.dmt");
                break;
        }

        // paintSelection crops cells out of this scaled copy, so it has to stay exactly
        // boardPixels square.
        boardBitmap = Bitmap.createScaledBitmap(boardBitmap, boardPixels, boardPixels, true);

        dingBitmap = Bitmap.createScaledBitmap(dingBitmap, dingWidth, dingHeight, true);

        // Cleared and refilled in order, so list position i holds ball image i, which is what
        // ballOrder values index.
        ballBitmaps.clear();
        for (int i = 0; i < 7; i++) {
            NumberSheet.Glyph item = new NumberSheet.Glyph();
            item.index = i;
            // Each ball is a square cellSize - 2 * cellInset wide: 118.2 and 9 give 100. Draw code
            // offsets it by cellInset, so it sits centred in the cell.
            item.bitmap = Bitmap.createScaledBitmap(bitmaps[i], (int) cellSize - cellInset * 2, (int) cellSize - cellInset * 2, true);
            ballBitmaps.add(item);
            bitmaps[i] = null;
        }

        numberSheet = loadBitmap("number.dmt");

        digitSprites = NumberSheet.sliceSheet(numberSheet, 10, 1);
        int itemH = (int)cellSize*1/2;
        int itemW = itemH*20/40;

        // compareTo returning 0 means the langer string equals "en"; any other value picks the
        // Chinese label images.
        if (MainUI.uiinstance.getString(R.string.langer).compareTo("en") == 0) {
            maxLabel = loadBitmap("max.dmt");
            scoreLabel = loadBitmap("score.dmt");
        } else {
            maxLabel = loadBitmap("zg_cn.dmt");
            scoreLabel = loadBitmap("df_cn.dmt");
        }
        leftBracketBitmap = loadBitmap("zkh.dmt");
        rightBracketBitmap = loadBitmap("ykh.dmt");
        
        // Labels are two digit heights wide and brackets one digit width wide, the sizes drawScore
        // and drawMaxScore step by.
        maxLabel = Bitmap.createScaledBitmap(maxLabel, itemH*2, itemH, true);
        scoreLabel = Bitmap.createScaledBitmap(scoreLabel, itemH*2, itemH, true);
        leftBracketBitmap = Bitmap.createScaledBitmap(leftBracketBitmap,itemW, itemH, true);
        rightBracketBitmap = Bitmap.createScaledBitmap(rightBracketBitmap,itemW, itemH, true);
    }

    /**
     * 加载按钮图片
     */
    void loadButtonImages() {
        // menuBackground doubles as the loaded flag, so later layoutPanel calls do not rescale the
        // menu images.
        if (menuBackground != null) {
            return;// 已加载，直接返回
        }

         defaultBackground = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), R.drawable.default_bg);
         menuBackground=BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), R.drawable.menu_bg);
         
         defaultBackground = Bitmap.createScaledBitmap(defaultBackground, viewWidth, viewHeight, true);
         menuBackground = Bitmap.createScaledBitmap(menuBackground, menuWidth, menuHeight, true);
        
        // 加载规则按钮
        normalButtons[0] = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), R.drawable.invite_game);
        // The rules button uses one image for both states, so pressing it shows no change.
        pressedButtons[0] = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), R.drawable.invite_game);

        // 加载公告按钮
        normalButtons[1] = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), R.drawable.about_icon);
        pressedButtons[1] = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), R.drawable.about_icon_press);

        // 加载开始游戏按钮
        normalButtons[2] = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), R.drawable.bt_sub_nor);
        pressedButtons[2] = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), R.drawable.bt_sub_press);

        // 缩放按钮尺寸
        for (int i = 0; i < 3; i++) {
            normalButtons[i] = Bitmap.createScaledBitmap(normalButtons[i], buttonRects[i].width(), buttonRects[i].height(), true);
            pressedButtons[i] = Bitmap.createScaledBitmap(pressedButtons[i], buttonRects[i].width(), buttonRects[i].height(), true);
        }
    }

    /**
     * Starts a round. It calls lemonManage.checkSignature(7), resets the data through InitData,
     * shows the in-game menu button, marks a round in progress with isMenuOpen and preloads an
     * interstitial ad.
     */
    public void startNewGame() {
        MainUI.uiinstance.lemonManage.checkSignature(7);

        MainUI.uiinstance.InitData();
        MainUI.uiinstance.menuButton.setVisibility(View.VISIBLE);
        // onTouchUp offers a new game whenever this is false outside the menu; backToMenu clears
        // it.
        MainUI.uiinstance.isMenuOpen = true;
        MainUI.uiinstance.preloadInterstitial();
    }

    /**
     * 处理触摸按下事件
     */
    public void onTouchDown(MotionEvent event) {
        // In menu mode only a press inside a button is recorded before returning. A tap outside
        // all three buttons does not return here and continues to the board logic below.
        float x = event.getX();
        float y = event.getY();
        if (MainUI.uiinstance.lemonManage.playType == LemonManage.PlayType.PLAY_SELECT) {
            for (int i = 0; i < 3; i++) {
                if (buttonRects[i].contains((int) x, (int) y)) {
                    touchPoint.x = (int) x;
                    touchPoint.y = (int) y;
                    invalidatePanel();
                    return;
                }
            }
        }
        int x1 = (int) x; 
        int y1 = (int) y;
        // Cell code is column + row * 10, both counted from 1, or 0 when the tap misses every
        // cell.
        int cell = this.findCell(x1, y1);
        
        int putDown = ui.PutDown(x1, y1, cell);
        Log.v("LineColor", "PutDown" + putDown);
        // Outcome of PutDown. 1 plays sound 3, repaints, then checks clears or grows new balls; 0
        // plays sound 2 and repaints; -1 plays sound 5 without repainting; other values do
        // nothing.
        switch (putDown) {
        case 1:
            ui.playSound(3);
            invalidatePanel();
            // A clear skips growing new balls. Otherwise GrowBall3 adds balls and the board is
            // checked again, since new balls can complete a line; GrowBall3 returning false ends
            // the game.
            if (ui.CheckClear()) {
                ui.playSound(4);
                ui.updateMaxScore();
                // The pause sits between two repaints, so the frame drawn before it stays visible
                // for 300 ms.
                paintThread.postCommand(false, 3);
                invalidatePanel();
            } else if (ui.GrowBall3()) {
                invalidatePanel();
                if (ui.CheckClear()) {
                    ui.playSound(4);
                    ui.updateMaxScore();
                    paintThread.postCommand(false, 3);
                    invalidatePanel();
                }
            } else {
                // 游戏结束
                MainUI.uiinstance.showInterstitial();
                ui.playSound(6);
                ui.isGameOver = true;
                // The dialog is built on ui, the activity. Cancel only repaints, while play again
                // resets the ball count and data, reshuffles the colours and repaints.
                new AlertDialog.Builder(this.ui)
                        .setTitle(R.string.overtitle)
                        .setMessage(MainUI.uiinstance.getString(R.string.overmessage)+ui.GetScore())
                        .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                System.out.println("取消");
                                reloadUi();
                            }
                        }).setPositiveButton(R.string.playagain, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                MainUI.uiinstance.isGameOver = false;
                                // The count is set again from lemonManage.ballCount before
                                // InitData rebuilds the board.
                                MainUI.uiinstance.SetBollCount(MainUI.uiinstance.lemonManage.ballCount);
                                MainUI.uiinstance.InitData();
                                shuffleOrder();
                                invalidatePanel();
                            }
                        }).show();
            }
            break;
        case 0:
            ui.playSound(2);
            invalidatePanel();
            break;
        case -1:
            ui.playSound(5);
            break;
        default:
            break;
        }
    }

    /**
     * Goes through the panelView held by MainUI rather than through this instance.
     */
    public void reloadUi() {
        MainUI.uiinstance.panelView.invalidatePanel();
    }

    public void onTouchMove(MotionEvent event) {
    }

    /**
     * 处理触摸抬起事件
     */
    public void onTouchUp(MotionEvent event) {
        int x1 = (int) event.getX();
        int y1 = (int) event.getY();

        // 已经进入了游戏菜单页面
        if (MainUI.uiinstance.lemonManage.playType == LemonManage.PlayType.PLAY_SELECT) {
            for (int i = 0; i < 3; i++) {
                // A menu action fires only when both the down point and the up point lie in the
                // same button. A press that starts on rules and ends on start does nothing.
                if (buttonRects[i].contains(x1, y1) && buttonRects[i].contains(touchPoint.x, touchPoint.y)) {
                    onMenuSelected(i);// 调用菜单选择处理方法
                }
            }
            // Resetting to 0,0 puts every button back to its normal image on the next repaint.
            touchPoint.x = touchPoint.y = 0;// 重置触摸点
            invalidatePanel();// 重绘面板
            return;
        }
        // 不在对局中时询问是否再来一局
        if(!MainUI.uiinstance.isMenuOpen) {
            // Shown on every touch up while no round is open; dialogPending keeps a second copy
            // from appearing on top.
            showConfirmDialog("游戏已经结束，是否再来一局？", "再来一局", "取消");
        }
    }

    /**
     * True while a confirm dialog is on screen. Either button or a cancel clears it, and
     * showConfirmDialog shows a new dialog only while it is false.
     */
    public boolean dialogPending = false;

    /** Set by MainUI whenever it starts a new board. */
    public boolean dialogFlag = false;

    /**
     * Always builds a new dialog and stores it in the field, but shows it only when no confirm
     * dialog is pending. The first button starts a new game and the second just closes.
     */
    public void showConfirmDialog(String msg, String btn1Msg, String btn2Msg) {
        dismissDialog();
        this.dialog = new Dialog(MainUI.uiinstance, R.style.dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_common1);

        TextView tv = dialog.findViewById(R.id.textView1);
        tv.setText(msg);

        Button btn = dialog.findViewById(R.id.btn_1);
        btn.setText(btn1Msg);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MainUI.uiinstance.lemonManage.playSound(1);
                dialog.dismiss();
                dialogPending = false;
                startNewGame();
            }
        });

        Button btn2 = dialog.findViewById(R.id.btn_2);
        btn2.setText(btn2Msg);
        btn2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MainUI.uiinstance.lemonManage.playSound(1);
                dialog.dismiss();
                dialogPending = false;
            }
        });

        // 点击屏幕之外时取消弹窗，继续操作
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface arg0) {
                System.out.println("点击屏幕之外取消");
                dialogPending = false;
            }
        });
        // dialogPending为false时才显示，避免重复弹出
        if (dialogPending == false) {
            dialogPending = true;
            LemonManage.applyCutoutMode(this.dialog);
            dialog.show();
        }
    }

    /**
     * 触摸事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event, including ACTION_DOWN, keeps the rest of the gesture
        // coming to this view. Other actions such as ACTION_CANCEL are ignored.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            onTouchDown(event);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            onTouchMove(event);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            onTouchUp(event);
        }
        return true;
    }

    /**
     * Scans rows j and columns i from 1 to 9, with a one-pixel margin on each side so a tap on a
     * grid line returns 0. For example, with boardX 0, padding 5 and cellSize 40, x = 100 falls in
     * column 3 (86 < 100 < 124) and y = 180 in row 5 (166 < 180 < 204), giving 53.
     */
    public int findCell(int x, int y) {
        for (int j = 1; j <= gridSize; j++) {
            for (int i = 1; i <= gridSize; i++) {
                if (x > boardX + boardPadding + cellSize * (i - 1) + 1 && x < boardX + boardPadding + cellSize * i - 1 && y > boardY + boardPadding + cellSize * (j - 1) + 1 && y < boardY + boardPadding + cellSize * j - 1) {
                    return i + j * 10;
                }
            }
        }
        return 0;
    }

    /**
     * i is the column and j the row; i + j * 9 is the same row-major index paintSelection uses.
     */
    void drawBoard(Canvas canvas) {
        for (int j = 0; j < gridSize; j++) {
            for (int i = 0; i < gridSize; i++) {
                int cb = board[i + j * 9] - 1;
                if (cb >= 0) {
                    canvas.drawBitmap(((NumberSheet.Glyph) ballBitmaps.get(ballOrder[cb])).bitmap, boardX + boardPadding + i * cellSize + cellInset, boardY + boardPadding + j * cellSize + cellInset, paint);
                }
            }
        }
    }

    /**
     * Slot i is drawn i cells right of scoreX, on the strip image placed there by paintAll.
     */
    void drawNextBalls(Canvas canvas) {
        for (int i = 0; i < 3; i++) {
            int cb = nextBalls[i] - 1;
            Bitmap tmp = ((NumberSheet.Glyph) ballBitmaps.get(ballOrder[cb])).bitmap;
            canvas.drawBitmap(tmp, scoreX + cellInset + cellSize * i, scoreY + cellInset, paint);
        }
    }

    /**
     * Derives every size from the given box. For example, left 0, top 0, right 1080, bottom 1920:
     * cw = 120 and ch = 1918 / 10 = 191, so width limits and boardPixels = 1080. Then padding = 8,
     * cellSize = 1064 / 9 = 118.2, boardX = 0, boardY = 420, scoreX = 362, scoreY = 294 and
     * cellInset = 9.
     */
    public void layoutPanel(int left, int top, int right, int bottom) {
        boardLeft = left;
        boardTop = top;
        viewWidth = right;
        viewHeight = bottom;
        gridSize = 9;
        int width = right - left;
        int cw = width / gridSize;
        int height = bottom - top;
        // The height is split into ten rows, one more than the grid, which matches the strip
        // placed one cell above the board.
        int ch = (height - 2) / (gridSize + 1);
        
        if (cw < ch) {
            cellSize = cw;
            boardPixels = width;
        } else {
            cellSize = ch;
            // When the height limits the size, the board is nine whole-pixel cells of the integer
            // cell size.
            boardPixels = (int) cellSize * gridSize;
        }
        boardPadding = boardPixels / 128;
        // Recomputed as a float after removing the border on both sides, so cell edges can fall
        // between pixels.
        cellSize = (boardPixels - 2 * boardPadding) / (float) gridSize;

        boardX = (width - boardPixels) / 2;
        // Centred in width - boardPixels and height - boardPixels; in the 1080x1920 example this
        // gives 0 and (1920 - 1080) / 2 = 420.
        boardY = (height - boardPixels) / 2;

        scoreX = boardX + boardPadding + (int) (cellSize * 3);
        // One cell plus the padding above the board; in the example, 420 - 118 - 8 = 294.
        scoreY = boardY - (int) cellSize - boardPadding;

        dingWidth = (int) (cellSize * 3);
        dingHeight = (int) (cellSize);

        cellInset = (int) cellSize / 13;
        menuWidth=(int) ((right - left)*0.95);
        // Keeps the menu image at 1080:1920. A menuWidth of 1026 gives 1824.
        menuHeight=menuWidth*1920/1080;//图片的宽高
        
        if (buttonRects[0] == null) { // 初始化按钮尺寸
            for (int i = 0; i < 3; i++) {
                buttonRects[i] = new Rect();
            }
        }
        // 根据棋盘尺寸调整按钮大小
        int buttonHeight=(int) (1.2 * cellSize);
        if(buttonHeight>(viewWidth - boardLeft)/6) {
            buttonHeight = (viewHeight - boardTop) / 6;
        }
        // The start button is 510:220, width to height. Example: a height of 141 gives a width of
        // 141*510/220 = 326.
        int buttonWidth = buttonHeight*510/220;
        // Centred horizontally in the menu and placed 27/48 of the way down it. In the example
        // this gives x = 27 + 513 - 163 = 377 and y = 48 + 1026 = 1074.
        int buttonX =(viewWidth - boardLeft - menuWidth)/2+boardLeft+ (menuWidth)/2- buttonWidth/2;
        int buttonY =(viewHeight - boardTop - menuHeight)/2+boardTop + (menuHeight)*27/48 ;
        
        //开始游戏
        buttonRects[2].left = buttonX;
        buttonRects[2].top = buttonY;
        buttonRects[2].right = buttonRects[2].left + buttonWidth;
        buttonRects[2].bottom = buttonRects[2].top + buttonHeight;

        // 右上角的两个按钮
        int topButtonSize = (int)((viewWidth - boardLeft)*10/125*4/3); 
        
        // Taller than wide. A width of 114 gives (int) (114 / 0.69) = 165.
        int topButtonHeight = (int)(topButtonSize / 0.69); 
        //规则
        buttonRects[0].left = (int) (viewWidth*0.65);
        buttonRects[0].top = (int) (viewHeight*0.05);
        buttonRects[0].right = buttonRects[0].left + topButtonSize;
        buttonRects[0].bottom = buttonRects[0].top + topButtonHeight;
        //公告
        buttonRects[1].left = (int) (buttonRects[0].left + topButtonSize*1.2);
        buttonRects[1].top = (int) (viewHeight*0.05); // 与左侧按钮同高
        // The notice button is square, topButtonHeight on each side.
        buttonRects[1].right = buttonRects[1].left + topButtonHeight;
        buttonRects[1].bottom = buttonRects[1].top + topButtonHeight;
        
    }
    /**
     * Position of the last menu press; 0,0 means no press is held.
     */
    public Point touchPoint = new Point();

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * A new thread object is made on every creation because a Thread can be started only once. The
     * first repaint is queued before start so the opening frame is drawn.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.v("PanelView", "surfaceCreated");
        paintThread = new PaintThread(holder);
        invalidatePanel();
        paintThread.running = true;
        paintThread.start();
    }

    /**
     * Stops the paint loop and asks ui to clear the current selection.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        paintThread.running = false;
        ui.ClearSel();
    }

    /**
     * Each call starts another self-repeating chain; the constructor makes the only call here.
     */
    public void startRefresh() {
        handler.postDelayed(refreshTask, 500);
    }

    /**
     * Queues a selection redraw; postCommand drops it when one is already waiting.
     */
    void requestRedraw() {
        paintThread.postCommand(false, 2);
    }

    /**
     * Returns to the select menu. It clears isMenuOpen, switches
     * playType to PLAY_SELECT, saves the max score and hides the in-game menu button.
     */
    public void backToMenu() {
        MainUI.uiinstance.isMenuOpen = false;
        MainUI.uiinstance.lemonManage.playType = LemonManage.PlayType.PLAY_SELECT;
        // Reloads the board background, which returns at once when beiJingIndex has not changed.
        MainUI.uiinstance.panelView.loadBoardBackground();
        MainUI.uiinstance.saveMaxScore();
        Activity act = (Activity) this.getContext();
        MainUI.uiinstance.menuButton = act.findViewById(R.id.button_menu);
        MainUI.uiinstance.menuButton.setVisibility(View.GONE);
        MainUI.uiinstance.panelView.invalidatePanel();
    }

    /**
     * Settings dialog sized to 95% of the screen width. It holds the ad-state row, links to the
     * user agreement and privacy policy, privacy revocation, logout and the app version.
     */
    public void showAdDialog() {
        dismissDialog();
        this.dialog = new Dialog(MainUI.uiinstance, R.style.dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_ad);
        int width = MainUI.uiinstance.getResources().getDisplayMetrics().widthPixels;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) (width * 0.95);
        LemonManage.applyCutoutMode(this.dialog);
        dialog.show();

        TextView textView1 = dialog.findViewById(R.id.tv_title);
        // Ads allowed (0) offers the rewarded ad; tapping the title shows it and closes this dialog.
        // The daily limit (1) and the no-ad period (2) only change the text.
        if (AdStateManager.getInstance().checkAdLimit() == 0) {
            textView1.setText("广告：展示（点击免除插屏广告）");
            textView1.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View view) {
                    MainUI.uiinstance.adManager.loadRewardVideo();
                    dialog.dismiss();
                }
            });
        } else {
            // Rechecked per branch: 1 shows a fixed message, 2 shows the text from AdStateManager,
            // and any other value keeps the layout's text.
            if (AdStateManager.getInstance().checkAdLimit() == 1) {
                textView1.setText("广告状态：当日免除插屏广告");
            }
            if (AdStateManager.getInstance().checkAdLimit() == 2) {
                textView1.setText(AdStateManager.getInstance().getAdStatusText());
            }
        }

        LinearLayout l_layout_click1 = dialog.findViewById(R.id.revokePrivacy_click);
        l_layout_click1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showRevokePrivacyDialog first dismisses this settings dialog through
                // dismissDialog.
                showRevokePrivacyDialog();
            }
        });
        LinearLayout l_layout_click2 = dialog.findViewById(R.id.yonghu_click);
        l_layout_click2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainUI.uiinstance.lemonManage.playSound(1);
                // RuleActivity gets privateRule false and the user agreement URL; the privacy link
                // below passes true and the policy URL.
                Intent intent =
                        new Intent(MainUI.uiinstance, RuleActivity.class);
                intent.putExtra("privateRule", false);
                intent.putExtra("url", RuleUrls.userAgreementUrl);
                MainUI.uiinstance.startActivity(intent);
            }
        });
        LinearLayout l_layout_click3 = dialog.findViewById(R.id.yinsi_click);
        l_layout_click3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainUI.uiinstance.lemonManage.playSound(1);
                Intent intent =
                        new Intent(MainUI.uiinstance, RuleActivity.class);
                intent.putExtra("privateRule", true);
                intent.putExtra("url", RuleUrls.privacyPolicyUrl);
                MainUI.uiinstance.startActivity(intent);
            }
        });
        LinearLayout layoutClick4 = dialog.findViewById(R.id.layout_logout_click);
        layoutClick4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MainUI.uiinstance.lemonManage.playSound(1);
                // The settings dialog is closed before logout builds the confirmation in the same
                // field.
                dialog.dismiss();
                logout(); // 注销账户
            }
        });
        TextView textView = dialog.findViewById(R.id.info_tv);
        // When the package lookup fails, the version line keeps the layout's text.
        try {
            PackageManager packageManager = MainUI.uiinstance.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(MainUI.uiinstance.getPackageName(), 0);

            String versionName = packageInfo.versionName;
            int versionCode = packageInfo.versionCode;
            System.out.println("Version Name: " + versionName);
            System.out.println("Version Code: " + versionCode);
            textView.setText("当前版本：V" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            System.out.println("=========" + e.getMessage());
        }
        Button btn_sure = dialog.findViewById(R.id.btn_sure);

        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainUI.uiinstance.lemonManage.playSound(1);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Reuses the logout layout for privacy revocation. On confirm it clears the two consent flags
     * ysxy and ysxyQX, then kills the process after one second.
     */
    public void showRevokePrivacyDialog() {
        dismissDialog();
        this.dialog = new Dialog(MainUI.uiinstance, R.style.dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_logout);
        String msg = "　　您的隐私协议撤销后会造成部分功能受限，APP运行将受到影响，你确定撤销隐私协议并退出当前APP？";
        TextView tv1 = dialog.findViewById(R.id.textView1);
        tv1.setText(msg);

        Button button = dialog.findViewById(R.id.btn_1);
        button.setText("确定");
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MainUI.uiinstance.lemonManage.playSound(1);

                dialog.dismiss();

                // 撤销隐私协议的同意状态
                SharedPreferences sharedPreferences = MainUI.uiinstance.getSharedPreferences(MainUI.sharedPrefsName, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("ysxy", false);
                editor.putBoolean("ysxyQX", false);
                // commit writes synchronously, so both flags are on disk before the delayed kill
                // runs.
                editor.commit();
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }, 1000); // 1000毫秒 = 1秒

            }
        });

        Button button2 = dialog.findViewById(R.id.btn_2);
        button2.setText("取消");
        button2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MainUI.uiinstance.lemonManage.playSound(1);

                dialog.dismiss();
            }
        });
        LemonManage.applyCutoutMode(dialog);
        dialog.show();
    }

}
