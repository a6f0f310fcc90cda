/*
 * Binds the five layout views of a PhoneDetailFragment to its fields by resource id, and clears
 * those fields on unbind. Each lookup uses findRequiredView, which fails with an error naming the
 * quoted field if the id is not in the inflated layout. castView fails the same way if the view
 * has a different type, so the layout must keep these ids and view classes.
 */
package de.ixvoza.mobiletv.skybungesliga.fragment.phone;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.view.FloatingPlayerLayout;

public class PhoneDetailFragment$$ViewBinder<T extends PhoneDetailFragment> implements ButterKnife.ViewBinder<T>
{
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.root = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.phone_detail_root, "field 'root'"), R.id.phone_detail_root, "field 'root'");
        target.statusBarPlaceholder = (View) finder.findRequiredView(source, R.id.status_bar_placeholder, "field 'statusBarPlaceholder'");
        target.content = (FloatingPlayerLayout) finder.castView((View) finder.findRequiredView(source, R.id.phone_detail_content, "field 'content'"), R.id.phone_detail_content, "field 'content'");
        target.playerContainer = (FrameLayout) finder.castView((View) finder.findRequiredView(source, R.id.detail_player_container, "field 'playerContainer'"), R.id.detail_player_container, "field 'playerContainer'");
        target.contentContainer = (FrameLayout) finder.castView((View) finder.findRequiredView(source, R.id.detail_content_container, "field 'contentContainer'"), R.id.detail_content_container, "field 'contentContainer'");
    }

    /**
     * Only nulls the field references and changes no views, so afterwards any code that still
     * reads these fields gets null.
     */
    @Override public void unbind(T target) {
        target.root = null;
        target.statusBarPlaceholder = null;
        target.content = null;
        target.playerContainer = null;
        target.contentContainer = null;
    }
}
