/*
 * Drives Dashboard against the survey server that AppTest starts on the seed file, with a saved
 * login. Each test opens the screen with the extras that a tap on a survey list row passes. Tests
 * select tabs by their title and read the shown texts, the intents the screen starts, toasts and
 * dialogs, and the survey records the server holds after a switch or button press. submit posts a
 * respondent's form straight to the server, so that a reload on the dashboard can be checked. Ids
 * 1, 12, 17 and 19 are records in the seed file, and 22 is the id the server gives a copy.
 */
package com.QUAVORIO.hitra1ka;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.github.mikephil.charting.charts.HorizontalBarChart;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard, opened with the extras a tap on a survey list row passes. */
public class DashboardTest extends AppTest {

    /**
     * Saves the login first, so the screen's server calls run as the seeded user; the survey id
     * goes in as a String, active as an int.
     */
    private static Intent extras(int id, int active) {
        login();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Dashboard.class);
        i.putExtra("active", active);
        i.putExtra("mobile_created", 1);
        i.putExtra("id_vprasalnika", String.valueOf(id));
        return i;
    }

    static Dashboard open(int id, int active) {
        return start(Dashboard.class, extras(id, active));
    }

    /** Sends the survey's web form as a respondent would; form is its url-encoded fields. */
    static void submit(int id, String form) throws Exception {
        // Posts to /a/<id>, the same public address the Info tab shows and fill-in opens, so the
        // server stores it as an ordinary response.
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8080/a/" + id).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Checked here so that a refused submit fails at once rather than later as a wrong count.
        assertEquals(200, c.getResponseCode());
    }

    private static void tab(Dashboard d, String title) {
        // The strip is the first child of sliding_tabs, and each child is a TextView whose text is
        // the tab title.
        ViewGroup strip = (ViewGroup) ((ViewGroup) d.findViewById(R.id.sliding_tabs)).getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (((TextView) strip.getChildAt(i)).getText().toString().equals(title)) {
                strip.getChildAt(i).performClick();
                // Lets the chosen tab's content load before the caller reads it.
                settle();
                return;
            }
        }
        // Reached only when no tab has the title, so assertions never run against the wrong tab.
        fail("no tab " + title);
    }

    private static Intent next(Dashboard d) {
        // getNextStartedActivity removes the intent it returns, so each call gives the next
        // started activity or null; assertNull(next(d)) means nothing was started since the last
        // call.
        return shadowOf(d).getNextStartedActivity();
    }

    @Test
    public void showsTabsAndInfoOfTheSurvey() {
        Dashboard d = open(1, 1);
        assertEquals("Lunch at the office", text(d, R.id.textTitle));
        // texts lists only shown TextViews, one a line, so this checks both the order and the
        // count of the seven tabs.
        assertEquals("Publish\nInfo\nStatus\nRates\nTimeline\nReferrals\nParadata\n", texts(d.findViewById(R.id.sliding_tabs)));
        tab(d, "Info");
        assertEquals("http://localhost:8080/a/1", text(d, R.id.dashUrl));
        assertEquals("3", text(d, R.id.dashEnot));
        assertEquals("3", text(d, R.id.dashVprasanj));
        // Date and time sit in separate views and are joined here.
        assertEquals("2.5.2024 09:15", text(d, R.id.dashPrviDatum) + " " + text(d, R.id.dashPrviUra));
        assertEquals("3.5.2024 08:05", text(d, R.id.dashZadnjiDatum) + " " + text(d, R.id.dashZadnjiUra));
        assertTrue(d.switchAB.isChecked());
    }

    /** Responses 1 and 2 answer all three questions (status 6), response 3 only the first (5). */
    @Test
    public void statusAndRatesCountTheStoredResponses() {
        Dashboard d = open(1, 1);
        tab(d, "Status");
        // Traced from the seed: responses 1 and 2 are status 6 and response 3 is status 5, giving
        // 2, 1 and 3 suitable in all.
        assertEquals("2 1 3", text(d, R.id.dashks6) + " " + text(d, R.id.dashks5) + " " + text(d, R.id.dashksskupajustrezno));
        // No status-4 response, nothing unsuitable, 3 responded.
        assertEquals("0 0 3", text(d, R.id.dashks4) + " " + text(d, R.id.dashksskupajneustrezno) + " " + text(d, R.id.dashksskupajanketirano));
        tab(d, "Rates");
        // Each share is count / 3 with one decimal: 1 gives 33.3%, 2 gives 66.7%, 3 gives 100.0%.
        assertEquals("3 (100.0%)", text(d, R.id.dashRate3ll));
        assertEquals("1 (33.3%)", text(d, R.id.dashRate5));
        assertEquals("2 (66.7%)", text(d, R.id.dashRate6));
        assertEquals("0 (0.0%)", text(d, R.id.dashRateIntro));
        assertEquals("1 (33.3%)", text(d, R.id.dashRateTotal));
    }

    /** Responses at 2.5. 09h and 14h and 3.5. 08h; one came from facebook; devices by User-Agent; a tap turns a chart. */
    @Test
    public void timelineByDayOrHourReferralsAndParadata() {
        Dashboard d = open(1, 1);
        tab(d, "Timeline");
        // Per day the shares have two decimals: 2 of 3 responses on the first day is 66.67%, 1 on
        // the second is 33.33%.
        assertEquals("Show\nBy day\n2.5.2024\n66.67%\n2\n3.5.2024\n33.33%\n1\n", texts(d.findViewById(R.id.dashTimelineLayout)));
        ((Spinner) d.findViewById(R.id.dashTimeOblika)).setSelection(1);
        settle();
        assertEquals("Show\nBy hour\n2.5.2024\n09:00 - 10:00\n33.33%\n1\n2.5.2024\n14:00 - 15:00\n33.33%\n1\n"
                + "3.5.2024\n08:00 - 09:00\n33.33%\n1\n", texts(d.findViewById(R.id.dashTimelineLayout)));
        tab(d, "Paradata");
        // endsWith skips the headings at the start of each layout and checks only the rows.
        assertTrue(texts(d.findViewById(R.id.dashRedirectLayout)).endsWith("www.facebook.com\n33.33%\n1\nDirect link\n66.67%\n2\n"));
        assertTrue(texts(d.findViewById(R.id.dashParaDevice)).endsWith("Computer\n33.33%\n1\nPhone\n66.67%\n2\nTablet\n0.00%\n0\nRobot\n0.00%\n0\n"));
        ViewGroup devices = d.findViewById(R.id.dashParaDevice);
        // After a tap, the child at index 1 is a HorizontalBarChart.
        devices.getChildAt(1).performClick();
        assertTrue(devices.getChildAt(1) instanceof HorizontalBarChart);
    }

    /** A response given while filling in shows when the user comes back to the dashboard. */
    @Test
    public void comingBackFromFillingInReloadsTheCounts() throws Exception {
        // The controller is kept so the lifecycle can be driven by hand: pause and stop as when
        // the fill-in screen opens, then restart, start and resume on return.
        ActivityController<Dashboard> screen = Robolectric.buildActivity(Dashboard.class, extras(1, 1)).setup();
        settle();
        Dashboard d = screen.get();
        d.findViewById(R.id.layResuj).performClick();
        screen.pause().stop();
        // Sent while the dashboard is stopped, so only a reload on return can show it.
        submit(1, "q3=6");
        screen.restart().start().resume();
        settle();
        tab(d, "Status");
        assertEquals("4", text(d, R.id.dashEnot));
        // The new response answers only q3, so it counts as status 5: status 6 stays at 2, status
        // 5 goes from 1 to 2, and the total goes from 3 to 4.
        assertEquals("2 2 4", text(d, R.id.dashks6) + " " + text(d, R.id.dashks5) + " " + text(d, R.id.dashksskupajustrezno));
    }

    /** A survey (type 3) is shared with the survey template, a vote with the vote one. */
    @Test
    public void shareUsesTheSurveyOrTheVoteTemplate() {
        Dashboard d = open(1, 1);
        d.findViewById(R.id.layDeli).performClick();
        // The started intent wraps the send intent in EXTRA_INTENT.
        Intent send = next(d).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Invitation to a survey", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Please take part in the survey \"Lunch at the office\": http://localhost:8080/a/1",
                send.getStringExtra(Intent.EXTRA_TEXT));

        // Survey 12 is a vote, so its text uses the vote template, which has no title.
        Dashboard vote = open(12, 1);
        vote.findViewById(R.id.layDeli).performClick();
        send = next(vote).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Invitation to vote", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Please cast your vote: http://localhost:8080/a/12", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void blockRepeatedIpSwitchReachesTheServer() throws Exception {
        Dashboard d = open(1, 1);
        Switch block = (Switch) d.findViewById(R.id.multipleResponses);
        assertFalse(block.isChecked());
        block.performClick();
        settle();
        // The server record reads 1440 after blocking is turned on, and turning it off on survey
        // 12 below stores 0.
        assertEquals(1440, server.survey(1).getInt("block_ip"));
        assertEquals(d.getString(R.string.block_IP_yes), ShadowToast.getTextOfLatestToast());

        Dashboard vote = open(12, 1);
        block = (Switch) vote.findViewById(R.id.multipleResponses);
        // Survey 12 starts with blocking on, so the click turns it off.
        assertTrue(block.isChecked());
        block.performClick();
        settle();
        assertEquals(0, server.survey(12).getInt("block_ip"));
    }

    /** A survey with answers stays on the dashboard when deactivated; one without goes back to its editor. */
    @Test
    public void activationSwitchSetsTheSurveyActiveOrNot() throws Exception {
        Dashboard d = open(1, 1);
        d.switchAB.performClick();
        settle();
        assertEquals(0, server.survey(1).getInt("active"));
        assertEquals("The survey is no longer active.", ShadowToast.getTextOfLatestToast());
        // Survey 1 has answers, so deactivating it starts no screen.
        assertNull(next(d));

        // Survey 17 has no answers and is opened inactive, so the first click activates it and the
        // second sends it to the editor.
        Dashboard draft = open(17, 0);
        draft.switchAB.performClick();
        settle();
        assertEquals(1, server.survey(17).getInt("active"));
        assertEquals("The survey is active.", ShadowToast.getTextOfLatestToast());
        assertNull(next(draft));
        draft.switchAB.performClick();
        settle();
        assertEquals(0, server.survey(17).getInt("active"));
        Intent editor = next(draft);
        assertEquals(anketa.class.getName(), editor.getComponent().getClassName());
        assertEquals("17", editor.getStringExtra("id_vprasalnika"));
        // The dashboard closes behind the editor it opens.
        assertTrue(draft.isFinishing());
    }

    @Test
    public void deleteAsksThenRemovesTheSurvey() {
        Dashboard d = open(1, 1);
        d.findViewById(R.id.layIzbrisi).performClick();
        settle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Delete asks first, and the survey is removed only after the positive button.
        assertEquals(d.getString(R.string.izbrisAnkete), shadowOf(ask).getTitle().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // server.survey returns null once the record is gone.
        assertNull(server.survey(1));
        assertEquals("Survey deleted.", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isFinishing());
    }

    @Test
    public void copyOpensTheEditorOfTheCopy() throws Exception {
        Dashboard d = open(1, 1);
        d.findViewById(R.id.layKopiraj).performClick();
        settle();
        assertEquals("Lunch at the office", server.survey(22).getString("title"));
        // The copy keeps the title and all 3 questions of survey 1.
        assertEquals(3, server.survey(22).getJSONArray("questions").length());
        Intent editor = next(d);
        assertEquals(anketa.class.getName(), editor.getComponent().getClassName());
        assertEquals("22", editor.getStringExtra("id_vprasalnika"));
    }

    @Test
    public void fillInPreviewAndEditOpenTheirScreens() {
        Dashboard d = open(1, 1);
        d.findViewById(R.id.layResuj).performClick();
        Intent web = next(d);
        assertEquals(WebResevanje.class.getName(), web.getComponent().getClassName());
        assertEquals("http://localhost:8080/a/1", web.getStringExtra("link"));
        // The default is true, so this passes only if the screen puts preview as false explicitly;
        // the default is false for the check below.
        assertFalse(web.getBooleanExtra("preview", true));

        d.findViewById(R.id.layPredogled).performClick();
        web = next(d);
        // Preview uses the same link with preview=on appended.
        assertEquals("http://localhost:8080/a/1?preview=on", web.getStringExtra("link"));
        assertTrue(web.getBooleanExtra("preview", false));

        d.findViewById(R.id.layEdit).performClick();
        settle();
        // Edit asks for confirmation before the editor opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent editor = next(d);
        assertEquals(anketa.class.getName(), editor.getComponent().getClassName());
        assertEquals("1", editor.getStringExtra("id_vprasalnika"));
    }

    @Test
    public void anotherUsersSurveyIsRefused() {
        // Survey 19 belongs to another account, so opening it shows the refusal toast.
        open(19, 1);
        assertEquals("You have no access to this survey.", ShadowToast.getTextOfLatestToast());
    }
}
