// Stand-in for the Tencent QQ open SDK's Tencent (com.tencent.tauth), which is not served here.
// Written from its caller (LoginActivity). QQ sign-in is not rebuilt: login reports an error to
// the listener (never a success), no QQ screen is opened, so no result ever comes back to
// onActivityResultData.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;

public class Tencent {
    private static final int ERROR_NOT_AVAILABLE = -1;

    private String accessToken;
    private long expiresAtMillis;

    /** Nothing to hand over: the stand-in opens no QQ screen. Returns whether the result was handled. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    /** A token was set by setAccessToken and has not expired. */
    public boolean isSessionValid() {
        return accessToken != null && SystemClock.elapsedRealtime() < expiresAtMillis;
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        listener.onError(new UiError(ERROR_NOT_AVAILABLE, "QQ sign-in is not available",
                "stand-in: the Tencent QQ open SDK is not part of this build"));
    }

    /** expiresIn: seconds from now, as text. */
    public void setAccessToken(String accessToken, String expiresIn) {
        long seconds;
        try {
            seconds = Long.parseLong(expiresIn.trim());
        } catch (RuntimeException e) {
            seconds = 0;
        }
        this.accessToken = accessToken;
        this.expiresAtMillis = SystemClock.elapsedRealtime() + seconds * 1000;
    }
}
