/*
 * Builds the editing rows for one questionnaire question and sends each edit to the server. Static
 * helpers attach focus, item-selected, checked-change and click listeners to the question's
 * EditText, Spinner, CompoundButton and ImageButton views. Each listener starts an AsyncTask that
 * reads the stored login through Database, packs it with the edit into a JSONObject and posts it
 * through ServerCommunication. Each listener captures its baseline value when it is attached.
 * After a reply, the update tasks either re-attach the listener with the saved value as the new
 * baseline or put the view back to its earlier value.
 */
package com.QUAVORIO.hitra1ka.Libs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.QUAVORIO.hitra1ka.Adapters.DragNDropSimpleAdapter;
import com.QUAVORIO.hitra1ka.Components.optionTextWatcher;
import com.QUAVORIO.hitra1ka.R;
import com.QUAVORIO.hitra1ka.System.Database;
import com.QUAVORIO.hitra1ka.System.Network;
import com.QUAVORIO.hitra1ka.System.ServerCommunication;
import com.QUAVORIO.hitra1ka.anketa;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members: the helpers below and the AsyncTask classes they start.
 */
public class vprasanjaLib
{
	/**
	 * Returns false, so it never consumes the touch and the EditText's own handling (focus,
	 * cursor) still runs; createOptionLine puts this one shared instance on every option field.
	 */
	public static View.OnTouchListener mOnTouchListener = new View.OnTouchListener()
	{
		public boolean onTouch(View v, MotionEvent event)
		{
			return false;
		}
    };

	/**
	 * Does nothing when Network.checkMobileInternet returns false; otherwise opens anketa for the
	 * questionnaire, passing hideMenu on, and then finishes the current activity through
	 * generalLib.finishNazaj.
	 */
	public static void nazaj(final Activity ctx, boolean hideMenu, String id_vprasalnika)
	{
        if (Network.checkMobileInternet(ctx, true))
        {
            Intent intent = new Intent(ctx, anketa.class);
            intent.putExtra("id_vprasalnika", id_vprasalnika).putExtra("hideMenu", hideMenu);
            ctx.startActivity(intent);
            generalLib.finishNazaj(ctx);
        }
	}

