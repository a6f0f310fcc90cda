/*
 * A two-lamp indicator that switches which image shows the on drawable once per second.
 * startBlinking turns the left lamp on and schedules a runnable that re-posts itself on a handler.
 * stopBlinking cancels the pending post and clears the runnable. The runnable field doubles as the
 * running flag, so start and stop can be paired repeatedly.
 */
package de.ixvoza.mobiletv.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.ixvoza.mobiletv.R;

public class EMLiveIndicatorView extends LinearLayout {

    @Bind(R.id.live_indicator_left)
    ImageView mLiveIndicatorLeft;
    @Bind(R.id.live_indicator_right)
    ImageView mLiveIndicatorRight;

    /**
     * Created with the looper of the thread that constructs the view, so the toggling runs on that
     * thread.
     */
    private Handler handler = new Handler();
    private Runnable blinkRunnable;
    private boolean leftIndicatorOn = true;

    public EMLiveIndicatorView(Context context) {
        this(context, null);
    }

    public EMLiveIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EMLiveIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(getContext(), R.layout.view_em_live_indicator, this);
        ButterKnife.bind(this);
    }

    public void startBlinking() {
        // Blinking is already running, and a second start would otherwise schedule a second
        // runnable.
        if(blinkRunnable != null) {
            return;
        }

        mLiveIndicatorLeft.setImageResource(R.drawable.em_live_indicator_on);
        mLiveIndicatorRight.setImageResource(R.drawable.em_live_indicator_off);
        leftIndicatorOn = true;

        blinkRunnable = new Runnable() {
            @Override
            public void run() {
                // Trace: the left lamp starts on; after 1000 ms the left is off and the right is
                // on, and after 2000 ms the left is on again.
                leftIndicatorOn = !leftIndicatorOn;
                mLiveIndicatorLeft.setImageResource(leftIndicatorOn ? R.drawable.em_live_indicator_on : R.drawable.em_live_indicator_off);
                mLiveIndicatorRight.setImageResource(!leftIndicatorOn ? R.drawable.em_live_indicator_on : R.drawable.em_live_indicator_off);

                // Removing first keeps at most one pending post of this runnable.
                handler.removeCallbacks(blinkRunnable);
                handler.postDelayed(blinkRunnable, 1000);
            }
        };

        handler.postDelayed(blinkRunnable, 1000);
    }

    public void stopBlinking() {
        if(blinkRunnable != null) {
            handler.removeCallbacks(blinkRunnable);
            blinkRunnable = null;
        }
    }
}
