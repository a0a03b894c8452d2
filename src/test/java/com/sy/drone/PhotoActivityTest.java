/*
 * Checks the photo screen: it lists only the .jpg files in the snapshot folder, newest first,
 * opens a tapped photo in an image viewer, and deletes the marked photos after a confirmation
 * dialog. The files are created through the folder test base before the activity starts.
 */
package com.sy.drone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;

import com.zenvevan.tyco.R;
import com.zenvevan.utils.FileManageSys;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class PhotoActivityTest extends FolderTestBase {

    @Test
    public void showsThePhotosNewestFirstOpensOneAndDeletesTheMarkedOnes() throws Exception {
        File photos = clean(FileManageSys.get_snapshot_path());
        // The two photos differ only in the last argument, which is larger for new.jpg, and
        // new.jpg is expected first; note.txt must be left out, so the grid shows 2 items.
        File old = put(photos, "old.jpg", 10, 1_000_000);
        File fresh = put(photos, "new.jpg", 10, 2_000_000);
        put(photos, "note.txt", 10, 3_000_000);

        PhotoActivity screen = Robolectric.buildActivity(PhotoActivity.class).setup().get();
        GridView grid = screen.findViewById(R.id.photo_files_grid_view);
        waitFor("the photos", () -> grid.getCount() == 2);
        assertEquals(0, at(grid, "new.jpg"));

        tap(grid, 0);
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("file://" + fresh.getAbsolutePath(), view.getDataString());
        assertEquals("image/*", view.getType());

        screen.findViewById(R.id.select).performClick();
        // Delete with nothing marked only shows the "Select Picture" toast.
        screen.findViewById(R.id.delete).performClick();
        assertEquals("Select Picture", ShadowToast.getTextOfLatestToast());
        // Position 1 is old.jpg, because the list puts the newest first.
        tap(grid, 1);
        screen.findViewById(R.id.delete).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Tips", shadowOf(ask).getTitle());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the deletion", () -> !old.exists());
        assertTrue(fresh.exists());
        // Only the unmarked, newer photo remains, both on disk and in the adapter.
        assertEquals(1, grid.getAdapter().getCount());
    }
}
