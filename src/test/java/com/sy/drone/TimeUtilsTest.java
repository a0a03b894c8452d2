package com.sy.drone;

import static org.junit.Assert.assertEquals;

import com.zenvevan.utils.TimeUtils;

import org.junit.Test;

public class TimeUtilsTest extends AppTestBase {

    @Test
    public void theRecordTimerShowsMinutesAndSeconds() {
        assertEquals("00:00", TimeUtils.formatTime(0));
        assertEquals("01:05", TimeUtils.formatTime(65_000));
        assertEquals("59:59", TimeUtils.formatTime(3_599_000));
    }
}
