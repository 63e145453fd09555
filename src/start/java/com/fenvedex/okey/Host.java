/*
 * Gives the tests and the start one way to launch MainActivity under Robolectric and to watch what
 * it sends to its WebView. start prepares the package and the permissions before the activity is
 * built. webView then reaches the recording shadow of the activity's WebView. idle and await drain
 * the main looper, so work that the app's other threads posted to it runs. The recorded lists only
 * grow, so callers either remember how far they have read or search the lists.
 */
package com.fenvedex.okey;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

// The host's part, Robolectric here, in the start and the tests: what a phone gives the app.
public final class Host {

    private Host() {
    }

    /** The pages the app loads in its WebView and the scripts it hands them, each in order. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Holds every non-javascript URL in load order with duplicates kept, so a reload of the
         * same page appears twice.
         */
        public final List<String> pages = new ArrayList<>();
        public final List<String> scripts = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            (url.startsWith("javascript:") ? scripts : pages).add(url);
            // Passing the call on keeps ShadowWebView's own record in step, which StartTest reads
            // through getLastLoadedUrl.
            super.loadUrl(url);
        }

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // Scripts sent this way are stored as given, without the javascript: prefix that
            // loadUrl scripts carry, so both forms can appear in scripts.
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    /** Signs the app's package, which onCreate reads, grants it the given permissions, and starts MainActivity. */
    public static MainActivity start(String... permissions) {
        Application application = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName());
        // Set before the activity is built, because onCreate reads it during setup.
        info.signatures = new Signature[]{new Signature("0a0b0c0d")};
        // Called with no arguments, this grants nothing, which is how StartTest reaches the
        // permission request.
        shadowOf(application).grantPermissions(permissions);
        // setup drives the activity through create, start, resume and visible, so onCreate has run
        // when this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static MainActivity startGranted() {
        // READ_PHONE_STATE is the permission the app requests at start with request code 112, so
        // granting it here lets the start page load at once.
        return start(Manifest.permission.READ_PHONE_STATE);
    }

    public static RecordingWebView webView(MainActivity activity) {
        // Returns the shadow that Robolectric attached to the WebView; the cast holds only while
        // RecordingWebView is the shadow in effect.
        return Shadow.extract(activity.webView);
    }

    /** Runs what the app and its threads have posted to the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs what the app and its threads post to the main thread until the condition holds, for 5 s at most. */
    public static boolean await(BooleanSupplier condition) {
        // Uses a wall-clock deadline, so a condition that never holds costs the caller about five
        // seconds.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // The short sleep lets socket and worker threads run and post to the looper before
                // the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and gives up, returning false just as on a timeout.
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }
}
