/*
 * Binds the channel list field from the source by its numeric id in bind, and nulls it in unbind
 * so no view is kept after the fragment's view is gone.
 */
package de.ixvoza.mobiletv.fragment;

import android.view.View;

import butterknife.ButterKnife;

public class JetztImTvChannelListFragment$$ViewBinder<T extends de.ixvoza.mobiletv.fragment.JetztImTvChannelListFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131624273, "field 'channelList'");
    target.channelList = finder.castView(view, 2131624273, "field 'channelList'");
  }

  @Override
  public void unbind(T target) {
    target.channelList = null;
  }
}
