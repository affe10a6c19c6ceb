/*
 * Reports whether the sun crosses a 15-degree mark of ecliptic longitude during a given day in
 * UTC+8, and which mark it is. getSolarTerm2 turns the date into the Julian days of that day's two
 * midnights and compares the 15-degree sector that holds sunLongitude at each. sunLongitude
 * evaluates the EARTH_L series at that moment, shifted by an interpolated ΔT. Everything is static
 * and holds no state.
 */
package com.britevex.LunarCalendar;

import android.content.Context;

/**
 * Finds the solar term of a Gregorian date: the day, in China's time (UTC+8), on which the sun's
 * apparent ecliptic longitude reaches a multiple of 15 degrees. The sun's position is the Earth's
 * heliocentric longitude from the truncated VSOP87 series of Meeus' Astronomical Algorithms plus 180
 * degrees, the FK5 correction, nutation and aberration, within a few seconds of arc; with ΔT, a
 * term's moment is right to about half a minute for 1901-2099.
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
		// jdn-0.5 is 00:00 UTC. Taking away 8 more hours gives 00:00 in UTC+8, which is 16:00 UTC
		// on the day before.
		double start=jdn-0.5-8.0/24;
		int before=(int)Math.floor(sunLongitude(start)/15);
		int after=(int)Math.floor(sunLongitude(start+1)/15);
		// The sun moves about one degree a day, so at most one 15-degree mark lies between the two
		// samples. The wrap from 359 to 0 degrees still counts as a change, since the sectors are
		// 23 and 0.
		if(before==after)
			return "";
		String[] names=context.getResources().getStringArray(R.array.solarTerm);
		// 0 degrees is 春分, the sixth name.
		return names[(after+5)%24];
	}

	/**
	 * The Earth's heliocentric longitude, truncated VSOP87 (Meeus, appendix III): one row for each
	 * power of tau, in terms of amplitude (1e-8 radian), phase and frequency.
	 */
	private static final double[][] EARTH_L={
		{175347046,0,0, 3341656,4.6692568,6283.0758500, 34894,4.62610,12566.15170,
			3497,2.7441,5753.3849, 3418,2.8289,3.5231, 3136,3.6277,77713.7715, 2676,4.4181,7860.4194,
			2343,6.1352,3930.2097, 1324,0.7425,11506.7698, 1273,2.0371,529.6910, 1199,1.1096,1577.3435,
			990,5.233,5884.927, 902,2.045,26.298, 857,3.508,398.149, 780,1.179,5223.694,
			753,2.533,5507.553, 505,4.583,18849.228, 492,4.205,775.523, 357,2.920,0.067,
			317,5.849,11790.629, 284,1.899,796.298, 271,0.315,10977.079, 243,0.345,5486.778,
			206,4.806,2544.314, 205,1.869,5573.143, 202,2.458,6069.777, 156,0.833,213.299,
			132,3.411,2942.463, 126,1.083,20.775, 115,0.645,0.980, 103,0.636,4694.003,
			102,0.976,15720.839, 102,4.267,7.114, 99,6.21,2146.17, 98,0.68,155.42, 86,5.98,161000.69,
			85,1.30,6275.96, 85,3.67,71430.70, 80,1.81,17260.15, 79,3.04,12036.46, 75,1.76,5088.63,
			74,3.50,3154.69, 74,4.68,801.82, 70,0.83,9437.76, 62,3.98,8827.39, 61,1.82,7084.90,
			57,2.78,6286.60, 56,4.39,14143.50, 56,3.47,6279.55, 52,0.19,12139.55, 52,1.33,1748.02,
			51,0.28,5856.48, 49,0.49,1194.45, 41,5.37,8429.24, 41,2.40,19651.05, 39,6.17,10447.39,
			37,6.04,10213.29, 37,2.57,1059.38, 36,1.71,2352.87, 36,1.78,6812.77, 33,0.59,17789.85,
			30,0.44,83996.85, 30,2.74,1349.87, 25,3.16,4690.48},
		{628331966747.0,0,0, 206059,2.678235,6283.075850, 4303,2.6351,12566.1517, 425,1.590,3.523,
			119,5.796,26.298, 109,2.966,1577.344, 93,2.59,18849.23, 72,1.14,529.69, 68,1.87,398.15,
			67,4.41,5507.55, 59,2.89,5223.69, 56,2.17,155.42, 45,0.40,796.30, 36,0.47,775.52,
			29,2.65,7.11, 21,5.34,0.98, 19,1.85,5486.78, 19,4.97,213.30, 17,2.99,6275.96,
			16,0.03,2544.31, 16,1.43,2146.17, 15,1.21,10977.08, 12,2.83,1748.02, 12,3.26,5088.63,
			12,5.27,1194.45, 12,2.08,4694.00, 11,0.77,553.57, 10,1.30,6286.60, 10,4.24,1349.87,
			9,2.70,242.73, 9,5.64,951.72, 8,5.30,2352.87, 6,2.65,9437.76, 6,4.67,4690.48},
		{52919,0,0, 8720,1.0721,6283.0758, 309,0.867,12566.152, 27,0.05,3.52, 16,5.19,26.30,
			16,3.68,155.42, 10,0.76,18849.23, 9,2.06,77713.77, 7,0.83,775.52, 5,4.66,1577.34,
			4,1.03,7.11, 4,3.44,5573.14, 3,5.14,796.30, 3,6.05,5507.55, 3,1.19,242.73, 3,6.12,529.69,
			3,0.31,398.15, 3,2.28,553.57, 2,4.38,5223.69, 2,3.75,0.98},
		{289,5.844,6283.076, 35,0,0, 17,5.49,12566.15, 3,5.20,155.42, 1,4.72,3.52, 1,5.30,18849.23,
			1,5.97,242.73},
		{114,3.142,0, 8,4.13,6283.08, 1,3.84,12566.15},
		{1,3.14,0}};

	/** ΔT, terrestrial less universal time, in seconds at 1900, 1910 ... 2100; after 2020 a forecast. */
	private static final double[] DELTA_T={-2.7,10.5,21.2,24.0,24.3,29.1,33.2,40.2,50.5,56.9,63.8,
			66.1,69.4,77.6,84.7,93.0,113.7,135.0,157.1,179.9,202.7};

	/**
	 * The sun's apparent longitude in degrees, 0 to 360, at Julian day jd in universal time.
	 */
	private static double sunLongitude(double jd){
		// This counts decades since 00:00 on 1900-01-01 (JD 2415020.5), clamped so that i+1 stays
		// inside DELTA_T. At JD 2451545 it is about 10.0, which gives a ΔT near 63.8 s.
		double decade=Math.min(Math.max((jd-2415020.5)/3652.425,0),DELTA_T.length-1.001);
		int i=(int)decade;
		double deltaT=DELTA_T[i]+(DELTA_T[i+1]-DELTA_T[i])*(decade-i);
		// Julian millennia from J2000 in terrestrial time, the argument of the series.
		double tau=(jd+deltaT/86400-2451545.0)/365250;
		double l=0;
		// Horner's rule, run from the highest power down, gives L0 + L1·tau + L2·tau² + ..., where
		// each Li is the sum of A·cos(B + C·tau) over its triplets.
		for(int power=EARTH_L.length-1;power>=0;power--){
			double sum=0;
			for(int k=0;k<EARTH_L[power].length;k+=3)
				sum+=EARTH_L[power][k]*Math.cos(EARTH_L[power][k+1]+EARTH_L[power][k+2]*tau);
			l=l*tau+sum;
		}
		// Julian centuries, the unit the nutation arguments are written in.
		double t=tau*10;
		// Nutation in longitude (Meeus 22, to 0.5"), and aberration over the Earth's distance in AU.
		double omega=Math.toRadians(125.04452-1934.136261*t);
		double sun=Math.toRadians(280.4665+36000.7698*t);
		double moon=Math.toRadians(218.3165+481267.8813*t);
		double nutation=-17.20*Math.sin(omega)-1.32*Math.sin(2*sun)-0.23*Math.sin(2*moon)+0.21*Math.sin(2*omega);
		double r=1.00014+0.01671*Math.cos(3.0984635+6283.07585*tau);
		// Plus 180 degrees; the FK5 correction is -0.09033".
		double lambda=Math.toDegrees(l/1e8)+180+(-0.09033+nutation-20.4898/r)/3600;
		// Java's % keeps the sign of the dividend, so a negative remainder is moved up by 360.
		lambda%=360;
		return lambda<0?lambda+360:lambda;
	}
}
