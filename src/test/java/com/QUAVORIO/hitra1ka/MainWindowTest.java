/*
 * Robolectric tests drive glavnoOkno: each opens it after logging in, clicks home tiles or
 * sliding-menu items, and then checks which tagged fragment is visible, what the survey list shows
 * and which activity a row tap starts. Before opening the window, a test can replace the server's
 * data by writing a JSON snapshot to a temporary file and serving that file, so each test decides
 * which surveys exist. The h2000dp qualifier gives a very tall screen, which matters because tap()
 * searches only the rows the ListView has laid out as children.
 */
package com.QUAVORIO.hitra1ka;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main window and its drawer, home, and the survey lists. */
@Config(qualifiers = "h2000dp")
public class MainWindowTest extends AppTest {
    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so the JSON files written by
     * serve(JSONObject) never leak between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void homeShowsTilesAndTheThreeNewestSurveys() throws Exception {
        serveWithWebSurvey();
        glavnoOkno window = openMainWindow();
        String shown = texts(window);
        for (int tile : new int[]{R.string.lay_meni_anketa, R.string.lay_meni_glasovanje, R.string.lay_meni_mobilni, R.string.lay_meni_vsi}) {
            assertTrue(shown.contains(string(tile)));
        }
        // The (?s) flag lets .* cross line breaks, so the pattern only requires the three titles
        // to appear as whole lines in this order somewhere in the window's text.
        assertTrue(shown, shown.matches("(?s).*\nWeb survey\n.*\nNew survey draft\n.*\nTeam outing on Friday\\?\n.*"));
        assertFalse(shown.contains("Lunch at the office"));

        // The tile is looked up inside main_content so the home tile is clicked, not the
        // sliding-menu item that has the same id.
        window.findViewById(R.id.main_content).findViewById(R.id.layVsi).performClick();
        settle();
        assertTrue(shown(window, R.string.fragmentVsi));
    }

    @Test
    public void drawerListsMobileAndAllSurveysAndATapOpensOne() throws Exception {
        serveWithWebSurvey();
        glavnoOkno window = openMainWindow();

        drawer(window, R.id.layMobilni);
        // The mobile and all-surveys lists share the vsiVprasalnikiList view, so list() serves
        // both, and the heading text is what tells them apart.
        String mobile = texts(list(window));
        assertTrue(texts(window).contains(string(R.string.mobilniVprasalniki)));
        assertTrue(mobile.contains("Lunch at the office") && mobile.contains("New survey draft"));
        // Web survey was served with mobile_created 0, so the mobile list must leave it out while
        // the all list includes it.
        assertFalse(mobile.contains("Web survey"));

        drawer(window, R.id.layVsi);
        String all = texts(list(window));
        assertTrue(texts(window).contains(string(R.string.vsiVprasalniki)));
        assertTrue(all.contains("Web survey") && all.contains("Lunch at the office"));
        // A row's subtitle joins the survey type and where the survey was made with " · ", so this
        // checks that at least one vote made on the phone is listed.
        assertTrue(all.contains(string(R.string.tipGlasovanje) + " · " + string(R.string.vrstica_na_telefonu)));

        // Tapping the active survey opens Dashboard with the id and the active flag as extras,
        // while tapping the draft opens the anketa editor instead.
        Intent opened = tap(window, "Lunch at the office");
        assertEquals(Dashboard.class.getName(), opened.getComponent().getClassName());
        assertEquals("1", opened.getStringExtra("id_vprasalnika"));
        assertEquals(1, opened.getIntExtra("active", 0));
        opened = tap(window, "New survey draft");
        assertEquals(anketa.class.getName(), opened.getComponent().getClassName());
        assertEquals("17", opened.getStringExtra("id_vprasalnika"));

        drawer(window, R.id.layDomov);
        assertTrue(shown(window, R.string.fragmentNaslovna));
    }

