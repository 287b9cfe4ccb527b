/*
 * Settings screen that switches the app language and logs the user out. Picking a language in the
 * spinner sends the new language code to the server through the changeLanguage task, updates the
 * Resources configuration locally and restarts Settings so the layout is inflated again. Logout
 * deletes every row of the uporabnik table and opens vpis. Leaving through back or the home button
 * goes to glavnoOkno only when Network.checkMobileInternet passes.
 */
package com.QUAVORIO.hitra1ka;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.QUAVORIO.hitra1ka.Libs.generalLib;
import com.QUAVORIO.hitra1ka.System.Database;
import com.QUAVORIO.hitra1ka.System.Network;
import com.QUAVORIO.hitra1ka.System.ServerCommunication;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Settings extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        getSupportActionBar();

        Spinner setLanguage = (Spinner) findViewById(R.id.setLanguage);

        final Resources res = getResources();
        final DisplayMetrics dm = res.getDisplayMetrics();
        final Configuration conf = res.getConfiguration();

        // Spinner position 0 is Slovenian and 1 is English. Any locale other than sl_SI, for
        // example en_US or de_DE, preselects position 1; the string concatenation turns a null
        // locale into "null", which also selects 1.
        if (!(generalLib.getLocale(this) + "").equals("sl_SI")) {
            setLanguage.setSelection(1);
        }

        setLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // The first onItemSelected call is skipped through this flag, so the selection made
            // when the screen loads does not trigger a language change.
            boolean isLoaded = false;

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (isLoaded) {
                    Locale locale = null;
                    // The server language code is the position plus one: Slovenian sends "1" and
                    // English sends "2". The request runs on its own while the screen restarts
                    // below.
                    new changeLanguage(i + 1 + "").execute();

                    if (i == 0) {
                        locale = new Locale("sl", "SI");
                    } else if (i == 1) {
                        locale = new Locale("en");
                    }
                    // setLocale is used from Android N (API 24); older versions assign the public
                    // locale field directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        conf.setLocale(locale);
                    } else {
                        conf.locale = locale;
                    }

                    // updateConfiguration changes the app Resources in place, so strings loaded
                    // from res after this call use the new locale.
                    res.updateConfiguration(conf, dm);

                    // Restarting Settings reloads its layout and texts in the chosen language.
                    Intent reloadSettings = new Intent(Settings.this, Settings.class);
                    startActivity(reloadSettings);
                    generalLib.finishNazaj(Settings.this);
                }

                isLoaded = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        LinearLayout layLogout = (LinearLayout) findViewById(R.id.layLogout);
        layLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                odjavaDialog();
            }
        });
    }

    /**
     * Background request that reports the chosen language code to the server. It authenticates
     * with the stored login in the same way as RezultatiPoizvedba.
     */
    private class changeLanguage extends AsyncTask<Object, Object, String> {

        /**
         * Bound to the Settings instance that created the task.
         */
        Activity ctx = Settings.this;
        String lang;

        private changeLanguage(String lang) {
            this.lang = lang;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Only a null reply shows the toast. An empty string reaches JSONObject and is
            // reported as a parse failure in the catch.
            if (result != null) {
                try {
                    JSONObject data = new JSONObject(result);
                    if (data.has("note")) { // JSON.note: lang changed but we don't need to notify user
                    } else if (data.has("error")) { // JSON.error: error
                        // Only error codes for which otherErrors returns false are reported as
                        // crashes.
                        if (!generalLib.otherErrors(ctx, data.getString("error"))) {
                            generalLib.reportCrash(new Exception("changeLanguage onPostExecute() has error: " + data.getString("error")), null);
                        }
                    } else {
                        generalLib.reportCrash(new Exception("changeLanguage onPostExecute() has unknown response: " + result), null);
                    }
                } catch (JSONException e) {
                    Log.e("hitra1ka", "changeLanguage onPostExecute(): " + e);
                    generalLib.reportCrash(e, result);
                }
            } else {
                Toast.makeText(ctx, ctx.getText(R.string.general_remote_server_error).toString(), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected String doInBackground(Object... objects) {

            // GET USER DATA
            String[] data = Database.getData(ctx, "uporabnik", new String[]{"uporabnisko_ime", "geslo"}, null);
            if (data != null) {
                JSONObject jsonFinal = new JSONObject();
                JSONObject jsonLogin = new JSONObject();
                try {
                    jsonLogin.put("username", data[0]);
                    if (data[1].equals(ctx.getString(R.string.special_login_key)))
                        jsonLogin.put("special_login", data[1]);
                    else
                        jsonLogin.put("password", data[1]);

                    jsonFinal.put("Login", jsonLogin);
                    // lang carries the spinner position plus one, for example "2" for English.
                    jsonFinal.put("lang", lang);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return ServerCommunication.PostLanguageChange(ctx, jsonFinal);
            } else {
                // Without a stored user, the task starts vpis and returns null, which makes
                // onPostExecute show the server error toast.
                Intent vpis = new Intent(ctx, vpis.class);
                ctx.startActivity(vpis);
                generalLib.finishNazaj(ctx);
                return null;
            }
        }
    }

    /**
     * Confirmation dialog for logout. Both buttons get their own listeners in onShow, so the
     * positive button performs the logout before dismissing.
     */
    private void odjavaDialog() {
        final AlertDialog myDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.zeliteOdjava)
                .setPositiveButton(R.string.da, null)
                .setNegativeButton(R.string.ne, null)
                .create();

        myDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                Button negative = myDialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE);
                negative.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        myDialog.dismiss();
                    }
                });

                Button positive = myDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE);
                positive.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // All rows of uporabnik, which hold the stored username and password, are
                        // deleted before vpis is opened.
                        Database.deleteAllRows(Settings.this, "uporabnik");
                        myDialog.dismiss();
                        Intent i = new Intent(Settings.this, vpis.class);
                        startActivity(i);
                        generalLib.finishNazaj(Settings.this);
                    }
                });
            }
        });

        myDialog.show();
        generalLib.brandAlertDialog(myDialog);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                nazaj();
                break;
        }

        // Returns true for every item, so the click counts as consumed even for ids other than
        // home.
        return true;
    }

    @Override
    public void onBackPressed() {
        nazaj();
    }

    private void nazaj() {
        Intent intent = new Intent(this, glavnoOkno.class);

        // When the check fails, the user stays on Settings; back and the home button both come
        // here.
        if(Network.checkMobileInternet(this, true)) {
            startActivity(intent);
            generalLib.finishNazaj(this);
        }
    }
}
