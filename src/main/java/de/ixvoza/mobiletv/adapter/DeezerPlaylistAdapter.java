/*
 * RecyclerView adapter for Deezer cards whose list lives in its own DeezerPlaylistManager,
 * reloaded once at construction. Each card's type picks both the layout and the holder: 0 is a
 * playlist, 1 a radio, and 2 and 3 use the option layout. Binding hands the card and the shared
 * click listener to the holder, so clicks reach whoever built the adapter.
 */
package de.ixvoza.mobiletv.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.api.DeezerPlaylistManager;
import de.ixvoza.mobiletv.interfaces.DeezerPlaylistClick;
import de.ixvoza.mobiletv.model.DeezerCard;
import de.ixvoza.mobiletv.viewholder.DeezerOptionHolder;
import de.ixvoza.mobiletv.viewholder.DeezerPlaylistHolder;
import de.ixvoza.mobiletv.viewholder.DeezerRadioHolder;

public class DeezerPlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private DeezerPlaylistManager playlistManager;
    /**
     * Listener handed to every holder on bind.
     */
    private DeezerPlaylistClick clickListener;

    public DeezerPlaylistAdapter(DeezerPlaylistClick clickListener) {
        this.playlistManager = new DeezerPlaylistManager();
        // Counts and binds read the manager's cards on each call, so whatever the manager holds at
        // that moment is what the list shows.
        this.playlistManager.reload();

        this.clickListener = clickListener;
    }

    @Override
    public int getItemViewType(int position) {
        return getCard(position).type;
    }

    @Override
    public int getItemCount() {
        return playlistManager.getCards().size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the first index of an equal card, which matches the position unless the list
        // holds equal cards.
        return playlistManager.getCards().indexOf(getCard(position));
    }

    public DeezerCard getCard(int position) {
        return playlistManager.getCards().get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) BaseApplication.instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Any type outside 0 to 3 leaves the holder null, so every card type must be one of these.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 0: {
                View v = inflater.inflate(R.layout.item_deezer_playlist, parent, false);
                viewHolder = new DeezerPlaylistHolder(v);
                break;
            }
            case 1: {
                View v = inflater.inflate(R.layout.item_deezer_radio, parent, false);
                viewHolder = new DeezerRadioHolder(v);
                break;
            }
            // Types 2 and 3 share the option layout and holder; only the card's data differs.
            case 2:{
                View v = inflater.inflate(R.layout.item_deezer_option, parent, false);
                viewHolder = new DeezerOptionHolder(v);
                break;
            }
            case 3:{
                View v = inflater.inflate(R.layout.item_deezer_option, parent, false);
                viewHolder = new DeezerOptionHolder(v);
                break;
            }
            default:
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        DeezerCard card = getCard(position);
        // The switch reads the card's type again, as getItemViewType does, so each cast meets the
        // holder that onCreateViewHolder built for that type.
        int viewType = card.type;
        switch (viewType) {
            case 0: {
                DeezerPlaylistHolder deezerPlaylistHolder = (DeezerPlaylistHolder) viewHolder;
                deezerPlaylistHolder.bindCard(card, clickListener);
                break;
            }
            case 1: {
                DeezerRadioHolder deezerRadioHolder = (DeezerRadioHolder) viewHolder;
                deezerRadioHolder.bindCard(card, clickListener);
                break;
            }
            case 2:{
                DeezerOptionHolder deezerOption = (DeezerOptionHolder) viewHolder;
                deezerOption.bindCard(card, clickListener);
                break;
            }
            case 3:{
                DeezerOptionHolder deezerOption = (DeezerOptionHolder) viewHolder;
                deezerOption.bindCard(card, clickListener);
                break;
            }
            default:
                break;
        }
    }
}
