/*
 * Robolectric tests that drive each screen the way a user would, through the Ui helpers. They tap
 * a view by its visible text, then read what resulted: the next started intent, the latest toast,
 * the latest dialog, or the default shared preferences. Each test builds fresh activities with
 * setup(), which runs the lifecycle up to a resumed, visible screen. The @Before step resets two
 * static fields of ChessAutomated, so tests do not depend on the order they run in.
 */
package com.talriza.chess;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvolio.twoplayer.SocketReciever;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.petero.droidfish.DroidFish;
import org.petero.droidfish.activities.Preferences;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.talriza.chess.Ui.click;
import static com.talriza.chess.Ui.nextScreen;
import static com.talriza.chess.Ui.prefs;
import static com.talriza.chess.Ui.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void noBoard() {
        // Tests such as the board-mode one set this static to true, so it is put back to false
        // before every test.
        ChessAutomated.withBoard = false;
        ChessAutomated.mmSocket = null;
    }

    @Test
    public void everyActivityOpensWithItsLayout() {
        // Each screen here is expected to set some content view; a failure names the class through
        // the assertion message.
        List<Class<? extends Activity>> screens = Arrays.asList(SplashScreensActivity.class, Login.class,
                ChessAutomated.class, FriendsActivty.class, Online.class, About.class, Activity_developer.class,
                MultiChooser.class, InitiatorBox.class, MultiplayerLayout.class, CallSocket.class,
                SocketReciever.class, DroidFish.class);
        for (Class<? extends Activity> screen : screens) {
            // setup() runs create, start and resume, so layout inflation and any work done in
            // those callbacks happen here.
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            ViewGroup content = activity.findViewById(android.R.id.content);
            assertTrue(screen.getSimpleName(), content.getChildCount() > 0);
        }
        // Preferences sets no content view, so it is only built, which checks that it starts
        // without throwing.
        Robolectric.buildActivity(Preferences.class).setup();
    }

    @Test
    public void splashOpensLoginOrTheMainScreenWhenTheFadeEnds() {
        SplashScreensActivity splash = Robolectric.buildActivity(SplashScreensActivity.class).setup().get();
        // This moves the main looper's clock forward two seconds, so the splash's delayed step
        // runs without real waiting.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // With no "login" key in the default preferences, the splash goes to Login.
        assertEquals(Login.class.getName(), nextScreen().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // commit() writes at once, so the second splash, built next, sees login=true and goes to
        // the main screen instead. The first nextScreen() call has already taken the Login intent,
        // so the next call sees only the new one.
        prefs().edit().putBoolean("login", true).commit();
        Robolectric.buildActivity(SplashScreensActivity.class).setup();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(ChessAutomated.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void splashShortcutsStartDroidFish() {
        SplashScreensActivity splash = Robolectric.buildActivity(SplashScreensActivity.class).setup().get();
        // The click finds the first TextView whose text equals "White"; the intent's extra alone
        // is checked here, and the target class is checked for "Computer".
        click(splash, "White");
        assertEquals("White", nextScreen().getStringExtra("gameType"));
        click(splash, "Computer");
        Intent droid = nextScreen();
        assertEquals(DroidFish.class.getName(), droid.getComponent().getClassName());
        assertEquals("Computer", droid.getStringExtra("gameType"));
    }

    @Test
    public void loginRefusesAnEmptyNameAndSavesAName() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        click(login, "Login");
        // An empty field gives this toast. The next assertion checks that the "login" key is
        // absent altogether, not just false.
        assertEquals("Please enter a username", toast());
        assertFalse(prefs().contains("login"));

        ((EditText) login.findViewById(R.id.username)).setText("alice");
        click(login, "Login");
        // The name is saved in the default preferences, and it is also passed to the main screen
        // as the "username" extra.
        assertTrue(prefs().getBoolean("login", false));
        assertEquals("alice", prefs().getString("username", null));
        Intent chess = nextScreen();
        assertEquals(ChessAutomated.class.getName(), chess.getComponent().getClassName());
        assertEquals("alice", chess.getStringExtra("username"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void mainScreenSwitchSavesTheModeAndShowsItsViews() {
        // Set before creation so the switch starts checked and the board views show.
        ChessAutomated.withBoard = true;
        ActivityController<ChessAutomated> controller = Robolectric.buildActivity(ChessAutomated.class).setup();
        ChessAutomated chess = controller.get();
        assertEquals("Chess Board", chess.getSupportActionBar().getTitle().toString());
        SwitchCompat toggler = chess.findViewById(R.id.toggler);
        assertTrue(toggler.isChecked());
        assertEquals(View.VISIBLE, chess.findViewById(R.id.viewgame).getVisibility());
        assertEquals(View.GONE, chess.findViewById(R.id.withoutBoardLayout).getVisibility());

        // Unchecking the switch clears the static flag at once and swaps which of the two layouts
        // is visible.
        toggler.performClick();
        assertFalse(ChessAutomated.withBoard);
        assertEquals(View.GONE, chess.findViewById(R.id.viewgame).getVisibility());
        assertEquals(View.VISIBLE, chess.findViewById(R.id.withoutBoardLayout).getVisibility());
        // The mode reaches the "MyPrefs" file only once the activity is paused; that file is
        // separate from the default preferences that prefs() reads.
        controller.pause();
        assertFalse(chess.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getBoolean("withBoard", true));

        // The static is forced back to true, yet the new activity shows the saved "off" mode, so
        // the saved value wins when the screen is created.
        ChessAutomated.withBoard = true;
        ChessAutomated again = Robolectric.buildActivity(ChessAutomated.class).setup().get();
        assertFalse(((SwitchCompat) again.findViewById(R.id.toggler)).isChecked());
        assertEquals(View.VISIBLE, again.findViewById(R.id.withoutBoardLayout).getVisibility());
    }

    @Test
    public void gameModesOpenTheirScreens() throws InterruptedException {
        Intent started = new Intent().putExtra("username", "alice");
        ChessAutomated chess = Robolectric.buildActivity(ChessAutomated.class, started).setup().get();
        // With no board socket (set to null in @Before), One Player only shows this toast; the
        // trailing space is part of the text matched.
        click(chess, "One Player");
        assertEquals("not connected to board ", toast());
        // This button is clicked by its id rather than by a label.
        chess.findViewById(R.id.instant).performClick();
        assertEquals("White", nextScreen().getStringExtra("gameType"));
        click(chess, "Computer");
        assertEquals("Computer", nextScreen().getStringExtra("gameType"));
        click(chess, "Online");
        Intent friends = nextScreen();
        assertEquals(FriendsActivty.class.getName(), friends.getComponent().getClassName());
        // The username the main screen was started with is passed on under a different key,
        // "sent_name".
        assertEquals("alice", friends.getStringExtra("sent_name"));
        click(chess, "Chat");
        assertEquals(MultiChooser.class.getName(), nextScreen().getComponent().getClassName());
        click(chess, "Menu");
        assertEquals(Preferences.class.getName(), nextScreen().getComponent().getClassName());
        // The options-menu item opens the same screen as the "Menu" button.
        shadowOf(chess).clickMenuItem(R.id.miCompose);
        assertEquals(Preferences.class.getName(), nextScreen().getComponent().getClassName());
        click(chess, "Tournament");
        assertEquals("Coming Soon", toast());
        // assertExits installs a SecurityManager that counts any System.exit, refuses it and waits
        // up to five seconds, so the test run survives.
        Ui.assertExits(() -> click(chess, "Exit"));

        // A fresh activity starts with no earlier back press: the first press only warns, and the
        // second ends the process.
        ChessAutomated other = Robolectric.buildActivity(ChessAutomated.class).setup().get();
        other.onBackPressed();
        assertEquals("Please click BACK again to exit", toast());
        Ui.assertExits(other::onBackPressed);
    }

    @Test
    public void drawerShowsTheUserAndPicksAnAvatar() {
        // Both values are stored before creation so the drawer header reads them in onCreate.
        prefs().edit().putString("username", "alice").putInt("avatarpos", 4).commit();
        ChessAutomated chess = Robolectric.buildActivity(ChessAutomated.class).setup().get();
        ImageView avatar = chess.findViewById(R.id.imageButton1);
        // The avatar chosen for index 4 is checked by the colour of one pixel of its bitmap.
        assertEquals(Color.rgb(57, 73, 171), ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(1, 1));
        assertEquals("alice", ((TextView) chess.findViewById(R.id.tv_name)).getText().toString());

        ((DrawerLayout) chess.findViewById(R.id.drawer)).openDrawer(Gravity.START, false);
        // The drawer is opened without animation, so the board name can be read at once.
        assertEquals("Board No: Chess Automated xyz", ((TextView) chess.findViewById(R.id.boardname)).getText().toString());

        // Tapping the avatar opens a dialog with a grid; ShadowDialog returns the most recently
        // shown one.
        avatar.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        GridView grid = picker.findViewById(R.id.gridview);
        assertEquals(11, grid.getAdapter().getCount());
        // Picking position 2 saves it, then the screen starts itself again and finishes, so the
        // new avatar is shown.
        grid.performItemClick(null, 2, 0);
        assertEquals(2, prefs().getInt("avatarpos", 0));
        assertEquals(ChessAutomated.class.getName(), nextScreen().getComponent().getClassName());
        assertTrue(chess.isFinishing());
    }

    @Test
    public void drawerListOpensAboutAndLogsOut() {
        // The user is marked as logged in, so that logging out from the list has a state to leave.
        prefs().edit().putBoolean("login", true).commit();
        ChessAutomated chess = Robolectric.buildActivity(ChessAutomated.class).setup().get();
        ListView list = chess.findViewById(R.id.userList);
        // Position 1 of the drawer list opens About; position 0 logs out, going back to the splash
        // and finishing this screen.
        list.performItemClick(null, 1, 0);
        assertEquals(About.class.getName(), nextScreen().getComponent().getClassName());
        list.performItemClick(null, 0, 0);
        assertEquals(SplashScreensActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertTrue(chess.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheDeveloperScreen() {
        About about = Robolectric.buildActivity(About.class).setup().get();
        String text = ((TextView) about.findViewById(R.id.textView1)).getText().toString();
        // The whole text is the failure message, so a mismatch shows what was displayed.
        assertTrue(text, text.contains("Version Name:2.0") && text.contains("Version Code: 22"));
        click(about, "Developer");
        assertEquals(Activity_developer.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void callSocketShowsItsProgressWhileSwitchedOn() {
        Robolectric.buildActivity(CallSocket.class).setup();
        // CallSocket shows its dialog during setup, so the latest dialog is the progress one and
        // is still showing.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertTrue(progress.isIndeterminate());
    }
}
