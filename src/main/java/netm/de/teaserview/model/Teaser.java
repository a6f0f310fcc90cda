package netm.de.teaserview.model;

import java.io.Serializable;

/**
 * One image cell of the teaser grid, as the teaser api lays it out. Cached with Java
 * serialization.
 */
public class Teaser implements Serializable {
  /**
   * Row of the cell, 0 to 9.
   */
  public int row;
  /**
   * Column of the cell: 0 LEFT, 1 MIDDLE, 2 RIGHT.
   */
  public int column;
  public String imageUrl;
  public String linkLocation;
  /**
   * Width in percent of the row.
   */
  public int width;
  /**
   * Pixel height of the image, or the layout height when the image could not be read.
   */
  public int height;
  /**
   * Pixel width of the image; 0 when it could not be read.
   */
  public int imageWidth;
  /**
   * The recommendation the cell opens, read by TeaserView; the api response names none.
   */
  public String recommendationId;

  /**
   * The share of the row width the cell takes.
   */
  public float getWeight() {
    return width;
  }
}
