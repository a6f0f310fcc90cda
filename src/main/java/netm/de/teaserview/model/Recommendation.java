package netm.de.teaserview.model;

import java.io.Serializable;

/**
 * Each {@link Recommendation} represents one item delivered by the teaser api.
 */
public class Recommendation implements Serializable {
  /**
   * Defines the different types a recommendation can represent to influence how it is used or displayed.
   */
  public enum Type {
    WEBVIEW, BROWSER, FAN_SPECIAL, START_CHANNEL, IN_APP_NAV
  }

  public String title;
  public String description;
  public String iconUrl;
  public int index;
  /**
   * Null when the api sends a link type the parser doesn't recognize.
   */
  public Type type;
  public String linkLocation;
  /**
   * Ascending sort key; 100 when the api omits it.
   */
  public int order;
  public String group;
}
