/*
 * Opens FilesActivity on the phone's folders and on the board's card and reads its layout children
 * by index: 0 and 1 open the photo and video screens, 2 and 3 show the photo and recording counts,
 * and 4 closes it. On the phone only the two .jpg photos count, and two of the three recordings,
 * matching the two that have a same-named .jpg. Reached from the new live view's SD button, the
 * same screen counts the card's files and opens the TF screens instead.
 */
package com.sy.drone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.zenvevan.ffcamlib.NewlibVjActivity;
import com.zenvevan.tyco.R;
import com.zenvevan.utils.FileManageSys;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class FilesActivityTest extends FolderTestBase {

    private static String count(FilesActivity files, int child) {
        return ((TextView) files.layout.getChildAt(child)).getText().toString();
    }

    private static String open(FilesActivity files, int child) {
        files.layout.getChildAt(child).performClick();
        return shadowOf(files).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void countsThePhonesPhotosAndRecordingsWithThumbnailsAndOpensThem() throws Exception {
        File photos = clean(FileManageSys.get_snapshot_path());
        put(photos, "a.jpg", 10, 1000);
        put(photos, "b.jpg", 10, 1000);
        put(photos, "c.png", 10, 1000);
        File records = clean(FileManageSys.get_record_path());
        put(records, "r1.mp4", 10, 1000);
        put(records, "r1.jpg", 10, 1000);
        put(records, "r2.mov", 10, 1000);
        put(records, "r2.jpg", 10, 1000);
        put(records, "r3.mov", 10, 1000);

        FilesActivity files = Robolectric.buildActivity(FilesActivity.class).setup().get();
        // The counts fill in from background work, so the test waits for the recording count to
        // leave "0" before reading both.
        waitFor("the counts", () -> !count(files, 3).equals("0"));
        assertEquals("2", count(files, 2));
        assertEquals("2", count(files, 3));

        assertEquals(PhotoActivity.class.getName(), open(files, 0));
        assertEquals(VideoActivity.class.getName(), open(files, 1));
        files.layout.getChildAt(4).performClick();
        assertTrue(files.isFinishing());
    }

    @Test
    public void theNewLiveViewsSdButtonShowsTheBoardsCardAndOpensItsScreens() throws Exception {
        // These go in the board's card folder, whose root AppTestBase sets through the
        // lgwifi.sdcard property.
        put(card("photo"), "IMG_1.jpg", 10, 1000);
        put(card("photo"), "IMG_2.jpg", 10, 1000);
        put(card("photo"), "IMG_3.jpg", 10, 1000);
        put(card("record"), "REC_1.mov", 10, 1000);
        NewlibVjActivity live = Robolectric.buildActivity(NewlibVjActivity.class).setup().get();
        // Tapping waits until the live view's private isConnect turns true.
        waitFor("the connection", () -> field(live, "isConnect"));
        live.findViewById(R.id.sdfiles_vga).performClick();

        Intent intent = shadowOf(live).getNextStartedActivity();
        // The intent the live view started is replayed into a new FilesActivity, so whatever it
        // carries selects the card's screens.
        FilesActivity files = Robolectric.buildActivity(FilesActivity.class, intent).setup().get();
        waitFor("the card's counts", () -> !count(files, 2).equals("0"));
        assertEquals("3", count(files, 2));
        assertEquals("1", count(files, 3));

        assertEquals(TFPhotoActivity.class.getName(), open(files, 0));
        assertEquals(TFVideoActivity.class.getName(), open(files, 1));
    }
}
