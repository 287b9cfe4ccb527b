/*
 * Exercises anketa, the survey editor, on the seed surveys served in-process. Each test opens one
 * survey by id as ana and changes it through taps, dialogs, row menus, options-menu items or touch
 * events. It then checks both the rows on screen and the JSON the server now stores. rows and
 * order write question ids in the same space-separated form, so the list and the server's
 * questions array compare as one string. Screens the editor restarts are picked up with follow,
 * while changes made in place are read from the same instance.
 */
package com.QUAVORIO.hitra1ka;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The survey editor anketa, on a screen tall enough to show all question rows. */
@Config(qualifiers = "h1000dp")
public class SurveyEditorTest extends AppTest {

    /**
     * Logs in first so the editor's requests are made as ana; the survey id travels as the
     * id_vprasalnika extra.
     */
    private static anketa editor(String id) {
        login();
        return start(anketa.class, new Intent().putExtra("id_vprasalnika", id));
    }

    /** Taps a part of the editor, types into the edit dialog it opens, ticks its box if asked, and confirms. */
    private static void edit(anketa editor, int part, String typed, boolean hide) {
        editor.findViewById(part).performClick();
        settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.sbesedilo)).setText(typed);
        // Ticking scheck is expected to hide the part: for the intro it sets show_intro to 0 and
        // swaps the uvod text for uvodNi.
        if (hide) ((CheckBox) dialog.findViewById(R.id.scheck)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static ListView list(anketa editor) {
        return editor.findViewById(R.id.vprasanjaList);
    }

    private static String rows(anketa editor) {
        StringBuilder b = new StringBuilder();
        ListView list = list(editor);
        // Only laid-out rows are children of a ListView, so this relies on the tall h1000dp screen
        // to see every question; each row's id view carries the question id.
        for (int i = 0; i < list.getChildCount(); i++) b.append(text(list.getChildAt(i), R.id.id)).append(' ');
        return b.toString().trim();
    }

    private static String order(JSONObject survey) throws Exception {
        StringBuilder b = new StringBuilder();
        JSONArray qs = survey.getJSONArray("questions");
        for (int i = 0; i < qs.length(); i++) b.append(qs.getJSONObject(i).getInt("id")).append(' ');
        return b.toString().trim();
    }

    /** Opens the menu of a question row and picks its item (0 copy, 1 delete) from the popup. */
    private static void rowMenu(anketa editor, int row, int item) {
        list(editor).getChildAt(row).findViewById(R.id.litem_meni).performClick();
        settle();
        // The row menu opens as a popup in a window of its own, so the newest view added to the
        // window manager is searched for its list rather than the activity's views.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(editor.getWindowManager())).getViews();
        ListView popup = findList(windows.get(windows.size() - 1));
        popup.performItemClick(popup.getChildAt(item), item, popup.getItemIdAtPosition(item));
        settle();
    }

    /**
     * Depth-first search that returns the first ListView at or under v, or null if there is none.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        return null;
    }

    private static void touch(View v, int action, View at) {
        int[] pos = new int[2], list = new int[2];
        at.getLocationInWindow(pos);
        v.getLocationInWindow(list);
        long now = SystemClock.uptimeMillis();
        // Places the event at the centre of at, in coordinates relative to v: with at at window
        // position (0, 300) and 200 by 60 in size, and v at (0, 100), the event lands at (100,
        // 230).
        MotionEvent e = MotionEvent.obtain(now, now, action, pos[0] - list[0] + at.getWidth() / 2f,
                pos[1] - list[1] + at.getHeight() / 2f, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Adds a text question through "+" and the kind dialog, then goes back to the reloaded survey. */
    private static anketa addTextQuestion(anketa editor) {
        editor.findViewById(R.id.buttonVprasanja).performClick();
        settle();
        // textLayout is the text-question choice in the kind dialog; the survey 17 test expects it
        // to store type_code 21.
        ShadowDialog.getLatestDialog().findViewById(R.id.textLayout).performClick();
        settle();
        Vnos question = follow(editor, Vnos.class);
        // Going back from Vnos starts a fresh anketa, which is followed so that callers get the
        // reloaded editor.
        question.onBackPressed();
        return follow(question, anketa.class);
    }

    @Test
    @Config(qualifiers = "+sl-rSI") // the seed account's language is Slovenian
    public void addedQuestionKeepsItsDefaultTitle() {
        anketa editor = addTextQuestion(editor("1"));
        // Survey 1 has three questions, so the added one is the fourth row and its default title
        // carries the number 4.
        assertEquals(4, list(editor).getCount());
        assertEquals("Vprašanje 4", text(list(editor).getChildAt(3), R.id.litem_zgoraj));
    }

    @Test
    public void editsTitleIntroAndConclusion() throws Exception {
        anketa editor = editor("1");
        assertEquals("Lunch at the office", text(editor, R.id.naslov));
        // Seed survey 1 lists questions 3, 7 and 11 in that order.
        assertEquals("3 7 11", rows(editor));

        edit(editor, R.id.layoutNaslov, "Lunch survey", false);
        edit(editor, R.id.layoutUvod, "Hello!", true);
        edit(editor, R.id.layoutZakljucek, "Bye.", false);

        assertEquals("Lunch survey", text(editor, R.id.naslov));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.uvodNi).getVisibility());
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.uvod).getVisibility());
        JSONObject stored = server.survey(1);
        assertEquals("Lunch survey", stored.getString("title"));
        assertEquals("Hello!", stored.getString("intro"));
        assertEquals(0, stored.getInt("show_intro"));
        assertEquals("Bye.", stored.getString("concl"));
        assertEquals(1, stored.getInt("show_concl"));
    }

    @Test
    public void dragAndDropMovesQuestion() throws Exception {
        anketa editor = editor("1");
        ListView list = list(editor);
        // Pressing the first row's drag handle and releasing over the third row is expected to
        // move question 3 to the end, both on screen and on the server.
        touch(list, MotionEvent.ACTION_DOWN, list.getChildAt(0).findViewById(R.id.litem_handler));
        touch(list, MotionEvent.ACTION_UP, list.getChildAt(2));
        settle();

        assertEquals("7 11 3", rows(editor));
        assertEquals("7 11 3", order(server.survey(1)));
    }

    @Test
    public void rowMenuDeletesInPlaceAndCopies() throws Exception {
        anketa editor = editor("1");
        // Item 1 of the row menu deletes after a confirm dialog; the list is updated without a
        // restart, so the same editor is read.
        rowMenu(editor, 0, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(editor.getString(R.string.vprasanjeIzbrisano), ShadowToast.getTextOfLatestToast());
        assertEquals("7 11", rows(editor));
        assertEquals("7 11", order(server.survey(1)));

        // Item 0 copies the row: the editor restarts, and the copy, expected as question 22, is
        // placed right after its source, question 7.
        rowMenu(editor, 0, 0);
        anketa reopened = follow(editor, anketa.class);
        assertEquals("7 22 11", rows(reopened));
        assertEquals("What would you like on the menu?", text(list(reopened).getChildAt(1), R.id.litem_zgoraj));
    }

    @Test
    public void copiesSurveyThenDeletesTheCopy() throws Exception {
        anketa editor = editor("1");
        // Copying the whole survey finishes this editor and opens one on the copy, which is stored
        // as survey 22 with active 0 and all three questions.
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.kopiraj));
        settle();
        anketa copy = follow(editor, anketa.class);
        assertTrue(editor.isFinishing());
        assertEquals("Lunch at the office", text(copy, R.id.naslov));
        assertEquals(3, list(copy).getCount());
        JSONObject stored = server.survey(22);
        assertEquals(0, stored.getInt("active"));
        assertEquals(3, stored.getJSONArray("questions").length());

        copy.onOptionsItemSelected(new RoboMenuItem(R.id.izbrisi));
        settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(copy.getString(R.string.anketaIzbrisana), ShadowToast.getTextOfLatestToast());
        assertTrue(copy.isFinishing());
        // Deleting the copy removes survey 22 only; survey 1 still holds its three questions.
        assertNull(server.survey(22));
        assertEquals(3, server.survey(1).getJSONArray("questions").length());
    }

    @Test
    public void activationNeedsAQuestion() throws Exception {
        anketa editor = editor("17");
        CompoundButton publish = editor.findViewById(R.id.switchAB);
        // Survey 17 has no questions, so switching it on is refused: the switch is set back off,
        // no Dashboard opens and the server keeps active 0.
        publish.setChecked(true);
        settle();
        assertEquals(editor.getString(R.string.dodajteVprasanje), ShadowToast.getTextOfLatestToast());
        assertFalse(publish.isChecked());
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertEquals(0, server.survey(17).getInt("active"));

        editor = addTextQuestion(editor);
        assertEquals(21, server.survey(17).getJSONArray("questions").getJSONObject(0).getInt("type_code"));
        assertEquals(1, list(editor).getCount());

        ((CompoundButton) editor.findViewById(R.id.switchAB)).setChecked(true);
        // With one question, the same switch activates the survey on the server and opens
        // Dashboard.
        settle();
        assertEquals(editor.getString(R.string.vprasalnik_aktiviran), ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.survey(17).getInt("active"));
        assertEquals(Dashboard.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedEditReverts() throws Exception {
        anketa editor = editor("19");
        // Survey 19 belongs to another account, so opening it already shows no_survey_access. The
        // toast record is reset so that the next check sees only the toast from the refused edit.
        assertEquals(editor.getString(R.string.no_survey_access), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();

        edit(editor, R.id.layoutNaslov, "Taken over", false);
        // The title view stays empty and the server keeps the old title, so a refused edit changes
        // neither the screen nor the stored survey.
        assertEquals("", text(editor, R.id.naslov));
        assertEquals(editor.getString(R.string.no_survey_access), ShadowToast.getTextOfLatestToast());
        assertEquals("Marko's survey", server.survey(19).getString("title"));
    }
}
