package de.ixvoza.mobiletv.skybungesliga.view;

import com.hannesdorfmann.mosby.mvp.MvpView;

/**
 * Shows a player's name and sets the favourite toggle state.
 */
public interface PlayerDetailView extends MvpView {

    void showPlayerName(String playerName);

    void setFavorite(boolean isFav);
}
