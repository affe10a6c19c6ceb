/*
 * Fills a one-day home-screen widget with today's lunar month and day. onReceive handles three
 * actions. The system update broadcast lists widget ids in its extras. The date-change broadcast
 * carries none, so the ids are requested from AppWidgetManager. A custom refresh action, sent by
 * the widget's own button, carries a single id. Each path reads today's date and calls
 * updateWidget, which builds the views in getViews, wires the taps in initButton and pushes the
 * result.
 */
package com.britevex.LunarCalendar;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.Date;

public class DayWidgetProvider extends AppWidgetProvider {
    private static final String PREFS_NAME = "com.britevex.LunarCalendar.AppWidget";
    private static final String TAG = "LunarCalendarWidgetProvider";

    /**
     * Actions are matched by string here, and any other action only reaches the timing print.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Start time for the elapsed-time line written to standard output at the end.
        long curr = System.currentTimeMillis();
        String action = intent.getAction();
        if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // The update broadcast names the widgets to redraw in EXTRA_APPWIDGET_IDS.
            int[] allWidgetIds = intent.getExtras().getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            int y = cal.get(Calendar.YEAR);
            int m = cal.get(Calendar.MONTH);
            // The month stays zero-based.
            int day = cal.get(Calendar.DAY_OF_MONTH);
            for (int widgetId : allWidgetIds) {
                if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                    updateWidget(context, appWidgetManager, widgetId, y, m, day);
                }
            }
        } else if (action.equals(Intent.ACTION_DATE_CHANGED)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Date-change broadcasts name no widgets, so all ids bound to this provider are looked
            // up.
            ComponentName cName = new ComponentName(context, DayWidgetProvider.class);
            int[] allWidgetIds = appWidgetManager.getAppWidgetIds(cName);
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            int y = cal.get(Calendar.YEAR);
            int m = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            for (int widgetId : allWidgetIds) {
                if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                    updateWidget(context, appWidgetManager, widgetId, y, m, day);
                }
            }
        } else if (action.equals("com.britevex.LunarCalendar.APPWIDGETDAY_UPDATE")) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // The single id comes from the extra that initButton puts on the refresh intent.
            int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            int y = cal.get(Calendar.YEAR);
            int m = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                updateWidget(context, appWidgetManager, appWidgetId, y, m, day);
            }
        }
        System.out.println("pass time in millis: " + (System.currentTimeMillis() - curr));
    }

    /**
     * Rebuilds the whole view set on each call, so the click intents are set again with every
     * update.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, int year, int month, int day) {
        RemoteViews rView = getViews(context, appWidgetId, year, month, day);
        appWidgetManager.updateAppWidget(appWidgetId, rView);
    }

    /**
     * Text for both fields comes from a LunarCalendarToDay built for the given year, zero-based
     * month and day.
     */
    private static RemoteViews getViews(Context context, int appWidgetId, int year, int month, int day) {
        RemoteViews rView = new RemoteViews(context.getPackageName(), R.layout.widget_day);
        initButton(context, rView, appWidgetId);
        LunarCalendarToDay lday = new LunarCalendarToDay(context, year, month, day);
        rView.setTextViewText(R.id.text_lunarMonth, lday.getLunarMonth());
        rView.setTextViewText(R.id.text_lunarDay, lday.getLunarDay());
        return rView;
    }

    private static void initButton(Context context, RemoteViews rView, int appWidgetId) {
        Intent intentRefresh = new Intent();
        intentRefresh.setAction("com.britevex.LunarCalendar.APPWIDGETDAY_UPDATE");
        intentRefresh.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Using the widget id as request code keeps one PendingIntent per widget. Intents that
        // differ only in extras would otherwise share one. FLAG_UPDATE_CURRENT replaces the stored
        // extras.
        PendingIntent pIntentRefresh = PendingIntent.getBroadcast(context, appWidgetId, intentRefresh, PendingIntent.FLAG_UPDATE_CURRENT);
        rView.setOnClickPendingIntent(R.id.day_refresh, pIntentRefresh);
        // Tapping the lunar day opens the named launch activity of the com.android.calendar
        // package through an explicit component. It also uses one request code per widget.
        Intent intentOpen = new Intent();
        ComponentName component = new ComponentName("com.android.calendar", "com.android.calendar.LaunchActivity");
        intentOpen.setComponent(component);
        PendingIntent pIntentOpen = PendingIntent.getActivity(context, appWidgetId, intentOpen, PendingIntent.FLAG_UPDATE_CURRENT);
        rView.setOnClickPendingIntent(R.id.text_lunarDay, pIntentOpen);
    }
}
