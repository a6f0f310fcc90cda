/*
 * Shows the fan special screen, with a button that opens an external web page through an
 * ACTION_VIEW intent. A list below it renders its string resource as styled text.
 */
package de.ixvoza.mobiletv.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.ixvoza.mobiletv.R;

public class FanSpecialFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_fan_special, container, false);

        final TextView detailsButton = TextView.class.cast(view.findViewById(R.id.fragment_fan_special_details_button));
        detailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW with an http address lets the system choose a browser, and
                // startActivity throws if no app can handle it.
                Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.tv.example/motv/mobiletvplus/fanspecialandroidtb"));
                startActivity(browse);
            }
        });

        // the list text is stored as HTML
        final TextView list = TextView.class.cast(view.findViewById(R.id.fragment_fan_special_list));
        // Html.fromHtml turns the tags into spans, so the TextView shows formatting instead of raw
        // markup.
        list.setText(Html.fromHtml(getActivity().getResources().getString(R.string.fan_special_list)));

        return view;
    }
}
