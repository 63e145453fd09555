// Sign-in SDK stand-in: the sign-in service is not rebuilt here; this lets the app's sign-in code run.
package com.facebook;

public interface LoginStatusCallback {
    void onCompleted(AccessToken accessToken);

    void onFailure();

    void onError(Exception exception);
}
