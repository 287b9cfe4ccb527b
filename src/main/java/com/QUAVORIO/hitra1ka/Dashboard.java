/*
 * Shows a tabbed summary of one questionnaire, whose id arrives in the "id_vprasalnika" intent
 * extra. onCreate starts the getDashboard task: its background step posts the stored login to the
 * server and precomputes the timeline and redirection maps along with validAnswers and answers,
 * and its UI step builds the tab views and gives them to DashboardPagerAdapter. The shared fields
 * survey_link, ime, tip, validAnswers and answers are written during that load and read later by
 * the click listeners and by the percentage calculations. Actions that set refresh cause the next
 * onResume to run the whole load again. deleteSurvey is a separate static task that sends the same
 * login payload with a delete request.
 */
package com.QUAVORIO.hitra1ka;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.QUAVORIO.hitra1ka.Adapters.DashboardPagerAdapter;
import com.QUAVORIO.hitra1ka.Adapters.RezultatiVprasanjeSimpleAdapter;
import com.QUAVORIO.hitra1ka.Components.HackyViewPager;
import com.QUAVORIO.hitra1ka.Components.NonScrollListView;
import com.QUAVORIO.hitra1ka.Components.SlidingTabLayout;
import com.QUAVORIO.hitra1ka.Grafi.grafiLib;
import com.QUAVORIO.hitra1ka.Libs.generalLib;
import com.QUAVORIO.hitra1ka.System.Database;
import com.QUAVORIO.hitra1ka.System.Network;
import com.QUAVORIO.hitra1ka.System.ServerCommunication;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dashboard extends AppCompatActivity{

    /**
     * sid_vprasalnika is copied from the launching intent; survey_link is set in
     * getDashboard.onPostExecute and ime in infoView, and the listeners of the first tab read both
     * when they fire.
     */
    String sid_vprasalnika,ime,survey_link;
    /**
     * active and mobile_created are true only when their int extra equals 1. When refresh is true
     * at onResume, the dashboard is fetched again, and the flag is then reset.
     */
    boolean active,mobile_created, refresh = false;
    /**
     * Created in onCreateOptionsMenu from the action view of the first menu item; it reflects and
     * changes the active state.
     */
    ToggleButton switchAB;
    /**
     * tip comes from "survey_type" in infoView and chooses both the edit target and the results
     * rule. currentPage is the pager page shown after each load. validAnswers is the sum of the
     * valid "6" and "5" counts. answers is the denominator of the redirection and timeline
     * percentages.
     */
    int tip,currentPage=0,validAnswers=0,answers;
    HackyViewPager mViewPager;
    /**
     * This switch lives inside the view built by objavaView. infoView dereferences it, so
     * objavaView must run before infoView, which is the order onPostExecute uses.
     */
    Switch sblockIP;

    /**
     * Set to true in onResume and to false in onPause, so it is true only while the activity is
     * resumed.
     */
    public boolean isActivityForeground = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard);

        getSupportActionBar();

        Bundle extras = getIntent().getExtras();
        // Bundle.getInt returns 0 for a missing key, so a missing flag reads as false.
        active = extras.getInt("active") == 1;
        sid_vprasalnika = extras.getString("id_vprasalnika");
        mobile_created = extras.getInt("mobile_created") == 1;

        mViewPager = (HackyViewPager) findViewById(R.id.viewpager);

        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setSelectedIndicatorColors(ContextCompat.getColor(this, R.color.enkablue));

        // The first load starts only if the connectivity check passes; if it fails, the pager gets
        // no adapter and stays empty.
        if (Network.checkMobileInternet(Dashboard.this, true))
            new getDashboard(sid_vprasalnika).execute();
    }

    /**
     * Hands the published link, title and type to generalLib.deliPreko, with null as the last
     * argument.
     */
    View.OnClickListener deliClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            generalLib.deliPreko(Dashboard.this, survey_link, ime, tip, null);
        }
    };

    View.OnClickListener resujClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the questionnaire with the false flag. Setting refresh means the dashboard is
            // fetched again when this activity resumes.
            generalLib.resevanjeVprasalnika(Dashboard.this, survey_link,ime, false);
            refresh = true;
        }
    };

    View.OnClickListener predogledClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The preview address is survey_link with the preview_link string resource appended.
            // It is opened with the true flag and, unlike resujClick, does not set refresh.
            String link = survey_link + getResources().getString(R.string.preview_link);
            generalLib.resevanjeVprasalnika(Dashboard.this, link, ime, true);
       }
    };

    View.OnClickListener povezaveClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The survey id and title travel to JavnePovezave as "id" and "ime". The activity
            // starts only after the connectivity check passes.
            Intent intent = new Intent(Dashboard.this, JavnePovezave.class);
            intent.putExtra("id", sid_vprasalnika);
            intent.putExtra("ime", ime);

            if (Network.checkMobileInternet(Dashboard.this, true)) {
                startActivity(intent);
                generalLib.finishNaprej(Dashboard.this, false);
            }
        }
    };

    View.OnClickListener facebookClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            generalLib.shareOnFacebook(Dashboard.this, survey_link);
       }
    };

    CompoundButton.OnCheckedChangeListener blockIPClick = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checked is sent as 1440 and unchecked as 0. infoView reverses this mapping and
            // treats only a block_ip value of exactly 1440 as checked.
            int newStatus = (isChecked? 1440 : 0);

            // The new value, the switch itself and this same listener are all passed to
            // posljiBlockRepeatedIP.
            new posljiBlockRepeatedIP(Dashboard.this, sid_vprasalnika, newStatus, buttonView, blockIPClick).execute();
        }
    };

    View.OnClickListener izbrisiClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            anketa.izbrisiDialog(Dashboard.this, sid_vprasalnika);
        }
    };

    View.OnClickListener kopirajClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Passes mobile_created and tip along with the id, so the copy task receives the same
            // survey attributes the dashboard loaded.
            new anketa.copySurvey(Dashboard.this, sid_vprasalnika, mobile_created, tip).execute();
        }
    };

    View.OnClickListener editClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only questionnaires with mobile_created set get the edit flow; all others get an
            // explanatory dialog.
            if (mobile_created)
                editDialog();
            else
                canNotEditDialog();
        }
    };

    View.OnClickListener rezultatiClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Rule order: a questionnaire without mobile_created whose tip is not 0 is refused
            // first. Otherwise the results query runs only when validAnswers > 0 and the device is
            // online. For example, tip 0 with validAnswers 3 goes to RezultatiPoizvedba.
            // validAnswers stays 0 until a response with "statuses" has loaded, so before that the
            // no-results alert appears.
            if (!mobile_created && tip != 0) {
                canNotShowResultsDialog();
            } else if (validAnswers > 0) {
                if (Network.checkMobileInternet(Dashboard.this, true))
                    new RezultatiPoizvedba(Dashboard.this, sid_vprasalnika, ime, tip).execute();
            } else {
                RezultatiPoizvedba.alertNiRezultatov(Dashboard.this);
            }
       }
    };

    CompoundButton.OnCheckedChangeListener switchABClick = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Sends 1 for checked and 0 for unchecked, together with mobile_created, tip and the
            // current answers count.
            new posljiSprememboAktivacije(Dashboard.this, sid_vprasalnika, (isChecked ? 1 : 0), buttonView, switchABClick, mobile_created, tip, answers).execute();
        }
    };

    /**
     * Both buttons are created with null listeners and replaced in onShow. Handlers attached
     * through getButton do not dismiss the dialog by themselves, so the positive button closes it
     * only after a successful connectivity check.
     */
    private void editDialog() {
        final AlertDialog myDialog = new AlertDialog.Builder(Dashboard.this)
                .setTitle(R.string.edit_survey)
                .setPositiveButton(R.string.edit_survey, null)
                .setNegativeButton(R.string.preklici, null)
                .setMessage(R.string.editOpozoriloText)
                .create();

        myDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                Button negativeButton = myDialog.getButton(AlertDialog.BUTTON_NEGATIVE);

                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        myDialog.dismiss();
                    }
                });

                Button positiveButton = myDialog.getButton(AlertDialog.BUTTON_POSITIVE);

                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent;

                        // tip 0 opens EnOdgovorGlasovanje and every other tip opens anketa; both
                        // receive the same two extras.
                        if (tip == 0)
                            intent = new Intent(Dashboard.this, EnOdgovorGlasovanje.class);
                        else
                            intent = new Intent(Dashboard.this, anketa.class);

                        intent.putExtra("id_vprasalnika", sid_vprasalnika);
                        intent.putExtra("hideMenu", true);

                        // If the check fails, the dialog stays open and nothing else changes. On
                        // success, refresh is set so returning here reloads the edited
                        // questionnaire.
                        if (Network.checkMobileInternet(Dashboard.this, true)){
                            startActivity(intent);
                            generalLib.finishNaprej(Dashboard.this, false);
                            myDialog.dismiss();
                            refresh = true;
                        }
                    }
                });
            }
        });

        myDialog.show();
        // Called after show(), once the dialog's views are built.
        generalLib.brandAlertDialog(myDialog);

    }

    /**
     * Explains why editing is refused. It has a single OK button, which dismisses the dialog
     * through the same onShow override pattern.
     */
    private void canNotEditDialog() {
        final AlertDialog myDialog = new AlertDialog.Builder(Dashboard.this)
                .setTitle(R.string.not_edit_survey)
                .setPositiveButton(R.string.vredu, null)
                .setMessage(R.string.notEditOpozoriloText)
                .create();

        myDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                Button myButton = myDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                myButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        myDialog.dismiss();
                    }
                });
            }
        });

        myDialog.show();
        generalLib.brandAlertDialog(myDialog);

    }

    private void canNotShowResultsDialog() {
        // The povezave string is passed as the format argument of notResultsOpozoriloText.
        String message = getString(R.string.notResultsOpozoriloText, getString(R.string.povezave));
        final AlertDialog myDialog = new AlertDialog.Builder(Dashboard.this)
                .setTitle(R.string.not_results_survey)
                .setPositiveButton(R.string.vredu, null)
                .setMessage(message)
                .create();

        myDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                Button myButton = myDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                myButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        myDialog.dismiss();
                    }
                });
            }
        });

        myDialog.show();
        generalLib.brandAlertDialog(myDialog);

    }

    @Override
    public void onBackPressed() {
        // Back is routed through nazaj, so while offline the back key does nothing.
        nazaj();
    }

    private void nazaj() {
        // Finishes through generalLib.finishNazaj only after a successful connectivity check.
        if (Network.checkMobileInternet(Dashboard.this, true))
            generalLib.finishNazaj(Dashboard.this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dashboard_menu, menu);
        MenuItem menuItem = menu.getItem(0);
        menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        View menuItemView = menuItem.getActionView();
        // The ToggleButton lives in the action view of menu item 0, which must therefore use an
        // action layout containing R.id.switchAB.
        switchAB = (ToggleButton)menuItemView.findViewById(R.id.switchAB);
        // The state is set before the listener is attached, so restoring it does not send a change
        // to the server.
        switchAB.setChecked(active);
        switchAB.setOnCheckedChangeListener(switchABClick);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        // Only home is handled; true is returned for every item.
        if (id == android.R.id.home) {
            nazaj();
        }

        return true;
    }

    SlidingTabLayout mSlidingTabLayout;

    /**
     * Loads the dashboard JSON in the background, then builds all tab views on the UI thread. It
     * runs at creation and again from onResume when refresh is set.
     */
    private class getDashboard extends AsyncTask<Object, Object, String> {
        ProgressDialog loader;
        String id;
        /**
         * Both maps are filled in doInBackground and read in onPostExecute. They stay null when
         * the response lacks "statuses" or when "datetime" or "redirections" is not an object, and
         * the view builders return an empty layout for null.
         */
        Map<String,Object> timelineDataMap = null;
        Map<String,Object>redirectionsDataMap = null;

        private getDashboard(String id) {
            this.id = id;
        }

        @Override
        protected void onPreExecute() {
            // The indeterminate loader blocks the screen until onPostExecute dismisses it.
            loader = ProgressDialog.show(Dashboard.this, "", getText(R.string.pridobivanjePodatkov).toString(),true);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            // A null response shows the server-error toast and then leaves the screen through
            // nazaj.
            if (response != null) {

                try {
                    JSONObject responseObj = new JSONObject(response);


                    // The tabs are built only when "info" is present. Otherwise "error" goes to
                    // generalLib.otherErrors and is reported if that returns false, and any other
                    // payload is reported as unknown.
                    if (responseObj.has("info")) {

                        // When the server gives no "link", the address is built from the
                        // server_url and medLinkInId string resources plus the survey id.
                        survey_link = responseObj.has("link") ? responseObj.getString("link") : getString(R.string.server_url) + getString(R.string.medLinkInId) + sid_vprasalnika;

                        // objavaView runs first because infoView uses the switch that objavaView
                        // sets up.
                        View objava = objavaView();
                        View info = infoView(responseObj.getJSONObject("info"));

                        if (mViewPager != null) {

                            // With "statuses" the pager gets seven tabs; without it only the first
                            // two.
                            if (responseObj.has("statuses")) {

                                View status = statusView(responseObj.getJSONObject("statuses"));
                                View ratesView = ratesView(responseObj.getJSONObject("responserate"));
                                View timeLineView = timelineView(timelineDataMap);
                                View redirectionsView = redirectionsView(redirectionsDataMap);
                                // "paradata" is used only when it is a JSON object; any other
                                // value passes null, which gives an empty paradata layout.
                                View paradataView = paradataView(responseObj.get("paradata") instanceof JSONObject?responseObj.getJSONObject("paradata"):null);

                                // The views and titles arrays must keep the same length and order,
                                // and onPageSelected below maps positions 0 to 6 in that same
                                // order.
                                View[] views = {objava, info, status, ratesView,timeLineView,redirectionsView,paradataView};
                                String[] titles = {getResources().getString(R.string.tabObjava), getResources().getString(R.string.tabInfo),
                                        getResources().getString(R.string.tabStatus), getResources().getString(R.string.tabStopnje),
                                        getResources().getString(R.string.tabCas),getResources().getString(R.string.tabPreusmeritve),
                                        getResources().getString(R.string.tabParadata)};

                                DashboardPagerAdapter adapterViewPager = new DashboardPagerAdapter(Dashboard.this, titles, views);
                                mViewPager.setAdapter(adapterViewPager);

                            } else {

                                View[] views = {objava, info};
                                String[] titles = {getResources().getString(R.string.tabObjava), getResources().getString(R.string.tabInfo)};

                                DashboardPagerAdapter adapterViewPager = new DashboardPagerAdapter(Dashboard.this, titles, views);
                                mViewPager.setAdapter(adapterViewPager);

                            }

                            mViewPager.setCurrentItem(currentPage);

                            // Clearing first keeps one listener in place, because a reload from
                            // onResume reaches this code again on the same pager.
                            mViewPager.clearOnPageChangeListeners();
                            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                }

                                @Override
                                public void onPageSelected(int position) {

                                    // pageName stays empty for any position outside 0 to 6.
                                    String pageName = "";

                                    switch (position) {
                                        case 0 : pageName = getString(R.string.fe_name_dashboard_actions); break;
                                        case 1 : pageName = getString(R.string.fe_name_dashboard_info); break;
                                        case 2 : pageName = getString(R.string.fe_name_dashboard_status); break;
                                        case 3 : pageName = getString(R.string.fe_name_dashboard_rate); break;
                                        case 4 : pageName = getString(R.string.fe_name_dashboard_timeline); break;
                                        case 5 : pageName = getString(R.string.fe_name_dashboard_redirections); break;
                                        case 6 : pageName = getString(R.string.fe_name_dashboard_paradata); break;
                                    }

                                    // Each page change reports a dashboard-type event named after
                                    // the page.
                                    generalLib.createAndReportEvent(Dashboard.this, getString(R.string.fe_type_dashboard), pageName, null);
                                }


                                @Override
                                public void onPageScrollStateChanged(int state) {

                                }
                            });
                        }

                        if (mSlidingTabLayout != null) {
                            // Linked after the adapter is set, so the tab strip can read the
                            // current titles.
                            mSlidingTabLayout.setViewPager(mViewPager);
                        }

                    } else if (responseObj.has("error")) {
                        generalLib.dismissDialog(Dashboard.this, loader);
                        if (!generalLib.otherErrors(Dashboard.this, responseObj.getString("error"))) {
                            // report underlying error
                            generalLib.reportCrash(new Exception("getDashboard onPostExecute() has error: " + responseObj.getString("error")), null);
                        }
                    } else {
                        generalLib.reportCrash(new Exception("getDashboard onPostExecute() has unknown response: " + response), null);
                    }

                } catch (JSONException e) {
                    Log.e("hitra1ka", "getDashboard onPostExecute(): " + e);
                    generalLib.reportCrash(e, response);
                }
            } else {
                generalLib.dismissDialog(Dashboard.this, loader);
                Toast.makeText(Dashboard.this, getText(R.string.general_remote_server_error).toString(), Toast.LENGTH_LONG).show();
                nazaj();
            }
            // The loader is dismissed on every path, including the error branches that already
            // dismissed it.
            generalLib.dismissDialog(Dashboard.this,loader);
        }

        @Override
        protected String doInBackground(Object... params) {
            String server_response = null;
            // Returns the stored username and password at indexes 0 and 1; null means no user is
            // stored.
            String[] userInfo = Database.getData(Dashboard.this, "uporabnik", new String[]{"uporabnisko_ime", "geslo"}, null);
            if (userInfo != null) {
                JSONObject jsonPost = new JSONObject();
                JSONObject loginData = new JSONObject();
                try {
                    loginData.put("username", userInfo[0]);
                    // When the stored password equals the special_login_key resource, it is sent
                    // under "special_login" instead of "password".
                    if (userInfo[1].equals(getString(R.string.special_login_key)))
                        loginData.put("special_login", userInfo[1]);
                    else
                        loginData.put("password", userInfo[1]);
                    jsonPost.put("Login", loginData);
                    server_response = ServerCommunication.PostDashboardVprasalnika(Dashboard.this, jsonPost, id);

                    if (server_response != null) {

                        // Parsed here only to precompute values on the background thread;
                        // onPostExecute parses the same string again to build the views.
                        JSONObject response = new JSONObject(server_response);

                        //prepare time data
                        if (response.has("statuses")) {
                            JSONObject valid = response.getJSONObject("statuses").getJSONObject("valid");
                            // Same sum that statusView shows as the valid total. For example, "6"
                            // = 12 and "5" = 3 gives validAnswers 15.
                            validAnswers = Integer.valueOf(valid.get("6").toString()) + Integer.valueOf(valid.get("5").toString());
                            JSONObject vprasalnik = response.getJSONObject("info").getJSONArray("surveys").getJSONObject(0);
                            // answers must be set before the two prepare calls below, because both
                            // divide by it.
                            answers = vprasalnik.getInt("answers");
                            // Only an object value is prepared; any other value leaves
                            // timelineDataMap null.
                            if (response.get("datetime") instanceof JSONObject) {
                                timelineDataMap = prepareTimelineData(response.getJSONObject("datetime"));
                            }
                            if (response.get("redirections") instanceof JSONObject) {
                                redirectionsDataMap = prepareRedirectionsData(response.getJSONObject("redirections"));
                            }
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    // On a parse failure the raw response is still returned, so onPostExecute
                    // handles it again.
                    generalLib.reportCrash(e, server_response);
                }
            } else {
                // With no stored user, the vpis activity opens, this screen finishes, and the
                // non-JSON marker string is returned instead of a response.
                Intent myIntent = new Intent(Dashboard.this, vpis.class);
                startActivity(myIntent);
                generalLib.finishNazaj(Dashboard.this);
                return "login error";
            }
            return server_response;
        }

    }

    /**
     * Wires each action row of the first tab to its listener. The Rezultati and Edit rows are made
     * visible here no matter how the layout defines them.
     */
    private View objavaView() {
        View objava = View.inflate(Dashboard.this, R.layout.dashboard_objava, null);

        ((LinearLayout)objava.findViewById(R.id.layResuj)).setOnClickListener(resujClick);
        ((LinearLayout)objava.findViewById(R.id.layDeli)).setOnClickListener(deliClick);
        ((LinearLayout)objava.findViewById(R.id.layFacebook)).setOnClickListener(facebookClick);
        ((LinearLayout)objava.findViewById(R.id.layPredogled)).setOnClickListener(predogledClick);
        ((LinearLayout)objava.findViewById(R.id.layPovezave)).setOnClickListener(povezaveClick);
        ((LinearLayout)objava.findViewById(R.id.layIzbrisi)).setOnClickListener(izbrisiClick);
        LinearLayout layRezultati = ((LinearLayout)objava.findViewById(R.id.layRezultati));
        layRezultati.setOnClickListener(rezultatiClick);

        layRezultati.setVisibility(View.VISIBLE);

        LinearLayout layEdit = ((LinearLayout)objava.findViewById(R.id.layEdit));
        layEdit.setOnClickListener(editClick);

        layEdit.setVisibility(View.VISIBLE);

        ((LinearLayout)objava.findViewById(R.id.layKopiraj)).setOnClickListener(kopirajClick);


        // Stores the switch in the field so infoView can set its state from the response.
        sblockIP = (Switch)objava.findViewById(R.id.multipleResponses);
        sblockIP.setOnCheckedChangeListener(blockIPClick);

        return objava;
    }

    /**
     * Besides filling the info tab, this method writes the shared fields ime and tip and the
     * activity's textTitle. A JSONException stops it at that point, leaving later fields at their
     * previous values and the view partly filled.
     */
    private View infoView(JSONObject response) {
        View info = View.inflate(Dashboard.this, R.layout.dashboard_info, null);
        JSONObject vprasalnik;

        try {
            JSONArray ja = response.getJSONArray("surveys");
            vprasalnik = ja.getJSONObject(0);

            // The title is converted from HTML to plain text; ime is later used for sharing and
            // passed to other activities.
            ime = generalLib.fromHtml(vprasalnik.get("naslov").toString()).toString();

            // Looked up on the activity layout, not on the inflated tab, so it updates the screen
            // title.
            TextView tv = (TextView) findViewById(R.id.textTitle);
            tv.setText(ime);

            String i_time = vprasalnik.get("i_time").toString();
            String variables = vprasalnik.get("variables").toString();
            int block_ip = vprasalnik.getInt("block_ip");
            // This local String is separate from the int field answers, which doInBackground
            // already set.
            String answers = vprasalnik.get("answers").toString();
            String v_time_last = "", v_time_first = "";

            // When v_time_last equals the fixed placeholder string, both the first and last labels
            // show the niOdgovorov text instead.
            if (!vprasalnik.get("v_time_last").toString().equals("00.00.00 0:00")) {
                v_time_last = vprasalnik.get("v_time_last").toString();
                v_time_first = vprasalnik.get("v_time_first").toString();
            } else {
                v_time_last = getResources().getString(R.string.niOdgovorov);
                v_time_first = getResources().getString(R.string.niOdgovorov);
            }

            String trajanjeod = vprasalnik.get("trajanjeod").toString();
            String trajanjedo = vprasalnik.get("trajanjedo").toString();
            String trajanje = trajanjeod + " - " + trajanjedo;


            tip = Integer.parseInt(vprasalnik.getString("survey_type"));
            String tipV = "";



            // Each timestamp is split on spaces into a date and a time. A value "D T" shows "D" in
            // the date view and "T" in the hour view, and the hour view is left unchanged when no
            // space is present.
            if (!v_time_first.equals(getResources().getString(R.string.niOdgovorov))) {
                String[] dataZPrvi = v_time_first.split(" ");
                String[] dataZZadnji = v_time_last.split(" ");
                ((TextView) info.findViewById(R.id.dashPrviDatum)).setText(dataZPrvi[0]);
                TextView prviUra = (TextView) info.findViewById(R.id.dashPrviUra);

                if (dataZPrvi.length > 1)
                    prviUra.setText(dataZPrvi[1]);
                ((TextView) info.findViewById(R.id.dashZadnjiDatum)).setText(dataZZadnji[0]);
                TextView zadnjiUra = (TextView) info.findViewById(R.id.dashZadnjiUra);

                if (dataZZadnji.length > 1)
                    zadnjiUra.setText(dataZZadnji[1]);

                ((RelativeLayout)info.findViewById(R.id.layDashPrvi)).setVisibility(View.VISIBLE);
                ((RelativeLayout)info.findViewById(R.id.layDashZadnji)).setVisibility(View.VISIBLE);
                ((TextView)info.findViewById(R.id.dashPrvi)).setVisibility(View.GONE);
                ((TextView)info.findViewById(R.id.dashZadnji)).setVisibility(View.GONE);
            } else {
                ((RelativeLayout)info.findViewById(R.id.layDashPrvi)).setVisibility(View.GONE);
                ((RelativeLayout)info.findViewById(R.id.layDashZadnji)).setVisibility(View.GONE);
                ((TextView)info.findViewById(R.id.dashPrvi)).setVisibility(View.VISIBLE);
                ((TextView)info.findViewById(R.id.dashPrvi)).setText(v_time_first);
                ((TextView)info.findViewById(R.id.dashZadnji)).setVisibility(View.VISIBLE);
                ((TextView)info.findViewById(R.id.dashZadnji)).setText(v_time_first);
            }

            ((TextView)info.findViewById(R.id.dashIme)).setText(ime);
            TextView dashUrl = (TextView)info.findViewById(R.id.dashUrl);
            String url = survey_link;
            SpannableString content = new SpannableString(url);
            // The whole URL is underlined, from index 0 to url.length().
            content.setSpan(new UnderlineSpan(), 0, url.length(), 0);
            dashUrl.setText(content);
            // A long press copies the link through kopirajVOdlozisce and returns true, which
            // consumes the event so no normal click follows.
            dashUrl.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View arg0) {
                    generalLib.kopirajVOdlozisce(Dashboard.this, url);
                    return true;
                }
            });
            dashUrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Opens the link with ACTION_VIEW, but only after a successful connectivity
                    // check.
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                    if (Network.checkMobileInternet(Dashboard.this, true))
                        startActivity(myIntent);
                }
            });
            ((TextView)info.findViewById(R.id.dashEnot)).setText(answers);
            ((TextView)info.findViewById(R.id.dashVprasanj)).setText(variables);
            ((TextView)info.findViewById(R.id.dashAktivnost)).setText(trajanje);
            // The creation time uses the same date and time split as the first and last
            // timestamps.
            String[] dataZDat = i_time.split(" ");
            ((TextView) info.findViewById(R.id.dashUstvarjenoDatum)).setText(dataZDat[0]);
            TextView ustvarjenoUra = (TextView) info.findViewById(R.id.dashUstvarjenoUra);

            if (dataZDat.length > 1)
                ustvarjenoUra.setText(dataZDat[1]);
            // 0, 1, and 2 or 3 each get their own label, and any other value falls back to
            // tipDrugo.
            if (tip == 0) {
                tipV = getResources().getString(R.string.tipGlasovanje);
            } else if (tip == 1) {
                tipV = getResources().getString(R.string.tipForma);
            } else if (tip == 2 || tip == 3) {
                tipV = getResources().getString(R.string.tipAnketa);
            } else {
                tipV = getResources().getString(R.string.tipDrugo);
            }
            boolean blockIP = (block_ip == 1440 ? true : false);

            // The listener is detached while the switch is synced to the server value, so this
            // update does not send a change through blockIPClick; it is then attached again.
            sblockIP.setOnCheckedChangeListener(null);
            sblockIP.setChecked(blockIP);
            sblockIP.setOnCheckedChangeListener(blockIPClick);

            TextView dashTip = ((TextView) info.findViewById(R.id.dashTip));
            dashTip.setText(tipV);
            // The type text is set but hidden, together with the textView19 label.
            dashTip.setVisibility(View.GONE);
            ((TextView) info.findViewById(R.id.textView19)).setVisibility(View.GONE);

        } catch (JSONException e) {
            Log.e("hitra1ka", "Dashboard_new infoView JSONException:" + e);
        }

        return info;

    }

    /**
     * Fills the status tab with the individual counts and three totals. For example, valid 12 + 3
     * = 15 and nonvalid 1 + 2 + 0 + 4 + 5 = 12 give an overall total of 27; the invitation total
     * is the sum of keys "2", "1" and "0".
     */
    private View statusView(JSONObject response) {
        View status = View.inflate(Dashboard.this, R.layout.dashboard_status, null);
        JSONObject valid;
        JSONObject nonvalid;
        JSONObject invitation;
        int skupajUstrezno;
        int skupajNeustrezno;

        try {
            valid = response.getJSONObject("valid");

            ((TextView) status.findViewById(R.id.dashks6)).setText(valid.get("6").toString());
            ((TextView) status.findViewById(R.id.dashks5)).setText(valid.get("5").toString());
            TextView tvStatus = (TextView) status.findViewById(R.id.dashksskupajustrezno);
            // Counts arrive as strings or numbers and are parsed with Integer.valueOf after
            // toString().
            skupajUstrezno = Integer.valueOf(valid.get("6").toString()) + Integer.valueOf(valid.get("5").toString());
            tvStatus.setText(skupajUstrezno + "");
            nonvalid = response.getJSONObject("nonvalid");
            ((TextView) status.findViewById(R.id.dashks6l)).setText(nonvalid.get("6l").toString());
            ((TextView) status.findViewById(R.id.dashks5l)).setText(nonvalid.get("5l").toString());
            ((TextView) status.findViewById(R.id.dashks4)).setText(nonvalid.get("4").toString());
            ((TextView) status.findViewById(R.id.dashks3)).setText(nonvalid.get("3").toString());
            ((TextView) status.findViewById(R.id.dashksnull)).setText(nonvalid.get("-1").toString());
            tvStatus = (TextView) status.findViewById(R.id.dashksskupajneustrezno);
            skupajNeustrezno = Integer.valueOf(nonvalid.get("6l").toString()) +
                    Integer.valueOf(nonvalid.get("5l").toString()) +
                    Integer.valueOf(nonvalid.get("4").toString()) +
                    Integer.valueOf(nonvalid.get("3").toString()) +
                    Integer.valueOf(nonvalid.get("-1").toString());
            tvStatus.setText(skupajNeustrezno + "");
            ((TextView) status.findViewById(R.id.dashksskupajanketirano)).setText((skupajUstrezno + skupajNeustrezno) + "");
            invitation = response.getJSONObject("invitation");

            ((TextView) status.findViewById(R.id.dashks2)).setText(invitation.get("2").toString());
            ((TextView) status.findViewById(R.id.dashks1)).setText(invitation.get("1").toString());
            ((TextView) status.findViewById(R.id.dashks0)).setText(invitation.get("0").toString());
            ((TextView) status.findViewById(R.id.dashksskupajneanketirano)).setText((Integer.valueOf(invitation.get("2").toString())+
                                                                                    Integer.valueOf(invitation.get("1").toString())+
                                                                                    Integer.valueOf(invitation.get("0").toString()))+"");



        } catch (JSONException e) {
            Log.e("hitra1ka", "Dashboard_new statusView JSONException:" + e);
        }

        return status;

    }

    /**
     * Every row is shown as "freq (state)". The email row is hidden when "email" is absent, and a
     * failure partway leaves the remaining rows unfilled.
     */
    private View ratesView(JSONObject response) {
        View rates = View.inflate(Dashboard.this, R.layout.dashboard_stopnje, null);
        try {
            JSONObject stopnje = response.getJSONObject("status");
            if (stopnje.has("email")) {
                JSONObject stopnjaEmail = stopnje.getJSONObject("email");
                ((TextView) rates.findViewById(R.id.dashRateEmail)).setText(stopnjaEmail.getString("freq") + " (" + stopnjaEmail.getString("state") + ")");
            } else {
                rates.findViewById(R.id.rateRowEmail).setVisibility(View.GONE);
            }
            JSONObject stopnjaLastno = stopnje.getJSONObject("3ll");
            ((TextView) rates.findViewById(R.id.dashRate3ll)).setText(stopnjaLastno.getString("freq") + " (" + stopnjaLastno.getString("state") + ")");
            JSONObject stopnjaIzredno = stopnje.getJSONObject("4ll");
            ((TextView) rates.findViewById(R.id.dashRate4ll)).setText(stopnjaIzredno.getString("freq") + " (" + stopnjaIzredno.getString("state") + ")");
            JSONObject stopnjaNiUst = stopnje.getJSONObject("5ll");
            ((TextView) rates.findViewById(R.id.dashRate5ll)).setText(stopnjaNiUst.getString("freq") + " (" + stopnjaNiUst.getString("state") + ")");
            JSONObject stopnjaUst = stopnje.getJSONObject("5");
            ((TextView) rates.findViewById(R.id.dashRate5)).setText(stopnjaUst.getString("freq") + " (" + stopnjaUst.getString("state") + ")");
            JSONObject stopnjaTerc = stopnje.getJSONObject("6");
            ((TextView) rates.findViewById(R.id.dashRate6)).setText(stopnjaTerc.getString("freq") + " (" + stopnjaTerc.getString("state") + ")");
            JSONObject stopnjaUstreznosti;
            // If "usability" is not an array, getJSONObject below must find an object; any other
            // type throws and ends the method in the catch, so the breakoff rows stay empty.
            if (response.get("usability") instanceof JSONArray) {
                //v primeru praznih podatkov - nesmiselno pokazati tudi to
                rates.findViewById(R.id.dashRateUsability).setVisibility(View.GONE);
            } else {
                stopnjaUstreznosti = response.getJSONObject("usability");
                ((TextView) rates.findViewById(R.id.dashRateUsabilityUnit)).setText(getString(R.string.dashSOUnit) + " " + stopnjaUstreznosti.getString("unit"));
                JSONObject stopnjaUstreznostiUstrezno = stopnjaUstreznosti.getJSONObject("usable");
                ((TextView) rates.findViewById(R.id.dashRateUs)).setText(stopnjaUstreznostiUstrezno.getString("freq") + " (" + stopnjaUstreznostiUstrezno.getString("state") + ")");
                JSONObject stopnjaUstreznostiDelno = stopnjaUstreznosti.getJSONObject("partusable");
                ((TextView) rates.findViewById(R.id.dashRatePart)).setText(stopnjaUstreznostiDelno.getString("freq") + " (" + stopnjaUstreznostiDelno.getString("state") + ")");
                JSONObject stopnjaUstreznostiNeUstrezno = stopnjaUstreznosti.getJSONObject("unusable");
                ((TextView) rates.findViewById(R.id.dashRateUn)).setText(stopnjaUstreznostiNeUstrezno.getString("freq") + " (" + stopnjaUstreznostiNeUstrezno.getString("state") + ")");
            }
            // The breakoff section always reads three sub-objects: intro, questionnaire and total.
            JSONObject stopnjaOdstopov = response.getJSONObject("breakoffs");
            JSONObject nagovor = stopnjaOdstopov.getJSONObject("intro");
            ((TextView) rates.findViewById(R.id.dashRateIntro)).setText(nagovor.getString("freq") + " (" + nagovor.getString("state") + ")");
            JSONObject vprasalnik = stopnjaOdstopov.getJSONObject("questionnaire");
            ((TextView) rates.findViewById(R.id.dashRateQuest)).setText(vprasalnik.getString("freq") + " (" + vprasalnik.getString("state") + ")");
            JSONObject skupaj = stopnjaOdstopov.getJSONObject("total");
            ((TextView) rates.findViewById(R.id.dashRateTotal)).setText(skupaj.getString("freq") + " (" + skupaj.getString("state") + ")");

        } catch (JSONException e) {
            Log.e("hitra1ka", "Dashboard_new ratesView JSONException:" + e);
        }

        return rates;
    }

    /**
     * Builds the parallel names and values for the redirection chart, plus list rows keyed
     * rli_naslov, rli_rfrekvenca and rli_frekvenca. Example: valid {"a":4,"email":2}, direct 3 and
     * answers 18 give values [4,2,3], count 3 and the percentages 22.22%, 11.11% and 16.67%.
     */
    private Map<String,Object> prepareRedirectionsData(JSONObject response) {
        JSONObject dataObj;
        ArrayList<String> names = new ArrayList<String>();
        int[] values = {};
        String description;
        String rfrekvenca;
        List<HashMap<String, String>> vprasanjaSez = new ArrayList<HashMap<String, String>>();
        int count = 0;
        try {
            dataObj = response.getJSONObject("valid");
            int length = dataObj.length();
            // One extra slot is reserved at the end for the direct-link count when it is positive.
            if (response.getInt("direct") > 0) {
                values = new int[length+1];
                count = length + 1;
            } else {
                values = new int[length];
                count = length;
            }

            for (int i = 0; i < length; i++) {
                HashMap<String, String> item = new HashMap<String, String>();
                // Keys are visited in the order names() returns them; the "email" key is shown
                // with the dashRedEmail label instead of its raw name.
                if (!dataObj.names().getString(i).equals("email")) {
                    description = dataObj.names().getString(i);
                    values[i] = dataObj.getInt(dataObj.names().getString(i));
                } else {
                    description = getString(R.string.dashRedEmail);
                    values[i] = dataObj.getInt("email");
                }
                names.add(description);

                item.put("rli_naslov", description);
                // The product is cast to float before dividing, so an answers value of 0 gives
                // float Infinity or NaN instead of an exception.
                float value = (float) (values[i] * 100) /(answers);
                // The pattern keeps exactly two decimals, and the separators follow the default
                // locale.
                DecimalFormat df = new DecimalFormat("###,###,###,##0.00");
                rfrekvenca = df.format(value) + "%";
                item.put("rli_rfrekvenca", rfrekvenca);
                item.put("rli_frekvenca", values[i] + "");
                vprasanjaSez.add(item);
            }

            if (response.getInt("direct") > 0) {
                HashMap<String, String> item = new HashMap<String, String>();
                // count - 1 is the reserved last slot, after the length entries from "valid".
                values[count-1] = response.getInt("direct");
                names.add(getString(R.string.dashRedLink));
                item.put("rli_naslov", getString(R.string.dashRedLink));
                float value = (float) (values[count-1] * 100) /(answers);
                DecimalFormat df = new DecimalFormat("###,###,###,##0.00");
                rfrekvenca = df.format(value) + "%";
                item.put("rli_rfrekvenca", rfrekvenca);
                item.put("rli_frekvenca", values[count-1] + "");
                vprasanjaSez.add(item);
            }

        } catch (JSONException e) {
            // After a failure the map is still built from whatever was collected, so count can
            // exceed the number of filled entries.
            Log.e("hitra1ka", "Dashboard_new redirectionsView JSONException:" + e);
        }

        // The keys must match the ones redirectionsView reads back.
        Map<String,Object> dataMap = new HashMap<>();
        dataMap.put("preusmeritve",count);
        dataMap.put("imenaPre",names);
        dataMap.put("vrednosti",values);
        dataMap.put("zaseznam",vprasanjaSez);

        return dataMap;
    }

    private View redirectionsView(Map<String,Object> data) {

        View redirections = View.inflate(Dashboard.this, R.layout.dashboard_redirections, null);
        if (data != null) {
            try {
                // The casts depend on the value types prepareRedirectionsData stores; a mismatch
                // is caught below and leaves the layout empty.
                ArrayList<String> names = (ArrayList<String>) data.get("imenaPre");
                int[] values = (int[]) data.get("vrednosti");
                int count = (int) data.get("preusmeritve");
                List<HashMap<String, String>> vprasanjaSez = (List<HashMap<String, String>>) data.get("zaseznam");

                LinearLayout lay = (LinearLayout) redirections.findViewById(R.id.dashRedirectLayout);
                // The chart is added before the list. Percentages use answers as the total, as
                // prepareRedirectionsData does.
                View mojGraf = grafiLib.vrniChart(Dashboard.this, count, values, names, answers, null);
                lay.addView(mojGraf);

                View znesek = grafiLib.createSeznamVprasanja(this, vprasanjaSez);

                lay.addView(znesek);

            } catch (ClassCastException e) {
                Log.e("hitra1ka", "ClassCastException at Dashboard.java - timelineView(): " + e);
            }

        }

        return redirections;
    }

    /**
     * Builds four sections, each a chart followed by a list: four fixed device categories, three
     * fixed JavaScript states, and browser and OS categories named by the keys of the response.
     * Every percentage is relative to allCount. Each section has its own try, so a failure leaves
     * only that section's values zero or empty.
     */
    private View paradataView(JSONObject response) {
        View paradata = View.inflate(Dashboard.this, R.layout.dashboard_paradata, null);

        if (response != null) {
            String rfrekvenca;
            JSONObject allObj;

            // Index order matches paraDevice below: PC, phone, tablet, crawler.
            int[] deviceValues = new int[4];
            List<HashMap<String, String>> allDeviceSez = new ArrayList<HashMap<String, String>>();
            ArrayList<String> paraDevice = new ArrayList<String>();
            paraDevice.add(getString(R.string.dashParaPC));
            paraDevice.add(getString(R.string.dashParaPhone));
            paraDevice.add(getString(R.string.dashParaTablet));
            paraDevice.add(getString(R.string.dashParaCrawler));
            int allCount = 0;

            try {
                allObj = response.getJSONObject("all");
                deviceValues[0] = allObj.getInt("pcCount");
                deviceValues[1] = allObj.getInt("mobiCount");
                deviceValues[2] = allObj.getInt("tabletCount");
                deviceValues[3] = allObj.getInt("robotCount");
                // allCount is read only in this first block. If it fails, allCount stays 0 and
                // every later percentage divides by zero as a float.
                allCount = allObj.getInt("allCount");

                for (int i = 0; i < deviceValues.length; i++) {
                    HashMap<String, String> item = new HashMap<String, String>();
                    item.put("rli_naslov", paraDevice.get(i));
                    // Example: pc 6, mobi 3, tablet 1, robot 0 with allCount 10 gives 60.00%,
                    // 30.00%, 10.00% and 0.00%.
                    float value = (float) (deviceValues[i] * 100) /(allCount);
                    DecimalFormat df = new DecimalFormat("###,###,###,##0.00");
                    rfrekvenca = df.format(value) + "%";
                    item.put("rli_rfrekvenca", rfrekvenca);
                    item.put("rli_frekvenca", deviceValues[i] + "");
                    allDeviceSez.add(item);
                }
            } catch (JSONException e) {
                Log.e("hitra1ka", "Dashboard_new paradataView JSONException:" + e);
            }

            LinearLayout allDeviceLay = (LinearLayout) paradata.findViewById(R.id.dashParaDevice);
            // The chart is added even after a parse failure, using the zero-filled array.
            View mojGraf = grafiLib.vrniChart(Dashboard.this, deviceValues.length, deviceValues, paraDevice, allCount, null);
            allDeviceLay.addView(mojGraf);

            View znesek = grafiLib.createSeznamVprasanja(this, allDeviceSez);
            allDeviceLay.addView(znesek);

            // Index order matches paraJS: da, ne, undefined.
            int[] jsValues = new int[3];
            List<HashMap<String, String>> allJSSez = new ArrayList<HashMap<String, String>>();
            ArrayList<String> paraJS = new ArrayList<String>();
            paraJS.add(getString(R.string.da));
            paraJS.add(getString(R.string.ne));
            paraJS.add(getString(R.string.dashParaUndefined));

            try {
                // "all" is read again because each section parses independently.
                allObj = response.getJSONObject("all");
                jsValues[0] = allObj.getInt("jsActive");
                jsValues[1] = allObj.getInt("jsNonActive");
                jsValues[2] = allObj.getInt("jsUndefined");

                for (int i = 0; i < jsValues.length; i++) {
                    HashMap<String, String> item = new HashMap<String, String>();
                    item.put("rli_naslov", paraJS.get(i));
                    float value = (float) (jsValues[i] * 100) /(allCount);
                    DecimalFormat df = new DecimalFormat("###,###,###,##0.00");
                    rfrekvenca = df.format(value) + "%";
                    item.put("rli_rfrekvenca", rfrekvenca);
                    item.put("rli_frekvenca", jsValues[i] + "");
                    allJSSez.add(item);
                }
            } catch (JSONException e) {
                Log.e("hitra1ka", "Dashboard_new paradataView JSONException:" + e);
            }

            LinearLayout allJSLay = (LinearLayout) paradata.findViewById(R.id.dashParaJS);
            mojGraf = grafiLib.vrniChart(Dashboard.this, jsValues.length, jsValues, paraJS, allCount, null);
            allJSLay.addView(mojGraf);


            View znesek2 = grafiLib.createSeznamVprasanja(this, allJSSez);
            allJSLay.addView(znesek2);


            ArrayList<String> paraBrowser = new ArrayList<String>();
            // Starts empty, so a missing "browser" object yields a chart and list with no entries.
            int[] browserValues = {};
            List<HashMap<String, String>> allBrowserSez = new ArrayList<HashMap<String, String>>();

            try {
                allObj = response.getJSONObject("all").getJSONObject("browser");
                // The array is sized to the number of browser keys, and names and values are
                // filled in the order names() returns.
                browserValues = new int[allObj.length()];

                for (int i = 0; i < browserValues.length; i++) {
                    HashMap<String, String> item = new HashMap<String, String>();
                    String desc = allObj.names().getString(i);
                    int desc_value = allObj.getInt(allObj.names().getString(i));
                    paraBrowser.add(desc);
                    browserValues[i] = desc_value;

                    item.put("rli_naslov", desc);
                    float value = (float) (desc_value * 100) /(allCount);
                    DecimalFormat df = new DecimalFormat("###,###,###,##0.00");
                    rfrekvenca = df.format(value) + "%";
                    item.put("rli_rfrekvenca", rfrekvenca);
                    item.put("rli_frekvenca", desc_value + "");
                    allBrowserSez.add(item);
                }
            } catch (JSONException e) {
                Log.e("hitra1ka", "Dashboard_new paradataView JSONException:" + e);
            }

            LinearLayout allBrowserLay = (LinearLayout) paradata.findViewById(R.id.dashParaBrows);
            mojGraf = grafiLib.vrniChart(Dashboard.this, browserValues.length, browserValues, paraBrowser, allCount, null);
            allBrowserLay.addView(mojGraf);

            View znesek3 = grafiLib.createSeznamVprasanja(this, allBrowserSez);
            allBrowserLay.addView(znesek3);


            List<HashMap<String, String>> allOSSez = new ArrayList<HashMap<String, String>>();
            ArrayList<String> paraOS = new ArrayList<String>();
            int[] osValues = {};

            try {
                allObj = response.getJSONObject("all").getJSONObject("os");
                // The same scheme as the browser section, applied to the "os" object.
                osValues = new int[allObj.length()];

                for (int i = 0; i < osValues.length; i++) {
                    HashMap<String, String> item = new HashMap<String, String>();
                    String desc = allObj.names().getString(i);
                    int desc_value = allObj.getInt(allObj.names().getString(i));
                    paraOS.add(desc);
                    osValues[i] = desc_value;

                    item.put("rli_naslov", desc);
                    float value = (float) (desc_value * 100) /(allCount);
                    DecimalFormat df = new DecimalFormat("###,###,###,##0.00");
                    rfrekvenca = df.format(value) + "%";
                    item.put("rli_rfrekvenca", rfrekvenca);
                    item.put("rli_frekvenca", desc_value + "");
                    allOSSez.add(item);
                }
            } catch (JSONException e) {
                Log.e("hitra1ka", "Dashboard_new paradataView JSONException:" + e);
            }

            LinearLayout allOSLay = (LinearLayout) paradata.findViewById(R.id.dashParaOS);
            mojGraf = grafiLib.vrniChart(Dashboard.this, osValues.length, osValues, paraOS, allCount, null);
            allOSLay.addView(mojGraf);

            View znesek4 = grafiLib.createSeznamVprasanja(this, allOSSez);
            allOSLay.addView(znesek4);

        }
        return paradata;
    }

    /**
     * Turns "datetime" keys of the form "<date> <hour>" into per-hour entries and into per-date
     * totals. Example: keys "A 10":2, "A 11":3, "B 09":1 with answers 6 give valuesTime [2,3,1],
     * namesDate ["A","B"], valuesDate [5,1] and date percentages 83.33% and 16.67%.
     */
    private Map<String,Object> prepareTimelineData(JSONObject response) {
        ArrayList<String> namesTime = new ArrayList<String>();
        ArrayList<String> namesDate = new ArrayList<String>();
        int[] valuesTime = {};
        int[] valuesDate = {};
        List<HashMap<String, String>> seznamTime = new ArrayList<HashMap<String, String>>();
        List<HashMap<String, String>> seznamDate = new ArrayList<HashMap<String, String>>();
        String description;
        String rfrekvenca;
        // izbrisan counts the entries merged into an earlier date so far; i - izbrisan is the
        // index of the current date entry.
        int izbrisan = 0;
        String prejsen = "";
        try {
            // Both arrays start with one slot per key; valuesDate shrinks by one on each merge, so
            // it ends with one slot per date run.
            valuesTime = new int[response.length()];
            valuesDate = new int[response.length()];


            for (int i = 0; i < valuesTime.length; i++) {
                HashMap<String, String> itemTime = new HashMap<String, String>();
                HashMap<String, String> itemDate = new HashMap<String, String>();
                String [] descSplit = response.names().getString(i).split(" ");
                // The next hour makes the end of the label range, zero-padded below 10. "A 08"
                // becomes "08:00 - 09:00", and hour 23 gives "23:00 - 24:00".
                int time = Integer.parseInt(descSplit[1])+1;
                descSplit[1] = descSplit[1] + ":00 - " + (time>9?time:"0"+time) + ":00";
                description = descSplit[0] + "\n" + descSplit[1];
                int count = response.getInt(response.names().getString(i));
                String desc = descSplit[0];
                // Only a date equal to the immediately preceding key is merged, so the same date
                // appearing again after a different one starts a new entry.
                boolean enaka = desc.equals(prejsen);

                if (!enaka) {
                    namesDate.add(desc);
                    valuesDate[i-izbrisan] = count;
                    itemDate.put("rli_naslov", desc);
                    float value = (float) (valuesDate[i-izbrisan] * 100) /(answers);
                    DecimalFormat df = new DecimalFormat("###,###,###,##0.00");
                    rfrekvenca = df.format(value) + "%";
                    itemDate.put("rli_rfrekvenca", rfrekvenca);
                    itemDate.put("rli_frekvenca", valuesDate[i-izbrisan] + "");
                    seznamDate.add(itemDate);
                    prejsen = desc;
                } else {
                    // same date as the previous entry: merge the hour into the last date entry
                    izbrisan++;
                    // Dropping the last slot keeps the array length equal to the number of date
                    // entries plus the slots still to come.
                    valuesDate = Arrays.copyOf(valuesDate, valuesDate.length - 1);

                    HashMap<String, String> lastElement = seznamDate.get(seznamDate.size() - 1);
                    // The running total is read back from the last list row's frequency string, so
                    // the row and the array stay in step.
                    int nVal = Integer.parseInt(lastElement.get("rli_frekvenca")) + count;
                    valuesDate[i-izbrisan] = nVal;
                    float value = (float) (valuesDate[i-izbrisan] * 100) /(answers);
                    DecimalFormat df = new DecimalFormat("###,###,###,##0.00");
                    rfrekvenca = df.format(value) + "%";
                    lastElement.put("rli_rfrekvenca", rfrekvenca);
                    lastElement.put("rli_frekvenca", nVal + "");
                }
                // Every key gets its own hour entry, whether or not its date was merged.
                namesTime.add(description);
                valuesTime[i] = count;
                itemTime.put("rli_naslov", description);
                float value = (float) (count * 100) /(answers);
                DecimalFormat df = new DecimalFormat("###,###,###,##0.00");
                rfrekvenca = df.format(value) + "%";
                itemTime.put("rli_rfrekvenca", rfrekvenca);
                itemTime.put("rli_frekvenca", count + "");
                seznamTime.add(itemTime);
            }


        } catch (JSONException e) {
            // A parse failure returns the arrays as filled so far, with any unused slots left at
            // 0.
            Log.e("hitra1ka", "Dashboard_new timelineView JSONException:" + e);
        }

        // The keys must match the ones timelineView reads.
        Map<String,Object> dataMap = new HashMap<>();
        dataMap.put("imenaTime",namesTime);
        dataMap.put("imenaDate",namesDate);
        dataMap.put("cntTime",valuesTime);
        dataMap.put("cntDate",valuesDate);
        dataMap.put("seznamTime",seznamTime);
        dataMap.put("seznamDate",seznamDate);

        return dataMap;
    }

    /**
     * Starts with the per-date chart and list; the spinner switches between dates at position 0
     * and hours at position 1.
     */
    private View timelineView(Map<String,Object> data) {
        View timeline = View.inflate(Dashboard.this, R.layout.dashboard_timeline, null);

        if (data != null) {

            try {
                ArrayList<String> namesTime = (ArrayList<String>) data.get("imenaTime");
                ArrayList<String> namesDate = (ArrayList<String>) data.get("imenaDate");
                int[] valuesTime = (int[]) data.get("cntTime");
                int[] valuesDate = (int[]) data.get("cntDate");
                List<HashMap<String, String>> seznamTime = (List<HashMap<String, String>>) data.get("seznamTime");
                List<HashMap<String, String>> seznamDate = (List<HashMap<String, String>>) data.get("seznamDate");

                LinearLayout zaGraf = (LinearLayout) timeline.findViewById(R.id.dashTimelineLayout);
                // Chart percentages are relative to answers, the same denominator used when the
                // list rows were built.
                View mojGraf = grafiLib.vrniChart(Dashboard.this, valuesDate.length, valuesDate, namesDate, answers, null);

                zaGraf.addView(mojGraf);

                View seznam = grafiLib.createSeznamVprasanja(this, seznamDate);

                // The list must stay the last child of zaGraf, because changeListView finds it
                // there.
                zaGraf.addView(seznam);

                Spinner dashTimeOblika = (Spinner) timeline.findViewById(R.id.dashTimeOblika);
                dashTimeOblika.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (position == 0) {
                            // The list adapter is replaced first. Then the children between index
                            // 1 and the list are removed, and the new chart is inserted at index
                            // 1, so child 0 and the final list stay in place.
                            changeListView(zaGraf, seznamDate);
                            for (int i = 1; i <zaGraf.getChildCount() -1 ; i++) {
                                // With children [first, chart, list], the loop removes the chart
                                // at index 1 and stops.
                                zaGraf.removeViewAt(i);
                            }   View mojGraf = grafiLib.vrniChart(Dashboard.this, valuesDate.length, valuesDate, namesDate, answers, null);

                            zaGraf.addView(mojGraf,1);
                        } else if (position == 1) {
                            // The same replacement as above, using the per-hour data.
                            changeListView(zaGraf, seznamTime);
                            for (int i = 1; i <zaGraf.getChildCount() -1 ; i++) {
                                zaGraf.removeViewAt(i);
                            }
                            View mojGraf = grafiLib.vrniChart(Dashboard.this, valuesTime.length, valuesTime, namesTime, answers, null);

                            zaGraf.addView(mojGraf,1);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

            } catch (ClassCastException e) {
                Log.e("hitra1ka", "ClassCastException at Dashboard.java - timelineView(): " + e);
            } catch (NullPointerException e) {
                Log.e("hitra1ka", "NullPointerException at Dashboard.java - timelineView(): " + e);
            }
        }

        return timeline;
    }

    /**
     * Rebinds the existing list instead of creating a new one: it casts the last child of zaGraf
     * to NonScrollListView and sets an adapter that maps the three row keys to the row layout's
     * ids, with colors from grafiLib.barve().
     */
    private void changeListView(LinearLayout zaGraf, List<HashMap<String, String>> seznam) {
        NonScrollListView znesek = (NonScrollListView)zaGraf.getChildAt(zaGraf.getChildCount()-1);
        String[] from = new String[]{"rli_naslov", "rli_rfrekvenca", "rli_frekvenca"};
        int[] to = new int[]{R.id.rli_naslov, R.id.rli_rfrekvenca, R.id.rli_frekvenca};
        // prepare the list adapter and set it

        RezultatiVprasanjeSimpleAdapter adapter = new RezultatiVprasanjeSimpleAdapter(Dashboard.this, seznam, R.layout.list_item_rezultati_vprasanje, from, to, grafiLib.barve());
        znesek.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        isActivityForeground = true;
        // A reload happens only when an action set refresh and the connectivity check passes. The
        // flag is cleared either way, so a failed check drops the pending reload.
        if (refresh && Network.checkMobileInternet(Dashboard.this, true)) {
            new getDashboard(sid_vprasalnika).execute();
        }
        refresh = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        isActivityForeground = false;
    }

    /**
     * Static task that sends a delete request for one questionnaire on behalf of the given
     * Activity. A response containing "note" counts as success: it shows a toast and finishes that
     * Activity. "error" is routed to generalLib.otherErrors, and anything else is reported.
     */
    public static class deleteSurvey extends AsyncTask<Object, Object, String> {
        ProgressDialog loader;
        String id;
        Activity ctx;

        /**
         * The constructor has no access modifier, so only code in this package can create the
         * task.
         */
        deleteSurvey(Activity ctx, String id) {
            this.id = id;
            this.ctx = ctx;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loader = ProgressDialog.show(ctx, "", ctx.getText(R.string.pridobivanjePodatkov).toString(),true);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            // The loader is dismissed before the response is examined, so it closes on every path.
            generalLib.dismissDialog(ctx, loader);
            if (response != null) {
                try {
                    JSONObject responseObj = new JSONObject(response);
                    if (responseObj.has("note")) {
                        Toast.makeText(ctx, ctx.getText(R.string.anketaIzbrisana).toString(), Toast.LENGTH_LONG).show();
                        generalLib.finishNazaj(ctx);
                    } else if (responseObj.has("error")) {
                        if (!generalLib.otherErrors(ctx, responseObj.getString("error"))) {
                            // report underlying error
                            generalLib.reportCrash(new Exception("deleteSurvey onPostExecute() has error: " + responseObj.getString("error")), null);
                        }
                    } else {
                        generalLib.reportCrash(new Exception("deleteSurvey onPostExecute() has unknown response: " + response), null);
                    }
                } catch (JSONException e) {
                    Log.e("hitra1ka", "Main.class onPostExecute(): " + e);
                    generalLib.reportCrash(e, response);
                }
            } else {
                Toast.makeText(ctx, ctx.getText(R.string.general_remote_server_error).toString(), Toast.LENGTH_LONG).show();
            }

        }

        @Override
        protected String doInBackground(Object... params) {
            // Uses the same stored-login lookup and payload shape as getDashboard.
            String[] userInfo = Database.getData(ctx, "uporabnik", new String[]{"uporabnisko_ime", "geslo"}, null);
            if (userInfo != null) {
                JSONObject jsonPost = new JSONObject();
                JSONObject loginData = new JSONObject();

                try {
                    loginData.put("username", userInfo[0]);
                    if (userInfo[1].equals(ctx.getString(R.string.special_login_key)))
                        loginData.put("special_login", userInfo[1]);
                    else
                        loginData.put("password", userInfo[1]);
                    jsonPost.put("Login", loginData);

                } catch (JSONException e) {
                    // A JSON failure is only printed, and the request is still sent with whatever
                    // fields were set.
                    e.printStackTrace();
                }

                // The server reply is returned unparsed; onPostExecute does all the
                // interpretation.
                return ServerCommunication.PostDeleteVprasalnik(ctx, jsonPost, id);
            } else {
                // With no stored user, the vpis activity opens, ctx finishes, and the non-JSON
                // marker string is returned.
                Intent myIntent = new Intent(ctx, vpis.class);
                ctx.startActivity(myIntent);
                generalLib.finishNazaj(ctx);
                return "login error";
            }
        }
    }

}
