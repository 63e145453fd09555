/*
 * Checks start-up. With READ_PHONE_STATE granted, the start page loads at once with the android
 * bridge. Without it, the app asks with request code 112 and loads only after a grant, and a
 * refusal is toasted with nothing loaded. It also checks the options menu and that a layout pass
 * moves the chat back to the top. Each test starts its own activity, so teardown cancels that
 * activity's timer.
 */
package com.fenvedex.okey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static final String START_PAGE = "file:///android_asset/www/index.html";
    private MainActivity activity;

    @After
    public void stopTimer() {
        activity.timer.cancel();
    }

    @Test
    public void startsWithThePermissionLoadingTheStartPageWithTheBridge() {
        activity = Host.startGranted();
        ShadowWebView webView = shadowOf(activity.webView);

        assertEquals(START_PAGE, webView.getLastLoadedUrl());
        // The page reaches the app through the interface registered under the name android.
        assertNotNull(webView.getJavascriptInterface("android"));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.chatview).getVisibility());
    }

    @Test
    public void withoutThePermissionAsksForItAndLoadsOnceGranted() {
        // Nothing is granted, so onCreate requests READ_PHONE_STATE instead of loading the page.
        activity = Host.start();
        ShadowActivity shadow = shadowOf(activity);

        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(112, request.requestCode);
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
        assertNull(shadowOf(activity.webView).getLastLoadedUrl());

        activity.onRequestPermissionsResult(112, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(START_PAGE, shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void aRefusedPermissionIsToldAndNothingLoads() {
        activity = Host.start();

        activity.onRequestPermissionsResult(112, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals("Oyuna giris yapabilmek icin erisim izni vermelisiniz", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void inflatesTheOptionsMenu() {
        activity = Host.startGranted();

        // A PopupMenu supplies a real Menu to inflate into.
        Menu menu = new PopupMenu(activity, activity.webView).getMenu();

        assertTrue(activity.onCreateOptionsMenu(menu));
    }

    @Test
    public void aLayoutPassWithTheKeyboardClosedPutsTheChatBackOnTop() {
        activity = Host.startGranted();
        TextView chatView = activity.findViewById(R.id.chatview);
        // Turning chat mode on moves the chat below the top, as the Y check shows.
        activity.enableChatMode();
        assertTrue(chatView.getY() > 0);

        // Dispatching the listener directly acts as a layout pass, and with the keyboard closed
        // the chat returns to Y 0.
        activity.findViewById(R.id.main_layout).getViewTreeObserver().dispatchOnGlobalLayout();

        assertEquals(0f, chatView.getY(), 0f);
    }
}
