/*
 * Loads the signed-in user's surveys from the server in the background and shows them in a
 * ListView. doInBackground reads the stored username and credential from the local database and
 * posts them with limit and mobile_created. It turns each returned survey object into a string map
 * in the shared list field, then returns "OK", "empty", an error string or null. onPostExecute, on
 * the UI thread, branches on that string: it fills the list through createSeznam, toggles the
 * empty-message and list visibility, or reports the error, and then dismisses the progress dialog
 * opened in onPreExecute. Clicking a row reads hidden values back from the row's views to choose
 * the next screen.
 */
package com.QUAVORIO.hitra1ka;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.QUAVORIO.hitra1ka.Adapters.VprasalnikiSimpleAdapter;
import com.QUAVORIO.hitra1ka.Libs.generalLib;
import com.QUAVORIO.hitra1ka.System.Database;
import com.QUAVORIO.hitra1ka.System.Network;
import com.QUAVORIO.hitra1ka.System.ServerCommunication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Pridobi vse vprasalnike uporabnika
 */

class getSurveyList extends AsyncTask<Object, Object, String> {
    /**
     * Written only in doInBackground and read in onPostExecute; AsyncTask runs onPostExecute after
     * doInBackground returns, so the list is complete when it is bound. Each map holds one
     * survey's fields as strings, keyed by the names in createSeznam's from array.
     */
    List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    ProgressDialog loader;
    Activity ctx;
    private TextView text_ni_vprasalnikov;
    private View parent;
    ListView seznam;
    /**
     * Sent with the server request and, when equal to 1, passed to the adapter as a true flag.
     */
    private int mobile_created;
    private int limit;

    getSurveyList(Activity ctx, int mobile_created, int limit, TextView text_ni_vprasalnikov, ListView seznam, View parent) {
        this.ctx = ctx;
        this.mobile_created = mobile_created;
        this.limit = limit;
        this.text_ni_vprasalnikov = text_ni_vprasalnikov;//TextView
        this.seznam = seznam;// ListView kjer so vprasalniki
        this.parent = parent;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Non-cancelable indeterminate dialog; every path through onPostExecute ends by dismissing
        // it.
        this.loader = ProgressDialog.show(ctx, "", ctx.getResources().getString(R.string.pridobivanjePodatkov), true);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // null means either no stored user or no response from the server.
        if (result == null) { // server ni na voljo, ni interneta
            generalLib.dismissDialog(ctx, loader);
            Toast.makeText(ctx, ctx.getText(R.string.general_remote_server_error).toString(), Toast.LENGTH_LONG).show();
        } else if (result.equals("OK")) { // vse ok
            createSeznam(ctx, seznam, list, mobile_created);
            if (text_ni_vprasalnikov != null) {
                text_ni_vprasalnikov.setVisibility(View.GONE);
            }
            seznam.setVisibility(View.VISIBLE);
        } else if (result.equals("empty") || result.equals("[]")) {
            if (text_ni_vprasalnikov != null) {
                text_ni_vprasalnikov.setVisibility(View.VISIBLE);
            }
            if (parent != null) {
                parent.setVisibility(View.GONE);
            }
            seznam.setVisibility(View.GONE);
        } else {
            generalLib.dismissDialog(ctx, loader);
            // Any other string is a server error or an unparsed response; it is reported as a
            // crash only when otherErrors returns false.
            if (!generalLib.otherErrors(ctx, result)) {
                generalLib.reportCrash(new Exception("getSurveyList onPostExecute() has error: " + result), null);
            }
        }
        generalLib.dismissDialog(ctx, loader);
    }

