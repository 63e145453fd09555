// Sign-in SDK stand-in: the sign-in service is not rebuilt here; this lets the app's sign-in code run.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    /**
     * Only the token here; the SDK's result also lists granted and denied permissions.
     */
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
