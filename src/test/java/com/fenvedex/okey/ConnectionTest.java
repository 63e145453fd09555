/*
 * Checks the socket path between the page, the app and a local game server. It covers connecting,
 * the ping answered with pong, sends from the page and from the bridge, flushing and the buffer
 * timer, chat in both directions, notices parsed from reads, and failure on a closed port. Each
 * test gets a fresh server on a free port, whose received messages go into a queue, and a fresh
 * activity whose page scripts are recorded. Teardown stops the activity's timer and closes the
 * server.
 */
package com.fenvedex.okey;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
    /**
     * A thread-safe queue that the server fills as messages arrive; poll with a timeout waits for
     * the next one.
     */
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private GameServer server;
    private MainActivity activity;
    private List<String> scripts;

    @Before
    public void startServerAndApp() throws IOException {
        server = new GameServer(0, received::add);
        activity = Host.startGranted();
        scripts = Host.webView(activity).scripts;
    }

    @After
    public void stop() throws IOException {
        activity.timer.cancel();
        server.close();
    }

    /**
     * Asks the bridge to connect and waits until the page hears of it. The first message the
     * server gets must be the pong that answers its ping, so later polls see only what the test
     * itself sent.
     */
    private void connect(int port) throws Exception {
        activity.jsInterface.confirm("socket.connect,,127.0.0.1,," + port);
        assertTrue(Host.await(() -> scripts.contains("javascript:onNativeConnect();")));
        assertEquals("pong||", received.poll(5, SECONDS));
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private boolean chatStartsWith(String line) {
        // The newest chat line sits on top, so a line followed by a line separator at the very
        // start of the text is the latest one.
        return this.<TextView>view(R.id.chatview).getText().toString().startsWith(line + System.lineSeparator());
    }

    @Test
    public void connectsAnswersThePingHandsReadsToThePageAndTellsTheClose() throws Exception {
        connect(server.getPort());

        assertTrue(scripts.contains("javascript:onNativeData('ping%7C%7C%7Bchr%7D');"));
        server.close();
        assertTrue(Host.await(() -> scripts.contains("javascript:onNativeClose();")));
    }

    @Test
    public void sendsFromThePageAndTheBridgeEndedByNulEachMessageOnce() throws Exception {
        connect(server.getPort());

        // The same text arrives whether it is sent through the confirm command or through the
        // socketSend bridge method.
        activity.jsInterface.confirm("socket.send,,7||masa||");
        assertEquals("7||masa||", received.poll(5, SECONDS));
        activity.jsInterface.socketSend("8||el||");
        assertEquals("8||el||", received.poll(5, SECONDS));

        // Two threads each send 100 messages named by thread and index, so all 200 are distinct. A
        // set of 200 then shows that none was lost or sent twice.
        Runnable sendHundred = () -> {
            for (int i = 0; i < 100; i++) {
                activity.jsInterface.socketSend(Thread.currentThread().getName() + "||" + i + "||");
            }
        };
        Thread first = new Thread(sendHundred, "a");
        Thread second = new Thread(sendHundred, "b");
        first.start();
        second.start();
        first.join();
        second.join();
        // Only the count is awaited, and the order between the two threads is not checked.
        assertTrue(Host.await(() -> received.size() >= 200));
        assertEquals(200, new HashSet<>(received).size());
    }

    @Test
    public void flushDataSendsTheQueueAndTheBufferTimerWhatIsQueuedLater() throws Exception {
        connect(server.getPort());
        // Queued directly, without the bridge, to test what drains the queue.
        activity.sendQueue.add("1||a||");

        activity.jsInterface.flushData();
        assertEquals("1||a||", received.poll(5, SECONDS));

        activity.sendQueue.add("2||b||");
        // This time there is no flush, so only the buffer timer can deliver the message. Hence
        // poll is retried inside the await loop instead of blocking.
        assertTrue(Host.await(() -> "2||b||".equals(received.poll())));
    }

    @Test
    public void aQuickButtonReachesTheServerAndComesBackOnTopOfTheChat() throws Exception {
        connect(server.getPort());
        activity.jsInterface.confirm("chatModeOn,,");
        assertEquals(View.VISIBLE, view(R.id.chatview).getVisibility());

        view(R.id.messagebtn1).performClick();

        // Quick button 1 sends this exact text, and the chat line shows up later, hence the await.
        assertEquals("15||1||Tebrikler||", received.poll(5, SECONDS));
        assertTrue(Host.await(() -> chatStartsWith("Oyuncu1 : Tebrikler")));
    }

    @Test
    public void typedTextGoesTurkishEncodedFromTwoCharactersOn() throws Exception {
        connect(server.getPort());
        activity.jsInterface.confirm("chatModeOn,,");
        TextView edit = view(R.id.editchattext);

        edit.setText("a");
        view(R.id.buttonchatsend).performClick();
        // A single character is not sent: the field keeps it, and the next poll sees only the
        // second message.
        assertEquals("a", edit.getText().toString());

        edit.setText("Şu an");
        view(R.id.buttonchatsend).performClick();
        assertEquals("", edit.getText().toString());
        // The text is UTF-8 percent-encoded: Ş becomes %C5%9E and the space becomes %20.
        assertEquals("15||1||%C5%9Eu%20an||", received.poll(5, SECONDS));
        assertTrue(Host.await(() -> chatStartsWith("Oyuncu1 : Şu an")));
    }

    @Test
    public void serverNoticesBecomeDecodedChatLinesAndALineSplitAcrossReadsIsSkipped() {
        // Calls the read handler directly with no socket; the trailing NUL ends each message.
        activity.onDataReceived("47||Masa%20a%C3%A7%C4%B1ld%C4%B1||\0");
        assertTrue(chatStartsWith("Masa açıldı"));

        // <PARAM> in the text is replaced by the field after it, which gives "Ali kazandı".
        activity.onDataReceived("47x||<PARAM>%20kazand%C4%B1||Ali||\0");
        assertTrue(chatStartsWith("Ali kazandı"));

        // The first read ends without a NUL and the second starts mid-message, so neither becomes
        // a chat line and the newest line stays the earlier notice.
        activity.onDataReceived("30||1||Ali||0");
        activity.onDataReceived("||Selam||\0");
        assertTrue(chatStartsWith("Ali kazandı"));
    }

    @Test
    public void clearEmptiesTheChatAndCloseOrChatModeOffHideIt() throws Exception {
        activity.jsInterface.confirm("chatModeOn,,");
        activity.prependChatText("merhaba");

        view(R.id.clearbtn).performClick();
        assertEquals("", this.<TextView>view(R.id.chatview).getText().toString());
        view(R.id.closebtn).performClick();
        // Close hides the chat as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, view(R.id.chatview).getVisibility());

        activity.jsInterface.confirm("chatModeOn,,");
        activity.jsInterface.confirm("chatModeOff,,");
        assertEquals(View.INVISIBLE, view(R.id.editchattext).getVisibility());
    }

    @Test
    public void anUnreachableServerIsToldAndClosed() throws Exception {
        int port;
        // Binds a free port and releases it at once, so a connection to it is refused.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }

        activity.jsInterface.confirm("socket.connect,,127.0.0.1,," + port);

        assertTrue(Host.await(() -> scripts.contains("javascript:onNativeClose();")));
        // The failure reaches the page as onNativeClose and the player as a toast.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Connection Problem:"));
    }
}
