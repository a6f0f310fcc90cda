/*
 * Cover-flow pager adapter for tracks. Each page inflates the cover-flow item layout, starts a
 * Picasso load of the track's large cover into its image view and adds itself to the pager. Page
 * count and removal come from the parent class, which is given the same list.
 */
package de.ixvoza.mobiletv.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Callback;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.model.Track;

import java.util.List;

public class DeezerPagerAdapter extends AbstractCoverFlowAdapter<Track> {
    private List<Track> tracks;

    public DeezerPagerAdapter(List<Track> tracks) {
        super(BaseApplication.instance, tracks);
        this.tracks = tracks;

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(BaseApplication.instance).inflate(R.layout.item_cover_flow, container, false);
        final ImageView cover = (ImageView) view.findViewById(R.id.imageview);
        final ImageView background = (ImageView) view.findViewById(R.id.background);
        // The load is asynchronous, so the page is returned before its cover arrives.
        BaseApplication.picassoInstance.load(tracks.get(position).coverBig).into(cover, new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
            }
        });
        container.addView(view);
        return view;
    }
}
