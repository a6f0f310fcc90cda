/*
 * Lets the user pick a stream quality of high, medium or low, stored as a string in the default
 * SharedPreferences under Constants.qualityKey. Each option row carries its value as a tag.
 * Clicking a row clears all radios, checks the radio inside that row and saves the row's tag. The
 * radios themselves are made non-clickable, so the rows are the only way to change the choice.
 */
package de.ixvoza.mobiletv.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.controller.UserController;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends Fragment implements View.OnClickListener {

    private List<RadioButton> radioButtons;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        radioButtons = new ArrayList<>();
        radioButtons.add((RadioButton)view.findViewById(R.id.radio_high));
        radioButtons.add((RadioButton)view.findViewById(R.id.radio_medium));
        radioButtons.add((RadioButton)view.findViewById(R.id.radio_low));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance);
        // If no value is stored yet, "high" is used, so the first row starts checked.
        String settingValue = prefs.getString(Constants.qualityKey, "high");
        view.findViewById(R.id.ll_high).setOnClickListener(this);
        view.findViewById(R.id.ll_high).setTag("high");
        view.findViewById(R.id.ll_medium).setOnClickListener(this);
        view.findViewById(R.id.ll_medium).setTag("medium");
        view.findViewById(R.id.ll_low).setOnClickListener(this);
        view.findViewById(R.id.ll_low).setTag("low");

        if (settingValue != null) {
            for(RadioButton rb : radioButtons) {
                // A radio is matched through its parent's tag, so each radio must be a direct
                // child of its tagged row.
                if(settingValue.contentEquals((String) ((View)rb.getParent()).getTag())) {
                    rb.setChecked(true);
                }

                // With the radios not clickable, their touches reach the row listener instead of
                // checking the radio directly.
                rb.setClickable(false);
            }
        }

        // The logout control is hidden, though its listener is still attached.
        view.findViewById(R.id.logout).setVisibility(View.GONE);
        view.findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserController.clearSession();
            }
        });

        return view;
    }

    @Override
    public void onClick(View view) {

        for(RadioButton rb : radioButtons) {
            rb.setChecked(false);
        }

        ((RadioButton)(((LinearLayout)view).getChildAt(1))).toggle();

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance).edit();
        editor.putString(Constants.qualityKey, (String)view.getTag());
        // commit writes synchronously, so the new quality is stored before onClick returns.
        editor.commit();
    }
}