    /**
     * Asks for confirmation before deleting the question. It passes a null adapter and position -1
     * to deleteQuestion, so on success that task reopens anketa unless ctx already is one.
     */
    public static void izbrisi(final Activity ctx, final boolean hideMenu, final String id_vprasalnika, final String id_vprasanja)
    {
        // The buttons get null listeners here and their real handlers in onShow, because getButton
        // only returns the buttons once the dialog is shown. Because these handlers replace the
        // default ones, each handler must call dismiss itself.
        final AlertDialog myDialog = new AlertDialog.Builder(ctx)
            .setTitle(R.string.izbrisVprasanja)
            .setPositiveButton(R.string.izbrisi, null)
            .setNegativeButton(R.string.preklici, null)
            .create();

        myDialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialog)
            {
                Button button_neg = myDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                button_neg.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        myDialog.dismiss();
                    }
                });

                Button button_pos = myDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button_pos.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // The dialog closes whether or not the network check passes; the delete
                        // request is only sent when it does.
                        if (Network.checkMobileInternet(ctx, true))
                        {
                            new deleteQuestion(ctx, id_vprasalnika, id_vprasanja, null, -1, hideMenu).execute();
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
     * Each odgovori entry is a pair {text, id} and becomes one row, in array order. For the first
     * question the second child of the first two rows is hidden. For example, with three answers
     * rows 0 and 1 hide it and row 2 shows it.
     */
    public static void stancajOdgovore(Activity ctx, String[][] odgovori, LinearLayout layout_odgovori, boolean isFirstQuestion, int tip, String id_ankete, String id_vprasanja)
    {
        for (int i = 0; i < odgovori.length; i++)
        {
            if (isFirstQuestion && i < 2)
            {
                createOptionLine(ctx, layout_odgovori, odgovori[i][0], odgovori[i][1], id_ankete, tip, id_vprasanja).getChildAt(1).setVisibility(View.INVISIBLE);
            }
            else
            {
                createOptionLine(ctx, layout_odgovori, odgovori[i][0], odgovori[i][1], id_ankete, tip, id_vprasanja);
            }
        }

        // Adds one more blank row with an empty id for a new option. Its second child is always
        // hidden. A delete click on it only removes it locally, and its first save goes through
        // updateOrCreateOption with an empty option_id.
        createOptionLine(ctx, layout_odgovori, "", "", id_ankete, tip, id_vprasanja).getChildAt(1).setVisibility(View.INVISIBLE);
    }

    /**
     * Inflates one option row, wires its delete button and text field, appends it to
     * layout_odgovori and returns it. The cast requires the root of dodaj_odgovor_item to be a
     * RelativeLayout; brisiOdgovor relies on the same structure.
     */
    private static RelativeLayout createOptionLine(Activity ctx, LinearLayout layout_odgovori, String odgovor_text, final String odgovor_id, final String id_ankete, int tip, final String id_vprasanja)
    {
        final View odgovor = View.inflate(ctx, R.layout.dodaj_odgovor_item, null);

        ImageButton brisiOdgovor = odgovor.findViewById(R.id.brisiOdgovor);
        vprasanjaLib.brisiOdgovor(ctx, brisiOdgovor, id_ankete, odgovor_id);

        // Only tip 1 switches the marker image to checkbox_empty; any other tip keeps the image
        // set in the layout.
        if (tip == 1)
        {
            ImageView tipIzbora = odgovor.findViewById(R.id.imageTip);
            tipIzbora.setImageResource(R.drawable.checkbox_empty);
        }

        // The text is set before the watcher is added, so filling in the existing answer does not
        // reach optionTextWatcher.
        EditText novOdg = odgovor.findViewById(R.id.novOdgovor);
        novOdg.setText(odgovor_text);

        novOdg.addTextChangedListener(new optionTextWatcher(ctx, novOdg, layout_odgovori, tip, id_ankete, id_vprasanja));
        // The focus listener gets odgovor_text as its baseline, so a field left unchanged sends
        // nothing.
        vprasanjaLib.setOptionFocusListener(ctx, id_ankete, novOdg, odgovor_text, odgovor_id, id_vprasanja);

        layout_odgovori.addView(odgovor);

        novOdg.setOnTouchListener(mOnTouchListener);
        return (RelativeLayout) odgovor;
    }

    /**
     * Replaces any earlier focus listener on novOdg. The listener compares the field with
     * odgovor_text, the value captured here, each time the field loses focus. Callers re-run this
     * after every save or revert so that the baseline stays current.
     */
    public static void setOptionFocusListener(Activity ctx, String id_ankete, EditText novOdg, String odgovor_text, String odgovor_id, String id_vprasanja)
    {
        novOdg.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            public void onFocusChange(View v, boolean hasFocus)
            {
                EditText novOdg = (EditText) v;
                String text = novOdg.getText().toString();

                // Nothing happens on gaining focus or when the text still equals the baseline. For
                // example, with baseline "Da", retyping "Da" sends nothing.
                if (!hasFocus && !text.equals(odgovor_text))
                {
                    // An emptied field is put back to the baseline and a toast is shown; no
                    // request is sent.
                    if (text.equals(""))
                    {
                        novOdg.setText(odgovor_text);
                        Toast.makeText(ctx, ctx.getText(R.string.odgovorNotEmpty).toString(),Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // updateOrCreateOption reads the field's text when it is constructed, so
                        // the text at the moment focus was lost is what gets posted.
                        new updateOrCreateOption(ctx, id_ankete, odgovor_id, odgovor_text, novOdg, id_vprasanja).execute();
                    }
                }
            }
        });
    }

    /**
     * Same pattern as setOptionFocusListener, applied to the question title under the key "title".
     * An empty title is restored with a toast, and a changed one is posted with the old title kept
     * for the revert.
     */
    public static void setNameFocusListener(Activity ctx, String id_ankete, EditText vprasanje_name, String vprasanje_name_text, String tip, String id_vprasanja)
    {
        vprasanje_name.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            public void onFocusChange(View v, boolean hasFocus)
            {
                EditText naslovVprasanja = (EditText) v;
                String text = naslovVprasanja.getText().toString();

                if (!hasFocus && !text.equals(vprasanje_name_text))
                {
                    if (text.equals(""))
                    {
                        naslovVprasanja.setText(vprasanje_name_text);
                        Toast.makeText(ctx, ctx.getText(R.string.poljePrazno).toString(),Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        new updateQuestion(ctx, id_ankete, id_vprasanja, text, "title", vprasanje_name_text, naslovVprasanja, null).execute();
                    }
                }
            }
        });
    }

    /**
     * Posts the selected position under "reminder" as a string; for example, position 3 is sent as
     * "3". On failure updateQuestion parses reminder_text with Integer.parseInt to restore the
     * selection, so it must be a numeric position.
     */
    public static void setReminderSelectedListener(final Activity ctx, final String id_ankete, final Spinner reminder, final String reminder_text, String tip, final String id_vprasanja)
    {
        reminder.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
            {
                new updateQuestion(ctx, id_ankete, id_vprasanja, String.valueOf(pos), "reminder", reminder_text, reminder, null).execute();
            }

            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    /**
     * Unlike the reminder spinner, posts the selected item's text, not its position, under
     * "taSize". On failure origVelPolja is looked up in R.array.velikosti_polja to find the
     * position to restore.
     */
    public static void setVelPoljaSelectedListener(final Activity ctx, final String id_ankete, final Spinner velPoljaSpinner, final String origVelPolja, String tip, final String id_vprasanja)
    {
        velPoljaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
            {
                String vel_polja = parent.getItemAtPosition(pos).toString();
                new updateQuestion(ctx, id_ankete, id_vprasanja, vel_polja, "taSize", origVelPolja, velPoljaSpinner, null).execute();
            }

            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    /**
     * Shows or hides opcijaDrugoLayout at once, before any reply arrives. That layout is also
     * passed as secondView, so updateQuestion can undo the visibility change if the save fails.
     */
    public static void setOtherOnCheckedChangeListener(final Activity ctx, final String id_ankete, final CompoundButton opcijaDrugo, final String oldOther, String tip, final String id_vprasanja, final View opcijaDrugoLayout)
    {
        opcijaDrugo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton opcijaDrugo, boolean isChecked)
            {
                if (isChecked)
                    opcijaDrugoLayout.setVisibility(View.VISIBLE);
                else
                    opcijaDrugoLayout.setVisibility(View.GONE);
                // Sends the opcijaDrugo string when the box is checked and an empty string when it
                // is unchecked.
                new updateQuestion(ctx, id_ankete, id_vprasanja, (isChecked) ? ctx.getResources().getString(R.string.opcijaDrugo) : "", "other", oldOther, opcijaDrugo, opcijaDrugoLayout).execute();
            }
        });
    }

    /**
     * Sets the click handler for one row's delete button. odgovor_id is captured here, so
     * updateOrCreateOption calls this again with the server id after a row's first save.
     */
    public static void brisiOdgovor(final Activity ctx, ImageButton brisiOdgovor, final String id_ankete, final String odgovor_id)
    {
        brisiOdgovor.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Walks up from the button: its parent must be the RelativeLayout row and the
                // row's parent the LinearLayout that holds all rows.
                RelativeLayout parent = (RelativeLayout) v.getParent();
                EditText odgovor_text = parent.findViewById(R.id.novOdgovor);
                LinearLayout parofpar = (LinearLayout) parent.getParent();

                // A list with a single row is left alone, so the last remaining row can never be
                // removed. For example, one saved answer plus the blank row gives a count of 2,
                // and the delete goes ahead.
                if (parofpar.getChildCount() != 1)
                {
                    // A row with a server id is only removed after deleteOption gets a "note"
                    // reply; a row with no id is removed at once.
                    if(!odgovor_id.equals(""))
                    {
                        new deleteOption(ctx, id_ankete, odgovor_id, parent, parofpar).execute();
                    }
                    else
                    {
                        // The focus listener is cleared first. Removing a focused view makes it
                        // lose focus, and the listener would otherwise try to save or show a toast
                        // for a row that is gone.
                        odgovor_text.setOnFocusChangeListener(null);
                        parofpar.removeView(parent);
                    }
                }
            }
        });
    }

    //region website updates
    private static class updateQuestion extends AsyncTask<String, String, String>
    {
        /**
         * key picks the question property being changed ("title", "reminder", "taSize" or
         * "other"). value is the new value, and origValue is what the view is restored to on
         * failure. secondView is only used for "other".
         */
        Activity ctx;
        String id_vprasanja;
        String key;
        String value;
        String id_ankete;
        View secondView;
        View view;
        String origValue;
        ProgressDialog loader;

        /**
         * Only stores the arguments; nothing runs until execute().
         */
        private updateQuestion(Activity ctx, String id_ankete, String id_vprasanja, String value, String key, String origValue, View view, View secondView)
        {
            this.ctx = ctx;
            this.id_ankete = id_ankete;
            this.value = value;
            this.key = key;
            this.origValue = origValue;
            this.id_vprasanja = id_vprasanja;
            this.view = view;
            this.secondView = secondView;
        }

        /**
         * Blocking progress dialog. This four-argument show() makes it indeterminate and not
         * cancelable, so it stays until onPostExecute dismisses it.
         */
        @Override
        protected void onPreExecute()
        {
            loader = ProgressDialog.show(ctx, "", ctx.getText(R.string.progressObjava).toString(), true);
        }

        /**
         * Builds {"question": {key: value, "id_que": id}, "Login": {...}} and posts it. Returns
         * null without any request when Database.getData finds no stored user; onPostExecute
         * treats that like a failed request and reverts the view.
         */
        @Override
        protected String doInBackground(String... arg0)
        {
            JSONObject param = new JSONObject();
            try
            {
                JSONObject que = new JSONObject();

                que.put(key, value);
                que.put("id_que", id_vprasanja);

                param.put("question", que);

                // userDeets[0] is sent as the username and userDeets[1] as the credential.
                String[] userDeets = Database.getData(ctx, "uporabnik", new String[]{"uporabnisko_ime", "geslo"}, null);
                if (userDeets == null)
                    return null;

                JSONObject loginParams = new JSONObject();
                loginParams.put("username", userDeets[0]);
                // The credential is sent under "special_login" when it equals the
                // special_login_key string resource, and under "password" otherwise.
                loginParams.put((userDeets[1].equals(ctx.getString(R.string.special_login_key)) ? "special_login" : "password"), userDeets[1]);
                param.put("Login", loginParams);
            }
            catch (JSONException e) { e.printStackTrace(); }

            return ServerCommunication.PostUpdateQuestion(ctx, param, id_ankete);
        }

        /**
         * Runs on the UI thread. A "note" reply re-attaches the listener with value as its new
         * baseline. An "error" reply, an unknown reply or a null result restores the view from
         * origValue. Each path dismisses the loader.
         */
        @Override
        protected void onPostExecute(String result)
        {
            if (result != null)
            {
                try
                {
                    final JSONObject json = new JSONObject(result);

                    // On success, re-attaching makes value the baseline for the next edit. Without
                    // it, the next comparison or revert would still use the value from before this
                    // save.
                    if(json.has("note"))
                    {
                        switch (key)
                        {
                            case "title":
                                setNameFocusListener(ctx, id_ankete, (EditText) view, value, "2", id_vprasanja);
                                break;
                            case "reminder":
                                setReminderSelectedListener(ctx, id_ankete, (Spinner) view, value, "2", id_vprasanja);
                                break;
                            case "taSize":
                                setVelPoljaSelectedListener(ctx, id_ankete, (Spinner) view, value, "2", id_vprasanja);
                                break;
                            case "other":
                                CompoundButton drugo = (CompoundButton) view;

                                // Once the box is checked and saved, the row's label is set to the
                                // same opcijaDrugo string that was sent.
                                if(drugo.isChecked())
                                {
                                    TextView opcijaDrugoTv = secondView.findViewById(R.id.textOdgovorDrugo);
                                    opcijaDrugoTv.setText(ctx.getResources().getString(R.string.opcijaDrugo));
                                }
                                break;
                        }

                        generalLib.dismissDialog(ctx, loader);
                    }
                    else if(json.has("error"))
                    {
                        generalLib.dismissDialog(ctx, loader);
                        // generalLib.otherErrors is consulted first, and the error is only
                        // reported through reportCrash when it returns false.
                        if (!generalLib.otherErrors(ctx, json.getString("error")))
                        {
                            generalLib.reportCrash(new Exception("updateQuestion onPostExecute() has error: " + json.getString("error")), null);
                        }

                        switch (key)
                        {
                            case "title":
                                EditText vprasanje_name = (EditText) view;
                                vprasanje_name.setText(origValue);
                                break;
                            case "reminder":
                                Spinner reminder = (Spinner) view;
                                // origValue must parse as an int; for example, "2" puts the
                                // spinner back on position 2.
                                reminder.setSelection(Integer.parseInt(origValue));
                                break;
                            case "taSize":
                                Spinner velPoljaSpinner = (Spinner) view;
                                List<String> velikostiPolja = Arrays.asList(ctx.getResources().getStringArray(R.array.velikosti_polja));
                                // Looks up the original text's position in the same resource array
                                // the spinner shows, then selects it without animation.
                                int selectionIndex = velikostiPolja.indexOf(origValue);
                                velPoljaSpinner.setSelection(selectionIndex, false);
                                break;
                            case "other":
                                CompoundButton drugo = (CompoundButton) view;
                                // The checked-change listener is removed before setChecked, so the
                                // revert itself does not post another "other" update.
                                drugo.setOnCheckedChangeListener(null);

                                // The box already shows the failed new state, so flipping it
                                // restores the old one: if the user had unchecked it, it is
                                // checked again and the layout is shown.
                                if(!drugo.isChecked()) {
                                    secondView.setVisibility(View.VISIBLE);
                                    drugo.setChecked(true);
                                } else {
                                    secondView.setVisibility(View.GONE);
                                    drugo.setChecked(false);
                                }
                                setOtherOnCheckedChangeListener(ctx, id_ankete, drugo, value, "2", id_vprasanja, secondView);
                                break;
                        }
                    }
                    else
                    {
                        // Handled like an "error" reply, except the whole reply is reported and
                        // otherErrors is not consulted.
                        generalLib.dismissDialog(ctx, loader);
                        generalLib.reportCrash(new Exception("updateQuestion onPostExecute() has unknown response: " + result), null);

                        switch (key)
                        {
                            case "title":
                                EditText vprasanje_text = (EditText) view;
                                vprasanje_text.setText(origValue);
                                break;
                            case "reminder":
                                Spinner reminder = (Spinner) view;
                                reminder.setSelection(Integer.parseInt(origValue));
                                break;
                            case "taSize":
                                Spinner velPoljaSpinner = (Spinner) view;
                                List<String> velikostiPolja = Arrays.asList(ctx.getResources().getStringArray(R.array.velikosti_polja));
                                int selectionIndex = velikostiPolja.indexOf(origValue);
                                velPoljaSpinner.setSelection(selectionIndex, false);
                                break;
                            case "other":
                                CompoundButton drugo = (CompoundButton) view;
                                drugo.setOnCheckedChangeListener(null);

                                if(!drugo.isChecked())
                                {
                                    secondView.setVisibility(View.VISIBLE);
                                    drugo.setChecked(true);
                                }
                                else
                                {
                                    secondView.setVisibility(View.GONE);
                                    drugo.setChecked(false);
                                }
                                setOtherOnCheckedChangeListener(ctx, id_ankete, drugo, value, "2", id_vprasanja, secondView);
                                break;
                        }
                    }
                }
                catch (JSONException e)
                {
                    generalLib.dismissDialog(ctx, loader);
                    Log.e("hitra1ka", "updateQuestion onPostExecute(): " + e);
                    generalLib.reportCrash(e, result);
                }
            }
            else
            {
                // A null result means either no stored user or no reply from ServerCommunication;
                // the view is restored before the general server-error toast is shown.
                switch (key)
                {
                    case "title":
                        EditText vprasanje_text = (EditText) view;
                        vprasanje_text.setText(origValue);
                        break;
                    case "reminder":
                        Spinner reminder = (Spinner) view;
                        reminder.setSelection(Integer.parseInt(origValue));
                        break;
                    case "taSize":
                        Spinner velPoljaSpinner = (Spinner) view;
                        List<String> velikostiPolja = Arrays.asList(ctx.getResources().getStringArray(R.array.velikosti_polja));
                        int selectionIndex = velikostiPolja.indexOf(origValue);
                        velPoljaSpinner.setSelection(selectionIndex, false);
                        break;
                    case "other":
                        CompoundButton drugo = (CompoundButton) view;
                        drugo.setOnCheckedChangeListener(null);

                        if(!drugo.isChecked())
                        {
                            secondView.setVisibility(View.VISIBLE);
                            drugo.setChecked(true);
                        }
                        else
                        {
                            secondView.setVisibility(View.GONE);
                            drugo.setChecked(false);
                        }
                        setOtherOnCheckedChangeListener(ctx, id_ankete, drugo, value, "2", id_vprasanja, secondView);
                        break;
                }

                generalLib.dismissDialog(ctx, loader);
                Toast.makeText(ctx, ctx.getText(R.string.general_remote_server_error).toString(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Saves the text of one option row. The trailing blank row starts with an empty option id.
     * Each successful save takes its id from the reply's "opt_id" and re-wires the row with it, so
     * later saves and deletes use that id.
     */
    private static class updateOrCreateOption extends AsyncTask<String, String, String>
    {
        Activity ctx;
        EditText novOdg;
        String optionText;
        String optionId;
        String id_ankete;
        String id_vprasanja;
        String origOptionText;
        ProgressDialog loader;

        private updateOrCreateOption(Activity ctx, String id_ankete, String optionId, String origOptionText, EditText novOdg, String id_vprasanja)
        {
            this.ctx = ctx;
            this.optionId = optionId;
            // The text is read here, on the UI thread, so typing after focus was lost does not
            // change what is sent.
            this.optionText = novOdg.getText().toString();
            this.id_ankete = id_ankete;
            this.novOdg = novOdg;
            this.id_vprasanja = id_vprasanja;
            this.origOptionText = origOptionText;
        }

        @Override
        protected void onPreExecute()
        {
            loader = ProgressDialog.show(ctx, "", ctx.getText(R.string.progressObjava).toString(), true);
        }

        @Override
        protected String doInBackground(String... arg0)
        {
            JSONObject param = new JSONObject();
            try
            {
                // The payload is flat: option_id, option_text and que_id, plus the Login object
                // built the same way as in updateQuestion.
                param.put("option_id", optionId);
                param.put("option_text", optionText);
                param.put("que_id", id_vprasanja);

                String[] userDeets = Database.getData(ctx, "uporabnik", new String[]{"uporabnisko_ime","geslo"}, null);
                if (userDeets == null)
                    return null;

                JSONObject loginParams = new JSONObject();
                loginParams.put("username", userDeets[0]);
                loginParams.put((userDeets[1].equals(ctx.getString(R.string.special_login_key)) ? "special_login" : "password"), userDeets[1]);
                param.put("Login", loginParams);
            }
            catch (JSONException e) { e.printStackTrace(); }

            return ServerCommunication.PostUpdateOrCreateOption(ctx, param, id_ankete);
        }

        @Override
        protected void onPostExecute(final String result)
        {
            // The loader is dismissed before any branch runs, so every outcome, including a parse
            // failure, closes it.
            generalLib.dismissDialog(ctx, loader);
            if (result != null)
            {
                try
                {
                    JSONObject json = new JSONObject(result);

                    if (json.has("note"))
                    {
                        // "opt_id" is read on every successful save, for new and existing options
                        // alike. If it is missing, getString throws and the catch below handles
                        // it.
                        String new_option_id = json.getString("opt_id");

                        // Re-attaches both listeners with the saved text and the returned id. The
                        // next focus loss then compares against the saved text, and a delete goes
                        // to the server instead of only removing the row.
                        vprasanjaLib.setOptionFocusListener(ctx, id_ankete, novOdg, optionText, new_option_id, id_vprasanja);
                        // Finds the row's delete button through the text field's parent, which
                        // createOptionLine guarantees is the RelativeLayout row.
                        RelativeLayout fullLine = (RelativeLayout) novOdg.getParent();
                        ImageButton brisiOdgovor = fullLine.findViewById(R.id.brisiOdgovor);
                        vprasanjaLib.brisiOdgovor(ctx, brisiOdgovor, id_ankete, new_option_id);
                    }
                    else
                    {
                        if (json.has("error"))
                        {
                            if (!generalLib.otherErrors(ctx, json.getString("error")))
                            {
                                generalLib.reportCrash(new Exception("updateOrCreateOption onPreExecute() has error: " + json.getString("error")), "id_ankete=" + id_ankete + ", id_vprasanja=" + id_vprasanja);
                            }
                        }
                        else
                        {
                            generalLib.reportCrash(new Exception("updateOrCreateOption onPreExecute() has unknown response: " + result), null);
                        }

                        // Puts back both the text and the old baseline and id, so the row behaves
                        // as it did before this edit.
                        novOdg.setText(origOptionText);
                        setOptionFocusListener(ctx, id_ankete, novOdg, origOptionText, optionId, id_vprasanja);
                    }
                }
                catch (JSONException e)
                {
                    // In this path the field keeps the typed text and its listener keeps the old
                    // baseline.
                    Log.e("hitra1ka", "updateOrCreateOption onPreExecute(): " + e);
                    generalLib.reportCrash(e, result);
                }
            }
            else
            {
                novOdg.setText(origOptionText);
                setOptionFocusListener(ctx, id_ankete, novOdg, origOptionText, optionId, id_vprasanja);
                Toast.makeText(ctx, ctx.getText(R.string.general_remote_server_error).toString(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Deletes one saved option. The row is removed from the list only after a "note" reply; on an
     * error or a null result it stays visible.
     */
    private static class deleteOption extends AsyncTask<String, String, String>
    {
        Activity ctx;
        String optionId;
        String id_ankete;
        RelativeLayout parent;
        LinearLayout parofpar;
        ProgressDialog loader;

        /**
         * parent is the row to remove and parofpar is the list that holds it, both found by
         * brisiOdgovor.
         */
        private deleteOption(Activity ctx, String id_ankete, String optionId, RelativeLayout parent, LinearLayout parofpar)
        {
            this.ctx = ctx;
            this.optionId = optionId;
            this.id_ankete = id_ankete;
            this.parofpar = parofpar;
            this.parent = parent;
        }

        @Override
        protected void onPreExecute()
        {
            loader = ProgressDialog.show(ctx, "", ctx.getText(R.string.progressObjava).toString(), true);
        }

        @Override
        protected String doInBackground(String... arg0)
        {
            JSONObject param = new JSONObject();

            try
            {
                // Only the option id and the login are sent.
                param.put("option_id", optionId);

                String[] userDeets = Database.getData(ctx, "uporabnik", new String[]{"uporabnisko_ime", "geslo"}, null);
                if (userDeets == null)
                    return null;

                JSONObject loginParams = new JSONObject();
                loginParams.put("username", userDeets[0]);
                loginParams.put((userDeets[1].equals(ctx.getString(R.string.special_login_key)) ? "special_login" : "password"), userDeets[1]);
                param.put("Login", loginParams);
            }
            catch (JSONException e) { e.printStackTrace(); }

            return ServerCommunication.PostDeleteOption(ctx, param, id_ankete);
        }

        @Override
        protected void onPostExecute(String result)
        {
            generalLib.dismissDialog(ctx, loader);
            if (result != null)
            {
                try
                {
                    JSONObject json = new JSONObject(result);

                    if(json.has("note"))
                    {
                        // The row disappears only after the server confirms; no focus listener is
                        // cleared here.
                        parofpar.removeView(parent);
                    }
                    else if(json.has("error"))
                    {
                        if (!generalLib.otherErrors(ctx, json.getString("error")))
                        {
                            generalLib.reportCrash(new Exception("deleteOption onPostExecute() has error: " + json.getString("error")), null);
                        }
                    }
                    else
                    {
                        generalLib.reportCrash(new Exception("deleteOption onPostExecute() has unknown response: " + result), null);
                    }
                }
                catch (JSONException e)
                {
                    Log.e("hitra1ka", "deleteOption onPostExecute(): " + e);
                    generalLib.reportCrash(e, result);
                }
            }
            else
            {
                Toast.makeText(ctx, ctx.getText(R.string.general_remote_server_error).toString(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Deletes a question by id. This task is public and takes an adapter and a position, so a list
     * screen can remove the item in place. izbrisi passes a null adapter and -1 instead.
     */
    public static class deleteQuestion extends AsyncTask<String, String, String>
    {
        Activity ctx;
        String id_ankete;
        String queId;
        ProgressDialog loader;
        /**
         * adapter and posInAdapter are only used when ctx is an anketa activity and adapter is not
         * null.
         */
        DragNDropSimpleAdapter adapter;
        int posInAdapter;
        boolean hideMenu;

        public deleteQuestion(Activity ctx, String id_ankete, String queId, DragNDropSimpleAdapter adapter, int posInAdapter, boolean hideMenu)
        {
            this.ctx = ctx;
            this.queId = queId;
            this.id_ankete = id_ankete;
            this.adapter = adapter;
            this.posInAdapter = posInAdapter;
            this.hideMenu = hideMenu;
        }

        @Override
        protected void onPreExecute()
        {
            loader = ProgressDialog.show(ctx, "", ctx.getText(R.string.progressObjava).toString(), true);
        }

        @Override
        protected String doInBackground(String... arg0)
        {
            JSONObject param = new JSONObject();

            try
            {
                param.put("que_id", queId);

                String[] userDeets = Database.getData(ctx, "uporabnik", new String[]{"uporabnisko_ime", "geslo"}, null);
                if (userDeets == null)
                    return null;

                JSONObject loginParams = new JSONObject();
                loginParams.put("username", userDeets[0]);
                loginParams.put((userDeets[1].equals(ctx.getString(R.string.special_login_key)) ? "special_login" : "password"), userDeets[1]);

                param.put("Login", loginParams);
            }
            catch (JSONException e) { e.printStackTrace(); }

            return ServerCommunication.PostDeleteQuestion(ctx, param, id_ankete);
        }

        @Override
        protected void onPostExecute(String result)
        {
            generalLib.dismissDialog(ctx, loader);
            if (result != null)
            {
                try
                {
                    JSONObject json = new JSONObject(result);

                    if (json.has("note"))
                    {
                        // From any other screen, success reopens anketa for the questionnaire and
                        // finishes the current activity. In anketa with a null adapter, only the
                        // toast is shown.
                        if (!(ctx instanceof anketa))
                        {
                            Intent intent = new Intent(ctx, anketa.class);
                            intent.putExtra("id_vprasalnika", id_ankete).putExtra("hideMenu", hideMenu);
                            ctx.startActivity(intent);
                            generalLib.finishNazaj(ctx);
                        }
                        else if(adapter != null)
                        {
                            // Removes the entry through the static izbrisiVprasanjeAdapter method,
                            // then notifies the adapter so the list redraws. posInAdapter must
                            // still be the item's position when the reply arrives.
                            DragNDropSimpleAdapter.izbrisiVprasanjeAdapter(posInAdapter);
                            adapter.notifyDataSetChanged();
                        }

                        Toast.makeText(ctx, ctx.getText(R.string.vprasanjeIzbrisano).toString(), Toast.LENGTH_LONG).show();
                    }
                    else if (json.has("error"))
                    {
                        if (!generalLib.otherErrors(ctx, json.getString("error")))
                        {
                            generalLib.reportCrash(new Exception("deleteQuestion onPostExecute() has error: " + json.getString("error")), null);
                        }
                    }
                    else
                    {
                        generalLib.reportCrash(new Exception("deleteQuestion onPostExecute() has unknown response: " + result), null);
                    }
                }
                catch (JSONException e)
                {
                    Log.e("hitra1ka", "deleteQuestion onPostExecute(): " + e);
                    generalLib.reportCrash(e, result);
                }
            }
            else
            {
                Toast.makeText(ctx, ctx.getText(R.string.general_remote_server_error).toString(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Copies a question by id. On success it always reopens anketa for the questionnaire, whatever
     * screen ctx is, finishes the current activity and shows a toast.
     */
    public static class copyQuestion extends AsyncTask<String, String, String>
    {
        Activity ctx;
        String id_ankete;
        String queId;
        ProgressDialog loader;
        boolean hideMenu;

        public copyQuestion(Activity ctx, String id_ankete, String queId, boolean hideMenu)
        {
            this.ctx = ctx;
            this.queId = queId;
            this.id_ankete = id_ankete;
            this.hideMenu = hideMenu;
        }

        @Override
        protected void onPreExecute()
        {
            loader = ProgressDialog.show(ctx, "", ctx.getText(R.string.progressObjava).toString(), true);
        }

        @Override
        protected String doInBackground(String... arg0)
        {
            JSONObject param = new JSONObject();

            try
            {
                // The payload is the same as in deleteQuestion: the question id plus the Login
                // object.
                param.put("que_id", queId);

                String[] userDeets = Database.getData(ctx, "uporabnik", new String[]{"uporabnisko_ime", "geslo"}, null);
                if (userDeets == null)
                    return null;

                JSONObject loginParams = new JSONObject();
                loginParams.put("username", userDeets[0]);
                loginParams.put((userDeets[1].equals(ctx.getString(R.string.special_login_key)) ? "special_login" : "password"), userDeets[1]);

                param.put("Login", loginParams);
            }
            catch (JSONException e) { e.printStackTrace(); }

            return ServerCommunication.PostCopyQuestion(ctx, param, id_ankete);
        }

        @Override
        protected void onPostExecute(String result)
        {
            generalLib.dismissDialog(ctx, loader);
            if (result != null)
            {
                try
                {
                    JSONObject json = new JSONObject(result);

                    if (json.has("note"))
                    {
                        Intent intent = new Intent(ctx, anketa.class);
                        intent.putExtra("id_vprasalnika", id_ankete).putExtra("hideMenu", hideMenu);
                        ctx.startActivity(intent);
                        generalLib.finishNazaj(ctx);

                        Toast.makeText(ctx, ctx.getText(R.string.vprasanjeKopirano).toString(), Toast.LENGTH_LONG).show();
                    }
                    else if (json.has("error"))
                    {
                        // As in the other tasks, a server error is only reported through
                        // reportCrash when generalLib.otherErrors returns false.
                        if (!generalLib.otherErrors(ctx, json.getString("error")))
                        {
                            generalLib.reportCrash(new Exception("copyQuestion onPostExecute() has error: " + json.getString("error")), null);
                        }
                    }
                    else
                    {
                        generalLib.reportCrash(new Exception("copyQuestion onPostExecute() has unknown response: " + result), null);
                    }
                }
                catch (JSONException e)
                {
                    Log.e("hitra1ka", "copyQuestion onPostExecute(): " + e);
                    generalLib.reportCrash(e, result);
                }
            }
            else
            {
                Toast.makeText(ctx, ctx.getText(R.string.general_remote_server_error).toString(), Toast.LENGTH_LONG).show();
            }
        }
    }
    //endregion
}
