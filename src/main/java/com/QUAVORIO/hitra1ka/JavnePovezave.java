/*
 * Lists the public links of one server item, identified by the "id" extra, and lets the user add
 * or delete them. onCreate wires the add button and starts getLinks, which fills seznam with one
 * inflated row per link. getLinks, deleteLink and addLink share one pattern: a progress dialog, a
 * background POST whose body carries the stored login, then JSON parsing on the UI thread.
 * Choosing a type in DialogAddPovezave runs addLink, which clears seznam and reruns getLinks on
 * success. deleteLink removes only its own row.
 */
package com.QUAVORIO.hitra1ka;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.QUAVORIO.hitra1ka.Libs.generalLib;
import com.QUAVORIO.hitra1ka.System.Database;
import com.QUAVORIO.hitra1ka.System.Network;
import com.QUAVORIO.hitra1ka.System.ServerCommunication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JavnePovezave extends AppCompatActivity {
    /**
     * Empty-state text; it is shown when there are no links and hidden while seznam has rows.
     */
    TextView txtniPovezav;
    /**
     * Taken from the "id" extra; every request sends it, and it is part of every link URL.
     */
    String idServer;
    /**
     * Taken from the "ime" extra; it is used only as share text for generalLib.deliPreko.
     */
    String ime;
    /**
     * Row container: getLinks appends to it, deleteLink removes single rows and addLink empties it
     * before reloading.
     */
    LinearLayout seznam;
    View.OnClickListener addClick = new View.OnClickListener() {
        public void onClick(View v) {
            showLinksDialog();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.javne_povezave);

        // getExtras is used without a null check, so the starting intent must carry extras with
        // "id" and "ime".
        Bundle extras = getIntent().getExtras();
        idServer = extras.getString("id");
        ime = extras.getString("ime");
        
        seznam = (LinearLayout) findViewById(R.id.listPovezve);
        txtniPovezav = (TextView) findViewById(R.id.text_ni_povezav);

        ImageButton addButton = (ImageButton) findViewById(R.id.buttonAdd);
        addButton.setOnClickListener(addClick);

        // Loading starts right away; rows and the empty-state text are only set once the reply
        // arrives in onPostExecute.
        new getLinks().execute();
    }

    /**
     * The listener passed to the dialog gets the chosen type and subtype and turns them into an
     * addLink request. Branding is applied after show().
     */
    private void showLinksDialog(){
        DialogAddPovezave dialog = new DialogAddPovezave(this, new tipPovezaveOnClickListener());
        dialog.setTitle(R.string.izberiTipPovezave);
        dialog.show();

        generalLib.brandAlertDialog(dialog);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // Only the up button is acted on, but every item returns true, so all selections count as
        // consumed.
        if (itemId == android.R.id.home) {
            nazaj();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        nazaj();
    }

    /**
     * Both the back key and the up button come here; the activity closes only when the
     * connectivity check passes, otherwise it stays open.
     */
    private void nazaj() {
        if(Network.checkMobileInternet(this, true)) {
            generalLib.finishNazaj(this);
        }
    }

    private class getLinks extends AsyncTask<Object,Object,String> {
        Activity ctx = JavnePovezave.this;
        ProgressDialog loader;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Indeterminate, non-cancelable progress dialog; onPostExecute dismisses it on every
            // branch.
            loader = ProgressDialog.show(ctx, "", ctx.getResources().getString(R.string.pridobivanjePodatkov), true);
	    }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Reply cases: null or empty means a server failure (toast, then leave). "[]" means no
            // links. A reply starting with "[" is the link array. Anything else is parsed as an
            // error object.
            if(result != null && !result.isEmpty()) {
                if(result.equals("[]")) {
                    generalLib.dismissDialog(ctx, loader);
                    if (seznam != null) {
                        seznam.setVisibility(View.GONE);
                    }

                    txtniPovezav.setVisibility(View.VISIBLE);
                    // With no links, the add dialog opens automatically so the user can create the
                    // first one.
                    showLinksDialog();
                } else {
                    try {
                        // Only the first character tells the array reply from an object reply; an
                        // object reply goes to the else branch.
                        if (String.valueOf(result.charAt(0)).equalsIgnoreCase("[")) {
                            JSONArray jLinks = new JSONArray(result);
                            for (int i = 0; i < jLinks.length(); i++) {
                                seznam.setVisibility(View.VISIBLE);
                                txtniPovezav.setVisibility(View.GONE);

                                final View povezavaLay = getLayoutInflater().inflate(R.layout.list_item_povezava, null);

                                JSONObject jLink = jLinks.getJSONObject(i);
                                final String hash = jLink.getString("hash");
                                String komentar = jLink.getString("comment");
                                String naslov;
                                // The title defaults to the "data" resource or to empty, and the
                                // switch below overrides it for four known modes. For example,
                                // page "data" with m "charts" shows the charts title, and an
                                // unknown mode keeps the default.
                                if (jLink.getString("page").equals("data")) {
                                    naslov = getResources().getString(R.string.podatki);
                                } else {
                                    naslov = "";
                                }
                                String addDate = jLink.getString("add_date");
                                String email = jLink.getString("email");
                                JSONObject jProperties = jLink.getJSONObject("properties");
                                String mode = jProperties.getString("m");

                                switch (mode) {
                                    case "descriptor":
                                        naslov = getResources().getString(R.string.descriptor);
                                        break;
                                    case "frequency":
                                        naslov = getResources().getString(R.string.frequency);
                                        break;
                                    case "sumarnik":
                                        naslov = getResources().getString(R.string.sumarnik);
                                        break;
                                    case "charts":
                                        naslov = getResources().getString(R.string.charts);
                                        break;
                                }

                                ((TextView) povezavaLay.findViewById(R.id.textNaslovPovezave)).setText(naslov);
                                // A final copy is needed because the click listeners below capture
                                // it.
                                final String naslovPovezave = naslov;

                                TextView povKomentar = (TextView) povezavaLay.findViewById(R.id.povKomentar);
                                // An empty comment hides its whole table row instead of showing a
                                // blank value.
                                if (!komentar.equals("")) {
                                    povKomentar.setText(komentar);
                                } else {
                                    TableRow povKomentarRow = (TableRow) povezavaLay.findViewById(R.id.povKomentarRow);
                                    povKomentarRow.setVisibility(View.GONE);
                                }
                                TextView povURL = (TextView) povezavaLay.findViewById(R.id.povUrl);
                                // Built as server_url + medLinkHash + idServer + "/" + hash + "/".
                                // With idServer "42" and hash "abc", it ends in "42/abc/".
                                final String hashURL = getResources().getString(R.string.server_url) +
                                        getResources().getString(R.string.medLinkHash) + idServer + "/" + hash + "/";
                                SpannableString podcrtanURL = new SpannableString(hashURL);
                                // The underline spans the whole URL so it reads as a tappable
                                // link.
                                podcrtanURL.setSpan(new UnderlineSpan(), 0, hashURL.length(), 0);
                                povURL.setText(podcrtanURL);
                                povURL.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // A tap reports an event with the link title. It then
                                        // opens WebInformacije with the URL in the "link" extra,
                                        // but only when the connectivity check passes.
                                        // finishNaprej then closes this activity.
                                        generalLib.createAndReportEvent(JavnePovezave.this,
                                                getString(R.string.fe_type_javne_povezave_click_link),
                                                naslovPovezave, null);
                                        Intent i = new Intent(ctx, WebInformacije.class);
                                        i.putExtra("link", hashURL);
                                        if (Network.checkMobileInternet(ctx, true)) {
                                            startActivity(i);
                                            generalLib.finishNaprej(ctx, false);
                                        }
                                    }
                                });
                                povURL.setOnLongClickListener(new View.OnLongClickListener() {
                                    @Override
                                    public boolean onLongClick(View v) {
                                        // A long press copies the URL. Returning true consumes the
                                        // press, so the tap handler does not also fire.
                                        generalLib.kopirajVOdlozisce(ctx, hashURL);
                                        return true;
                                    }
                                });
                                ((TextView) povezavaLay.findViewById(R.id.povDatum)).setText(addDate);
                                ((TextView) povezavaLay.findViewById(R.id.povUstvaril)).setText(email);

                                ImageButton bPovezava = (ImageButton) povezavaLay.findViewById(R.id.deliPovezava);
                                bPovezava.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Shares the URL together with ime and the row title.
                                        generalLib.deliPreko(ctx, hashURL, ime, 99, naslovPovezave);
                                    }
                                });
                                ImageButton bFacebook = (ImageButton) povezavaLay.findViewById(R.id.facebookPovezava);
                                bFacebook.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        generalLib.shareOnFacebook(ctx, hashURL);
                                    }
                                });
                                ImageButton bIzbrisi = (ImageButton) povezavaLay.findViewById(R.id.izbrisiPovezava);
                                bIzbrisi.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The row view is handed over so that a successful delete
                                        // removes exactly this row from seznam.
                                        new deleteLink(hash, povezavaLay).execute();
                                    }
                                });
                                seznam.addView(povezavaLay);
                            }
                        } else {
                            // Object reply: an "error" is first offered to otherErrors, and only
                            // unhandled errors are reported. A reply without "error" is reported
                            // as unknown.
                            generalLib.dismissDialog(ctx, loader);

                            JSONObject message = new JSONObject(result);
                            if(message.has("error")) {
                                if(!generalLib.otherErrors(ctx, message.getString("error"))) {
                                    generalLib.reportCrash(new Exception("getLinks onPostExecute() has error: " + message.getString("error")), null);
                                }
                            } else {
                                generalLib.reportCrash(new Exception("getLinks onPostExecute() has unknown response: " + result), null);
                            }
                        }
                    } catch (JSONException e) {
                        // Malformed JSON is logged and reported together with the raw reply. Rows
                        // added before the failure stay in seznam.
                        Log.e("hitra1ka", "getLinks onPostExecute(): " + e);
                        generalLib.reportCrash(e, result);
                    }
                }
            } else {
                generalLib.dismissDialog(ctx, loader);
                Toast.makeText(ctx, ctx.getText(R.string.general_remote_server_error).toString(), Toast.LENGTH_LONG).show();
                // With no usable reply the screen cannot show anything, so it leaves through
                // nazaj, subject to the same connectivity check.
                nazaj();
            }
            // Final dismiss for every branch. The array branch dismisses the loader nowhere else.
            generalLib.dismissDialog(ctx, loader);
        }

        @Override
        protected String doInBackground(Object... params) {
            // Reads the stored username and password columns; a null result means no user is
            // saved.
            String userInfo[] = Database.getData(ctx, "uporabnik",
                    new String[] {"uporabnisko_ime", "geslo"}, null);
            if(userInfo != null) {
                JSONObject data = new JSONObject();
                JSONObject loginData = new JSONObject();
                try {
                    loginData.put("username", userInfo[0]);

                    // When the stored password equals the special_login_key resource, it is sent
                    // under "special_login" instead of "password".
                    if(userInfo[1].equals(ctx.getString(R.string.special_login_key))) {
                        loginData.put("special_login", userInfo[1]);
                    } else {
                        loginData.put("password", userInfo[1]);
                    }
                    data.put("Login", loginData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return ServerCommunication.PostJavnePovezave(ctx, data, idServer);
            } else {
                // With no saved user, the task opens vpis and finishes this activity. The null
                // return then reaches onPostExecute as a server error.
                Intent i = new Intent(ctx, vpis.class);
                ctx.startActivity(i);
                generalLib.finishNazaj(ctx);
            }
            return null;
        }
    }

    /**
     * Deletes one link by hash on the server and, on success, removes its row from seznam.
     */
    private class deleteLink extends AsyncTask<Object,Object,String> {
        Activity ctx = JavnePovezave.this;
        String hash;
        ProgressDialog loader;
        View povezavaLay;

        private deleteLink(String hash, View povezavaLay) {
            this.hash = hash;
            this.povezavaLay = povezavaLay;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loader = ProgressDialog.show(ctx, "", ctx.getResources().getString(R.string.pridobivanjePodatkov), true);
	    }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            generalLib.dismissDialog(ctx, loader);
            if(result != null) {
                try {
                    JSONObject message = new JSONObject(result);
                    // A "note" key marks success; only then is the row removed.
                    if(message.has("note")) {
                        Toast.makeText(ctx, ctx.getText(R.string.link_izbrisan).toString(), Toast.LENGTH_LONG).show();

                        seznam.removeView(povezavaLay);
                        // When the last row is gone, the empty-state text is shown again.
                        if(seznam.getChildCount() < 1) {
                            TextView txtiPovezav = (TextView) findViewById(R.id.text_ni_povezav);
                            txtiPovezav.setVisibility(View.VISIBLE);
                        }
                    } else if(message.has("error")) {
                        if(!generalLib.otherErrors(ctx, message.getString("error"))) {
                            generalLib.reportCrash(new Exception("deleteLink onPostExecute() has error: " + message.getString("error")), null);
                        }
                    } else {
                        generalLib.reportCrash(new Exception("deleteLink onPostExecute() has unknown response: " + result), null);
                    }
                } catch (JSONException e) {
                    Log.e("hitra1ka", "deleteLink onPostExecute(): " + e);
                    generalLib.reportCrash(e, result);
                }
            } else {
                // Unlike getLinks, a failed delete only shows a toast and keeps the screen open.
                Toast.makeText(ctx, ctx.getText(R.string.general_remote_server_error).toString(), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected String doInBackground(Object... params) {
            String userInfo[] = Database.getData(ctx, "uporabnik",
                    new String[] {"uporabnisko_ime", "geslo"}, null);
            if(userInfo != null) {
                JSONObject data = new JSONObject();
                JSONObject loginData = new JSONObject();
                try {
                    loginData.put("username", userInfo[0]);

                    if(userInfo[1].equals(ctx.getString(R.string.special_login_key))) {
                        loginData.put("special_login", userInfo[1]);
                    } else {
                        loginData.put("password", userInfo[1]);
                    }
                    // The body is {"Login": {...}, "hash": hash}, which tells the server which
                    // link to delete.
                    data.put("Login", loginData).put("hash", hash);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return ServerCommunication.PostDeleteLink(ctx, data, idServer);
            } else {
                Intent i = new Intent(ctx, vpis.class);
                ctx.startActivity(i);
                generalLib.finishNazaj(ctx);
            }
            return null;
        }
    }
    
    /**
     * Receives the type and subtype chosen in DialogAddPovezave. It reports them as "tip_podtip"
     * and starts addLink with both values.
     */
    private class tipPovezaveOnClickListener implements DialogAddPovezave.OnClickListener {
        @Override
        public void Click(String tip, String podtip) {
            generalLib.createAndReportEvent(JavnePovezave.this,
                    getString(R.string.fe_type_javne_povezave_choose),
                    tip + "_" + podtip, null);
            new addLink(tip, podtip).execute();
        }
    }

    /**
     * Creates a link of the chosen type on the server; tip is sent as "a" and podtip as "m".
     */
    private class addLink extends AsyncTask<Object,Object,String> {
        Activity ctx = JavnePovezave.this;
        ProgressDialog loader;
        String akcija;
        String modul;

        private addLink(String akcija, String modul) {
            this.akcija = akcija;
            this.modul = modul;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loader = ProgressDialog.show(ctx, "", ctx.getResources().getString(R.string.pridobivanjePodatkov), true);
	    }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            generalLib.dismissDialog(ctx, loader);
            if(result != null) {
                try {
                    JSONObject message = new JSONObject(result);
                    if(message.has("note")) {
                        Toast.makeText(ctx, ctx.getText(R.string.link_dodan).toString(), Toast.LENGTH_LONG).show();

                        if(seznam != null) {
                            // The list is emptied before reloading, because getLinks only appends
                            // rows and would otherwise duplicate the existing ones.
                            seznam.removeAllViews();
                        }
                        new getLinks().execute();
                    } else if(message.has("error")) {
                        if(!generalLib.otherErrors(ctx, message.getString("error"))) {
                            generalLib.reportCrash(new Exception("deleteLink onPostExecute() has error: " + message.getString("error")), null);
                        }
                    } else {
                        generalLib.reportCrash(new Exception("deleteLink onPostExecute() has unknown response: " + result), null);
                    }
                } catch (JSONException e) {
                    Log.e("hitra1ka", "deleteLink onPostExecute(): " + e);
                    generalLib.reportCrash(e, result);
                }
            } else {
                // A null reply, from a network failure or a missing login, shows the generic
                // server error; the screen stays open.
                Toast.makeText(ctx, ctx.getText(R.string.general_remote_server_error).toString(), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected String doInBackground(Object... params) {
            String userInfo[] = Database.getData(ctx, "uporabnik",
                    new String[] {"uporabnisko_ime", "geslo"}, null);
            if(userInfo != null) {
                JSONObject data = new JSONObject();
                JSONObject loginData = new JSONObject();
                try {
                    loginData.put("username", userInfo[0]);

                    if(userInfo[1].equals(ctx.getString(R.string.special_login_key))) {
                        loginData.put("special_login", userInfo[1]);
                    } else {
                        loginData.put("password", userInfo[1]);
                    }
                    data.put("Login", loginData);
                    // The Login object and the two choice fields travel together in one body to
                    // PostAddLink.
                    data.put("a", akcija);
                    data.put("m", modul);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return ServerCommunication.PostAddLink(ctx, data, idServer);
            } else {
                Intent i = new Intent(ctx, vpis.class);
                ctx.startActivity(i);
                generalLib.finishNazaj(ctx);
            }
            return null;
        }
    }
}
