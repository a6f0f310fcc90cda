/*
 * Recycler adapter that lists match cards, optionally preceded by one conference-channel card at
 * position 0. When hasChannelCard is set, every match index shifts by one and the count grows by
 * one, so getItemViewType, onBindViewHolder and getItemCount all depend on that flag. cardStyle
 * chooses the match card layout and is passed to both holder types. The setters only change
 * fields, so the caller must notify the adapter afterwards; notifyChannelCardChanged refreshes
 * just the channel card.
 */
package de.ixvoza.mobiletv.skybungesliga.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.skybungesliga.data.model.ConferenceChannelModel;
import de.ixvoza.mobiletv.skybungesliga.data.model.MatchModel;
import de.ixvoza.mobiletv.skybungesliga.interfaces.SkyBundesligaClickListeners;
import de.ixvoza.mobiletv.skybungesliga.viewholder.SkyBundesligaChannelCardViewHolder;
import de.ixvoza.mobiletv.skybungesliga.viewholder.SkyBundesligaMatchCardViewHolder;

import java.util.List;

public class SkyBundesligaMatchListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private SkyBundesligaClickListeners.OnConferenceChannelClickListener channelClickListener;
    private SkyBundesligaClickListeners.OnMatchCellClickListener matchClickListener;
    private ConferenceChannelModel conferenceChannel;
    private List<MatchModel> matches;
    /**
     * A value of 1 selects the list layout for match cards; any other value uses the regular card
     * layout.
     */
    private int cardStyle;
    private LayoutInflater inflater;

    /**
     * False by default, so the list holds only match cards until setHasChannelCard is called.
     */
    private boolean hasChannelCard;


    public SkyBundesligaMatchListAdapter(List<MatchModel> matches
            , SkyBundesligaClickListeners.OnConferenceChannelClickListener channelClickListener
            , SkyBundesligaClickListeners.OnMatchCellClickListener matchClickListener
            , int cardStyle) {
        this.matches = matches;
        this.channelClickListener = channelClickListener;
        this.matchClickListener = matchClickListener;
        this.cardStyle = cardStyle;
        inflater = LayoutInflater.from(BaseApplication.instance.getApplicationContext());
    }

    public void setMatches(List<MatchModel> matches) {
        this.matches = matches;
    }

    public void setHasChannelCard(boolean hasChannelCard) {
        this.hasChannelCard = hasChannelCard;
    }

    public void setConferenceChannel(ConferenceChannelModel conferenceChannel) {
        this.conferenceChannel = conferenceChannel;
    }

    /**
     * Nothing is refreshed when there is no channel card, since position 0 then holds a match.
     */
    public void notifyChannelCardChanged() {
        if (hasChannelCard)
            notifyItemChanged(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // View type 0 builds the channel card and any other type builds a match card, matching the
        // values returned by getItemViewType.
        switch (viewType) {
            //TODO type numbers in sep. class?
            case 0:
                viewHolder = new SkyBundesligaChannelCardViewHolder(inflater.inflate(R.layout.sky_bundesliga_channel_card, parent, false), cardStyle, channelClickListener);
                break;
            default:
                viewHolder = new SkyBundesligaMatchCardViewHolder(inflater.inflate(cardStyle == 1 ? R.layout.sky_bundesliga_match_card_list : R.layout.sky_bundesliga_match_card, parent, false), cardStyle, matchClickListener);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0 && hasChannelCard)
            ((SkyBundesligaChannelCardViewHolder) holder).bindChannel(conferenceChannel);
        else {
            // With a channel card, position 3 shows match index 2; without one it shows index 3.
            // The unshifted adapter position is still passed to bindMatch.
            int pos = position - (hasChannelCard ? 1 : 0);
            ((SkyBundesligaMatchCardViewHolder) holder).bindMatch(matches.get(pos % matches.size()), position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && hasChannelCard)
            return 0;
        return 1;
    }

    @Override
    public int getItemCount() {
        // With an empty match list the count is 0, or 1 for the channel card alone, so the match
        // branch and its modulo are never reached.
        return matches.size() + (hasChannelCard ? 1 : 0);
    }
}
