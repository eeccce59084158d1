/* Stand-in for the ad SDK, which no registry serves: only the members this game calls. */
package com.xiaomi.ad.mediation.rewardvideoad;

public class MMAdReward {
}
