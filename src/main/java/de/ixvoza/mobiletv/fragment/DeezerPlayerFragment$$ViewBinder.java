/*
 * Binds the player fragment's view fields from a layout source by resource id, and clears them
 * again on unbind. bind looks up each required view through the Finder and casts it to the field's
 * type. The track list is the one optional view: its item-click listener is attached only when the
 * view was found, and it forwards the clicked row position to the fragment's onTrack. unbind nulls
 * the same nine fields, so the fragment holds no views after its own view is gone.
 */
package de.ixvoza.mobiletv.fragment;

import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife;

public class DeezerPlayerFragment$$ViewBinder<T extends DeezerPlayerFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131624177, "field 'mCoverBig'");
    target.mCoverBig = finder.castView(view, 2131624177, "field 'mCoverBig'");
    view = finder.findRequiredView(source, 2131624181, "field 'mElapsedTime'");
    target.mElapsedTime = finder.castView(view, 2131624181, "field 'mElapsedTime'");
    view = finder.findRequiredView(source, 2131624182, "field 'mDuration'");
    target.mDuration = finder.castView(view, 2131624182, "field 'mDuration'");
    view = finder.findRequiredView(source, 2131624180, "field 'mTitle'");
    target.mTitle = finder.castView(view, 2131624180, "field 'mTitle'");
    view = finder.findRequiredView(source, 2131624179, "field 'mSubtitle'");
    target.mSubtitle = finder.castView(view, 2131624179, "field 'mSubtitle'");
    view = finder.findRequiredView(source, 2131624176, "field 'mProgress'");
    target.mProgress = finder.castView(view, 2131624176, "field 'mProgress'");
    view = finder.findRequiredView(source, 2131624184, "field 'mMediaController'");
    target.mMediaController = finder.castView(view, 2131624184, "field 'mMediaController'");
    // Passing null as the description marks this lookup as optional, so a layout without the track
    // list does not fail binding.
    view = finder.findOptionalView(source, 2131624185, null);
    target.mTracklist = finder.castView(view, 2131624185, "field 'mTracklist'");
    if (view != null) {
      ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
          target.onTrack(position);
        }
      });
    }
    view = finder.findRequiredView(source, 2131624178, "field 'mPagerContainer'");
    target.mPagerContainer = finder.castView(view, 2131624178, "field 'mPagerContainer'");
  }

  /**
   * Sets all nine fields that bind assigns back to null, so the target drops its references to the
   * destroyed views.
   */
  @Override public void unbind(T target) {
    target.mCoverBig = null;
    target.mElapsedTime = null;
    target.mDuration = null;
    target.mTitle = null;
    target.mSubtitle = null;
    target.mProgress = null;
    target.mMediaController = null;
    target.mTracklist = null;
    target.mPagerContainer = null;
  }
}
