/*
 * Lets the user set the calendar widgets' colors, font sizes, background transparency, display
 * toggles and first weekday. onCreate reads the stored values from a private SharedPreferences
 * file, puts them into the views and then attaches listeners. Each listener writes its one key and
 * commits at once, so there is no separate save step. Colors go through ColorPickerDialog, whose
 * callback saves them and repaints the two swatches. When the screen pauses, every widget of
 * WidgetProvider and WidgetProvider5x4 is redrawn for the current month and the activity finishes.
 */
package com.britevex.LunarCalendar;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

public class ConfigActivity extends Activity {
    /**
     * Uses the same file name as DayWidgetProvider, and every key here is read and written through
     * it.
     */
    private static final String PREFS_NAME = "com.britevex.LunarCalendar.AppWidget";
    /**
     * These colors mirror the stored values. They feed the swatches through changeColor and give
     * the dialog its starting color.
     */
    private int mBackColor;
    private int mDaysColor;
    private View viewBack;
    private View viewDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.config);
        this.viewDay = findViewById(R.id.Day_view);
        this.viewBack = findViewById(R.id.Back_view);
        // The index order is fixed by loadIntsFromPref: days color, background color,
        // transparency, Julian size, lunar size.
        int[] ints = loadIntsFromPref();
        this.mDaysColor = ints[0];
        this.mBackColor = ints[1];
        int backTrans = ints[2];
        int jSize = ints[3];
        int lSize = ints[4];
        changeColor();
        LinearLayout layDay = (LinearLayout) findViewById(R.id.Layout_Day);
        layDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type codes 0 and 2 are the ones saveColorToPref maps to the days color and the
                // background color.
                showColorPickerDlg(mDaysColor, 0);
            }
        });
        LinearLayout layBack = (LinearLayout) findViewById(R.id.Layout_Back);
        layBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorPickerDlg(mBackColor, 2);
            }
        });
        // The stored Julian size is the raw slider value, and the shown font size is that value
        // plus 16. The default 8 shows 24 and the top value 80 shows 96.
        final SeekBar sBar_js = (SeekBar) findViewById(R.id.SeekBar_julian_size);
        sBar_js.setProgress(jSize);
        sBar_js.setMax(80);
        TextView tv1 = (TextView) findViewById(R.id.TextView_julian_fontsize);
        tv1.setText(String.valueOf(jSize + 16));
        sBar_js.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label is looked up by id on each move. Progress is written to prefs and
                // committed, which writes to disk synchronously on every step of a drag.
                TextView tv = (TextView) findViewById(R.id.TextView_julian_fontsize);
                tv.setText(String.valueOf(progress + 16));
                SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                SharedPreferences.Editor prefs2 = prefs.edit();
                prefs2.putInt("julian_fontsize", progress);
                prefs2.commit();
            }
        });
        // Lunar size works the same way with an offset of 8 and a top of 56. The default 4 shows
        // 12, and 56 shows 64.
        final SeekBar sBar_ls = (SeekBar) findViewById(R.id.SeekBar_lunar_size);
        sBar_ls.setProgress(lSize);
        sBar_ls.setMax(56);
        TextView tv2 = (TextView) findViewById(R.id.TextView_lunar_fontsize);
        tv2.setText(String.valueOf(lSize + 8));
        sBar_ls.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                TextView tv = (TextView) findViewById(R.id.TextView_lunar_fontsize);
                tv.setText(String.valueOf(progress + 8));
                SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                SharedPreferences.Editor prefs2 = prefs.edit();
                prefs2.putInt("lunar_fontsize", progress);
                prefs2.commit();
            }
        });
        // The transparency slider keeps the range set in the layout, and its raw progress is
        // stored as background_trans.
        SeekBar sBar = (SeekBar) findViewById(R.id.seekBar_back);
        sBar.setProgress(backTrans);
        sBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setBackTrans(progress);
            }
        });
        // The index order comes from loadBooleansFromPref: weeks, holidays, terms, AnPai, Monday
        // first. Each box is set before its listener is attached, so loading never writes back.
        boolean[] booleans = loadBooleansFromPref();
        CheckBox cBoxShowWeek = (CheckBox) findViewById(R.id.CheckBox_ShowWeeks);
        cBoxShowWeek.setChecked(booleans[0]);
        cBoxShowWeek.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setShowWeeks(isChecked);
            }
        });
        CheckBox cBoxShowHoliday = (CheckBox) findViewById(R.id.CheckBox_ShowHolidays);
        cBoxShowHoliday.setChecked(booleans[1]);
        cBoxShowHoliday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setShowHolidays(isChecked);
            }
        });
        CheckBox cBoxShowTerm = (CheckBox) findViewById(R.id.CheckBox_ShowTerms);
        cBoxShowTerm.setChecked(booleans[2]);
        cBoxShowTerm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setShowTerms(isChecked);
            }
        });
        // The resource string is compared to the literal "true". Any other value hides the AnPai
        // box and leaves its stored flag unchanged.
        String strCN = getResources().getString(R.string.is_chinese_cn);
        boolean isCN = strCN.equals("true");
        CheckBox cBoxAnPai = (CheckBox) findViewById(R.id.CheckBox_ShowAnPai);
        if (isCN) {
            cBoxAnPai.setVisibility(View.VISIBLE);
            cBoxAnPai.setChecked(booleans[3]);
            cBoxAnPai.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    setShowAnPai(isChecked);
                }
            });
        } else {
            cBoxAnPai.setVisibility(View.GONE);
        }
        // Monday is checked when the stored flag is true, otherwise Sunday.
        RadioButton rBtnSun = (RadioButton) findViewById(R.id.radio0);
        RadioButton rBtnMon = (RadioButton) findViewById(R.id.radio1);
        if (booleans[4]) {
            rBtnMon.setChecked(true);
            rBtnSun.setChecked(false);
        } else {
            rBtnSun.setChecked(true);
            rBtnMon.setChecked(false);
        }
        // Only the Monday button saves: its checked state becomes show_mondayfrist. Choosing
        // Sunday is stored only when that unchecks the Monday button.
        rBtnMon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setMondayFirst(isChecked);
            }
        });
    }

    /**
     * type is final so the callback can carry it to saveColorToPref after the user picks a color.
     */
    private void showColorPickerDlg(int color, final int type) {
        ColorPickerDialog dlg = new ColorPickerDialog(this, new ColorPickerDialog.OnColorChangedListener() {
            @Override
            public void colorChanged(int newColor) {
                saveColorToPref(newColor, type);
            }
        }, color);
        dlg.show();
    }

    /**
     * Repaints both swatches from the fields, so call it after changing either color.
     */
    private void changeColor() {
        this.viewDay.setBackgroundColor(this.mDaysColor);
        this.viewBack.setBackgroundColor(this.mBackColor);
    }

    /**
     * Redraws happen on every pause, so changes show on the home screen as soon as the user
     * leaves. finish() then ends the activity, and reopening it reloads everything from prefs.
     */
    @Override
    protected void onPause() {
        super.onPause();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        ComponentName cName = new ComponentName(this, WidgetProvider.class);
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(cName);
        // Calendar.MONTH is zero-based and is passed on unchanged.
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        int y = cal.get(Calendar.YEAR);
        int m = cal.get(Calendar.MONTH);
        for (int widgetId : allWidgetIds) {
            if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                WidgetProvider.updateWidget(this, appWidgetManager, widgetId, y, m);
            }
        }
        for (int widgetId : appWidgetManager.getAppWidgetIds(new ComponentName(this, WidgetProvider5x4.class))) {
            if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                WidgetProvider5x4.updateWidget(this, appWidgetManager, widgetId, y, m);
            }
        }
        finish();
    }

    private void setTermCoverHoliday(boolean show) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor prefs2 = prefs.edit();
        prefs2.putBoolean("terms_cover_holiday", show);
        prefs2.commit();
    }

    /**
     * Each setter opens an editor, writes one key and commits synchronously before returning.
     */
    private void setBackTrans(int trans) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor prefs2 = prefs.edit();
        prefs2.putInt("background_trans", trans);
        prefs2.commit();
    }

    private void setShowAnPai(boolean show) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor prefs2 = prefs.edit();
        prefs2.putBoolean("show_anpai", show);
        prefs2.commit();
    }

    private void setMondayFirst(boolean show) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor prefs2 = prefs.edit();
        // The key is spelled show_mondayfrist here and in loadBooleansFromPref. Both must change
        // together, or the saved choice is no longer read.
        prefs2.putBoolean("show_mondayfrist", show);
        prefs2.commit();
    }

    private void setShowTerms(boolean show) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor prefs2 = prefs.edit();
        prefs2.putBoolean("show_terms", show);
        prefs2.commit();
    }

    private void setShowWeeks(boolean show) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor prefs2 = prefs.edit();
        prefs2.putBoolean("show_weeks", show);
        prefs2.commit();
    }

    private void setShowHolidays(boolean show) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor prefs2 = prefs.edit();
        prefs2.putBoolean("show_holidays", show);
        prefs2.commit();
    }

    /**
     * Every flag defaults to false when unset, so a fresh install starts with all boxes unchecked
     * and Sunday selected.
     */
    private boolean[] loadBooleansFromPref() {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        boolean showWeeks = prefs.getBoolean("show_weeks", false);
        boolean showHolidays = prefs.getBoolean("show_holidays", false);
        boolean showTerms = prefs.getBoolean("show_terms", false);
        boolean showAnPai = prefs.getBoolean("show_anpai", false);
        boolean showMondayFirst = prefs.getBoolean("show_mondayfrist", false);
        return new boolean[]{showWeeks, showHolidays, showTerms, showAnPai, showMondayFirst};
    }

    /**
     * Defaults when unset are white days, black background, transparency 0, Julian size 8 (shown
     * as 24) and lunar size 4 (shown as 12).
     */
    private int[] loadIntsFromPref() {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        int daysColor = prefs.getInt("days_color", Color.WHITE);
        int backColor = prefs.getInt("background_color", Color.BLACK);
        int backTrans = prefs.getInt("background_trans", 0);
        int julianSize = prefs.getInt("julian_fontsize", 8);
        int lunarSize = prefs.getInt("lunar_fontsize", 4);
        return new int[]{daysColor, backColor, backTrans, julianSize, lunarSize};
    }

    /**
     * A type other than 0 or 2 writes no key but still commits and repaints.
     */
    private void saveColorToPref(int color, int type) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor prefs2 = prefs.edit();
        if (type == 0) {
            this.mDaysColor = color;
            prefs2.putInt("days_color", color);
        }
        if (type == 2) {
            this.mBackColor = color;
            prefs2.putInt("background_color", color);
        }
        prefs2.commit();
        changeColor();
    }
}
