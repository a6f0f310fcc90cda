/*
 * Builds a row of five day labels starting from the current date and keeps one of them selected.
 * populateDays inflates each label, and configureDayView sets its text, position tag and click
 * listener. onClick bolds the chosen label, deselects the others and posts the label's index on
 * the shared event bus. setSelectedItem changes only the selection state.
 */
package de.ixvoza.mobiletv.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.event.TVProgramDaySelectionEvent;
import de.ixvoza.mobiletv.util.DateUtils;
import de.ixvoza.mobiletv.util.DimensionUtils;

import org.joda.time.DateTime;

/**
 * Day selector. Shows today, tomorrow and the following three days and posts
 * a selection event when a day is picked.
 */
public class DaySelectorLayout extends LinearLayout implements
		View.OnClickListener {

	public DaySelectorLayout(Context context) {
		super(context);

		populateDays();
	}

	public DaySelectorLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		populateDays();
	}

	public DaySelectorLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		populateDays();
	}

	public void populateDays() {

		// Clearing old labels first means repeated calls never add more than five.
		removeAllViews();

		DateTime day = new DateTime();
		LayoutInflater inflater = LayoutInflater.from(getContext());

		for (int i = 0; i < 5; i++) {

			TextView dayView = (TextView) inflater.inflate(
					R.layout.item_day_selector, this, false);
			dayView.setTextColor(DimensionUtils.isTablet() ? Color.WHITE
					: Color.parseColor("#333333"));
			configureDayView(i, day, dayView);
			day = day.plusDays(1);

			// select first day by default
			if (i == 0) {
				// The click runs before addView but after the tag and listener are set. The child
				// loop in onClick therefore sees no children, and every rebuild posts an event for
				// index 0.
				dayView.performClick();
			}

			addView(dayView);
		}
	}

	private void configureDayView(int position, DateTime day,
			TextView dayView) {
		if (position == 0)
			dayView.setText(R.string.day_today);
		else if (position == 1)
			dayView.setText(R.string.day_tomorrow);
		else
			dayView.setText(DateUtils.formatWeekdayName(day));

		// onClick posts this index, not the date, so receivers get 0 for today up to 4 for the
		// last day.
		dayView.setTag(Integer.valueOf(position));
		dayView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicking the label that is already selected does nothing and posts no event.
		if (!v.isSelected()) {
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).setSelected(false);
				if (getChildAt(i) instanceof TextView) {
					((TextView) getChildAt(i))
							.setTypeface(BaseApplication.robotoRegularTypeface);
				}
			}

			v.setSelected(true);
			if (v instanceof TextView) {
				((TextView) v).setTypeface(BaseApplication.robotoBoldTypeface);
			}
			BaseApplication.eventBus.post(new TVProgramDaySelectionEvent(
					(Integer) v.getTag()));
		}
	}

	public void setSelectedItem(int number) {
		for (int i = 0; i < getChildCount(); i++) {
			// Unlike onClick, this leaves the typefaces unchanged and posts no event.
			getChildAt(i).setSelected(i == number);
		}
	}
}
