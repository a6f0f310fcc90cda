/*
 * Binds the seven player views of a PhonePlayerFragment by resource id and wires the play and
 * minimize buttons to its onPlayClick and minimize methods. Each required lookup fails with an
 * error naming the quoted field or method if the id is missing, and castView fails the same way on
 * a wrong view type. Unbind clears only the field references.
 */
package de.ixvoza.mobiletv.skybungesliga.fragment.phone;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import de.ixvoza.mobiletv.R;

public class PhonePlayerFragment$$ViewBinder<T extends PhonePlayerFragment> implements ButterKnife.ViewBinder<T>
{
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.playerContainer = (FrameLayout) finder.castView((View) finder.findRequiredView(source, R.id.phone_detail_player_container, "field 'playerContainer'"), R.id.phone_detail_player_container, "field 'playerContainer'");
        target.noVideoPanel = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.detail_no_video_panel, "field 'noVideoPanel'"), R.id.detail_no_video_panel, "field 'noVideoPanel'");
        target.noVideoText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.detail_no_video_text, "field 'noVideoText'"), R.id.detail_no_video_text, "field 'noVideoText'");
        target.channelPreview = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.detail_player_image, "field 'channelPreview'"), R.id.detail_player_image, "field 'channelPreview'");
        // The two clickable views are looked up once into this shared local, which is reused for
        // the field cast and for attaching the listener.
        View view;
        view = (View) finder.findRequiredView(source, R.id.detail_play_button, "field 'playbutton' and method 'onPlayClick'");
        target.playbutton = (ImageView) finder.castView(view, R.id.detail_play_button, "field 'playbutton'");
        // ButterKnife's debouncing listener drops clicks that arrive before it has re-enabled
        // itself on the main thread, so a double tap starts playback once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onPlayClick();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.detail_minimize, "field 'minimizeButton' and method 'minimize'");
        target.minimizeButton = (ImageView) finder.castView(view, R.id.detail_minimize, "field 'minimizeButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.minimize();
            }
        });
        target.playerLoading = (CircularProgressView) finder.castView((View) finder.findRequiredView(source, R.id.detail_player_loading, "field 'playerLoading'"), R.id.detail_player_loading, "field 'playerLoading'");
    }

    /**
     * The click listeners stay attached to the views after this, since only the fields are
     * cleared.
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
