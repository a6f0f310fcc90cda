package netm.de.teaserview.interfaces;

import android.view.View;

/**
 * When implemented, this interface notifies the host about scroll changes in the {@link netm.de.teaserview.view.AndroidTeaserView}.
 */
public interface ScrollChangeInterface {
  /**
   * Called when the user scrolls inside the {@link netm.de.teaserview.view.AndroidTeaserView}.
   * 
   * @param teaserView
   *          The instance of the view that has been scrolled.
   * @param maxScrollX
   *          The largest horizontal scroll position
   * @param scrollX
   *          The new horizontal scroll X position
   */
  public void scrollChange(View teaserView, int maxScrollX, int scrollX);
}
