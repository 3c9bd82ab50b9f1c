/*
 * Tests the two-player console clients, the chat screens and the game-request screen against the
 * relay that GameServers starts before each test. Console clients run as separate JVMs on
 * target/classes. All their input is written when they start, and their whole output is read after
 * they exit. The screens run in Robolectric, and for one of them a security manager blocks
 * connects to port 8888 so the relay cannot be reached.
 */
package com.dorvolio.twoplayer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talriza.chess.InitiatorBox;
import com.talriza.chess.MultiChooser;
import com.talriza.chess.MultiplayerLayout;
import com.talriza.chess.R;
import com.talriza.chess.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.GameServers;

import static com.talriza.chess.Ui.click;
import static com.talriza.chess.Ui.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The two-player link against the relay of the game servers' stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TwoPlayerTest {

    @Before
    public void startTheRelay() throws IOException {
        GameServers.start();
    }

    /** Starts a console client as its users do, with everything it will be asked typed ahead. */
    static Process console(Class<?> client, String... typed) throws IOException {
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Dtwoplayer.server=" + System.getProperty("twoplayer.server"), "-cp", "target/classes",
                client.getName()).redirectErrorStream(true).start();
        OutputStream in = process.getOutputStream();
        // All answers are written at once, one per line, and stdin is then closed, so the client
        // reads them in order and then meets end of input.
        in.write((String.join("\n", typed) + "\n").getBytes(StandardCharsets.UTF_8));
        in.close();
        return process;
    }

    static String printed(Process console) throws Exception {
        // Waits up to 20 seconds for the process to exit and only then reads its output, so a
        // client that hangs fails here.
        assertTrue(console.waitFor(20, TimeUnit.SECONDS));
        return new String(console.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void twoConsolesPlayAGameUpToCheckmate() throws Exception {
        // Each answer is typed ahead: the receiver's "gamerequestaccepted" accepts the request and
        // "e7e5" is its move.
        Process receiver = console(DummyClientReceiver.class, "bob", "gamerequestaccepted", "e7e5");
        Process initiator = console(DummyClientInitiator.class, "alice", "bob", "Shall we play?", "white", "e2e4", "checkmate");
        // The full output is passed as the assertion message, so a failure shows everything the
        // client printed.
        String asked = printed(receiver);
        String asking = printed(initiator);
        assertTrue(asked, asked.contains("alice asks for a game\nShall we play?\n"));
        assertTrue(asked, asked.contains("Opponent:e2e4\n"));
        assertTrue(asked, asked.endsWith("Checkmate!\n"));
        assertTrue(asking, asking.contains("colourSelection\nWhite begins. Your move?\n"));
        assertTrue(asking, asking.contains("Opponent: e7e5\n"));
        assertTrue(asking, asking.endsWith("You win!\nCheckmate!\n"));
    }

    @Test
    public void aRefusedRequestIsPrintedAsRejected() throws Exception {
        // The receiver answers "not now" instead of accepting, and the initiator prints that text
        // after "Rejected - ".
        Process receiver = console(DummyClientReceiver.class, "dave", "not now");
        Process initiator = console(DummyClientInitiator.class, "carol", "dave", "Shall we play?");
        String asking = printed(initiator);
        assertTrue(asking, asking.endsWith("Rejected - not now\n"));
        // Only the initiator's output is checked, so the receiver is destroyed rather than waited
        // for.
        receiver.destroy();
    }

    @Test
    public void chatScreensShowTheTypedTextAsBubbles() throws Exception {
        MultiChooser chooser = Robolectric.buildActivity(MultiChooser.class).setup().get();
        // The settings menu item must be handled before the chooser's two buttons are tried.
        assertTrue(shadowOf(chooser).clickMenuItem(R.id.action_settings));
        click(chooser, "Initiator");
        assertEquals(InitiatorBox.class.getName(), nextScreen().getComponent().getClassName());
        click(chooser, "Receiver");
        assertEquals(MultiplayerLayout.class.getName(), nextScreen().getComponent().getClassName());

        InitiatorBox initiator = Robolectric.buildActivity(InitiatorBox.class).setup().get();
        LinearLayout chat = initiator.findViewById(R.id.initchatbox);
        // The connect runs off the main thread; its first bubble appears once it reports success.
        Ui.await(() -> chat.getChildCount() == 1);
        assertEquals("Connected!", ((TextView) chat.getChildAt(0)).getText().toString());
        send(initiator, R.id.initEd, chat, "hello");

        // with the relay out of reach nothing says "Connected!"
        CountDownLatch refused = new CountDownLatch(1);
        SecurityManager before = System.getSecurityManager();
        // Allows every permission but refuses connects to port 8888, counting the refusal, so the
        // new screen's connect fails as if the relay were unreachable.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkConnect(String host, int port) {
                if (port != 8888) return;
                refused.countDown();
                throw new SecurityException("unreachable");
            }
        });
        try {
            LinearLayout alone = Robolectric.buildActivity(InitiatorBox.class).setup().get().findViewById(R.id.initchatbox);
            // Waits for the refused connect, then sleeps and idles so that any bubble posted after
            // it would already show before the count is checked.
            assertTrue(refused.await(5, TimeUnit.SECONDS));
            Thread.sleep(200);
            Ui.idle();
            assertEquals(0, alone.getChildCount());
        } finally {
            // Restored even when an assertion fails, so later tests can connect again.
            System.setSecurityManager(before);
        }

        MultiplayerLayout receiver = Robolectric.buildActivity(MultiplayerLayout.class).setup().get();
        // The receiver chat screen is checked with the same helper, using its own field and box.
        send(receiver, R.id.receiveEd, receiver.findViewById(R.id.chatbox), "hi there");
    }

    static void send(android.app.Activity chatScreen, int field, LinearLayout chat, String text) {
        EditText typed = chatScreen.findViewById(field);
        typed.setText(text);
        // The bubble count taken before the click is the index where the new bubble must appear;
        // the field must be empty afterwards.
        int bubbles = chat.getChildCount();
        click(chatScreen, "Send");
        assertEquals(bubbles + 1, chat.getChildCount());
        assertEquals(text, ((TextView) chat.getChildAt(bubbles)).getText().toString());
        assertEquals("", typed.getText().toString());
    }

    @Test
    public void gameRequestScreenAcceptsThroughTheRelay() throws Exception {
        SocketReciever requests = Robolectric.buildActivity(SocketReciever.class).setup().get();
        // socket.out is set only inside socketConnect, so once it is non-null the screen is
        // connected.
        Ui.await(() -> requests.socket.out != null);
        Dialog dialog = requests.newDialog();
        dialog.show();
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.idle();
        // Accepting sends gamerequestaccepted over the link, and the relay records it in
        // GameServers.received.
        Ui.await(() -> GameServers.received.contains("relay< gamerequestaccepted"));
        assertTrue(requests.decide_game);

        dialog = requests.newDialog();
        dialog.show();
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Ui.idle();
        // The negative button leaves decide_game false.
        assertFalse(requests.decide_game);
    }
}
