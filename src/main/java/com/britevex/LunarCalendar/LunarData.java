/*
 * Fills an app widget's RemoteViews with one month: title, weekday header, a grid of 42 cells (six
 * rows of seven) each holding a Gregorian day, its lunar label from LunarCalendar2 and a marker
 * image, plus optional week numbers. UpdateDatas first clears every cell, then places the days
 * starting at the column of the 1st, which depends on the Monday-first preference read through
 * loadFromPref. The cell and row ID arrays are indexed by grid position, so their order must match
 * the layout.
 */
package com.britevex.LunarCalendar;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.Date;

public class LunarData {
	private static final String PREFS_NAME = "com.britevex.LunarCalendar.AppWidget";
	/**
	 * Holiday dates written as year-month-day without leading zeros, matching the string built in
	 * UpdateDatas; a date found here gets the holiday marker.
	 */
	private static final String[] CHINA_HOLIDAY={
		"2014-1-1",
		
		"2014-1-31",
		"2014-2-1",
		"2014-2-2",
		"2014-2-3",
		"2014-2-4",
		"2014-2-5",
		"2014-2-6",
		
		"2014-4-5",
		"2014-4-6",
		"2014-4-7",
		
		"2014-5-1",
		"2014-5-2",
		"2014-5-3",
		
		"2014-5-31",
		"2014-6-1",
		"2014-6-2",		
		
		"2014-9-6",
		"2014-9-7",
		"2014-9-8",
		
		"2014-10-1",
		"2014-10-2",
		"2014-10-3",
		"2014-10-4",
		"2014-10-5",
		"2014-10-6",
		"2014-10-7",
		};
	/**
	 * Dates that get the holiday_ban marker; checked after CHINA_HOLIDAY, so a date listed in both
	 * ends with this marker.
	 */
	private static final String[] CHINA_HOLIDAY_BAN={
		"2014-1-26",
		"2014-2-8",
		"2014-5-4",
		"2014-9-28",
		"2014-10-11",
	};
	/**
	 * Cell i of the grid uses index i here and in LABEL_DAY_IDS and LABEL_LUNAR_IDS, while row i/7
	 * uses WEEK_NUMBER_IDS.
	 */
	private static final int[] LAYOUT_IDS=new int[]{
		R.id.scheduleFlag0,
		R.id.scheduleFlag1,
		R.id.scheduleFlag2,
		R.id.scheduleFlag3,
		R.id.scheduleFlag4,
		R.id.scheduleFlag5,
		R.id.scheduleFlag6,
		
		R.id.scheduleFlag7,
		R.id.scheduleFlag8,
		R.id.scheduleFlag9,
		R.id.scheduleFlag10,
		R.id.scheduleFlag11,
		R.id.scheduleFlag12,
		R.id.scheduleFlag13,
		
		R.id.scheduleFlag14,
		R.id.scheduleFlag15,
		R.id.scheduleFlag16,
		R.id.scheduleFlag17,
		R.id.scheduleFlag18,
		R.id.scheduleFlag19,
		R.id.scheduleFlag20,
		
		R.id.scheduleFlag21,
		R.id.scheduleFlag22,
		R.id.scheduleFlag23,
		R.id.scheduleFlag24,
		R.id.scheduleFlag25,
		R.id.scheduleFlag26,
		R.id.scheduleFlag27,
		
		R.id.scheduleFlag28,
		R.id.scheduleFlag29,
		R.id.scheduleFlag30,
		R.id.scheduleFlag31,
		R.id.scheduleFlag32,
		R.id.scheduleFlag33,
		R.id.scheduleFlag34,
		
		R.id.scheduleFlag35,
		R.id.scheduleFlag36,
		R.id.scheduleFlag37,
		R.id.scheduleFlag38,
		R.id.scheduleFlag39,
		R.id.scheduleFlag40,
		R.id.scheduleFlag41,		
        };

