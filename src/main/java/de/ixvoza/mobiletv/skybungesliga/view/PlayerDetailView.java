package de.ixvoza.mobiletv.skybungesliga.view;

import com.hannesdorfmann.mosby.mvp.MvpView;

/**
 * Shows the preview image and switches between the loading spinner and the play button.
 */
public interface PlayerDetailView extends MvpView {

    void showPreviewImage(String imageUrl);

    void setLoading(boolean loading);
}
