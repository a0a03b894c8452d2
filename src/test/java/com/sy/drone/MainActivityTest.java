/*
 * Drives MainActivity's start button under each library choice. jsmode is set once the old
 * camera's reply has been read, so it is reset before each test to keep an earlier reply from
 * leaking in; savedMode reads the "mode" preference, 2 when absent. The tests cover layout and the
 * help links, the new library opening NewlibVjActivity with mode 3 saved, the old library opening
 * OldlibVjActivity only when the camera reports mode 3, empty or unparsable replies leaving start
 * inert without crashing, and falling back to the last saved library when the camera does not
 * answer.
 */
package com.sy.drone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.zenvevan.ffcamlib.NewlibVjActivity;
import com.zenvevan.tyco.R;
import com.zenvevan.utils.FileManageSys;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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
        // With a height of 480 the start icon is 184 wide (480 * 0.12 * 3.2) and the main icon 185
        // tall (480 * 0.386).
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
        // The new library sets the private mMaxResolution in the background, so start is tapped
        // only once it is non-zero.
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
        // The old live view is launched after background work, so the test waits for mode 1 to be
        // saved before reading the started intent.
        waitFor("the live view", () -> savedMode() == 1);
        assertEquals(OldlibVjActivity.class.getName(), next(main));
    }

    @Test
    public void oldLibraryWithOtherModesStaysPut() throws Exception {
        useOldCamera(newFolder("card"), 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the camera's reply", () -> MainActivity.jsmode != null);

        main.findViewById(R.id.starticonv).performClick();
        // A missing launch has no event to wait for, so time is simply let pass before checking
        // that nothing started.
        settle(100);
        assertEquals(null, next(main));
    }

    @Test
    public void anEmptyOrUnreadableReplyLeavesNoModeAndStartStaysPut() throws Exception {
        useOldCamera(newFolder("card"), 3);
        // A second server on loopback answers every path with 200 and the current reply[0]; for an
        // empty body the length -1 tells HttpServer to send no body. Pointing drone.host at it
        // makes MainActivity read these replies.
        HttpServer device = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String[] reply = {""};
        device.createContext("/", exchange -> {
            byte[] body = reply[0].getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        device.start();
        System.setProperty("drone.host", "127.0.0.1:" + device.getAddress().getPort());
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on the app's background threads are collected here, so a parse crash
        // fails the empty-list check instead of going unseen; the previous handler is restored in
        // finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            for (String body : new String[] {"", "not json"}) {
                reply[0] = body;
                MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
                // The private buffer turns non-null once the reply has been read; settling
                // afterwards lets its handling finish before the tap.
                waitFor("the reply", () -> field(main, "buffer") != null);
                settle(100);
                main.findViewById(R.id.starticonv).performClick();
                settle(100);
                assertEquals(null, next(main));
            }
            assertEquals("[]", crashes.toString());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
            device.stop(0);
        }
    }

    @Test
    public void withoutAReplyOpensTheLastSavedLibrary() throws Exception {
        useOldCamera(newFolder("card"), 3);
        // With the server stopped the host points at a closed port, so no reply comes and the
        // saved mode 1 decides; a log under "preboardtype" marks that this path has run.
        server.stop();
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("mode", 1).commit();
        MainActivity old = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("no reply", () -> !ShadowLog.getLogsForTag("preboardtype").isEmpty());
        old.findViewById(R.id.starticonv).performClick();
        waitFor("the old live view", () -> shadowOf(old).peekNextStartedActivity() != null);
        Intent intent = shadowOf(old).getNextStartedActivity();
        assertEquals(OldlibVjActivity.class.getName(), intent.getComponent().getClassName());
        // Earlier photos are removed so that exactly one .jpg proves the take-photo button worked.
        for (File photo : list(FileManageSys.get_snapshot_path(), "")) {
            photo.delete();
        }
        OldlibVjActivity live = Robolectric.buildActivity(OldlibVjActivity.class, intent).setup().get();
        // The photo is taken only after camera.lastMap is set, the sign that video has arrived.
        waitFor("video", () -> MyApplication.camera.lastMap != null);
        live.findViewById(R.id.take_photo_vga).performClick();
        waitFor("the photo", () -> list(FileManageSys.get_snapshot_path(), ".jpg").length == 1);

        // With mode 4 saved and still no reply, newipbool turns true and start opens the new live
        // view; afterwards the saved mode must not be 2.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("mode", 4).commit();
        MainActivity last = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("no reply", () -> (boolean) field(last, "newipbool"));
        last.findViewById(R.id.starticonv).performClick();
        assertEquals(NewlibVjActivity.class.getName(), next(last));
        assertNotEquals(2, savedMode());
    }
}
