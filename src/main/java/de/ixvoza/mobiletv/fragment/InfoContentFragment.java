/*
 * Shows one HTML info page whose config key arrives in the "Key" argument. onCreateView sets the
 * action-bar title on phones and subscribes to the config lookup for that key; configObserver
 * hides the spinner and renders the value as HTML with tappable links. onDestroy cancels the
 * subscription and restores the general info title and home button.
 */
package de.ixvoza.mobiletv.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.activity.MainActivity;
import de.ixvoza.mobiletv.controller.ConfigController;
import de.ixvoza.mobiletv.model.Config;
import de.ixvoza.mobiletv.rx.AbstractObserver;
import de.ixvoza.mobiletv.util.DimensionUtils;

import rx.Observer;
import rx.Subscription;

/**
 * Info content for Tablet & Phone
 *
 */
public final class InfoContentFragment extends Fragment {
    
    protected TextView contentView;
    protected CircularProgressView loadingView;
    protected Subscription subscription;
    
    /**
     * Used by the one subscription made in onCreateView; it touches the views, so they are
     * assigned before subscribing.
     */
    protected final Observer<Config> configObserver = new AbstractObserver<Config>() {
    	
        @Override
        public void onNext(Config config) {
            showConfig(config);
        }

        private void showConfig(Config config) {
			// The spinner is hidden even when the config is null, and in that case the text is
			// left unchanged.
			loadingView.setVisibility(View.GONE);
				
            if(config != null) {
                contentView.setText(Html.fromHtml(config.value));
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info_content, container, false);
        
        // Phones only: the title comes from the "Title" argument, and onDestroy resets it along
        // with the up button.
        if(!DimensionUtils.isTablet()) {
        	((MainActivity) this.getActivity()).getActionBarManager().setTitle(this.getArguments().getString("Title"));
        	((MainActivity) this.getActivity()).getActionBarManager().setHomeAsUp(true);
        }
        
        contentView = (TextView) view.findViewById(R.id.info_text);
        loadingView = (CircularProgressView) view.findViewById(R.id.info_progress);

        contentView.setTypeface(BaseApplication.robotoRegularTypeface);
        // Needed for links inside the rendered HTML to respond to taps.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
                
        subscription = ConfigController.getConfig(getArguments().getString("Key")).subscribe(configObserver);
        
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // subscription stays null only if onCreateView never ran.
        if(subscription != null) subscription.unsubscribe();

        ((MainActivity) this.getActivity()).getActionBarManager().setTitle(this.getResources().getString(R.string.info_title));
    	((MainActivity) this.getActivity()).getActionBarManager().setHomeAsUp(false);
    }
}
