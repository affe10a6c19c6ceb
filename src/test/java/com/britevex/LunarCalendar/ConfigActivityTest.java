/*
 * Drives the settings screen under Robolectric and checks both what it shows and what it writes to
 * the widget preference file. Each test builds the activity with setup() and acts on its views or
 * on the colour dialog it opens. It then reads prefs, or a freshly built activity, to see the
 * change persist. The last test places both month widgets first, so that leaving the screen can be
 * seen to redraw them.
 */
package com.britevex.LunarCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {
    /**
     * This must be the same preference file the activity and the widgets use, or the key checks
     * will read defaults.
     */
    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences("com.britevex.LunarCalendar.AppWidget", 0);

    /**
     * Works only on views whose background is a ColorDrawable; any other background throws
     * ClassCastException.
     */
    private static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /**
     * Walks the tree depth-first, each parent before its children, so later lookups see views in
     * layout order.
     */
    private static void collect(View view, List<View> views) {
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), views);
        }
    }

    /** The colour picker's preview box, then its red, green and blue sliders. */
    private static List<View> picker(AlertDialog dialog) {
        List<View> all = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), all);
        List<View> parts = new ArrayList<>();
        for (View view : all) {
            if (view instanceof SeekBar) {
                // The preview is taken as the first child of the first slider's parent and added
                // only once, so it stays at index 0, ahead of the sliders.
                if (parts.isEmpty()) parts.add(((ViewGroup) view.getParent()).getChildAt(0));
                parts.add(view);
            }
        }
        return parts;
    }

    @Test
    public void opensWithTheDefaults() {
        ConfigActivity screen = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        assertEquals("24", ((TextView) screen.findViewById(R.id.TextView_julian_fontsize)).getText().toString());
        assertEquals("12", ((TextView) screen.findViewById(R.id.TextView_lunar_fontsize)).getText().toString());
        assertEquals(Color.WHITE, background(screen.findViewById(R.id.Day_view)));
        assertEquals(Color.BLACK, background(screen.findViewById(R.id.Back_view)));
        assertTrue(((CompoundButton) screen.findViewById(R.id.radio0)).isChecked());
        assertFalse(((CompoundButton) screen.findViewById(R.id.CheckBox_ShowWeeks)).isChecked());
        // The option is hidden in the default locale; the next test shows it under zh-rCN.
        assertEquals(View.GONE, screen.findViewById(R.id.CheckBox_ShowAnPai).getVisibility());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void officialHolidayOptionShowsInChina() {
        ConfigActivity screen = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        View anPai = screen.findViewById(R.id.CheckBox_ShowAnPai);
        assertEquals(View.VISIBLE, anPai.getVisibility());
        anPai.performClick();
        // A click writes the flag at once, and the default of false means a pass proves the write.
        assertTrue(prefs.getBoolean("show_anpai", false));
    }

    @Test
    public void colourRowsOpenThePickerAndSaveThePickedColour() {
        ConfigActivity screen = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        screen.findViewById(R.id.Layout_Day).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<View> parts = picker(dialog);
        // The red slider starts at 255 because the default day colour is white. Setting green to 0
        // and blue to 16 then gives rgb(255, 0, 16).
        assertEquals(255, ((SeekBar) parts.get(1)).getProgress());
        ((SeekBar) parts.get(2)).setProgress(0);
        ((SeekBar) parts.get(3)).setProgress(16);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the button click posted before the saved value is read.
        ShadowLooper.idleMainLooper();
        assertEquals(Color.rgb(255, 0, 16), prefs.getInt("days_color", 0));
        assertEquals(Color.rgb(255, 0, 16), background(screen.findViewById(R.id.Day_view)));

        screen.findViewById(R.id.Layout_Back).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        parts = picker(dialog);
        // The background colour defaults to black, so the red slider starts at 0.
        assertEquals(0, ((SeekBar) parts.get(1)).getProgress());
        ((SeekBar) parts.get(2)).setProgress(128);
        // Clicking the preview box saves the colour without using the positive button.
        parts.get(0).performClick();
        assertEquals(Color.rgb(0, 128, 0), prefs.getInt("background_color", 0));
        assertEquals(Color.rgb(0, 128, 0), background(screen.findViewById(R.id.Back_view)));
    }

    @Test
    public void eachChangeIsSavedAndShownOnReopening() {
        ConfigActivity screen = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        ((SeekBar) screen.findViewById(R.id.SeekBar_julian_size)).setProgress(20);
        ((SeekBar) screen.findViewById(R.id.SeekBar_lunar_size)).setProgress(10);
        ((SeekBar) screen.findViewById(R.id.seekBar_back)).setProgress(200);
        // The labels show a size derived from the progress, not the progress itself: progress 20
        // and 10 show 36 and 18.
        assertEquals("36", ((TextView) screen.findViewById(R.id.TextView_julian_fontsize)).getText().toString());
        assertEquals("18", ((TextView) screen.findViewById(R.id.TextView_lunar_fontsize)).getText().toString());
        screen.findViewById(R.id.CheckBox_ShowWeeks).performClick();
        screen.findViewById(R.id.CheckBox_ShowHolidays).performClick();
        screen.findViewById(R.id.CheckBox_ShowTerms).performClick();
        // radio1 sets show_mondayfrist and radio0 clears it. Each read uses the default opposite
        // to the expected value, so a pass proves the write. The last click leaves Monday first
        // for the reopened screen.
        screen.findViewById(R.id.radio1).performClick();
        assertTrue(prefs.getBoolean("show_mondayfrist", false));
        screen.findViewById(R.id.radio0).performClick();
        assertFalse(prefs.getBoolean("show_mondayfrist", true));
        screen.findViewById(R.id.radio1).performClick();
        assertEquals(20, prefs.getInt("julian_fontsize", 0));
        assertEquals(10, prefs.getInt("lunar_fontsize", 0));
        assertEquals(200, prefs.getInt("background_trans", 0));
        assertTrue(prefs.getBoolean("show_weeks", false) && prefs.getBoolean("show_holidays", false)
                && prefs.getBoolean("show_terms", false));

        // A second activity has only the saved preferences to go by, so what it shows proves the
        // values were stored.
        ConfigActivity again = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        assertEquals("36", ((TextView) again.findViewById(R.id.TextView_julian_fontsize)).getText().toString());
        assertEquals(20, ((SeekBar) again.findViewById(R.id.SeekBar_julian_size)).getProgress());
        assertEquals(200, ((SeekBar) again.findViewById(R.id.seekBar_back)).getProgress());
        assertTrue(((CompoundButton) again.findViewById(R.id.CheckBox_ShowTerms)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.radio1)).isChecked());
    }

    @Test
    public void leavingRedrawsBothMonthWidgetsAndEndsTheScreen() {
        // Places one widget of each month size, ids 21 and 22, so the redraw on leaving has
        // targets.
        MonthWidgetTest.place(WidgetProvider.class, 21);
        MonthWidgetTest.place(WidgetProvider5x4.class, 22);
        ActivityController<ConfigActivity> controller = Robolectric.buildActivity(ConfigActivity.class).setup();
        controller.get().findViewById(R.id.radio1).performClick();
        // Pausing is what saves and redraws here; afterwards both widgets head their first column
        // with Monday.
        controller.pause();
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        for (int id : new int[]{21, 22}) {
            assertEquals("周一", ((TextView) shadowOf(manager).getViewFor(id).findViewById(R.id.one)).getText().toString());
        }
        assertTrue(controller.get().isFinishing());
    }
}
