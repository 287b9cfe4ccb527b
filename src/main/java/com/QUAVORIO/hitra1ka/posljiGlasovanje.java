/*
 * Creates a new vote on the server in the background and opens EnOdgovorGlasovanje for it when the
 * reply contains an id. doInBackground builds a JSON questionnaire with survey_type 0, the given
 * title, question text and question type, two fixed answers, a language code and the stored login,
 * then posts it through ServerCommunication.PostVprasalnik. A progress dialog is shown in
 * onPreExecute and dismissed in onPostExecute, and errors go to generalLib helpers or a toast.
 */
package com.QUAVORIO.hitra1ka;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.QUAVORIO.hitra1ka.Libs.generalLib;
import com.QUAVORIO.hitra1ka.System.Database;
import com.QUAVORIO.hitra1ka.System.ServerCommunication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//posljiGlasovanje pošljemo glasovanje do strežnika v ozadju (asinhrono)
public class posljiGlasovanje extends AsyncTask<String, String, String>{

    Activity ctx;
    ProgressDialog loader;
    private String naslov;
    private String besedVpr;
    private int vrstaVpr;




    /**
     * naslov, besedVpr and vrstaVpr are sent unchanged as naslov_vprasalnika, besedilo_vprasanja
     * and vrsta_vprasanja.
     */
    public posljiGlasovanje (Activity ctx, String naslov, String besedVpr, int vrstaVpr) {
        this.ctx = ctx;
        this.naslov = naslov;
        this.besedVpr = besedVpr;
        this.vrstaVpr = vrstaVpr;
    }




    protected String doInBackground(String... arg0) {

        //sestavimo json
        JSONObject json = new JSONObject();

        try {
            json.put("survey_type", 0);
            json.put("naslov_vprasalnika", naslov);
            json.put("besedilo_vprasanja", besedVpr);
            json.put("vrsta_vprasanja", vrstaVpr);
            json.put("mobile_created", "1");

            //glede na jezik naprave nastavimo jezik ankete
            int lang = ("" + generalLib.getLocale(ctx)).equals("sl_SI") ? 1 : 2;	//1 - slovensko, sicer 2
            json.put("lang_resp", lang);	//jezik izpolnjevanja
            json.put("lang_admin", lang);	//jezik editiranja

            //array Odgovori vprašanja
            JSONArray arrOdgovori = new JSONArray();
            // The answers are always the two localized strings, vote_for first and vote_against
            // second.
            for (String s : new String[] {ctx.getString(R.string.vote_for), ctx.getString(R.string.vote_against)})
                arrOdgovori.put(s);

            json.putOpt("Odgovori", arrOdgovori);

            //podatki za login
            String data[] = Database.getData(ctx, "uporabnik", new String[] {"uporabnisko_ime", "geslo"}, null);

            // With no stored user row nothing is posted; the null result leads to the remote
            // server error toast in onPostExecute.
            if (data == null)
                return null;

            JSONObject login = new JSONObject();
            login.put("username", data[0]);

            //password ali special_login
            if (!data[1].equals(ctx.getString(R.string.special_login_key)))
                login.put("password", data[1]);
            else
                login.put("special_login", data[1]);

            json.put("Login", login);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        //post vprasalnika
        return ServerCommunication.PostVprasalnik(ctx, json);
    }




    protected void onPostExecute(String result) {

        generalLib.dismissDialog(ctx, loader);

        if (result != null) {

            try {

                JSONObject objectIn = new JSONObject(result);

                //success
                if (objectIn.has("id")) {
                    // An "id" in the reply means the vote was created; it is passed on as
                    // id_vprasalnika, and this activity is left through finishNaprej with false.
                    Intent intent = new Intent(ctx, EnOdgovorGlasovanje.class);
                    intent.putExtra("id_vprasalnika", objectIn.getString("id"));
                    ctx.startActivity(intent);
                    generalLib.finishNaprej(ctx, false);
                }

                //error
                else if (objectIn.has("error")) {
                    // Errors that otherErrors does not handle are sent to reportCrash; neither
                    // this branch nor the unknown-response branch shows a message here.
                    if (!generalLib.otherErrors(ctx, objectIn.getString("error")))
                        generalLib.reportCrash(new Exception("posljiVprasalnik onPostExecute() has error: " + objectIn.getString("error")), null);
                }

                //unknown data
                else {
                    generalLib.reportCrash(new Exception("posljiVprasalnik onPostExecute() has unknown response: " + result), null);
                }

            } catch (JSONException e) {
                Log.e("hitra1ka", "posljiVprasalnik onPostExecute(): " + e);
                generalLib.reportCrash(e, result);
            }

        }

        //ni podatkov od strežnika
        else {
            // A null result covers both a missing stored user and a request that got no reply from
            // the server.
            Toast.makeText(ctx, ctx.getText(R.string.general_remote_server_error).toString(), Toast.LENGTH_LONG).show();
        }

    }




    /**
     * Runs on the UI thread before doInBackground; the dialog is dismissed first thing in
     * onPostExecute.
     */
    protected void onPreExecute() {
        //kreiramo loader
        loader = ProgressDialog.show(ctx, "", ctx.getText(R.string.progressObjava).toString(), true);
    }

}
