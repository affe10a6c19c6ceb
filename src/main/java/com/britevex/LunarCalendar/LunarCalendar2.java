/*
 * Converts each day of one Gregorian month into a Chinese lunar year, month and day, and builds
 * the label shown under each date. The constructor loads the month and day names from string-array
 * resources and runs computeLunarDays at once, so the lunar arrays are filled before
 * getLunarStrings or the name getters are used. Each date is counted in days from its lunar new
 * year, then walked through the month lengths packed into LUNAR_YEAR_DATA, whose entries are
 * indexed by year minus 1901.
 */
package com.britevex.LunarCalendar;

import android.content.Context;

import java.util.Calendar;

public class LunarCalendar2{
	private Context context;
	private int julianYear;
	private int julianMonth;
	private int[] lunarYears;
	private int[] lunarMonths;
	private int[] lunarDays;
	private boolean showHolidays;
	private boolean showTerms;
	private boolean termCoverHoliday;	
	
	private String[] LABEL_LUNAR_MONTH;
	private String[] LABEL_LUNAR_DAY;

	/**
	 * Each entry packs one lunar year: bits 0-4 hold the Gregorian day and bits 5-6 the month of
	 * its new year, bits 19 down to 7 hold one flag per lunar month in order (set means 30 days,
	 * clear 29), and bits 20-23 hold the leap month number, 0 for none.
	 */
	private int[] LUNAR_YEAR_DATA={
		306771,677704,5580477,861776,890180,4631225,354893,634178,2404022,306762,//1901-1910
		6966718,675154,861510,6116026,742478,879171,2714935,613195,7642049,300884,//1911-1920
		674632,5973436,435536,447557,4905656,177741,612162,2398135,300874,6703934,//1921-1930
		870993,959814,5690554,372046,177732,3749688,601675,8165055,824659,870984,//1931-1940
		7185723,742735,354885,4894137,154957,601410,2921910,693578,8080061,445009,//1941-1950
		742726,5593787,318030,678723,3484600,338764,9082175,955730,436808,7001404,//1951-1960
		701775,308805,4871993,677709,337474,4100917,890185,7711422,354897,617798,//1961-1970
		5549755,306511,675139,5056183,861515,9261759,742482,748103,6909244,613200,//1971-1980
		301893,4869049,674637,11216322,435540,447561,7002685,702033,612166,5543867,//1981-1990
		300879,412484,3581239,959818,8827583,371795,702023,5846716,601680,824901,//1991-2000
		5065400,870988,894273,2468534,354889,8039869,154962,601415,6067642,693582,//2001-2010 
		739907,4937015,709962,9788095,309843,678728,6630332,338768,693061,4672185,//2011-2020
		436812,709953,2415286,308810,6969149,675409,861766,6198074,873293,371267,//2021-2030
		3585335,617803,11841215,306515,675144,7153084,861519,873028,6138424,744012,//2031-2040
		355649,2403766,301898,8014782,674641,697670,5984954,447054,711234,3496759,//2041-2050
		603979,8689601,300883,412488,6726972,959823,438852,4896312,699980,601666,//2051-2060
		3970869,824905,8211133,870993,894277,5614266,354894,683331,4533943,339275,//2061-2070
		9082303,693587,739911,7034171,709967,350789,4873528,678732,338754,3838902,//2071-2080
		430921,7809469,436817,709958,5561018,308814,677699,4532024,861770,9343806,//2081-2090
		873042,895559,6731067,355663,306757,4869817,675148,857409,2986677,//2091-2099
	};
	/**
	 * jMonth is zero-based, as java.util.Calendar takes it; the three flags only affect
	 * getLunarStrings.
	 */
	public LunarCalendar2(Context c,int jYear,int jMonth,boolean showH,boolean showT,boolean termC){
		context=c;
		julianYear=jYear;
		julianMonth=jMonth;
		showHolidays=showH;
		showTerms=showT;
		termCoverHoliday=termC;
		
		LABEL_LUNAR_MONTH=context.getResources().getStringArray(R.array.lunarMonth);
		LABEL_LUNAR_DAY=context.getResources().getStringArray(R.array.lunarDay);
		computeLunarDays();
	}
	
