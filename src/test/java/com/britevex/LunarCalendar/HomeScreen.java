/*
 * Prints a text picture of each widget and of the settings screen instead of asserting anything.
 * run places two month widgets and a day widget through MonthWidgetTest.place and prints them. It
 * then taps next month on the first widget and prints it again. Finally it opens the settings
 * screen, lists its values and visible options, and pauses it to report whether it finished.
 */
package com.britevex.LunarCalendar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start here, where Robolectric stands in for the phone: does the home screen's part
 * (places the widgets, taps a button, opens and leaves the settings screen) and prints what each
 * shows. Run it with `mvn -B -q test -Dtest=HomeScreen`; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreen {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);

    /**
     * Resolves a view id from its resource name at run time, so the printer can build names such
     * as solarDate17.
     */
    private View find(View root, String name) {
        return root.findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName()));
    }

    private String text(View root, String name) {
        return ((TextView) find(root, name)).getText().toString();
    }

    /**
     * The grid is six rows of seven cells numbered row*7 + column. Each cell is printed after the
     * week number as the Gregorian day, the lunar text and any marker.
     */
    private void printMonth(String title, int id) {
        View root = shadowOf(manager).getViewFor(id);
        System.out.println(title + ": " + text(root, "month_year"));
        StringBuilder week = new StringBuilder("    ");
        for (String day : new String[]{"one", "two", "three", "four", "five", "six", "seven"}) {
            // The week header's seven ids are one to seven, whatever weekday starts the week.
            week.append(String.format("%-9s", text(root, day))).append(' ');
        }
        System.out.println(week);
        for (int row = 0; row < 6; row++) {
            StringBuilder line = new StringBuilder(String.format("%-4s", text(root, "WeeksNO" + row)));
            for (int cell = row * 7; cell < row * 7 + 7; cell++) {
                ImageView flag = (ImageView) find(root, "scheduleFlag" + cell);
                // A cell with a flag drawable gets '*' followed by the drawable's resource entry
                // name, such as today or holiday.
                String marker = flag.getDrawable() == null ? "" : "*"
                        + app.getResources().getResourceEntryName(shadowOf(flag.getDrawable()).getCreatedFromResId());
                line.append(String.format("%-9s", text(root, "solarDate" + cell) + " " + text(root, "lunarDate" + cell) + marker)).append(' ');
            }
            System.out.println(line);
        }
        System.out.println();
    }

    @Test
    public void run() {
        MonthWidgetTest.place(WidgetProvider.class, 1);
        MonthWidgetTest.place(WidgetProvider5x4.class, 2);
        MonthWidgetTest.place(DayWidgetProvider.class, 3);
        printMonth("Month widget", 1);
        printMonth("5x4 month widget", 2);
        View day = shadowOf(manager).getViewFor(3);
        System.out.println("Day widget: " + text(day, "text_lunarMonth") + " " + text(day, "text_lunarDay") + "\n");

        // Idling the main looper lets the tap's broadcast redraw the widget before it is printed
        // again.
        find(shadowOf(manager).getViewFor(1), "title_down_button").performClick();
        ShadowLooper.idleMainLooper();
        printMonth("Month widget after the next-month tap", 1);

        ActivityController<ConfigActivity> controller = Robolectric.buildActivity(ConfigActivity.class).setup();
        View screen = controller.get().getWindow().getDecorView();
        System.out.println("Settings screen:");
        System.out.println("  Gregorian font size " + text(screen, "TextView_julian_fontsize")
                + ", lunar font size " + text(screen, "TextView_lunar_fontsize")
                + ", background transparency " + ((SeekBar) find(screen, "seekBar_back")).getProgress());
        for (String box : new String[]{"CheckBox_ShowWeeks", "CheckBox_ShowHolidays", "CheckBox_ShowTerms",
                "CheckBox_ShowAnPai", "radio0", "radio1"}) {
            CompoundButton button = (CompoundButton) find(screen, box);
            // Only visible buttons are listed; the official-holiday box is hidden outside the
            // zh-rCN locale.
            if (button.getVisibility() == View.VISIBLE) {
                System.out.println("  [" + (button.isChecked() ? "x" : " ") + "] " + button.getText());
            }
        }
        // ConfigActivityTest expects pausing to finish the screen.
        controller.pause();
        System.out.println("Left the settings screen: " + (controller.get().isFinishing() ? "finished" : "still open"));
    }
}
