/*
 * Checks LunarCalendar2's per-day strings, SolarTerm and LunarCalendarToDay against known dates.
 * month() builds one Gregorian month with the holiday, term and cover flags and returns one string
 * per day, at index day-1. The cases cover a leap month, terms just after midnight China time,
 * holidays of all three kinds, and lunar month boundaries.
 */
package com.britevex.LunarCalendar;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LunarCalendarTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private String[] month(int year, int month, boolean holidays, boolean terms, boolean cover) {
        return new LunarCalendar2(context, year, month, holidays, terms, cover).getLunarStrings();
    }

    @Test
    public void october2014ShowsLunarDaysLeapMonthTermsAndHolidays() {
        // October is month 9, counted from zero. Index 23 is 24 October, where the leap ninth
        // month starts and its name replaces the day.
        String[] plain = month(2014, 9, false, false, false);
        assertEquals("初八", plain[0]);
        assertEquals("闰九月", plain[23]);
        assertEquals("初二", plain[24]);
        assertEquals("初八", plain[30]);
        String[] all = month(2014, 9, true, true, false);
        assertEquals("国庆节", all[0]);
        // 2 October 2014 is the ninth day of the ninth lunar month. The leap-month name at index
        // 23 still shows with holidays and terms turned on.
        assertEquals("重阳", all[1]);
        assertEquals("寒露", all[7]);
        assertEquals("霜降", all[22]);
        assertEquals("闰九月", all[23]);
    }

    @Test
    public void termOrHolidayOnTheSameDayFollowsTheCoverSetting() {
        // 21 June 2026 is both the third Sunday of June and 夏至. The holiday shows unless cover is
        // set or holidays are off.
        assertEquals("父亲节", month(2026, 5, true, true, false)[20]);
        assertEquals("夏至", month(2026, 5, true, true, true)[20]);
        assertEquals("夏至", month(2026, 5, false, true, false)[20]);
    }

    @Test
    public void solarTermsFallOnTheirDaysInChinaTime() {
        assertEquals("立春", SolarTerm.getSolarTerm2(context, 2014, 2, 4));
        assertEquals("", SolarTerm.getSolarTerm2(context, 2026, 12, 21));
        assertEquals("冬至", SolarTerm.getSolarTerm2(context, 2026, 12, 22));
        assertEquals("小寒", SolarTerm.getSolarTerm2(context, 1951, 1, 6));
        // Terms a few minutes after midnight, China time.
        assertEquals("", SolarTerm.getSolarTerm2(context, 2014, 3, 5));
        assertEquals("惊蛰", SolarTerm.getSolarTerm2(context, 2014, 3, 6));
        assertEquals("", SolarTerm.getSolarTerm2(context, 2016, 7, 6));
        assertEquals("小暑", SolarTerm.getSolarTerm2(context, 2016, 7, 7));
        assertEquals("", SolarTerm.getSolarTerm2(context, 2045, 7, 6));
        assertEquals("小暑", SolarTerm.getSolarTerm2(context, 2045, 7, 7));
        assertEquals("", SolarTerm.getSolarTerm2(context, 2047, 3, 5));
        assertEquals("惊蛰", SolarTerm.getSolarTerm2(context, 2047, 3, 6));
    }

    @Test
    public void holidaysByLunarDateGregorianDateAndWeekdayRule() {
        String[] may = month(2026, 4, true, false, false);
        assertEquals("劳动节", may[0]);
        // The second Sunday of May 2026 is the 10th, index 9. 18 May, index 17, is 初二 with no
        // holiday.
        assertEquals("母亲节", may[9]);
        assertEquals("初二", may[17]);
        // 31 January 2014, index 30, is the lunar new year.
        assertEquals("春节", month(2014, 0, true, false, false)[30]);
        // 2009-06-27 is 闰五月初五: a leap month holds no lunar holiday.
        String[] june2009 = month(2009, 5, true, false, false);
        assertEquals("闰五月", june2009[22]);
        assertEquals("初五", june2009[26]);
    }

    @Test
    public void dayWidgetNamesComeFromTheConversion() {
        LunarCalendarToDay leap = new LunarCalendarToDay(context, 2020, 4, 23);
        assertEquals("闰四月", leap.getLunarMonth());
        // Here the day name of a month's first day is 初一, while the grid strings put the month
        // name on that day.
        assertEquals("初一", leap.getLunarDay());
        LunarCalendarToDay day = new LunarCalendarToDay(context, 2026, 11, 15);
        assertEquals("冬月", day.getLunarMonth());
        assertEquals("初七", day.getLunarDay());
    }

    @Test
    public void yearStartAndMonthBoundariesOfTheYearTable() {
        String[] jan2014 = month(2014, 0, false, false, false);
        // Each pair checks the last day, 三十, of a 30-day lunar month and the next day, which shows
        // the new month's name.
        assertEquals("三十", jan2014[29]);
        assertEquals("正月", jan2014[30]);
        String[] aug1989 = month(1989, 7, false, false, false);
        assertEquals("三十", aug1989[0]);
        assertEquals("七月", aug1989[1]);
        String[] apr2025 = month(2025, 3, false, false, false);
        assertEquals("三十", apr2025[26]);
        assertEquals("四月", apr2025[27]);
    }
}
