/*
 * Runs one whole session over real local sockets. The game server and the web server both take
 * free ports, and the web server is set as the HTTP proxy. The run then connects, presses a chat
 * button and fakes a sign-in, printing after each step what reached the page.
 */
package com.fenvedex.okey;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.GameServer;
import server.WebServer;

// The start: MainActivity in its host, Robolectric, beside the game-server and web-server stand-ins.
// It does what a player and the page would do and shows what the app hands the page.
// Run: mvn test -Dtest=OkeyStart
@RunWith(RobolectricTestRunner.class)
public class OkeyStart {
    /**
     * Count how many entries of the recorder's lists are already printed, so each call to show
     * lists only what its own step added.
     */
    private int shownPages;
    private int shownScripts;

    private void show(MainActivity activity, String step) {
        System.out.println("== " + step);
        List<String> pages = Host.webView(activity).pages;
        List<String> scripts = Host.webView(activity).scripts;
        for (; shownPages < pages.size(); shownPages++) {
            System.out.println("   page loaded: " + pages.get(shownPages));
        }
        for (; shownScripts < scripts.size(); shownScripts++) {
            System.out.println("   page gets:   " + scripts.get(shownScripts));
        }
        System.out.println("   last toast:  " + ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void run() throws Exception {
        // Port 0 lets the system pick a free port, and the lambda prints each message the game
        // server receives.
        try (GameServer game = new GameServer(0, text -> System.out.println("   game server < " + text));
             WebServer web = new WebServer(0)) {
            // Routing plain HTTP through the local web server sends the app's requests to remote
            // hosts there instead.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(web.getPort()));

            MainActivity activity = Host.startGranted();
            show(activity, "started");

            activity.jsInterface.confirm("socket.connect,,127.0.0.1,," + game.getPort());
            // Waits for the server's ping, which the page receives URL-encoded (%7C is |, %7B and
            // %7D are braces). The result is not checked, so the run goes on after a timeout.
            Host.await(() -> Host.webView(activity).scripts.contains("javascript:onNativeData('ping%7C%7C%7Bchr%7D');"));
            show(activity, "connected to the game server");

            activity.jsInterface.confirm("chatModeOn,,");
            activity.findViewById(R.id.messagebtn1).performClick();
            TextView chat = activity.findViewById(R.id.chatview);
            Host.await(() -> chat.length() > 0);
            show(activity, "chat line back from the server: " + chat.getText().toString().trim());

            activity.jsInterface.confirm("faceLogin,,");
            Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
            // The result intent carries what the login activity returns: a token, user id 1 and an
            // expiry one hour ahead in milliseconds.
            shadowOf(activity).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("token", "start-token")
                    .putExtra("user_id", "1").putExtra("expires", System.currentTimeMillis() + 3600_000));
            Host.idle();
            show(activity, "signed in");

            // Cancelling the activity's timer stops its repeating work from outliving the run, and
            // every test does the same in its teardown.
            activity.timer.cancel();
        }
    }
}
