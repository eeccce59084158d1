/*
 * Hosts the board game screen: it sets up a fullscreen window, links PanelView back to itself, and
 * drives the game state through native methods backed by the library loaded when the class
 * initialises. Startup runs onCreate, which loads settings and any saved board, then
 * checkAgreement, which either shows the agreement prompt or shows a splash ad and ends in
 * onAgreed, where the ad SDK is started and login runs once. The best score is kept per ball count
 * in shared preferences under "MaxScore" plus that count. Settings is opened for a result, and
 * onActivityResult reapplies its stored values, restarting the board when the ball count changes.
 * Exiting goes through exitApp and the game-center SDK's exit flow.
 */
package com.lemon.play.linecolor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import com.lemon.publish.LemonManage;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import ads.AdManager;
import ads.AdStateManager;

import compat.CutoutCompat;

import config.AppConfig;

import ui.AboutDialog;

public class MainUI extends Activity implements OnLoginProcessListener {
    /**
     * Best score for the current ball count; updateTitle loads it and updateMaxScore raises it.
     */
    int maxScore;
    public PanelView panelView;
    public ImageView menuButton;
    public ProgressDialog progressDialog;
    public LemonManage lemonManage;
    public Signature m_playid;
    public static String sharedPrefsName = AppConfig.prefsName;
    /**
     * Set in onCreate and read by Settings to reach the running activity, so it stays null until
     * the first onCreate.
     */
    public static MainUI uiinstance;
    public AlertDialog alertDialog;
    public boolean loggedIn;
    /**
     * Number of entries restored into panelView.ballOrder, and the value passed to
     * lemonManage.checkSignature.
     */
    final int MAX_LEVEL;
    boolean isGameOver;
    int screenWidth;
    int screenHeight;
    float density;
    public boolean isMenuOpen;
    public AdStateManager adStateManager;
    public AdManager adManager;

    /**
     * Being static, the account from the last successful login outlives the activity instance.
     */
    private static MiAccountInfo accountInfo;
    private String sessionId;
    private Handler handler;
    /**
     * Starts true so the first onResume also checks; onStop sets it again, so each return to the
     * foreground repeats the check.
     */
    private boolean needsResumeCheck;
    /**
     * Time in ms of the last checkAgreement pass; starting at 0 means the first call always gets
     * past the 10-second window.
     */
    private long lastCheckTime;
    private boolean agreedHandled;

    static {
        // The library must be loaded before any native method below runs; if it is missing, class
        // initialisation fails with UnsatisfiedLinkError.
        System.loadLibrary("dongyanmenglinecolor");
    }

    public MainUI() {
        MAX_LEVEL = 7;
        loggedIn = false;
        isGameOver = false;
        isMenuOpen = false;
        this.handler = new MainHandler();
        // Runs in the constructor, before onCreate, so adManager exists for every later call.
        adManager = AdManager.init(this, AppConfig.adAppId, AppConfig.adAppKey);
        needsResumeCheck = true;
        lastCheckTime = 0;
        agreedHandled = false;
    }

    private class MainHandler extends Handler {

        @Override
        public void handleMessage(Message message) {
            // 登录结果消息目前不做处理
        }

    }

    private void checkAgreement() {
        // 防抖：10秒内只执行一次
        long now = System.currentTimeMillis();
        // Example: onCreate calls this at time t, and the first onResume follows well within 10000
        // ms, so that second call returns here and does nothing.
        if (now - lastCheckTime <= 10000) return;
        lastCheckTime = now;

        // 检查隐私协议
        SharedPreferences prefs = getSharedPreferences(MainUI.sharedPrefsName, MODE_PRIVATE);
        // "ysxy" is read from the same preferences file that onCreate checks to decide whether to
        // start the SDK early.
        boolean agreed = prefs.getBoolean("ysxy", false);
        System.out.println("是否同意隐私协议" + agreed);
        if (agreed) {
            // 已同意：先展示开屏广告，结束后再初始化并登录
            if (AdManager.sdkReady && !panelView.isDialogShowing()) {
                adManager.currentActivity = this;
                RelativeLayout adSplashContainer = findViewById(R.id.adSplashContainer);
                if (adSplashContainer != null) {
                    adManager.splashContainer = adSplashContainer;
                    // When the splash ends, onSplashDismissed runs and continues into SDK init
                    // and login.
                    adManager.showSplash(AppConfig.splashPosId,
                            this::onSplashDismissed);
                } else {
                    onAgreed();
                }
            } else {
                onAgreed();
            }
        } else {
            // Without agreement, the splash container is cleared and hidden so nothing covers the
            // prompt that lemonManage shows.
            RelativeLayout adSplashContainer = findViewById(R.id.adSplashContainer);
            if (adSplashContainer != null) {
                adSplashContainer.removeAllViews();
                adSplashContainer.setVisibility(View.GONE);
            }
            lemonManage.showAgreementIfNeeded();
        }
    }

