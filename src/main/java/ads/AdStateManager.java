/*
 * Holds the ad limits and interstitial state that AdManager checks, partly in static fields and
 * partly in SharedPreferences. init sets the single instance and its prefs, and getInstance
 * returns null before that, so init must run before any AdManager call that uses it. The on…
 * methods move chapingState between 0 (idle), 1 (loading), 2 (ready) and 3 (shown). recordAdShown,
 * loadDailyState and the save methods track the daily and session click counts. canShowAd reloads
 * the stored count and ad-free end time, then checks both limits and that end time.
 */
package ads;

import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AdStateManager {

    // ============ 单例模式 ============
    private static AdStateManager instance;

    // ============ 持久化存储 ============
    // SharedPreferences 用于保存广告计数、状态等数据
    // 软件关闭后数据不丢失
    SharedPreferences prefs;

    // ============ 广告计数（从 SharedPreferences 恢复） ============
    public static int dailyAdCount = 0;       // 今日广告点击总数
    /**
     * Compared with dailyAdCount by canShowAd and checkAdLimit.
     */
    public int maxDailyAds = 20;              // 每日上限
    public static int sessionAdCount = 0;     // 当前 session 广告点击数
    /**
     * sessionAdCount is not stored. It starts at 0 in each process and is reset on a new day or by
     * resetSessionCount.
     */
    public int maxSessionAds = 5;             // 每 session 上限

    // ============ 广告状态 ============
    public String lastAdDate;                 // 上次保存计数的日期（用于每日重置）
    /**
     * Read from prefs by loadDailyState and checkAdLimit. saveNoAdUntil writes only to prefs, so
     * this field sees a new end time after the next load.
     */
    public String noAdDate;                   // 免广告期间截止时间（"yyyy-MM-dd HH:mm:ss"）

    // ============ 广告状态字段 ============
    /**
     * adState:
     * 0 = 无信号/无条件
     * 1 = 加载插屏中
     * 2 = 准备就绪
     * 3 = 已展示
     */
    public static int chapingState = 0;       // 当前广告加载状态
    public static long lastCloseTime = 0;     // 上一次广告关闭/失败时记录的时间（毫秒时间戳）
    public int closeDelaySec = 5;
    /**
     * Both values only feed lastCloseTime.
     */
    public int requestDelaySec = 10;

    // ============ 提示文本 ============
    public String promptMessage = "　　播放激励视频可以免除25分钟插屏广告，可在“菜单-关于”中查看结果，请问您是否免除插屏广告？";
    public int noAdMinutesDefault = 30;
    public int noAdMinutesAfterReward = 25;// 激励视频奖励后免广告时间（分钟）

    // ============ 提示标志 ============
    TipFlags tipFlags = new TipFlags();    // 提示标志位

    // ============ 提示标志内部类 ============
    class TipFlags {
        public int tipOne = 0;
        public int tipTwo = 0;
        public int tipThree = 0;
        public int tipFour = 0;
        public int tipFive = 0;
    }

    public static void init(SharedPreferences p) {
        // The instance is created once, but prefs is replaced on every call.
        if (instance == null) {
            instance = new AdStateManager();
        }
        instance.prefs = p;
    }

    public static AdStateManager getInstance() {
        // Returns null until init has run.
        return instance;
    }

    /* ========== 广告状态转换 ========== */

    /** 广告请求已提交 → 状态变为"加载中" */
    public void onInterstitialRequested() {
        chapingState = 1;
        System.out.println( "huawei gg ChapingBeginToRequest" +  chapingState);
    }

    /** 广告关闭 → 若为"已展示"则回到"无信号/无条件" */
    public void onInterstitialClosed() {
        // Only a shown ad (3) returns to 0. A close while the state is 1 or 2 keeps that state,
        // though lastCloseTime is still restamped.
        if (3 == chapingState)
            chapingState = 0;
        // 记录关闭时间
        lastCloseTime = System.currentTimeMillis() - this.closeDelaySec * 1000 + this.requestDelaySec * 1000;
        System.out.println( "huawei gg ChapingClose" +  chapingState);
    }

    /** 广告加载失败 → 状态变为"无信号/无条件" */
    public void onInterstitialRequestFailed() {
        chapingState = 0;
        // With closeDelaySec 5 and requestDelaySec 10 this is now − 5000 + 10000 = now + 5000 ms,
        // so getAdState first prints an elapsed value of about −5000.
        lastCloseTime = System.currentTimeMillis() - this.closeDelaySec * 1000 + this.requestDelaySec * 1000;
        System.out.println( "huawei gg ChapingRequestFail" +  chapingState);
    }

    /** 广告加载成功，将有广告填充 → 状态变为"准备就绪" */
    public void onInterstitialRequestSucceeded() {
        chapingState = 2;
        System.out.println( "huawei gg ChapingRequestSucceed" +  chapingState);
    }

    /** 广告已展示 → 状态变为"已展示" */
    public void onInterstitialViewed() {
        chapingState = 3;
        System.out.println("huawei gg ChapingView" + chapingState);
    }

    /* ========== 广告计数 ========== */

    /** 记录广告点击次数（每次点击后调用） */
    public void recordAdShown() {
        // Called from the click handlers in AdManager. saveAdCount persists only the daily count.
        dailyAdCount++;     // 日累计 +1
        sessionAdCount++;   // session 累计 +1
        saveAdCount();      // 持久化保存
    }

    /** 重置 session 广告计数 */
    public void resetSessionCount() {
        loadDailyState();      // 先加载，日期不同时会重置并保存今日日期
        sessionAdCount = 0;    // session 清零
        saveAdCount();
    }

    /**
     * 返回当前插屏状态；加载中或已展示时打印距 lastCloseTime 的时长
     * @return state: 0=无广告/无条件，1=加载中，2=准备就绪，3=已展示
     */
    public int getAdState() {
        int state = AdStateManager.chapingState;
        // Logging happens only in states 1 and 3, as milliseconds since lastCloseTime.
        if (state == 0 || state == 2) {
            // 空闲或已就绪时不打印
        } else {
            long now = System.currentTimeMillis();
            long diff = now - lastCloseTime;
            System.out.println( "huawei gg 状态检测中，已经秒数：" + (int)diff);
        }
        return AdStateManager.chapingState;
    }

    /**
     * 检查广告展示限制
     * @return 0 = 可展示，1 = 达日上限，2 = 免除期间
     */
    public int checkAdLimit() {
        // Reports the blocking reason as a code. Unlike canShowAd, it does not reload the daily
        // count or check the session limit.
        if (dailyAdCount >= maxDailyAds)
            return 1;  // 已达日上限

        this.noAdDate = prefs.getString("NoGGDate_Add", "");
        prefs.getInt("gg_adcount", 0);

        // noAdDate 非空，检查是否在免除期间
        if (this.noAdDate != "" || !"".equals(this.noAdDate)) {
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Zero-padded "yyyy-MM-dd HH:mm:ss" strings sort in the same order as the times they
            // hold. A string comparison therefore tells whether now is before the stored end.
            if (sdf.format(date).compareTo(this.noAdDate) < 0)
                return 2; // 在免除期间内
        }
        return 0; // 可展示
    }

    /** 获取广告状态文本 */
    public String getAdStatusText() {
        // Expects the full stored pattern: characters 0–9 give the date with '/' separators and
        // 11–15 give HH:mm. A shorter string throws StringIndexOutOfBoundsException.
        if (!"".equals(this.noAdDate) && this.noAdDate != null) {
            String month = this.noAdDate.substring(0, 10).replace("-", "/");
            String time  = this.noAdDate.substring(11, 16);
            return "广告状态：免至" + month + " " + time;
        }
        return "";
    }

    /* ========== 持久化 ========== */

    /**
     * 加载每日广告计数（从 SharedPreferences 恢复）
     * 如果日期变了，计数归零（新的一天）
     * @return 今日已记录的广告次数
     */
    public int loadDailyState() {
        // All three values come from prefs. The end time saved by saveNoAdUntil reaches noAdDate
        // here.
        this.lastAdDate = prefs.getString("gg_date", "");              // 上次日期
        this.noAdDate   = prefs.getString("NoGGDate_Add", "");         // 免广告截止时间
        int count = prefs.getInt("gg_adcount", 0);                    // 今日广告数

        if (this.lastAdDate == "" || "".equals(this.lastAdDate)) {
            // 首次运行，归零
            dailyAdCount = 0;
            sessionAdCount = 0;
            saveDailyState();
            return 0;
        }

        // 判断日期是否匹配：今天是否跟上次保存的日期相同
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Formatting both dates with "yyyy-MM-dd" compares calendar days in the default time zone
        // and ignores the time of day.
        try {
            Date savedDate = sdf.parse(this.lastAdDate);
            boolean isSameDay = sdf.format(new Date()).equals(sdf.format(savedDate));
            if (!isSameDay) {
                // 日期改变了，重置
                dailyAdCount = 0;
                sessionAdCount = 0;
                // saveDailyState stores the zeroed count together with today's date, so later
                // loads on the same day keep the count.
                saveDailyState();
                return 0;
            }
            if (isSameDay) {
                if (count != 0)
                    dailyAdCount = count;
                else
                    dailyAdCount = 0;
            }
            return count;
        } catch (Exception e) {
            // ignore
        }
        // If the stored date cannot be parsed, the stored count is returned while dailyAdCount
        // keeps its earlier value.
        return count;
    }

    /** 保存每日广告计数（写入 SharedPreferences） */
    public void saveDailyState() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("gg_adcount", dailyAdCount);
        editor.putString("gg_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        // apply updates the in-memory prefs at once and writes to disk in the background.
        editor.apply();
    }

    /** 保存每日广告计数（简化版，只存计数） */
    public void saveAdCount() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("gg_adcount", dailyAdCount);
        editor.apply();
    }

    /* ========== 广告免除功能 ========== */

    /** 激励视频奖励后，启动免广告期间 */
    public void startNoAdPeriod() {
        saveNoAdUntil(this.noAdMinutesAfterReward);
    }

    /** 设置免广告截止时间（minutes 分钟后） */
    public void saveNoAdUntil(int minutes) {
        long now = System.currentTimeMillis();
        // For 25 minutes this is 25 × 60 × 1000 = 1500000 ms ahead, formatted in the pattern the
        // limit checks compare against.
        long noAdUntilMs = now + minutes * 60 * 1000;
        String dateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(noAdUntilMs));

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("NoGGDate_Add", dateStr);
        editor.apply();
    }

    /** 重置提示标志 */
    public void resetTipFlags() {
        // saveTipFlags writes these values unchanged to the record.* keys.
        tipFlags.tipOne = 0;
        tipFlags.tipTwo = 1;
        tipFlags.tipThree = 1;
        tipFlags.tipFour = 1;
        tipFlags.tipFive = 1;
        saveTipFlags();
    }

    /** 保存标志位到 SharedPreferences */
    public void saveTipFlags() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("record.bTipone",   tipFlags.tipOne);
        editor.putInt("record.bTiptwo",   tipFlags.tipTwo);
        editor.putInt("record.bTipthree", tipFlags.tipThree);
        editor.putInt("record.bTipfour",  tipFlags.tipFour);
        editor.putInt("record.bTipfive",  tipFlags.tipFive);
        editor.apply();
    }

    /** 判断是否可以展示广告的综合检查 */
    public boolean canShowAd() {
        // Reloading first picks up a day change, which zeroes the counters, and any end time
        // written by saveNoAdUntil.
        loadDailyState();   // 先刷新计数

        // 1. 每日上限
        if (dailyAdCount >= maxDailyAds)
            return false;

        // 2. Session 上限
        if (sessionAdCount >= maxSessionAds)
            return false;

        // 3. 免广告期间
        if (this.noAdDate != "" || !"".equals(this.noAdDate)) {
            Date today = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            if (sdf.format(today).compareTo(this.noAdDate) < 0)
                return false;   // 还在免广告期
        }

        return true;
    }
}
