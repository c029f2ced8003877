/*
 * Checks that AppUtils.formatDuration turns milliseconds into minutes and two-digit seconds,
 * dropping leftover milliseconds, so 59999 gives 0m 59s.
 */
package com.torvevex.simple.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AppUtilsTest {

    @Test
    public void formatsDurationsAsMinutesAndPaddedSeconds() {
        assertEquals("2m 05s", AppUtils.formatDuration(125000));
        assertEquals("3m 23s", AppUtils.formatDuration(203000));
        assertEquals("2m ", AppUtils.formatDuration(120000));
        assertEquals("0m 59s", AppUtils.formatDuration(59999));
    }
}
