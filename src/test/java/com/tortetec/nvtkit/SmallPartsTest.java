/*
 * Checks three small pieces: how TimeOfDay parses and prints, the order in which
 * ThrowableChainIterator walks a CodedException chain, and the starting value PlayerWatchdog takes
 * from the broken-map tolerance.
 */
package com.tortetec.nvtkit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.NoSuchElementException;

import org.junit.Test;

/**
 * TimeOfDay, the error chain and the player watchdog's tolerance.
 */
public class SmallPartsTest {

    @Test
    public void timeOfDay_parsesAndPrintsHoursMinutesSeconds() {
        // Single-digit fields come back padded to two digits, so "1:2:3" prints as "01:02:03".
        assertEquals("01:02:03", TimeOfDay.fromString("1:2:3").toString());
        assertEquals("23:59:09", TimeOfDay.fromString("23:59:09").toString());
        // Each of these inputs must throw IllegalArgumentException: null, only two fields, an
        // empty first field and an empty last field. fail(bad) names any input that got through.
        for (String bad : new String[]{null, "12:30", ":1:2", "1:2:"}) {
            try {
                TimeOfDay.fromString(bad);
                fail(bad);
            } catch (IllegalArgumentException expected) {
                // refused
            }
        }
        try {
            // A time of day is expected to refuse date parts such as getYear.
            TimeOfDay.fromString("1:2:3").getYear();
            fail("a time of day has no year");
        } catch (IllegalArgumentException expected) {
            // refused
        }
    }

    @Test
    public void errorChain_yieldsRootCausesThenNextErrors() {
        Exception cause = new Exception("C");
        CodedException root = new CodedException("A", "why", 3, new int[]{1, 2}, cause);
        CodedException next = new CodedException("B", new int[]{7});
        root.setNextError(next);
        int[] codes = root.getCodes();
        // Writing into the returned array must not change the exception's codes, so getCodes is
        // expected to hand out a fresh array.
        codes[0] = 9;
        assertArrayEquals(new int[]{1, 2}, root.getCodes());
        // With no codes given, getCodes is expected to return null rather than an empty array.
        assertNull(new CodedException().getCodes());

        // The iterator is expected to visit the root, then its cause, then the error set with
        // setNextError, and then stop.
        ThrowableChainIterator it = new ThrowableChainIterator(root);
        assertSame(root, it.next());
        assertSame(cause, it.next());
        assertSame(next, it.next());
        assertFalse(it.hasNext());
        try {
            it.next();
            fail();
        } catch (NoSuchElementException expected) {
            // exhausted
        }
        try {
            it.remove();
            fail();
        } catch (UnsupportedOperationException expected) {
            // not supported
        }
    }

    @Test
    public void watchdog_startsFromTheToleranceSet() {
        // The tolerance is set through the com.tortetec.function facade. With 2 set, one run of
        // the watchdog is expected to leave NvtKitClient.maxShift at 8.
        com.tortetec.function.NVTKitModel.setVideoBrokenMapTolerate(2);
        new PlayerWatchdog().run();
        assertEquals(8, NvtKitClient.maxShift);
        // The reset goes through this package's NVTKitModel. Setting 0 stops the static tolerance
        // from reaching later tests.
        NVTKitModel.setVideoBrokenMapTolerate(0);
    }
}
