/*
 * Edit screen for one question of a questionnaire: its title, field size and reminder. An empty
 * id_vprasanja means a new question, which gets field size position 1 and focus on the text.
 * Otherwise the question's JSON from the data extra fills the fields, and vprasanjaLib listeners
 * are attached with the original values, with "2" passed to each. Save, back and home all leave
 * through vprasanjaLib.nazaj, while delete and copy first need Network.checkMobileInternet to
 * pass. A tap outside a focused EditText clears its focus and hides the keyboard.
 */
package com.QUAVORIO.hitra1ka;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.QUAVORIO.hitra1ka.Libs.generalLib;
import com.QUAVORIO.hitra1ka.Libs.vprasanjaLib;
import com.QUAVORIO.hitra1ka.System.Network;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class Vnos extends AppCompatActivity {

    EditText besevpr;
    Spinner velpolja;
    Spinner reminder;
    String id_vprasalnika;
    String id_vprasanja;
    String originalBesevpr;

    /**
     * Previous values handed to the vprasanjaLib listeners; for an existing question they are
     * replaced from the JSON before use.
     */
    int originalReminder = 0;
    int originalVelPolja = 3;

    /**
     * Read from the hideMenu extra and passed on at every screen change, so the next screen gets
     * the same flag.
     */
    boolean hideMenu = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vnos);
        getSupportActionBar();

        besevpr = (EditText) findViewById(R.id.beseVpr2);
        besevpr.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        Bundle extras = getIntent().getExtras();
        String data = null;
        if (extras != null) {
            id_vprasanja = extras.getString("id_vprasanja");
            id_vprasalnika = extras.getString("id_vprasalnika");
            data = extras.getString("data");
            hideMenu = extras.getBoolean("hideMenu");
        }

        velpolja = (Spinner) findViewById(R.id.velpolja);
        reminder = (Spinner) findViewById(R.id.reminder);

        if (!id_vprasanja.equals("")) {
            try {
                JSONObject questionData = new JSONObject(data);
                JSONObject params = questionData.getJSONObject("params");

                if (params.has("taSize")) {
                    // The spinner position is found by matching the taSize string against the
                    // velikosti_polja array. For example, if the array held {"1","3","5"} and
                    // taSize were "3", the position would be 1.
                    int indexSize = (Arrays.asList(getResources().getStringArray(R.array.velikosti_polja))).indexOf(params.getString("taSize"));

                    // The same value is kept as a number, and the listener gets it back as a
                    // string through originalVelPolja + "".
                    originalVelPolja = params.getInt("taSize");

                    // The stored selection is set first, and the listener is attached after it
                    // with the original value to compare against.
                    velpolja.setSelection(indexSize, false);
                    vprasanjaLib.setVelPoljaSelectedListener(Vnos.this, id_vprasalnika, velpolja, originalVelPolja + "", "2", id_vprasanja);
                }

                besevpr.setText(questionData.getString("title"));
                originalBesevpr = questionData.getString("title");

                // reminder is used directly as a spinner position, so the stored integer has to
                // match the order of the reminder spinner's entries.
                reminder.setSelection(questionData.getInt("reminder"), false);

                originalReminder = questionData.getInt("reminder");
                vprasanjaLib.setReminderSelectedListener(Vnos.this, id_vprasalnika, reminder, originalReminder + "", "2", id_vprasanja);

                // Puts the cursor after the last character of the loaded title.
                besevpr.setSelection(besevpr.getText().length());
                // The focus-based name listener gets the loaded title as the original value and is
                // attached only for existing questions.
                vprasanjaLib.setNameFocusListener(Vnos.this, id_vprasalnika, besevpr, originalBesevpr, "2", id_vprasanja);

            } catch (JSONException e) {
                // A parse failure is only logged: fields filled before the failing key keep their
                // values, and the listeners after it are not attached.
                Log.e("hitra1ka", "Vnos.java JSONException:" + e);
            }
        } else {
            velpolja.setSelection(1, false);
            besevpr.requestFocus();
        }
    }

    @Override
    public void onBackPressed() {
        vprasanjaLib.nazaj(this, hideMenu, id_vprasalnika);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.vprasanje_menu, menu);
        // The first menu item is forced to always show in the action bar.
        menu.getItem(0).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.shrani:
                // Save and home report different event names, but both leave through
                // vprasanjaLib.nazaj.
                generalLib.createAndReportEvent(Vnos.this, getString(R.string.fe_type_end_question_edit), getString(R.string.fe_name_end_question_edit_check_actionbar), null);
                vprasanjaLib.nazaj(this, hideMenu, id_vprasalnika);
                break;
            case android.R.id.home:
                generalLib.createAndReportEvent(Vnos.this, getString(R.string.fe_type_end_question_edit), getString(R.string.fe_name_end_question_edit_back_actionbar), null);
                vprasanjaLib.nazaj(this, hideMenu, id_vprasalnika);
                break;
            case R.id.izbrisi:
                if (Network.checkMobileInternet(this, true)) {
                    // A question without an id has nothing to delete, so the screen goes back to
                    // anketa with the same questionnaire id and hideMenu flag instead of calling
                    // izbrisi.
                    if (!id_vprasanja.equals("")) {
                        vprasanjaLib.izbrisi(this, hideMenu, id_vprasalnika, id_vprasanja);
                    } else {
                        Intent i = new Intent(this, anketa.class);
                        i.putExtra("id_vprasalnika", id_vprasalnika).putExtra("hideMenu", hideMenu);
                        startActivity(i);
                        generalLib.finishNazaj(this);
                    }
                }
                break;
            case R.id.kopiraj:
                if (Network.checkMobileInternet(this, true)) {
                    new vprasanjaLib.copyQuestion(this, id_vprasalnika, id_vprasanja, hideMenu).execute();
                }
                break;
        }

        return true;
    }

    @Override
    protected boolean onPrepareOptionsPanel(View view, Menu menu) {
        // OnPrepareOptionsPanel adjusts the menu before the default preparation runs.
        generalLib.OnPrepareOptionsPanel(menu);
        return super.onPrepareOptionsPanel(view, menu);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Only ACTION_UP is handled, so the check runs once per tap, when the finger is lifted.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            View v = getCurrentFocus();
            if ( v instanceof EditText) {
                View w = (View) v.getParent();
                if ( w != null) {
                    Rect outRect = new Rect();
                    // Raw event coordinates are screen-based, so they are compared with the
                    // field's global visible rectangle rather than its local bounds.
                    v.getGlobalVisibleRect(outRect);
                    if (!outRect.contains((int)event.getRawX(), (int)event.getRawY()))
                    {
                        v.clearFocus();
                        ((RelativeLayout) findViewById(R.id.topLay)).requestFocus();
                        final InputMethodManager imm = (InputMethodManager)super.getSystemService(INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                    }
                }
            }

        }

        // The event is always passed on, so the tap still reaches the view that was touched.
        return super.dispatchTouchEvent(event);
    }
}
