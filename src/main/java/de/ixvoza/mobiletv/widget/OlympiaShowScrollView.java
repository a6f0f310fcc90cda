/*
 * Reports when scrolling has come to rest. startScrollWatch records the scroll offset and
 * schedules scrollChecker, which compares the offset with the last one every scrollCheckDelay
 * milliseconds. It re-arms itself while the view still moves and calls the listener once the
 * offset stays put.
 */
package de.ixvoza.mobiletv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class OlympiaShowScrollView extends ScrollView {

    private OnScrollStoppedListener scrollListener;
    private int lastScrollY;
    private int scrollCheckDelay = 100;

    private Runnable scrollChecker = new Runnable() {

        @Override
        public void run() {
            int newPosition = getScrollY();
                // Equal offsets 100 ms apart count as stopped. The checker then posts nothing
                // more, so a new watch needs another call to startScrollWatch.
                if(lastScrollY - newPosition == 0){//has stopped
                    if(scrollListener != null) scrollListener.onScrollStopped();
                }else{
                    lastScrollY = OlympiaShowScrollView.this.getScrollY();
                    postDelayed(OlympiaShowScrollView.this.scrollChecker, scrollCheckDelay);
                }
        }
    };

    public interface OnScrollStoppedListener{
        void onScrollStopped();
    }


    public OlympiaShowScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void setOnScrollStoppedListener(OnScrollStoppedListener listener){
        scrollListener = listener;
    }


    public void startScrollWatch() {
        lastScrollY = OlympiaShowScrollView.this.getScrollY();
        OlympiaShowScrollView.this.postDelayed(scrollChecker, scrollCheckDelay);
    }
}
