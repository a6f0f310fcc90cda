/*
 * Lists info pages in a RecyclerView. When an OpenInfoPageEvent arrives over the event bus, it
 * opens the chosen page as an InfoContentFragment in the content container, and it handles such
 * events only while its view exists.
 */
package de.ixvoza.mobiletv.fragment.phone;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Subscribe;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.adapter.InfoListAdapter;
import de.ixvoza.mobiletv.event.OpenInfoPageEvent;
import de.ixvoza.mobiletv.fragment.InfoContentFragment;
import de.ixvoza.mobiletv.fragment.Tags;

public class InfoPhoneFragment extends Fragment {

    private RecyclerView recyclerView;

    private InfoListAdapter infoAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info_phone, container, false);
        recyclerView = RecyclerView.class.cast(view.findViewById(R.id.info_list));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        infoAdapter = new InfoListAdapter();
        recyclerView.setAdapter(infoAdapter);
        // This eventBus call is paired with eventBus.unregister in onDestroyView, so both follow the view's
        // lifetime rather than the fragment's.
        BaseApplication.eventBus.register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BaseApplication.eventBus.unregister(this);
    }

    /**
     * Page indices 0 to 4 each select a content key passed under "Key", and any other index adds
     * no key. The title is the adapter label at the same index. The new fragment replaces whatever
     * is in the container and goes on the back stack, so pressing back returns to the previous
     * content.
     */
    @Subscribe
    public void openPage(OpenInfoPageEvent event) {
        Bundle args = new Bundle();

        switch (event.getPageIndex()) {
            case 0:args.putString("Key", "termsAndConditions"); break;
            case 1:args.putString("Key", "privacyPolicy"); break;
            case 2:args.putString("Key", "youthProtection"); break;
            case 3:args.putString("Key", "faq"); break;
            case 4:args.putString("Key", "imprint"); break;
            default:break;
        }

        args.putString("Title", infoAdapter.getLabels()[event.getPageIndex()]);

        getFragmentManager().beginTransaction().replace(R.id.info_content_container, Fragment.instantiate(getActivity(), InfoContentFragment.class.getName(), args),
                Tags.helpContentTag).addToBackStack(null).commit();
    }
}
