/*
 * Builds the cards for the music screen: three static cards made from app resources plus one card
 * per playlist fetched asynchronously from Deezer. reload clears the state, adds the static cards,
 * then sends one request per entry in playlistRequests, all sharing one JsonRequestListener that
 * tells the answers apart by the id set in buildRequest. Each answer either adds a card and
 * increments loadedCount, or increments failedCount. Once the two counts add up to the number of
 * requests, checkCompletion posts a DeezerPlaylistEvent on the event bus. getCards returns the
 * live list, which keeps growing while requests are pending.
 */
package de.ixvoza.mobiletv.api;

import com.crashlytics.android.Crashlytics;
import com.deezer.sdk.model.AImageOwner;
import com.deezer.sdk.model.Playlist;
import com.deezer.sdk.network.request.DeezerRequest;
import com.deezer.sdk.network.request.DeezerRequestFactory;
import com.deezer.sdk.network.request.event.JsonRequestListener;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.event.DeezerPlaylistEvent;
import de.ixvoza.mobiletv.model.DeezerCard;
import de.ixvoza.mobiletv.model.PlaylistRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class fetches playlist metadata for one or several playlists and prepares cards for display
 */
public class DeezerPlaylistManager {

    /**
     * These ids are attached to each request through setId in buildRequest. They must stay final
     * with literal values, because loadPlaylists uses them as case labels.
     */
    public final String topGermanyRequestId = "top-germany";
    public final String newMusicRequestId = "neue-musik";
    public final String vodafoneRadioRequestId = "vodafone-radio";

    /**
     * These are the Deezer playlist ids that buildRequest asks for.
     */
    public final int topGermanyPlaylistId = 1111143121;
    public final int newMusicPlaylistId = 1322647575;
    public final int vodafoneRadioPlaylistId = 1019179161;

    /**
     * Shared, mutable list that getCards returns as is; reload clears it in place, so a caller
     * holding the reference sees it emptied and refilled.
     */
    private ArrayList<DeezerCard> cards = new ArrayList<>();

    /**
     * Counts finished requests for the current reload; reload zeroes both, and checkCompletion
     * compares their sum with the number of requests.
     */
    private int loadedCount = 0;
    private int failedCount = 0;

    /**
     * Its size is the number of answers checkCompletion waits for. An entry without a matching
     * case in loadPlaylists still counts as loaded but adds no card.
     */
    List<PlaylistRequest> playlistRequests = new ArrayList<>();

    /**
     * List order only sets the order in which requests are sent; answers may come back in any
     * order.
     */
    public DeezerPlaylistManager() {

        // add all playlist requests
        playlistRequests.add(new PlaylistRequest(vodafoneRadioRequestId, vodafoneRadioPlaylistId));
        playlistRequests.add(new PlaylistRequest(topGermanyRequestId, topGermanyPlaylistId));
        playlistRequests.add(new PlaylistRequest(newMusicRequestId, newMusicPlaylistId));
    }

    /**
     * The constructor loads nothing, so this must run before getCards returns anything.
     */
    public void reload() {
        cards.clear();
        loadedCount = 0;
        failedCount = 0;

        // Static cards go in first, so they are in the list before any asynchronous answer
        // arrives.
        buildStaticCards();
        loadPlaylists();
    }

    public List<DeezerCard> getCards() {
        return cards;
    }