    private static void doNothing() {}

    /**
     * Posts an empty action to the UI thread; it is the callback given for interstitial
     * preloading.
     */
    private void postNoopAction() {
        runOnUiThread(MainUI::doNothing);
    }

    private static void doNothingStatic() {}

    /**
     * Same as postNoopAction; it is the callback given when an interstitial is shown.
     */
    private void postNoopStaticAction() {
        runOnUiThread(MainUI::doNothingStatic);
    }

    private void onSplashDismissed() {
        onAgreed();
    }

    /**
     * Passes the ball count to the native engine and puts it in the title. It then loads the best
     * score stored for that count, for example key "MaxScore5" when ballCount is 5, defaulting to
     * 0.
     */
    private void updateTitle() {
        SetBollCount(lemonManage.ballCount);
        setTitle(uiinstance.getString(R.string.app_name) + "[" + lemonManage.ballCount + " " + uiinstance.getString(R.string.gameStage)
                + "]");
        maxScore = getSharedPreferences(MainUI.sharedPrefsName,
                MODE_PRIVATE).getInt("MaxScore"
                + lemonManage.ballCount, 0);
    }

    /**
     * Returns early once a login has succeeded. Otherwise the SDK is told the user agreed before
     * the login call, which reports back through finishLoginProcess.
     */
    private void loginMiAccount() {
        if (loggedIn) {
            return;
        }
        MiCommplatform.getInstance().onUserAgreed(uiinstance);
        MiCommplatform.getInstance().miLogin(this, this);
    }

    public void playSound(int soundId) {
        lemonManage.playSound(soundId);
    }

    public void updateMaxScore() {
        // GetScore comes from the native engine; the record is written only when the score is
        // strictly higher, so a tie leaves preferences alone.
        if (GetScore() > maxScore) {
            maxScore = GetScore();
            saveMaxScore();
        }
    }

    @Override
    public void finishLoginProcess(final int code, final MiAccountInfo info) {
        loggedIn = false;
        if (code == 0) {
            accountInfo = info;
            sessionId = accountInfo.getSessionId();
            handler.sendEmptyMessage(30000);
            loggedIn = true;
        } else {
            if (-18006 == code) {

                handler.sendEmptyMessage(70000);
            } else {

                handler.sendEmptyMessage(40000);
            }
        }
    }

    /**
     * "save_sss" is both the saved score and the marker: a missing key (-1) means no saved game,
     * so the board stays as InitData left it and only the game-over flag is read.
     */
    public void restoreState() {
        SharedPreferences prefs = uiinstance.getSharedPreferences(MainUI.sharedPrefsName,
                MODE_PRIVATE);

        if (-1 != prefs.getInt("save_sss", -1)) {
            // The board is stored as 81 separate int keys and the middle values as 3 more, each
            // defaulting to 0 when absent.
            int[] m_bolldatas = new int[81];
            int[] m_middatas = new int[3];
            for (int i = 0; i < 81; i++) {
                m_bolldatas[i] = prefs.getInt("m_bolldatas" + i, 0);
            }
            for (int i = 0; i < 3; i++) {
                m_middatas[i] = prefs.getInt("m_middatas" + i, 0);
            }

            for (int i = 0; i < MAX_LEVEL; i++) {
                // Restores PanelView's color order: MAX_LEVEL (7) entries keyed "colorindexs0" to
                // "colorindexs6".
                panelView.ballOrder[i] = prefs.getInt("colorindexs" + i, 0);
            }
            SetScore(prefs.getInt("save_sss", 0));

            // 设置游戏数据
            SetBolls(m_bolldatas);

            SetMidBolls(m_middatas);
        }
        isGameOver = prefs.getBoolean("IsGameOver", false);
    }

