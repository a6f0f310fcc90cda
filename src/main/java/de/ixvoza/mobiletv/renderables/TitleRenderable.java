/*
 * Renders a heading row in the match list that can't be clicked. Its text is empty until
 * setNumberedTitle builds it from a match day number and a localized headline.
 */
package de.ixvoza.mobiletv.renderables;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.ixvoza.mobiletv.interfaces.BundesRenderable;

import net.norvezo.avo.avoandroid.R;

public class TitleRenderable implements BundesRenderable {

	private final LayoutInflater inflater;
	private String title = "";

	public TitleRenderable(final Context context) {

		inflater = LayoutInflater.from(context);
	}

	/**
	 * For example, matchDay 12 gives "12. " followed by the match_day_headline string.
	 */
	public void setNumberedTitle(final int matchDay, final Context context) {
		title = matchDay + ". " + context.getResources().getString(R.string.match_day_headline);
	}

	@Override
	public View getView(final int position, View view, final ViewGroup parent) {

		// This row keeps no holder, so the text view is looked up again on every bind.
		if(view == null) {
			view = inflater.inflate(R.layout.bundes_list_title_row, parent, /*attachToRoot*/false);
		}

		((TextView) view.findViewById(R.id.bundes_title_text)).setText(title);

		return view;
	}

	@Override
	public void renderContent() {
	}

	@Override
	public int getViewType() {

		return BundesViewTypes.TITLE.ordinal();
	}

	@Override
	public boolean isEnabled() {

		// Headings can't be clicked.
		return false;
	}
}
