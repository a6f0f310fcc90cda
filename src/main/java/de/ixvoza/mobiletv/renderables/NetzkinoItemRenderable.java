/*
 * Binds one film entry into a recycled list row, showing a thumbnail, a title, an HTML lead text
 * and an optional genre line. A ViewHolder is created only when a row is inflated, then read back
 * from the view tag on later binds.
 */
package de.ixvoza.mobiletv.renderables;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.interfaces.NetzkinoRenderable;
import de.ixvoza.mobiletv.model.AvoFilm;

import net.norvezo.avo.avoandroid.R;

public class NetzkinoItemRenderable implements NetzkinoRenderable {

	private final LayoutInflater inflater;
	private AvoFilm data;

	/**
	 * Leaves data null. Only the two-argument constructor sets it, and getView reads it.
	 */
	public NetzkinoItemRenderable(final Context context) {

		inflater = LayoutInflater.from(context);
	}

	public NetzkinoItemRenderable(final Context context, AvoFilm data) {

		this(context);

		this.data = data;
	}

	@Override
	public View getView(final int position, View currentView, final ViewGroup parent) {

		// Inflates and tags a holder only when there is no recycled view to reuse.
		if(currentView == null) {
			currentView = inflater.inflate(R.layout.item_netzkino, parent, /*attachToRoot*/false);
			currentView.setTag(new ViewHolder(currentView));
		}

		final ViewHolder holder = (ViewHolder) currentView.getTag();
		// fit() resizes the image to the target view's measured bounds.
		BaseApplication.picassoInstance.load(data.thumbnail).fit().into(holder.thumbnailView);
		holder.titleView.setText(data.title);
		// The lead is HTML and is shown as formatted text, not raw markup.
		holder.leadView.setText(Html.fromHtml(data.getLead()));
		// The genre line shows only when custom_fields and TV_Movie_Genre are both non-null.
		// INVISIBLE keeps the line's space, so the row height stays the same.
		if(data.custom_fields != null && data.custom_fields.TV_Movie_Genre != null) {
			holder.genreView.setText("Genre: " + data.getGenres());
			holder.genreView.setVisibility(View.VISIBLE);
		}
		else {
			holder.genreView.setVisibility(View.INVISIBLE);
		}

		return currentView;
	}

	@Override
	public int getViewType() {

		return NetzkinoRenderable.ViewTypes.ITEM.ordinal();
	}

	@Override
	public boolean isEnabled() {

		// Every film row is clickable.
		return true;
	}

	public AvoFilm getData() {
		return data;
	}

	private class ViewHolder {

		public TextView titleView;
		public TextView leadView;
		public TextView genreView;
		public ImageView thumbnailView;

		public ViewHolder(View itemView) {
			titleView = (TextView) itemView.findViewById(R.id.netzkino_list_entry_title);
			leadView = (TextView) itemView.findViewById(R.id.netzkino_list_entry_lead);
			genreView = (TextView) itemView.findViewById(R.id.netzkino_list_entry_genre);
			thumbnailView = (ImageView) itemView.findViewById(R.id.netzkino_list_entry_image);
		}
	}
}
