package com.fenvedex.okey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsWithThePermissionLoadingTheStartPageWithTheBridge() {
        MainActivity activity = Host.startGranted();
        ShadowWebView webView = shadowOf(activity.webView);

        assertEquals("file:///android_asset/www/index.html", webView.getLastLoadedUrl());
        assertNotNull(webView.getJavascriptInterface("android"));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.chatview).getVisibility());
        activity.timer.cancel();
    }
}
