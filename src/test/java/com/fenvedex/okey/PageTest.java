/*
 * Checks how the page and the app talk outside the game socket. It covers the WebView client on a
 * finished start page and on links, the avatar upload from permission request to base64 pieces,
 * the back key, small page commands, sound and touch forwarding. It also covers confirm handling
 * and the bridge's pending-script queue. Every test starts a granted activity and mostly reads the
 * last entry of the recorded scripts or pages.
 */
package com.fenvedex.okey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PageTest {
    /**
     * The asset page the app loads at start and on each reload, so several tests expect it twice.
     */
    private static final String START_PAGE = "file:///android_asset/www/index.html";
    private MainActivity activity;
    private List<String> scripts;
    private List<String> pages;

    @Before
    public void startApp() {
        activity = Host.startGranted();
        scripts = Host.webView(activity).scripts;
        pages = Host.webView(activity).pages;
    }

    @After
    public void stopTimer() {
        activity.timer.cancel();
    }

    private String lastScript() {
        // Throws when nothing is recorded, so it is used only after a step that must produce a
        // script.
        return scripts.get(scripts.size() - 1);
    }

    @Test
    public void aFinishedStartPageGetsTheKeyAndLinksGoInPlaceOrToTheBrowser() {
        // Calling the client directly acts as the page finishing, and the page is then handed the
        // device key.
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, START_PAGE);
        assertEquals("javascript:setKeyNo('" + activity.deviceId + "');", lastScript());

        // A file asset link loads in the same WebView.
        shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, "file:///android_asset/www/help.html");
        assertEquals("file:///android_asset/www/help.html", pages.get(pages.size() - 1));
        // An https link starts an ACTION_VIEW activity instead of loading in the WebView.
        shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, "https://okey.example/");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://okey.example/", browser.getDataString());
    }

    @Test
    public void aPickedAvatarReachesThePageAsA100PixelJpegIn50CharacterPieces() throws Exception {
        // Storage permission is not among those Host grants, so the command first asks for it with
        // request code 1.
        activity.jsInterface.confirm("uploadAvatar,,gallery,,tok,,sess");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertNotEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        // Granting request code 1 opens the gallery picker, which also uses request code 1.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(1, picker.requestCode);

        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "picture.png");
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // A 300×200 PNG is written into a media row, so the app has a real image to open from the
        // returned uri.
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        try (OutputStream picture = activity.getContentResolver().openOutputStream(uri)) {
            ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", picture);
        }
        // Scripts recorded before the result are skipped, so only the avatar transfer is examined.
        int before = scripts.size();
        // No idle follows, so every piece is sent while the result is being handled.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));

        List<String> avatar = scripts.subList(before, scripts.size());
        assertEquals("javascript:nativeAvatarPartStart();", avatar.get(0));
        assertEquals("javascript:nativeAvatarPartEnd();", avatar.get(avatar.size() - 1));
        StringBuilder base64 = new StringBuilder();
        List<String> parts = avatar.subList(1, avatar.size() - 1);
        for (int i = 0; i < parts.size(); i++) {
            String part = parts.get(i);
            String prefix = "javascript:nativeAvatarPart(\"";
            assertTrue(part.startsWith(prefix) && part.endsWith("\");"));
            // Each piece is URL-encoded inside the quotes, and the three characters cut from the
            // end are "); .
            String piece = URLDecoder.decode(part.substring(prefix.length(), part.length() - 3), StandardCharsets.UTF_8);
            // Every piece but the last holds exactly 50 characters. For example, 1234 characters
            // arrive as 24 pieces of 50 and one piece of 34.
            assertTrue(i == parts.size() - 1 ? piece.length() < 50 : piece.length() == 50);
            base64.append(piece);
        }
        // The MIME decoder skips line separators, so base64 wrapped into lines still decodes.
        BufferedImage sent = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64.toString())));
        // The 300×200 picture arrives as 100×100, so its aspect ratio is not kept.
        assertEquals(100, sent.getWidth());
        assertEquals(100, sent.getHeight());
    }

    @Test
    public void aCancelledPickHandsNothingToThePage() {
        // Granting request code 1 opens the picker even when no upload command came first.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        int before = scripts.size();

        // A cancelled pick with no data intent must add no page script.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);

        assertEquals(before, scripts.size());
    }

    @Test
    public void theBackKeyClosesTheChatReloadsWhenListenedForElseTellsThePage() throws Exception {
        activity.jsInterface.confirm("chatModeOn,,");
        // While the chat is open, back only closes the chat.
        activity.onBackPressed();
        assertFalse(activity.chatMode);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.chatview).getVisibility());

        activity.jsInterface.confirm("backPressListen,,");
        // After backPressListen, back reloads the start page, which appears as a second entry in
        // pages.
        activity.onBackPressed();
        assertEquals(List.of(START_PAGE, START_PAGE), pages);

        // The next press calls onBackPress on the page instead of reloading.
        activity.onBackPressed();
        assertEquals("javascript:onBackPress();", lastScript());
    }

    @Test
    public void pageCommandsToastOpenLinksKeepTheAdNameAndToggleTheKeyboard() throws Exception {
        // The text after the two commas is shown unchanged, Turkish letters included.
        activity.jsInterface.confirm("toast,,Sıra sizde");
        assertEquals("Sıra sizde", ShadowToast.getTextOfLatestToast());

        activity.jsInterface.confirm("openLink,,https://okey.example/kurallar");
        assertEquals("https://okey.example/kurallar", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.jsInterface.confirm("showReklam,,video1");
        assertEquals("video1", activity.adVideoName);

        InputMethodManager imm = activity.getSystemService(InputMethodManager.class);
        // Compares against the state before the command, so the check holds whichever way
        // openKeyboard toggles.
        boolean keyboard = shadowOf(imm).isSoftInputVisible();
        activity.jsInterface.confirm("openKeyboard,,");
        assertNotEquals(keyboard, shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void playSoundPlaysTheAssetFromWww() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        List<DataSource> sources = new ArrayList<>();
        // Robolectric's MediaPlayer needs media info for each data source, and recording the
        // sources shows that the app set exactly one.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sources.add(source);
            return new ShadowMediaPlayer.MediaInfo();
        });
        // Captures each player's shadow so its state can be read afterwards.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        activity.jsInterface.confirm("playSound,,tas.wav");

        assertEquals(1, sources.size());
        // STARTED means the player was prepared and started within the confirm call.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    @Test
    public void aMoveOnTheWebViewTellsThePageWhereAndHowBig() {
        long now = SystemClock.uptimeMillis();
        // A single move event at (30, 40) with meta state 0.
        activity.webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 30, 40, 0));

        // The coordinates and the WebView's current size reach the page as quoted strings.
        assertEquals("javascript:onTouchMoveFromAndroid('30','40','" + activity.webView.getWidth() + "','"
                + activity.webView.getHeight() + "','35');", lastScript());
    }

    /**
     * Clicks a button of the newest alert, then runs the main looper so the handlers the click
     * posted complete.
     */
    private void clickDialogButton(int which) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
        Host.idle();
    }

    @Test
    public void confirmGoesToStepOneReloadsForGotoGameAndAsksForAnythingElse() {
        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
        List<Boolean> results = new ArrayList<>();
        JsResult go = new JsResult(result -> results.add(result.getResult()));

        // A message starting with go: loads step1 on the remote site and cancels the page's
        // confirm.
        chrome.onJsConfirm(activity.webView, START_PAGE, "go:", go);
        assertEquals("http://social.tileclub.example/okey_oyna/step1.php", pages.get(pages.size() - 1));
        assertTrue(shadowOf(go).wasCancelled());
        // gotoGame reloads the start page.
        chrome.onJsConfirm(activity.webView, START_PAGE, "gotoGame,,", new JsResult(result -> { }));
        assertEquals(START_PAGE, pages.get(pages.size() - 1));

        // Any other text opens a real dialog, and its positive button confirms the page's result
        // with true.
        chrome.onJsConfirm(activity.webView, START_PAGE, "Masadan kalkılsın mı?", new JsResult(result -> results.add(result.getResult())));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of(true), results);
        JsResult asked = new JsResult(result -> results.add(result.getResult()));
        chrome.onJsConfirm(activity.webView, START_PAGE, "Masadan kalkılsın mı?", asked);
        // The negative button cancels the page's confirm.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shadowOf(asked).wasCancelled());
    }

    @Test
    public void theBridgeQueueHandsItsScriptOnceAndStartsAnew() {
        // Each call adds the script, followed by a semicolon and a space, to one pending
        // javascript: URL.
        activity.jsInterface.execJS("a()");
        activity.jsInterface.execJS("b()");

        assertEquals("javascript: a(); b(); ", activity.jsInterface.getPendingJS());
        // Reading returns the whole batch and resets it to the bare prefix, so each script is
        // handed out only once.
        assertEquals("javascript: ", activity.jsInterface.getPendingJS());
    }
}
