/*
 * Connects TanCodeFragment's annotated fields and handlers for ButterKnife. bind looks up each
 * required view in source by resource id, casts it into the matching field, and attaches listeners
 * that forward clicks and text changes to the fragment's submit, close and onTextChanged methods.
 * unbind sets the same six fields back to null. The field and method names in the description
 * strings appear in the lookup error when a view is missing.
 */
package de.ixvoza.mobiletv.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

public class TanCodeFragment$$ViewBinder<T extends TanCodeFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the given description when no view with that id exists in source,
   * so a layout missing any of these views fails here.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131624457, "field 'mContent'");
    target.mContent = finder.castView(view, 2131624457, "field 'mContent'");
    view = finder.findRequiredView(source, 2131624460, "field 'mSubmit' and method 'submit'");
    target.mSubmit = finder.castView(view, 2131624460, "field 'mSubmit'");
    // The debouncing listener drops rapid repeat clicks before calling submit.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.submit();
      }
    });
    view = finder.findRequiredView(source, 2131624458, "field 'mCode' and method 'onTextChanged'");
    target.mCode = finder.castView(view, 2131624458, "field 'mCode'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      // Only onTextChanged is forwarded; the other two TextWatcher callbacks are left empty.
      @Override public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged(p0, p1, p2, p3);
      }

      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override public void afterTextChanged(Editable s) {
      }
    });
    view = finder.findRequiredView(source, 2131624459, "field 'mErrorText'");
    target.mErrorText = finder.castView(view, 2131624459, "field 'mErrorText'");
    view = finder.findRequiredView(source, 2131624461, "field 'mCancel' and method 'close'");
    target.mCancel = finder.castView(view, 2131624461, "field 'mCancel'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.close();
      }
    });
    view = finder.findRequiredView(source, 2131624093, "field 'mIndicator'");
    target.mIndicator = finder.castView(view, 2131624093, "field 'mIndicator'");
  }

  /**
   * Clears each bound field so the fragment holds no references to the destroyed views.
   */
  @Override public void unbind(T target) {
    target.mContent = null;
    target.mSubmit = null;
    target.mCode = null;
    target.mErrorText = null;
    target.mCancel = null;
    target.mIndicator = null;
  }
}
