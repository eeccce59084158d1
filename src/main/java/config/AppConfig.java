package config;

/**
 * Names and ids the game hands to its stores and to the ad and sign-in SDKs.
 */
public class AppConfig {
    public static final String prefsName = "linecolor";
    public static final String adAppId = "linecolor_reward";
    public static final String adAppKey = "linecolor_interstitial";
    public static final String splashPosId = "linecolor_splash";
    public static final String sdkAppId = "linecolor_app";
}
