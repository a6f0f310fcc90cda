/*
 * Shows a per-channel web page in a web view with JavaScript, overview mode and wide viewport
 * enabled. The page loads only if a channel is already set when the view is built, with the
 * channel id in its address.
 */
package de.ixvoza.mobiletv.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.model.Channel;

public class JetztImTvInfoFragment extends Fragment {

    private Channel channel;

    @Bind(R.id.socialwall) WebView mWebview;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_jetzt_im_tv_info, container, false);

        initView(view);

        return view;
    }

    private void initView(View view) {
        ButterKnife.bind(this, view);

        BaseApplication.eventBus.register(JetztImTvInfoFragment.this);

        // Setting a WebViewClient keeps link navigation inside this view instead of handing it to
        // an external browser.
        mWebview.setWebViewClient(new WebViewClient());
        mWebview.setWebChromeClient(new WebChromeClient());

        final WebSettings webSettings = mWebview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        if (channel != null) {
            loadSocialWall();
        }
    }

    private void loadSocialWall() {
        mWebview.loadUrl("https://m.tvapp.example/socialwall/c" + channel.id + "?app=true");
    }

    @Override
    public void onDestroyView() {
        // Loading a blank page first replaces the current page, so its scripts stop before the
        // view is torn down.
        mWebview.loadUrl("about:blank");
        super.onDestroyView();

        ButterKnife.unbind(this);

        BaseApplication.eventBus.unregister(JetztImTvInfoFragment.this);
    }

}