    @Test
    public void drawerOffersNewSurveyAndNewVote() {
        glavnoOkno window = openMainWindow();
        drawer(window, R.id.layAnketa);
        assertEquals(string(R.string.novVprasalnik), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        drawer(window, R.id.layGlasovanje);
        assertEquals(string(R.string.novoGlasovanje), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void emptyListsSayThereAreNoSurveysUntilARefreshFindsSome() throws Exception {
        // Two snapshots are taken: seed is served again for the refresh, and in none every
        // survey's owner is set to marko, so the window starts with nothing to list.
        JSONObject seed = server.snapshot();
        JSONObject none = server.snapshot();
        JSONArray surveys = none.getJSONArray("surveys");
        for (int i = 0; i < surveys.length(); i++) {
            surveys.getJSONObject(i).put("owner", "marko");
        }
        serve(none);
        glavnoOkno window = openMainWindow();
        // With no surveys, the home section of recent surveys is hidden completely.
        assertEquals(View.GONE, window.findViewById(R.id.zadnjiAktivniVprasalnikiLay).getVisibility());

        drawer(window, R.id.layMobilni);
        assertTrue(texts(window).contains(string(R.string.lay_ni_vprasalnikov)));
        // The empty list is replaced by the no-surveys text and the ListView itself is hidden.
        assertEquals(View.GONE, list(window).getVisibility());

        // The server now holds the seed data again, so the pull-to-refresh must reload it, hide
        // the empty text and fill the list.
        serve(seed);
        pullToRefresh(window.findViewById(R.id.swiperefresh_vsivprasalniki));
        assertFalse(texts(window).contains(string(R.string.lay_ni_vprasalnikov)));
        assertTrue(texts(list(window)).contains("Lunch at the office"));
    }

    @Test
    public void backReturnsHomeAndOnHomeAsksToExit() {
        glavnoOkno window = openMainWindow();
        drawer(window, R.id.layVsi);
        // The first back press only returns from the all-surveys fragment to home, with no alert
        // showing; the second, on home, asks to exit, and its positive button finishes the
        // activity.
        window.onBackPressed();
        settle();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(shown(window, R.string.fragmentNaslovna));

        window.onBackPressed();
        settle();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.zeliteZapreti), shadowOf(exit).getTitle().toString());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(window.isFinishing());
    }

    /**
     * Main is started with an empty intent after login, and follow() yields the glavnoOkno it goes
     * on to start.
     */
    private glavnoOkno openMainWindow() {
        login();
        return follow(start(Main.class, new Intent()), glavnoOkno.class);
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Clicks an item of the sliding menu. */
    private static void drawer(glavnoOkno window, int item) {
        window.findViewById(R.id.sliding_menu).findViewById(item).performClick();
        settle();
    }

    /**
     * Fragments are tagged with their string resource; the result is true only when the tagged
     * fragment exists and is visible.
     */
    private static boolean shown(glavnoOkno window, int tag) {
        Fragment fragment = window.getFragmentManager().findFragmentByTag(string(tag));
        return fragment != null && fragment.isVisible();
    }

    private static ListView list(glavnoOkno window) {
        return window.findViewById(R.id.vsiVprasalnikiList);
    }

    /** Taps the row of the shown list that holds the title, and returns what it started. */
    private static Intent tap(glavnoOkno window, String title) {
        ListView list = list(window);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).startsWith(title + "\n")) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                return shadowOf(window).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row " + title + " in\n" + texts(list));
    }

    /** Seed data plus ana's newest survey, made on the web (mobile_created 0). */
    private void serveWithWebSurvey() throws Exception {
        // The added survey has id 30, owner ana, survey_type 3 and empty questions, links and
        // responses; every test that calls this sees it alongside the seed surveys.
        JSONObject data = server.snapshot();
        data.getJSONArray("surveys").put(new JSONObject("{\"id\":30,\"owner\":\"ana\",\"title\":\"Web survey\","
                + "\"survey_type\":3,\"mobile_created\":0,\"active\":0,\"page_id\":31,\"created\":\"2024-05-09 12:00\","
                + "\"questions\":[],\"links\":[],\"responses\":[]}"));
        serve(data);
    }

    /** Restarts the server on the given data. */
    private void serve(JSONObject data) throws Exception {
        // The JSON is written as UTF-8 to a new temporary file, which the two-argument serve then
        // serves.
        File file = tmp.newFile();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        serve(file, "0");
    }
}
