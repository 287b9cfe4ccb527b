/*
 * Takes a user name and a password from two fields and, on a tap, posts them as a Login JSON
 * object through ServerCommunication.PostLogin in a background task. When the reply's note is
 * "login OK", doInBackground saves the credentials with Database.saveLogin, so they are stored
 * before onPostExecute starts glavnoOkno and finishes this screen. Other replies are sorted by
 * whether they carry a note or an error key. Unknown notes, unhandled errors and replies that are
 * not JSON go to generalLib.reportCrash, and a null reply shows the remote server error toast.
 */
package com.QUAVORIO.hitra1ka;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.QUAVORIO.hitra1ka.Libs.generalLib;
import com.QUAVORIO.hitra1ka.System.Database;
import com.QUAVORIO.hitra1ka.System.Network;
import com.QUAVORIO.hitra1ka.System.ServerCommunication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in screen: the user name and password are checked with PostLogin. On "login OK" they are
 * saved as the only uporabnik row and glavnoOkno opens.
 */
public class vpis extends AppCompatActivity {

    /**
     * Bound in onCreate, which also sets the button listener, so prijavaClick never reads them
     * before they are set.
     */
    EditText uporabniskoIme, geslo;

    View.OnClickListener prijavaClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the name is trimmed, so a name of spaces alone counts as empty, while a
            // password is sent exactly as typed.
            String ime = uporabniskoIme.getText().toString().trim();
            String pass = geslo.getText().toString();

            if (ime.equals("") || pass.equals("")) {
                Toast.makeText(vpis.this, getText(R.string.poljePrazno).toString(), Toast.LENGTH_LONG).show();
            } else if (Network.checkMobileInternet(vpis.this, true)) {
                // A new task for each tap, since one AsyncTask instance can execute only once.
                new Prijava(ime, pass).execute();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vpis);

        getSupportActionBar();

        uporabniskoIme = (EditText) findViewById(R.id.vpisUporabniskoIme);
        geslo = (EditText) findViewById(R.id.vpisGeslo);

        Button prijava = (Button) findViewById(R.id.vpisPrijava);
        prijava.setOnClickListener(prijavaClick);
    }

    /**
     * Sends {"Login":{"username","password"}}. A null result means no reply from the server.
     */
    public class Prijava extends AsyncTask<Object, Object, String> {
        ProgressDialog loader;
        String ime, pass;

        Prijava(String ime, String pass) {
            this.ime = ime;
            this.pass = pass;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // An indeterminate dialog that stays up until onPostExecute dismisses it.
            loader = ProgressDialog.show(vpis.this, "", getText(R.string.pridobivanjePodatkov).toString(), true);
        }

        @Override
        protected String doInBackground(Object... args) {
            JSONObject loginRequest = new JSONObject();
            try {
                JSONObject login = new JSONObject();
                login.put("username", ime);
                login.put("password", pass);
                loginRequest.put("Login", login);
            } catch (JSONException je) {
                // On failure the request is only logged, and whatever was built so far is still
                // posted below.
                Log.e("hitra1ka", "vpis.class could not build login JSON: " + je);
            }

            String result = ServerCommunication.PostLogin(vpis.this, loginRequest);

            // The login is saved here, off the main thread, before onPostExecute opens glavnoOkno.
            try {
                // optString gives "" when there is no note, so an error reply skips the save, and
                // a reply that is not JSON throws and is caught below.
                if (result != null && new JSONObject(result).optString("note").equals("login OK")) {
                    Database.saveLogin(vpis.this, ime, pass);
                }
            } catch (JSONException e) {
                // onPostExecute parses and reports the reply again.
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismissed before any branch, so the null-reply and error paths also leave no loader
            // on screen.
            generalLib.dismissDialog(vpis.this, loader);
            if (result != null) {
                try {
                    JSONObject jRezultat = new JSONObject(result);
                    if (jRezultat.has("note")) {
                        if (jRezultat.getString("note").equals("login OK")) {
                            Intent i = new Intent(vpis.this, glavnoOkno.class);
                            startActivity(i);
                            generalLib.finishNaprej(vpis.this, true);
                        } else {
                            // Any other note opens nothing and is only reported.
                            generalLib.reportCrash(new Exception("vpis.class onPostExecute() has unknown note: " + result), null);
                        }
                    } else if (jRezultat.has("error")) {
                        // otherErrors gets the error first, and only when it returns false is the
                        // error reported as a crash.
                        if (!generalLib.otherErrors(vpis.this, jRezultat.getString("error"))) {
                            String errorTitle = "vpis.class onPostExecute() has error: " + jRezultat.getString("error");
                            generalLib.reportCrash(new Exception(errorTitle), null);
                        }
                    } else {
                        String errorTitle = "vpis.class onPostExecute() has unknown response: " + result;
                        generalLib.reportCrash(new Exception(errorTitle), null);
                    }
                } catch (JSONException e) {
                    Log.e("hitra1ka", "vpis.class onPostExecute(): " + e);
                    generalLib.reportCrash(e, result);
                }
            } else {
                // PostLogin gave null, so there was no reply to parse.
                Toast.makeText(vpis.this, getString(R.string.general_remote_server_error), Toast.LENGTH_LONG).show();
            }
        }
    }
}
