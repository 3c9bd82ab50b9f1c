package com.talriza.chess;

import android.app.Activity;
import android.view.ViewGroup;

import com.dorvolio.twoplayer.SocketReciever;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.petero.droidfish.DroidFish;
import org.petero.droidfish.activities.Preferences;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void everyActivityOpensWithItsLayout() {
        List<Class<? extends Activity>> screens = Arrays.asList(SplashScreensActivity.class, Login.class,
                ChessAutomated.class, FriendsActivty.class, Online.class, About.class, Activity_developer.class,
                MultiChooser.class, InitiatorBox.class, MultiplayerLayout.class, CallSocket.class,
                SocketReciever.class, DroidFish.class);
        for (Class<? extends Activity> screen : screens) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            ViewGroup content = activity.findViewById(android.R.id.content);
            assertTrue(screen.getSimpleName(), content.getChildCount() > 0);
        }
        Robolectric.buildActivity(Preferences.class).setup();
    }
}
