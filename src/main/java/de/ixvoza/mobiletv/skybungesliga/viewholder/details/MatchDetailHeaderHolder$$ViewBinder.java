/*
 * Fills the nine view fields of a MatchDetailHeaderHolder from a root view when ButterKnife.bind
 * runs for that holder, and nulls them again in unbind. For each field, findRequiredView locates
 * the view in source by its id, and castView converts it to the field's type. The quoted
 * description names the field in the error raised when the view is missing or has the wrong type.
 * This binder covers the two score texts and has no reminder, date or future-info fields.
 */
package de.ixvoza.mobiletv.skybungesliga.viewholder.details;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

public class MatchDetailHeaderHolder$$ViewBinder<T extends de.ixvoza.mobiletv.skybungesliga.viewholder.details.MatchDetailHeaderHolder> implements butterknife.ButterKnife.ViewBinder<T> {

  /**
   * Stops at the first lookup or cast that fails, leaving the remaining fields null.
   */
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131624601, "field 'homeTeamLogo'");
    target.homeTeamLogo = finder.castView(view, 2131624601, "field 'homeTeamLogo'");
    view = finder.findRequiredView(source, 2131624605, "field 'guestTeamLogo'");
    target.guestTeamLogo = finder.castView(view, 2131624605, "field 'guestTeamLogo'");
    view = finder.findRequiredView(source, 2131624624, "field 'skyLogo'");
    target.skyLogo = finder.castView(view, 2131624624, "field 'skyLogo'");
    view = finder.findRequiredView(source, 2131624613, "field 'liveScores'");
    target.liveScores = finder.castView(view, 2131624613, "field 'liveScores'");
    view = finder.findRequiredView(source, 2131624618, "field 'endedScores'");
    target.endedScores = finder.castView(view, 2131624618, "field 'endedScores'");
    view = finder.findRequiredView(source, 2131624602, "field 'homeTeamKey'");
    target.homeTeamKey = finder.castView(view, 2131624602, "field 'homeTeamKey'");
    view = finder.findRequiredView(source, 2131624604, "field 'guestTeamKey'");
    target.guestTeamKey = finder.castView(view, 2131624604, "field 'guestTeamKey'");
    view = finder.findRequiredView(source, 2131624619, "field 'liveInfoLayout'");
    target.liveInfoLayout = finder.castView(view, 2131624619, "field 'liveInfoLayout'");
    view = finder.findRequiredView(source, 2131624623, "field 'endedInfoLayout'");
    target.endedInfoLayout = finder.castView(view, 2131624623, "field 'endedInfoLayout'");
  }

  /**
   * Clears exactly the fields set in bind, so the holder stops referencing the view tree.
   */
  @Override public void unbind(T target) {
    target.homeTeamLogo = null;
    target.guestTeamLogo = null;
    target.skyLogo = null;
    target.liveScores = null;
    target.endedScores = null;
    target.homeTeamKey = null;
    target.guestTeamKey = null;
    target.liveInfoLayout = null;
    target.endedInfoLayout = null;
  }
}
