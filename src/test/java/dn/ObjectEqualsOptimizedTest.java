/*
 * Fixes how ObjectEqualsOptimized compares and displays field values: blanks, numbers, date-times
 * and other text each follow their own rule, and the display formatters round numbers and drop a
 * midnight time.
 */
package dn;

import org.junit.jupiter.api.Test;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.time.LocalDateTime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ObjectEqualsOptimizedTest {

    @Test
    void blanksAreEqualOnlyToBlanks() {
        // Null and whitespace-only text count as the same blank, but a blank is not read as zero.
        assertTrue(ObjectEqualsOptimized.objectEquals(null, "  "));
        assertFalse(ObjectEqualsOptimized.objectEquals(null, "x"));
        assertFalse(ObjectEqualsOptimized.objectEquals("", "0"));
    }

    @Test
    void numbersCompareByValueWithinTolerance() {
        assertTrue(ObjectEqualsOptimized.objectEquals("1.0", 1));
        assertTrue(ObjectEqualsOptimized.objectEquals("1e2", 100));
        assertTrue(ObjectEqualsOptimized.objectEquals("12.50", new BigDecimal("12.5")));
        // A gap of 0.00001 is already outside the allowed tolerance.
        assertFalse(ObjectEqualsOptimized.objectEquals(1, 1.00001));
        // These 18-digit values differ only in the last digit and round to the same double, so
        // they must be compared exactly.
        assertFalse(ObjectEqualsOptimized.objectEquals("123456789012345678", "123456789012345679"));
    }

    @Test
    void dateTimesCompareToTheSecond() {
        assertTrue(ObjectEqualsOptimized.objectEquals("2024-05-01", "2024-05-01 00:00:00"));
        // The half second in the ISO text is dropped, so it equals the Timestamp at 10:00:00.
        assertTrue(ObjectEqualsOptimized.objectEquals(Timestamp.valueOf("2024-05-01 10:00:00"), "2024-05-01T10:00:00.5"));
        assertFalse(ObjectEqualsOptimized.objectEquals("2024-05-01 10:00:00", "2024-05-01 10:00:01"));
    }

    @Test
    void otherValuesFallBackToExactStrings() {
        assertTrue(ObjectEqualsOptimized.objectEquals("abc", new String("abc")));
        assertFalse(ObjectEqualsOptimized.objectEquals("abc", "ABC"));
        // Text that parses as no date falls back to plain string comparison.
        assertFalse(ObjectEqualsOptimized.objectEquals("2024-05-01", "tomorrow"));
    }

    @Test
    void numbersDisplayRoundedToTwoPlacesWithoutTrailingZeros() {
        assertEquals("3.1", ObjectEqualsOptimized.formatForDisplay("3.10"));
        // 2.345 rounds up to 2.35 at two places, while 2.344 rounds down to 2.34.
        assertEquals("2.35", ObjectEqualsOptimized.formatForDisplay("2.345"));
        assertEquals("2.34", ObjectEqualsOptimized.formatForDisplay("2.344"));
        assertEquals("100", ObjectEqualsOptimized.formatForDisplay("100"));
        // Whole numbers keep every digit, and an eight-digit number is not taken for a date.
        assertEquals("20240101", ObjectEqualsOptimized.formatForDisplay("20240101"));
        assertEquals("123456789012345679", ObjectEqualsOptimized.formatForDisplay("123456789012345679"));
        assertEquals("", ObjectEqualsOptimized.formatForDisplay(""));
        assertEquals("abc", ObjectEqualsOptimized.formatForDisplay("abc"));
    }

    @Test
    void midnightDisplaysAsDateOnly() {
        assertEquals("2024-05-01", ObjectEqualsOptimized.formatForDisplay("2024-05-01 00:00:00"));
        // A time other than midnight keeps its seconds, and the ISO T becomes a space.
        assertEquals("2024-05-01 10:30:00", ObjectEqualsOptimized.formatForDisplay("2024-05-01T10:30:00"));
        assertEquals("2024-05-01", ObjectEqualsOptimized.formatSmart(LocalDateTime.of(2024, 5, 1, 0, 0)));
        assertEquals("2024-05-01 10:30:05", ObjectEqualsOptimized.formatSmart(LocalDateTime.of(2024, 5, 1, 10, 30, 5)));
    }

    @Test
    void parsesTheListedFormatsInOrder() {
        // 01/02/2024 is read day first, as the first of February.
        assertEquals(LocalDateTime.of(2024, 2, 1, 10, 0), ObjectEqualsOptimized.parseLocalDateTime("01/02/2024 10:00:00"));
        assertEquals(LocalDateTime.of(2024, 5, 1, 0, 0), ObjectEqualsOptimized.parseLocalDateTime(" 2024-05-01 "));
        assertEquals(LocalDateTime.of(2024, 5, 1, 10, 0), ObjectEqualsOptimized.parseLocalDateTime("2024年05月01日 10时00分00秒"));
        // Unparseable or blank text gives null instead of throwing.
        assertNull(ObjectEqualsOptimized.parseLocalDateTime("nonsense"));
        assertNull(ObjectEqualsOptimized.parseLocalDateTime("  "));
    }
}
