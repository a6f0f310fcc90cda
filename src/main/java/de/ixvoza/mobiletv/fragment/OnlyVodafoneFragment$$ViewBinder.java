/*
 * Finds three required views in the source by id and wires one debounced click listener to each:
 * the first is also stored in target.mStartTanProcess and calls enterNum(), the second calls ok()
 * and the third calls orderSim(). findRequiredView throws when a view is absent, so the layout
 * must contain all three. The target's methods run on the main thread in response to the view's
 * clicks.
 */
package de.ixvoza.mobiletv.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.ixvoza.mobiletv.view.TypefaceButton;

public class OnlyVodafoneFragment$$ViewBinder<T extends OnlyVodafoneFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131624393, "field 'mStartTanProcess' and method 'enterNum'");
    // castView checks that the same view is a TypefaceButton before assigning it to the field.
    target.mStartTanProcess = (TypefaceButton) finder.castView(view, 2131624393, "field 'mStartTanProcess'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.enterNum();
      }
    });
    view = finder.findRequiredView(source, 2131624391, "method 'ok'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ok();
      }
    });
    view = finder.findRequiredView(source, 2131624392, "method 'orderSim'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.orderSim();
      }
    });
  }

  @Override public void unbind(T target) {
    // Only the stored field is cleared; the click listeners stay on the views.
    target.mStartTanProcess = null;
  }
}
