/*
 * Keeps the game's settings (sound on/off, ball count, two index values) and saves them to
 * MainUI.uiinstance's SharedPreferences. It also loads the sound effects into a SoundPool and runs
 * the consent dialog shown until the "ysxy" flag is true. showAgreementIfNeeded opens
 * showPrivacyDialog with this object as the listener. The listener callbacks map to actions:
 * onLoaded means agree, onShown means decline and exit, and onClosed and onClicked open
 * RuleActivity for the two agreement URLs. Every method reaches the app through the static
 * MainUI.uiinstance, so that must be set first. loadSounds and loadSettings must run before
 * playSound.
 */
package com.lemon.publish;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lemon.play.linecolor.MainUI;
import com.lemon.play.linecolor.R;

import java.util.HashMap;

import ads.AdEventListener;

import permissiondialog.RuleActivity;

import compat.CutoutCompat;

import data.RuleUrls;

public class LemonManage  implements AdEventListener {

    public LoginState loginState = LoginState.LS_NONE;
    public enum LoginState{
        LS_NONE,
        LS_LOGINFAIL,
        LS_BEGINTOLOGIN,
        LS_LOGINSUCCED
    }
    public enum PlayType
    {
        PLAY_SELECT,
        PLAY_SK
    };
    final boolean ready = true;

    final int maxCount = 7;
    public PlayType playType = PlayType.PLAY_SELECT;
    /**
     * playSound plays only when this is above 0. loadSettings defaults it to 1.
     */
    public int soundOpened;
    public SoundPool soundPool;
    /**
     * Maps keys 1 to 6 to the sample ids returned by SoundPool.load. playSound passes its argument
     * to soundPool.play directly, without looking it up here.
     */
    private HashMap soundIds;
    /**
     * Saved under the key "BollCount", with a default of 4.
     */
    public int ballCount = 4;
    public int qiuIndex = 0;
    public int beiJingIndex = 0;

    /**
     * On API 28 and later, lets the dialog window extend into the display cutout along the short
     * edges. On older versions the attributes are written back unchanged. A dialog without a
     * window is left alone.
     */
    public static void applyCutoutMode(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            CutoutCompat.setCutoutMode(lp, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        }
        window.setAttributes(lp);
    }
    /**
     * Static, so only one privacy dialog is shown at a time. The button listeners dismiss whatever
     * dialog this field holds.
     */
    private static Dialog currentDialog;
    