    private void buildStaticCards() {
        // Holds a regular and a Premium variant of each text and image; position 1 sits between
        // the playlist cards, which take positions 0, 2 and 3.
        DeezerCard premiumUpsellCard = new DeezerCard(3);
        premiumUpsellCard.title = BaseApplication.instance.getResources().getString(R.string.dc_upsell_title);
        premiumUpsellCard.titlePremium = BaseApplication.instance.getResources().getString(R.string.dc_upsell_title_premium);
        premiumUpsellCard.button_text =  BaseApplication.instance.getResources().getString(R.string.dc_upsell_button_text);
        premiumUpsellCard.button_textPremium =  BaseApplication.instance.getResources().getString(R.string.dc_manage_button_text);
        premiumUpsellCard.tag = BaseApplication.instance.getResources().getString(R.string.dc_upsell_tag);
        premiumUpsellCard.tagPremium = BaseApplication.instance.getResources().getString(R.string.dc_manage_tag);
        premiumUpsellCard.button_color = R.drawable.btn_selector_rounded_blue;
        premiumUpsellCard.image_url = "default";
        premiumUpsellCard.image = BaseApplication.instance.getResources().getDrawable(R.drawable.ic_dc_gold);
        premiumUpsellCard.imagePremium = BaseApplication.instance.getResources().getDrawable(R.drawable.ic_dc_manage);
        premiumUpsellCard.web_url = "https://www.mobile-provider.example/privat/smartphones-tarife/deezer-buchung.html";
        premiumUpsellCard.position = 1;
        addCard(premiumUpsellCard);

        {
            // Each block scopes its own card variable so both join cards can reuse the name; they
            // differ only in web link, image and position (4 and 5).
            DeezerCard infromationalCard = new DeezerCard(2);
            infromationalCard.button_text = BaseApplication.instance.getResources().getString(R.string.dc_join_button_text);
            infromationalCard.button_textPremium = BaseApplication.instance.getResources().getString(R.string.dc_join_button_text);
            infromationalCard.tag = BaseApplication.instance.getResources().getString(R.string.dc_join_tag);
            infromationalCard.tagPremium = BaseApplication.instance.getResources().getString(R.string.dc_join_tag);
            infromationalCard.button_color = R.drawable.btn_selector_rounded_green;
            infromationalCard.button_icon = BaseApplication.instance.getResources().getDrawable(R.drawable.ic_youtube);
            infromationalCard.web_url = "https://www.youtube.com/playlist?list=PLCRCD5BXYsaAhwkmOunAYU87mC_CcIVGa";
            infromationalCard.image = BaseApplication.instance.getResources().getDrawable(R.drawable.ic_dc_join);
            infromationalCard.imagePremium = infromationalCard.image;
            infromationalCard.image_url = "default";
            infromationalCard.position = 4;
            this.addCard(infromationalCard);
        }
        {
            DeezerCard infromationalCard = new DeezerCard(2);
            infromationalCard.button_text = BaseApplication.instance.getResources().getString(R.string.dc_join_button_text);
            infromationalCard.button_textPremium = BaseApplication.instance.getResources().getString(R.string.dc_join_button_text);
            infromationalCard.tag = BaseApplication.instance.getResources().getString(R.string.dc_join_tag);
            infromationalCard.tagPremium = BaseApplication.instance.getResources().getString(R.string.dc_join_tag);
            infromationalCard.button_color = R.drawable.btn_selector_rounded_green;
            infromationalCard.button_icon = BaseApplication.instance.getResources().getDrawable(R.drawable.ic_youtube);
            infromationalCard.web_url = "https://www.youtube.com/watch?v=FKt5sOQ9gZM&list=PLELa7aiRjdR7JC--" +
                    "VQe_GCkOvkSbw7IUL";
            infromationalCard.image = BaseApplication.instance.getResources().getDrawable(R.drawable.ic_dc_watch);
            infromationalCard.imagePremium = infromationalCard.image;
            infromationalCard.image_url = "default";
            infromationalCard.position = 5;
            this.addCard(infromationalCard);
        }

    }

