package com.sy.drone;

import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.GridView;

import com.sy.mode.ScanTfImage;
import com.zenvevan.lgwifilib.LogicWiFi;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** Folders with files in them, the board's card, and taps on the file grids. */
public abstract class FolderTestBase extends AppTestBase {

    /** Empties the folder (making it if missing). */
    protected static File clean(String folder) {
        File dir = new File(folder);
        File[] files = dir.listFiles();
        // A missing folder lists as null. Only files directly inside are deleted.
        for (File file : files == null ? new File[0] : files) {
            file.delete();
        }
        dir.mkdirs();
        return dir;
    }

    /** Writes a file of the given size with the given modification time (ms). */
    protected static File put(File dir, String name, int size, long time) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        byte[] data = new byte[size];
        // The fill byte is the name's length, so "a.jpg" is all 5s and equal-sized files can still
        // differ.
        Arrays.fill(data, (byte) name.length());
        Files.write(file.toPath(), data);
        // Set after writing, since the write itself updates the time. The photo screen sorts by
        // this value.
        file.setLastModified(time);
        return file;
    }

    /** A folder of the board's SD card ("photo" or "record"). */
    protected static File card(String sub) {
        return new File(System.getProperty("lgwifi.sdcard"), sub);
    }

    /** Starts play on the board and waits for the connection, as NewlibVjActivity does. */
    protected static LogicWiFi connectBoard() {
        LogicWiFi board = LogicWiFi.getInstance();
        board.StartPlay(0, 0);
        // IsConnect returns 1 once the board is connected.
        waitFor("the board", () -> board.IsConnect() == 1);
        return board;
    }

    /** Position of the grid item with the given file name, or -1. */
    protected static int at(GridView grid, String name) {
        for (int i = 0; i < grid.getCount(); i++) {
            if (name.equals(((ScanTfImage) grid.getItemAtPosition(i)).getFileName())) {
                return i;
            }
        }
        return -1;
    }

    /** Lays the grid out and taps the item at the position. */
    protected static void tap(GridView grid, int position) {
        // A GridView has no child views until it is measured and laid out, here at the test screen
        // size.
        grid.measure(MeasureSpec.makeMeasureSpec(X, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Y, MeasureSpec.EXACTLY));
        grid.layout(0, 0, X, Y);
        // Children are numbered from the first visible position, so the tapped position must be on
        // screen.
        View item = grid.getChildAt(position - grid.getFirstVisiblePosition());
        grid.performItemClick(item, position, grid.getItemIdAtPosition(position));
    }
}
