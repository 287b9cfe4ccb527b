/*
 * Tests the question editors Kategorije, for choice questions, and Vnos, for text questions,
 * opened by tapping a row of the anketa editor for seed survey 1. Row 0 holds question 3, row 1
 * question 7 and row 2 question 11. The tests expect each edit to reach the server once a field
 * loses focus or a spinner changes, and they then read the result back with server.survey(1). The
 * h1000dp qualifier keeps every question row laid out, because tap() clicks the list's child
 * views.
 */
package com.QUAVORIO.hitra1ka;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The question editors Kategorije and Vnos, opened from a row of the survey editor. */
@Config(qualifiers = "h1000dp")
public class QuestionEditorTest extends AppTest {

    /** Opens survey 1 in its editor and taps the question row. */
    private static <T extends android.app.Activity> T open(int row, Class<T> type) {
        // The survey id goes in as the string extra id_vprasalnika, then the chosen row is tapped
        // and the editor it starts is returned.
        login();
        anketa editor = start(anketa.class, new Intent().putExtra("id_vprasalnika", "1"));
        return tap(editor, row, type);
    }

    private static <T extends android.app.Activity> T tap(anketa editor, int row, Class<T> type) {
        ListView list = editor.findViewById(R.id.vprasanjaList);
        // performItemClick needs the row's child view, so the row must be laid out; getChildAt
        // returns null for a row off screen.
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        return follow(editor, type);
    }