	private void computeLunarDays(){
		//支持的年范围是1901-2099年
		Calendar cal=Calendar.getInstance();
		cal.set(julianYear, julianMonth, 1, 0, 0, 0);
		//判断当月的天数
		int daysOfMonth=cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		lunarYears=new int[daysOfMonth];
		lunarMonths=new int[daysOfMonth];
		lunarDays=new int[daysOfMonth];
		int dayOffset=cal.get(Calendar.DAY_OF_YEAR);
		int springOffset=getSpringDayOffset(julianYear);
		for (int i = 0; i < daysOfMonth; i++) {
			
			// Dates before this year's new year belong to the previous lunar year and are counted
			// from its new year: a previous year of 365 days with new year on day 50 and dayOffset
			// 10 gives 365-50+10+1 = 326.
			if(dayOffset<springOffset){
				lunarYears[i]=julianYear-1;
				//0-11
				Calendar tempCal=Calendar.getInstance();
				tempCal.set(lunarYears[i], 0, 1);
				int daysInYear=tempCal.getActualMaximum(Calendar.DAY_OF_YEAR);
				lunarDays[i]=daysInYear-getSpringDayOffset(lunarYears[i])+dayOffset+ 1;
				lunarMonths[i]=0;
			}else{
				lunarYears[i]=julianYear;
				// The new year itself is day 1: new year on day 41 and dayOffset 41 give 1.
				lunarDays[i]=dayOffset-springOffset+ 1;
				lunarMonths[i]=0;
			}
			int yearData=LUNAR_YEAR_DATA[lunarYears[i]-1901];
			// Subtracts each full month until the count fits, so lunarMonths ends as the number of
			// months passed, leap month included, and lunarDays as the 1-based day within that
			// month.
			for(int j=19;j>6;j--){
				
				//这个月大月30天，小月29天
				int thisLunarMonthDays=29+(((1<<j)&yearData)>>j);
				if(lunarDays[i]<= thisLunarMonthDays)
					break;
				lunarDays[i]-=thisLunarMonthDays;
				lunarMonths[i]++;
			}
			//闰月
			int leapMonth=getLeapMonthByYear(lunarYears[i]);
			// Turns the sequence index into a label index: with leap month 4, index 4 is the leap
			// month and becomes 15, shown as 闰 plus label 3, and index 5 onward drops by one, so
			// index 5 becomes label 4.
			if(leapMonth>0){
				if(lunarMonths[i]==leapMonth){
					lunarMonths[i]+=11;
				}else if(lunarMonths[i]>leapMonth){
					lunarMonths[i]-=1;
				}
			}
			++dayOffset;
		}
	}

	public String[] getLunarStrings(){
		int days=lunarDays.length;
		String[] lunarStrs=new String[days];
		HolidayData hData;
		if(showHolidays){
			hData=new HolidayData(context,julianYear);
		}else{
			hData=new HolidayData(true);
		}
		
		for(int i=0;i<days;i++){
			String dStr=getLunarDayName(i);
			String mStr=getLunarMonthName(i);
			
			if(lunarDays[i]==1){				
				lunarStrs[i]=mStr;
			}else{
				lunarStrs[i]=dStr;
			}
			String strTerm="";
			String strHoliday="";
			if(showTerms){
				// SolarTerm takes a 1-based month, while getHoliday takes the zero-based
				// julianMonth plus the lunar month index and day.
				strTerm=SolarTerm.getSolarTerm2(context, julianYear, julianMonth+1, (i+1));
			}
			if(showHolidays){
				strHoliday=hData.getHoliday(julianMonth, i+1, lunarMonths[i], lunarDays[i]);
			}
			/*
			四种状态比较复杂。处理如下：
			showTerms==false  showHolidays==false -------->显示普通阴历
			showTerms==true  showHolidays==true  termCoverHoliday==true  冲突时显示节气
			showTerms==true  showHolidays==true  termCoverHoliday==false  冲突时显示节日			
			*/
			boolean showAll=(showTerms && showHolidays);
			// Both strings are assigned in turn, so the one written last wins: the solar term when
			// termCoverHoliday is set, otherwise the holiday.
			if(showAll){
				if(termCoverHoliday){
					if(strHoliday != "")
						lunarStrs[i]=strHoliday;
					if(strTerm !="")
						lunarStrs[i]=strTerm;
				}else{
					if(strTerm !="")
						lunarStrs[i]=strTerm;
					if(strHoliday != "")
						lunarStrs[i]=strHoliday;
				}
			}else{
				// Here at most one of the two flags is set, so at most one override applies.
				if(showTerms && strTerm !="")
					lunarStrs[i]=strTerm;
				
				if(showHolidays && strHoliday != "")
					lunarStrs[i]=strHoliday;
				
			}
		}
		return lunarStrs;
	}
	/**
	 * i is the zero-based day of the Gregorian month. A leap month's name starts with 闰.
	 */
	public String getLunarMonthName(int i){
		if(lunarMonths[i]>11)
			return "闰"+LABEL_LUNAR_MONTH[lunarMonths[i]-12];
		return LABEL_LUNAR_MONTH[lunarMonths[i]];
	}
	/**
	 * lunarDays is 1-based, so day 1 maps to label 0.
	 */
	public String getLunarDayName(int i){
		return LABEL_LUNAR_DAY[lunarDays[i]-1];
	}
	private int getLeapMonthByYear(int lYear){
		int yearData=LUNAR_YEAR_DATA[lYear-1901];
		//先判断有无闰月 
		return (yearData&0xf00000)>>20;
	}
	/**
	 * Returns the day of the year of the lunar new year; month 2 with day 10 gives 31+10 = 41.
	 */
	private int getSpringDayOffset(int jYear){
		int yearData=LUNAR_YEAR_DATA[jYear-1901];
		int springDayMonth=(yearData&0x60)>>5;
		int springDayDay=yearData&0x1F;
		int offset=springDayDay;
		if(springDayMonth==2)
			offset+=31;
		return offset;
	}

}
