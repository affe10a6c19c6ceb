/*
 * Turns the app's holiday resource arrays into parallel day-key and name arrays for one year, then
 * looks up a date in them. The constructor resolves each weekday rule to a fixed month-day for
 * that year, so every later lookup is a plain string match. getHoliday tries the lunar, Gregorian
 * and weekday-rule tables in that order and returns the first name it finds.
 */
package com.britevex.LunarCalendar;

import android.content.Context;

import java.util.Calendar;

/**
 * Lunar, Gregorian and weekday-rule holidays of one year. Days are written month-day, both
 * one-based, as in "5-1"; a weekday rule is month-week-weekday-name, the weekday as in Calendar
 * (1 for Sunday), as in "5-2-1-母亲节" for the second Sunday of May.
 */
public class HolidayData {
	/**
	 * Each days array pairs index for index with its names array, and find depends on that.
	 */
	private String[] lunarDays;
	private String[] lunarNames;
	private String[] julianDays;
	private String[] julianNames;
	private String[] spcDays;
	private String[] spcNames;

	public HolidayData(Context context,int year){
		lunarDays=context.getResources().getStringArray(R.array.lunarHolidayDay);
		lunarNames=context.getResources().getStringArray(R.array.lunarHolidayName);
		julianDays=context.getResources().getStringArray(R.array.julianHolidayDay);
		julianNames=context.getResources().getStringArray(R.array.julianHolidayName);
		String[] rules=context.getResources().getStringArray(R.array.spcHoliday);
		spcDays=new String[rules.length];
		spcNames=new String[rules.length];
		for(int i=0;i<rules.length;i++){
			String[] rule=rules[i].split("-");
			int month=Integer.parseInt(rule[0]);
			Calendar cal=Calendar.getInstance();
			cal.set(year, month-1, 1);
			// This is the day of the month's first matching weekday. For May 2026, whose 1st is a
			// Friday (6), a Sunday rule gives 1+(1-6+7)%7 = 3, and week 2 adds 7 to reach the
			// 10th.
			int first=1+(Integer.parseInt(rule[2])-cal.get(Calendar.DAY_OF_WEEK)+7)%7;
			// A week number past the month's end gives a day such as 36, which no date key
			// matches.
			spcDays[i]=month+"-"+(first+7*(Integer.parseInt(rule[1])-1));
			spcNames[i]=rule[3];
		}
	}

	/**
	 * Holds no holidays.
	 */
	public HolidayData(boolean empty){
		lunarDays=lunarNames=julianDays=julianNames=spcDays=spcNames=new String[0];
	}

	/**
	 * month is zero-based; lunarMonth is zero-based and above 11 for a leap month, which has no
	 * holidays. Returns "" when the date has none.
	 */
	public String getHoliday(int month,int day,int lunarMonth,int lunarDay){
		// A leap month gives a month above 12, which no lunar holiday has.
		String name=find(lunarDays, lunarNames, (lunarMonth+1)+"-"+lunarDay);
		if(name!="")
			return name;
		String julianDay=(month+1)+"-"+day;
		name=find(julianDays, julianNames, julianDay);
		if(name!="")
			return name;
		return find(spcDays, spcNames, julianDay);
	}

	private static String find(String[] days,String[] names,String day){
		for(int i=0;i<days.length;i++){
			// When a day key appears twice, the first match wins.
			if(days[i].equals(day))
				return names[i];
		}
		return "";
	}
}
