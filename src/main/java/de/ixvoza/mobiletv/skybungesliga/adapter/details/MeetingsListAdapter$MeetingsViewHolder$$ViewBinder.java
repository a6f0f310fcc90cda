/*
 * Binds the seven view fields of a MeetingsViewHolder by looking up each id in the source and
 * casting the view to the field's type, and sets them back to null on unbind. Every lookup is
 * required, so a row layout that lacks any of these ids fails during bind, and the quoted field
 * name identifies the missing view in the error.
 */
package de.ixvoza.mobiletv.skybungesliga.adapter.details;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

public class MeetingsListAdapter$MeetingsViewHolder$$ViewBinder<T extends MeetingsListAdapter.MeetingsViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131624600, "field 'layout'");
    target.layout = finder.castView(view, 2131624600, "field 'layout'");
    view = finder.findRequiredView(source, 2131624601, "field 'leftTeamLogo'");
    target.leftTeamLogo = finder.castView(view, 2131624601, "field 'leftTeamLogo'");
    view = finder.findRequiredView(source, 2131624605, "field 'rightTeamLogo'");
    target.rightTeamLogo = finder.castView(view, 2131624605, "field 'rightTeamLogo'");
    view = finder.findRequiredView(source, 2131624602, "field 'leftTeamKey'");
    target.leftTeamKey = finder.castView(view, 2131624602, "field 'leftTeamKey'");
    view = finder.findRequiredView(source, 2131624604, "field 'rightTeamKey'");
    target.rightTeamKey = finder.castView(view, 2131624604, "field 'rightTeamKey'");
    view = finder.findRequiredView(source, 2131624603, "field 'scores'");
    target.scores = finder.castView(view, 2131624603, "field 'scores'");
    view = finder.findRequiredView(source, 2131624606, "field 'matchDate'");
    target.matchDate = finder.castView(view, 2131624606, "field 'matchDate'");
  }

  /**
   * Drops every reference that bind assigned, so the holder no longer holds the row's views; bind
   * must run again before the holder's bindModel is used.
   */
  @Override public void unbind(T target) {
    target.layout = null;
    target.leftTeamLogo = null;
    target.rightTeamLogo = null;
    target.leftTeamKey = null;
    target.rightTeamKey = null;
    target.scores = null;
    target.matchDate = null;
  }
}
