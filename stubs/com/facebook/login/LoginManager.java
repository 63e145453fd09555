// Sign-in SDK stand-in: the sign-in service is not rebuilt here; this lets the app's sign-in code run.
// logIn starts the host's login activity for a result: the extras token, user_id and expires (ms) on RESULT_OK
// sign in, an error extra fails, anything else cancels.
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collection;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.LoginStatusCallback;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    /**
     * 100 is this stub's own choice; the Facebook SDK takes its login request code from its own
     * reserved range.
     */
    public static final int LOGIN_REQUEST_CODE = 100;
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_EXPIRES = "expires";
    public static final String EXTRA_ERROR = "error";

    private static LoginManager instance;
    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.setLoginCallback(callback);
    }

    public void setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
    }

    public void logIn(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
        intent.putExtra("login_behavior", loginBehavior.name());
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * Only the in-memory current token is checked here; the SDK instead asks the installed
     * Facebook app for an earlier sign-in.
     */
    public void retrieveLoginStatus(Context context, LoginStatusCallback callback) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null && !accessToken.isExpired()) {
            callback.onCompleted(accessToken);
        } else {
            callback.onFailure();
        }
    }
}
