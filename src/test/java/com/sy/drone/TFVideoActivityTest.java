package com.sy.drone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;

import com.zenvevan.lgwifilib.LogicWiFi;
import com.zenvevan.tyco.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class TFVideoActivityTest extends FolderTestBase {

    private static String[] names(File dir) {
        String[] names = dir.list();
        Arrays.sort(names);
        return names;
    }

    /** The player the screen started, and the video it was given. */
    private static String played(TFVideoActivity screen) {
        waitFor("the player", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(MyVideoPlayer.class.getName(), intent.getComponent().getClassName());
        return MyVideoPlayer.uri;
    }

    @Test
    public void fetchesThumbnailsThenDownloadsAndPlaysVideosAndDeletesThem() throws Exception {
        LogicWiFi board = connectBoard();
        File downloads = clean(board.SdRecordDlPath);
        File rec1 = put(card("record"), "REC_1.mov", 300_000, 1000);
        File rec2 = put(card("record"), "REC_2.mov", 300_000, 1000);
        Files.copy(rec2.toPath(), new File(downloads, "REC_2.mov").toPath());

        ActivityController<TFVideoActivity> controller = Robolectric.buildActivity(TFVideoActivity.class).setup();
        TFVideoActivity screen = controller.get();
        GridView grid = screen.findViewById(R.id.photo_files_grid_view);
        waitFor("the thumbnails", () -> grid.getCount() == 2);
        assertArrayEquals(new String[] {"REC_1.mov.jpg", "REC_2.mov", "REC_2.mov.jpg"}, names(downloads));
        ProgressDialog refresh = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, refresh.getMax());
        assertFalse(refresh.isShowing());

        // Downloaded before: plays at once.
        tap(grid, at(grid, "REC_2.mov.jpg"));
        assertEquals(board.SdRecordDlPath + "REC_2.mov", played(screen));
        assertSame(refresh, ShadowDialog.getLatestDialog());

        // Not yet: Download, progress, then plays.
        int one = at(grid, "REC_1.mov.jpg");
        tap(grid, one);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Download", offer.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(board.SdRecordDlPath + "REC_1.mov", played(screen));
        assertEquals(rec1.length(), new File(downloads, "REC_1.mov").length());
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());

        screen.findViewById(R.id.select).performClick();
        tap(grid, one);
        screen.findViewById(R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the deletion", () -> grid.getCount() == 1);
        assertArrayEquals(new String[] {"REC_2.mov"}, names(card("record")));
        assertArrayEquals(new String[] {"REC_2.mov", "REC_2.mov.jpg"}, names(downloads));

        // The deleted one is no longer selected.
        screen.findViewById(R.id.select).performClick();
        screen.findViewById(R.id.delete).performClick();
        assertEquals("Select Picture", ShadowToast.getTextOfLatestToast());

        // Back: the board no longer reports to the screen.
        screen.findViewById(R.id.back).performClick();
        controller.pause().stop().destroy();
        assertNull(field(board, "sdcardFileNoteListener"));
    }
}
