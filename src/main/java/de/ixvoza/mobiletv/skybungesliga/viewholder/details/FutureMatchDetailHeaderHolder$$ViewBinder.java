/*
 * Fills the view fields of a FutureMatchDetailHeaderHolder from a root view, and clears them
 * again. ButterKnife.bind(this, view) in the holder's constructor is what reaches bind. Each field
 * is set in two steps. First, findRequiredView looks the view up in source by its id. Then
 * castView converts it to the field's declared type. The quoted field description is carried into
 * the error ButterKnife raises when the view is absent or has another type. unbind sets the same
 * eleven fields back to null, so the holder no longer keeps the views alive.
 */
package de.ixvoza.mobiletv.skybungesliga.viewholder.details;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

public class FutureMatchDetailHeaderHolder$$ViewBinder<T extends de.ixvoza.mobiletv.skybungesliga.viewholder.details.FutureMatchDetailHeaderHolder> implements butterknife.ButterKnife.ViewBinder<T> {

  /**
   * Stops at the first missing or mistyped view, so fields assigned before it stay set and later
   * ones stay null. The id passed to castView must equal the one used in the lookup just above it.
   */
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131624601, "field 'homeTeamLogo'");
    target.homeTeamLogo = finder.castView(view, 2131624601, "field 'homeTeamLogo'");
    view = finder.findRequiredView(source, 2131624605, "field 'guestTeamLogo'");
    target.guestTeamLogo = finder.castView(view, 2131624605, "field 'guestTeamLogo'");
    view = finder.findRequiredView(source, 2131624624, "field 'skyLogo'");
    target.skyLogo = finder.castView(view, 2131624624, "field 'skyLogo'");
    view = finder.findRequiredView(source, 2131624625, "field 'reminder'");
    target.reminder = finder.castView(view, 2131624625, "field 'reminder'");
    view = finder.findRequiredView(source, 2131624621, "field 'dayHour'");
    target.dayHour = finder.castView(view, 2131624621, "field 'dayHour'");
    view = finder.findRequiredView(source, 2131624622, "field 'date'");
    target.date = finder.castView(view, 2131624622, "field 'date'");
    view = finder.findRequiredView(source, 2131624602, "field 'homeTeamKey'");
    target.homeTeamKey = finder.castView(view, 2131624602, "field 'homeTeamKey'");
    view = finder.findRequiredView(source, 2131624604, "field 'guestTeamKey'");
    target.guestTeamKey = finder.castView(view, 2131624604, "field 'guestTeamKey'");
    view = finder.findRequiredView(source, 2131624619, "field 'liveInfoLayout'");
    target.liveInfoLayout = finder.castView(view, 2131624619, "field 'liveInfoLayout'");
    view = finder.findRequiredView(source, 2131624623, "field 'endedInfoLayout'");
    target.endedInfoLayout = finder.castView(view, 2131624623, "field 'endedInfoLayout'");
    view = finder.findRequiredView(source, 2131624620, "field 'futureInfoLayout'");
    target.futureInfoLayout = finder.castView(view, 2131624620, "field 'futureInfoLayout'");
  }

  /**
   * Must list every field that bind assigns; a field left out here would keep its view referenced
   * after unbinding.
   */
  @Override public void unbind(T target) {
    target.homeTeamLogo = null;
    target.guestTeamLogo = null;
    target.skyLogo = null;
    target.reminder = null;
    target.dayHour = null;
    target.date = null;
    target.homeTeamKey = null;
    target.guestTeamKey = null;
    target.liveInfoLayout = null;
    target.endedInfoLayout = null;
    target.futureInfoLayout = null;
  }
}
