package netm.de.teaserview.interfaces;

import java.util.List;

import netm.de.teaserview.model.Recommendation;

/**
 * This facade interface defines the events of the {@link netm.de.teaserview.view.AndroidTeaserView} to the host and handles its events and states.
 */
public interface TeaserViewStatus {
  /**
   * This method is called when the {@link netm.de.teaserview.view.AndroidTeaserView} is loaded and its recommendations are retrieved.
   * 
   * @param recommendations
   *          A list of all recommendation available for the device
   */
  public void onReady(List<Recommendation> recommendations);

  /**
   * Called whenever the user selects a specific {@link Recommendation} from the {@link netm.de.teaserview.view.AndroidTeaserView}.
   * 
   * @param recommendation
   *          The instance of the {@link Recommendation} that has been selected by the user
   */
  public void openRecommendation(Recommendation recommendation);

  /**
   * Called for a selected teaser with the {@link Recommendation} it belongs to.
   * 
   * @param recommendation
   *          The instance of {@link Recommendation} that owns the selected teaser.
   */
  public void openUrlRequest(Recommendation recommendation);
}
