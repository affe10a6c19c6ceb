/*
 * Drives a second home-screen widget that shows and pages a month calendar. It reads its settings
 * from the same preferences file as WidgetProvider. Broadcasts are mapped in onReceive to a widget
 * id plus a year and 0-based month, and getViews assembles the RemoteViews that updateWidget hands
 * to AppWidgetManager. Neighbouring months are baked into the navigation PendingIntents on each
 * render, so no fields hold paging state. Font sizes, colors, flags and a one-pixel background
 * bitmap are loaded on every render and passed with the month to LunarData.UpdateDatas.
 */
package com.britevex.LunarCalendar;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.Date;

public class WidgetProvider5x4 extends AppWidgetProvider
{
	private static final String PREFS_NAME   = "com.britevex.LunarCalendar.AppWidget";
	private static final String TAG          = "LunarCalendarWidgetProvider";

	/**
	 * Picks a branch by matching the action string. Each branch resolves a target widget and month
	 * and then calls updateWidget.
	 */
	public void onReceive(Context context, Intent intent) 
	{
		// This timestamp is used only for the elapsed-time print at the end of the method.
		long curr = System.currentTimeMillis();
		final String action = intent.getAction();
		if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) 
		{
			final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			// System update broadcasts name the widgets to redraw in EXTRA_APPWIDGET_IDS, and each
			// is drawn at today's month.
			final int[] appWidgetIds = intent.getExtras().getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
			
            // The date is read once, so all widgets updated by this broadcast agree on the month.
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            
			for (int id : appWidgetIds) 
			{
				if (id != AppWidgetManager.INVALID_APPWIDGET_ID) 
					updateWidget(context, appWidgetManager, id, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
			}
		}
		else if (action.equals("com.britevex.LunarCalendar.APPWIDGET_UPDATE_MONTH_UP"))
		{
			final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			final Bundle extras = intent.getExtras();
		    // The month was already advanced by initButton, so this branch only renders it. For
		    // example, a tap on next from 2023/11 arrives as 2024/0.
		    int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
		    int year = extras.getInt("Year");
		    int month = extras.getInt("Month");
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) 
				updateWidget(context, appWidgetManager, appWidgetId, year, month);
		}
		else if (action.equals("com.britevex.LunarCalendar.APPWIDGET_UPDATE_MONTH_DOWN"))
		{
			final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			final Bundle extras = intent.getExtras();
		    // The month arrives already decremented. For example, going back from 2024/0 delivers
		    // 2023/11.
		    int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
		    int year = extras.getInt("Year");
		    int month = extras.getInt("Month");
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) 
				updateWidget(context, appWidgetManager, appWidgetId, year, month);
		}
		else if (action.equals(Intent.ACTION_DATE_CHANGED))
		{
			final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			// The ids come from this class's own component because a date-change broadcast has
			// none. Widgets of the other provider are not refreshed by this branch.
			final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider5x4.class));
			
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            
			for (int id : appWidgetIds) 
			{
				if (id != AppWidgetManager.INVALID_APPWIDGET_ID) 
					updateWidget(context, appWidgetManager, id, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
			}
		}
		else if (action.equals("com.britevex.LunarCalendar.APPWIDGET_UPDATE"))
		{
			final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		    // Only the id is taken from the extras. The current date is read again here, so
		    // refresh always shows today's month whatever Year and Month the intent holds.
		    int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
		    Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) 
				updateWidget(context, appWidgetManager, appWidgetId, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
		}
		System.out.println("pass time in millis: " + (System.currentTimeMillis() - curr));
	}

	/**
	 * Each call builds a full new view that replaces the widget's view entirely.
	 */
	public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
			int appWidgetId, int year, int month) 
	{
		RemoteViews rView = getViews(context, appWidgetId, year, month);
		appWidgetManager.updateAppWidget(appWidgetId, rView);		
	}

	/**
	 * Runs in order: buttons, then preference arrays, then LunarData.UpdateDatas, then background.
	 * This uses the same widget_month_4x3_layout as WidgetProvider.
	 */
	private static RemoteViews getViews(Context context, int appWidgetId, int year, int month) 
	{
		RemoteViews rView = new RemoteViews(context.getPackageName(), R.layout.widget_month_4x3_layout);
		initButton(context, rView, appWidgetId, year, month);
		int[] fontsizes = loadSizesFromPref(context);
		int[] colors = loadColorsFromPref(context);
		boolean[] bools = loadBooleansFromPref(context);
		LunarData.UpdateDatas(context, year, month, fontsizes, colors, bools, rView);
		rView.setImageViewBitmap(R.id.widget_background, loadBackBitmap(context));
		return rView;
	}

	private static void initButton(Context context, RemoteViews views, int appWidgetId, int year, int month) 
	{
	    Intent intentMonthUp = new Intent();
	    intentMonthUp.setAction("com.britevex.LunarCalendar.APPWIDGET_UPDATE_MONTH_UP");
	   	intentMonthUp.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
	   	// Months follow Calendar.MONTH and run 0 to 11. Past 11 the month wraps to 0 and the year
	   	// increments, so 2030/11 becomes 2031/0.
	   	int yearUp = year;
	   	int monthUp = month;
	   	// stay on the last supported month
	   	if (!(yearUp == 2050 && monthUp == 11)){
	   		if (++monthUp > 11){
	   			monthUp = 0;
	   			yearUp++;
	   		}
	   	}
	   	intentMonthUp.putExtra("Year", yearUp);
	   	intentMonthUp.putExtra("Month", monthUp);
	    // The request code is the widget id, which keeps each widget's intents apart. The three
	    // broadcasts share that code but differ by action. FLAG_UPDATE_CURRENT overwrites the old
	    // extras with the new target month.
	    PendingIntent pIntentMonthUp = PendingIntent.getBroadcast(context, appWidgetId, intentMonthUp, PendingIntent.FLAG_UPDATE_CURRENT);
		// The next-month intent goes on the view with id title_down_button.
		views.setOnClickPendingIntent(R.id.title_down_button, pIntentMonthUp);

	    Intent intentMonthDown = new Intent();
	    intentMonthDown.setAction("com.britevex.LunarCalendar.APPWIDGET_UPDATE_MONTH_DOWN");
	   	intentMonthDown.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
	   	int yearDn = year;
	   	int monthDn = month;
	   	// stay on the first supported month
	   	if (!(yearDn == 1951 && monthDn == 0)){
	   		// At 1951/0 the target is left unchanged, so tapping back reloads that month.
	   		if (--monthDn < 0){
	   			monthDn = 11;
	   			yearDn--;
	   		}
	   	}
	   	intentMonthDown.putExtra("Year", yearDn);
	   	intentMonthDown.putExtra("Month", monthDn);
	    PendingIntent pIntentMonthDown = PendingIntent.getBroadcast(context, appWidgetId, intentMonthDown, PendingIntent.FLAG_UPDATE_CURRENT);
		// The previous-month intent goes on the view with id title_up_button.
		views.setOnClickPendingIntent(R.id.title_up_button, pIntentMonthDown);
		
		Intent intentConfig = new Intent(context, ConfigActivity.class);
	    PendingIntent pIntentConfig = PendingIntent.getActivity(context, appWidgetId, intentConfig, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.widgetConfig, pIntentConfig);

		Intent intentRefresh = new Intent();
		intentRefresh.setAction("com.britevex.LunarCalendar.APPWIDGET_UPDATE");
		intentRefresh.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		Calendar cal = Calendar.getInstance();
		// These record the render-time month, which the refresh branch ignores.
		intentRefresh.putExtra("Year", cal.get(Calendar.YEAR));
		intentRefresh.putExtra("Month", cal.get(Calendar.MONTH));
		PendingIntent pIntentRefresh = PendingIntent.getBroadcast(context, appWidgetId, intentRefresh, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.widgetRefresh, pIntentRefresh);
	}

	
	/****** save and load preferences *****************************************/
	
	static void saveMnYPref(Context context, String cymMnY) {
		// The file is shared with WidgetProvider, so one configuration
		// drives both widgets. commit blocks until written.
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		// This is kept under month_year as a "year-month" string.
		prefs.putString("month_year", cymMnY);
		prefs.commit();
	}

	static String loadMnYPref(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// A null result marks the first read.
		String cymMnY = prefs.getString("month_year", null);
		if (cymMnY == null) {
		    Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            // This yields, for example, "2031-5" for June 2031, because the month is 0-based. The
            // value is stored at once, so later reads return it unchanged.
            cymMnY = new StringBuilder().append(cal.get(Calendar.YEAR))
					.append("-").append(cal.get(Calendar.MONTH)).toString();
            saveMnYPref(context, cymMnY);
		}
		return cymMnY;
	}

	static int[] loadSizesFromPref(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// The array is positional: element 0 is julian_fontsize (default 8) and element 1 is
		// lunar_fontsize (default 4).
		int julianSize = prefs.getInt("julian_fontsize", 8);
		int lunarSize = prefs.getInt("lunar_fontsize", 4);
		int[] ret = {julianSize, lunarSize};
		return ret;
	}

	static int[] loadColorsFromPref(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		int color_monthyear = prefs.getInt("monthyear_color", Color.WHITE);
		int color_week = prefs.getInt("week_color", Color.WHITE);
		int color_days = prefs.getInt("days_color", Color.WHITE);
		// The elements are month-year, week and days colors, each defaulting to white.
		int[] ret = {color_monthyear, color_week, color_days};
		return ret;
	}

	static boolean[] loadBooleansFromPref(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		boolean show_weeks = prefs.getBoolean("show_weeks", false);
		boolean show_holiday = prefs.getBoolean("show_holidays", false);
		boolean show_solar_term = prefs.getBoolean("show_terms", false);
		boolean term_cover_holiday = prefs.getBoolean("terms_cover_holiday", false);
		// The four display flags are returned in fixed positions and each defaults to false.
		boolean[] ret = {show_weeks, show_holiday, show_solar_term, term_cover_holiday};
		return ret;
	}

	static Bitmap loadBackBitmap(Context context){
	    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    int trans = prefs.getInt("background_trans", 0);
	    int oldBC = prefs.getInt("background_color", Color.BLACK);
	    // The stored color keeps its RGB but takes its alpha from background_trans, which defaults
	    // to 0 (transparent). For example, trans 255 with black gives opaque black.
	    oldBC = Color.argb(trans, Color.red(oldBC), Color.green(oldBC), Color.blue(oldBC));

		Bitmap b;
	    // A one-pixel bitmap filled with that color becomes the widget background image.
	    b = Bitmap.createBitmap(1 , 1 , Bitmap.Config.ARGB_8888);
	    Canvas c = new Canvas(b);
	    c.drawColor(oldBC);
	    return b;
	}
}
