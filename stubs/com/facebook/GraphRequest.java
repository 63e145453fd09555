// Sign-in SDK stand-in: the sign-in service is not rebuilt here; this lets the app's sign-in code run.
// A request succeeds for a signed-in token and answers an error without one; the callback runs on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public void executeAsync() {
        final GraphResponse response = execute();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(response);
            }
        });
    }

    /**
     * Nothing is sent here and the parameters are dropped: any path with a token answers
     * {"success":true}, unlike the SDK, which returns the Graph API's reply.
     */
    private GraphResponse execute() {
        if (accessToken == null) {
            return new GraphResponse(null, new FacebookException(httpMethod + " " + graphPath + ": no access token"));
        }
        try {
            return new GraphResponse(new JSONObject().put("success", true), null);
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookException(e.getMessage()));
        }
    }
}
