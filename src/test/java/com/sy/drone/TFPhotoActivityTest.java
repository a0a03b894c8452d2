package com.sy.drone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

public class TFPhotoActivityTest extends FolderTestBase {

    private static String[] names(File dir) {
        String[] names = dir.list();
        Arrays.sort(names);
        return names;
    }

    @Test
    public void downloadsTheCardsPhotosThenShowsOpensAndDeletesThem() throws Exception {
        LogicWiFi board = connectBoard();
        File downloads = clean(board.SdPhotoDlPath);
        put(card("photo"), "IMG_1.jpg", 5000, 1000);
        put(card("photo"), "IMG_2.jpg", 5000, 1000);

        TFPhotoActivity screen = Robolectric.buildActivity(TFPhotoActivity.class).setup().get();
        GridView grid = screen.findViewById(R.id.photo_files_grid_view);
        waitFor("the photos", () -> grid.getCount() == 2);
        assertArrayEquals(new String[] {"IMG_1.jpg", "IMG_2.jpg"}, names(downloads));
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, progress.getMax());
        assertEquals(2, progress.getProgress());
        assertFalse(progress.isShowing());

        tap(grid, at(grid, "IMG_2.jpg"));
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("file://" + new File(downloads, "IMG_2.jpg").getAbsolutePath(), view.getDataString());
        assertEquals("image/*", view.getType());

        screen.findViewById(R.id.select).performClick();
        tap(grid, at(grid, "IMG_1.jpg"));
        screen.findViewById(R.id.delete).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Tips", shadowOf(ask).getTitle());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the deletion", () -> grid.getCount() == 1);
        assertArrayEquals(new String[] {"IMG_2.jpg"}, names(card("photo")));
        assertArrayEquals(new String[] {"IMG_2.jpg"}, names(downloads));
    }

    @Test
    public void anEmptyCardSaysNoPicture() throws Exception {
        LogicWiFi board = connectBoard();
        clean(board.SdPhotoDlPath);
        card("photo").mkdirs();

        TFPhotoActivity screen = Robolectric.buildActivity(TFPhotoActivity.class).setup().get();
        waitFor("the toast", () -> "No Picture".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowDialog.getLatestDialog());

        // A photo listed after the count said none is still fetched, without a dialog.
        put(card("photo"), "IMG_3.jpg", 5000, 1000);
        board.GetSdCarPathInfo(0);
        GridView grid = screen.findViewById(R.id.photo_files_grid_view);
        waitFor("the photo", () -> grid.getCount() == 1);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
