/*
 * Shows one match day's matches on the phone as a list with a circular progress indicator. The
 * base fragment pushes data through displayMatchData or showMatchData; each one replaces every row
 * with match rows built with both flags false. A tap posts a navigation command for the match at
 * that position in the inherited matchDataList.
 */
package de.ixvoza.mobiletv.fragment.phone;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.adapter.MatchAdapterPhone;
import de.ixvoza.mobiletv.event.NavigateToMatchDetailsCommand;
import de.ixvoza.mobiletv.fragment.MatchDayContentBaseFragment;
import de.ixvoza.mobiletv.interfaces.BundesRenderable;
import de.ixvoza.mobiletv.model.MatchData;
import de.ixvoza.mobiletv.renderables.MatchRenderable;

import java.util.ArrayList;
import java.util.List;

public class MatchDayContentPhoneFragment extends MatchDayContentBaseFragment implements AdapterView.OnItemClickListener
{
	private MatchAdapterPhone adapter;
	private CircularProgressView progressView;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_matchday_phone, container, false);

		adapter = new MatchAdapterPhone();

		ListView listView = (ListView) v.findViewById(R.id.content_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		this.progressView = CircularProgressView.class.cast(v.findViewById(R.id.circlularProgress));

		// Registered on each view creation, so bus subscribers in this fragment receive events
		// from then on.
		BaseApplication.bus.register(this);

		return v;
	}

	@Override
	public void displayMatchData(final List<MatchData> ml, final boolean detailsEnabled)
	{
		List<BundesRenderable> renderables = new ArrayList<>();
		for (int i = 0; i < ml.size(); i++)
		{
			renderables.add(new MatchRenderable(getActivity(), ml.get(i), false, adapter, false));
		}
		adapter.setItems(renderables);
	}

	@Override
	public void showMatchData(final List<MatchData> ml)
	{
		List<BundesRenderable> renderables = new ArrayList<>();
		for (int i = 0; i < ml.size(); i++)
		{
			renderables.add(new MatchRenderable(getActivity(), ml.get(i), false, adapter, false));
		}
		adapter.setItems(renderables);
	}

	@Override
	public void showProgress(final boolean hide)
	{
		// The flag means hide: true hides the spinner, false shows it.
		progressView.setVisibility(hide ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onItemClick(final AdapterView<?> parent,
	                        final View view,
	                        final int position,
	                        final long id)
	{
		// Indexes the inherited matchDataList by list position, so it relies on that list having
		// the same order as the adapter rows, with no header rows.
		BaseApplication.bus.post(new NavigateToMatchDetailsCommand(matchDataList.get(position)));
	}
}
