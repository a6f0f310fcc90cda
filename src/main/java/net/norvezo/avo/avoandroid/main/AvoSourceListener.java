/*
 * Default hook that returns the main source unchanged. A subclass can override it to rewrite the
 * source before AvoPlayer hands it to the player.
 */
package net.norvezo.avo.avoandroid.main;

import java.io.Serializable;

public class AvoSourceListener implements Serializable {
    public String editMainSource(String src) {

        return src;
    }
}