	private static final int[] LABEL_DAY_IDS=new int[]{
		R.id.solarDate0,
		R.id.solarDate1,
		R.id.solarDate2,
		R.id.solarDate3,
		R.id.solarDate4,
		R.id.solarDate5,
		R.id.solarDate6,
		
		R.id.solarDate7,
		R.id.solarDate8,
		R.id.solarDate9,
		R.id.solarDate10,
		R.id.solarDate11,
		R.id.solarDate12,
		R.id.solarDate13,
		
		R.id.solarDate14,
		R.id.solarDate15,
		R.id.solarDate16,
		R.id.solarDate17,
		R.id.solarDate18,
		R.id.solarDate19,
		R.id.solarDate20,
		
		R.id.solarDate21,
		R.id.solarDate22,
		R.id.solarDate23,
		R.id.solarDate24,
		R.id.solarDate25,
		R.id.solarDate26,
		R.id.solarDate27,
		
		R.id.solarDate28,
		R.id.solarDate29,
		R.id.solarDate30,
		R.id.solarDate31,
		R.id.solarDate32,
		R.id.solarDate33,
		R.id.solarDate34,
		
		R.id.solarDate35,
		R.id.solarDate36,
		R.id.solarDate37,
		R.id.solarDate38,
		R.id.solarDate39,
		R.id.solarDate40,
		R.id.solarDate41,
		
		};
	private static final int[] LABEL_LUNAR_IDS=new int[]{
		R.id.lunarDate0,
		R.id.lunarDate1,
		R.id.lunarDate2,
		R.id.lunarDate3,
		R.id.lunarDate4,
		R.id.lunarDate5,
		R.id.lunarDate6,
		
		R.id.lunarDate7,
		R.id.lunarDate8,
		R.id.lunarDate9,
		R.id.lunarDate10,
		R.id.lunarDate11,
		R.id.lunarDate12,
		R.id.lunarDate13,
		
		R.id.lunarDate14,
		R.id.lunarDate15,
		R.id.lunarDate16,
		R.id.lunarDate17,
		R.id.lunarDate18,
		R.id.lunarDate19,
		R.id.lunarDate20,
		
		R.id.lunarDate21,
		R.id.lunarDate22,
		R.id.lunarDate23,
		R.id.lunarDate24,
		R.id.lunarDate25,
		R.id.lunarDate26,
		R.id.lunarDate27,
		
		R.id.lunarDate28,
		R.id.lunarDate29,
		R.id.lunarDate30,
		R.id.lunarDate31,
		R.id.lunarDate32,
		R.id.lunarDate33,
		R.id.lunarDate34,
		
		R.id.lunarDate35,
		R.id.lunarDate36,
		R.id.lunarDate37,
		R.id.lunarDate38,
		R.id.lunarDate39,
		R.id.lunarDate40,
		R.id.lunarDate41,
		
		};	
	private static final int[] WEEK_NAMES_IDS=new int[]{
		R.id.one,
		R.id.two,
		R.id.three,
		R.id.four,
		R.id.five,
		R.id.six,
		R.id.seven,
		};
			
	private static final int[] WEEK_NUMBER_IDS=new int[]{
		R.id.WeeksNO0,
		R.id.WeeksNO1,
		R.id.WeeksNO2,
		R.id.WeeksNO3,
		R.id.WeeksNO4,
		R.id.WeeksNO5,
		};
	/**
	 * Indexed by Calendar.DAY_OF_WEEK (1 = Sunday to 7 = Saturday, index 0 unused) to give the
	 * grid column of the month's 1st: a month starting on Wednesday (4) starts in column 3 with
	 * Sunday first and column 2 with Monday first.
	 */
	private static final int[] FirstDayInWeek_SUN = new int[]{-1,0,1,2,3,4,5,6};
	private static final int[] FirstDayInWeek_MON = new int[]{-1,6,0,1,2,3,4,5};

