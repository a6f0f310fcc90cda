/*
 * Links each view field of a match card holder to its view in the inflated item layout, and
 * releases the links again. ButterKnife calls bind when the holder runs ButterKnife.bind, and
 * unbind when it is unbound. The header fields mainLayout, cardHeaderIcon, cardHeaderTitle and
 * headerSeparator are looked up by the same ids as in the channel card binder, so both card kinds
 * share one header layout. All other fields cover the team logo row and the three match-state
 * sections.
 */
package de.ixvoza.mobiletv.skybungesliga.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

public class SkyBundesligaMatchCardViewHolder$$ViewBinder<T extends SkyBundesligaMatchCardViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails at once when an id is missing from source, and castView fails when the
   * view is not of the field's type; the quoted field name appears in either error. Both hold for
   * all sixteen lookups, so every field is non-null once bind returns.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131624589, "field 'mainLayout'");
    target.mainLayout = finder.castView(view, 2131624589, "field 'mainLayout'");
    view = finder.findRequiredView(source, 2131624591, "field 'cardHeaderIcon'");
    target.cardHeaderIcon = finder.castView(view, 2131624591, "field 'cardHeaderIcon'");
    view = finder.findRequiredView(source, 2131624592, "field 'cardHeaderTitle'");
    target.cardHeaderTitle = finder.castView(view, 2131624592, "field 'cardHeaderTitle'");
    view = finder.findRequiredView(source, 2131624607, "field 'teamLogoSection'");
    target.teamLogoSection = finder.castView(view, 2131624607, "field 'teamLogoSection'");
    view = finder.findRequiredView(source, 2131624612, "field 'liveMatchInfoSection'");
    target.liveMatchInfoSection = finder.castView(view, 2131624612, "field 'liveMatchInfoSection'");
    view = finder.findRequiredView(source, 2131624614, "field 'futureMatchInfoSection'");
    target.futureMatchInfoSection = finder.castView(view, 2131624614, "field 'futureMatchInfoSection'");
    view = finder.findRequiredView(source, 2131624617, "field 'endedMatchInfoSection'");
    target.endedMatchInfoSection = finder.castView(view, 2131624617, "field 'endedMatchInfoSection'");
    view = finder.findRequiredView(source, 2131624608, "field 'homeTeamLogo'");
    target.homeTeamLogo = finder.castView(view, 2131624608, "field 'homeTeamLogo'");
    view = finder.findRequiredView(source, 2131624610, "field 'guestTeamLogo'");
    target.guestTeamLogo = finder.castView(view, 2131624610, "field 'guestTeamLogo'");
    view = finder.findRequiredView(source, 2131624609, "field 'homeTeamKey'");
    target.homeTeamKey = finder.castView(view, 2131624609, "field 'homeTeamKey'");
    view = finder.findRequiredView(source, 2131624611, "field 'guestTeamKey'");
    target.guestTeamKey = finder.castView(view, 2131624611, "field 'guestTeamKey'");
    view = finder.findRequiredView(source, 2131624613, "field 'liveScores'");
    target.liveScores = finder.castView(view, 2131624613, "field 'liveScores'");
    view = finder.findRequiredView(source, 2131624615, "field 'futureMatchDayHour'");
    target.futureMatchDayHour = finder.castView(view, 2131624615, "field 'futureMatchDayHour'");
    view = finder.findRequiredView(source, 2131624616, "field 'futureMatchDate'");
    target.futureMatchDate = finder.castView(view, 2131624616, "field 'futureMatchDate'");
    view = finder.findRequiredView(source, 2131624618, "field 'endedMatchScores'");
    target.endedMatchScores = finder.castView(view, 2131624618, "field 'endedMatchScores'");
    // headerSeparator is declared as a plain View, so the found view is assigned without a cast.
    view = finder.findRequiredView(source, 2131624593, "field 'headerSeparator'");
    target.headerSeparator = view;
  }

  /**
   * Clears every field set in bind, in the same set, so the holder holds no views once unbound.
   */
  @Override public void unbind(T target) {
    target.mainLayout = null;
    target.cardHeaderIcon = null;
    target.cardHeaderTitle = null;
    target.teamLogoSection = null;
    target.liveMatchInfoSection = null;
    target.futureMatchInfoSection = null;
    target.endedMatchInfoSection = null;
    target.homeTeamLogo = null;
    target.guestTeamLogo = null;
    target.homeTeamKey = null;
    target.guestTeamKey = null;
    target.liveScores = null;
    target.futureMatchDayHour = null;
    target.futureMatchDate = null;
    target.endedMatchScores = null;
    target.headerSeparator = null;
  }
}
