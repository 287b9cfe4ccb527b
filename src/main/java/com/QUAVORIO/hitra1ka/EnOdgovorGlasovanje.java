/*
 * Shows one voting, a survey with a single question, and lets the user publish it from the action
 * bar. onCreate reads the id and hideMenu from the intent, then starts getVoting, which sends the
 * stored login and fills the title, question text and answer rows. Tapping the title or question
 * row calls generalLib.layoutClickDialog with an updateVoting task. That task sends both texts and
 * restores the old text on failure. survey_link and the question ids hold values only after
 * getVoting finishes. switchAB exists only when the menu was built with hideMenu false.
 */
package com.QUAVORIO.hitra1ka;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.QUAVORIO.hitra1ka.Libs.generalLib;
import com.QUAVORIO.hitra1ka.Libs.vprasanjaLib;
import com.QUAVORIO.hitra1ka.System.Database;
import com.QUAVORIO.hitra1ka.System.Network;
import com.QUAVORIO.hitra1ka.System.ServerCommunication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * sl: podrobnosti glasovanja z edinim enim odgovorom
 */
public class EnOdgovorGlasovanje extends AppCompatActivity {

    /**
     * Title and question text views. updateVoting reads both in onPreExecute, so their text at
     * that moment is what gets sent.
     */
    TextView naslov,besevpr;
    LinearLayout odgovoriGroup;

    /**
     * id_glasovanja comes from the "id_vprasalnika" extra and stays null when the intent has no
     * extras. survey_link is set by getVoting and used by the preview item.
     */
    String id_glasovanja, survey_link;
    /**
     * Publish toggle found in the first menu item's action view. It is assigned only when hideMenu
     * is false, so it stays null when the menu is hidden.
     */
    ToggleButton switchAB;


    /**
     * Read from the "hideMenu" extra. False gives the editing menu with the publish toggle; true
     * keeps only the results item.
     */
    boolean hideMenu = false;
    /**
     * Page id and id of the first question, filled in by getVoting from questions[0].
     */
    int last_gru_id;
    int id_vprasanja;

