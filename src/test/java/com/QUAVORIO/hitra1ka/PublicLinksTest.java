/*
 * Tests JavnePovezave, which is reached by opening a survey's Dashboard and clicking its Public
 * links action. The rows are checked against the links the server stores for the survey. The tests
 * cover adding a link through the kind dialog, deleting one, sharing, copying and opening a URL,
 * and an empty server reply. Seed survey 1 has one data link, and the first test fetches its URL
 * over HTTP to show that the server really serves it.
 */
package com.QUAVORIO.hitra1ka;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The public links of a survey, opened from the dashboard's Public links action. */
public class PublicLinksTest extends AppTest {

    private JavnePovezave links(int id) {
        // The same Dashboard.open helper is used in the results tests; here the links activity is
        // the one its layPovezave action starts.
        Dashboard d = DashboardTest.open(id, 1);
        d.findViewById(R.id.layPovezave).performClick();
        return follow(d, JavnePovezave.class);
    }

    private static ViewGroup rows(JavnePovezave p) {
        return p.findViewById(R.id.listPovezve);
    }

    /** The title and link a row shows. */
    private static String row(JavnePovezave p, int i) {
        View row = rows(p).getChildAt(i);
        return ((TextView) row.findViewById(R.id.textNaslovPovezave)).getText() + " "
                + ((TextView) row.findViewById(R.id.povUrl)).getText();
    }

    @Test
    public void listsTheSeedLinkWhoseUrlServesTheAnswers() throws Exception {
        JavnePovezave p = links(1);
        assertEquals("Data http://localhost:8080/podatki/1/9f2c41aa/", row(p, 0));
        // The row's whole text starts with its title line, which the previous assertion already
        // checked, so that line is cut off and the labels with their values are compared.
        assertEquals("Link\nhttp://localhost:8080/podatki/1/9f2c41aa/\nCreated\n2.5.2024 12:00\nCreated by\nana@example.com\n",
                texts(rows(p)).substring("Data\n".length()));
        // A real HTTP request is made; the \A delimiter makes the Scanner return the whole body as
        // one token.
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8080/podatki/1/9f2c41aa/").openConnection();
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("Responses: 3"));
        }
    }

    @Test
    public void addsAnAnalysisLink() throws Exception {
        JavnePovezave p = links(1);
        // The add button opens the kind dialog; choosing frequencyLayout must append a second link
        // with page analysis and m frequency, and a second row titled Frequencies.
        p.findViewById(R.id.buttonAdd).performClick();
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.frequencyLayout).performClick();
        settle();
        JSONArray stored = server.survey(1).getJSONArray("links");
        assertEquals(2, stored.length());
        assertEquals("analysis", stored.getJSONObject(1).getString("page"));
        assertEquals("frequency", stored.getJSONObject(1).getString("m"));
        assertEquals("Link added.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows(p).getChildCount());
        assertTrue(row(p, 1).startsWith("Frequencies http://localhost:8080/podatki/1/"));
    }

    /** With no links yet the empty text shows and the kind dialog opens by itself. */
    @Test
    public void emptyListOffersTheDialogAndAddsADataLink() throws Exception {
        JavnePovezave p = links(12);
        assertEquals(View.VISIBLE, p.findViewById(R.id.text_ni_povezav).getVisibility());
        // Survey 12 has no links, so the kind dialog is already the latest dialog without any
        // click.
        Dialog kinds = ShadowDialog.getLatestDialog();
        assertTrue(kinds.isShowing());
        kinds.findViewById(R.id.dataLayout).performClick();
        settle();
        JSONArray stored = server.survey(12).getJSONArray("links");
        assertEquals(1, stored.length());
        assertEquals("data", stored.getJSONObject(0).getString("page"));
        assertEquals(View.GONE, p.findViewById(R.id.text_ni_povezav).getVisibility());
        // The hash is made when the link is added, so the expected URL is built from the stored
        // hash.
        assertEquals("Data http://localhost:8080/podatki/12/" + stored.getJSONObject(0).getString("hash") + "/", row(p, 0));
    }

    @Test
    public void emptyReplySaysTheServerFailedAndCloses() throws Exception {
        Dashboard d = DashboardTest.open(1, 1);
        // The empty reply is set before the click, so it answers the links request the new
        // activity makes; the activity reports a server error and finishes.
        reply("");
        d.findViewById(R.id.layPovezave).performClick();
        JavnePovezave p = follow(d, JavnePovezave.class);
        assertEquals(p.getString(R.string.general_remote_server_error), ShadowToast.getTextOfLatestToast());
        assertTrue(p.isFinishing());
    }

    @Test
    public void deleteRemovesTheLinkAndItsRow() throws Exception {
        JavnePovezave p = links(1);
        // The seed survey has exactly one link, so the first izbrisiPovezava found is that link's
        // delete button; afterwards the list is empty and the empty text shows again.
        p.findViewById(R.id.izbrisiPovezava).performClick();
        settle();
        assertEquals(0, server.survey(1).getJSONArray("links").length());
        assertEquals("Link deleted.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(p).getChildCount());
        assertEquals(View.VISIBLE, p.findViewById(R.id.text_ni_povezav).getVisibility());
    }

    @Test
    public void shareCopyAndOpenALink() {
        JavnePovezave p = links(1);
        String url = "http://localhost:8080/podatki/1/9f2c41aa/";
        p.findViewById(R.id.deliPovezava).performClick();
        // Share starts a chooser whose EXTRA_INTENT carries the send intent; its subject is the
        // survey title and its text is the link title, a newline and the URL.
        Intent send = shadowOf(p).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Lunch at the office", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Data\n" + url, send.getStringExtra(Intent.EXTRA_TEXT));

        // A long click on the URL copies it to the clipboard, and a plain click opens
        // WebInformacije with the URL in the link extra.
        p.findViewById(R.id.povUrl).performLongClick();
        ClipboardManager clip = (ClipboardManager) p.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clip.getPrimaryClip().getItemAt(0).getText().toString());

        p.findViewById(R.id.povUrl).performClick();
        Intent web = shadowOf(p).getNextStartedActivity();
        assertEquals(WebInformacije.class.getName(), web.getComponent().getClassName());
        assertEquals(url, web.getStringExtra("link"));
    }
}
