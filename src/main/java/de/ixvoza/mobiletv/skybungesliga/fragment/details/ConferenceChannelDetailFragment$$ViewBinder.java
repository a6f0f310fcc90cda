/*
 * Binds the four views that the conference channel detail fragment shows, looking each one up by
 * numeric view id in the given source and casting it into the matching fragment field. unbind
 * clears the same four fields.
 */
package de.ixvoza.mobiletv.skybungesliga.fragment.details;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class ConferenceChannelDetailFragment$$ViewBinder<T extends de.ixvoza.mobiletv.skybungesliga.fragment.details.ConferenceChannelDetailFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up as required, so a missing id ends the bind with an error that quotes
   * the field description string. The result is then cast to the field's declared type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131624238, "field 'channelLogo'");
    target.channelLogo = finder.castView(view, 2131624238, "field 'channelLogo'");
    view = finder.findRequiredView(source, 2131624243, "field 'showTitle'");
    target.showTitle = finder.castView(view, 2131624243, "field 'showTitle'");
    view = finder.findRequiredView(source, 2131624437, "field 'showTimeInterval'");
    target.showTimeInterval = finder.castView(view, 2131624437, "field 'showTimeInterval'");
    view = finder.findRequiredView(source, 2131624439, "field 'showDescription'");
    target.showDescription = finder.castView(view, 2131624439, "field 'showDescription'");
  }

  /**
   * Nulling the fields stops the fragment from holding views after its layout is gone; the views
   * themselves are left untouched.
   */
  @Override public void unbind(T target) {
    target.channelLogo = null;
    target.showTitle = null;
    target.showTimeInterval = null;
    target.showDescription = null;
  }
}
