/*
 * Draws a text label over the SeekBar track, centred at the thumb's horizontal position.
 * setLabelText stores the text and invalidates the view, and onDraw places the text from the
 * current progress and max on every redraw.
 */
package de.ixvoza.mobiletv.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.SeekBar;

/**
 * A SeekBar that draws a time label (such as "02:05") above its thumb.
 */
public class TimeLabelSeekBar extends SeekBar {

    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String labelText = "";

    public TimeLabelSeekBar(Context context) {
        this(context, null);
    }

    public TimeLabelSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public TimeLabelSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        // 12sp is turned into pixels for this display, so the label keeps its size across screen
        // densities.
        labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void setLabelText(String text) {
        labelText = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        // For example, width 400, padding 20 on each side, max 100 and progress 25 give available
        // 360 and x = 20 + 90 = 110. When max is 0 the label stays at the left padding, so there
        // is no division by zero.
        float x = getPaddingLeft() + (getMax() > 0 ? available * getProgress() / (float) getMax() : 0);
        // ascent() is negative, so subtracting it puts the baseline far enough down that the top
        // of the text lines up with the top padding.
        canvas.drawText(labelText, x, getPaddingTop() - labelPaint.ascent(), labelPaint);
    }
}
