/*
 * Links each view field of a channel card holder to its view in the inflated item layout, and
 * releases the links again. ButterKnife calls bind when the holder runs ButterKnife.bind, and
 * unbind when it is unbound.
 */
package de.ixvoza.mobiletv.skybungesliga.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

public class SkyBundesligaChannelCardViewHolder$$ViewBinder<T extends SkyBundesligaChannelCardViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup fails at once if the id is absent from source, and castView fails if the view is
   * not of the field's type; the quoted field name goes into the error message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131624589, "field 'mainLayout'");
    target.mainLayout = finder.castView(view, 2131624589, "field 'mainLayout'");
    view = finder.findRequiredView(source, 2131624591, "field 'cardHeaderIcon'");
    target.cardHeaderIcon = finder.castView(view, 2131624591, "field 'cardHeaderIcon'");
    view = finder.findRequiredView(source, 2131624592, "field 'cardHeaderTitle'");
    target.cardHeaderTitle = finder.castView(view, 2131624592, "field 'cardHeaderTitle'");
    view = finder.findRequiredView(source, 2131624594, "field 'channelPreviewImage'");
    target.channelPreviewImage = finder.castView(view, 2131624594, "field 'channelPreviewImage'");
    view = finder.findRequiredView(source, 2131624595, "field 'channelProgress'");
    target.channelProgress = finder.castView(view, 2131624595, "field 'channelProgress'");
    view = finder.findRequiredView(source, 2131624596, "field 'channelShowTitle'");
    target.channelShowTitle = finder.castView(view, 2131624596, "field 'channelShowTitle'");
    // headerSeparator is a plain View, so it is assigned directly with no cast.
    view = finder.findRequiredView(source, 2131624593, "field 'headerSeparator'");
    target.headerSeparator = view;
  }

  /**
   * Clearing every field lets the holder be kept without holding on to its views.
   */
  @Override public void unbind(T target) {
    target.mainLayout = null;
    target.cardHeaderIcon = null;
    target.cardHeaderTitle = null;
    target.channelPreviewImage = null;
    target.channelProgress = null;
    target.channelShowTitle = null;
    target.headerSeparator = null;
  }
}
