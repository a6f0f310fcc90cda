/*
 * Connects the info fragment's five view fields to its layout. bind looks each one up by numeric
 * id as a required view and casts it to the field's type. unbind sets all five back to null, so
 * the fragment holds no views once its view is gone.
 */
package de.ixvoza.mobiletv.fragment.phone;

import android.view.View;

import butterknife.ButterKnife;

public class JetzImTvInfoPhoneFragment$$ViewBinder<T extends de.ixvoza.mobiletv.fragment.phone.JetzImTvInfoPhoneFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, so a layout lacking any of these ids makes binding fail instead of
    // leaving a null field.
    view = finder.findRequiredView(source, 2131624275, "field 'mEpgExpandableLayout'");
    target.mEpgExpandableLayout = finder.castView(view, 2131624275, "field 'mEpgExpandableLayout'");
    view = finder.findRequiredView(source, 2131624276, "field 'mWall'");
    target.mWall = finder.castView(view, 2131624276, "field 'mWall'");
    view = finder.findRequiredView(source, 2131624278, "field 'mWebview'");
    target.mWebview = finder.castView(view, 2131624278, "field 'mWebview'");
    view = finder.findRequiredView(source, 2131624274, "field 'mScrollView'");
    target.mScrollView = finder.castView(view, 2131624274, "field 'mScrollView'");
    view = finder.findRequiredView(source, 2131624279, "field 'webviewLoadingOverlay'");
    target.webviewLoadingOverlay = finder.castView(view, 2131624279, "field 'webviewLoadingOverlay'");
  }

  @Override
  public void unbind(T target) {
    target.mEpgExpandableLayout = null;
    target.mWall = null;
    target.mWebview = null;
    target.mScrollView = null;
    target.webviewLoadingOverlay = null;
  }
}
