/*
 * Drives the friends list, the online list and logout against the game servers started before each
 * test. Other players are User objects: raw socket clients of the user-list server on port 8889.
 * Every list message the server sends is read as a count line and a word line. The tests check
 * requests, responses and colour choices in both directions, the dialogs and notification they
 * raise, and the DroidFish intent that starts the game. unreachable points a server property at an
 * address with no listener, to test the failure paths.
 */
package com.talriza.chess;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.petero.droidfish.DroidFish;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import standin.GameServers;

import static com.talriza.chess.Ui.await;
import static com.talriza.chess.Ui.nextScreen;
import static com.talriza.chess.Ui.prefs;
import static com.talriza.chess.Ui.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app against the game servers' stand-in; a second user is a plain socket here. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {

    /** Another player, online through the user-list server. */
    static class User implements AutoCloseable {
        final Socket socket;
        final BufferedReader in;
        final PrintWriter out;

        User(String name, int avatar) throws IOException {
            socket = new Socket(System.getProperty("chess.server"), 8889);
            // A ten-second read timeout makes a missing server line fail with an exception instead
            // of blocking forever.
            socket.setSoTimeout(10000);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            out = new PrintWriter(socket.getOutputStream(), true);
            // Login order: the name, the server's "valid", then the avatar index and "first".
            send(name);
            assertEquals("valid", in.readLine());
            send(String.valueOf(avatar), "first");
            // the first list message: this user is online now
            in.readLine();
            // The count line and the list line, read and dropped.
            in.readLine();
        }

        void send(String... lines) {
            for (String line : lines) out.println(line);
        }

        /** Skips list messages (count and list lines) up to the given command and its value. */
        String[] await(String command) throws IOException {
            // Reads two lines per message, and a third value line only for request, response and
            // color, so all other messages are skipped as two lines; a matching word returns
            // {count, word, value}, for example {"1", "color", "white"}.
            while (true) {
                String count = in.readLine();
                String word = in.readLine();
                if (word.equals("request") || word.equals("response") || word.equals("color")) {
                    String value = in.readLine();
                    if (word.equals(command)) return new String[] {count, word, value};
                }
            }
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }
    }

    @Before
    public void startTheServers() throws IOException {
        GameServers.start();
    }

    FriendsActivty friends(String name, int avatar) {
        // Name and avatar index go into the default preferences before the screen is built.
        prefs().edit().putString("username", name).putInt("avatarpos", avatar).commit();
        return Robolectric.buildActivity(FriendsActivty.class).setup().get();
    }

    static int row(ListView list, String name) throws InterruptedException {
        // getPosition returns -1 until the name is listed, so this polls until the server's list
        // has reached the adapter.
        await(() -> list.getAdapter() != null && ((CustomList) list.getAdapter()).getPosition(name) >= 0);
        return ((CustomList) list.getAdapter()).getPosition(name);
    }

    static void receivedLine(String line) throws InterruptedException {
        await(() -> GameServers.received.contains(line));
    }

    /** The next screen the app opens, once it has opened one. */
    static Intent started() throws InterruptedException {
        // peekNextStartedActivity leaves the intent in place, so nextScreen still returns it
        // afterwards.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return nextScreen();
    }

    static Intent startedGame() throws InterruptedException {
        Intent droid = started();
        assertEquals(DroidFish.class.getName(), droid.getComponent().getClassName());
        assertEquals("Two Player", droid.getStringExtra("gameType"));
        return droid;
    }

    interface Steps {
        void run() throws Exception;
    }

    /** Runs the steps with the setting pointed at an address where nothing listens. */
    static void unreachable(String setting, Steps steps) throws Exception {
        String before = System.getProperty(setting);
        System.setProperty(setting, "127.0.0.3");
        try {
            steps.run();
        } finally {
            System.setProperty(setting, before);
        }
    }

    static void press(int button) throws InterruptedException {
        // The dialog comes from a server message handled off the main thread, so the press waits
        // until one is showing.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Ui.idle();
    }

    @Test
    public void friendsListShowsOthersAndARequestIsAnswered() throws Exception {
        try (User bob = new User("bob", 5)) {
            FriendsActivty alice = friends("alice", 2);
            ListView list = alice.findViewById(R.id.list_friends);
            int bobsRow = row(list, "bob");
            // The user's own name is not among the rows.
            assertEquals(-1, ((CustomList) list.getAdapter()).getPosition("alice"));
            View view = list.getAdapter().getView(bobsRow, null, list);
            ImageView avatar = view.findViewById(R.id.avatar);
            // Pixel colours identify the drawables: bob's avatar index 5 shows this blue, and the
            // status icon shows this green.
            assertEquals(Color.rgb(30, 136, 229), ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(1, 1));
            ImageView status = view.findViewById(R.id.status);
            assertEquals(Color.rgb(0, 200, 83), ((BitmapDrawable) status.getDrawable()).getBitmap().getPixel(1, 1));
            try (User chris = new User("chris", 42)) {
                // after the own row the avatars shift by one; an unknown avatar index shows the default
                int chrisRow = row(list, "chris");
                avatar = list.getAdapter().getView(chrisRow, null, list).findViewById(R.id.avatar);
                // Index 42 has no avatar, so the default grey shows.
                assertEquals(Color.rgb(117, 117, 117), ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(1, 1));
            }

            list.performItemClick(view, bobsRow, 0);
            assertArrayEquals(new String[] {"1", "request", "alice"}, bob.await("request"));
            // A reply is four lines: "users", the addressee, the command and its value.
            bob.send("users", "alice", "response", "declined");
            await(() -> "User bob declined your request".equals(toast()));

            list.performItemClick(view, bobsRow, 0);
            bob.await("request");
            bob.send("users", "alice", "response", "accepted");
            // After an accepted request, alice's positive button sends color white to bob and
            // starts her game as white.
            press(AlertDialog.BUTTON_POSITIVE);
            assertArrayEquals(new String[] {"1", "color", "white"}, bob.await("color"));
            Intent droid = startedGame();
            assertTrue(droid.getBooleanExtra("playWhite", false));
            // socket_value holds the user's own name and socket_valuetwo holds the opponent's.
            assertEquals("alice", droid.getStringExtra("socket_value"));
            assertEquals("bob", droid.getStringExtra("socket_valuetwo"));
            assertTrue(alice.isFinishing());
        }
    }

    @Test
    public void aRequestFromAnotherUserIsAcceptedAndStartsTheGame() throws Exception {
        try (User dave = new User("dave", 1)) {
            FriendsActivty carol = friends("carol", 0);
            row(carol.findViewById(R.id.list_friends), "dave");
            dave.send("users", "carol", "request");
            press(AlertDialog.BUTTON_NEGATIVE);
            assertArrayEquals(new String[] {"1", "response", "declined"}, dave.await("response"));
            NotificationManager notifications = (NotificationManager) carol.getSystemService(Context.NOTIFICATION_SERVICE);
            // The incoming request also posted exactly one notification.
            assertEquals(1, shadowOf(notifications).size());

            dave.send("users", "carol", "request");
            press(AlertDialog.BUTTON_POSITIVE);
            assertArrayEquals(new String[] {"1", "response", "accepted"}, dave.await("response"));
            dave.send("users", "carol", "color", "white");
            press(AlertDialog.BUTTON_POSITIVE);
            Intent droid = startedGame();
            // dave chose white, so carol's game starts with playWhite false.
            assertFalse(droid.getBooleanExtra("playWhite", true));
            assertEquals("carol", droid.getStringExtra("socket_value"));
            assertEquals("dave", droid.getStringExtra("socket_valuetwo"));
        }
    }

    @Test
    public void aloneTheListIsEmptyTheHeartbeatAnswersAndBackLeaves() throws Exception {
        FriendsActivty erin = friends("erin", 0);
        await(() -> "No users online".equals(toast()));
        // The heartbeat server received first erin's name and then PONG.
        receivedLine("heartbeat< erin");
        receivedLine("heartbeat< PONG");
        Ui.await(() -> erin.out != null);
        erin.onBackPressed();
        // Back sends remove to the users server.
        receivedLine("users< remove");
    }

    @Test
    public void anUnreachableServerIsReportedAndBackStillLeaves() throws Exception {
        // With the proxy host unreachable the connectivity check fails, which gives the internet
        // toast.
        unreachable("http.proxyHost", () -> {
            friends("ivan", 0);
            await(() -> "Please check your internet connection".equals(toast()));
        });
        // the check passes, but the game server refuses the connection
        unreachable("chess.server", () -> {
            FriendsActivty ivan = friends("ivan", 0);
            await(() -> "Due to a technical failure, cannot connect to the server. Please try again later".equals(toast()));
            ivan.onBackPressed();
        });
    }

    @Test
    public void aNameAlreadyOnlineGoesBackToTheMainScreen() throws Exception {
        try (User first = new User("frank", 0)) {
            FriendsActivty second = friends("frank", 0);
            // A name that is already online sends the app back to ChessAutomated and finishes this
            // screen.
            assertEquals(ChessAutomated.class.getName(), started().getComponent().getClassName());
            assertTrue(second.isFinishing());
        }
    }

    @Test
    public void onlineListsTheNamesTheServerSends() throws Exception {
        try (User grace = new User("grace", 0)) {
            Online online = Robolectric.buildActivity(Online.class).setup().get();
            ListView list = online.findViewById(R.id.list_friends);
            await(() -> list.getAdapter() != null);
            ListAdapter names = list.getAdapter();
            assertTrue(names.getCount() >= 1);
            boolean listed = false;
            // The list may hold other names too, so grace is searched for rather than expected at
            // a fixed row.
            for (int i = 0; i < names.getCount(); i++) listed |= "grace".equals(names.getItem(i));
            assertTrue(listed);
            receivedLine("online< fcheck");
        }
        // From here on AsyncTasks run at once on the calling thread, so the failed load finishes
        // inside setup and the adapter can be checked right after.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        unreachable("chess.server", () -> {
            Online alone = Robolectric.buildActivity(Online.class).setup().get();
            assertNull(((ListView) alone.findViewById(R.id.list_friends)).getAdapter());
        });
    }

    @Test
    public void logoutSendsTheUserAndAvatarToTheServer() throws Exception {
        prefs().edit().putBoolean("login", true).putString("username", "heidi").putInt("avatarpos", 3).commit();
        List<Runnable> tasks = new ArrayList<>();
        // Tasks are queued instead of run, so the logout task can be run after the activity is
        // destroyed.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        ActivityController<ChessAutomated> chess = Robolectric.buildActivity(ChessAutomated.class).setup();
        ((ListView) chess.get().findViewById(R.id.userList)).performItemClick(null, 0, 0);
        // the screen is gone before the task runs
        chess.pause().stop().destroy();
        assertEquals(1, tasks.size());
        tasks.get(0).run();
        // Logout posts the user name and the avatar index as form fields to update_user.php.
        receivedLine("update_user.php< user_name=heidi&picture=3");
        // The login flag is cleared, so it reads false even with true as the default.
        assertFalse(prefs().getBoolean("login", true));
    }
}
