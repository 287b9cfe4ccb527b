/*
 * Shows one survey for editing and keeps it in step with the server. onResume fetches the survey
 * with the stored login, then fills the title, intro and conclusion views and a drag-and-drop list
 * of its questions. Each edit then runs its own AsyncTask. Header edits change the views first and
 * then post through updateSurvey, which restores the old text and visibility if the reply is
 * missing or not a success. Dragging a question posts its new place and moves it back on failure.
 * Adding a question posts it and then opens its editor. Each request built here repeats the same
 * login block read from the local database.
 */
package com.QUAVORIO.hitra1ka;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.QUAVORIO.hitra1ka.Adapters.DragNDropListView;
import com.QUAVORIO.hitra1ka.Adapters.DragNDropSimpleAdapter;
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

public class anketa extends AppCompatActivity {
    /**
     * naslov, uvod and zakljucek show the title, intro and conclusion. uvodNi and zakljucekNi are
     * shown in place of the intro or conclusion while that part is hidden, and each is toggled as
     * the opposite of its part.
     */
    TextView naslov, uvod, zakljucek, uvodNi, zakljucekNi;
    /**
     * Question list. createSeznam sets it to GONE when the survey has no questions.
     */
    DragNDropListView seznam;
    /**
     * Survey id, read from the id_vprasalnika extra and passed to every server call and every
     * editor opened from here.
     */
    String id_ankete;
    /**
     * Public survey URL, taken from the server's link field or built from string resources and the
     * id. The preview menu item appends preview_link to it.
     */
    String survey_link;
    /**
     * Page id sent as group_id for new questions. After getSurvey it holds the page_id of the last
     * listed question, or the survey's own page_id when there are none.
     */
    int last_gru_id;
    /**
     * When true, the activation toggle and menu items 1-4 are hidden and item 5 is shown instead.
     * The flag is also passed to the adapter and to every editor opened.
     */
    boolean hideMenu = false;
    /**
     * Stays null until createSeznam receives at least one question. While it is null,
     * createQuestion counts zero questions and uses order 1.
     */
    DragNDropSimpleAdapter adapter;