    @Override
    protected String doInBackground(Object... params) {
        // data[0] is the username and data[1] the stored credential, in the order the columns are
        // requested; with no stored user the login screen opens and this activity is finished.
        String[] data = Database.getData(ctx, "uporabnik", new String[]{"uporabnisko_ime", "geslo"}, null);
        if (data == null) {
            Intent intent = new Intent(ctx, vpis.class);
            ctx.startActivity(intent);
            generalLib.finishNazaj(ctx);
            return null;
        }

        JSONObject push = new JSONObject();
        JSONObject login_username_geslo = new JSONObject();
        String response = null;
        try {
            login_username_geslo.put("username", data[0]);
            // A credential equal to the special_login_key resource is sent under "special_login"
            // instead of "password".
            if (data[1].equals(ctx.getString(R.string.special_login_key))) {
                login_username_geslo.put("special_login", data[1]);
            } else {
                login_username_geslo.put("password", data[1]);
            }
            push.put("Login", login_username_geslo);

            // The request body has the form {"Login": {"username": ..., "password" or
            // "special_login": ...}}.
            response = ServerCommunication.PostSeznamVsehVprasalnikov(ctx, push, null, limit, mobile_created);
            if (response == null) {
                return null;
            }
            JSONObject json = new JSONObject(response);
            // An "error" key takes precedence over the survey data, and its text becomes the
            // result.
            if (json.has("error")) {
                return json.getString("error");
            }
            JSONArray array_vprasalniki = json.getJSONArray("surveys");

            if (array_vprasalniki.length() > 0) {

                for (int i = 0; i < array_vprasalniki.length(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();

                    JSONObject jVprasalnik = new JSONObject(array_vprasalniki.getJSONObject(i).toString());
                    map.put("ime", generalLib.fromHtml(jVprasalnik.get("naslov").toString()).toString());
                    map.put("ustvarjeno", jVprasalnik.get("i_time").toString());
                    map.put("vprasanj", jVprasalnik.get("variables").toString());
                    map.put("id", jVprasalnik.get("id").toString());
                    map.put("tip", jVprasalnik.get("survey_type").toString());
                    map.put("mobile_created", jVprasalnik.get("mobile_created").toString());
                    map.put("enote", jVprasalnik.get("answers").toString());
                    // Example: answers 0 and active 0 store "-1". The click listener uses that
                    // value, together with mobile_created 1, to open a survey screen directly
                    // instead of the dashboard.
                    if (jVprasalnik.getInt("answers") == 0 && jVprasalnik.getInt("active") == 0) {
                        map.put("active", "-1");
                    } else {
                        map.put("active", jVprasalnik.get("active").toString());
                    }

                    // "00.00.00 0:00" marks a survey with no responses, so both the first and last
                    // response fields show the niOdgovorov text.
                    if (!jVprasalnik.get("v_time_last").toString().equals("00.00.00 0:00")) {
                        map.put("zadnjiv", jVprasalnik.get("v_time_last").toString());
                        map.put("prviv", jVprasalnik.get("v_time_first").toString());
                    } else {
                        map.put("zadnjiv", ctx.getResources().getString(R.string.niOdgovorov));
                        map.put("prviv", ctx.getResources().getString(R.string.niOdgovorov));
                    }
                    // Both duration values joined, for example "a - b" from trajanjeod a and
                    // trajanjedo b.
                    map.put("aktivnost", jVprasalnik.get("trajanjeod").toString() + " - " + jVprasalnik.get("trajanjedo").toString());
                    map.put("mobile_created", jVprasalnik.get("mobile_created").toString());


                    list.add(map);
                }
                return "OK";
            }
            return "empty";
        } catch (JSONException e) {
            Log.e("hitra1ka", "getSurveyList onPostExecute(): " + e);
            generalLib.reportCrash(e, response);
            generalLib.dismissDialog(ctx, loader);
            return response;
        }
    }

    private void createSeznam(final Activity ctx, ListView lista, List<HashMap<String, String>> podatki, int mobile_created) {

        // from[i] binds to view to[i], so both arrays must keep the same order and length. The id,
        // tip, active and mobile views hold the values the click listener reads back.
        String[] from = new String[]{"ime", "zadnjiv", "enote", "id", "vprasanj", "aktivnost", "prviv",
                "ustvarjeno", "tip", "active", "mobile_created"};

        int[] to = new int[]{R.id.litem_zgoraj, R.id.litem_spodaj, R.id.litem_enote, R.id.id, R.id.vprasanj,
                R.id.aktivnost, R.id.prviv, R.id.ustvarjeno, R.id.tip, R.id.active, R.id.mobile};


        VprasalnikiSimpleAdapter adapter = new VprasalnikiSimpleAdapter(ctx, podatki, R.layout.list_item_vsi_vprasalniki, from, to, (mobile_created == 1));
        lista.setAdapter(adapter);

        lista.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Klik listenerji
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position,
                                    long rowId) {
                v.setSelected(true);

                TextView active_tekst = (TextView) v.findViewById(R.id.active);
                TextView mobile_tekst = (TextView) v.findViewById(R.id.mobile);
                TextView tip = (TextView) v.findViewById(R.id.tip);
                TextView id = (TextView) v.findViewById(R.id.id);

                Intent nas;
                // The row's text is parsed with Integer.valueOf, so these views must hold integer
                // text.
                if (Integer.valueOf(mobile_tekst.getText().toString()) == 1 && Integer.valueOf(active_tekst.getText().toString()) == -1) {
                    // Type 0 opens EnOdgovorGlasovanje; any other type opens anketa.
                    if (Integer.valueOf(tip.getText().toString()) == 0) {
                        nas = new Intent(ctx, EnOdgovorGlasovanje.class);
                    } else {
                        nas = new Intent(ctx, anketa.class);
                    }
                } else {
                    // Every other row opens the dashboard, with active and mobile_created passed
                    // as int extras.
                    nas = new Intent(ctx, Dashboard.class);
                    nas.putExtra("active", Integer.valueOf(active_tekst.getText().toString()));
                    nas.putExtra("mobile_created", Integer.valueOf(mobile_tekst.getText().toString()));
                }

                nas.putExtra("id_vprasalnika", id.getText().toString());
                // The next screen starts, and this activity finishes, only when
                // checkMobileInternet returns true.
                if (Network.checkMobileInternet(ctx, true)) {
                    ctx.startActivity(nas);
                    generalLib.finishNaprej(ctx, false);
                }
            }
        });
    }
}
