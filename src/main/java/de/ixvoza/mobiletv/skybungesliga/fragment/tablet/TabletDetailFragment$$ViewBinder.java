/*
 * Wires the five view fields of TabletDetailFragment to views in the inflated layout by id, and
 * clears them again in unbind. Each lookup uses findRequiredView, so a layout that lacks any of
 * these ids fails binding with a message naming the field.
 */
package de.ixvoza.mobiletv.skybungesliga.fragment.tablet;

import android.view.View;

import butterknife.ButterKnife;

import de.ixvoza.mobiletv.R;

public class TabletDetailFragment$$ViewBinder<T extends TabletDetailFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.status_bar_placeholder, "field 'statusBarPlaceholder'");
    target.statusBarPlaceholder = view;
    // The id floating_player_layout is bound to the field named content, and castView converts the
    // view to that field's declared type.
    view = finder.findRequiredView(source, R.id.floating_player_layout, "field 'content'");
    target.content = finder.castView(view, R.id.floating_player_layout, "field 'content'");
    view = finder.findRequiredView(source, R.id.player_container, "field 'playerContainer'");
    target.playerContainer = finder.castView(view, R.id.player_container, "field 'playerContainer'");
    view = finder.findRequiredView(source, R.id.details, "field 'details'");
    target.details = finder.castView(view, R.id.details, "field 'details'");
    view = finder.findRequiredView(source, R.id.match_list, "field 'matchList'");
    target.matchList = finder.castView(view, R.id.match_list, "field 'matchList'");
  }

  /**
   * Only the field references are dropped, so the fragment must not touch these views after this
   * runs.
   */
  @Override public void unbind(T target) {
    target.statusBarPlaceholder = null;
    target.content = null;
    target.playerContainer = null;
    target.details = null;
    target.matchList = null;
  }
}
