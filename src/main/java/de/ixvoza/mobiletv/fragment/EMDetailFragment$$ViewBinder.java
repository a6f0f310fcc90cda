/*
 * Connects EMDetailFragment to its layout. bind looks up fourteen views by id, all of them
 * required, casts each to its field type and wires the play button's clicks to play. unbind sets
 * all fourteen fields back to null.
 */
package de.ixvoza.mobiletv.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.ixvoza.mobiletv.R;

public class EMDetailFragment$$ViewBinder<T extends EMDetailFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each findRequiredView throws when its id is missing and names the field in the message. A
    // layout lacking any of these views therefore fails at bind time, not later through a null
    // field.
    view = finder.findRequiredView(source, R.id.time, "field 'mTime'");
    target.mTime = finder.castView(view, R.id.time, "field 'mTime'");
    view = finder.findRequiredView(source, R.id.date, "field 'mDate'");
    target.mDate = finder.castView(view, R.id.date, "field 'mDate'");
    view = finder.findRequiredView(source, R.id.team_one_logo, "field 'mTeam1Logo'");
    target.mTeam1Logo = finder.castView(view, R.id.team_one_logo, "field 'mTeam1Logo'");
    view = finder.findRequiredView(source, R.id.team_one_name, "field 'mTeam1Name'");
    target.mTeam1Name = finder.castView(view, R.id.team_one_name, "field 'mTeam1Name'");
    view = finder.findRequiredView(source, R.id.team_two_logo, "field 'mTeam2Logo'");
    target.mTeam2Logo = finder.castView(view, R.id.team_two_logo, "field 'mTeam2Logo'");
    view = finder.findRequiredView(source, R.id.team_two_name, "field 'mTeam2Name'");
    target.mTeam2Name = finder.castView(view, R.id.team_two_name, "field 'mTeam2Name'");
    view = finder.findRequiredView(source, R.id.live_indicator, "field 'mLiveIndicator'");
    target.mLiveIndicator = finder.castView(view, R.id.live_indicator, "field 'mLiveIndicator'");
    view = finder.findRequiredView(source, R.id.preview, "field 'mPreview'");
    target.mPreview = finder.castView(view, R.id.preview, "field 'mPreview'");
    view = finder.findRequiredView(source, R.id.player_container, "field 'mPlayerContainer'");
    target.mPlayerContainer = finder.castView(view, R.id.player_container, "field 'mPlayerContainer'");
    view = finder.findRequiredView(source, R.id.match_content, "field 'mMatchContent'");
    target.mMatchContent = finder.castView(view, R.id.match_content, "field 'mMatchContent'");
    view = finder.findRequiredView(source, R.id.play, "field 'mPlay' and method 'play'");
    target.mPlay = finder.castView(view, R.id.play, "field 'mPlay'");
    // The click is forwarded without the view because play takes no arguments. The debouncing base
    // class drops repeated taps that arrive too quickly.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clicked
      ) {
        target.play();
      }
    });
    view = finder.findRequiredView(source, R.id.newsroom_content, "field 'mNewsroomContent'");
    target.mNewsroomContent = finder.castView(view, R.id.newsroom_content, "field 'mNewsroomContent'");
    view = finder.findRequiredView(source, R.id.match_item, "field 'mMatchItem'");
    target.mMatchItem = finder.castView(view, R.id.match_item, "field 'mMatchItem'");
    view = finder.findRequiredView(source, R.id.top_line, "field 'mTopSeparator'");
    // No cast is needed because mTopSeparator is declared as a plain View.
    target.mTopSeparator = view;
  }

  /**
   * The fragment's onDestroyView reaches this through ButterKnife.unbind. Clearing the fields
   * keeps the destroyed view hierarchy from being reachable through the fragment.
   */
  @Override public void unbind(T target) {
    target.mTime = null;
    target.mDate = null;
    target.mTeam1Logo = null;
    target.mTeam1Name = null;
    target.mTeam2Logo = null;
    target.mTeam2Name = null;
    target.mLiveIndicator = null;
    target.mPreview = null;
    target.mPlayerContainer = null;
    target.mMatchContent = null;
    target.mPlay = null;
    target.mNewsroomContent = null;
    target.mMatchItem = null;
    target.mTopSeparator = null;
  }
}
