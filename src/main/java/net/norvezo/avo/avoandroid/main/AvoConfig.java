package net.norvezo.avo.avoandroid.main;

/**
 * What the bridge page is told about the film to play.
 */
public class AvoConfig {
    public String movieSlug;
    public String movieTitle;
}
