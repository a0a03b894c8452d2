/*
 * Drives the old-library live view against the camera served by the base class from a card folder.
 * playing() sets up that camera, empties the local folders and waits for a connection and a first
 * frame map. The first test takes a snapshot, which must be stored both locally and on the card,
 * records for a second with a cover image, opens the file list and leaves. The second test checks
 * that recording stops on a lost connection and on pause, and that a closed activity unregisters
 * its Wi-Fi receiver.
 */
package com.sy.drone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.zenvevan.tyco.R;
import com.zenvevan.utils.FileManageSys;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;

public class OldlibVjActivityTest extends AppTestBase {

    private static void clear(String folder) {
        for (File file : list(folder, "")) {
            file.delete();
        }
    }

    /**
     * The wait holds until the activity's private isConnect is true and the shared camera's
     * lastMap is set, so the tests below start with video playing.
     */
    private OldlibVjActivity playing() throws Exception {
        useOldCamera(newFolder("card"), 3);
        clear(FileManageSys.get_snapshot_path());
        clear(FileManageSys.get_record_path());
        OldlibVjActivity live = Robolectric.buildActivity(OldlibVjActivity.class).setup().get();
        waitFor("video", () -> (boolean) field(live, "isConnect") && MyApplication.camera.lastMap != null);
        return live;
    }

    @Test
    public void connectsPlaysSnapsAndRecords() throws Exception {
        OldlibVjActivity live = playing();
        // The server's card folder is read so the test can check the camera-side copy of the
        // snapshot.
        File card = field(server, "card");

        live.findViewById(R.id.take_photo_vga).performClick();
        // The snapshot must appear both in the phone's folder and under the card's snapshot
        // folder.
        waitFor("the snapshots", () -> list(FileManageSys.get_snapshot_path(), ".jpg").length == 1
                && list(card + "/snapshot", ".jpg").length == 1);

        TextView time = live.findViewById(R.id.record_time_vga);
        live.findViewById(R.id.record_vga).performClick();
        waitFor("a second of recording", () -> "00:01".equals(time.getText().toString()));
        live.findViewById(R.id.record_vga).performClick();
        // The timer hides only once the recording has ended, which makes it the signal to wait
        // for.
        waitFor("the end of the recording", () -> time.getVisibility() == View.GONE);

        File[] videos = list(FileManageSys.get_record_path(), ".mp4");
        assertEquals(1, videos.length);
        assertTrue(videos[0].length() > 0);
        String cover = videos[0].getPath().replace(".mp4", ".jpg");
        // The cover image sits beside the video with the same name and .jpg in place of .mp4.
        assertTrue(new File(cover).exists());

        live.findViewById(R.id.files_vga).performClick();
        assertEquals(FilesActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(live).getNextStartedActivity().getComponent().getClassName());
        live.findViewById(R.id.back_vga).performClick();
        assertTrue(live.isFinishing());
    }

    @Test
    public void recordingStopsOnALostConnectionAndWhenLeaving() throws Exception {
        OldlibVjActivity live = playing();
        CameraManage camera = MyApplication.camera;

        live.findViewById(R.id.record_vga).performClick();
        assertTrue(camera.record_status());
        // A connection callback with the values 0 and 5 must end both the recording and playback.
        camera.on_connect(0, 5);
        waitFor("the stop", () -> !camera.record_status() && !CameraManage.play_status);

        // A second activity is built and the camera reconnected, so that the pause case starts
        // from live video.
        ActivityController<OldlibVjActivity> again = Robolectric.buildActivity(OldlibVjActivity.class).setup();
        camera.connect();
        waitFor("video", () -> CameraManage.play_status);
        again.get().findViewById(R.id.record_vga).performClick();
        assertTrue(camera.record_status());
        again.pause();
        // Pausing alone must end the recording.
        assertTrue(!camera.record_status());

        // Opened while connected, then left: its Wi-Fi receiver goes too.
        ActivityController<OldlibVjActivity> connected = Robolectric.buildActivity(OldlibVjActivity.class).setup();
        // The receiver is captured before destroy so its absence can be checked afterwards.
        Object receiver = field(connected.get(), "wifistatereceiver");
        connected.pause().stop().destroy();
        // No registered receiver may still be the one this activity held.
        for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertNotSame(receiver, registered.getBroadcastReceiver());
        }
    }
}
