/*
 * Wires a DeezerOptionHolder to its layout. bind looks up four required views by id, casts each
 * into the holder field of the same role, and attaches debounced click listeners that call
 * target.click(). Both the card button and the whole card get such a listener. findRequiredView
 * throws when an id is missing from the source, so the layout must contain all five ids. unbind
 * drops the field references once the holder is done with the views.
 */
package de.ixvoza.mobiletv.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.ixvoza.mobiletv.view.DeezerButton;

import net.norvezo.avo.avoandroid.R;

public class DeezerOptionHolder$$ViewBinder<T extends DeezerOptionHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.card_tag, "field 'tag'");
    target.tag = finder.castView(view, R.id.card_tag, "field 'tag'");
    view = finder.findRequiredView(source, R.id.deezer_card_subtitle, "field 'subtitle'");
    target.subtitle = finder.castView(view, R.id.deezer_card_subtitle, "field 'subtitle'");
    view = finder.findRequiredView(source, R.id.deezer_card_image, "field 'image'");
    target.image = finder.castView(view, R.id.deezer_card_image, "field 'image'");
    // This one lookup both fills the button field and receives a listener, so a tap on the button
    // reaches click() through this listener alone.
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
    // The whole card is looked up only to attach its listener; no field keeps a reference to it.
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

  /**
   * Only the four fields are nulled; the listeners set in bind stay on the views and still hold
   * the target.
   */
  @Override public void unbind(T target) {
    target.tag = null;
    target.subtitle = null;
    target.image = null;
    target.button = null;
  }
}
