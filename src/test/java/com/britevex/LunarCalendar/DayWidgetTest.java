/*
 * Checks that placed day widgets show today's lunar month and day. It also checks that the refresh
 * button and the date-change broadcast redraw them, and that tapping the day starts the calendar
 * app. The expected names come from LunarCalendarToDay for today's date.
 */
package com.britevex.LunarCalendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DayWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    private final LunarCalendarToDay today = new LunarCalendarToDay(app, Calendar.getInstance().get(Calendar.YEAR),
            Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));

    /**
     * Reads the view Robolectric inflated from the widget's latest RemoteViews.
     */
    private TextView view(int widget, int id) {
        return (TextView) shadowOf(manager).getViewFor(widget).findViewById(id);
    }

    private void assertShowsToday(int widget) {
        assertEquals(today.getLunarMonth(), view(widget, R.id.text_lunarMonth).getText().toString());
        assertEquals(today.getLunarDay(), view(widget, R.id.text_lunarDay).getText().toString());
    }

    @Test
    public void placedWidgetsShowTodaysLunarMonthAndDay() {
        MonthWidgetTest.place(DayWidgetProvider.class, 11);
        MonthWidgetTest.place(DayWidgetProvider.class, 12);
        assertShowsToday(11);
        assertShowsToday(12);
    }

    @Test
    public void refreshAndDateChangeRedrawForToday() {
        MonthWidgetTest.place(DayWidgetProvider.class, 11);
        MonthWidgetTest.place(DayWidgetProvider.class, 12);
        // Blanking the text first makes the redraw visible; otherwise the old text would already
        // match.
        view(11, R.id.text_lunarDay).setText("");
        view(11, R.id.day_refresh).performClick();
        // Delivers the broadcast the click sent before the views are read.
        ShadowLooper.idleMainLooper();
        assertShowsToday(11);
        view(11, R.id.text_lunarMonth).setText("");
        view(12, R.id.text_lunarMonth).setText("");
        // Both widgets were blanked, so one broadcast must redraw every placed day widget.
        app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        ShadowLooper.idleMainLooper();
        assertShowsToday(11);
        assertShowsToday(12);
    }

    @Test
    public void tappingTheDayOpensTheCalendar() {
        MonthWidgetTest.place(DayWidgetProvider.class, 13);
        view(13, R.id.text_lunarDay).performClick();
        // The tap starts an explicit component, the calendar app's LaunchActivity.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.calendar", started.getComponent().getPackageName());
        assertEquals("com.android.calendar.LaunchActivity", started.getComponent().getClassName());
    }
}
