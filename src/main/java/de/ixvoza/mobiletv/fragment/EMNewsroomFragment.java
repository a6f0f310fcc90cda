/*
 * Shows a web page whose address comes from the fragment arguments under EM_URL, with JavaScript
 * on and the page fitted to the screen width. A view client shows the busy indicator when a page
 * starts and hides it when the page finishes. When the main frame fails, that client swaps the
 * indicator for the error text. A chrome client also drives the indicator from load progress, and
 * each callback checks the bound views for null because they can run after onDestroyView unbinds
 * them.
 */
package de.ixvoza.mobiletv.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import de.ixvoza.mobiletv.R;

public class EMNewsroomFragment extends Fragment {

    @Bind(R.id.fragment_em_matches_content)
    WebView mContent;

    @Bind(R.id.circularBusyIndicator)
    CircularProgressView mIndicator;

    @Bind(R.id.fragment_em_matches_error)
    TextView mError;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_em_newsroom, container, false);
        initWebView(view);
        return view;
    }

    private void initWebView(View view) {
        ButterKnife.bind(this, view);

        // Requires arguments holding EM_URL: without arguments getArguments() is null and this
        // line throws.
        mContent.loadUrl(getArguments().getString("EM_URL"));
        mContent.setWebViewClient(new MyWebViewClient());
        mContent.setWebChromeClient(new MyWebChromeClient());
        final WebSettings settings = mContent.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false keeps every navigation, link taps included, inside this web view.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (mIndicator != null) {
                mIndicator.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (mIndicator != null) {
                mIndicator.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Failures of subframes or of resources such as images are ignored. Only a failed main
            // page replaces the spinner with the error text.
            if (isDetached() || isRemoving() || !request.isForMainFrame()) {
                return;
            }
            if (mIndicator != null) {
                mIndicator.setVisibility(View.GONE);
            }
            if (mError != null) {
                mError.setVisibility(View.VISIBLE);
            }
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        /**
         * Address of the one page on which the indicator is hidden early, during loading.
         */
        private static final String FUBALLERPLUS_URL = "https://home.tv.example/kombi-pakete/gigagoals/";

        @Override
        public void onProgressChanged(WebView view, int progress) {
            if (mIndicator != null) {
                // On that page 29 percent shows the spinner and 30 hides it. For any other address
                // every progress update makes it visible.
                if (FUBALLERPLUS_URL.equals(view.getUrl()) && progress >= 30) {
                    mIndicator.setVisibility(View.GONE);
                } else {
                    mIndicator.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
