package com.renvovia.uprayer.extras;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Hijri dates by the arithmetic (tabular) Islamic calendar: civil epoch (1 Muharram 1 AH =
 * Friday 16 July 622 Julian) and 11 leap years in each 30-year cycle (years 2, 5, 7, 10, 13, 16,
 * 18, 21, 24, 26 and 29, in which Zulhijjah has 30 days). Used below API 24, where
 * android.icu.util.IslamicCalendar is missing.
 */
public class DateHigri {

    private static final String[] MONTH_NAMES = {"Muharram", "Safar", "Rabiul Awwal",
            "Rabiul Akhir", "Jamadil Awal", "Jamadil Akhir", "Rejab", "Syaaban", "Ramadhan",
            "Syawal", "Zulkaedah", "Zulhijjah"};

    /** Julian Day Number of 1 Muharram 1 AH (civil epoch). */
    private static final long EPOCH_JDN = 1948440L;
    /** Days in one 30-year cycle: 30 * 354 + 11. */
    private static final long CYCLE_DAYS = 10631L;

    private DateHigri() {
    }

    /**
     * Returns the Hijri date of the day of date moved by dayOffset days, written as
     * "&lt;day&gt; &lt;month name&gt; &lt;year&gt; " (with a trailing space), e.g.
     * "1 Muharram 1446 ". date itself is not changed.
     */
    public static String writeIslamicDate(int dayOffset, Calendar date) {
        // Read the civil date in the calendar's own time zone, on the Gregorian calendar even
        // when date is another Calendar kind (Buddhist, Japanese).
        GregorianCalendar g = new GregorianCalendar(date.getTimeZone());
        // Only the instant is copied, so changes to g never reach date.
        g.setTimeInMillis(date.getTimeInMillis());
        long jdn = julianDayNumber(g.get(Calendar.YEAR), g.get(Calendar.MONTH) + 1,
                g.get(Calendar.DAY_OF_MONTH)) + dayOffset;

        long days = jdn - EPOCH_JDN; // days since 1 Muharram 1 AH
        long cycles = days / CYCLE_DAYS;
        // Java's / truncates toward zero. days = -1 gives cycles 0, corrected to -1, so rest =
        // 10630 falls within [0, CYCLE_DAYS).
        if (days % CYCLE_DAYS < 0) {
            cycles--; // floor division for days before the epoch
        }
        long rest = days - cycles * CYCLE_DAYS;

        int yearInCycle = 1;
        // rest is below CYCLE_DAYS, the sum of the 30 year lengths, so yearInCycle stops at 30 at
        // most.
        while (rest >= yearLength(yearInCycle)) {
            rest -= yearLength(yearInCycle);
            yearInCycle++;
        }
        long year = cycles * 30 + yearInCycle;

        int month = 1;
        // In the same way rest is below yearLength, so month stays within 1 to 12.
        while (rest >= monthLength(month, yearInCycle)) {
            rest -= monthLength(month, yearInCycle);
            month++;
        }
        // days = 0 (the epoch) gives 1 Muharram 1.
        long day = rest + 1;

        return day + " " + MONTH_NAMES[month - 1] + " " + year + " ";
    }

    private static boolean isLeap(int yearInCycle) {
        // Year 2: (14 + 22) % 30 = 6, leap. Year 1: 25, common. Year 30: 14, common.
        return (14 + 11 * yearInCycle) % 30 < 11;
    }

    private static int yearLength(int yearInCycle) {
        return isLeap(yearInCycle) ? 355 : 354;
    }

    /** Odd months have 30 days, even months 29, Zulhijjah 30 in a leap year. */
    private static int monthLength(int month, int yearInCycle) {
        if (month == 12 && isLeap(yearInCycle)) {
            return 30;
        }
        return month % 2 == 1 ? 30 : 29;
    }

    /** Julian Day Number of a proleptic Gregorian date (month 1 to 12). */
    private static long julianDayNumber(int year, int month, int day) {
        // a is 1 for January and February, which become months 10 and 11 of a year counted from
        // March, so the leap day ends that year.
        long a = (14 - month) / 12;
        long y = year + 4800L - a;
        long m = month + 12 * a - 3;
        // Example: 1 January 2000 gives 2451545.
        return day + (153 * m + 2) / 5 + 365 * y + y / 4 - y / 100 + y / 400 - 32045;
    }
}
