/*
 * Fetches results for one item from the server in the background and sends the reply to the screen
 * that started the task. doInBackground reads the stored username and password, wraps them in a
 * Login object and posts it with idServer through ServerCommunication.PostRezultati. onPostExecute
 * then sorts the reply text. A JSON array either opens the rezultati activity from Dashboard,
 * handing the raw text over through DataHolder, or rebuilds the layout of an already open
 * rezultati activity. Fixed no-results replies show a dialog, and error objects go to generalLib;
 * the progress dialog opened in onPreExecute is dismissed on each branch of onPostExecute.
 */
package com.QUAVORIO.hitra1ka;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.QUAVORIO.hitra1ka.Components.DataHolder;
import com.QUAVORIO.hitra1ka.Libs.generalLib;
import com.QUAVORIO.hitra1ka.System.Database;
import com.QUAVORIO.hitra1ka.System.ServerCommunication;

import org.json.JSONException;
import org.json.JSONObject;

class RezultatiPoizvedba extends AsyncTask<Object, Object, String> {

    /**
     * An Activity rather than a plain Context, because doInBackground may start vpis from it and
     * onPostExecute casts it to Dashboard or rezultati.
     */
    Activity ctx;
    ProgressDialog loader;
    private String naslov;
    private String idServer;
    /**
     * tip is not read here; it is only passed on as an intent extra together with naslov and
     * idServer.
     */
    private int tip;

    RezultatiPoizvedba(Activity ctx, String idServer, String naslov, int tip) {
        this.ctx = ctx;
        this.idServer = idServer;
        this.naslov = naslov;
        this.tip = tip;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Indeterminate dialog shown on the UI thread before the request starts; it stays up until
        // onPostExecute dismisses it.
        loader = ProgressDialog.show(ctx, "", ctx.getResources().getString(R.string.pridobivanjePodatkov), true);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (result != null && !result.isEmpty()) {
            // Exact string comparison against several fixed no-results replies, including one
            // preceded by a byte-order mark and the bare empty array "[]". Any other spelling, for
            // example with trailing whitespace, falls through to the parsing below.
            if (result.equals("V bazi ni podatkov o izpolnjenih anketah![]") || result.equals("V bazi ni podatkov o izpolnjenih anketah!") || result.equals("\uFEFFV bazi ni podatkov o izpolnjenih anketah![]") || result.equals("There are no completed surveys![]") || result.equals("[]")) {
                generalLib.dismissDialog(ctx, loader);
                alertNiRezultatov(ctx);
            } else {
                try {
                    // Only the first character is checked: a reply starting with "[" is treated as
                    // the result list without being parsed here. Anything else is parsed as a JSON
                    // object, and text that is neither makes JSONObject throw into the catch
                    // below.
                    if (String.valueOf(result.charAt(0)).equalsIgnoreCase("[")) {
                        if (ctx instanceof Dashboard) {
                            // If Dashboard is no longer in the foreground, the result is dropped
                            // without starting rezultati; the loader is still dismissed below.
                            if (((Dashboard) ctx).isActivityForeground) {
                                Intent rezultatiActivity = new Intent(ctx, rezultati.class);
                                rezultatiActivity.putExtra("naslov", naslov);
                                rezultatiActivity.putExtra("tip", tip);
                                rezultatiActivity.putExtra("idServer", idServer);
                                // The reply is stored in the DataHolder singleton, not in the
                                // intent, and is set before startActivity is called.
                                DataHolder.getInstance().setData(result);
                                ctx.startActivity(rezultatiActivity);
                                generalLib.finishNaprej(ctx, false);
                            }
                        } else if (ctx instanceof rezultati) {
                            ((rezultati) ctx).rezultatiLayout.removeAllViews();
                            ((rezultati) ctx).createRezultatiLayout(result);
                        }

                        generalLib.dismissDialog(ctx, loader);
                    } else {
                        generalLib.dismissDialog(ctx, loader);
                        JSONObject data = new JSONObject(result);
                        if(data.has("error")) {
                            // The error is reported as a crash only when otherErrors returns false
                            // for its code.
                            if(!generalLib.otherErrors(ctx, data.getString("error")))
                                generalLib.reportCrash(new Exception("RezultatiPoizvedba onPostExecute() has error: " + data.getString("error")), null);
                        } else {
                            generalLib.reportCrash(new Exception("RezultatiPoizvedba onPostExecute() has unknown response: " + result), null);
                        }
                    }
                } catch (JSONException e) {
                    generalLib.dismissDialog(ctx, loader);
                    Log.e("hitra1ka", "RezultatiPoizvedba onPostExecute(): " + e);
                    // The raw reply is passed along with the exception, so the text that failed to
                    // parse is included in the report.
                    generalLib.reportCrash(e, result);
                }
            }
        } else {
            generalLib.dismissDialog(ctx, loader);
            // A null or empty reply lands here. That includes the case where doInBackground found
            // no stored user and already sent the user to vpis.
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
                // When the stored password equals the special_login_key resource, it is sent under
                // special_login instead of password.
                if (data[1].equals(ctx.getString(R.string.special_login_key)))
                    jsonLogin.put("special_login", data[1]);
                else
                    jsonLogin.put("password", data[1]);

                jsonFinal.put("Login", jsonLogin);
            } catch (JSONException e) {
                // A failed put only prints the stack trace, and the request is still sent with
                // whatever jsonFinal holds by then.
                e.printStackTrace();
            }

            return ServerCommunication.PostRezultati(ctx, jsonFinal, idServer);
        } else {
            Intent intent = new Intent(ctx, vpis.class);
            ctx.startActivity(intent);
            generalLib.finishNazaj(ctx);
            return null;
        }
    }

    /**
     * Static and taking any Context, so the dialog can be shown without a task instance.
     */
    public static void alertNiRezultatov(Context context) {
        final AlertDialog myDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.niRezultatov)
                .setNegativeButton(R.string.vredu, null)
                .create();

        // The negative button is looked up in onShow, once the dialog is shown, and its click
        // listener is replaced with one that only dismisses the dialog.
        myDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                Button vredu = myDialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE);
                vredu.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        myDialog.dismiss();
                    }
                });
            }
        });
        myDialog.show();
        // brandAlertDialog runs after show(), when the dialog's views exist.
        generalLib.brandAlertDialog(myDialog);
    }
}
