/*
 * Shows a dialog in which three sliders set the red, green and blue channels of a color, with a
 * swatch above them showing the result. onCreate builds the layout in code. getSeekBar makes each
 * slider, gives it a gradient track from seekBarBack, and attaches a listener that merges all
 * three slider values into mInitialColor and repaints the swatch. The chosen color reaches the
 * caller's listener when the swatch is tapped or OK is pressed.
 */
package com.britevex.LunarCalendar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class ColorPickerDialog extends AlertDialog {
    private View colorBox;
    private Context context;
    /**
     * Starts as the caller's color and is overwritten on every slider move, so it holds the color
     * that will be reported.
     */
    private int mInitialColor;
    private OnColorChangedListener mListener;
    private SeekBar sBarBlue;
    private SeekBar sBarGreen;
    private SeekBar sBarRed;

    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

    public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
        super(context);
        this.context = context;
        this.mInitialColor = initialColor;
        this.mListener = listener;
    }

    /**
     * Draws a 480 by 24 pixel track that fades from black to the channel color. The gradient ends
     * at x=500, past the 480-pixel edge, so the right end stops just short of the full color, and
     * the mirror tiling never shows inside the bitmap.
     */
    private Drawable seekBarBack(int color) {
        Bitmap img = Bitmap.createBitmap(480, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(img);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        LinearGradient lineGrad = new LinearGradient(0.0f, 24.0f, 500.0f, 24.0f, Color.BLACK, color, Shader.TileMode.MIRROR);
        paint.setShader(lineGrad);
        RectF rectF = new RectF(0.0f, 0.0f, 480.0f, 24.0f);
        canvas.drawRoundRect(rectF, 10.0f, 5.0f, paint);
        return new BitmapDrawable(img);
    }

    private SeekBar getSeekBar(int color, int progress) {
        SeekBar sBar = new SeekBar(this.context);
        // The range 0..255 matches one 8-bit color channel, so a slider's progress is used
        // directly as that channel.
        sBar.setMax(255);
        sBar.setPadding(0, 15, 0, 0);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sBar.setLayoutParams(params);
        sBar.setIndeterminate(false);
        sBar.setProgressDrawable(seekBarBack(color));
        sBar.setProgress(progress);
        sBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Starts from the current color's channels, so any slider field still unassigned
                // keeps its channel and each assigned slider overrides its own. Example: red at
                // 200, green at 100 and blue at 50 give 0xFFC86432.
                int r = Color.red(mInitialColor);
                int g = Color.green(mInitialColor);
                int b = Color.blue(mInitialColor);
                if (sBarRed != null) {
                    r = sBarRed.getProgress();
                }
                if (sBarGreen != null) {
                    g = sBarGreen.getProgress();
                }
                if (sBarBlue != null) {
                    b = sBarBlue.getProgress();
                }
                // Color.rgb always sets alpha to 255, so any alpha in the starting color is
                // dropped once a slider moves.
                mInitialColor = Color.rgb(r, g, b);
                // colorBox is created in onCreate before any slider, so it exists whenever a
                // slider can move.
                colorBox.setBackgroundColor(mInitialColor);
            }
        });
        return sBar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(this.context);
        layout.setPadding(5, 5, 5, 5);
        layout.setOrientation(LinearLayout.VERTICAL);
        this.colorBox = new View(this.context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 64);
        this.colorBox.setLayoutParams(params);
        this.colorBox.setPadding(5, 25, 5, 25);
        this.colorBox.setBackgroundColor(this.mInitialColor);
        // Each press moves the swatch's edges 2 pixels inward and the release moves them back out.
        // Other actions leave the swatch as it is.
        this.colorBox.setOnTouchListener(new View.OnTouchListener() {
            // Shrink the color box while pressed and restore it on release
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false keeps the click listener working.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.layout(v.getLeft() + 2, v.getTop() + 2, v.getRight() - 2, v.getBottom() - 2);
                    return false;
                } else if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                } else {
                    v.layout(v.getLeft() - 2, v.getTop() - 2, v.getRight() + 2, v.getBottom() + 2);
                    return false;
                }
            }
        });
        // Tapping the swatch closes the dialog and reports the color, the same result as pressing
        // OK.
        this.colorBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mListener.colorChanged(mInitialColor);
            }
        });
        // Each slider starts at the matching channel of the starting color.
        this.sBarRed = getSeekBar(Color.RED, Color.red(this.mInitialColor));
        this.sBarGreen = getSeekBar(Color.GREEN, Color.green(this.mInitialColor));
        this.sBarBlue = getSeekBar(Color.BLUE, Color.blue(this.mInitialColor));
        layout.addView(this.colorBox);
        layout.addView(this.sBarRed);
        layout.addView(this.sBarGreen);
        layout.addView(this.sBarBlue);
        // AlertDialog builds its content from the view, title and button set here when its own
        // onCreate runs, so these calls must come before super.onCreate.
        setView(layout);
        setTitle(R.string.color_picker_title);
        String ok = this.context.getResources().getString(android.R.string.ok);
        // The positive button closes the dialog by itself, so this handler only passes on the
        // color.
        setButton(ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mListener.colorChanged(mInitialColor);
            }
        });
        super.onCreate(savedInstanceState);
    }
}
