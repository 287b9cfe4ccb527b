/*
 * Shows the page from the link extra in a WebView with JavaScript, zoom controls and overview mode
 * turned on. A progress dialog covers each page load, and downloads are handed to another app
 * through ACTION_VIEW. Swipe-to-refresh reloads the page, and leaving is allowed only when
 * Network.checkMobileInternet passes.
 */
package com.QUAVORIO.hitra1ka;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.QUAVORIO.hitra1ka.Libs.generalLib;
import com.QUAVORIO.hitra1ka.System.Network;

public class WebInformacije extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_resevanje);

        getSupportActionBar();

        Bundle extra = getIntent().getExtras();
        String link = extra.getString("link");

        final WebView browser = (WebView) findViewById(R.id.webView);

        WebSettings settings = browser.getSettings();
        settings.setLoadsImagesAutomatically(true);
        settings.setJavaScriptEnabled(true);
        browser.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        settings.setBuiltInZoomControls(true);
        settings.setTextZoom(100);
        settings.setLoadWithOverviewMode(true);
        browser.loadUrl(link);

        browser.setWebViewClient(new WebViewClient() {
            // Holds the loader shown last; it is null until the first page start.
            ProgressDialog loader;

            @Override
            public void onPageStarted(final WebView view, final String url, Bitmap favicon) {
                // A loader is shown on every page start, including reloads and redirects. A new
                // one replaces the last, and onPageFinished dismisses the one held in loader.
                generalLib.dismissDialog(WebInformacije.this, loader);
                loader = ProgressDialog.show(WebInformacije.this, "", WebInformacije.this.getResources().getString(R.string.loadPage), true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                generalLib.dismissDialog(WebInformacije.this, loader);
            }
        });

        browser.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // The download URL is opened with ACTION_VIEW so another app handles it; the
                // WebView itself does not download the file.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        final SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh_webinfo);
        swipeLayout.setColorSchemeResources(R.color.enkablue);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(Network.checkMobileInternet(WebInformacije.this, true)) {
                    // reload fires onPageStarted again, so the loader reappears for the reload.
                    browser.reload();
                }
                // The refresh spinner is stopped at once, and the progress dialog covers the
                // reload instead.
                swipeLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                nazaj();
                break;
        }

        // Returns true for every item, even for ids other than home.
        return true;
    }

    @Override
    public void onBackPressed() {
        nazaj();
    }

    private void nazaj() {
        // Without a connection the activity stays open, for both back and the home button.
        if(Network.checkMobileInternet(this, true)) {
            generalLib.finishNazaj(this);
        }
    }
}
