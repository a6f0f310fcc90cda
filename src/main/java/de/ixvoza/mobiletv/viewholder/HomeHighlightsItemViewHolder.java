/*
 * Fills one highlight tile from a teaser item and posts an event when it is tapped. bindTeaser
 * sets the logo, texts and margins and stores the item as the root's tag, which openTeaser reads
 * back. The large image loads in two stages: loadTeaserImage waits for the container's next layout
 * pass so its size is known, then loads the bitmap into a Picasso Target that sizes the image to
 * the container's width and centres it vertically. pendingTargets and mLayoutListener hold the
 * work of the latest bind so that the next bind can cancel it before starting its own.
 */
package de.ixvoza.mobiletv.viewholder;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.event.OpenTeaserEvent;
import de.ixvoza.mobiletv.model.Teaser;
import de.ixvoza.mobiletv.util.DimensionUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeHighlightsItemViewHolder extends RecyclerView.ViewHolder {
    @Bind(R.id.root)
    LinearLayout mRoot;
    @Bind(R.id.content)
    LinearLayout mContent;
    @Bind(R.id.teaser_logo)
    ImageView mTeaserLogo;
    @Bind(R.id.teaser_name)
    TextView mTeaserName;
    @Bind(R.id.teaser_image)
    ImageView mTeaserImage;
    @Bind(R.id.teaser_title)
    TextView mTeaserTitle;
    @Bind(R.id.teaser_text)
    TextView mTeaserDescription;
    @Bind(R.id.teaser_image_container)
    RelativeLayout mTeaserImageContainer;

    /**
     * Picasso keeps only a weak reference to a Target, so this list holds each one strongly until
     * the next bind cancels the requests and clears it.
     */
    final List<Target> pendingTargets = new ArrayList<>();

    /**
     * The layout listener still waiting for the container, or null once it has run or been
     * removed.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;

    public HomeHighlightsItemViewHolder(View root) {
        super(root);
        ButterKnife.bind(this, root);
    }

    public void bindTeaser(Teaser.TeaserItem item, int position) {
        if (TextUtils.isEmpty(item.iconUrl)) {
            mTeaserLogo.setVisibility(View.INVISIBLE);
        } else {
            BaseApplication.picassoInstance.load(item.iconUrl).into(mTeaserLogo);
            mTeaserLogo.setVisibility(View.VISIBLE);
        }
        mTeaserLogo.setScaleType(DimensionUtils.isTablet() ? ImageView.ScaleType.CENTER_INSIDE : ImageView.ScaleType.CENTER_INSIDE);

        mTeaserName.setText(item.title);

        loadTeaserImage(item.imageUrl);

        mTeaserTitle.setText(item.subtitle);

        mTeaserDescription.setText(item.description);

        // Same margin scheme as the channel tiles: with a 16px margin on a tablet, position 4 gets
        // left 16 and right 8, position 5 gets 8 and 8; phones get only the bottom margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        int bottomMargin = mContent.getContext().getResources().getDimensionPixelSize(R.dimen.home_tile_margin);
        if (DimensionUtils.isTablet()) {
            int leftMargin = position % 4 == 0 ? bottomMargin : bottomMargin / 2;
            int rightMargin = position % 4 == 3 ? bottomMargin : bottomMargin / 2;
            params.setMargins(leftMargin, 0, rightMargin, bottomMargin);
        } else {
            params.setMargins(0, 0, 0, bottomMargin);
        }
        mContent.setLayoutParams(params);
        // openTeaser casts this tag back to a TeaserItem.
        mRoot.setTag(item);
    }

    private void loadTeaserImage(final String imageUrl) {
        // Cancelling the previous bind's requests and removing its listener stops an older item's
        // image from landing in this recycled holder after it shows a different item.
        for (Target pending : pendingTargets) {
            BaseApplication.picassoInstance.cancelRequest(pending);
        }
        pendingTargets.clear();
        if (mLayoutListener != null) {
            mTeaserImageContainer.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
            mLayoutListener = null;
        }
        // The old image is cleared at once; with an empty URL it stays empty.
        mTeaserImage.setImageDrawable(null);
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself on the first layout pass so the load starts only once per bind,
                // with the container's width already measured.
                mTeaserImageContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mLayoutListener = null;

                Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // Example: container 1000×400 and bitmap 800×600 give newHeight
                        // 1000/800×600 = 750; since 400 < 750 both margins are −175, so the image
                        // reaches 175px past the top and bottom edges. A bitmap of 800×200 gives
                        // 250 and margins of +75 instead.
                        int newHeight = (int) ((mTeaserImageContainer.getWidth() / (1.0 * bitmap.getWidth())) * bitmap.getHeight());
                        int padding = 0;
                        if (mTeaserImageContainer.getHeight() > newHeight) {
                            padding = (mTeaserImageContainer.getHeight() - newHeight) / 2;
                        } else {
                            padding = -((newHeight - mTeaserImageContainer.getHeight()) / 2);
                        }
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, newHeight);
                        params.setMargins(0, padding, 0, padding);
                        mTeaserImage.setLayoutParams(params);
                        // FIT_XY fills the view exactly, which keeps the bitmap's proportions
                        // because the view's height was derived from them.
                        mTeaserImage.setScaleType(ImageView.ScaleType.FIT_XY);
                        mTeaserImage.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                };
                pendingTargets.add(target);
                BaseApplication.picassoInstance.load(imageUrl).into(target);
            }
        };
        mTeaserImageContainer.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);

    }


    @OnClick(R.id.root)
    public void openTeaser(View view) {
        // The item comes from the root's tag set in bindTeaser.
        BaseApplication.eventBus.post(new OpenTeaserEvent((Teaser.TeaserItem) view.getTag()));
    }
}
