/*
 * Connects the dialog's two buttons to its ok and register methods through ButterKnife. bind finds
 * each view in the given source and fails if a required view is missing. It then installs a
 * debouncing listener, so repeated quick taps call the target method only once. unbind has nothing
 * to release because no views are kept.
 */
package de.ixvoza.mobiletv.dialog;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.norvezo.avo.avoandroid.R;

public class DeezerOptionDialog$$ViewBinder<T extends DeezerOptionDialog> implements ButterKnife.ViewBinder<T> {
  /**
   * Wires the click handlers of the dialog's buttons.
   */
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.deezer_option_dialog_ok, "method 'ok'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.ok();
      }
    });
    view = finder.findRequiredView(source, R.id.deezer_option_dialog_register, "method 'register'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.register();
      }
    });
  }

  @Override
  public void unbind(T target) {
  }
}