    /**
     * isShowCancel sets both the cancel behaviour and which button row is visible. Content must
     * contain at least one 《…》 pair. If it has none, indexOf returns -1 and setSpan throws.
     */
    public static void showPrivacyDialog(boolean isShowCancel, Context context, String title, String content, int color, AdEventListener listener) {
        // A second call while the dialog is visible does nothing, and its listener is ignored.
        if (currentDialog != null && currentDialog.isShowing()) { return; }
        currentDialog = new Dialog(context, R.style.privacy_dialog);
        currentDialog.setCanceledOnTouchOutside(isShowCancel);
        currentDialog.setCancelable(isShowCancel);
        currentDialog.setContentView(R.layout.dialog_privacy);
        // Width comes from MainUI.uiinstance rather than context. At 1080 px wide, the dialog is
        // (int)(1080 * 0.9) = 972 px.
        DisplayMetrics dm = MainUI.uiinstance.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        WindowManager.LayoutParams lp = currentDialog.getWindow().getAttributes();
        lp.width = (int) (width * 0.9);
        currentDialog.getWindow().setAttributes(lp);
        applyCutoutMode(currentDialog);
        currentDialog.show();

        TextView tv_agree = currentDialog.findViewById(R.id.tv_agree);
        TextView tv_cancel = currentDialog.findViewById(R.id.tv_cancel);
        TextView tv_title = currentDialog.findViewById(R.id.tv_title);
        TextView tv_contents = currentDialog.findViewById(R.id.tv_contents);
        tv_title.setText(title);
        LinearLayout layoutSingleBtn = currentDialog.findViewById(R.id.layoutSingleBtn);
        LinearLayout layoutDoubleBtn = currentDialog.findViewById(R.id.layoutDoubleBtn);
        Button btnSingle = currentDialog.findViewById(R.id.btnSingle);
        Button btnDouble = currentDialog.findViewById(R.id.btnDouble);
        // true shows only the single-button row, which just dismisses. false shows the
        // double-button row, whose button can revoke consent.
        if (isShowCancel){
            layoutSingleBtn.setVisibility(View.VISIBLE);
            layoutDoubleBtn.setVisibility(View.GONE);
        }else {
            layoutSingleBtn.setVisibility(View.GONE);
            layoutDoubleBtn.setVisibility(View.VISIBLE);
        }

        //设置第一个下划线内容
        int index1 = content.indexOf("《");
        // Each span runs from a 《 to one past its 》, so the brackets are included. For "A《B》C《D》":
        // index1=1, index2=4, index3=5 (search starts after index1), index4=8.
        int index2 = content.indexOf("》") + 1;
        //设置第二个下划线内容
        int index3 = content.indexOf("《", index1 + 1);
        // lastIndexOf is used, so with more than two pairs the second span ends at the last 》 in
        // content.
        int index4 = content.lastIndexOf("》") + 1;

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(content);
        // The first bracketed phrase calls onClosed, which opens the user agreement here.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (listener != null) {
                    listener.onClosed();
                }
            }
        };
        builder.setSpan(clickableSpan, index1, index2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_contents.setText(builder);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(color));
        builder.setSpan(colorSpan, index1, index2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_contents.setMovementMethod(LinkMovementMethod.getInstance());
        // This last setText carries both the click span and the colour span. The movement method
        // makes the ClickableSpan react to taps.
        tv_contents.setText(builder);
        // The second link and colour are added only when content has a second 《.
        if (index3 != -1) {
            ClickableSpan clickableSpan1 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.onClicked();
                    }
                }
            };
            builder.setSpan(clickableSpan1, index3, index4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_contents.setText(builder);
            ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(context.getResources().getColor(color));
            builder.setSpan(colorSpan1, index3, index4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_contents.setMovementMethod(LinkMovementMethod.getInstance());
            tv_contents.setText(builder);
        }

        // Agree: dismiss, then onLoaded saves "ysxy" as true and calls MainUI.uiinstance.onAgreed.
        tv_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDialog.dismiss();
                if (listener != null) {
                    listener.onLoaded();
                }
            }
        });
        // Cancel: onShown finishes the activity and kills the process.
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDialog.dismiss();
                if (listener != null) {
                    listener.onShown();
                }
            }
        });
        btnSingle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDialog.dismiss();
            }
        });
        // Revoke: asks for confirmation first. The negative button's empty handler just lets the
        // dialog close.
        btnDouble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(context).setTitle("友情提示").setMessage("您的隐私协议撤销后会造成部分功能受限，APP运行将受到影响，你确定撤销隐私协议并退出当前APP？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SharedPreferences.Editor editor = MainUI.uiinstance.getSharedPreferences(MainUI.sharedPrefsName, Context.MODE_PRIVATE).edit();
                                editor.putBoolean("ysxy", false);
                                editor.putBoolean("ysxyQX", false);
                                // commit writes synchronously, so both flags are stored before the
                                // kill is scheduled. The 1000 ms delay on the main looper lets the
                                // dialog close first.
                                editor.commit();
                                dialog.cancel();
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        android.os.Process.killProcess(android.os.Process.myPid());
                                    }
                                }, 1000);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
            }
        });
    }

    @Override
    public void onLoaded() {
        // Stores consent so showAgreementIfNeeded skips the dialog next time.
        SharedPreferences.Editor editor = MainUI.uiinstance.getSharedPreferences(MainUI.sharedPrefsName, Context.MODE_PRIVATE).edit();
        editor.putBoolean("ysxy", true);
        editor.commit();
        MainUI.uiinstance.onAgreed();
    }

    @Override
    public void onShown() {
        // Exits the app entirely after the user declines.
        MainUI.uiinstance.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onClosed() {
        Intent intent = new Intent(MainUI.uiinstance, RuleActivity.class);
        // privateRule false with the user-agreement URL. onClicked sends true with the
        // privacy-policy URL.
        intent.putExtra("privateRule",false);
        intent.putExtra("url",RuleUrls.userAgreementUrl);
        MainUI.uiinstance.startActivity(intent);
    }

    @Override
    public void onClicked() {
        Intent intent = new Intent(MainUI.uiinstance, RuleActivity.class);
        intent.putExtra("privateRule",true);
        intent.putExtra("url",RuleUrls.privacyPolicyUrl);
        MainUI.uiinstance.startActivity(intent);
    }

    /**
     * Reads the app's own first signing certificate into MainUI.uiinstance.m_playid, and builds an
     * alert dialog into alertDialog without showing it. If NameNotFoundException is thrown, the
     * stack trace is printed and neither field is set.
     */
    public void checkSignature(int flag)
    {
        try {
            MainUI.uiinstance.m_playid  = MainUI.uiinstance.getPackageManager().getPackageInfo(MainUI.uiinstance.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0];
            MainUI.uiinstance.alertDialog = new AlertDialog.Builder(MainUI.uiinstance).setTitle("严重警告").setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).setMessage("Error！").create();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
/**
 * Contains exactly two 《…》 pairs, which showPrivacyDialog turns into the user-agreement link and
 * the privacy-policy link.
 */
public String welcomeText = "欢迎使用五子连珠游戏，本游戏适用于16+年龄使用，已满16岁未满18岁的未成年人只能在政策允许的特定时间进入,如果您已满16+，请您仔细查看\n" +
        "•《用户协议》和《隐私政策》帮助您了解我们收集、使用、存储个人信息的情况，以及您所享有的相关权利。\n" +
        "•为了向您提供游戏数据文件生成存储、用户登录功能服务，我们需要使用您的一些存储权限，获取设备信息权限及信息。\n" +
        "•我们会采用业界领先的安全技术保护好您的个人信息。\n" +
        "您可以通过阅读完整版用户隐私政策，了解个人信息类型与用途的对应关系等更加详尽的个人信息处理规则。\n" +
        "此游戏采取单机模式，严禁任何形式赌博或辅助赌博等违法行为\n" +
        "如您同意，请点击“同意”开始接受我们的服务。";
    public void showAgreementIfNeeded()
    {
        boolean ysxy = MainUI.uiinstance.getSharedPreferences(MainUI.sharedPrefsName, Context.MODE_PRIVATE).getBoolean("ysxy", false);
        if (!ysxy) {
            // Passes ysxy, which is false here, as isShowCancel. The dialog therefore cannot be
            // cancelled or dismissed by an outside touch, and shows the double-button row.
            showPrivacyDialog(ysxy, MainUI.uiinstance, "用户协议和隐私政策概要", welcomeText, R.color.link_color, this);
        }
    }
    public void loadSounds()
    {
        // Up to 4 sounds can play at once on the music stream.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
        soundIds = new HashMap();
        // Keys 1 to 6 are click, select, move, clear, invalid and gameover. SoundPool.load returns
        // at once, and a sample may not be ready to play yet.
        soundIds.put(1, soundPool.load(MainUI.uiinstance, R.raw.click, 1));
        soundIds.put(2, soundPool.load(MainUI.uiinstance, R.raw.select, 1));
        soundIds.put(3, soundPool.load(MainUI.uiinstance, R.raw.move, 1));
        soundIds.put(4, soundPool.load(MainUI.uiinstance, R.raw.clear, 1));
        soundIds.put(5, soundPool.load(MainUI.uiinstance, R.raw.invalid, 1));
        soundIds.put(6, soundPool.load(MainUI.uiinstance, R.raw.gameover, 1));
    }
    public void loadSettings(){
        SharedPreferences settings = MainUI.uiinstance.getSharedPreferences(MainUI.sharedPrefsName, Context.MODE_PRIVATE);
        soundOpened = settings.getInt("SoundOpened", 1);
        ballCount = settings.getInt("BollCount", 4);
        // A missing BeiJingIndex (-1) marks the first run.
        qiuIndex = settings.getInt("QiuIndex", -1);
        beiJingIndex = settings.getInt("BeiJingIndex", -1);
        if (-1 == beiJingIndex) {
            // Math.random() * 5 truncates to 0–4. For example, 0.73 gives 3. The choice is saved
            // at once, so later runs keep it.
            beiJingIndex = (int) (Math.random() * 5);
            qiuIndex = 0;
            saveSettings();
        }
    }

    public void playSound(int id)
    {
        // Volume 1 on both channels, priority 0, no looping (0), normal rate (1). soundPool is
        // null until loadSounds runs.
        if(soundOpened > 0)
            soundPool.play(id,1, 1, 0, 0, 1);
    }
    /**
     * Writes all four values under the keys loadSettings reads. commit stores them synchronously.
     */
    public void saveSettings() {
        SharedPreferences.Editor editor = MainUI.uiinstance.getSharedPreferences(MainUI.sharedPrefsName, Context.MODE_PRIVATE).edit();
        editor.putInt("SoundOpened", soundOpened);
        editor.putInt("BollCount", ballCount);
        editor.putInt("QiuIndex", qiuIndex);
        editor.putInt("BeiJingIndex", beiJingIndex);
        editor.commit();
    }


}
