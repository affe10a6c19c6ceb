/*
 * Places month widgets through their own receivers and checks what the drawn views show. The cases
 * are today's cell, browsing and its limits, refresh, date change and the settings button, saved
 * display settings, and the China-only official holiday markers. The helpers share one pattern:
 * send a broadcast or click, idle the main looper so the receiver runs, then read by resource name
 * the view Robolectric inflated from the widget's RemoteViews. Settings are written before a
 * widget is placed, so its first draw reads them.
 */
package com.britevex.LunarCalendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MonthWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);

    /**
     * The home screen places the widget: it binds the id and sends the update to the receiver that
     * the manifest declares for the provider (Robolectric would hand an explicit broadcast to every
     * receiver whose filter holds the action).
     */
    static void place(Class<?> provider, int id) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(id, new ComponentName(app, provider));
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id});
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.getBroadcastReceiver().getClass() == provider && receiver.getIntentFilter().matchAction(update.getAction())) {
                // onReceive is called directly, so the update runs before place returns, without
                // idling the looper.
                receiver.getBroadcastReceiver().onReceive(app, update);
            }
        }
    }

    /** Shows a month as the next-month button's broadcast asks for it. */
    private void show(int id, int year, int month) {
        // Month is counted from zero: show(id, 2014, 9) draws 2014-10.
        app.sendBroadcast(new Intent("com.britevex.LunarCalendar.APPWIDGET_UPDATE_MONTH_UP")
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra("Year", year).putExtra("Month", month));
        ShadowLooper.idleMainLooper();
    }

    private void tap(int id, String view) {
        find(id, view).performClick();
        ShadowLooper.idleMainLooper();
    }

    private View find(int widget, String view) {
        return shadowOf(manager).getViewFor(widget)
                .findViewById(app.getResources().getIdentifier(view, "id", app.getPackageName()));
    }

    private String text(int widget, String view) {
        return ((TextView) find(widget, view)).getText().toString();
    }

    private int marker(int widget, int cell) {
        ImageView image = (ImageView) find(widget, "scheduleFlag" + cell);
        // 0 stands for no flag; otherwise the value is the drawable resource the flag was set
        // from.
        return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private void set(String key, Object value) {
        android.content.SharedPreferences.Editor editor = app.getSharedPreferences("com.britevex.LunarCalendar.AppWidget", 0).edit();
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value); else editor.putInt(key, (Integer) value);
        // commit writes at once, so the widget placed next reads the values.
        editor.commit();
    }

    @Test
    public void placedWidgetShowsThisMonthWithToday() {
        place(WidgetProvider.class, 1);
        Calendar today = Calendar.getInstance();
        assertEquals(today.get(Calendar.YEAR) + "-" + (today.get(Calendar.MONTH) + 1), text(1, "month_year"));
        assertEquals("周日", text(1, "one"));
        assertEquals("周六", text(1, "seven"));
        Calendar first = (Calendar) today.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // The default grid starts on Sunday, so the 1st sits in cell DAY_OF_WEEK-1 and day d in
        // that cell plus d-1. For example, 1 October 2014, a Wednesday, lands in cell 3.
        int cell = first.get(Calendar.DAY_OF_WEEK) - 1 + today.get(Calendar.DAY_OF_MONTH) - 1;
        assertEquals(String.valueOf(today.get(Calendar.DAY_OF_MONTH)), text(1, "solarDate" + cell));
        assertEquals(R.drawable.today, marker(1, cell));
        assertEquals(new LunarCalendar2(app, today.get(Calendar.YEAR), today.get(Calendar.MONTH), false, false, false)
                .getLunarStrings()[today.get(Calendar.DAY_OF_MONTH) - 1], text(1, "lunarDate" + cell));
    }

    @Test
    public void buttonsBrowseMonthsWithinTheSupportedRange() {
        place(WidgetProvider5x4.class, 2);
        show(2, 2014, 9);
        assertEquals("2014-10", text(2, "month_year"));
        assertEquals("1", text(2, "solarDate3"));
        assertEquals("初八", text(2, "lunarDate3"));
        assertEquals("闰九月", text(2, "lunarDate26"));
        // Cells 0 to 2 come before the 1st and cell 33 holds 31 October, so cell 34 and the last
        // cell, 41, stay blank.
        for (int cell : new int[]{0, 1, 2, 34, 41}) assertEquals("", text(2, "solarDate" + cell));
        tap(2, "title_down_button");
        assertEquals("2014-11", text(2, "month_year"));
        tap(2, "title_up_button");
        tap(2, "title_up_button");
        // One step down and two up go from October to November, back to October, then to
        // September.
        assertEquals("2014-9", text(2, "month_year"));
        // 2050-12 and 1951-1 are the ends of the range; a step past either keeps the same month
        // shown.
        show(2, 2050, 11);
        tap(2, "title_down_button");
        assertEquals("2050-12", text(2, "month_year"));
        show(2, 1951, 0);
        tap(2, "title_up_button");
        assertEquals("1951-1", text(2, "month_year"));
    }

    @Test
    public void refreshDateChangeAndSettingsButton() {
        place(WidgetProvider.class, 3);
        place(WidgetProvider.class, 4);
        String thisMonth = text(3, "month_year");
        show(3, 2014, 9);
        tap(3, "widgetRefresh");
        // Refresh goes back to the current month from any month shown.
        assertEquals(thisMonth, text(3, "month_year"));
        show(3, 2014, 9);
        show(4, 2014, 9);
        app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        ShadowLooper.idleMainLooper();
        // One date-change broadcast returns every placed month widget to the current month.
        assertEquals(thisMonth, text(3, "month_year"));
        assertEquals(thisMonth, text(4, "month_year"));
        tap(3, "widgetConfig");
        assertEquals(ConfigActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savedSettingsApplyOnRedraw() {
        set("show_mondayfrist", true);
        set("show_weeks", true);
        set("show_terms", true);
        set("show_holidays", true);
        set("show_anpai", true);
        set("days_color", Color.YELLOW);
        set("background_color", Color.BLUE);
        set("background_trans", 128);
        place(WidgetProvider.class, 5);
        show(5, 2014, 9);
        // With Monday first, Wednesday 1 October 2014 moves to cell 2 and every other cell shifts
        // left by one.
        assertEquals("周一", text(5, "one"));
        assertEquals("1", text(5, "solarDate2"));
        assertEquals("国庆节", text(5, "lunarDate2"));
        assertEquals("重阳", text(5, "lunarDate3"));
        assertEquals("寒露", text(5, "lunarDate9"));
        assertEquals("霜降", text(5, "lunarDate24"));
        // These match ISO week numbers. 1 October 2014 is in week 40 and 31 October, cell 32, is
        // in week 44, so the sixth row is empty.
        assertEquals("40", text(5, "WeeksNO0"));
        assertEquals("44", text(5, "WeeksNO4"));
        assertEquals("", text(5, "WeeksNO5"));
        show(5, 2025, 11);
        // Monday 22 December 2025 starts week 52, and the row from 29 December is week 1 of the
        // next year.
        assertEquals("52", text(5, "WeeksNO3"));
        assertEquals("1", text(5, "WeeksNO4"));
        assertEquals(Color.YELLOW, ((TextView) find(5, "solarDate2")).getCurrentTextColor());
        ImageView back = (ImageView) find(5, "widget_background");
        // The transparency setting, 128, becomes the alpha of the blue background.
        assertEquals(Color.argb(128, 0, 0, 255), ((BitmapDrawable) back.getDrawable()).getBitmap().getPixel(0, 0));
        // Outside zh-rCN no official-holiday flag is drawn, even with show_anpai on.
        assertEquals(0, marker(5, 2));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void officialHolidaysAndWorkingDaysAreMarkedInChinaOnly() {
        set("show_anpai", true);
        place(WidgetProvider.class, 6);
        show(6, 2014, 9);
        // As in the default Sunday-first grid, 1 to 7 October are cells 3 to 9, and each is
        // flagged holiday.
        for (int day = 1; day <= 7; day++) assertEquals(R.drawable.holiday, marker(6, day + 2));
        // Cell 13 is 11 October, flagged with holiday_ban, while cell 10, which is 8 October,
        // carries no flag.
        assertEquals(R.drawable.holiday_ban, marker(6, 13));
        assertEquals(0, marker(6, 10));
    }
}
