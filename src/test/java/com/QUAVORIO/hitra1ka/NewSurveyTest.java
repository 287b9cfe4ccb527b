/*
 * Tests the new-survey dialog reached from a sliding-menu tile or a home tile of glavnoOkno. Each
 * test clicks the tile, takes the newest alert dialog, fills its title field and presses the
 * positive button. It then checks which editor activity follows and what the server stored under
 * id 22, the id the tests expect the next new survey to receive. An empty title must leave both
 * the dialog and the server unchanged.
 */
package com.QUAVORIO.hitra1ka;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new survey and a new vote, from the drawer or the home tiles of the main window. */
public class NewSurveyTest extends AppTest {

    /**
     * Unlike MainWindowTest, glavnoOkno is started directly here rather than through Main.
     */
    private glavnoOkno window() {
        login();
        return start(glavnoOkno.class, new Intent());
    }

    /** Clicks the tile in the given part of the window and returns the new-survey dialog it opens. */
    private static AlertDialog openDialog(View part, int tile) {
        part.findViewById(tile).performClick();
        settle();
        // The latest alert dialog is assumed to be the one the click opened; if the click opened
        // no dialog, this is whatever dialog came before, or null.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * The title goes into the nvnaslov field and the positive button is pressed; settle() runs
     * before returning, so callers can check the result straight away.
     */
    private static void create(AlertDialog dialog, String title) {
        ((EditText) dialog.findViewById(R.id.nvnaslov)).setText(title);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void drawerNewSurveyOpensEditorOfStoredSurvey() throws Exception {
        glavnoOkno window = window();
        AlertDialog dialog = openDialog(window.findViewById(R.id.sliding_menu), R.id.layAnketa);
        String offered = ((EditText) dialog.findViewById(R.id.nvnaslov)).getText().toString();
        // The dialog offers a default title of "Survey" followed by exactly three digits.
        assertTrue(offered, offered.matches("Survey \\d{3}"));

        create(dialog, "Coffee machine");
        anketa editor = follow(window, anketa.class);

        assertEquals("Coffee machine", ((TextView) editor.findViewById(R.id.naslov)).getText().toString());
        assertTrue(texts(editor).contains(editor.getString(R.string.ni_vprasanj)));
        JSONObject stored = server.survey(22);
        assertEquals("Coffee machine", stored.getString("title"));
        // survey_type 3 marks a survey, while a vote is stored with 0 in the test below;
        // mobile_created 1 marks a survey made in the app.
        assertEquals(3, stored.getInt("survey_type"));
        assertEquals(1, stored.getInt("mobile_created"));
        assertEquals(editor.getString(R.string.privzetUvod), stored.getString("intro"));
        assertEquals(0, stored.getJSONArray("questions").length());
    }

    @Test
    public void homeNewVoteOpensVoteEditorWithTwoAnswers() throws Exception {
        glavnoOkno window = window();
        // The home fragment is found by its string tag, and its own view is searched, so the home
        // tile is clicked and not the drawer item with the same id.
        View home = window.getFragmentManager().findFragmentByTag(window.getString(R.string.fragmentNaslovna)).getView();
        create(openDialog(home, R.id.layGlasovanje), "Pizza on Friday?");
        EnOdgovorGlasovanje vote = follow(window, EnOdgovorGlasovanje.class);

        String shown = texts(vote);
        assertTrue(shown, shown.contains("Pizza on Friday?\n"));
        assertTrue(shown, shown.contains(vote.getString(R.string.privzetBesediloVprasanjaGlasovanja)));
        // A new vote starts with the answers For and Against, stored as the two options of its
        // first question.
        assertTrue(shown, shown.contains("For\nAgainst\n"));
        JSONObject stored = server.survey(22);
        assertEquals(0, stored.getInt("survey_type"));
        JSONArray options = stored.getJSONArray("questions").getJSONObject(0).getJSONArray("options");
        assertEquals(2, options.length());
        assertEquals("For", options.getJSONObject(0).getString("title"));
        assertEquals("Against", options.getJSONObject(1).getString("title"));
    }

    @Test
    public void emptyTitleIsRefusedAndNothingCreated() {
        glavnoOkno window = window();
        AlertDialog dialog = openDialog(window.findViewById(R.id.sliding_menu), R.id.layAnketa);
        create(dialog, "");

        // An empty title only raises a toast: the dialog stays open, no activity starts and no
        // survey 22 exists.
        assertEquals(window.getString(R.string.vpisiteNaslovAnkete), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(window).getNextStartedActivity());
        assertNull(server.survey(22));
    }
}