	/**
	 * Reads a boolean option from the widget's private preferences, false when unset.
	 */
	private static boolean loadFromPref(Context context,String sId) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(sId, false);
    }
	/**
	 * year and month are as java.util.Calendar takes them, month zero-based, so the title shows
	 * month+1. bools holds showWeeks, showHolidays, showTerms and termCoverHoliday in that order;
	 * sizes[0] and sizes[1] enlarge the day and lunar text, and only colors[2] is read.
	 */
	public static void UpdateDatas(Context context, int year, int month,int[] sizes,int[] colors,boolean[] bools,RemoteViews rView) {
		boolean showWeeks=bools[0];
		boolean showHolidays=bools[1];
		boolean showTerms=bools[2];
		boolean termCoverHoliday=bools[3];
		
		String tmpStr;
		
		rView.setTextViewText(R.id.month_year, year+"-"+(month+1));
		rView.setTextColor(R.id.month_year, colors[2]);
		rView.setTextColor(R.id.title_down_button, colors[2]);
		rView.setTextColor(R.id.title_up_button, colors[2]);
		for (int i : WEEK_NAMES_IDS){
			rView.setTextColor(i, colors[2]);
		}
		// The RemoteViews may be applied over an earlier month, so every label is blanked and
		// every marker removed first; cells outside the new month then stay empty.
		for (int i : LABEL_DAY_IDS){
			rView.setTextColor(i, colors[2]);
			rView.setTextViewText(i, "");
		}
		for (int i : LABEL_LUNAR_IDS){
			rView.setTextColor(i, colors[2]);
			rView.setTextViewText(i, "");
		}
		for (int i : WEEK_NUMBER_IDS){
			rView.setTextColor(i, colors[2]);
			rView.setTextViewText(i, "");
		}
		for (int i : LAYOUT_IDS){
			rView.setImageViewResource(i, 0);
		}
		
		
		        
		Calendar calToday = Calendar.getInstance();
		calToday.setTime(new Date());
		
		LunarCalendar2 lcal=new LunarCalendar2(context, year, month,showHolidays,showTerms,termCoverHoliday);
		String[] lcalStrs=lcal.getLunarStrings();
		
		Calendar cal=Calendar.getInstance();
		cal.set(year, month, 1, 0, 0, 0);
		// Week numbers follow the default Calendar week rules rather than the Monday-first
		// setting; each grid row that holds a date shows the week of its first date.
		int lastWeekWritten=-1;
		int firstDaysWeek;
		boolean isMonFirst=loadFromPref(context,"show_mondayfrist");
		if(isMonFirst){   //周一为第一天
			rView.setTextViewText(R.id.one, "周一");
			rView.setTextViewText(R.id.two, "周二");
			rView.setTextViewText(R.id.three, "周三");
			rView.setTextViewText(R.id.four, "周四");
			rView.setTextViewText(R.id.five, "周五");
			rView.setTextViewText(R.id.six, "周六");
			rView.setTextViewText(R.id.seven, "周日");
			firstDaysWeek=FirstDayInWeek_MON[cal.get(Calendar.DAY_OF_WEEK)];
		}else{   //周日为第一天
			rView.setTextViewText(R.id.one, "周日");
			rView.setTextViewText(R.id.two, "周一");
			rView.setTextViewText(R.id.three, "周二");
			rView.setTextViewText(R.id.four, "周三");
			rView.setTextViewText(R.id.five, "周四");
			rView.setTextViewText(R.id.six, "周五");
			rView.setTextViewText(R.id.seven, "周六");
			firstDaysWeek=FirstDayInWeek_SUN[cal.get(Calendar.DAY_OF_WEEK)];
		}
		
		int thisMonthDays=cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		int itemsNum=LABEL_DAY_IDS.length;
		// Holiday markers appear only when the show_anpai preference is on and this string
		// resource equals "true".
		String strCN=context.getResources().getString(R.string.is_chinese_cn);
		boolean isShowAnPai=loadFromPref(context,"show_anpai");
		
		if(!strCN.equals("true")){
			isShowAnPai=false;
		}
			
		for (int i = 0; i < itemsNum; i++){
			// Cells from the 1st's column through the last day hold dates: with column 3 and 31
			// days, cells 3 to 33 show days 1 to 31.
			if(i>=firstDaysWeek && i<(thisMonthDays+firstDaysWeek)){
				int day=i-firstDaysWeek+1;
				SpannableString wordJ = new SpannableString(String.valueOf(day));
				wordJ.setSpan(new AbsoluteSizeSpan(sizes[0]+16), 0, wordJ.length(), 0);
				rView.setTextViewText(LABEL_DAY_IDS[i], wordJ);				
								
				// lcalStrs has one entry per day of the month, so day is shifted to a zero-based
				// index.
				String lunarStr=lcalStrs[day-1];
				SpannableString wordL = new SpannableString(lunarStr);
				wordL.setSpan(new AbsoluteSizeSpan(sizes[1]+8), 0, wordL.length(), 0);
				rView.setTextViewText(LABEL_LUNAR_IDS[i], wordL);
				
				int holiOrBanOrNone=0;
				//--- 如果支持国定节假日的显示的话   -------
				if (isShowAnPai) {					
					// Built without zero padding, like the entries in both holiday arrays, so May
					// 1 gives 2014-5-1.
					tmpStr=year+"-"+(month+1)+"-"+day;
					//国定节假日
					for(int hh=0;hh<CHINA_HOLIDAY.length;hh++){
						if(tmpStr.equals(CHINA_HOLIDAY[hh])){
							rView.setImageViewResource(LAYOUT_IDS[i], R.drawable.holiday);						
							holiOrBanOrNone=1;
							break;
						}
					}
					//调整工作
					for(int hh=0;hh<CHINA_HOLIDAY_BAN.length;hh++){
						if(tmpStr.equals(CHINA_HOLIDAY_BAN[hh])){
							rView.setImageViewResource(LAYOUT_IDS[i], R.drawable.holiday_ban);							
							holiOrBanOrNone=2;
							break;
						}
					}
				}				
				//为当天的绘 today 图包
				if((calToday.get(Calendar.YEAR)==year)&&(calToday.get(Calendar.MONTH)==month)&&(calToday.get(Calendar.DAY_OF_MONTH)==day)){
					// Today's cell swaps in a combined image that keeps the holiday or working-day
					// state found above.
					if(holiOrBanOrNone==1){
						rView.setImageViewResource(LAYOUT_IDS[i], R.drawable.today_holiday);
					}else if(holiOrBanOrNone==2){
						rView.setImageViewResource(LAYOUT_IDS[i], R.drawable.today_holiday_ban);
					}else{
						rView.setImageViewResource(LAYOUT_IDS[i], R.drawable.today);
					}
				}
				if(showWeeks){
					// cal was last needed for the month length, so it can be moved to each row's
					// first date to read its week of year.
					if(lastWeekWritten!=(i/7)){
						lastWeekWritten=(i/7);
						cal.set(Calendar.DAY_OF_MONTH, day);
						rView.setTextViewText(WEEK_NUMBER_IDS[lastWeekWritten], String.valueOf(cal.get(Calendar.WEEK_OF_YEAR)));
					}
				}
			}
		}		        	        
	}
}
