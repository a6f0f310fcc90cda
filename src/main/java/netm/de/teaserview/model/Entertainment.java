/*
 * Plain holder for one entertainment item's title, description and image URL. The constructor sets
 * them, and there are only getters to read them.
 */
package netm.de.teaserview.model;

public class Entertainment {
  private String title;
  private String description;
  private String imageUrl;

  public Entertainment(String title, String description, String imageUrl) {
    this.title = title;
    this.description = description;
    this.imageUrl = imageUrl;
  }

  public String getTitle() {
    return title;
  }

  public String getDescription() {
    return description;
  }

  public String getImageUrl() {
    return imageUrl;
  }
}
