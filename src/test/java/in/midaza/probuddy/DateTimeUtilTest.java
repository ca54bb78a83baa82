/*
 * Checks DateTimeUtil's zone id and formatting after setting the JVM default zone.
 */
package in.midaza.probuddy;

import static org.junit.Assert.assertEquals;

import in.midaza.probuddy.utils.DateTimeUtil;

import java.util.TimeZone;

import org.junit.Test;

public class DateTimeUtilTest {

    @Test
    public void formatsTimestampsInTheDefaultZone() {
        // Sets the JVM-wide default zone, which stays set for later code in the same run.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        long t = 1700000000000L; // 2023-11-14 22:13:20 UTC
        assertEquals("Asia/Kolkata", DateTimeUtil.getTimeZoneId());
        // The +5:30 offset moves 22:13 UTC to 03:43, past midnight, so the day below is one later
        // than in UTC.
        assertEquals("03:43", DateTimeUtil.formatTime(t));
        assertEquals("15-11-2023", DateTimeUtil.formatWithPattern(t, "dd-MM-yyyy"));
    }
}
