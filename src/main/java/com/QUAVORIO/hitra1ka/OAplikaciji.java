/*
 * About screen that loads two HTML string resources into transparent WebViews. The second resource
 * is formatted with the version "20.03.06", the same literal Main.isLastVersion compares against.
 * Home and back both go through nazaj, which leaves only when there is connectivity.
 */
package com.QUAVORIO.hitra1ka;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;

import com.QUAVORIO.hitra1ka.Libs.generalLib;
import com.QUAVORIO.hitra1ka.System.Network;

public class OAplikaciji extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oaplikaciji);

        // The returned action bar is discarded.
        getSupportActionBar();

        WebView webDesc = (WebView) findViewById(R.id.textWebOaplikaciji);
        String mimeType = "text/html";
        String encoding = "utf-8";
        String htmlText = getString(R.string.predstavitev_web_html);
        webDesc.loadData(htmlText, mimeType, encoding);
        // Font size 18 for this view and 14 for the second set the two text sizes apart.
        webDesc.getSettings().setDefaultFontSize(18);
        webDesc.setBackgroundColor(Color.TRANSPARENT);

        WebView webV = (WebView) findViewById(R.id.textOaplikaciji);

        mimeType = "text/html";
        encoding = "utf-8";
        // The version string fills the resource's format placeholder.
        htmlText = String.format(getText(R.string.predstavitev_html).toString(), "20.03.06");
        webV.loadData(htmlText, mimeType, encoding);
        webV.getSettings().setDefaultFontSize(14);
        webV.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                nazaj();
                break;
        }
        // Returns true for every item, so the selection counts as handled even for ids other than
        // home.
        return true;
    }

    @Override
    public void onBackPressed() {
        nazaj();
    }

    private void nazaj() {
        // Without connectivity the screen stays open, for both back and home.
        if(Network.checkMobileInternet(this, true)) {
            generalLib.finishNazaj(this);
        }
    }
}
