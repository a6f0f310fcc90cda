/*
 * Loads the page named by the launching intent's "url" extra into a WebView with JavaScript
 * enabled, and shows load progress in a progress bar. Once progress reaches 100, the bar is
 * removed and the WebView is made visible.
 */
package netm.de.teaserview.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import netm.de.teaserview.R;

public class WebViewActivity extends Activity {

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.web_view_activity);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        progressBar.setProgress(0);
        final WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.loadUrl(getIntent().getStringExtra("url"));

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // Progress runs from 0 to 100; GONE rather than INVISIBLE frees the bar's layout
                // space for the page.
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
