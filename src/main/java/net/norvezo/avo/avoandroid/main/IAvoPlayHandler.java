/*
 * Contract for a native player driven by AvoPlayer. It receives the player through setPlayer, gets
 * sources plus play and seek commands, and reports its position in milliseconds. It is also told
 * of ad-state changes, the end of the pre-roll, its release on a switch or destroy, and errors.
 */
package net.norvezo.avo.avoandroid.main;

public interface IAvoPlayHandler {


    // avo functions
    public void onIsAdChanged(boolean isAd);

    public void play();

    public void setSource(String src, int seconds);

    public void onPreRollsFinished();

    public void setInstreamSource(String adSrc, int onSwitchSeconds, boolean existsPreRoll);

    public int getCurrentPosition();

    public void onReleaseFromAvoPlayer();

    public void setPlayer(AvoPlayer player);

    public void seekTo(int seconds);

    public boolean canInstream();

    public void onError();
}
