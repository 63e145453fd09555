// Sign-in SDK stand-in: the sign-in service is not rebuilt here; this lets the app's sign-in code run.
// The current token is the one the last sign-in gave, until logOut clears it.
package com.facebook;

import java.util.Date;

public class AccessToken {
    /**
     * Only held in memory here; the Facebook SDK also saves the current token across app restarts.
     */
    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    private final Date expires;

    public AccessToken(String token, String userId, Date expires) {
        this.token = token;
        this.userId = userId;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return !expires.after(new Date());
    }

    @Override
    public String toString() {
        return "{AccessToken userId:" + userId + " expires:" + expires + "}";
    }
}
