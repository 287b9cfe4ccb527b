/*
 * Sends a questionnaire's block-repeated-IP setting to the server off the UI thread and shows the
 * result on the switch that started it. onPreExecute shows a progress dialog. doInBackground
 * builds a JSON body with blockIP and the stored login and posts it through
 * ServerCommunication.PostBlockRepeatedIP, and onPostExecute dismisses the dialog and handles the
 * reply. On every failure the switch is set back, with its listener detached meanwhile so the
 * revert does not start another task.
 */
package com.QUAVORIO.hitra1ka;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.QUAVORIO.hitra1ka.Libs.generalLib;
import com.QUAVORIO.hitra1ka.System.Database;
import com.QUAVORIO.hitra1ka.System.ServerCommunication;

import org.json.JSONException;
import org.json.JSONObject;

//posljiBlockRepeatedIP pošljemo nastavitev onemogočenja večkratnega glasovanja istega uporabnika z istim IP do strežnika v ozadju (asinhrono)
class posljiBlockRepeatedIP extends AsyncTask<String, String, String>{

    Activity ctx;
    ProgressDialog loader;
    String id_vprasalnika;
    /**
     * The requested value: above 0 shows the block_IP_yes toast on success, 0 shows block_IP_no;
     * on failure the switch is set to the opposite of it.
     */
    private int blockIP;
    /**
     * The switch and its listener are kept so onPostExecute can detach and reattach the listener
     * around setChecked.
     */
    private CompoundButton buttonView;
    private CompoundButton.OnCheckedChangeListener blockIPClick;



    posljiBlockRepeatedIP (Activity ctx, String id_vprasalnika, int blockIP, CompoundButton buttonView, CompoundButton.OnCheckedChangeListener blockIPClick) {
        this.ctx = ctx;
        this.id_vprasalnika = id_vprasalnika;
        this.blockIP = blockIP;
        this.buttonView = buttonView;
        this.blockIPClick = blockIPClick;
    }




    protected String doInBackground(String... arg0) {

        //sestavimo json
        JSONObject json = new JSONObject();

        try {
            json.put("blockIP", blockIP);

            //podatki za login
            String data[] = Database.getData(ctx, "uporabnik", new String[] {"uporabnisko_ime", "geslo"}, null);

            // With no stored user row nothing is posted; the null result reaches onPostExecute and
            // shows the remote server error toast.
            if (data == null)
                return null;

            JSONObject login = new JSONObject();
            // data[0] is the username and data[1] the password, in the column order requested
            // above; a password equal to the special_login_key string goes under special_login
            // instead.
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

        //post nastavitve
        return ServerCommunication.PostBlockRepeatedIP(ctx, json, id_vprasalnika);
    }




    protected void onPostExecute(String result) {

        generalLib.dismissDialog(ctx, loader);

        // Detached first so the reverting setChecked calls below do not fire the listener and
        // start another request; it is reattached at the end on every path.
        buttonView.setOnCheckedChangeListener(null);

        if (result != null) {

            try {

                JSONObject objectIn = new JSONObject(result);

                //success
                if (objectIn.has("note")) {
                    // A reply containing "note" counts as success, e.g. blockIP 1 shows
                    // block_IP_yes and leaves the switch as the user set it.
                    if (blockIP > 0 )
                        Toast.makeText(ctx, ctx.getString(R.string.block_IP_yes), Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(ctx, ctx.getString(R.string.block_IP_no), Toast.LENGTH_LONG).show();

                }

                //error
                else if (objectIn.has("error")) {
                    // When otherErrors returns false, the error was not one it handles, so it is
                    // sent to reportCrash.
                    if (!generalLib.otherErrors(ctx, objectIn.getString("error")))
                        generalLib.reportCrash(new Exception("posljiBlockRepeatedIP onPostExecute() has error: " + objectIn.getString("error")), null);

                    // Sets the switch to the opposite of the request: a failed request for 0
                    // leaves it checked, and one for 1 leaves it unchecked.
                    buttonView.setChecked((blockIP == 0) ? true : false);
                }

                //unknown data
                else {
                    generalLib.reportCrash(new Exception("posljiBlockRepeatedIP onPostExecute() has unknown response: " + result), null);
                    buttonView.setChecked((blockIP == 0) ? true : false);
                }

            } catch (JSONException e) {
                Log.e("hitra1ka", "posljiBlockRepeatedIP onPostExecute(): " + e);
                generalLib.reportCrash(e, result);
                buttonView.setChecked((blockIP == 0) ? true : false);
            }
        }

        //ni podatkov od strežnika
        else {
            Toast.makeText(ctx, ctx.getText(R.string.general_remote_server_error).toString(), Toast.LENGTH_LONG).show();
            buttonView.setChecked((blockIP == 0) ? true : false);
        }

        buttonView.setOnCheckedChangeListener(blockIPClick);
    }




    /**
     * Runs on the UI thread before doInBackground; the dialog it creates is dismissed at the start
     * of onPostExecute, whatever the result.
     */
    protected void onPreExecute() {
        //kreiramo loader
        loader = ProgressDialog.show(ctx, "", ctx.getText(R.string.progressObjava).toString(), true);
    }


}
