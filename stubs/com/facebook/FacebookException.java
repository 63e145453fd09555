// Sign-in SDK stand-in: the sign-in service is not rebuilt here; this lets the app's sign-in code run.
package com.facebook;

public class FacebookException extends RuntimeException {

    /**
     * Only a message constructor here; the SDK's class also has ones taking a cause or a format
     * with arguments.
     */
    public FacebookException(String message) {
        super(message);
    }
}