    //klik na naslov
    View.OnClickListener layoutNaslovClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The updateVoting task is built here with the title's current text, so a failed save
            // can write this exact text back into naslov.
            generalLib.layoutClickDialog(EnOdgovorGlasovanje.this,getText(R.string.spremembaNaslova).toString(),naslov,true,
                    new updateVoting(naslov, naslov.getText().toString()));
        }
    };

    //klik na besedilo
    View.OnClickListener layoutBesediloClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Same pattern as the title, but for the question text and with false as the fourth
            // argument. The task captures besevpr's text as it is before the change.
            generalLib.layoutClickDialog(EnOdgovorGlasovanje.this,getText(R.string.spremembaBesedilaVprasanja).toString(),besevpr,
                    false, new updateVoting(besevpr, besevpr.getText().toString()));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.glasovanjeenodgovor);
        this.getSupportActionBar();

        odgovoriGroup =  findViewById(R.id.optionsGroup);
        besevpr =  findViewById(R.id.grBeseVpr);
        naslov =  findViewById(R.id.grnaslov);

        RelativeLayout relLayNaslov = findViewById(R.id.layoutNaslov);
        // The surrounding row takes the click, so a tap anywhere in the title area starts the
        // title change.
        relLayNaslov.setOnClickListener(layoutNaslovClick);

        RelativeLayout relLayUvod = findViewById(R.id.layoutUvod);
        relLayUvod.setOnClickListener(layoutBesediloClick);

        Bundle extras = getIntent().getExtras();
        // Without extras, id_glasovanja stays null and hideMenu stays false.
        if (extras != null) {
            id_glasovanja = extras.getString("id_vprasalnika");
            hideMenu = extras.getBoolean("hideMenu");
        }

        // The fetch starts only after the views above are found, because its onPostExecute writes
        // into them.
        new getVoting().execute();
    }

    /**
     * sl: prikazal bo dialog, s katerim potrdimo objavo glasovanja (shrani, preklici, objavi)
     */
    private void objaviDialog(){
        // The buttons get null listeners here and real ones in onShow, since getButton returns the
        // buttons only once the dialog is shown. Attaching the listeners directly also skips the
        // automatic dismiss, so each handler decides when to close.
        final AlertDialog myDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.objavaOpozorilo)
                .setPositiveButton(R.string.gumbObjavi, null)
                .setNeutralButton(R.string.preklici, null)
                .setNegativeButton(R.string.shrani, null)
                .setMessage(R.string.objavaOpozoriloText)
                .create();
        myDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                // The shrani-labelled button leaves the screen and closes the dialog only when the
                // network check passes; otherwise the dialog stays open.
                myDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if(Network.checkMobileInternet(EnOdgovorGlasovanje.this,true)){
                            generalLib.finishNazaj(EnOdgovorGlasovanje.this);
                            myDialog.dismiss();
                        }
                    }
                });

                myDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        myDialog.dismiss();
                    }
                });

                // Checking the toggle triggers switchABClick, which starts the activation request.
                // This needs switchAB set, which happens only when the menu was built with
                // hideMenu false.
                myDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        //track the event
                        generalLib.createAndReportEvent(EnOdgovorGlasovanje.this,
                                        getString(R.string.fe_type_activate_voting),
                                        getString(R.string.fe_name_activate_voting_check_bottom), null);
                        //close dialog
                        myDialog.dismiss();
                        //turn on the toggle switch
                        switchAB.setChecked(true);
                    }
                });
            }
        });

        myDialog.show();

        // Runs after show, when the dialog's buttons exist.
        generalLib.brandAlertDialog(myDialog);
    }

    @Override
    public void onBackPressed() {
        nazaj();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        // Inflating into the given menu must come before the getItem calls below, which address
        // items by position.
        inflater.inflate(R.menu.vprasalnik_menu, menu);

        // Items are addressed by position in vprasalnik_menu. Index 0 holds the publish toggle,
        // and the inline notes name indexes 1 to 5. Reordering the menu resource changes which
        // items these calls hide.
        MenuItem menuItem = menu.getItem(0);

        // Editing mode pins the toggle to the bar and hides the results and links items. The other
        // mode pins the results item and hides everything else.
        if(!hideMenu){
            menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
            //get the objava checkbox
            switchAB = menuItem.getActionView().findViewById(R.id.switchAB);
            // One view with two listeners: the checked-change listener sends the activation, and
            // the click listener only logs an event.
            switchAB.setOnCheckedChangeListener(switchABClick);
            switchAB.setOnClickListener(switchABClickListener);

            menu.getItem(5).setVisible(false);//dostop do rezultatov
            menu.getItem(3).setVisible(false);//dodaj povezave
        } else{
            menu.getItem(5).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menuItem.setVisible(false);//objava
            menu.getItem(1).setVisible(false);//kopiraj
            menu.getItem(2).setVisible(false);//izbrisi
            menu.getItem(3).setVisible(false);//dodaj povezave
            menu.getItem(4).setVisible(false);//gdpr info
        }

        return true;
    }

    /**
     * sl: event listener za toogle gumb v nastavitvah
     */
    CompoundButton.OnCheckedChangeListener switchABClick = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Only switching on is handled; unchecking sends nothing. The task receives the
            // button, this same listener, the id and the value 1.
            if(isChecked) {
                new posljiSprememboAktivacije(EnOdgovorGlasovanje.this, id_glasovanja, 1, buttonView, switchABClick, true, 0, 0).execute();
            }
        }
    };

    /**
     * sl: zabelezi klik na toggle gumb v menu bar-u
     */
    View.OnClickListener switchABClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            //track the event
            generalLib.createAndReportEvent(EnOdgovorGlasovanje.this,
                    getString(R.string.fe_type_activate_voting),
                    getString(R.string.fe_name_activate_voting_activate), null);
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow and the shrani item both just call nazaj; neither sends a separate
        // request.
        switch (item.getItemId()) {
            case android.R.id.home:
                nazaj();
                break;
            case R.id.shrani: // saves and goes back
                nazaj();
                break;
            case R.id.izbrisi:
                // Delete, copy and preview each run only when Network.checkMobileInternet returns
                // true.
                if(Network.checkMobileInternet(this,true))
                    anketa.izbrisiDialog(this, id_glasovanja);
                break;
            case R.id.kopiraj:
                if(Network.checkMobileInternet(this,true))
                    new anketa.copySurvey(this,id_glasovanja, true, 0).execute();
                break;
            case R.id.preview:
                if(Network.checkMobileInternet(this,true))
                    generalLib.resevanjeVprasalnika(this, survey_link + getString(R.string.preview_link), naslov.getText().toString(), true);
                break;
            case R.id.gdpr:
                anketa.infoGDPRDialog(EnOdgovorGlasovanje.this);
                break;
        }

        // Returns true for every item, including ids not listed above.
        return true;
    }

    @Override
    protected boolean onPrepareOptionsPanel(View view, Menu menu) {
        // generalLib adjusts the menu before the panel opens; the superclass result is still
        // returned.
        generalLib.OnPrepareOptionsPanel(menu);
        return super.onPrepareOptionsPanel(view, menu);
    }
    /**
     * back press method to properly close this activity
     */
    private void nazaj(){
        // If the network check fails, nothing happens and the screen stays open.
        if(Network.checkMobileInternet(EnOdgovorGlasovanje.this,true)){
            generalLib.finishNazaj(this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On finger lift with an EditText focused, a touch outside the field's parent clears its
        // focus and hides the keyboard. For example, tapping the answer list while editing removes
        // focus from the field. A tap inside the parent's visible rectangle leaves focus alone.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            View v = getCurrentFocus();
            if ( v instanceof EditText) {
                View parent = null;
                // Only a View parent can be measured; otherwise parent stays null and the touch is
                // passed on unchanged.
                if(v.getParent() != null)
                    parent = (View)v.getParent();
                if(parent != null){
                    Rect outRect = new Rect();
                    parent.getGlobalVisibleRect(outRect);
                    if (!outRect.contains((int)event.getRawX(), (int)event.getRawY())) {
                        v.clearFocus();
                        RelativeLayout layout = findViewById(R.id.topLay);
                        // Focus moves to topLay so that no text field keeps it after clearFocus.
                        layout.requestFocus();

                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if(imm != null)
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            }
        }
        // The event is always dispatched, so the tap still reaches the view under it.
        return super.dispatchTouchEvent( event );
    }

    /**
     * sl: posodobi vprasalnik na strezniku
     */
    private class updateVoting extends AsyncTask<String, String, String> {

        /**
         * The view being changed and its text before the change. onPostExecute writes origBesed
         * back on an error reply, an unknown reply, a parse failure or a null result.
         */
        TextView textViewToChange;
        ProgressDialog loader;
        String origBesed;
        /**
         * Both texts are captured in onPreExecute on the UI thread, so doInBackground works only
         * with these strings.
         */
        String snaslov,sbesevpr;

        private updateVoting(TextView textViewToChange, String origBesed) {
            this.textViewToChange = textViewToChange;
            this.origBesed = origBesed;
        }

        @Override
        protected void onPreExecute(){
            // Shown before the request and closed first thing in onPostExecute, whatever the
            // outcome.
            loader = ProgressDialog.show(EnOdgovorGlasovanje.this, "", getText(R.string.progressObjava).toString(), true);
            snaslov = naslov.getText().toString();
            sbesevpr = besevpr.getText().toString();
        }

        @Override
        protected String doInBackground(String... strings) {
            // The request always carries both title and que_title, whichever of the two was
            // changed.
            JSONObject jsonObject = new JSONObject(); // json za updejt
            try {
                jsonObject.put("title",snaslov);
                jsonObject.put("que_title",sbesevpr);

                // use database tools file to get this
                String[] userloginarray = Database.getData(EnOdgovorGlasovanje.this, "uporabnik", new String[]{"uporabnisko_ime", "geslo"}, null);
                // No stored login: returning null skips the request, and onPostExecute shows the
                // server error toast and restores the old text.
                if (userloginarray == null) {
                    return null;
                }

                // dodajanje podatkov v json
                JSONObject loginjson = new JSONObject(); // json za pridobit logindata
                loginjson.put("username", userloginarray[0]); //dodajanje podatkov v login json
                // A stored password equal to special_login_key is sent under "special_login"; any
                // other value goes under "password".
                if (userloginarray[1].equals(getString(R.string.special_login_key))) {
                    loginjson.put("special_login", userloginarray[1]);
                } else {
                    loginjson.put("password", userloginarray[1]);
                }
                jsonObject.put("Login", loginjson);//dodajanje v array json
            } catch (JSONException e) {
                // A JSONException is only printed, and the request below is still sent with
                // whatever fields were added before it.
                e.printStackTrace();
            }

            //poslji strezniku
            return ServerCommunication.PostUpdateSurvey(EnOdgovorGlasovanje.this, jsonObject,id_glasovanja);
        }

        @Override
        protected void onPostExecute(String surveyResult){
            generalLib.dismissDialog(EnOdgovorGlasovanje.this, loader);
            if(surveyResult != null){
                try {
                    JSONObject jsonObject = new JSONObject(surveyResult); //accepted
                    // A reply containing "note" counts as success and keeps the new text. A reply
                    // with "error", or any other reply, restores origBesed.
                    if(jsonObject.has("note")){
                    }
                    else if(jsonObject.has("error")){//error
                        // An error also goes to reportCrash only when otherErrors returns false.
                        if(!generalLib.otherErrors(EnOdgovorGlasovanje.this, jsonObject.getString("error"))){
                            generalLib.reportCrash(new Exception("updateVoting onPostExecute() has error: "+jsonObject.getString("error")), null);
                        }
                        textViewToChange.setText(origBesed);
                    }
                    else{
                        generalLib.reportCrash(new Exception("updateVoting onPostExecute() has unknown response: "+surveyResult), null);
                        textViewToChange.setText(origBesed);
                    }

                } catch (JSONException e) {
                    Log.e("hitra1ka", "updateVoting onPostExecute(): "+e);
                    generalLib.reportCrash(e, surveyResult);
                    textViewToChange.setText(origBesed);
                }
            }
            else{
                //prikazi napako streznika
                Toast.makeText(EnOdgovorGlasovanje.this,
                        EnOdgovorGlasovanje.this.getText(R.string.general_remote_server_error).toString(),
                        Toast.LENGTH_LONG).show();

                textViewToChange.setText(origBesed);
            }
        }
    }



    /**
     * Class responsible async transactions to get all questions and answers of this/selected voting.
     * The script returns JSONObject
     */
    private class getVoting extends AsyncTask<Object, Object, String> {

        ProgressDialog loader;

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            // Stays on screen until the final dismissDialog call at the end of onPostExecute.
            loader = ProgressDialog.show(EnOdgovorGlasovanje.this, "", getText(R.string.pridobivanjePodatkov).toString(), true);
        }

        @Override
        protected void onPostExecute(String surveyResult){
            super.onPostExecute(surveyResult);
            // Both null and an empty string count as a failed fetch.
            if(surveyResult != null && !surveyResult.equals("")){
                try {
                    JSONObject jsonObject = new JSONObject(surveyResult); //accepted
                    // A reply containing "title" is taken as the survey. Otherwise the reply is
                    // handled as an error or an unknown response.
                    if(jsonObject.has("title")){
                        naslov.setText(jsonObject.getString("title"));
                        // Without a "link" field, the URL is built as server_url + medLinkInId +
                        // the voting id.
                        if(jsonObject.has("link"))
                            survey_link = jsonObject.getString("link");
                        else //compute link
                            survey_link = getString(R.string.server_url) + getString(R.string.medLinkInId) + id_glasovanja;

                        int array_size [] = new int [2];
                        JSONArray jsonQuestionArray = jsonObject.getJSONArray("questions");
                        // only the first question is used

                        JSONObject questionObject =  new JSONObject(jsonQuestionArray.getJSONObject(0).toString());

                        // Only questions[0] is read. An empty questions array throws JSONException
                        // and ends in the catch below, leaving the views unfilled.
                        last_gru_id = questionObject.getInt("page_id");
                        id_vprasanja = questionObject.getInt("id");
                        besevpr.setText(questionObject.getString("title"));

                        JSONArray jsonAnswers = questionObject.getJSONArray("options");

                        array_size[0] = jsonAnswers.length();
                        array_size[1] = 2;
                        //answerArray is a multidimensional String array [n][2] : [n][0]=Title and [n][1]=id
                        String [][] answerArray = new String [array_size[0]][array_size[1]];
                        // Counts kept options and is the next free row in answerArray.
                        int stOdgovorov = 0;
                        for(int ii = 0; ii < jsonAnswers.length(); ii++){
                            JSONObject optionJsonObject = jsonAnswers.getJSONObject(ii);
                            // An option with "other" equal to 1 is dropped by shrinking the array
                            // by one row and keeping its first rows. Example with options A,
                            // other, B: three rows are made, A fills row 0, the other option cuts
                            // the array to two rows, and B fills row 1, giving [A, B].
                            if(optionJsonObject.getInt("other") != 1){
                                answerArray[stOdgovorov][0] = optionJsonObject.getString("title");
                                answerArray[stOdgovorov][1] = optionJsonObject.getString("id");
                                stOdgovorov++;
                            }
                            else{//remove from answerArray
                                String[][] newanswerArray = new String[answerArray.length - 1][2];
                                System.arraycopy(answerArray, 0, newanswerArray, 0, newanswerArray.length);
                                answerArray = newanswerArray;
                            }
                        }
                        // Passes the filtered rows, with title at [n][0] and id at [n][1], into
                        // odgovoriGroup, along with the voting id and the question id as a string.
                        vprasanjaLib.stancajOdgovore(EnOdgovorGlasovanje.this,
                                answerArray,odgovoriGroup,true,0, id_glasovanja, questionObject.getString("id"));

                    } else if(jsonObject.has("error")){
                        // The error path closes the loader here and again at the end of the
                        // method.
                        generalLib.dismissDialog(EnOdgovorGlasovanje.this, loader);
                        if(!generalLib.otherErrors(EnOdgovorGlasovanje.this, jsonObject.getString("error"))){
                            generalLib.reportCrash(new Exception("getVoting onPostExecute() has error: "+jsonObject.getString("error")), null);
                        }
                    } else {
                        generalLib.reportCrash(new Exception("getVoting onPostExecute() has unknown response: "+surveyResult), null);
                    }
                } catch (JSONException e) {
                    Log.e("hitra1ka", "getVoting onPostExecute(): "+e);
                    generalLib.reportCrash(e, surveyResult);
                }
            } else {
                // No reply at all: close the loader, show the server error toast and try to leave
                // through nazaj.
                generalLib.dismissDialog(EnOdgovorGlasovanje.this, loader);
                //prikazi obvestilo o napaki
                Toast.makeText(EnOdgovorGlasovanje.this,
                        EnOdgovorGlasovanje.this.getText(R.string.general_remote_server_error).toString(),
                        Toast.LENGTH_LONG).show();
                nazaj();
            }
            // Runs on every path, so the loader also closes after a successful fill or a parse
            // failure.
            generalLib.dismissDialog(EnOdgovorGlasovanje.this, loader);
        }

        @Override
        protected String doInBackground(Object... objects) {
            // use database tools file to get this
            String [] userloginarray = Database.getData(EnOdgovorGlasovanje.this, "uporabnik",new String[]{"uporabnisko_ime","geslo"},null);
            // Without a stored login, no request is made: the task opens vpis, finishes this
            // screen and returns "login error".
            if(userloginarray!=null){
                JSONObject jsonObject = new JSONObject(); // json za posiljanje
                JSONObject loginjson = new JSONObject(); // json za pridobit logindata
                try {
                    loginjson.put("username", userloginarray[0]); //dodajanje podatkov v login json
                    // Same rule as in updateVoting: the special login key goes under
                    // "special_login", and any other stored value goes under "password".
                    if (userloginarray[1].equals(getString(R.string.special_login_key))) {
                        loginjson.put("special_login", userloginarray[1]);
                    } else {
                        loginjson.put("password", userloginarray[1]);
                    }
                    jsonObject.put("Login", loginjson);//dodajanje v array json
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return ServerCommunication.PostGetSurvey(EnOdgovorGlasovanje.this, jsonObject,id_glasovanja);
            }
            else{
                Intent intent = new Intent(EnOdgovorGlasovanje.this,vpis.class);
                startActivity(intent);
                generalLib.finishNazaj(EnOdgovorGlasovanje.this);
                return "login error";
            }
        }
    }
}
