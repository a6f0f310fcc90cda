/*
 * Connects the channel tile holder to its layout: bind finds each required view by id and stores
 * it, cast to the field's type, in the holder, and unbind clears the same fields. No click
 * handling is set here; bindChannel attaches the tile's click listeners.
 */
package de.ixvoza.mobiletv.viewholder;

import android.view.View;

import butterknife.ButterKnife;

import de.ixvoza.mobiletv.R;

public class HomeChannelListItemViewHolder$$ViewBinder<T extends HomeChannelListItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    // A missing id or a view of another type ends binding with an exception naming the field.
    target.mChannelContent = finder.castView((View) finder.findRequiredView(source, R.id.channel_content, "field 'mChannelContent'"), R.id.channel_content, "field 'mChannelContent'");
    target.mChannelLogo = finder.castView((View) finder.findRequiredView(source, R.id.channel_logo, "field 'mChannelLogo'"), R.id.channel_logo, "field 'mChannelLogo'");
    target.mChannelName = finder.castView((View) finder.findRequiredView(source, R.id.channel_name, "field 'mChannelName'"), R.id.channel_name, "field 'mChannelName'");
    target.mChannelSnapshot = finder.castView((View) finder.findRequiredView(source, R.id.channel_snapshot, "field 'mChannelSnapshot'"), R.id.channel_snapshot, "field 'mChannelSnapshot'");
    target.mChannelPlay = finder.castView((View) finder.findRequiredView(source, R.id.channel_play, "field 'mChannelPlay'"), R.id.channel_play, "field 'mChannelPlay'");
    target.mShowProgress = finder.castView((View) finder.findRequiredView(source, R.id.channel_show_progress, "field 'mShowProgress'"), R.id.channel_show_progress, "field 'mShowProgress'");
    target.mShowTitle = finder.castView((View) finder.findRequiredView(source, R.id.channel_show_title, "field 'mShowTitle'"), R.id.channel_show_title, "field 'mShowTitle'");
    target.mShowTime = finder.castView((View) finder.findRequiredView(source, R.id.channel_show_time, "field 'mShowTime'"), R.id.channel_show_time, "field 'mShowTime'");
  }

  /**
   * Clears each field set in bind so the holder drops its references to the views.
   */
  @Override public void unbind(T target) {
    target.mChannelContent = null;
    target.mChannelLogo = null;
    target.mChannelName = null;
    target.mChannelSnapshot = null;
    target.mChannelPlay = null;
    target.mShowProgress = null;
    target.mShowTitle = null;
    target.mShowTime = null;
  }
}
