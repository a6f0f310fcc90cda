/*
 * Plain holder for a list of OlympiaDay objects; the setter stores the given reference as is,
 * without copying.
 */
package de.ixvoza.mobiletv.model;

import java.util.List;

public class SaveListOlympiaDays {

    List<OlympiaDay> mOlympiaDays;

    public List<OlympiaDay> getOlympiaDays() {
        return mOlympiaDays;
    }

    public void setOlympiaDays(List<OlympiaDay> olympiaDays) {
        mOlympiaDays = olympiaDays;
    }
}
