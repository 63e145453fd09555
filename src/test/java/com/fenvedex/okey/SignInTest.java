/*
 * Checks the sign-in path: a faked login result and the profile the app then fetches through the
 * local web server acting as HTTP proxy. It also checks the hash fetched for profile info the page
 * supplies, and what the page is told afterwards. The proxy properties are set before the activity
 * starts and cleared in teardown, so they don't reach later tests in the same JVM. Closing the web
 * server partway through a test shows how the app reports an unreachable server.
 */
package com.fenvedex.okey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.facebook.AccessToken;
import server.WebServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private static final String START_PAGE = "file:///android_asset/www/index.html";
    /**
     * Uses plain HTTP, so with the proxy set the request reaches the local web server instead of
     * this host.
     */
    private static final String ADAPTER = "http://www.gamehall.example/winphone/facebookLoginAdapter.php";
    private WebServer web;
    private MainActivity activity;
    private List<String> scripts;

    @Before
    public void startServerAndApp() throws Exception {
        web = new WebServer(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(web.getPort()));
        activity = Host.startGranted();
        scripts = Host.webView(activity).scripts;
    }

    @After
    public void stop() {
        activity.timer.cancel();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        web.close();
    }

    /** Starts the sign-in and answers its login activity as the host does. */
    private void signIn(int resultCode, String token, long expires) throws Exception {
        activity.jsInterface.confirm("faceLogin,,");
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A null token stands for a login that returns no data intent, as on cancel. Otherwise the
        // result carries user_id 42 and an expiry in milliseconds.
        Intent result = token == null ? null : new Intent()
                .putExtra("token", token).putExtra("user_id", "42").putExtra("expires", expires);
        shadowOf(activity).receiveResult(login, resultCode, result);
        // Runs whatever the result handling posted to the main thread before the test reads toasts
        // and scripts.
        Host.idle();
    }

    private long inAnHour() {
        return System.currentTimeMillis() + 3600_000;
    }

    @Test
    public void ajaxRequestHandsTheEncodedBodyToTheCallback() throws Exception {
        // No one is signed in, so the adapter answers with an err object. The page gets that body
        // URL-encoded (%22 is a quote, %3A a colon, %20 a space), together with the callback name.
        activity.jsInterface.confirm("ajaxRequest,,," + ADAPTER + ",,,onProfile");

        assertEquals("javascript:onRequestResult('{%22err%22%3A%22Oturum%20bilgisi%20bulunamadi%22}','onProfile');",
                scripts.get(scripts.size() - 1));
    }

    @Test
    public void signInWelcomesAndHandsTheProfileToThePage() throws Exception {
        signIn(Activity.RESULT_OK, "tok123", inAnHour());

        // The profile comes from the web server's reply, so the expected values are read back from
        // it rather than fixed.
        JSONObject profile = new JSONObject(activity.facebookInfo);
        assertEquals("Hoş Geldiniz, Oyuncu " + profile.getString("last_name"), ShadowToast.getTextOfLatestToast());
        assertEquals(profile.getString("pass"), activity.facebookHash);
        // After sign-in the page gets, in order, the key, the profile, the hash and the call that
        // starts the connection.
        assertEquals(List.of("javascript:setKeyNo('" + activity.deviceId + "');",
                "javascript:onFacebookInfo('" + activity.facebookInfo + "');",
                "javascript:onFacebookHash('" + activity.facebookHash + "');",
                "javascript:startConnection();"), scripts.subList(scripts.size() - 4, scripts.size()));
        // Once the profile is fetched, the app drops the current AccessToken.
        assertNull("permissions revoked", AccessToken.getCurrentAccessToken());
    }

    @Test
    public void theServersErrOrItsAbsenceIsToldAndNothingReachesThePage() throws Exception {
        int before = scripts.size();

        // An empty token makes the server answer with err, which is toasted, and nothing goes to
        // the page.
        signIn(Activity.RESULT_OK, "", inAnHour());

        assertEquals("Oturum bilgisi bulunamadi", ShadowToast.getTextOfLatestToast());
        assertEquals(before, scripts.size());

        // With the server closed, the request fails and the failure is toasted with the Json error
        // prefix.
        web.close();
        signIn(Activity.RESULT_OK, "tok123", inAnHour());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Facebook Login Json error:"));
        assertEquals(before, scripts.size());
    }

    @Test
    public void cancelOrAnExpiredTokenRevokesPermissions() throws Exception {
        // A current token is set first, so that its removal can be seen.
        AccessToken.setCurrentAccessToken(new AccessToken("earlier", "42", new Date(inAnHour())));
        signIn(Activity.RESULT_CANCELED, null, 0);
        assertNull(AccessToken.getCurrentAccessToken());

        signIn(Activity.RESULT_OK, "old", System.currentTimeMillis() - 1000);
        assertNull(AccessToken.getCurrentAccessToken());
        // An expired token also removes the current token, and no toast is shown.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInInfoFromThePageGetsItsHashAndReloadsTheStartPage() throws Exception {
        String info = "{\"id\":\"1234567\",\"name\":\"Ali\"}";

        activity.jsInterface.confirm("onFacebookInfo,," + info);

        // 32 lowercase hex digits is the shape of an MD5 hex digest, and trim allows surrounding
        // spaces.
        assertTrue(activity.facebookHash.trim().matches("[0-9a-f]{32}"));
        assertEquals(List.of(START_PAGE, START_PAGE), Host.webView(activity).pages);
        // The info and the hash reach the page only once the reloaded page has finished.
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, START_PAGE);
        assertEquals(List.of("javascript:onFacebookInfo('" + info + "');",
                "javascript:onFacebookHash('" + activity.facebookHash + "');"), scripts.subList(scripts.size() - 2, scripts.size()));
    }

    @Test
    public void aRefusedHashOrNoServerClearsTheSignInInfo() throws Exception {
        // Info without an id gets no hash, so both fields are cleared, the start page reloads and
        // the failure is toasted.
        activity.jsInterface.confirm("onFacebookInfo,,{\"name\":\"Ali\"}");

        assertEquals("", activity.facebookInfo);
        assertEquals("", activity.facebookHash);
        assertEquals(List.of(START_PAGE, START_PAGE), Host.webView(activity).pages);
        assertEquals("Okey-Face Güvenlik şifresi alınamadı. Lütfen daha sonra tekrar deneyiniz", ShadowToast.getTextOfLatestToast());

        web.close();
        // With the server gone, the info is still cleared and the page reloads once more.
        activity.jsInterface.confirm("onFacebookInfo,,{\"id\":\"1234567\"}");
        assertEquals("", activity.facebookInfo);
        assertEquals(List.of(START_PAGE, START_PAGE, START_PAGE), Host.webView(activity).pages);
    }

    @Test
    public void theHashFromThePageIsKeptAndGotoGameReloads() throws Exception {
        // A hash from the page is stored as it is.
        activity.jsInterface.confirm("onFacebookHash,,abc123");
        activity.jsInterface.confirm("gotoGame,,");

        assertEquals("abc123", activity.facebookHash);
        assertEquals(List.of(START_PAGE, START_PAGE), Host.webView(activity).pages);
    }

    @Test
    public void md5HexIsTheLowerCaseDigestOfTheTrimmedText() {
        // Surrounding spaces are trimmed before hashing, so this is the MD5 of "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MainActivity.md5Hex(" abc "));
    }
}
