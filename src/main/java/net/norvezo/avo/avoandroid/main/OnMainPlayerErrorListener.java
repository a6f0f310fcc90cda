/*
 * Returns null for every source and error number. A subclass can override it.
 */
package net.norvezo.avo.avoandroid.main;

import java.io.Serializable;

public class OnMainPlayerErrorListener implements Serializable {
    public String onMainPlayerError(String src, int errorNumber) {
        return null;
    }
}
