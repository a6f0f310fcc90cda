/*
 * Connects the match row holder to its layout: bind looks up each required view by id, casts it
 * into the holder's matching field and sends taps on the row container to openDetail, while unbind
 * clears the same fields afterwards.
 */
package de.ixvoza.mobiletv.viewholder;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.ixvoza.mobiletv.R;

public class EMMatchViewHolder$$ViewBinder<T extends EMMatchViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an exception naming the field and method when the layout lacks
    // this id, so the layout and the holder must stay in step.
    view = finder.findRequiredView(source, R.id.em_match, "field 'mMatchView' and method 'openDetail'");
    target.mMatchView = finder.castView(view, R.id.em_match, "field 'mMatchView'");
    ((View) view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.openDetail(p0);
        }
      });
    target.mTime = finder.castView((View) finder.findRequiredView(source, R.id.time, "field 'mTime'"), R.id.time, "field 'mTime'");
    target.mTeam1Logo = finder.castView((View) finder.findRequiredView(source, R.id.home_team_icon, "field 'mTeam1Logo'"), R.id.home_team_icon, "field 'mTeam1Logo'");
    target.mTeam2Logo = finder.castView((View) finder.findRequiredView(source, R.id.guest_team_icon, "field 'mTeam2Logo'"), R.id.guest_team_icon, "field 'mTeam2Logo'");
    target.mTeam1Name = finder.castView((View) finder.findRequiredView(source, R.id.em_match_home, "field 'mTeam1Name'"), R.id.em_match_home, "field 'mTeam1Name'");
    target.mTeam2Name = finder.castView((View) finder.findRequiredView(source, R.id.em_match_guest, "field 'mTeam2Name'"), R.id.em_match_guest, "field 'mTeam2Name'");
    // The separator is used as a plain View, so no cast is needed.
    target.mSeparator = (View) finder.findRequiredView(source, R.id.dashed_separator, "field 'mSeparator'");
    target.mLiveIndicator = finder.castView((View) finder.findRequiredView(source, R.id.live_indicator, "field 'mLiveIndicator'"), R.id.live_indicator, "field 'mLiveIndicator'");
  }

  /**
   * Nulls every field set in bind so the holder no longer refers to the inflated views.
   */
  @Override public void unbind(T target) {
    target.mMatchView = null;
    target.mTime = null;
    target.mTeam1Logo = null;
    target.mTeam2Logo = null;
    target.mTeam1Name = null;
    target.mTeam2Name = null;
    target.mSeparator = null;
    target.mLiveIndicator = null;
  }
}
