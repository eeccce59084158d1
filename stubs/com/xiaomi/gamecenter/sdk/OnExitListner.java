/* Stand-in for the game-centre sign-in SDK, which no registry serves: only the members this game calls. */
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
    void onExit(int code);
}
