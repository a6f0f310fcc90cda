/*
 * Holds a title and a list of entertainments. The count is zero for a null list, but
 * getEntertainment indexes the list directly, so it needs a list and a valid index.
 */
package netm.de.teaserview.model;

import java.util.List;

public class EntertainmentCategory {
  private String title;
  private List<Entertainment> entertainments;

  public EntertainmentCategory(String title, List<Entertainment> entertainments) {
    this.title = title;
    this.entertainments = entertainments;
  }

  public String getTitle() {
    return title;
  }

  public Entertainment getEntertainment(int index) {
    return entertainments.get(index);
  }

  public int getEntertainmentCount() {
    return entertainments == null ? 0 : entertainments.size();
  }
}
