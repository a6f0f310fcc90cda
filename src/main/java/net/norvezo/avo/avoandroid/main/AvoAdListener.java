package net.norvezo.avo.avoandroid.main;

import java.io.Serializable;

/**
 * The default does nothing when the pre-rolls are over; subclasses may react.
 */
public class AvoAdListener implements Serializable {
    public void onPreRollFinished() {
    }
}
