/*
 * Date subclass that holds only a time of day, built from fields or parsed from and printed as
 * H:M:S text. Day, month and year getters and setters throw IllegalArgumentException, so only the
 * hour, minute and second are meant to be used. The fields go through Date's local-time
 * constructor, so the millisecond value depends on the default time zone.
 */
package com.tortetec.nvtkit;

import java.util.Date;

public class TimeOfDay extends Date {
    private static final long serialVersionUID = 8397324403548013681L;
    /** Assume January 1, 1970 as date */
    public TimeOfDay(int h, int m, int s) {
        // Date takes the year as an offset from 1900 and a zero-based month, so 70, 0, 1 is that
        // date in local time. Out-of-range fields roll over, so 25 hours gives 01:00:00 on the
        // next day.
        super(70, 0, 1, h, m, s);
    }
    public TimeOfDay(long val) {
        super(val);
    }
    /** factory method for easy string based generation */
    public static TimeOfDay fromString(String hhmmss) {
        if (hhmmss == null) {
            throw new IllegalArgumentException();
        }
        // accept 1:2:3 as well as 01:02:03 ...
        int firstColon = hhmmss.indexOf(':');
        int secondColon = hhmmss.indexOf(':', firstColon + 1);
        // Requires a non-empty hour, a second colon and at least one character after it. "1:2:3"
        // passes, while ":1:2" and "1:2:" are rejected here; an empty minute such as "1::3" or
        // non-digit text fails in parseInt with NumberFormatException.
        if (!((firstColon > 0) & (secondColon > 0) & (secondColon < hhmmss.length() - 1))) {
            throw new IllegalArgumentException();
        }
        int hours = Integer.parseInt(hhmmss.substring(0, firstColon));
        int mins = Integer.parseInt(hhmmss.substring(firstColon + 1, secondColon));
        // Values are not range-checked, so "10:75:00" becomes 11:15:00 through Date's rollover.
        int secs = Integer.parseInt(hhmmss.substring(secondColon + 1));
        return new TimeOfDay(hours, mins, secs);
    }
    public void setTime(long time) {
        super.setTime(time);
    }
    public int getDate() {
        throw new IllegalArgumentException();
    }
    public int getDay() {
        throw new IllegalArgumentException();
    }
    public int getMonth() {
        throw new IllegalArgumentException();
    }
    public int getYear() {
        throw new IllegalArgumentException();
    }
    public void setDate(int date) {
        throw new IllegalArgumentException();
    }
    public void setMonth(int month) {
        throw new IllegalArgumentException();
    }
    public void setYear(int year) {
        throw new IllegalArgumentException();
    }
    /**
     * Pads each field to two digits, so 9, 5 and 0 give "09:05:00", read in local time.
     */
    public String toString() {
        // we're hanging on to the deprecated methods.
        int h = super.getHours();
        int m = super.getMinutes();
        int s = super.getSeconds();
        String hou = (h < 10) ? ("0" + h) : Integer.toString(h);
        String min = (m < 10) ? ("0" + m) : Integer.toString(m);
        String sec = (s < 10) ? ("0" + s) : Integer.toString(s);
        return hou + ":" + min + ":" + sec;
    }
}