    private void loadPlaylists() {

        // One listener serves every request; the requestId passed back is the string set by
        // buildRequest, which is what lets the switch pick the card.
        JsonRequestListener requestListener = new JsonRequestListener() {

            @Override
            public void onResult(final Object result, final Object requestId) {
                // Only a parsed Playlist counts as loaded; any other result object changes neither
                // counter.
                if (result instanceof Playlist) {

                    de.ixvoza.mobiletv.model.Playlist modelPlaylist;

                    // The request converted by toModelRadioPlaylist gets card type 1 at position
                    // 0; the other two use toModelPlaylist with card type 0 at positions 2 and 3.
                    switch ((String) requestId){
                        case vodafoneRadioRequestId:
                            modelPlaylist = toModelRadioPlaylist((Playlist) result);
                            DeezerCard radioCard = new DeezerCard(1);
                            radioCard.title = modelPlaylist.title;
                            radioCard.subtitle = modelPlaylist.subtitle;
                            radioCard.playlist = modelPlaylist;
                            radioCard.position = 0;
                            addCard((radioCard != null) ? radioCard : null);
                            break;

                        case topGermanyRequestId:
                            modelPlaylist = toModelPlaylist((Playlist) result);
                            DeezerCard currentChartsCard = new DeezerCard(0);
                            currentChartsCard.title = modelPlaylist.title;
                            currentChartsCard.subtitle = modelPlaylist.subtitle;
                            currentChartsCard.playlist = modelPlaylist;
                            currentChartsCard.position = 2;
                            addCard((currentChartsCard != null) ? currentChartsCard : null);
                            break;

                        case newMusicRequestId:
                            modelPlaylist = toModelPlaylist((Playlist) result);
                            DeezerCard newMusicCard = new DeezerCard(0);
                            newMusicCard.title = modelPlaylist.title;
                            newMusicCard.subtitle = modelPlaylist.subtitle;
                            newMusicCard.playlist = modelPlaylist;
                            newMusicCard.position = 3;
                            addCard((newMusicCard != null) ? newMusicCard : null);
                            break;
                    }
                    // Counted after the switch, so an id with no case still counts as loaded, just
                    // without a card.
                    loadedCount++;
                    checkCompletion();
                }

            }

            @Override
            public void onException(final Exception exception, final Object requestId) {
                // Counting before logging lets the completion event fire even when a request
                // fails, in which case it carries false.
                failedCount++;
                checkCompletion();
                // Throwing and catching only wraps the message in an Exception that
                // Crashlytics.logException records as a non-fatal report.
                try {
                    throw new Exception("[DEEZER] Playlist.onException: " + exception.toString() + " - Request: " + requestId.toString());
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }

            @Override
            public void onUnparsedResult(String requestResponse, Object requestId) {
                // A response the SDK could not parse counts as failed, as in onException, and its
                // raw text goes into the log message.
                failedCount++;
                checkCompletion();
                try {
                    throw new Exception("[DEEZER] Playlist.onUnparsedResult: " + requestResponse + " - Request: " + requestId.toString());
                } catch (Exception exception) {
                    Crashlytics.logException(exception);
                }
            }

        };

        // Requests are sent without waiting, through the connection from
        // DeezerLoginManager.getConnect; this method returns before any answer arrives.
        for (PlaylistRequest playlistRequest : playlistRequests) {
            DeezerLoginManager.getConnect().requestAsync(buildRequest(playlistRequest), requestListener);
        }
    }

    private void checkCompletion() {
        // Fires once every request has answered. Example: with three requests, two loads and one
        // failure give 3 == 2 + 1 and post false; only three loads post true.
        if(playlistRequests.size() == (loadedCount + failedCount)) {
            BaseApplication.eventBus.post(new DeezerPlaylistEvent(loadedCount == playlistRequests.size() ? true : false));
        }
    }

    /**
     * Adds a card to the displayed cards list and resorts it
     *
     * @param card card to add to the list
     */
    private void addCard(DeezerCard card) {
        // Resorts after every add because playlist cards arrive in whatever order their requests
        // finish; a null card is skipped but the sort still runs.
        if (card != null) cards.add(card);
        Collections.sort(cards);
    }



    /**
     * Converts a Deezer playlist into the app's playlist model
     *
     * @param playlist holds the tracks
     * @return the converted playlist
     */
    private de.ixvoza.mobiletv.model.Playlist toModelPlaylist(Playlist playlist) {

        // Copies title, creator name, id and the big cover image URL, and converts every track
        // through DeezerTrackManager.toModelTracks.
        de.ixvoza.mobiletv.model.Playlist modelPlaylist = new de.ixvoza.mobiletv.model.Playlist(0, playlist.getTitle(), playlist.getCreator().getName());
        modelPlaylist.id = playlist.getId();
        modelPlaylist.tracks.addAll(DeezerTrackManager.toModelTracks(playlist.getTracks()));
        modelPlaylist.pictureUrl = playlist.getImageUrl(AImageOwner.ImageSize.big);

        return modelPlaylist;

    }

    /**
     * Same conversion as toModelPlaylist except the first Playlist constructor argument, 1 instead
     * of 0.
     */
    private de.ixvoza.mobiletv.model.Playlist toModelRadioPlaylist(Playlist playlist) {

        de.ixvoza.mobiletv.model.Playlist modelPlaylist = new de.ixvoza.mobiletv.model.Playlist(1, playlist.getTitle(), playlist.getCreator().getName());
        modelPlaylist.id = playlist.getId();
        modelPlaylist.tracks.addAll(DeezerTrackManager.toModelTracks(playlist.getTracks()));
        modelPlaylist.pictureUrl = playlist.getImageUrl(AImageOwner.ImageSize.big);

        return modelPlaylist;

    }

    /**
     * Builds a request for a given playlist request
     *
     * @param playlistRequest details about the playlist request
     * @return the request to send
     */
    private DeezerRequest buildRequest(PlaylistRequest playlistRequest) {
        // The id set here comes back as requestId in the listener callbacks, so it must equal one
        // of the case labels in loadPlaylists.
        DeezerRequest request = DeezerRequestFactory.requestPlaylist(playlistRequest.playlistId);
        request.setId(playlistRequest.requestId);

        return request;
    }

}
