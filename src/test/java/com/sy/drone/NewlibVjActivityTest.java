/*
 * Drives the new-library live view on Robolectric against the LogicWiFi board. Each test starts
 * from connected(), which empties the local photo and video folders, builds the activity and waits
 * for its isConnect flag. The first test follows one session: a frame arrives, a photo is taken, a
 * recording starts and stops, the file list opens, and leaving disconnects the board. The other
 * tests check that recording ends on a board-side stop or on pause, and that a horizontal drag
 * changes the picture's rotation. The GL renderer is driven by hand with the no-op GL, because the
 * host has none.
 */
package com.sy.drone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zenvevan.ffcamlib.NewlibVjActivity;
import com.zenvevan.lgwifilib.LogicWiFi;
import com.zenvevan.lgwifiutils.LgPlayGlView;
import com.zenvevan.tyco.R;
import com.zenvevan.utils.FileManageSys;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public class NewlibVjActivityTest extends AppTestBase {

    /** The host has no GL: a GL10 that does nothing stands in for the render thread's. */
    private static final GL10 NO_GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[] {GL10.class}, (proxy, method, args) -> null);

    /**
     * Held so a test can take the activity that connected() built through pause, stop and destroy.
     */
    private ActivityController<NewlibVjActivity> controller;

    /**
     * The folders are emptied first so that the later checks for exactly one .jpg or .mp4 count
     * only this test's files.
     */
    private NewlibVjActivity connected() {
        for (String folder : new String[] {FileManageSys.get_snapshot_path(), FileManageSys.get_record_path()}) {
            for (File file : list(folder, "")) {
                file.delete();
            }
        }
        controller = Robolectric.buildActivity(NewlibVjActivity.class).setup();
        NewlibVjActivity live = controller.get();
        waitFor("the connection", () -> field(live, "isConnect"));
        return live;
    }

    /**
     * Walks the view's private renderer through surface creation and sizing (X by Y), as a render
     * thread would, so onDrawFrame and touch handling can then be called directly.
     */
    private static GLSurfaceView.Renderer renderer(LgPlayGlView view) {
        GLSurfaceView.Renderer renderer = field(view, "mRenderer");
        renderer.onSurfaceCreated(NO_GL, null);
        renderer.onSurfaceChanged(NO_GL, X, Y);
        return renderer;
    }

    @Test
    public void drawsFramesTakesPhotosAndRecords() {
        NewlibVjActivity live = connected();
        LogicWiFi board = LogicWiFi.getInstance();
        LgPlayGlView view = live.findViewById(R.id.glview_vga);
        // The test takes the view's private width reaching 320 as the sign that a frame has
        // arrived.
        waitFor("a frame", () -> (int) field(view, "width") == 320);

        live.findViewById(R.id.take_photo_vga).performClick();
        assertEquals(1, list(FileManageSys.get_snapshot_path(), ".jpg").length);
        // The same photo must also land in the photo folder under the path in the lgwifi.sdcard
        // system property.
        assertEquals(1, list(System.getProperty("lgwifi.sdcard") + "/photo", ".jpg").length);
        assertEquals("Save successfully ...", ShadowToast.getTextOfLatestToast());
        View flash = live.findViewById(R.id.iv_p);
        assertEquals(View.VISIBLE, flash.getVisibility());
        // The flash view is visible right after the click and must hide itself later without
        // further input.
        waitFor("the flash", () -> flash.getVisibility() == View.GONE);

        TextView time = live.findViewById(R.id.record_time_vga);
        live.findViewById(R.id.record_vga).performClick();
        // RecordState reads 1 while recording and 0 once stopped.
        assertEquals(1, board.RecordState());
        File[] videos = list(FileManageSys.get_record_path(), ".mp4");
        assertEquals(1, videos.length);
        // The next frame drawn is the recording's thumbnail.
        renderer(view).onDrawFrame(NO_GL);
        // The thumbnail takes the video's path with .jpg in place of .mp4, so x.mp4 gets x.jpg.
        assertTrue(new File(videos[0].getPath().replace(".mp4", ".jpg")).exists());
        // The timer text must reach 00:01 after one second of recording.
        waitFor("a second of recording", () -> "00:01".equals(time.getText().toString()));

        live.findViewById(R.id.record_vga).performClick();
        assertEquals(0, board.RecordState());
        assertEquals(View.GONE, time.getVisibility());
        // The video file holds data only once the recording has been closed.
        assertTrue(videos[0].length() > 0);

        live.findViewById(R.id.files_vga).performClick();
        assertEquals(FilesActivity.class.getName(),
                shadowOf(live).getNextStartedActivity().getComponent().getClassName());
        live.findViewById(R.id.back_vga).performClick();
        assertTrue(live.isFinishing());
        // Destroying the activity must leave the board disconnected, with IsConnect at 0.
        controller.pause().stop().destroy();
        assertEquals(0, board.IsConnect());
    }

    @Test
    public void recordingStopsOnADisconnectAndWhenLeaving() {
        NewlibVjActivity live = connected();
        LogicWiFi board = LogicWiFi.getInstance();
        live.findViewById(R.id.record_vga).performClick();
        assertEquals(1, board.RecordState());
        // A stop from the board side, with no click, must end the recording.
        board.StopPlay();
        waitFor("the stop", () -> board.RecordState() == 0);

        // Playback is restarted so the pause case below starts from a live connection.
        board.StartPlay(0, 0);
        waitFor("the connection", () -> board.IsConnect() == 1);
        live.findViewById(R.id.record_vga).performClick();
        assertEquals(1, board.RecordState());
        // Pausing alone must stop the recording.
        controller.pause();
        assertEquals(0, board.RecordState());
    }

    @Test
    public void aDragRotatesThePicture() {
        NewlibVjActivity live = connected();
        LgPlayGlView view = live.findViewById(R.id.glview_vga);
        // The renderer is sized first so the view has surface dimensions before the touches
        // arrive.
        renderer(view);
        long now = SystemClock.uptimeMillis();
        // A drag on the line y = 200, from x 400 to 300 and then to 150, moves 250 pixels to the
        // left in two steps.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 300, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 150, 200, 0));
        assertNotEquals(0.0, view.glOpGl.Rotate, 0.0);
        // The rotation must change, and the test also rules out NaN, which would not equal 0
        // either.
        assertFalse(Double.isNaN(view.glOpGl.Rotate));
    }
}
