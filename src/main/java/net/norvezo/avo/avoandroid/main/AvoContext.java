package net.norvezo.avo.avoandroid.main;

import android.app.Application;

/**
 * The Application that holds the one shared AvoPlayer.
 */
public class AvoContext extends Application {

    private AvoPlayer avoPlayer;

    public AvoPlayer getAvoPlayer() {
        if (avoPlayer == null) {
            avoPlayer = new AvoPlayer(this);
        }
        return avoPlayer;
    }
}
