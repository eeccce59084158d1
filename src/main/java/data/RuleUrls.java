package data;

/**
 * The user agreement and the privacy policy, shipped with the game.
 */
public class RuleUrls {
    public static final String userAgreementUrl = "file:///android_asset/user_agreement.html";
    public static final String privacyPolicyUrl = "file:///android_asset/privacy_policy.html";
}
