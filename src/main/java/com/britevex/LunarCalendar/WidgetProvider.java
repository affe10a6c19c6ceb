/*
 * Draws a home-screen month calendar widget and lets the user page it by month. onReceive turns
 * each broadcast into a widget id and a year with a 0-based month, and updateWidget pushes a
 * freshly built RemoteViews from getViews. Each render works out the previous and next month and
 * stores them in the button PendingIntents, so paging state travels in the intents rather than in
 * fields. Font sizes, colors, display flags and background are read from a SharedPreferences file
 * on every render and passed with the month to LunarData.UpdateDatas, which fills the grid.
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

public class WidgetProvider extends AppWidgetProvider
{
	private static final String PREFS_NAME   = "com.britevex.LunarCalendar.AppWidget";
	private static final String TAG          = "LunarCalendarWidgetProvider";

	/**
	 * Chooses a branch by comparing the action string and handles each case here. Every branch
	 * ends in updateWidget with a widget id, a year and a 0-based month.
	 */
	public void onReceive(Context context, Intent intent) 
	{
		// The start time is used only for the elapsed-time line printed at the end.
		long curr = System.currentTimeMillis();
		final String action = intent.getAction();
		if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) 
		{
			final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			// The system update broadcast lists the widgets to redraw in its extras, and each one
			// is drawn at the current month.
			final int[] appWidgetIds = intent.getExtras().getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
			
            // The date is read once before the loop, so every widget in one broadcast shows the
            // same month.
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
		    // initButton already stepped the year and month when it built this intent, so this
		    // branch only draws them. For example, tapping next on December 2023 arrives as 2024
		    // and 0.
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
		    // The intent carries the month already stepped back. For example, January 2024 arrives
		    // here as 2023 and 11.
		    int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
		    int year = extras.getInt("Year");
		    int month = extras.getInt("Month");
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) 
				updateWidget(context, appWidgetManager, appWidgetId, year, month);
		}
		else if (action.equals(Intent.ACTION_DATE_CHANGED))
		{
			final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			// Date-change broadcasts carry no widget ids, so the ids are looked up for this
			// provider's component. Widgets of other providers are left alone here.
			final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class));
			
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
		    // Only the widget id is read. The Year and Month extras that initButton added are
		    // ignored and the current date is taken again, so a tap always returns to today's
		    // month.
		    int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
		    Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) 
				updateWidget(context, appWidgetManager, appWidgetId, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
		}
		System.out.println("pass time in millis: " + (System.currentTimeMillis() - curr));
	}

	/**
	 * Builds a complete RemoteViews and hands it to updateAppWidget, which replaces the widget's
	 * whole view.
	 */
	public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
			int appWidgetId, int year, int month) 
	{
		RemoteViews rView = getViews(context, appWidgetId, year, month);
		appWidgetManager.updateAppWidget(appWidgetId, rView);		
	}

	/**
	 * Steps run in this order: button intents, then the three preference arrays, then the grid
	 * fill, then the background. All of them go into one new RemoteViews.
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
	   	// Months are 0-based, as in Calendar.MONTH. Stepping past 11 wraps to 0 of the next year,
	   	// so 2023/11 becomes 2024/0.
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
	    // The widget id is the request code, so each widget keeps its own intents. The up, down
	    // and refresh broadcasts share that code but have different actions, so they stay
	    // distinct. FLAG_UPDATE_CURRENT replaces the stored extras with this render's target.
	    PendingIntent pIntentMonthUp = PendingIntent.getBroadcast(context, appWidgetId, intentMonthUp, PendingIntent.FLAG_UPDATE_CURRENT);
		// The next-month intent is bound to the view with id title_down_button.
		views.setOnClickPendingIntent(R.id.title_down_button, pIntentMonthUp);

	    Intent intentMonthDown = new Intent();
	    intentMonthDown.setAction("com.britevex.LunarCalendar.APPWIDGET_UPDATE_MONTH_DOWN");
	   	intentMonthDown.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
	   	int yearDn = year;
	   	int monthDn = month;
	   	// stay on the first supported month
	   	if (!(yearDn == 1951 && monthDn == 0)){
	   		// Going back from 1951/0 keeps the target at 1951/0, so a tap redraws the same month.
	   		if (--monthDn < 0){
	   			monthDn = 11;
	   			yearDn--;
	   		}
	   	}
	   	intentMonthDown.putExtra("Year", yearDn);
	   	intentMonthDown.putExtra("Month", monthDn);
	    PendingIntent pIntentMonthDown = PendingIntent.getBroadcast(context, appWidgetId, intentMonthDown, PendingIntent.FLAG_UPDATE_CURRENT);
		// The previous-month intent is bound to the view with id title_up_button.
		views.setOnClickPendingIntent(R.id.title_up_button, pIntentMonthDown);
		
		Intent intentConfig = new Intent(context, ConfigActivity.class);
	    PendingIntent pIntentConfig = PendingIntent.getActivity(context, appWidgetId, intentConfig, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.widgetConfig, pIntentConfig);

		Intent intentRefresh = new Intent();
		intentRefresh.setAction("com.britevex.LunarCalendar.APPWIDGET_UPDATE");
		intentRefresh.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		Calendar cal = Calendar.getInstance();
		// These extras record the month at render time, but the refresh branch of onReceive never
		// reads them.
		intentRefresh.putExtra("Year", cal.get(Calendar.YEAR));
		intentRefresh.putExtra("Month", cal.get(Calendar.MONTH));
		PendingIntent pIntentRefresh = PendingIntent.getBroadcast(context, appWidgetId, intentRefresh, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.widgetRefresh, pIntentRefresh);
	}

	
	/****** save and load preferences *****************************************/
	
	static void saveMnYPref(Context context, String cymMnY) {
		// The file name is the same as in WidgetProvider5x4, so settings
		// apply to both widgets. commit writes synchronously.
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		// The value is a "year-month" string stored under the key month_year.
		prefs.putString("month_year", cymMnY);
		prefs.commit();
	}

	static String loadMnYPref(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// A null default means nothing has been saved yet.
		String cymMnY = prefs.getString("month_year", null);
		if (cymMnY == null) {
		    Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            // This produces, for example, "2024-0" for January 2024, because the month is 0-based.
            // Saving it means later calls return this stored value rather than the month current
            // at that time.
            cymMnY = new StringBuilder().append(cal.get(Calendar.YEAR))
					.append("-").append(cal.get(Calendar.MONTH)).toString();
            saveMnYPref(context, cymMnY);
		}
		return cymMnY;
	}

	static int[] loadSizesFromPref(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Index 0 holds julian_fontsize (default 8) and index 1 holds lunar_fontsize (default 4).
		// Only the position identifies each value for the caller.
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
		// The order is month-year, week, days, and each color defaults to white.
		int[] ret = {color_monthyear, color_week, color_days};
		return ret;
	}

	static boolean[] loadBooleansFromPref(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		boolean show_weeks = prefs.getBoolean("show_weeks", false);
		boolean show_holiday = prefs.getBoolean("show_holidays", false);
		boolean show_solar_term = prefs.getBoolean("show_terms", false);
		boolean term_cover_holiday = prefs.getBoolean("terms_cover_holiday", false);
		// The four flags keep this fixed order and each defaults to false when unset.
		boolean[] ret = {show_weeks, show_holiday, show_solar_term, term_cover_holiday};
		return ret;
	}

	static Bitmap loadBackBitmap(Context context){
	    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    int trans = prefs.getInt("background_trans", 0);
	    int oldBC = prefs.getInt("background_color", Color.BLACK);
	    // The alpha from background_trans replaces the stored color's alpha. The default of 0
	    // makes the background fully transparent, and trans 128 with black gives 0x80000000.
	    oldBC = Color.argb(trans, Color.red(oldBC), Color.green(oldBC), Color.blue(oldBC));

		Bitmap b;
	    // A single pixel of that color is returned and set on the widget_background image.
	    b = Bitmap.createBitmap(1 , 1 , Bitmap.Config.ARGB_8888);
	    Canvas c = new Canvas(b);
	    c.drawColor(oldBC);
	    return b;
	}
}
