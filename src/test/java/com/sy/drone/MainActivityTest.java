package com.sy.drone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.zenvevan.ffcamlib.NewlibVjActivity;
import com.zenvevan.tyco.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends AppTestBase {

    @Before
    public void forgetTheReply() {
        MainActivity.jsmode = null;
    }

    private static String next(MainActivity main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static int savedMode() {
        return PreferenceManager.getDefaultSharedPreferences(app()).getInt("mode", 2);
    }

    @Test
    public void laysOutItsIconsAndOpensHelpAndTheHelpVideo() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int height = MainActivity.height;
        assertEquals((int) (height * 0.12 * 3.2), main.findViewById(R.id.starticonv).getLayoutParams().width);
        assertEquals((int) (height * 0.386), main.findViewById(R.id.mainiconv).getLayoutParams().height);

        main.findViewById(R.id.helpiconv).performClick();
        assertEquals(HelpActivity.class.getName(), next(main));
        main.findViewById(R.id.videoiconv).performClick();
        assertEquals(MainVideoPlayer.class.getName(), next(main));
    }

    @Test
    public void newLibraryPlaysReadsTheResolutionAndStartsTheNewLiveView() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        waitFor("status 1", () -> (int) field(main, "mMaxResolution") != 0);

        main.findViewById(R.id.starticonv).performClick();
        assertEquals(3, savedMode());
        assertEquals(NewlibVjActivity.class.getName(), next(main));
        controller.pause();
    }

    @Test
    public void oldLibraryStartsTheOldLiveViewOnModeThree() throws Exception {
        useOldCamera(newFolder("card"), 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the camera's reply", () -> MainActivity.jsmode != null);

        main.findViewById(R.id.starticonv).performClick();
        waitFor("the live view", () -> savedMode() == 1);
        assertEquals(OldlibVjActivity.class.getName(), next(main));
    }

    @Test
    public void oldLibraryWithOtherModesStaysPut() throws Exception {
        useOldCamera(newFolder("card"), 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the camera's reply", () -> MainActivity.jsmode != null);

        main.findViewById(R.id.starticonv).performClick();
        settle(100);
        assertEquals(null, next(main));
    }

    @Test
    public void withoutAReplyOpensTheLastSavedLibrary() throws Exception {
        useOldCamera(newFolder("card"), 3);
        server.stop();
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("mode", 2).commit();
        MainActivity old = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("no reply", () -> field(old, "camera") != MyApplication.camera);
        old.findViewById(R.id.starticonv).performClick();
        waitFor("the old live view", () -> shadowOf(old).peekNextStartedActivity() != null);
        assertEquals(OldlibVjActivity.class.getName(), next(old));

        PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("mode", 4).commit();
        MainActivity last = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("no reply", () -> (boolean) field(last, "newipbool"));
        last.findViewById(R.id.starticonv).performClick();
        assertEquals(NewlibVjActivity.class.getName(), next(last));
        assertNotEquals(2, savedMode());
    }
}
