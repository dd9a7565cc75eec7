/*
 * Pins the exact outputs of the AppUtils and StringUtils helpers with plain JUnit, choosing edge
 * cases where text order, binary fractions or blank input would give another answer.
 */
package shop.ganyou.utils;

import static org.junit.Assert.*;

import org.junit.Test;

public class UtilsTest {

    @Test
    public void md5IsLowerHexOfUtf8AndNullStaysNull() {
        assertEquals("e10adc3949ba59abbe56e057f20f883e", AppUtils.MD5("123456"));
        // auto-login passes null: DBUtils keeps the old password only if MD5 gives back null, not "null"'s hash
        assertNull(AppUtils.MD5(null));
    }

    @Test
    public void compareVersionComparesPartsNumerically() {
        // Parts compare as numbers, 2 < 10, whereas text order would put "1.2" after "1.10".
        assertTrue(AppUtils.compareVersion("1.2", "1.10") < 0);
        assertTrue(AppUtils.compareVersion("1.10", "1.2") > 0);
        assertTrue(AppUtils.compareVersion("1.2", "1.2.1") < 0);
        assertTrue(AppUtils.compareVersion("2.0.1", "2") > 0);
        // A missing part counts as zero, so "1.2" equals "1.2.0" while "1.2.1" is larger and
        // "2.0.1" beats "2".
        assertEquals(0, AppUtils.compareVersion("1.2", "1.2.0"));
    }

    @Test
    public void getPageIsFloorOfItemsOverPageSize() {
        // Integer division: 39/40 = 0, 41/40 = 1, 80/40 = 2.
        assertEquals(0, AppUtils.getPage(39, 40));
        assertEquals(1, AppUtils.getPage(41, 40)); // 40 rows + header
        assertEquals(2, AppUtils.getPage(80, 40));
    }

    @Test
    public void formatDoubleRoundsHalfUpToScale() {
        // The double 1.005 is stored slightly below 1.005, so getting "1.01" needs rounding from
        // its decimal text, not its exact binary value; the default scale is two places.
        assertEquals("1.01", AppUtils.formatDouble(1.005));
        assertEquals("2.00", AppUtils.formatDouble(2));
        assertEquals("15.5", AppUtils.formatDouble(15.5, 1));
        assertEquals("1.235", AppUtils.formatDouble(1.2345, 3));
        // formatDouble3 drops trailing zeros, so a tiny value such as 0.0001 prints as plain "0".
        assertEquals("2.02", AppUtils.formatDouble3(10.1 * 0.2));
        assertEquals("10000000", AppUtils.formatDouble3(1e7)); // Double.valueOf-safe, not "1E+7"
        assertEquals("0", AppUtils.formatDouble3(0.0001));
        // Delta 0 demands exact doubles: 2.675, stored just below itself, must still become 2.68,
        // and 0.30000000000000004 must become 0.3.
        assertEquals(2.68, AppUtils.formatDoubleValue(2.675), 0);
        assertEquals(0.3, AppUtils.formatDoubleValue(0.1 + 0.2), 0);
    }

    @Test
    public void isNullIsTrueIfAnyArgumentIsNullOrBlank() {
        assertTrue(StringUtils.isNull((String) null));
        assertTrue(StringUtils.isNull(" "));
        // Varargs: a single null or blank argument makes the whole call true.
        assertTrue(StringUtils.isNull("a", null));
        assertTrue(StringUtils.isNull("a", ""));
        assertFalse(StringUtils.isNull("a", "b"));
        assertTrue(StringUtils.isNotNull("a"));
        assertFalse(StringUtils.isNotNull(null));
        assertFalse(StringUtils.isNotNull(""));
    }
}
