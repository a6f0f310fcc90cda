/*
 * Draws one programme-guide entry straight onto a canvas instead of using child views. setup picks
 * text sizes, padding and colours from resources and makes the cell clickable only when it has a
 * title. onDraw chooses one of three looks. A highlighted cell only gets a background colour, and
 * an untitled cell shows a centred placeholder string. A titled cell shows the title wrapped to
 * two lines by splitTitle, the subtitle and details at the bottom, and optionally a reminder icon.
 */
package de.ixvoza.mobiletv.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.util.Common;

import net.norvezo.avo.avoandroid.R;

/**
 * A custom view that can display the title, subtitle and summary of a show from the programm guide
 */
public final class ShowCell extends View {

    private TextPaint textPaint;

    private Bitmap icon;

    private String title = "";
    private String subtitle = "";
    private String details = "";

    private boolean hasReminder = false;

    private boolean highlighted = false;

    /**
     * These defaults are overwritten in setup: the text sizes by dp conversions, padding and line
     * spacing by dimension resources.
     */
    private float titleSize = 17;
    private float subtitleSize = 14;
    private float padding = 10;
    private float lineSpacing = 2;

    private int selectedColor;
    private int textColor;
    private int subtitleColor;

    private Rect textBounds;

    private Context context;

    /**
     * Instantiate an empty ShowCell
     */
    public ShowCell(Context context) {
        super(context);
        setup(context);
    }

    /**
     * Instantiate a ShowCell with the given parameters
     */
    public ShowCell(Context context, String title, String subtitle, String details, boolean hasReminder, Bitmap icon) {
        super(context);

        // Fields are set before setup because setup reads title to decide clickability.
        this.title = title;
        this.subtitle = subtitle;
        this.details = details;
        this.hasReminder = hasReminder;
        this.icon = icon;
        setup(context);
    }

    private void setup(Context context) {
        this.context = context;

        textBounds = new Rect();

        // An empty or null title leaves the cell unclickable.
        setClickable(!TextUtils.isEmpty(title));

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setStyle(Paint.Style.FILL);

        titleSize = Common.dpToPx(18);
        subtitleSize = Common.dpToPx(14);

        padding = context.getResources().getDimension(R.dimen.programme_padding);
        lineSpacing = context.getResources().getDimension(R.dimen.default_padding);

        selectedColor = context.getResources().getColor(R.color.white);
        textColor = context.getResources().getColor(netm.de.teaserview.R.color.font_color_general);
        subtitleColor = context.getResources().getColor(netm.de.teaserview.R.color.font_color_general);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (highlighted) {
            // This branch draws no text; it only sets the background colour.
            setBackgroundColor(context.getResources().getColor(R.color.card_background_non_programm));
        } else if (TextUtils.isEmpty(title)) {
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTextSize(titleSize);
            textPaint.setColor(isSelected() ? selectedColor : textColor);
            textPaint.setTypeface(BaseApplication.robotoRegularTypeface);

            String text = TextUtils.ellipsize(context.getString(R.string.selected_day_empty), textPaint, 1.0f * (getWidth() - padding * 2), TextUtils.TruncateAt.END).toString();

            textPaint.getTextBounds(text.toString(), 0, text.length(), textBounds);
            // Centres the text vertically, since ascent is negative: on a 100 px canvas with
            // ascent -40 and descent 10 the baseline is 50 - (-30 / 2) = 65.
            int y = (int) ((canvas.getHeight() / 2) - ((textPaint.descent() + textPaint.ascent()) / 2));

            canvas.drawText(text.toString(), padding, y, textPaint);
            setBackgroundColor(context.getResources().getColor(R.color.card_background_non_programm));
        } else {
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTextSize(titleSize);
            textPaint.setColor(isSelected() ? selectedColor : textColor);
            textPaint.setTypeface(BaseApplication.robotoRegularTypeface);

            String[] splitTitle = splitTitle(title, textPaint);
            // Only the second line is ellipsized to the width inside the padding; the first line
            // is drawn as splitTitle returns it.
            String secondLine = TextUtils.ellipsize(splitTitle[1], textPaint, 1.0f * (getWidth() - padding * 2), TextUtils.TruncateAt.END).toString();

            // Baselines at one and two font spacings from the top stack the two title lines.
            canvas.drawText(splitTitle[0], padding, textPaint.getFontSpacing(), textPaint);
            canvas.drawText(secondLine.toString(), padding, textPaint.getFontSpacing() * 2, textPaint);

            // subtitle configuration
            textPaint.setColor(isSelected() ? selectedColor : subtitleColor);

            textPaint.setTextSize(subtitleSize);
            textPaint.setTypeface(BaseApplication.robotoRegularTypeface);

            // draw the subtitle and details at the bottom
            canvas.drawText(subtitle + " - " + details, padding, getHeight() - padding, textPaint);

            if (hasReminder) {
                // The icon's right edge sits at the right padding and its top at half the cell
                // height.
                canvas.drawBitmap(icon, getWidth() - padding - icon.getWidth(), getHeight() / 2, textPaint);
            }
        }
    }

    /**
     * Split the given programme show title in 2 lines
     */
    private String[] splitTitle(String title, Paint textPaint) {
        int i;
        i = 2;

        String sub;

        // Needs a non-empty title, or substring(0, 1) throws; onDraw only calls this when the
        // title is non-empty.
        sub = title.substring(0, 1);

        // Grows the prefix one character at a time while its measured width stays below the width
        // minus both paddings and 10 more pixels. sub ends as the first prefix that reaches that
        // limit, and i is one past its length. Before layout the width is 0 and the limit is
        // negative, so the loop never runs.
        while (textPaint.measureText(sub) < getWidth() - 2 * padding - 10 && i < title.length()) {
            sub = title.substring(0, i);
            i++;
        }

        String[] ret = new String[2];

        // For "News" with every prefix under the limit, the loop stops at i = 4 without measuring
        // further, so the whole title becomes the first line.
        if (i == title.length()) {
            ret[0] = title;
            ret[1] = "";
        } else {
            ret[0] = sub;
            // Otherwise the break falls right after sub: with sub = "The L" and i = 6, the rest
            // starts at index 5 and loses any leading spaces.
            ret[1] = title.substring(i - 1).trim();
        }

        return ret;
    }

    /**
     * Set whether the current show has a reminder or not and display
     * the reminder image accordingly.
     */
    public void setHasReminder(boolean hasReminder) {
        this.hasReminder = hasReminder;
        // invalidate schedules onDraw so the icon appears or disappears.
        invalidate();
    }

    /**
     * Whether this show cell has no title.
     */
    public boolean hasNoTitle() {
        return TextUtils.isEmpty(title);
    }

    @Override
    public String toString() {
        // The last part is the hasNoTitle flag, not the reminder state.
        return title + " - " + subtitle + " - " + details + " - " + hasNoTitle();
    }
}