    /** Types into a field and leaves it, as a tap elsewhere does. */
    private static void type(EditText field, String text) {
        // Focus is set before the text and cleared after it, then settle() runs, so any save done
        // on losing focus has finished before the asserts.
        field.requestFocus();
        field.setText(text);
        field.clearFocus();
        settle();
    }

    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        settle();
    }

    /**
     * Each option is one child row of optionsGroup, and novOdgovor is the text field inside that
     * row.
     */
    private static ViewGroup option(Kategorije q, int i) {
        return (ViewGroup) ((ViewGroup) q.findViewById(R.id.optionsGroup)).getChildAt(i);
    }

    private static EditText optionField(Kategorije q, int i) {
        return option(q, i).findViewById(R.id.novOdgovor);
    }

    /**
     * The question is found by its numeric id, not by its position; null means the survey has no
     * question with that id.
     */
    private static JSONObject question(JSONObject survey, int id) throws Exception {
        JSONArray qs = survey.getJSONArray("questions");
        for (int i = 0; i < qs.length(); i++) if (qs.getJSONObject(i).getInt("id") == id) return qs.getJSONObject(i);
        return null;
    }

    /**
     * Each option title is followed by "|", so Soup and Salad give "Soup|Salad|" and no options
     * give an empty string.
     */
    private static String titles(JSONObject question) throws Exception {
        StringBuilder b = new StringBuilder();
        JSONArray os = question.getJSONArray("options");
        for (int i = 0; i < os.length(); i++) b.append(os.getJSONObject(i).getString("title")).append('|');
        return b.toString();
    }

    @Test
    public void choiceEditorSavesTextReminderOtherAndOptions() throws Exception {
        Kategorije q = open(1, Kategorije.class);
        String shown = texts(q);
        assertTrue(shown, shown.contains(q.getString(R.string.vecOdgovorov)));
        assertTrue(shown, shown.contains("What would you like on the menu?\n"));
        assertTrue(shown, shown.contains("Soup\nSalad\n\nOther\n"));   // then a blank line for a new answer

        type((EditText) q.findViewById(R.id.beseVpr), "Menu wishes?");
        select((Spinner) q.findViewById(R.id.reminder), 2);
        ((CompoundButton) q.findViewById(R.id.other)).setChecked(false);
        settle();
        assertEquals(View.GONE, q.findViewById(R.id.layDrugo).getVisibility());

        // Index 2 is the blank line after Soup and Salad. Typing into it while it has focus
        // already adds a fourth, blank row.
        EditText blank = optionField(q, 2);
        blank.requestFocus();
        blank.setText("Pasta");
        assertEquals(4, ((ViewGroup) q.findViewById(R.id.optionsGroup)).getChildCount());  // a new blank line
        blank.clearFocus();
        settle();
        type(optionField(q, 0), "Tomato soup");
        // Deleting row 1 (Salad) moves Pasta up to index 1, so the stored titles become "Tomato
        // soup|Pasta|".
        option(q, 1).findViewById(R.id.brisiOdgovor).performClick();
        settle();
        assertEquals("Pasta", optionField(q, 1).getText().toString());

        JSONObject stored = question(server.survey(1), 7);
        assertEquals("Menu wishes?", stored.getString("title"));
        assertEquals(2, stored.getInt("reminder"));
        assertEquals("Tomato soup|Pasta|", titles(stored));
    }

    /** Options after an "other" one are all listed, each with its own text. */
    @Test
    public void optionsAfterAnOtherOptionAreAllListed() {
        login();
        // The question data is passed to Kategorije in extras, with the other option listed first,
        // and the editor is started without the survey editor. Soup and Salad must fill rows 0 and
        // 1.
        String data = "{\"id\":\"7\",\"title\":\"Menu?\",\"reminder\":0,\"options\":[{\"id\":\"10\",\"title\":\"Other\",\"other\":1},"
                + "{\"id\":\"8\",\"title\":\"Soup\",\"other\":0},{\"id\":\"9\",\"title\":\"Salad\",\"other\":0}]}";
        Kategorije q = start(Kategorije.class, new Intent().putExtra("id_vprasalnika", "1").putExtra("id_vprasanja", "7")
                .putExtra("vrsta_vprasanja", 1).putExtra("data", data));
        assertEquals("Soup", optionField(q, 0).getText().toString());
        assertEquals("Salad", optionField(q, 1).getText().toString());
    }

    @Test
    public void emptyOptionIsRefused() throws Exception {
        Kategorije q = open(0, Kategorije.class);
        // An option cleared to empty is refused: a toast appears, the field shows Sometimes again
        // and the stored options stay unchanged.
        type(optionField(q, 1), "");

        assertEquals(q.getString(R.string.odgovorNotEmpty), ShadowToast.getTextOfLatestToast());
        assertEquals("Sometimes", optionField(q, 1).getText().toString());
        assertEquals("Every day|Sometimes|Never|", titles(question(server.survey(1), 3)));
    }

    @Test
    public void textEditorSavesTextReminderAndFieldSize() throws Exception {
        Vnos q = open(2, Vnos.class);
        assertEquals("Any other remarks?", ((TextView) q.findViewById(R.id.beseVpr2)).getText().toString());

        type((EditText) q.findViewById(R.id.beseVpr2), "Anything else?");
        select((Spinner) q.findViewById(R.id.reminder), 1);
        // Position 3 of the velpolja spinner is stored as the string "10" in taSize.
        select((Spinner) q.findViewById(R.id.velpolja), 3);

        JSONObject stored = question(server.survey(1), 11);
        assertEquals("Anything else?", stored.getString("title"));
        assertEquals(1, stored.getInt("reminder"));
        assertEquals("10", stored.getString("taSize"));
    }

    @Test
    public void questionMenuDeletesAndCopies() throws Exception {
        Kategorije choice = open(0, Kategorije.class);
        // Delete asks for confirmation, then returns to anketa, which lists two questions.
        choice.onOptionsItemSelected(new RoboMenuItem(R.id.izbrisi));
        settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(choice.getString(R.string.vprasanjeIzbrisano), ShadowToast.getTextOfLatestToast());
        anketa editor = follow(choice, anketa.class);
        assertEquals(2, ((ListView) editor.findViewById(R.id.vprasanjaList)).getCount());

        Vnos text = tap(editor, 1, Vnos.class);
        // Copy appends a copy of question 11 at the end, so the stored order becomes 7, 11, then
        // the copy with the same title.
        text.onOptionsItemSelected(new RoboMenuItem(R.id.kopiraj));
        settle();
        assertEquals(text.getString(R.string.vprasanjeKopirano), ShadowToast.getTextOfLatestToast());
        editor = follow(text, anketa.class);
        assertEquals(3, ((ListView) editor.findViewById(R.id.vprasanjaList)).getCount());

        JSONArray qs = server.survey(1).getJSONArray("questions");
        assertEquals(3, qs.length());
        assertEquals(7, qs.getJSONObject(0).getInt("id"));
        assertEquals(11, qs.getJSONObject(1).getInt("id"));
        assertEquals("Any other remarks?", qs.getJSONObject(2).getString("title"));
    }
}
