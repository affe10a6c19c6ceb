/*
 * Keeps the lunar month and day names of one date, read once from a LunarCalendar2 built for that
 * month.
 */
package com.britevex.LunarCalendar;

import android.content.Context;

/**
 * The lunar month and day names of one Gregorian date, taken from LunarCalendar2.
 */
public class LunarCalendarToDay {
	private String lunarMonth;
	private String lunarDay;

	/**
	 * month is zero-based, as in Calendar.
	 */
	public LunarCalendarToDay(Context context,int year,int month,int day){
		LunarCalendar2 lcal=new LunarCalendar2(context, year, month, false, false, false);
		// The lookups take a zero-based day index, hence day-1.
		lunarMonth=lcal.getLunarMonthName(day-1);
		lunarDay=lcal.getLunarDayName(day-1);
	}

	public String getLunarMonth(){
		return lunarMonth;
	}

	public String getLunarDay(){
		return lunarDay;
	}
}
