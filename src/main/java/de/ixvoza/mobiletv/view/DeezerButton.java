/*
 * A compound button that inflates its own layout into itself and then binds its title text view.
 * Binding has to follow the inflate call, because the title view only exists once the layout is
 * attached. The icon is drawn at its intrinsic size to the left of the text.
 */
package de.ixvoza.mobiletv.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.ixvoza.mobiletv.R;

public class DeezerButton extends RelativeLayout {

    @Bind(R.id.title) TextView mTitle;

    public DeezerButton(Context context) {
        this(context, null);
    }

    public DeezerButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeezerButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(getContext(), R.layout.view_deezer_button, this);
        ButterKnife.bind(this);
    }

    public void setText(String text) {
        mTitle.setText(text);
    }

    public void setIcon(Drawable d) {
        // Passing null removes the icon, and each call clears the top, right and bottom drawables.
        mTitle.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
    }


}
