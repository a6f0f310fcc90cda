/*
 * Loads World Cup matches and standings through WorldCupController and shows each in its own
 * ListView. onCreateView finds the two lists, and onActivityCreated sets the activity's title bar
 * and starts both subscriptions. Each observer stores the received list in a field and hands it to
 * an adapter that is created on first use. The fragment is registered on the event bus while
 * attached, and onDetach unregisters it and cancels both subscriptions, so no results arrive after
 * detaching.
 */
package de.ixvoza.mobiletv.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.adapter.WorldCupMatchAdapter;
import de.ixvoza.mobiletv.adapter.WorldCupStandingAdapter;
import de.ixvoza.mobiletv.controller.WorldCupController;
import de.ixvoza.mobiletv.model.WorldCupMatch;
import de.ixvoza.mobiletv.model.WorldCupStanding;
import de.ixvoza.mobiletv.rx.AbstractObserver;

import java.util.List;

import rx.Observer;
import rx.Subscription;

public class WorldCupFragment extends Fragment {

    private ListView matchList;

    private ListView standingList;

    /**
     * Runs after the activity's layout exists, which bindHeader needs because it looks up the
     * title view in the activity rather than in this fragment's view.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        bindHeader();
        subscribeData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_worldcup, container, false);

        matchList = (ListView) view.findViewById(R.id.worldcup_match_list);
        standingList = (ListView) view.findViewById(R.id.worldcup_standing_list);

        return view;
    }

    /**
     * Handles for the two running loads. They stay null until subscribeData first runs, and
     * onDetach cancels them.
     */
    private Subscription matchSubscription;
    private Subscription standingSubscription;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        BaseApplication.eventBus.register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        BaseApplication.eventBus.unregister(this);

        if (matchSubscription != null) {
            matchSubscription.unsubscribe();
        }
        if (standingSubscription != null) {
            standingSubscription.unsubscribe();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Cancels any earlier loads before starting new ones, so calling this again never leaves two
     * observers feeding the same list.
     */
    private void subscribeData() {
        if (matchSubscription != null) {
            matchSubscription.unsubscribe();
        }
        if (standingSubscription != null) {
            standingSubscription.unsubscribe();
        }
        matchSubscription = WorldCupController.loadMatches(matchObserver, false);

        standingSubscription = WorldCupController.loadStandings(standingObserver, false);
    }

    private TextView titleView;

    private void bindHeader() {
        titleView = TextView.class.cast(getActivity().findViewById(R.id.titleText));
        titleView.setText(getString(R.string.worldcup_title));

        titleView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.worldcup_title_logo), null, null, null);
    }

    private List<WorldCupMatch> matches;
    private WorldCupMatchAdapter matchAdapter;

    /**
     * Created together with the fragment, so it already exists when subscribeData passes it to the
     * controller. onNext only takes the list while isAdded() is true, which drops results that
     * arrive once the fragment is no longer attached.
     */
    private final Observer<List<WorldCupMatch>> matchObserver = new AbstractObserver<List<WorldCupMatch>>() {

        @Override
        public void onNext(List<WorldCupMatch> matches) {
            onMatchesReceived(matches);
        }

        public void onMatchesReceived(List<WorldCupMatch> list) {
            if (isAdded()) {
                matches = list;
                showMatches();
            }
        }

        // Errors are only logged at debug level, and the list keeps whatever it showed before.
        @Override
        public void onError(Throwable e) {
            Log.d("wcfragmentmatcherror", e.getMessage());
        }
    };

    private List<WorldCupStanding> standings;
    private WorldCupStandingAdapter standingAdapter;

    /**
     * Follows the same pattern as matchObserver: standings are kept only while the fragment is
     * added, and errors are only logged.
     */
    private final Observer<List<WorldCupStanding>> standingObserver = new AbstractObserver<List<WorldCupStanding>>() {

        @Override
        public void onNext(List<WorldCupStanding> standings) {
            onStandingsReceived(standings);
        }

        public void onStandingsReceived(List<WorldCupStanding> list) {
            if (isAdded()) {
                standings = list;
                showStandings();
            }
        }

        @Override
        public void onError(Throwable e) {
            Log.d("wcfragmentstandingerror", e.getMessage());
        }
    };

    /**
     * Creates the adapter on first use and reuses it afterwards. Setting it on the ListView again
     * and then notifying redraws the rows with the newest list.
     */
    private void showMatches() {
        if (matchAdapter == null) {
            matchAdapter = new WorldCupMatchAdapter();
        }
        matchAdapter.setMatches(matches);

        matchList.setAdapter(matchAdapter);
        matchAdapter.notifyDataSetChanged();
    }

    private void showStandings() {
        if (standingAdapter == null) {
            standingAdapter = new WorldCupStandingAdapter();
        }
        standingAdapter.setStandings(standings);

        standingList.setAdapter(standingAdapter);
        standingAdapter.notifyDataSetChanged();
    }

}
