/*
 * Shows a list whose first row is a fixed title row and whose remaining rows are films. The
 * fragment listens on the event bus from onAttach to onDetach; a films event moves it from
 * progress to success and rebuilds the film rows from the inherited films list. A click on a film
 * row is posted back to the bus as a film-clicked event carrying that film. The activity's action
 * bar manager is switched active when the view is created and inactive when it is destroyed.
 */
package de.ixvoza.mobiletv.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.squareup.otto.Subscribe;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.activity.MainActivity;
import de.ixvoza.mobiletv.adapter.NetzkinoAdapter;
import de.ixvoza.mobiletv.event.AvoFilmClickedEvent;
import de.ixvoza.mobiletv.event.AvoFilmsEvent;
import de.ixvoza.mobiletv.model.AvoFilm;
import de.ixvoza.mobiletv.renderables.NetzkinoItemRenderable;
import de.ixvoza.mobiletv.renderables.NetzkinoTitleRenderable;

public class NetzkinoListFragment extends BaseNetzkinoFragment implements AdapterView.OnItemClickListener {

    /**
     * Holds the title row at index 0 followed by one row per film; filmsDownloaded depends on that
     * layout when it clears from index 1.
     */
    private NetzkinoAdapter adapter;
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_netzkino_list, container, false);

        // content, loading and error are inherited fields, so the base class's UI-state switching
        // shows or hides this same list view.
        content = view.findViewById(R.id.avo_canvas);
        listView = (ListView) content;
        loading = view.findViewById(R.id.avo_progress);
        error = view.findViewById(R.id.avo_error);

        // The title row is added before any film row so it stays at index 0 for the lifetime of
        // the adapter.
        adapter = new NetzkinoAdapter();
        NetzkinoTitleRenderable title = new NetzkinoTitleRenderable(getActivity(), "Highlight-Filme");
        adapter.addItem(title);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // The spinner stays up until a films event or a direct filmsDownloaded call switches to
        // success.
        setUiState(UiState.PROGRESS);

        ((MainActivity)getActivity()).getActionBarManager().setActive(true);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registering here and unregistering in onDetach means films events reach this fragment
        // only while it is attached.
        BaseApplication.eventBus.register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        BaseApplication.eventBus.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)getActivity()).getActionBarManager().update();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
        // The title row is not a film row, so a click on it posts nothing.
        if (adapter.getItem(index) instanceof NetzkinoItemRenderable) {
            BaseApplication.eventBus.post(new AvoFilmClickedEvent(NetzkinoItemRenderable.class.cast(adapter.getItem(index)).getData()));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((MainActivity)getActivity()).getActionBarManager().setActive(false);
    }

    @Subscribe
    public void onFilmsEvent(AvoFilmsEvent fe) {
        // The event's contents are not read; filmsDownloaded uses the films list held by the base
        // class.
        filmsDownloaded();
    }

    @Override
    protected void filmsDownloaded() {
        // Example: with 3 films, the first call clears the empty range 1..1 and adds 3 rows,
        // giving 4; a second call clears rows 1..4, back to 1, and adds 3 again, giving 4.
        setUiState(UiState.SUCCESS);

        // The film rows after the title row are replaced, so a second call shows the films once.
        adapter.getItems().subList(1, adapter.getCount()).clear();
        for (AvoFilm film : films) {
            adapter.addItem(new NetzkinoItemRenderable(getActivity(), film));
        }

        // Tells the ListView to redraw after the rows were changed through the item list.
        adapter.notifyDataSetChanged();
    }
}
