package com.sy.drone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;

import com.zenvevan.tyco.R;
import com.zenvevan.utils.FileManageSys;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

public class VideoActivityTest extends AppTestBase {

    private static File recording(String name, boolean withThumbnail) throws Exception {
        File video = new File(FileManageSys.get_record_path(), name + ".mp4");
        Files.write(video.toPath(), new byte[4096]);
        if (withThumbnail) {
            ImageIO.write(new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB), "jpg",
                    new File(FileManageSys.get_record_path(), name + ".jpg"));
        }
        return video;
    }

    private static void click(GridView grid, int position) {
        View item = grid.getAdapter().getView(position, null, grid);
        grid.getOnItemClickListener().onItemClick(grid, item, position, position);
    }

    @Test
    public void listsRecordingsWithThumbnailsPlaysAndDeletes() throws Exception {
        for (File file : list(FileManageSys.get_record_path(), "")) {
            file.delete();
        }
        File video = recording("a", true);
        recording("b", false);

        VideoActivity screen = Robolectric.buildActivity(VideoActivity.class).setup().get();
        GridView grid = screen.findViewById(R.id.photo_files_grid_view);
        waitFor("the list", () -> grid.getAdapter().getCount() == 1);

        click(grid, 0);
        assertEquals(MyVideoPlayer.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), MyVideoPlayer.uri);

        screen.findViewById(R.id.select).performClick();
        click(grid, 0);
        screen.findViewById(R.id.delete).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the deletion", () -> !video.exists());
        assertFalse(new File(FileManageSys.get_record_path(), "a.jpg").exists());
        assertEquals(0, grid.getAdapter().getCount());
        assertTrue(new File(FileManageSys.get_record_path(), "b.mp4").exists());

        Robolectric.buildActivity(VideoActivity.class).setup();
        waitFor("the empty list", () -> "No Video".equals(ShadowToast.getTextOfLatestToast()));
    }
}