    OnClickListener vprasanjaClick = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // The type chosen in the picker is delivered to tipVprasanjaOnClickListener.Click.
            DialogVprasanja dvp = new DialogVprasanja(anketa.this, new tipVprasanjaOnClickListener());
            dvp.setTitle(R.string.izberiTipVprasanja);
            dvp.show();
            // Branding is applied after show(), the same order used for every dialog in this
            // class.
            generalLib.brandAlertDialog(dvp);
        }
    };
    /**
     * Receives the picked question type and starts the create request with it.
     */
    private class tipVprasanjaOnClickListener implements DialogVprasanja.OnClickListener{
        //izbira: 0=EO, 1=VO, 2=text
        @Override
        public void Click(int izbira) {
            // Logs the chosen type as an event before the create request starts.
            generalLib.createAndReportEvent(anketa.this, getString(R.string.fe_type_create_new_question), izbira+"", null);

            // A new task is made for each choice, because an AsyncTask instance can execute only
            // once.
            new createQuestion(izbira).execute();
        }
    };
    OnClickListener layoutNaslovClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The updateSurvey is built before the dialog opens, so it captures the title as it
            // was. Its last argument, 0, equals View.VISIBLE, so a failed save restores the old
            // text and leaves the title visible.
            generalLib.layoutClickDialog(anketa.this, getText(R.string.spremembaNaslova).toString(), naslov, true,
                    new updateSurvey(naslov, naslov.getText().toString(), 0));
        }
    };
    OnClickListener layoutUvodClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The network is checked before the dialog opens, so no edit is made to the views that
            // could not then be sent.
            if(Network.checkMobileInternet(anketa.this, true)) {
                // The old text and visibility are captured here, before spremembaUZ changes the
                // view, so that updateSurvey can put them back if the save fails.
                spremembaUZ(uvod.getText().toString(), true, new updateSurvey(uvod,
                        uvod.getText().toString(), uvod.getVisibility()));
            }
        }
    };
    OnClickListener layoutZakljucekClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(Network.checkMobileInternet(anketa.this, true)) {
                spremembaUZ(zakljucek.getText().toString(), false, new updateSurvey(zakljucek,
                        zakljucek.getText().toString(), zakljucek.getVisibility()));
            }
        }
    };
    /**
     * Publishes the survey from the action-bar toggle. Unchecking the toggle triggers nothing
     * here.
     */
    CompoundButton.OnCheckedChangeListener switchABClick = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
            //only on activation
            if(state){
                // Activation is allowed only when the list is shown and holds at least one
                // question. createSeznam makes seznam GONE for an empty survey, so an empty survey
                // always takes the else branch.
                if(seznam != null && seznam.getVisibility() == View.VISIBLE && seznam.getCount() > 0) {
                    new posljiSprememboAktivacije(anketa.this, id_ankete, 1, compoundButton,
                            switchABClick, true, 2, 0).execute();
                }
                else{
                    // Unchecking fires this listener again with state false, which the if above
                    // ignores, so no request is sent.
                    compoundButton.setChecked(false);

                    Toast.makeText(anketa.this, getText(R.string.dodajteVprasanje).toString(), Toast.LENGTH_LONG).show();
                }

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.anketa);

        getSupportActionBar();

        // Views are bound here because onResume, which runs next, fills them from the server
        // reply.
        seznam = (DragNDropListView) findViewById(R.id.vprasanjaList);
        naslov = (TextView) findViewById(R.id.naslov);
        uvod = (TextView) findViewById(R.id.uvod);
        zakljucek = (TextView) findViewById(R.id.zakljucek);
        uvodNi = (TextView) findViewById(R.id.uvodNi);
        zakljucekNi = (TextView) findViewById(R.id.zakljNi);

        ImageButton buttonVprasanja = (ImageButton) findViewById(R.id.buttonVprasanja);
        buttonVprasanja.setOnClickListener(vprasanjaClick);
        RelativeLayout layoutNaslov = (RelativeLayout) findViewById(R.id.layoutNaslov);
        layoutNaslov.setOnClickListener(layoutNaslovClick);
        RelativeLayout layoutUvod = (RelativeLayout) findViewById(R.id.layoutUvod);
        layoutUvod.setOnClickListener(layoutUvodClick);
        RelativeLayout layoutZakljucek = (RelativeLayout) findViewById(R.id.layoutZakljucek);
        layoutZakljucek.setOnClickListener(layoutZakljucekClick);

        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        // The launching intent must carry extras with id_vprasalnika; otherwise getExtras()
        // returns null and this line throws. hideMenu reads as false when its extra is absent.
        id_ankete = b.getString("id_vprasalnika");
        hideMenu = b.getBoolean("hideMenu");
    }

    @Override
    public void onResume(){
        super.onResume();

        // The survey is reloaded on every resume, including the first one after onCreate. With no
        // connection the views keep whatever they last showed.
        if(Network.checkMobileInternet(this, true)){
            new getSurvey().execute();
        }
    }

    /**
     * Loads the survey with its questions and fills the screen, with a progress dialog shown while
     * the request runs.
     */
    private class getSurvey extends AsyncTask<Object, Object, String>{
        ProgressDialog loader;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loader = ProgressDialog.show(anketa.this, "", getText(R.string.pridobivanjePodatkov).toString(), true);
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            // A null or empty reply gives the user a server-error toast and sends them back
            // through nazaj.
            if(data != null && !data.equals("")){
                try{
                    JSONObject jObject = new JSONObject(data);
                    // A title field marks a successful reply. Otherwise an error field is passed
                    // to generalLib.otherErrors, and any other shape is reported as unknown.
                    if (jObject.has("title")) {
                        JSONArray jVprasanja;

                        // When the server gives no link, the URL is built as server_url +
                        // medLinkInId + the survey id.
                        if (jObject.has("link")) {
                            survey_link = jObject.getString("link");
                        }
                        else {
                            survey_link = getString(R.string.server_url) + getString(R.string.medLinkInId) + id_ankete;
                        }

                        naslov.setText(jObject.getString("title"));
                        uvod.setText(jObject.getString("intro"));
                        zakljucek.setText(jObject.getString("concl"));
                        // A show flag of 0 hides the part as INVISIBLE and shows its placeholder.
                        // updateSurvey counts only INVISIBLE as hidden, so GONE here would be sent
                        // back as shown.
                        if(jObject.getInt("show_intro") == 0){
                            uvod.setVisibility(View.INVISIBLE);
                            uvodNi.setVisibility(View.VISIBLE);
                        }
                        if(jObject.getInt("show_concl") == 0){
                            zakljucek.setVisibility(View.INVISIBLE);
                            zakljucekNi.setVisibility(View.VISIBLE);
                        }
                        // Starts at the survey's page_id and is overwritten by each question in
                        // the loop. With questions on pages 4, 4 and 7 it ends at 7.
                        last_gru_id = jObject.getInt("page_id");

                        List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();

                        HashMap<String, String> map;

                        // Each question becomes one row map. The whole question JSON is kept under
                        // data, so the editor opened on click receives it unchanged.
                        jVprasanja = jObject.getJSONArray("questions");
                        for (int i=0; i < jVprasanja.length(); i++){
                            map = new HashMap<String, String>();
                            // The question is reparsed from its string, giving the row its own
                            // JSONObject.
                            JSONObject json_data =  new JSONObject(jVprasanja.getJSONObject(i).toString());
                            map.put("ime", json_data.getString("title"));
                            map.put("id", json_data.getString("id"));
                            map.put("tip", json_data.getString("type_code"));
                            map.put("data", json_data.toString());
                            last_gru_id = json_data.getInt("page_id");
                            fillMaps.add(map);
                        }

                        // An empty array passes null, which makes createSeznam hide the list and
                        // show the no-questions text.
                        if(jVprasanja.length() > 0){
                            createSeznam(fillMaps);
                        }
                        else{
                            createSeznam(null);
                        }

                    }
                    else if(jObject.has("error")){
                        generalLib.dismissDialog(anketa.this, loader);
                        // A false return from otherErrors means the error was not handled there,
                        // so it is reported as a crash.
                        if(!generalLib.otherErrors(anketa.this, jObject.getString("error"))){
                            String errorMsg = "getSurvey anketa onPostExecute() has error: " + jObject.getString("error");
                            generalLib.reportCrash(new Exception(errorMsg), null);
                        }
                    }
                    else{
                        String errorMsg = "getSurvey anketa onPostExecute() has unknown response: " + data;
                        generalLib.reportCrash(new Exception(errorMsg), null);
                    }
                } catch (JSONException e) {
                    // Parse failures include the "login error" string that doInBackground returns
                    // when no user is stored.
                    Log.e("hitra1ka", "getSurvey anketa onPostExecute(): " + e);
                    generalLib.reportCrash(e, data);
                }
            }
            else {
                generalLib.dismissDialog(anketa.this, loader);
                Toast.makeText(anketa.this, getText(R.string.general_remote_server_error).toString(), Toast.LENGTH_LONG).show();

                nazaj();
            }
            generalLib.dismissDialog(anketa.this, loader);
        }

        @Override
        protected String doInBackground(Object... arg0) {
            // Credentials come from the local uporabnik table as {username, password}. No row
            // means no stored user.
            String[] userInfo = Database.getData(anketa.this, "uporabnik", new String[]{"uporabnisko_ime", "geslo"}, null);
            if(userInfo != null){
                JSONObject jsonPost = new JSONObject();
                JSONObject jsonLoginInfo = new JSONObject();
                try{
                    jsonLoginInfo.put("username", userInfo[0]);
                    // When the stored password equals the special_login_key resource, it is sent
                    // as special_login instead of password. Every request in this class applies
                    // the same rule.
                    if(userInfo[1].equals(anketa.this.getString(R.string.special_login_key))){
                        jsonLoginInfo.put("special_login", userInfo[1]);
                    }
                    else{
                        jsonLoginInfo.put("password", userInfo[1]);
                    }
                    jsonPost.put("Login", jsonLoginInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The request runs on the background thread, and its reply string goes to
                // onPostExecute.
                return ServerCommunication.PostGetSurvey(anketa.this, jsonPost, id_ankete);
            }
            else{
                // Without stored credentials, the login screen is opened and this activity is
                // handed to finishNazaj.
                Intent loginActivity = new Intent(anketa.this, vpis.class);
                startActivity(loginActivity);
                generalLib.finishNazaj(anketa.this);
            }

            // This string is not JSON, so onPostExecute ends in its JSONException branch.
            return "login error";
        }
    }

    /**
     * With row maps, builds the drag-and-drop question list and its click handler. With null,
     * hides the list and shows the no-questions message.
     */
    private void createSeznam(List<HashMap<String, String>> fillMaps){
        if(fillMaps != null){
            seznam.setVisibility(View.VISIBLE);

            // Each key in from fills the view at the same index in to. The id and data values go
            // into views that the click handler reads back.
            String[] from = new String[] { "ime", "tip", "id", "data" };
            int[] to = new int[] { R.id.litem_zgoraj, R.id.litem_spodaj, R.id.id, R.id.data };

            // Icons are passed to the adapter in the order radio button, checkbox, text field.
            int[] icones = new int[] { R.drawable.radiobutton, R.drawable.checkbox, R.drawable.textfield };

            adapter = new DragNDropSimpleAdapter(this, fillMaps, R.layout.list_item_vprasanja, from, to,
                    R.id.litem_handler, icones, id_ankete, hideMenu);
            // The adapter and the drop listener are set together. updateQuestionOrder later reads
            // the adapter's idVprasanj to find the moved question.
            seznam.setDragNDropAdapter(adapter);
            DndListener listener = new DndListener();
            seznam.setOnItemDragNDropListener(listener);

            seznam.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // Highlight the selected item
                    v.setSelected(true);
                    // Get text from selected TextView
                    final String idVprasanja = ((TextView) v.findViewById(R.id.id)).getText().toString();
                    final String vrsta = ((TextView) v.findViewById(R.id.litem_spodaj)).getText().toString();
                    final String data = ((TextView) v.findViewById(R.id.data)).getText().toString();

                    //vrsta_vprasanja: 0=EO, 1=VO, 2=text
                    Intent intent;
                    // Row type codes map to editor modes: "1" opens Kategorije in mode 0, "2"
                    // opens Kategorije in mode 1, and any other code opens Vnos in mode 2.
                    if(vrsta.equals("1")){
                        //EO
                        intent = new Intent(anketa.this, Kategorije.class);
                        intent.putExtra("vrsta_vprasanja", 0);
                    }
                    else if(vrsta.equals("2")){
                        //VO
                        intent = new Intent(anketa.this, Kategorije.class);
                        intent.putExtra("vrsta_vprasanja", 1);
                    }
                    else{
                        //text
                        intent = new Intent(anketa.this, Vnos.class);
                        intent.putExtra("vrsta_vprasanja", 2);
                    }

                    intent.putExtra("id_vprasanja", idVprasanja)
                            .putExtra("id_vprasalnika", id_ankete)
                            .putExtra("data", data)
                            .putExtra("hideMenu", hideMenu);
                    // The editor opens only with a connection. This activity is passed to
                    // finishNaprej after the editor starts.
                    if(Network.checkMobileInternet(anketa.this, true)) {
                        startActivity(intent);
                        generalLib.finishNaprej(anketa.this, true);
                    }
                }
            });
        }
        else {
            if (seznam != null) {
                seznam.setVisibility(View.GONE);
            }
            else {
                seznam = null;
            }
            // For an empty survey the text_ni_vprasanj view shows the ni_vprasanj message.
            TextView tekstNiVprasanj = (TextView) findViewById(R.id.text_ni_vprasanj);
            tekstNiVprasanj.setText(R.string.ni_vprasanj);
            tekstNiVprasanj.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.vprasalnik_menu, menu);

        // Menu items are addressed by index, so vprasalnik_menu must keep its order: item 0 is the
        // activation toggle, items 1-4 hide together with it, and item 5 is the alternate item.
        MenuItem itemAB = menu.getItem(0);
        if(!hideMenu){
            itemAB.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
            // The toggle lives in the item's action view, and switchABClick handles its changes.
            View customActionBar = itemAB.getActionView();

            ToggleButton switchAB = (ToggleButton) customActionBar.findViewById(R.id.switchAB);
            switchAB.setOnCheckedChangeListener(switchABClick);

            // While the toggle is shown, item 5 is hidden.
            menu.getItem(5).setVisible(false);
        }
        else{
            // With hideMenu set, item 5 is pinned to the bar and the toggle and items 1-4 are
            // hidden.
            menu.getItem(5).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
            itemAB.setVisible(false);

            menu.getItem(1).setVisible(false);
            menu.getItem(2).setVisible(false);
            menu.getItem(3).setVisible(false);
            menu.getItem(4).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // home, shrani and back all leave through nazaj. shrani sends nothing itself, because each
        // edit was posted when it was made.
        switch(item.getItemId()){
            case android.R.id.home:
                nazaj();
                break;
            case R.id.shrani:
                nazaj();
                break;
            case R.id.kopiraj:
                if(Network.checkMobileInternet(this, true)){
                    // Copies this survey as mobile-created with type 2, so copySurvey opens the
                    // copy in a new anketa.
                    new copySurvey(this, id_ankete, true, 2).execute();
                }
                break;
            case R.id.gdpr:
                infoGDPRDialog(this);
                break;

            case R.id.preview:
                if(Network.checkMobileInternet(this, true)){
                    // The preview opens survey_link with the preview_link suffix and the current
                    // title.
                    generalLib.resevanjeVprasalnika(this, survey_link + getString(R.string.preview_link),
                            naslov.getText().toString(), true);
                }
                break;
            case R.id.izbrisi:
                if(Network.checkMobileInternet(this, true)){
                    // Asks the user before deleting. The delete request itself starts from the
                    // dialog's positive button.
                    izbrisiDialog(this, id_ankete);
                }
                break;
        }
        return true;
    }

    @Override
    protected boolean onPrepareOptionsPanel(View view, Menu menu) {
        // The menu is passed to generalLib before the default preparation runs.
        generalLib.OnPrepareOptionsPanel(menu);
        return super.onPrepareOptionsPanel(view, menu);
    }

    @Override
    public void onBackPressed(){
        // Back is routed through nazaj, so it closes the screen only when the network check
        // passes.
        nazaj();
    }

    /**
     * Receives drag and drop events from the question list. Only a drop starts any work.
     */
    private class DndListener implements DragNDropListView.OnItemDragNDropListener
    {
        boolean onItemDragCalled = false;

        public DragNDropListView parent = null;
        public View view = null;
        public int position = -1;

        int startPosition = -1;
        int endPosition = -1;
        public long id = -1;

        @Override
        public void onItemDrag(DragNDropListView parent, View view, int position, long id)
        {
            onItemDragCalled = true;
            this.parent = parent;
            this.view = view;
            this.position = position;
            this.id = id;
        }

        @Override
        public void onItemDrop(DragNDropListView parent, View view, int startPosition, int endPosition, long id)
        {
            // Positions are list indexes. The request sends the question found at startPosition,
            // and endPosition as its target.
            new updateQuestionOrder(startPosition, endPosition).execute();

            this.parent = parent;
            this.view = view;
            this.startPosition = startPosition;
            this.endPosition = endPosition;
            this.id = id;
        }
    }

    private class updateQuestionOrder extends AsyncTask<String, String, String>{
        int startPosition;
        int endPosition;
        ProgressDialog loader;

        private updateQuestionOrder(int start, int end){
            startPosition = start;
            endPosition = end;
        }

        @Override
        protected void onPreExecute() {
            loader = ProgressDialog.show(anketa.this, "", getText(R.string.progressObjava).toString(), true);
        }

        @Override
        protected void onPostExecute(String data) {
            // Any reply other than one with note moves the row back to its old place. A JSON parse
            // failure is logged and reported, and the new order stays.
            generalLib.dismissDialog(anketa.this, loader);
            if(data != null){
                try{
                    JSONObject jObject = new JSONObject(data);
                    if(jObject.has("note")){
                        //uspesno, nic za narediti
                    }
                    else if(jObject.has("error")){
                        if(!generalLib.otherErrors(anketa.this, jObject.getString("error"))){
                            String errorMsg = "updateQuestionOrder onPostExecute() has error: " + jObject.getString("error");
                            generalLib.reportCrash(new Exception(errorMsg), null);
                        }

                        //MANUALLY REVERSE POSITIONS
                        DragNDropSimpleAdapter.setmPosition(endPosition, startPosition);
                        // Redraws the list from the adapter's restored order.
                        adapter.notifyDataSetChanged();
                    }
                    else{
                        String errorMsg = "updateQuestionOrder onPostExecute() has unknown response: " + data;
                        generalLib.reportCrash(new Exception(errorMsg), null);

                        //MANUALLY REVERSE POSITIONS
                        DragNDropSimpleAdapter.setmPosition(endPosition, startPosition);
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    Log.e("hitra1ka", "updateQuestionOrder onPostExecute(): " + e);
                    generalLib.reportCrash(e, data);
                }
            }
            else {
                Toast.makeText(anketa.this, getText(R.string.general_remote_server_error).toString(), Toast.LENGTH_LONG).show();

                //MANUALLY REVERSE POSITIONS
                DragNDropSimpleAdapter.setmPosition(endPosition, startPosition);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected String doInBackground(String... arg0) {
            JSONObject jsonPost = new JSONObject();
            try{
                // que_id is read from the adapter's static idVprasanj at startPosition. to_place
                // is 1-based, so a drop at index 2 sends 3.
                jsonPost.put("que_id", DragNDropSimpleAdapter.idVprasanj.get(startPosition));
                jsonPost.put("to_place", endPosition+1);
                String[] userInfo = Database.getData(anketa.this, "uporabnik", new String[]{"uporabnisko_ime", "geslo"}, null);
                // No stored user returns null, which onPostExecute treats like a failed request,
                // reverting the move.
                if(userInfo == null){
                    return null;
                }
                JSONObject jsonLoginInfo = new JSONObject();
                jsonLoginInfo.put("username", userInfo[0]);
                if(userInfo[1].equals(getString(R.string.special_login_key))){
                    jsonLoginInfo.put("special_login", userInfo[1]);
                }
                else{
                    jsonLoginInfo.put("password", userInfo[1]);
                }
                jsonPost.put("Login", jsonLoginInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return ServerCommunication.PostUpdateQuestionOrder(anketa.this, jsonPost, id_ankete);
        }
    }

    /**
     * Leaves the screen through generalLib.finishNazaj, but only when the network check passes;
     * otherwise the activity stays open.
     */
    private void nazaj(){
        Intent dashboardActivity = new Intent(this, glavnoOkno.class);
        dashboardActivity.putExtra("id_vprasalnika", id_ankete);

        if(Network.checkMobileInternet(this, true)){
            generalLib.finishNazaj(this);
        }
    }

    /**
     * Edit dialog shared by intro and conclusion. jeUvod picks which view it edits, and work, if
     * not null, starts only after the views have been changed.
     */
    private void spremembaUZ(String saved_uz, final boolean jeUvod, final AsyncTask<String, String, String> work){
        View spremUZView = View.inflate(this, R.layout.dialog_spremembauvodzaklj, null);
        final EditText besedilo = (EditText) spremUZView.findViewById(R.id.sbesedilo);
        final CheckBox checkb = (CheckBox) spremUZView.findViewById(R.id.scheck);

        besedilo.setText(saved_uz);
        //Pozicioniraj kursor na konec vsebine
        besedilo.setSelection(besedilo.getText().length());

        // Buttons get null listeners here and real ones in onShow. getButton returns the buttons
        // only once the dialog is shown, and a listener set on the button itself stops the dialog
        // from closing on its own.
        final AlertDialog myDialog = new AlertDialog.Builder(this)
                .setPositiveButton(R.string.vredu, null)
                .setNegativeButton(R.string.preklici, null)
                .setView(spremUZView)
                .create();

        if(jeUvod){
            myDialog.setTitle(getText(R.string.spremembaUvoda).toString());
            checkb.setText(getText(R.string.checkUvodText).toString());

            // The checkbox means hide. It starts checked when the part is currently INVISIBLE.
            if(uvod.getVisibility() == View.INVISIBLE) checkb.setChecked(true);
        }
        else{
            myDialog.setTitle(getText(R.string.spremembaZakljucka).toString());
            checkb.setText(getText(R.string.checkZakljText).toString());

            if(zakljucek.getVisibility() == View.INVISIBLE) checkb.setChecked(true);
        }

        myDialog.setOnShowListener( new OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                Button negativeButton = myDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                negativeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancel closes the dialog without touching the views or sending anything.
                        myDialog.dismiss();
                    }
                });

                Button positiveButton = myDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checked hides the part and shows its placeholder. Unchecked shows the
                        // part and hides the placeholder.
                        boolean jeNiUZ = checkb.isChecked();

                        if(jeUvod){
                            uvod.setText(besedilo.getText().toString());
                        }
                        else {
                            zakljucek.setText(besedilo.getText().toString());
                        }

                        if(jeNiUZ){
                            if(jeUvod){
                                uvod.setVisibility(View.INVISIBLE);
                                uvodNi.setVisibility(View.VISIBLE);
                            }
                            else{
                                zakljucek.setVisibility(View.INVISIBLE);
                                zakljucekNi.setVisibility(View.VISIBLE);
                            }
                        }
                        else{
                            if(jeUvod){
                                uvod.setVisibility(View.VISIBLE);
                                uvodNi.setVisibility(View.INVISIBLE);
                            }
                            else{
                                zakljucek.setVisibility(View.VISIBLE);
                                zakljucekNi.setVisibility(View.INVISIBLE);
                            }
                        }

                        // work runs after the views change, because updateSurvey.onPreExecute
                        // takes the values it sends from these views.
                        if(work != null){
                            work.execute();
                        }

                        myDialog.dismiss();
                    }
                });

            }
        });
        myDialog.show();
        generalLib.brandAlertDialog(myDialog);
    }

    /**
     * Posts the whole header: title, intro, conclusion and both show flags, as read from the views
     * when the task starts. On failure it restores only the one view it was made for, using the
     * text and visibility captured at construction.
     */
    private class updateSurvey extends AsyncTask<String, String, String>{
        ProgressDialog loader;
        TextView textViewToChange;
        String origBesed;
        int OrigVisible;
        String  snaslov;
        String  suvod;
        String  szakljucek;
        int  izakljucekPrikazan;
        int  iuvodPrikazan;

        /**
         * origVisible is the View visibility constant textViewToChange had before the edit.
         */
        private updateSurvey(TextView textViewToChange, String origBesed, int origVisible){
            this.textViewToChange = textViewToChange;
            this.origBesed = origBesed;
            OrigVisible = origVisible;
        }

        @Override
        protected void onPreExecute() {
            loader = ProgressDialog.show(anketa.this, "", getText(R.string.progressObjava).toString(), true );
            // Values are read here on the UI thread, so doInBackground only sends them and never
            // touches the views.
            snaslov = naslov.getText().toString();
            suvod = uvod.getText().toString();
            szakljucek = zakljucek.getText().toString();
            // INVISIBLE counts as hidden (0); VISIBLE or GONE count as shown (1).
            izakljucekPrikazan = (zakljucek.getVisibility() == View.INVISIBLE)?0:1;
            iuvodPrikazan = (uvod.getVisibility() == View.INVISIBLE)?0:1;
        }

        @Override
        protected void onPostExecute(String data) {
            generalLib.dismissDialog(anketa.this, loader);
            if(data != null){
                try{
                    JSONObject jObject = new JSONObject(data);
                    // A note field means the save succeeded, and the views already hold the new
                    // values.
                    if(jObject.has("note")){
                        //uspesno, nic za narediti
                    }
                    else if(jObject.has("error")){
                        if(!generalLib.otherErrors(anketa.this, jObject.getString("error"))){
                            String errorMsg = "updateSurvey onPostExecute() has error: " + jObject.getString("error");
                            generalLib.reportCrash(new Exception(errorMsg), null);
                        }

                        textViewToChange.setText(origBesed);
                        textViewToChange.setVisibility(OrigVisible);
                        // The placeholder is set opposite to the restored view: if the old view
                        // was not VISIBLE, the placeholder shows. The title matches neither
                        // branch, so only its text and visibility are restored.
                        if(textViewToChange == uvod)
                            uvodNi.setVisibility( (OrigVisible!=View.VISIBLE)?View.VISIBLE:View.INVISIBLE);
                        else if(textViewToChange == zakljucek)
                            zakljucekNi.setVisibility( (OrigVisible!=View.VISIBLE)?View.VISIBLE:View.INVISIBLE);
                    }
                    else{
                        String errorMsg = "updateSurvey onPostExecute() has unknown response: " + data;
                        generalLib.reportCrash(new Exception(errorMsg), null);

                        textViewToChange.setText(origBesed);
                        textViewToChange.setVisibility(OrigVisible);
                        if(textViewToChange == uvod)
                            uvodNi.setVisibility( (OrigVisible!=View.VISIBLE)?View.VISIBLE:View.INVISIBLE);
                        else if(textViewToChange == zakljucek)
                            zakljucekNi.setVisibility( (OrigVisible!=View.VISIBLE)?View.VISIBLE:View.INVISIBLE);
                    }
                } catch (JSONException e) {
                    Log.e("hitra1ka", "updateSurvey onPostExecute(): " + e);
                    generalLib.reportCrash(e, data);
                }
            }
            else {
                textViewToChange.setText(origBesed);
                textViewToChange.setVisibility(OrigVisible);
                if(textViewToChange == uvod)
                    uvodNi.setVisibility( (OrigVisible!=View.VISIBLE)?View.VISIBLE:View.INVISIBLE);
                else if(textViewToChange == zakljucek)
                    zakljucekNi.setVisibility( (OrigVisible!=View.VISIBLE)?View.VISIBLE:View.INVISIBLE);

                Toast.makeText(anketa.this, getText(R.string.general_remote_server_error).toString(), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected String doInBackground(String... arg0) {
            JSONObject jsonPost = new JSONObject();
            try{
                jsonPost.put("title", snaslov);
                jsonPost.put("introduction", suvod);
                jsonPost.put("conclusion", szakljucek);
                jsonPost.put("show_intro", iuvodPrikazan);
                jsonPost.put("show_concl", izakljucekPrikazan);
                String[] userInfo = Database.getData(anketa.this, "uporabnik", new String[]{"uporabnisko_ime", "geslo"}, null);
                // No stored user returns null, so onPostExecute restores the old view and shows
                // the server-error toast.
                if(userInfo == null){
                    return null;
                }
                JSONObject jsonLoginInfo = new JSONObject();
                jsonLoginInfo.put("username", userInfo[0]);
                if(userInfo[1].equals(getString(R.string.special_login_key))){
                    jsonLoginInfo.put("special_login", userInfo[1]);
                }
                else{
                    jsonLoginInfo.put("password", userInfo[1]);
                }
                jsonPost.put("Login", jsonLoginInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return ServerCommunication.PostUpdateSurvey(anketa.this, jsonPost, id_ankete);
        }
    }

    /**
     * Creates an empty question on the server, then opens its editor with a question JSON built
     * locally as its data.
     */
    private class createQuestion extends AsyncTask<String, String, String>{
        ProgressDialog loader;
        int vrsta_vprasanja; //0=EO, 1=VO, 2=text
        /**
         * Built in doInBackground and read in onPostExecute. AsyncTask makes the background writes
         * visible on the UI thread.
         */
        JSONObject question;

        private createQuestion(int v_vprasanja){
            vrsta_vprasanja = v_vprasanja;
        }

        @Override
        protected void onPreExecute() {
            loader = ProgressDialog.show(anketa.this, "", getText(R.string.progressObjava).toString(), true );
        }

        @Override
        protected void onPostExecute(String data) {
            generalLib.dismissDialog(anketa.this, loader);
            if(data != null){
                Intent intent_questions;
                try{
                    JSONObject jObject = new JSONObject(data);
                    // que_id marks success. The editor is chosen by the type picked: 0 and 1 open
                    // Kategorije, and any other value opens Vnos.
                    if(jObject.has("que_id")){
                        //v data je v redu izpolnjen rezultat
                        String id_vprasanja = jObject.getString("que_id");

                        //0=EO, 1=VO, 2=text
                        if(vrsta_vprasanja == 0){
                            intent_questions = new Intent(anketa.this, Kategorije.class);
                            intent_questions.putExtra("vrsta_vprasanja", 0);
                        }
                        else if(vrsta_vprasanja == 1){
                            intent_questions = new Intent(anketa.this, Kategorije.class);
                            intent_questions.putExtra("vrsta_vprasanja", 1);
                        }
                        else{
                            intent_questions = new Intent(anketa.this, Vnos.class);
                            intent_questions.putExtra("vrsta_vprasanja", 2);
                        }

                        // Options the server assigns to the new question replace the empty options
                        // array in the local JSON.
                        if(jObject.has("default_options")){
                            question.put("options", jObject.getJSONArray("default_options"));
                        }
                        intent_questions.putExtra("id_vprasanja", id_vprasanja)
                                .putExtra("id_vprasalnika", id_ankete)
                                .putExtra("data", question.toString())
                                .putExtra("hideMenu", hideMenu);
                        startActivity(intent_questions);
                        generalLib.finishNaprej(anketa.this, true);
                    }
                    else if(jObject.has("error")){
                        if(!generalLib.otherErrors(anketa.this, jObject.getString("error"))){
                            String errorMsg = "createQuestion onPostExecute() has error: " + jObject.getString("error");
                            generalLib.reportCrash(new Exception(errorMsg), null);
                        }
                    }
                    else{
                        String errorMsg = "createQuestion onPostExecute() has unknown response: " + data;
                        generalLib.reportCrash(new Exception(errorMsg), null);
                    }
                } catch (JSONException e) {
                    Log.e("hitra1ka", "createQuestion onPostExecute(): " + e);
                    generalLib.reportCrash(e, data);
                }
            }
            else {
                Toast.makeText(anketa.this, getText(R.string.general_remote_server_error).toString(), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected String doInBackground(String... arg0) {
            JSONObject jsonPost = new JSONObject();
            try{
                //parametri za ustvarjanje vprasanja na strezniku
                JSONObject questionPostParams = new JSONObject();
                questionPostParams.put("title", "");
                // order is one past the current row count: with 3 questions it is 4, and with no
                // adapter it is 1.
                questionPostParams.put("order", (adapter != null)?adapter.getCount()+1:1);
                questionPostParams.put("type_code", vrsta_vprasanja);
                // Only text questions send taSize to the server, while the local copy always
                // carries taSize "3" in params.
                if(vrsta_vprasanja == 2){
                    questionPostParams.put("taSize", 3);
                }
                questionPostParams.put("reminder", 0);
                questionPostParams.put("other", "");
                // The new question is filed under the page of the last listed question.
                questionPostParams.put("group_id", last_gru_id);


                //json for new question
                question = new JSONObject();
                // The default title is the defaultQuestionTitle string followed by the same order
                // number, so a fourth question gets that string plus 4.
                question.put("title", anketa.this.getString(R.string.defaultQuestionTitle) + ((adapter != null)?adapter.getCount()+1:1));
                question.put("order", (adapter != null)?adapter.getCount()+1:1);
                question.put("type_code", vrsta_vprasanja);

                JSONObject params = new JSONObject();
                params.put("taSize", "3");
                question.put("params", params);
                JSONArray options = new JSONArray();
                question.put("options", options);
                question.put("reminder", 0);
                question.put("other", "");
                question.put("group_id", last_gru_id);

                jsonPost.put("question", questionPostParams);
                String[] userInfo = Database.getData(anketa.this, "uporabnik", new String[]{"uporabnisko_ime", "geslo"}, null);
                if(userInfo == null){
                    return null;
                }
                JSONObject jsonLoginInfo = new JSONObject();
                jsonLoginInfo.put("username", userInfo[0]);
                if(userInfo[1].equals(getString(R.string.special_login_key))){
                    jsonLoginInfo.put("special_login", userInfo[1]);
                }
                else{
                    jsonLoginInfo.put("password", userInfo[1]);
                }
                jsonPost.put("Login", jsonLoginInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return ServerCommunication.PostCreateQuestion(anketa.this, jsonPost, id_ankete);
        }
    }

    /**
     * Static, so other activities can call it. It confirms deletion and then starts
     * Dashboard.deleteSurvey for the given id.
     */
    public static void izbrisiDialog(final Activity act, final String id_ankete){
        final AlertDialog myDialog = new AlertDialog.Builder(act)
                .setTitle(R.string.izbrisAnkete)
                .setPositiveButton(R.string.da, null)
                .setNegativeButton(R.string.ne, null)
                .create();

        myDialog.setOnShowListener( new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button negativeButton = myDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                negativeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        myDialog.dismiss();
                    }
                });

                Button positiveButton = myDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a connection the dialog stays open, which is possible because
                        // the button is wired here rather than in the builder.
                        if(Network.checkMobileInternet(act, true)){
                            new Dashboard.deleteSurvey(act, id_ankete).execute();
                            myDialog.dismiss();
                        }
                    }
                });
            }
        });

        myDialog.show();
        generalLib.brandAlertDialog(myDialog);
    }

    /**
     * Shows the gdpr_text_info message in a dialog whose only button closes it.
     */
    public static void infoGDPRDialog(final Activity act){
        final AlertDialog myDialog = new AlertDialog.Builder(act)
                .setTitle(R.string.gdpr)
                .setMessage(R.string.gdpr_text_info)
                .setNegativeButton(R.string.vredu, null)
                .create();

        myDialog.setOnShowListener( new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button negativeButton = myDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                negativeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        myDialog.dismiss();
                    }
                });
            }
        });

        myDialog.show();
        generalLib.brandAlertDialog(myDialog);

        // The message view is looked up after show(), once the dialog content exists.
        // LinkMovementMethod makes links in the message text respond to taps.
        TextView messageText = (TextView) myDialog.findViewById(android.R.id.message);
        messageText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Static task that copies a survey on the server and opens the copy. Any Activity can run it,
     * and mobile_created and type pick which screen opens.
     */
    public static class copySurvey extends AsyncTask<String, String, String>{
        Activity ctx;
        ProgressDialog loader;
        String id_ankete;
        boolean mobile_created;
        int tip;

        copySurvey(Activity act, String id_ankete, boolean mobile_created, int type){
            ctx = act;
            this.id_ankete = id_ankete;
            this.mobile_created = mobile_created;
            this.tip = type;
        }

        @Override
        protected void onPreExecute() {
            loader = ProgressDialog.show(ctx, "", ctx.getText(R.string.progressObjava).toString(), true );
        }

        @Override
        protected void onPostExecute(String data) {
            generalLib.dismissDialog(ctx, loader);
            if(data != null){
                try{
                    JSONObject jObject = new JSONObject(data);
                    if(jObject.has("id")){
                        String novId = jObject.getString("id");

                        Intent intent;
                        // Mobile-created copies open in EnOdgovorGlasovanje when tip is 0 and in
                        // anketa otherwise. Other copies open Dashboard.
                        if(mobile_created){
                            if(tip == 0)
                                intent = new Intent(ctx, EnOdgovorGlasovanje.class);
                            else
                                intent = new Intent(ctx, anketa.class);
                        }
                        else{
                            intent = new Intent(ctx, Dashboard.class);
                        }

                        // The new screen receives the copy's id, mobile_created as 1 or 0, and
                        // active 0.
                        intent.putExtra("id_vprasalnika", novId)
                            .putExtra("mobile_created", (mobile_created)?1:0)
                            .putExtra("active", 0);
                        ctx.startActivity(intent);
                        // The calling activity is passed to finishNaprej once the new screen has
                        // started.
                        generalLib.finishNaprej(ctx, true);
                    }
                    else if(jObject.has("error")){
                        if(!generalLib.otherErrors(ctx, jObject.getString("error"))){
                            String errorMsg = "copySurvey onPostExecute() has error: " + jObject.getString("error");
                            generalLib.reportCrash(new Exception(errorMsg), null);
                        }
                    }
                    else{
                        String errorMsg = "copySurvey onPostExecute() has unknown response: " + data;
                        generalLib.reportCrash(new Exception(errorMsg), null);
                    }
                } catch (JSONException e) {
                    Log.e("hitra1ka", "copySurvey onPostExecute(): " + e);
                    generalLib.reportCrash(e, data);
                }
            }
            else {
                Toast.makeText(ctx, ctx.getText(R.string.general_remote_server_error).toString(), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected String doInBackground(String... arg0) {
            JSONObject jsonPost = new JSONObject();
            try{
                String[] userInfo = Database.getData(ctx, "uporabnik", new String[]{"uporabnisko_ime", "geslo"}, null);
                if(userInfo == null){
                    return null;
                }
                JSONObject jsonLoginInfo = new JSONObject();
                jsonLoginInfo.put("username", userInfo[0]);
                if(userInfo[1].equals(ctx.getString(R.string.special_login_key))){
                    jsonLoginInfo.put("special_login", userInfo[1]);
                }
                else{
                    jsonLoginInfo.put("password", userInfo[1]);
                }
                jsonPost.put("Login", jsonLoginInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Only the login goes in the body; the survey to copy is identified by id_ankete.
            return ServerCommunication.PostCopySurvey(ctx, jsonPost, id_ankete);
        }
    }
}
