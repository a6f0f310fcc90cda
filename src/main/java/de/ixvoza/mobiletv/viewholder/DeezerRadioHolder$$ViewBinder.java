/*
 * Wires a DeezerRadioHolder to its card layout. bind finds four required views by id and casts
 * them into the tag, title, subtitle and button fields. It puts debounced listeners calling
 * target.click() on the button and on the whole card. A missing id makes findRequiredView throw.
 * unbind nulls the fields but leaves the listeners attached.
 */
package de.ixvoza.mobiletv.viewholder;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.ixvoza.mobiletv.view.DeezerButton;

import net.norvezo.avo.avoandroid.R;

public class DeezerRadioHolder$$ViewBinder<T extends DeezerRadioHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.card_tag, "field 'tag'");
    target.tag = finder.castView(view, R.id.card_tag, "field 'tag'");
    view = finder.findRequiredView(source, R.id.deezer_card_title, "field 'title'");
    target.title = finder.castView(view, R.id.deezer_card_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.deezer_card_subtitle, "field 'subtitle'");
    target.subtitle = finder.castView(view, R.id.deezer_card_subtitle, "field 'subtitle'");
    // This lookup serves both as the button field and as a click source, so each button tap
    // reaches click() once.
    view = finder.findRequiredView(source, R.id.card_button, "field 'button' and method 'click'");
    target.button = finder.castView(view, R.id.card_button, "field 'button'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clickedView
        ) {
          target.click();
        }
      });
    // The whole card is fetched only to carry a listener; no field refers to it.
    view = finder.findRequiredView(source, R.id.deezer_card, "method 'click'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clickedView
        ) {
          target.click();
        }
      });
  }

  @Override public void unbind(T target) {
    target.tag = null;
    target.title = null;
    target.subtitle = null;
    target.button = null;
  }
}
