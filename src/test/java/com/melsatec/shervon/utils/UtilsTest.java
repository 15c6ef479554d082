/*
 * Checks the helper classes the screens use. Obj_RegularExpression is tested for its phone rule,
 * empty test, hashing, base64 decoding, space escaping and number parsing with defaults.
 * Obj_DateTimePicker is tested for its relative-time buckets and clock formatting. Times are given
 * as offsets from now in milliseconds, with half-second or wider margins so a slow run does not
 * cross into the next bucket.
 */
package com.melsatec.shervon.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melsatec.shervon.AppTestBase;
import com.melsatec.shervon.R;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

/** The text checks, conversions and time buckets the screens rest on. */
public class UtilsTest extends AppTestBase {

    @Test
    public void telephoneNeedsNineToEighteenDigitsOnly() {
        Obj_RegularExpression re = new Obj_RegularExpression(app);
        assertTrue(re.isTelephoneValid("123456789"));
        assertTrue(re.isTelephoneValid("123456789012345678"));
        assertFalse(re.isTelephoneValid("12345678"));
        assertFalse(re.isTelephoneValid("+60123456789"));
        assertFalse(re.isTelephoneValid("60 123456789"));
    }

    @Test
    public void textChecksAndConversions() {
        Obj_RegularExpression re = new Obj_RegularExpression(app);
        assertTrue(re.isEmpty(null));
        // The literal text "null" counts as empty just like a real null, while "0" does not.
        assertTrue(re.isEmpty("null"));
        assertTrue(re.isEmpty(""));
        assertFalse(re.isEmpty("0"));
        assertEquals("02e74f10e0327ad868d138f2b4fdd6f0", re.toMD5("27"));
        assertEquals("http://127.0.0.1:18080/", re.DecodeBase64(app.getString(R.string.app_api)));
        // Both "null" and text that is not base64 must decode to an empty string rather than
        // throw.
        assertEquals("", re.DecodeBase64("null"));
        assertEquals("", re.DecodeBase64("not base64!"));
        assertEquals("a%20b", re.replaceSpace("a b"));
        // Text that cannot be parsed gives 0 for both the int and the long conversion.
        assertEquals(0, re.toINT("x"));
        assertEquals(Long.valueOf(0), re.toLong(""));
    }

    @Test
    public void displayableDateTimeBuckets() {
        Obj_DateTimePicker dateTime = new Obj_DateTimePicker();
        long now = System.currentTimeMillis(), s = 1000, m = 60 * s, h = 60 * m, d = 24 * h;
        // A time a minute in the future falls in no bucket and yields null.
        assertNull(dateTime.getDisplayableDateTime(now + m));
        // 1500 ms yields "one second" and 30.5 s yields "30 seconds", so part seconds are dropped
        // rather than rounded.
        assertEquals("one second ago", dateTime.getDisplayableDateTime(now - 1500));
        assertEquals("30 seconds ago", dateTime.getDisplayableDateTime(now - 30 * s - 500));
        // 90 seconds still reads "a minute", 44.5 minutes is counted in minutes and 80 minutes
        // reads "an hour".
        assertEquals("a minute ago", dateTime.getDisplayableDateTime(now - 90 * s));
        assertEquals("44 minutes ago", dateTime.getDisplayableDateTime(now - 44 * m - 30 * s));
        assertEquals("an hour ago", dateTime.getDisplayableDateTime(now - 80 * m));
        assertEquals("23 hours ago", dateTime.getDisplayableDateTime(now - 23 * h - 30 * m));
        // 30 hours reads "yesterday", 29 days is still counted in days, 40 days is one month, 100
        // days three months and 400 days one year.
        assertEquals("yesterday", dateTime.getDisplayableDateTime(now - 30 * h));
        assertEquals("29 days ago", dateTime.getDisplayableDateTime(now - 29 * d - h));
        assertEquals("one month ago", dateTime.getDisplayableDateTime(now - 40 * d));
        assertEquals("3 months ago", dateTime.getDisplayableDateTime(now - 100 * d));
        assertEquals("one year ago", dateTime.getDisplayableDateTime(now - 400 * d));
        assertEquals("2 years ago", dateTime.getDisplayableDateTime(now - 800 * d));
    }

    @Test
    public void displayableTimeShowsClockTimeAfterADay() {
        Obj_DateTimePicker dateTime = new Obj_DateTimePicker();
        long now = System.currentTimeMillis(), day = 24 * 3600 * 1000L;
        // Within a day the relative text is returned; more than a day away in either direction the
        // HH:mm clock time is returned.
        assertEquals("3 hours ago", dateTime.getDisplayableTime(now - 3 * 3600 * 1000L - 1000));
        assertEquals(dateTime.toDateTimeFormat("HH:mm", now - day - 1000), dateTime.getDisplayableTime(now - day - 1000));
        assertEquals(dateTime.toDateTimeFormat("HH:mm", now + day), dateTime.getDisplayableTime(now + day));
        // timeStampToString takes seconds, not milliseconds.
        assertEquals("2017", dateTime.timeStampToString("yyyy", 1500000000L));

        // A time zone that puts the clock at 15:00 or 16:00 now, whatever the hour here.
        TimeZone zone = TimeZone.getDefault();
        try {
            int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
            // The offset is 15 minus the current UTC hour, written as GMT with a sign and two
            // digits, so local time reads 15, or 16 if the hour rolls over between the reads; a
            // UTC hour of 9 gives "GMT+06:00".
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 15 - hour)));
            assertTrue(dateTime.getTime().matches("1[56]:\\d\\d:\\d\\d"));
        } finally {
            // The default zone is shared by the whole process, so it is restored in finally to
            // keep it from leaking into later tests.
            TimeZone.setDefault(zone);
        }
    }
}
