/*
 * Checks the LogicWiFi singleton's records and byte helpers. The first test zeroes the private
 * mFrame by reflection so a fresh value can be seen, makes the board report battery 57 through the
 * lgwifi.battery property, and expects 57 at the listener and mFrame at 1500. The second fixes
 * lgShowByteArray's text: the first flag picks hex, null gives "", and past 100 bytes only 100 are
 * shown with a fixed trailing note. Saving to a path replaces a longer file's content entirely.
 */
package com.sy.drone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenvevan.lgwifilib.LogicWiFi;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

public class LogicWiFiTest extends AppTestBase {

    @Test
    public void theBoardsRecordsGiveTheBatteryLevelAndTheBitRate() throws Exception {
        LogicWiFi board = LogicWiFi.getInstance();
        Field frame = LogicWiFi.class.getDeclaredField("mFrame");
        frame.setAccessible(true);
        frame.setInt(board, 0);
        AtomicInteger battery = new AtomicInteger(-1);
        board.setBattryListener(battery::set);
        System.setProperty("lgwifi.battery", "57");
        try {
            board.StartPlay(0, 0);
            waitFor("the records", () -> battery.get() != -1 && (int) field(board, "mFrame") != 0);
        } finally {
            // Cleared even on a timeout so later tests do not inherit the battery value.
            System.clearProperty("lgwifi.battery");
        }
        assertEquals(57, battery.get());
        assertEquals(1500, (int) field(board, "mFrame"));
    }

    @Test
    public void showsAndSavesByteArrays() throws Exception {
        LogicWiFi board = LogicWiFi.getInstance();
        byte[] bytes = {0x0f, (byte) 0xff};
        assertEquals(" [2/2] HEX->{ f ff }", board.lgShowByteArray(bytes, true, false));
        assertEquals(" [2/2] DEC->{ 15 255 }", board.lgShowByteArray(bytes, false, true));
        assertEquals("", board.lgShowByteArray(null, true, true));
        String many = board.lgShowByteArray(new byte[101], false, false);
        assertTrue(many, many.startsWith(" [100/101] DEC->{ 0 ") && many.contains("(还有1个字节没显示)"));

        File file = new File(newFolder("bytes"), "data.bin");
        Files.write(file.toPath(), new byte[10]);
        board.lgSaveByteToFileWithPath(bytes, file.getPath());
        assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
    }
}
