/*
 * Provides a row of previous, play/pause and next image buttons whose clicks are forwarded to an
 * OnMediaClickListener. The constructor reads two button sizes from XML attributes, then inflates
 * the layout into this view and binds the buttons once. Each button carries a string tag, and
 * onClick switches on that tag to pick the listener call. The play/pause button also flips the
 * playing flag and its icon through setPlaying before notifying.
 */
package de.ixvoza.mobiletv.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.interfaces.OnMediaClickListener;
import de.ixvoza.mobiletv.util.Common;

public class MediaControlView extends LinearLayout implements View.OnClickListener {

    @Bind(R.id.player_previous)
    ImageView mPrevious;
    @Bind(R.id.player_play_pause)
    ImageView mPlayPause;
    @Bind(R.id.player_next)
    ImageView mNext;

    private LayoutInflater layoutInflater;

    private OnMediaClickListener mediaClickListener;

    /**
     * Decides which icon play/pause shows; it starts false, so a fresh view shows the play icon.
     */
    private boolean playing = false;

    private boolean viewsInitialized = false;

    private int prevNextSize;
    private int playPauseSize;

    public MediaControlView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MediaControlView, 0, 0);
        try {
            // Both sizes fall back to 40 dp when the attribute is absent, and recycle runs in
            // finally even if reading throws.
            prevNextSize = styledAttributes.getDimensionPixelSize(R.styleable.MediaControlView_prev_next_size, (int) Common.dpToPx(40));
            playPauseSize = styledAttributes.getDimensionPixelSize(R.styleable.MediaControlView_play_pause_size, (int) Common.dpToPx(40));
        } finally {
            styledAttributes.recycle();
        }

        // Must run after the sizes are read, because setupViews builds the buttons' layout params
        // from them.
        setupViews(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void setupViews(Context context) {
        if (viewsInitialized) {
            return;
        }

        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the children are added to this view and inflate returns this
        // view, so ButterKnife fills the @Bind fields of this object.
        View rootView = layoutInflater.inflate(R.layout.widget_player_controls, this, true);
        ButterKnife.bind(rootView);

        // These tags are the keys onClick switches on, so renaming one means changing the matching
        // case.
        mPrevious.setTag("prev");
        mNext.setTag("next");
        mPlayPause.setTag("play_pause");

        // Previous and next share one square params object of prevNextSize, while play/pause gets
        // its own square of playPauseSize.
        LayoutParams layoutParams = new LayoutParams(prevNextSize, prevNextSize);
        LayoutParams layoutParams2 = new LayoutParams(playPauseSize, playPauseSize);
        mPrevious.setLayoutParams(layoutParams);
        mNext.setLayoutParams(layoutParams);
        mPlayPause.setLayoutParams(layoutParams2);

        if (!playing) {
            mPlayPause.setImageResource(R.drawable.ic_play_half);
        } else {
            mPlayPause.setImageResource(R.drawable.ic_pause);
        }

        mPrevious.setOnClickListener(this);
        mNext.setOnClickListener(this);
        mPlayPause.setOnClickListener(this);

        viewsInitialized = true;
    }

    public void setOnMediaClickListener(OnMediaClickListener clickListener) {
        this.mediaClickListener = clickListener;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;

        viewsInitialized = false;

        if (this.playing) {
            mPlayPause.setImageResource(R.drawable.ic_pause);
        } else {
            mPlayPause.setImageResource(R.drawable.ic_play_half);
        }
    }

    public boolean isPlaying() {
        return this.playing;
    }

    @Override
    public void onClick(View v) {
        // An untagged view gives null here, and switching on a null String throws
        // NullPointerException, which the catch below absorbs.
        String tag = (String) v.getTag();

        try {
            switch (tag) {
                case "prev":
                    // This case and the next have no listener check; without a listener the
                    // NullPointerException is caught and the click does nothing.
                    mediaClickListener.onPreviousClick();
                    break;
                case "next":
                    mediaClickListener.onNextClick();
                    break;
                case "play_pause":
                    // Breaking before setPlaying leaves the icon and state unchanged when no
                    // listener is set.
                    if (mediaClickListener == null) break;
                    // State flips before notifying: a click while paused sets playing to true,
                    // shows the pause icon, then calls onPlayClick, while a click while playing
                    // calls onPauseClick.
                    setPlaying(!playing);

                    if (playing) mediaClickListener.onPlayClick();
                    else mediaClickListener.onPauseClick();

                    break;
            }

        } catch (NullPointerException e) {
        }
    }
}
