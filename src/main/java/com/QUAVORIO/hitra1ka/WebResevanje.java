package com.QUAVORIO.hitra1ka;

import android.os.Bundle;

/**
 * Fills in a survey (or opens any page) in the WebInformacije web view, with the "naslov" extra
 * as the title. The "preview" extra only tells that the link is a preview link; the server itself
 * stores no answers for it.
 */
public class WebResevanje extends WebInformacije {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String naslov = getIntent().getStringExtra("naslov");
        if (naslov != null) {
            // AppCompatActivity passes the title on to the action bar.
            setTitle(naslov);
        }
    }
}
