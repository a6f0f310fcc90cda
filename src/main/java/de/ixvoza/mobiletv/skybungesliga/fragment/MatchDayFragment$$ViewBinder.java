/*
 * Binds the match day fragment's views and click handlers by resource id. bind finds each required
 * view in source, casts it to the target field's type and stores it on target. Two views also get
 * click listeners that call back into the target. unbind clears every field it set.
 */
package de.ixvoza.mobiletv.skybungesliga.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.andexert.expandablelayout.library.ExpandableLayout;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

// Generated code from Butter Knife. Do not modify!
public class MatchDayFragment$$ViewBinder<T extends de.ixvoza.mobiletv.skybungesliga.fragment.MatchDayFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the description text when the view is missing, so every one of
    // these views must exist in the layout.
    view = finder.findRequiredView(source, 2131624445, "field 'expandableLayout'");
    target.expandableLayout = finder.castView(view, 2131624445, "field 'expandableLayout'");
    view = finder.findRequiredView(source, 2131624440, "field 'matchCardList'");
    target.matchCardList = finder.castView(view, 2131624440, "field 'matchCardList'");
    view = finder.findRequiredView(source, 2131624442, "field 'darkLayer' and method 'clickOnDarkLayer'");
    // The field is a plain View, so no cast is needed.
    target.darkLayer = view;
    // The debouncing listener drops extra taps that arrive before the previous click has finished,
    // so one tap collapses the header only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.clickOnDarkLayer();
      }
    });
    view = finder.findRequiredView(source, 2131624441, "field 'loading'");
    target.loading = finder.castView(view, 2131624441, "field 'loading'");
    view = finder.findRequiredView(source, 2131624443, "field 'error'");
    target.error = finder.castView(view, 2131624443, "field 'error'");
    view = finder.findRequiredView(source, 2131624444, "field 'reload' and method 'reloadMatchList'");
    target.reload = finder.castView(view, 2131624444, "field 'reload'");
    // Taps on the reload button call reloadMatchList on the target.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.reloadMatchList();
      }
    });
  }

  /**
   * Nulling the fields lets the fragment drop its views after onDestroyView.
   */
  @Override public void unbind(T target) {
    target.expandableLayout = null;
    target.matchCardList = null;
    target.darkLayer = null;
    target.loading = null;
    target.error = null;
    target.reload = null;
  }
}
