/*
 * Edits a single-choice or multiple-choice question of a questionnaire. onCreate reads the
 * question ids, type and JSON "data" from the extras, fills the title, reminder spinner and
 * "other" switch, and passes the remaining options to vprasanjaLib.stancajOdgovore as title/id
 * rows. The per-field listeners and all navigation come from vprasanjaLib, which receives the
 * original values and hideMenu. dispatchTouchEvent clears focus and hides the keyboard when a tap
 * lands outside the focused field's parent.
 */
package com.QUAVORIO.hitra1ka;

import android.content.Context;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.QUAVORIO.hitra1ka.Libs.generalLib;
import com.QUAVORIO.hitra1ka.Libs.vprasanjaLib;
import com.QUAVORIO.hitra1ka.System.Network;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Kategorije extends AppCompatActivity {
    
    /**
     * Question title field; its value is loaded from "title" in the data.
     */
    EditText besevpr;
    String id_vprasalnika;
    String id_vprasanja;
    Switch other;
    Spinner reminder;
    /**
     * The originals are captured from the data and handed to the vprasanjaLib listeners. For a new
     * question, or one with no "other" option, they keep their defaults.
     */
    String originalBesevpr;
    String originalOther = "";
    int originalReminder = 0;
    LinearLayout odgovoriGroup;
    int vrstaVpr;
    /**
     * Forwarded unchanged to every navigation call and started activity.
     */
    boolean hideMenu = false;
        
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.kategorije);
        getSupportActionBar();

        String data = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            id_vprasalnika = extras.getString("id_vprasalnika");
            id_vprasanja = extras.getString("id_vprasanja");
            vrstaVpr = extras.getInt("vrsta_vprasanja");
            data = extras.getString("data");
            hideMenu = extras.getBoolean("hideMenu");
        }

        final RelativeLayout otherLay = (RelativeLayout) findViewById(R.id.layDrugo);
        odgovoriGroup = (LinearLayout) findViewById(R.id.optionsGroup);
        besevpr = (EditText) findViewById(R.id.beseVpr);
	    reminder = (Spinner) findViewById(R.id.reminder);
        other = (Switch) findViewById(R.id.other);

        besevpr.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        TextView textTitle = (TextView) findViewById(R.id.textTitle);
        // 0 means single choice; any other value means multiple choice, and the "other" icon then
        // becomes an empty checkbox.
        if(vrstaVpr == 0) {
            textTitle.setText(getString(R.string.enOdgovor));
        } else {
            textTitle.setText(getString(R.string.vecOdgovorov));
            ImageView img = (ImageView) findViewById(R.id.imageTipDrugo);
            img.setImageResource(R.drawable.checkbox_empty);
        }
        // An empty id_vprasanja means a new question, so only the title gets focus and no
        // listeners are attached.
        if(!id_vprasanja.equals("")) {
            JSONObject jDrugo = null;
            String naslovText, idText;
            // A zero-row default means stancajOdgovore receives an empty array if parsing fails
            // before the options are read.
            String[][] odgovoriDrop = new String[0][2];
            try {
                JSONObject question = new JSONObject(data);

                besevpr.setText(question.getString("title"));
                originalBesevpr = question.getString("title");
                // The "reminder" value is used directly as the spinner position. It is set before
                // the listener is attached.
                reminder.setSelection(question.getInt("reminder"), false);
                originalReminder = question.getInt("reminder");
                vprasanjaLib.setReminderSelectedListener(this, id_vprasalnika,
                        reminder, originalReminder + "", vrstaVpr + "", id_vprasanja);
                // Puts the cursor at the end of the title; an empty title also takes focus.
                besevpr.setSelection(besevpr.getText().length());
                if(question.getString("title").equals("")) besevpr.requestFocus();
                vprasanjaLib.setNameFocusListener(this, id_vprasalnika,
                        besevpr, originalBesevpr, vrstaVpr + "", id_vprasanja);

                JSONArray jOdgovori = question.getJSONArray("options");

                // Holds one row per option, with [0] as the title and [1] as the id. stOdgovorov
                // is the next free row.
                odgovoriDrop = new String[jOdgovori.length()][2];
                int stOdgovorov = 0;
                for (int i=0; i<jOdgovori.length(); i++) {
                    JSONObject jOdg = jOdgovori.getJSONObject(i);
                    if (jOdg.getInt("other") == 1) {
                        // the "other" option is shown separately, not in the list of answers
                        jDrugo = jOdg;
                        // Shrinking drops the last slot, which is never filled: answers fill
                        // the rows in order, so 3 options with "other" anywhere leave rows [0]
                        // and [1].
                        String[][] novi = new String[odgovoriDrop.length-1][2];
                        System.arraycopy(odgovoriDrop, 0, novi, 0, novi.length);
                        odgovoriDrop = novi;

                        // An "other" option turns the switch on, shows its layout and records its
                        // title as the original.
                        other.setChecked(true);
                        otherLay.setVisibility(View.VISIBLE);
                        originalOther = jDrugo.getString("title");
                        TextView eOther = (TextView) findViewById(R.id.textOdgovorDrugo);
                        eOther.setText(jDrugo.getString("title"));
                    } else {
                        naslovText = jOdg.getString("title");
                        idText = jOdg.getString("id");
                        odgovoriDrop[stOdgovorov][0] = naslovText; odgovoriDrop[stOdgovorov][1] = idText;
                        stOdgovorov++;
                    }
                }
                
            } catch (JSONException e) {
                // Parse errors are only logged. The listeners and the answer list below still run
                // with whatever was read so far.
                Log.e("hitra1ka", "Kategorije.java JSONException:" + e);
            }
            vprasanjaLib.setOtherOnCheckedChangeListener(this, id_vprasalnika, other, originalOther, vrstaVpr + "", id_vprasanja, otherLay);
            vprasanjaLib.stancajOdgovore(this, odgovoriDrop, odgovoriGroup, false, vrstaVpr, id_vprasalnika, id_vprasanja);
        } else {
            besevpr.requestFocus();
        }
    }

    @Override
    public void onBackPressed() {
        vprasanjaLib.nazaj(this, hideMenu, id_vprasalnika);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.vprasanje_menu, menu);
        // The first item in vprasanje_menu is always kept on the action bar.
        menu.getItem(0).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up and "shrani" report events with different names but both leave through the
                // same vprasanjaLib.nazaj.
                generalLib.createAndReportEvent(this, getString(R.string.fe_type_end_question_edit),
                        getString(R.string.fe_name_end_question_edit_back_actionbar), null);
                vprasanjaLib.nazaj(this, hideMenu, id_vprasalnika);
                break;
            case R.id.shrani:
                generalLib.createAndReportEvent(this, getString(R.string.fe_type_end_question_edit),
                        getString(R.string.fe_name_end_question_edit_check_actionbar), null);
                vprasanjaLib.nazaj(this, hideMenu, id_vprasalnika);
                break;
            case R.id.kopiraj:
                if(Network.checkMobileInternet(this, true)) {
                    new vprasanjaLib.copyQuestion(this, id_vprasalnika, id_vprasanja, hideMenu).execute();
                }
                break;
            case R.id.izbrisi:
                if(Network.checkMobileInternet(this, true)) {
                    // An unsaved question has nothing to delete on the server, so the activity
                    // just returns to anketa with the questionnaire id and hideMenu.
                    if(!id_vprasanja.equals("")) {
                        vprasanjaLib.izbrisi(this, hideMenu, id_vprasalnika, id_vprasanja);
                    } else {
                        Intent i = new Intent(this, anketa.class);
                        i.putExtra("id_vprasalnika", id_vprasalnika).putExtra("hideMenu", hideMenu);
                        startActivity(i);
                        generalLib.finishNazaj(this);
                    }
                }
                break;
        }

        return true;
    }

    @Override
    protected boolean onPrepareOptionsPanel(View view, Menu menu) {
        generalLib.OnPrepareOptionsPanel(menu);
        return super.onPrepareOptionsPanel(view, menu);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On finger lift with an EditText focused, the raw screen point is tested against its
        // parent's visible rect. For example, with the parent at y 200–400, a tap at y 600 is
        // outside. Focus then moves to topLay and the keyboard is hidden. Taps inside the parent
        // keep editing.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                View w = null;
                if (v.getParent() != null) {
                    w = (View) v.getParent();
                }

                if (w != null) {
                    Rect w_rect = new Rect();
                    w.getGlobalVisibleRect(w_rect);

                    int x = (int) ev.getRawX();
                    int y = (int) ev.getRawY();

                    if (!w_rect.contains(x, y)) {
                        v.clearFocus();

                        RelativeLayout focusLay = (RelativeLayout) findViewById(R.id.topLay);
                        focusLay.requestFocus();

                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if(imm != null) {
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                    }
                }
            }
        }
        // The event is always passed on, so the touched views still receive it.
        return super.dispatchTouchEvent(ev);
    }
}
