/*
 * Holds the title, fragment name and argument bundle needed to build one page, and can be copied
 * with clone.
 */
package de.ixvoza.mobiletv.model;

import android.os.Bundle;

/**
 * Model of data needed to create page fragment in view pager
 */

public class PagerItem implements Cloneable{
    public String title;
    public String fragmentName;
    public Bundle bundle;

    public PagerItem(String title, String fragmentName, Bundle bundle)
    {
        this.title = title;
        this.fragmentName = fragmentName;
        this.bundle = bundle;
    }

    public String getFragmentName()
    {
        return fragmentName;
    }

    public String getTitle()
    {
        return title;
    }

    @Override
    public PagerItem clone()
    {
        try {
            // Shallow copy: the clone shares the same Bundle instance, so changing its contents
            // affects both items.
            return (PagerItem)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // Fallback when cloning throws: empty title and fragment name and a null bundle.
        return new PagerItem("","", null);
    }
}
