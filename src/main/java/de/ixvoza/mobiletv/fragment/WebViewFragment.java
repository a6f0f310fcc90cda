/*
 * Shows the page named by the "openwebview.url" argument in a WebView with JavaScript enabled,
 * sending an X-Encrypted-Msisdn header on that first load and handing links that start with
 * "market" to an outside activity. It flags the action bar as showing a web view while it exists
 * and sets the title from "openwebview.title". When "openwebview.backLocation" is given,
 * onActivityCreated saves the back button's listener from its tag and installs one that posts a
 * FanNavigation event for that location, and onDestroyView puts the saved listener back. Pause,
 * resume and state saving are passed on to the WebView, which is destroyed with the view.
 */
package de.ixvoza.mobiletv.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.ConstantsUtil;
import de.ixvoza.mobiletv.activity.MainActivity;
import de.ixvoza.mobiletv.event.FanNavigation;

import java.util.HashMap;

import net.norvezo.avo.avoandroid.R;

import netm.de.teaserview.model.Recommendation;

public class WebViewFragment extends Fragment
{
    private WebView webView;
    private String title;
    private String imageUrl;
    private String backLocation;
    /**
     * The listener that the navigation area's tag held before, put back on back and title in
     * onDestroyView.
     */
    private View.OnClickListener savedBackClickListener;

    @SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		webView = WebView.class.cast(inflater.inflate(R.layout.fragment_webview, container, false));
		final String token = ConstantsUtil.getAuthMsisdn();
        ((MainActivity) getActivity()).getActionBarManager().setWebViewShown(true);
        //enable JS
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(
			new WebViewClient()
			{
				@Override public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					// Links that start with "market" go to an ACTION_VIEW intent and are not
					// loaded in the page.
					if(url.startsWith("market"))
					{
						getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						return true;
					} else
					{
						// Any other link is loaded in this same WebView.
						view.loadUrl(url);
						return false;
					}
				}
			}
		);
        final HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Encrypted-Msisdn", token);
        // The header map goes with this first request only.
        webView.loadUrl(getArguments().getString("openwebview.url"), headers);
		// Cookies are accepted through the process-wide CookieManager, not only for this view.
		CookieManager.getInstance().setAcceptCookie(true);
        this.title = getArguments().getString("openwebview.title");
        this.imageUrl = getArguments().getString("openwebview.image");
        this.backLocation = getArguments().getString("openwebview.backLocation");

		return webView;
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        final View.OnClickListener listener;
        ((MainActivity) getActivity()).getActionBarManager().getTitleView().setText(title == null ? "" : title);
        if (backLocation != null) {
            View backButton = getActivity().findViewById(R.id.navigationArea);
            // The back button's tag holds its current listener; it is kept so onDestroyView can
            // restore it.
            savedBackClickListener = (View.OnClickListener) backButton.getTag();
            // Tapping back or the title posts an in-app navigation event to backLocation instead
            // of running the previous back action.
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Recommendation recommendation = new Recommendation();
                    recommendation.type = Recommendation.Type.IN_APP_NAV;
                    recommendation.linkLocation = backLocation;
                    BaseApplication.eventBus.post(new FanNavigation(recommendation));
                }
            };

            getActivity().findViewById(R.id.titleText).setOnClickListener(listener);
            backButton.setOnClickListener(listener);
            // While this fragment shows, BaseApplication.userAgent holds backLocation;
            // onDestroyView resets it to null.
            BaseApplication.userAgent = backLocation;
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
	public void onPause()
	{
		super.onPause();
		webView.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		webView.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle state)
	{
		// Saves the page history into the fragment's state bundle when a WebView exists.
		if (webView != null)
		{
			webView.saveState(state);
		}
		super.onSaveInstanceState(state);
	}

    @Override
    public void onDestroyView() {
        ((MainActivity) getActivity()).getActionBarManager().getTitleView().setPadding(0, 0, 0, 0);
        // Restores back and title listeners only if a back location was used and a previous
        // listener was found in the tag.
        if (backLocation != null && savedBackClickListener != null) {
            getActivity().findViewById(R.id.navigationArea).setOnClickListener(savedBackClickListener);
            getActivity().findViewById(R.id.titleText).setOnClickListener(savedBackClickListener);
            BaseApplication.userAgent = null;
        }
        ((MainActivity) getActivity()).getActionBarManager().setWebViewShown(false);
        // Destroys the WebView, releasing its resources, and drops the reference before the view
        // hierarchy goes away.
        webView.destroy();
        webView = null;
        super.onDestroyView();
    }
}
