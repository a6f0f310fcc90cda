/*
 * Describes one card with image, title, subtitle and button, plus premium variants of its texts
 * and image; the type constant is given to the constructor and cards sort ascending by position.
 */
package de.ixvoza.mobiletv.model;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

public class DeezerCard implements Comparable<DeezerCard>{
    public static final String DEFAULT_IMAGE = "default";
    /**
     * Values for the type field.
     */
    public static final int PLAYLIST = 0;
    public static final int RADIO = 1;
    public static final int WEB = 2;
    public static final int OPTION = 3;

    /**
     * White until a caller sets another color.
     */
    public int button_color = Color.WHITE;
    public String image_url;
    public Drawable image;
    public Drawable button_icon;
    public String web_url;
    public String title;
    public String button_text;
    public String subtitle;
    public int type;
	public String button_textPremium;
	public String titlePremium;
	public String tag;
	public String tagPremium;
	public Drawable imagePremium;
	public int position;
	public Playlist playlist;

    public DeezerCard (int type)
    {
    	this.type = type;
    }

	@Override
	public int compareTo(DeezerCard card) {
		// Compares explicitly rather than subtracting, so extreme values such as Integer.MIN_VALUE
		// against 1 still give -1 instead of an overflowed result.
		return position > card.position ? 1 : (position < card.position ? -1 : 0);
	}
}
