package com.britevex.LunarCalendar;

import android.content.Context;

/**
 * Finds the solar term of a Gregorian date: the day, in China's time (UTC+8), on which the sun's
 * apparent ecliptic longitude reaches a multiple of 15 degrees. The sun's position follows the
 * low-accuracy series of Meeus' Astronomical Algorithms, about 0.01 degree, for 1901-2099.
 */
public class SolarTerm {
	/**
	 * month is one-based. Returns the term's name from R.array.solarTerm, which starts at 小寒
	 * (285 degrees), or "" when no term falls on that day.
	 */
	public static String getSolarTerm2(Context context, int year, int month, int day){
		// Julian day of 00:00 UTC+8 on that date, and of the next midnight.
		int a=(14-month)/12;
		int y=year+4800-a;
		int m=month+12*a-3;
		int jdn=day+(153*m+2)/5+365*y+y/4-y/100+y/400-32045;
		double start=jdn-0.5-8.0/24;
		int before=(int)Math.floor(sunLongitude(start)/15);
		int after=(int)Math.floor(sunLongitude(start+1)/15);
		if(before==after)
			return "";
		String[] names=context.getResources().getStringArray(R.array.solarTerm);
		// 0 degrees is 春分, the sixth name.
		return names[(after+5)%24];
	}

	/**
	 * The sun's apparent longitude in degrees, 0 to 360, at Julian day jd.
	 */
	private static double sunLongitude(double jd){
		double t=(jd-2451545.0)/36525;
		double l0=280.46646+36000.76983*t+0.0003032*t*t;
		double mRad=Math.toRadians(357.52911+35999.05029*t-0.0001537*t*t);
		double c=(1.914602-0.004817*t-0.000014*t*t)*Math.sin(mRad)
				+(0.019993-0.000101*t)*Math.sin(2*mRad)
				+0.000289*Math.sin(3*mRad);
		double omega=Math.toRadians(125.04-1934.136*t);
		double lambda=l0+c-0.00569-0.00478*Math.sin(omega);
		lambda%=360;
		return lambda<0?lambda+360:lambda;
	}
}
