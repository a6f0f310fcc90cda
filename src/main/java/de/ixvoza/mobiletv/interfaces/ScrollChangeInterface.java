/*
 * Callback receiving the scrolled view together with an offset and its vertical scroll position.
 */
package de.ixvoza.mobiletv.interfaces;

import android.view.View;

public interface ScrollChangeInterface {
    void onScrollChanged(View scrollView, int offset, int scrollY);
}
