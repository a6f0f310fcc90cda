/*
 * Shows one teaser tile: bindTeaser loads the image, sets the title and subtitle and keeps the
 * item as the root's tag, and openTeaser, run on tap, posts an OpenTeaserEvent with that item, so
 * bindTeaser must come before any tap.
 */
package de.ixvoza.mobiletv.viewholder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.event.OpenTeaserEvent;
import de.ixvoza.mobiletv.model.Teaser;

public class HomeTeasersItemViewHolder extends RecyclerView.ViewHolder {
    @Bind(R.id.root)
    LinearLayout mRoot;
    @Bind(R.id.teaser_image)
    ImageView mTeaserImage;
    @Bind(R.id.teaser_title)
    TextView mTeaserTitle;
    @Bind(R.id.teaser_group)
    TextView mTeaserGroup;

    public HomeTeasersItemViewHolder(View root) {
        super(root);
        ButterKnife.bind(this, root);
    }

    public void bindTeaser(Teaser.TeaserItem item) {
        // An empty URL hides the image but keeps its space; no new load starts, so the view keeps
        // whatever it last showed, only hidden.
        if (TextUtils.isEmpty(item.imageUrl)) {
            mTeaserImage.setVisibility(View.INVISIBLE);
        } else {
            BaseApplication.picassoInstance.load(item.imageUrl).into(mTeaserImage);
            mTeaserImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mTeaserImage.setVisibility(View.VISIBLE);
        }

        mTeaserTitle.setText(item.title);
        mTeaserGroup.setText(item.subtitle);

        mRoot.setTag(item);
    }


    @OnClick(R.id.root)
    public void openTeaser(View view) {
        // The cast works because bindTeaser stored a TeaserItem as the root's tag.
        BaseApplication.eventBus.post(new OpenTeaserEvent((Teaser.TeaserItem) view.getTag()));
    }
}
