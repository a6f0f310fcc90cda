/*
 * Shows the program guide on top of the channel base fragment. It sets the action bar title, fills
 * the inherited progress, error and list fields, and uses the list as an EpgContentView. Channel
 * updates from the base class go to that view, and a show tap opens a details dialog. Day
 * selections from the event bus move the guide to the chosen day.
 */
package de.ixvoza.mobiletv.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.activity.MainActivity;
import de.ixvoza.mobiletv.event.TVProgramDaySelectionEvent;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.view.EpgContentView;

public class EpgFragment extends BaseChannelFragment {
    private EpgContentView contentView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_epg, container, false);
        ((MainActivity) getActivity()).getActionBarManager().getTitleView().setText(getString(R.string.action_bar_title_epg));

        progressView = view.findViewById(R.id.activity_epg_progress_bar);
        errorView = TextView.class.cast(view.findViewById(R.id.activity_epg_error));
        // The same widget serves as the base class's list view and as contentView, so both act on
        // one view.
        listView = view.findViewById(R.id.activity_epg_list);
        contentView = EpgContentView.class.cast(listView);
        contentView.setOnShowClickListener(new EpgContentView.OnShowClickListener() {
            @Override
            public void onShowClick(Channel.Show show, Channel channel) {
                ShowDetailsDialogFragment.newInstance(show, channel).show(getFragmentManager(), Tags.showDetailsDialogTag);
            }
        });
        contentView.scrollToPreset(0);

        // Registered for each created view and unregistered in onDestroyView, so day events reach
        // only a live guide.
        BaseApplication.eventBus.register(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BaseApplication.eventBus.unregister(this);
    }

    @Override
    protected void onChannelsUpdated() {
        contentView.setChannels(channels);
    }

    @Override
    public void refreshChannels() {
        contentView.refresh();
    }

    @Subscribe
    public void onDaySelected(TVProgramDaySelectionEvent event) {
        selectDay(event.dayIndex);
    }
}
