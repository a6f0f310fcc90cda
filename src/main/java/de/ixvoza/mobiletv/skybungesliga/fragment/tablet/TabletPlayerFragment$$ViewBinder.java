/*
 * Binds the player fragment's seven view fields by id and attaches click handlers: the play button
 * calls onPlayClick, the minimize button calls minimize and the go_back view calls back. Each
 * handler is a DebouncingOnClickListener, which ignores clicks that arrive in quick succession
 * after one it has handled. A missing id fails binding with a message naming the field or method.
 */
package de.ixvoza.mobiletv.skybungesliga.fragment.tablet;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.ixvoza.mobiletv.R;

public class TabletPlayerFragment$$ViewBinder<T extends TabletPlayerFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.player_frame, "field 'playerContainer'");
    target.playerContainer = finder.castView(view, R.id.player_frame, "field 'playerContainer'");
    view = finder.findRequiredView(source, R.id.no_video_panel, "field 'noVideoPanel'");
    target.noVideoPanel = finder.castView(view, R.id.no_video_panel, "field 'noVideoPanel'");
    view = finder.findRequiredView(source, R.id.no_video_text, "field 'noVideoText'");
    target.noVideoText = finder.castView(view, R.id.no_video_text, "field 'noVideoText'");
    view = finder.findRequiredView(source, R.id.channel_preview, "field 'channelPreview'");
    target.channelPreview = finder.castView(view, R.id.channel_preview, "field 'channelPreview'");
    view = finder.findRequiredView(source, R.id.playbutton, "field 'playbutton' and method 'onPlayClick'");
    target.playbutton = finder.castView(view, R.id.playbutton, "field 'playbutton'");
    // The view found for the field also gets the listener, so the field and the click handler
    // refer to the same view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onPlayClick();
      }
    });
    view = finder.findRequiredView(source, R.id.minimize_button, "field 'minimizeButton' and method 'minimize'");
    target.minimizeButton = finder.castView(view, R.id.minimize_button, "field 'minimizeButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.minimize();
      }
    });
    view = finder.findRequiredView(source, R.id.player_loading, "field 'playerLoading'");
    target.playerLoading = finder.castView(view, R.id.player_loading, "field 'playerLoading'");
    // go_back has no field, only a click handler, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.go_back, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.back();
      }
    });
  }

  /**
   * Only the fields are cleared; the click listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.playerContainer = null;
    target.noVideoPanel = null;
    target.noVideoText = null;
    target.channelPreview = null;
    target.playbutton = null;
    target.minimizeButton = null;
    target.playerLoading = null;
  }
}
