/*
 * Base pager adapter for cover-flow pages. It holds the item list and context and handles page
 * removal and identity, leaving subclasses to build pages in instantiateItem. The page count
 * follows the list's current size, and instantiateItem must return the page view itself as its key
 * object.
 */
package de.ixvoza.mobiletv.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class AbstractCoverFlowAdapter<T> extends PagerAdapter {

    protected final List<T> items;
    protected Context context;

    public AbstractCoverFlowAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void destroyItem(ViewGroup container,
                            int position,
                            Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }


    @Override
    public boolean isViewFromObject(View view,
                                    Object object) {
        return view == object;
    }
}
