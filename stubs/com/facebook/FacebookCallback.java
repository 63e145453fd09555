// Sign-in SDK stand-in: the sign-in service is not rebuilt here; this lets the app's sign-in code run.
package com.facebook;

public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
