/*
 * Switches a questionnaire between active and inactive on the server in the background, then
 * updates the screen according to the result and the activity it was started from. doInBackground
 * posts the active flag with the stored login through ServerCommunication.PostSpremembaAktivnosi.
 * onPostExecute dismisses the progress dialog and shows a toast, and it may open Dashboard after
 * an activation or, after a deactivation, the vote or survey screen. The switch listener is
 * detached while a failed request sets the switch back, so the revert does not send another
 * request.
 */
package com.QUAVORIO.hitra1ka;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.QUAVORIO.hitra1ka.Libs.generalLib;
import com.QUAVORIO.hitra1ka.System.Database;
import com.QUAVORIO.hitra1ka.System.ServerCommunication;

import org.json.JSONException;
import org.json.JSONObject;

//posljiSprememboAktivacije pošljemo spremembo aktivacije ankete do strežnika v ozadju (asinhrono)
class posljiSprememboAktivacije extends AsyncTask<String, String, String>{

    Activity ctx;
    ProgressDialog loader;
    String id_vprasalnika;
    /**
     * 1 requests activation and 0 deactivation; on failure the switch is set to the opposite of
     * this value.
     */
    private int active;
    private CompoundButton buttonView;
    private CompoundButton.OnCheckedChangeListener activeClick;
    /**
     * mobile_created, tip and answers are read only after a successful deactivation, to decide
     * whether to leave Dashboard.
     */
    private boolean mobile_created;
    private int tip;
    private int answers;



    //tip je 0 ce je glasovanje, sicer anketa
    posljiSprememboAktivacije (Activity ctx, String id_vprasalnika, int active, CompoundButton buttonView, CompoundButton.OnCheckedChangeListener activeClick, boolean mobile_created, int tip, int answers) {
        this.ctx = ctx;
        this.id_vprasalnika = id_vprasalnika;
        this.active = active;
        this.buttonView = buttonView;
        this.activeClick = activeClick;
        this.mobile_created = mobile_created;
        this.tip = tip;
        this.answers = answers;
    }




    protected String doInBackground(String... arg0) {

        //sestavimo json
        JSONObject json = new JSONObject();

        try {
            json.put("active", active);

            //podatki za login
            String data[] = Database.getData(ctx, "uporabnik", new String[] {"uporabnisko_ime", "geslo"}, null);

            // With no stored user row nothing is posted; the null result leads to the server error
            // toast and a reverted switch.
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

        //post spremembe aktivnosti
        return ServerCommunication.PostSpremembaAktivnosi(ctx, json, id_vprasalnika);
    }




    protected void onPostExecute(String result) {

        generalLib.dismissDialog(ctx, loader);

        // Detached so the reverting setChecked calls below do not start a new request; it is
        // reattached at the end on every path.
        buttonView.setOnCheckedChangeListener(null);

        if (result != null) {

            try {

                JSONObject objectIn = new JSONObject(result);

                //success
                if (objectIn.has("note")) {
                    // With active 1, a caller other than Dashboard opens Dashboard for this
                    // questionnaire with active and mobile_created set to 1; inside Dashboard only
                    // the toast is shown. Values other than 0 and 1 get no toast and no
                    // navigation.
                    if (active == 1) {
                        Toast.makeText(ctx, ctx.getString(R.string.vprasalnik_aktiviran), Toast.LENGTH_LONG).show();

                        //če nismo v Dashboard, ga odpremo za to anketo
                        if (!(ctx instanceof Dashboard)) {
                            Intent intent = new Intent(ctx, Dashboard.class);
                            intent.putExtra("active", 1);
                            intent.putExtra("mobile_created", 1);
                            intent.putExtra("id_vprasalnika", id_vprasalnika);
                            ctx.startActivity(intent);
                            generalLib.finishNaprej(ctx, true); //superfinishNaprej true
                        }
                    }
                    else if (active == 0) {
                        // Leaving Dashboard uses finishNazaj rather than finishNaprej, and tip
                        // picks the target, e.g. tip 0 opens EnOdgovorGlasovanje; a questionnaire
                        // with 3 answers stays in Dashboard with just the toast.
                        Toast.makeText(ctx, ctx.getString(R.string.vprasalnik_deaktiviran), Toast.LENGTH_LONG).show();

                        //če smo v Dashboard in je anketa mobile_created ter še brez odgovorov,
                        //odpremo ustrezno aktivnost glede na tip
                        if (ctx instanceof Dashboard && mobile_created && answers == 0) {
                            Intent intent;
                            if (tip == 0)
                                intent = new Intent(ctx, EnOdgovorGlasovanje.class);
                            else
                                intent = new Intent(ctx, anketa.class);

                            intent.putExtra("id_vprasalnika", id_vprasalnika);
                            ctx.startActivity(intent);
                            generalLib.finishNazaj(ctx);
                        }

                    }
                }

                //error ali unknown data
                else {
                    // A reply without "note" is an error if it has "error", which is sent to
                    // reportCrash only when otherErrors does not handle it; anything else is
                    // reported as an unknown response, and both cases set the switch back.
                    if (objectIn.has("error")) {
                        if (!generalLib.otherErrors(ctx, objectIn.getString("error")))
                            generalLib.reportCrash(new Exception("posljiSprememboAktivacije onPostExecute() has error: " + objectIn.getString("error")), null);
                    }
                    else
                        generalLib.reportCrash(new Exception("posljiSprememboAktivacije onPostExecute() has unknown response: " + result), null);

                    // A failed activation (active 1) leaves the switch unchecked; a failed
                    // deactivation leaves it checked.
                    buttonView.setChecked((active == 0) ? true : false);
                }



            } catch (JSONException e) {
                Log.e("hitra1ka", "posljiSprememboAktivacije onPostExecute(): " + e);
                generalLib.reportCrash(e, result);
                buttonView.setChecked((active == 0) ? true : false);
            }

        }

        //ni podatkov od strežnika
        else {
            Toast.makeText(ctx, ctx.getText(R.string.general_remote_server_error).toString(), Toast.LENGTH_LONG).show();
            buttonView.setChecked((active == 0) ? true : false);
        }

        buttonView.setOnCheckedChangeListener(activeClick);
    }




    /**
     * Runs on the UI thread before doInBackground; the dialog it shows is dismissed first thing in
     * onPostExecute.
     */
    protected void onPreExecute() {
        //kreiramo loader
        loader = ProgressDialog.show(ctx, "", ctx.getText(R.string.progressObjava).toString(), true);
    }


}