    public void openSettings() {
        // Request code 0 is the one onActivityResult checks for.
        Intent intent = new Intent(this, Settings.class);

        startActivityForResult(intent, 0);
    }

    /**
     * The splash container is hidden on every call. agreedHandled makes SDK init and login run at
     * most once per activity instance.
     */
    public void onAgreed() {
        RelativeLayout adSplashContainer = findViewById(R.id.adSplashContainer);
        if (adSplashContainer != null) {
            adSplashContainer.removeAllViews();
            adSplashContainer.setVisibility(View.GONE);
        }
        if (agreedHandled) {
            return;
        }
        agreedHandled = true;
        // Reached after the splash or directly from checkAgreement; onCreate may already have
        // started the SDK when the agreement was stored earlier.
        AdManager.initSdk(this, AppConfig.sdkAppId, getString(R.string.app_name));
        loginMiAccount();
    }

    public void preloadInterstitial() {
        adManager.checkInterstitialAd(this::postNoopAction);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView below, or the platform throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View mDecorView = this.getWindow().getDecorView();
        // Sticky immersive mode hides the status and navigation bars and lets the layout extend
        // under them; a swipe brings the bars back briefly.
        mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        this.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // Cutout modes exist from API 28; short-edges mode lets content draw into the display
        // cutout area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            CutoutCompat.setCutoutMode(lp,
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
            getWindow().setAttributes(lp);
        }
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        uiinstance = this;
        lemonManage = new LemonManage();
        SharedPreferences prefs = getSharedPreferences(AppConfig.prefsName,
                MODE_PRIVATE);
        // AdStateManager is initialised with the preferences before its instance is fetched and
        // its session count is reset a few lines below.
        AdStateManager.init(prefs);
        boolean ok = prefs.getBoolean("ysxy", false);
        // The SDK is started here only when the agreement was already accepted. Otherwise
        // onAgreed starts it after consent.
        if (ok) {
            AdManager.initSdk(this, AppConfig.sdkAppId, getString(R.string.app_name));
        }
        adStateManager = AdStateManager.getInstance();
        adStateManager.resetSessionCount();
        setContentView(R.layout.game);
        panelView = findViewById(R.id.panelView);
        // PanelView calls back into this activity through ui, so ui is set before any layout or
        // drawing call.
        panelView.ui = this;
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        DisplayMetrics dm = new DisplayMetrics();
        Display display = this.getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        density = dm.density;
        WindowManager wm = this.getWindowManager();
        Point point = new Point();
        // getRealSize includes the system bar areas, which matches the fullscreen,
        // layout-under-bars flags set above.
        wm.getDefaultDisplay().getRealSize(point);
        screenWidth = point.x;
        screenHeight = point.y;
        // Reserves 80 dp at the bottom; for example, density 3.0 on a 2400-pixel-high screen gives
        // 2400 - 240 = 2160.
        int h = screenHeight - (int) (80 * dm.density);
        SetCanPaint(0, 0, screenWidth, h);
        panelView.layoutPanel(0, 0, screenWidth, screenHeight);
        panelView.loadBoardBackground();
        panelView.shuffleOrder();
        InitData();
        menuButton = findViewById(R.id.button_menu);
        menuButton.setVisibility(View.GONE);
        // The menu button is a square one ninth of the screen width: for example 1080 / 9 = 120
        // px, with a right margin of 24 and a top margin of 20.
        int btnWidth = getResources().getDisplayMetrics().widthPixels / 9;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) menuButton
                .getLayoutParams();
        params.width = btnWidth;
        params.height = btnWidth;
        // 设置右边缘对齐，并添加右侧边距
        params.rightMargin = btnWidth / 5;
        params.topMargin = (btnWidth / 6);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        menuButton.setLayoutParams(params);

        findViewById(R.id.button_menu).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Plays sound 1, the same id the menu actions use, before the popup opens.
                        lemonManage.playSound(1);
                        menuClick(v);
                    }

                });
        // Settings must be loaded before updateTitle, which reads lemonManage.ballCount.
        lemonManage.loadSettings();
        updateTitle();
        uiinstance.lemonManage.playType = LemonManage.PlayType.PLAY_SELECT;
        // The paint area now covers the full screen height, replacing the reduced area set above.
        SetCanPaint(0, 0, screenWidth, screenHeight);
        panelView = findViewById(R.id.panelView);
        panelView.layoutPanel(0, 0, screenWidth, screenHeight);
        panelView.loadButtonImages();
        panelView.loadBoardBackground();
        lemonManage.checkSignature(MAX_LEVEL);
        InitData();
        // restoreState runs after InitData so a saved board overwrites the fresh one; when there
        // is no save, the fresh board stays.
        restoreState();
        panelView.loadBallImages();

        lemonManage.loadSounds();

        // 检查同意状态并处理相应流程
        checkAgreement();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // exitApp only posts a delayed exit request, so that request runs after this activity has
        // been destroyed.
        this.exitApp();
        if (progressDialog != null)
            progressDialog.cancel();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Outside select mode, Back returns to the menu screen, or shows the exit dialog when the
        // menu is open. In select mode it exits. Returning true consumes the key either way.
        if (uiinstance.lemonManage.playType != LemonManage.PlayType.PLAY_SELECT) {
            if (!isMenuOpen)
                panelView.backToMenu();
            else
                panelView.showExitDialog();
            // An interstitial is also requested every time Back is handled outside select mode.
            showInterstitial();
        } else {
            exitApp();
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // 切回前台时重新检查同意状态（由onStop重置标志）
        if (needsResumeCheck) {
            needsResumeCheck = false;
            // lemonManage is created in onCreate; the check keeps the agreement flow from running
            // before it exists.
            if (lemonManage != null) {
                checkAgreement();
            }
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 进入后台时重置标志，下次前台恢复时会重新检查
        needsResumeCheck = true;
    }

    public void exitApp() {
        // Waits 200 ms on the main looper before asking the SDK to run its exit flow.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                MiCommplatform.getInstance().miAppExit(uiinstance,
                        new OnExitListner() {

                            @Override
                            public void onExit(int code) {
                                // Only code 10001 ends the app, by finishing the activity and then
                                // killing the process; any other code leaves it running.
                                if (code == 10001) {
                                    try {
                                        MainUI.this.finish();

                                        android.os.Process.killProcess(android.os.Process.myPid());
                                        System.exit(-1);
                                    } catch (Exception e) {
                                    }
                                }
                            }

                        });
            }
        }, 200);
    }

    public void menuClick(View view) {
        // The popup is always anchored to the menu button.
        PopupMenu popup = new PopupMenu(this, findViewById(R.id.button_menu));
        popup.getMenuInflater().inflate(R.menu.main, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.full:
                        panelView.showAdDialog();
                        break;
                    case R.id.close:
                        showInterstitial();
                        playSound(1);
                        // Back is a native call; when it returns false, a dialog titled
                        // btnCloseCancel is shown, and its OK button only plays a sound.
                        if (Back())
                            panelView.invalidatePanel();
                        else
                            new AlertDialog.Builder(MainUI.this)
                                    .setTitle(R.string.btnCloseCancel)
                                    .setMessage(R.string.closeCancel)
                                    .setPositiveButton(
                                            R.string.ok,
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    playSound(1);

                                                }
                                            }).show();
                        break;
                    case R.id.gamestage:
                        showInterstitial();
                        playSound(1);
                        // After game over, a new game starts at once; otherwise the same reset
                        // runs only after the user confirms in the dialog.
                        if (isGameOver) {
                            isGameOver = false;
                            // dialogFlag on PanelView is set before the board is reset.
                            uiinstance.panelView.dialogFlag = true;
                            SetBollCount(lemonManage.ballCount);
                            InitData();

                            panelView.shuffleOrder();

                            panelView.invalidatePanel();
                        } else
                            new AlertDialog.Builder(MainUI.this)
                                    .setTitle(R.string.btnNewGame)
                                    .setMessage(R.string.endGame)
                                    .setPositiveButton(
                                            R.string.btnNewGame,
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    playSound(1);
                                                    uiinstance.panelView.dialogFlag = true;
                                                    InitData();
                                                    panelView
                                                            .shuffleOrder();
                                                    isGameOver = false;
                                                    panelView
                                                            .invalidatePanel();

                                                }
                                            })
                                    .setNegativeButton(
                                            R.string.btnCancel,
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int whichButton) {
                                                    playSound(1);
                                                }
                                            }).show();
                        break;
                    case R.id.menu_exit:
                        // In select mode this exits directly, as the Back key does; in other modes
                        // it shows an interstitial and PanelView's exit dialog.
                        if (lemonManage.playType == LemonManage.PlayType.PLAY_SELECT) {
                            exitApp();
                        } else {
                            showInterstitial();
                            panelView.showExitDialog();
                        }
                        break;
                    case R.id.settings:
                        openSettings();
                        break;
                    case R.id.menu_about:
                        playSound(1);
                        AboutDialog aboutDialog = new AboutDialog(MainUI.this, R.style.about_dialog);
                        aboutDialog.show();
                        break;
                    default:
                        break;
                }
                // Returning false reports the item as not consumed; the chosen action has already
                // run above.
                return false;
            }
        });
        popup.show();
    }

    public void saveMaxScore() {
        SharedPreferences prefs = getSharedPreferences(MainUI.sharedPrefsName,
                MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // commit writes synchronously, so the value is on disk before the method returns.
        editor.putInt("MaxScore" + lemonManage.ballCount, maxScore);
        editor.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        if (requestCode == 0) {
            // Settings is a PreferenceActivity, which stores values in the default shared
            // preferences, so they are read from there rather than from the named file.
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            boolean sound = sp.getBoolean("key_options_voice", true);
            String depth = sp.getString("key_options_depth_frequency", "4");
            lemonManage.soundOpened = (sound ? 1 : 0);

            // 重新加载球和背景（设置可能改变了）
            lemonManage.qiuIndex = Integer.parseInt(sp.getString("key_caiqiu", "0"));
            lemonManage.beiJingIndex = Integer.parseInt(sp.getString("key_beijing", "2"));
            panelView.loadBallImages();
            panelView.loadBoardBackground();
            // Runs while lemonManage.ballCount still holds the old count, so the record goes under
            // the old key. For example, moving from 4 to 5 writes "MaxScore4", and then
            // updateTitle loads "MaxScore5".
            saveMaxScore();
            int dep = Integer.parseInt(depth);
            // Only a changed ball count resets the board; changing the balls, background or sound
            // alone keeps the game in progress.
            if (dep != lemonManage.ballCount) {
                isGameOver = false;
                SetBollCount(dep);
                InitData();
                panelView.shuffleOrder();
                panelView.invalidatePanel();

            }
            lemonManage.ballCount = dep;
            lemonManage.saveSettings();
            updateTitle();
        }

    }

    public void showInterstitial() {
        // The callback given here only posts an empty action to the UI thread.
        adManager.showInterstitialWithCallback(this::postNoopStaticAction);
    }

    /**
     * Each native method is implemented in the library loaded by the static block; SetBollCount
     * receives the ball count chosen in settings.
     */
    public native boolean SetBollCount(int ballCount);

    public native void SetBolls(int[] bolls);

    public native void SetMidBolls(int[] middatas);

    public native void SetScore(int score);

    public native boolean GrowBall3();

    public native int PutDown(int selX, int selY, int flag);

    public native boolean CheckClear();

    public native void ClearSel();

    public native boolean Back();

    public native void InitData();

    /**
     * Receives the left, top, right and bottom edges, in pixels, of the area the engine may draw
     * in.
     */
    public native void SetCanPaint(int left, int top, int right, int bottom);

    public native int GetScore();

    public native void GetBolls(int[] bolls);

    public native void GetMidBolls(int[] middatas);

    public native void GetPaiBytes(byte[] middatas, int moved);

    public native int GetSelX();

    public native int GetSelY();

}
