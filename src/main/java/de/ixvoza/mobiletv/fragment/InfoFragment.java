/*
 * Builds the info screen: a menu of five text tabs plus a version line, with the chosen page shown
 * in a child content area. All tabs share one click listener that resets every tab to regular
 * type, marks the tapped one selected and bold, and replaces the content area with an
 * InfoContentFragment for the matching config key. After creation a delayed task opens the FAQ
 * page by default, and the root view swallows touches.
 */
package de.ixvoza.mobiletv.fragment;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.R;

/**
 * Info for Tablet & Phone
 *
 */
public final class InfoFragment extends Fragment {

    private TextView faqTab;
    private TextView termsTab;
    private TextView privacyTab;
    private TextView youthProtectionTab;
    private TextView imprintTab;
    private TextView versionView;
    private LinearLayout menuLayout;
    
    /**
     * The key depends on the tapped view's id; an id outside the five tabs leaves the bundle
     * without a key.
     */
    private final View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        	// Clears the selected state of the menu's children before the tapped tab is marked, so
        	// only one tab shows as selected.
        	menuLayout.dispatchSetSelected(false);
        	
        	// Only TextView children are reset to the regular typeface; other child types are
        	// skipped.
        	for(int i=0 ; i < menuLayout.getChildCount() ; i++) {
        		View v = menuLayout.getChildAt(i);
        		
        		if(v instanceof TextView) {
        			((TextView) v).setTypeface(BaseApplication.robotoRegularTypeface);
        		}
        	}
        	
        	view.setSelected(true);
        	((TextView) view).setTypeface(BaseApplication.robotoBoldTypeface);
        	
            Bundle params = new Bundle();

            if(view.getId() == R.id.faq) {
                params.putString("Key", "faq");
            } else if(view.getId() == R.id.terms) {
                params.putString("Key", "termsAndConditions");
            } else if(view.getId() == R.id.privacy_policy) {
                params.putString("Key", "privacyPolicy");
            } else if(view.getId() == R.id.youth_protection) {
                params.putString("Key", "youthProtection");
            } else if(view.getId() == R.id.imprint) {
                params.putString("Key", "imprint");
            }

            // Uses the same tag and container as the default load, so a tap discards whatever page
            // is shown there.
            getFragmentManager().beginTransaction().replace(R.id.info_content, Fragment.instantiate(getActivity(), InfoContentFragment.class.getName(), params), Tags.infoContentTag).commit();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info, container, false);

        faqTab = (TextView) view.findViewById(R.id.faq);
        termsTab = (TextView) view.findViewById(R.id.terms);
        privacyTab = (TextView) view.findViewById(R.id.privacy_policy);
        youthProtectionTab = (TextView) view.findViewById(R.id.youth_protection);
        imprintTab = (TextView) view.findViewById(R.id.imprint);
        versionView = (TextView) view.findViewById(R.id.version);
        menuLayout = (LinearLayout) view.findViewById(R.id.info_menu);

        faqTab.setTypeface(BaseApplication.robotoRegularTypeface);
        termsTab.setTypeface(BaseApplication.robotoRegularTypeface);
        privacyTab.setTypeface(BaseApplication.robotoRegularTypeface);
        youthProtectionTab.setTypeface(BaseApplication.robotoRegularTypeface);
        imprintTab.setTypeface(BaseApplication.robotoRegularTypeface);
        versionView.setTypeface(BaseApplication.robotoRegularTypeface);
        
        faqTab.setOnClickListener(menuClickListener);
        termsTab.setOnClickListener(menuClickListener);
        privacyTab.setOnClickListener(menuClickListener);
        youthProtectionTab.setOnClickListener(menuClickListener);
        imprintTab.setOnClickListener(menuClickListener);

        // Any failure while reading package info leaves the version text as the layout set it.
        try {
          PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);

          String version = "v." + pInfo.versionName + " (Build " + pInfo.versionCode + ")";
          // The second line shows the app title on tablets and the stored phone number otherwise;
          // with nothing stored, concatenation prints "null".
          version+= "\n msisdn: " + (Constants.isTablet ? Constants.appTitle : PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance).getString(Constants.authMsisdnKey, null));
          versionView.setText(version);
        } catch (Exception e) {
        }

        view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// prevent click through
				return true;
			}
        });
        
        // The default FAQ content loads 300 ms after view creation. It is skipped if by then the
        // fragment is no longer added or is being removed.
        view.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(isAdded() && !isRemoving()) {
		            Bundle params = new Bundle();
		            params.putString("Key", "faq");
					
		            // commitAllowingStateLoss keeps this from throwing if the activity saved its
		            // state during the delay.
		            getFragmentManager().beginTransaction().replace(R.id.info_content, Fragment.instantiate(getActivity(), InfoContentFragment.class.getName(), params), Tags.infoContentTag).commitAllowingStateLoss();
		            
		            // Marks the FAQ tab the way a tap would, without going through the click
		            // listener.
		            faqTab.setSelected(true);
		        	faqTab.setTypeface(BaseApplication.robotoBoldTypeface);
				}
			}
        }, 300);
        
        return view;
    }
}
