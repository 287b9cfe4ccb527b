/*
 * Exercises EnOdgovorGlasovanje, the vote editor, on seed vote 12 opened as ana. The title and
 * question text are changed through edit dialogs and the answers by typing in their rows. Copy,
 * publish and delete go through the options menu, and each change is checked against the JSON the
 * server stores. One test swaps the server for a fixed reply to check how answers are laid out
 * around an option marked other.
 */
package com.QUAVORIO.hitra1ka;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The vote editor EnOdgovorGlasovanje on vote 12. */
public class VoteEditorTest extends AppTest {

    /**
     * Same opening as the survey editor: log in, then pass the vote id as the id_vprasalnika
     * extra.
     */
    private static EnOdgovorGlasovanje vote(String id) {
        login();
        return start(EnOdgovorGlasovanje.class, new Intent().putExtra("id_vprasalnika", id));
    }

    /** Taps a part of the vote, types into the dialog it opens and confirms. */
    private static void edit(EnOdgovorGlasovanje vote, int part, String typed) {
        vote.findViewById(part).performClick();
        settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.sbesedilo)).setText(typed);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static View answer(EnOdgovorGlasovanje vote, int i) {
        // Answer rows are the children of optionsGroup in screen order, so index i is the i-th
        // shown answer, which need not be the i-th option in the JSON.
        return ((ViewGroup) vote.findViewById(R.id.optionsGroup)).getChildAt(i);
    }

    private static void type(EnOdgovorGlasovanje vote, int i, String text) {
        EditText field = answer(vote, i).findViewById(R.id.novOdgovor);
        // Focus is set and then cleared around setText so the field is left as a user would leave
        // it, which is when the changed answer is expected to reach the server.
        field.requestFocus();
        field.setText(text);
        field.clearFocus();
        settle();
    }

    @Test
    public void answersAfterAnOtherOptionAreAllShown() throws Exception {
        // The fixed reply lists the other option (id 8, other 1) first. The rows must still show
        // Canteen and Park as the first two answers, so an option marked other gets no row and
        // does not cut off the options after it.
        reply("{\"title\":\"Lunch\",\"questions\":[{\"id\":5,\"page_id\":2,\"title\":\"Where?\",\"options\":["
                + "{\"id\":\"8\",\"title\":\"Other\",\"other\":1},{\"id\":\"6\",\"title\":\"Canteen\",\"other\":0},"
                + "{\"id\":\"7\",\"title\":\"Park\",\"other\":0}]}]}");
        EnOdgovorGlasovanje vote = vote("12");
        assertEquals("Canteen", ((EditText) answer(vote, 0).findViewById(R.id.novOdgovor)).getText().toString());
        assertEquals("Park", ((EditText) answer(vote, 1).findViewById(R.id.novOdgovor)).getText().toString());
    }

    @Test
    public void editsTitleQuestionAndAnswers() throws Exception {
        EnOdgovorGlasovanje vote = vote("12");
        assertEquals("Team outing on Friday?", text(vote, R.id.grnaslov));
        assertEquals("Shall we go bowling?", text(vote, R.id.grBeseVpr));
        // the two first answers of a vote cannot be deleted
        assertEquals(View.INVISIBLE, answer(vote, 1).findViewById(R.id.brisiOdgovor).getVisibility());

        edit(vote, R.id.layoutNaslov, "Team outing");
        // layoutUvod edits the vote's question, which is stored as the title of the first question
        // rather than on the survey itself.
        edit(vote, R.id.layoutUvod, "Bowling or karting?");
        type(vote, 0, "Bowling");
        type(vote, 2, "Karting");

        JSONObject stored = server.survey(12);
        assertEquals("Team outing", stored.getString("title"));
        JSONObject question = stored.getJSONArray("questions").getJSONObject(0);
        assertEquals("Bowling or karting?", question.getString("title"));
        JSONArray options = question.getJSONArray("options");
        // Answer 1 was not typed into, so the three options keep the seed's Against between the
        // two typed answers.
        assertEquals(3, options.length());
        assertEquals("Bowling", options.getJSONObject(0).getString("title"));
        assertEquals("Against", options.getJSONObject(1).getString("title"));
        assertEquals("Karting", options.getJSONObject(2).getString("title"));
    }

    @Test
    public void copyOpensInactiveCopyThatPublishes() throws Exception {
        EnOdgovorGlasovanje vote = vote("12");
        vote.onOptionsItemSelected(new RoboMenuItem(R.id.kopiraj));
        settle();
        EnOdgovorGlasovanje copy = follow(vote, EnOdgovorGlasovanje.class);
        assertTrue(vote.isFinishing());
        assertEquals("Team outing on Friday?", text(copy, R.id.grnaslov));
        // The copy opens in a new editor and is stored inactive as survey 22, while the original
        // editor finishes.
        assertEquals(0, server.survey(22).getInt("active"));

        ((CompoundButton) copy.findViewById(R.id.switchAB)).setChecked(true);
        settle();
        assertEquals(copy.getString(R.string.vprasalnik_aktiviran), ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.survey(22).getInt("active"));
        Intent dashboard = shadowOf(copy).getNextStartedActivity();
        assertEquals(Dashboard.class.getName(), dashboard.getComponent().getClassName());
        // Publishing the copy opens Dashboard for the copy's id.
        assertEquals("22", dashboard.getStringExtra("id_vprasalnika"));
    }

    @Test
    public void deleteRemovesVote() {
        EnOdgovorGlasovanje vote = vote("12");
        vote.onOptionsItemSelected(new RoboMenuItem(R.id.izbrisi));
        settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();

        assertEquals(vote.getString(R.string.anketaIzbrisana), ShadowToast.getTextOfLatestToast());
        assertTrue(vote.isFinishing());
        // Confirming the delete dialog removes vote 12 from the server and finishes the editor.
        assertNull(server.survey(12));
    }
}
