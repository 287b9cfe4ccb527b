/*
 * Shows the static help layout. The home arrow and the back key both go through nazaj, which
 * finishes the screen only when the network check passes.
 */
package com.QUAVORIO.hitra1ka;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.QUAVORIO.hitra1ka.Libs.generalLib;
import com.QUAVORIO.hitra1ka.System.Network;

/**
 * sl: trivialen razred za prikaz pomoci
 */
public class Help extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.help);
        this.getSupportActionBar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                nazaj();
                break;
        }

        // Every item is reported as handled, including ids other than home.
        return true;
    }

    @Override
    public void onBackPressed() {
        nazaj();
    }

    /**
     * back press method to properly close this activity
     */
    private void nazaj(){
        // If the check fails, nothing happens and the help screen stays open.
        if(Network.checkMobileInternet(Help.this,true)){
            generalLib.finishNazaj(this);
        }
    }
}
