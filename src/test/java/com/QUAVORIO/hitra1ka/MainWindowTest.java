package com.QUAVORIO.hitra1ka;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import surveyserver.SurveyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4 main window and its drawer, J5 home, J6 survey lists. */
public class MainWindowTest extends AppTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void homeShowsTilesAndTheThreeNewestSurveys() throws Exception {
        serveWithOldDesktopSurvey();
        String shown = texts(openMainWindow());
        System.out.println("DBG-HOME[" + shown + "]");
        for (int tile : new int[]{R.string.lay_meni_anketa, R.string.lay_meni_glasovanje, R.string.lay_meni_mobilni, R.string.lay_meni_vsi}) {
            assertTrue(shown.contains(string(tile)));
        }
        assertTrue(shown.contains("ana\n"));
        assertTrue(shown.indexOf("New survey draft") < shown.indexOf("Team outing on Friday?"));
        assertTrue(shown.indexOf("Team outing on Friday?") < shown.indexOf("Lunch at the office"));
        assertFalse(shown.contains("Old survey"));
    }

    @Test
    public void drawerListsMobileAndAllSurveysAndATapOpensOne() throws Exception {
        serveWithOldDesktopSurvey();
        glavnoOkno window = openMainWindow();

        drawer(window, R.id.layMobilni);
        String mobile = texts(list(window));
        System.out.println("DBG-MOB[" + texts(window) + "]");
        assertTrue(texts(window).contains(string(R.string.mobilniVprasalniki)));
        assertTrue(mobile.contains("Lunch at the office") && mobile.contains("New survey draft"));
        assertFalse(mobile.contains("Old survey"));

        drawer(window, R.id.layVsi);
        String all = texts(list(window));
        assertTrue(texts(window).contains(string(R.string.vsiVprasalniki)));
        assertTrue(all.contains("Old survey") && all.contains("Lunch at the office"));
        assertTrue(all.contains(string(R.string.tipGlasovanje) + " · " + string(R.string.vrstica_na_telefonu)));

        Intent opened = tap(window, "Lunch at the office");
        assertEquals(Dashboard.class.getName(), opened.getComponent().getClassName());
        assertEquals("1", opened.getStringExtra("id_vprasalnika"));
        assertEquals(1, opened.getIntExtra("active", 0));
        opened = tap(window, "New survey draft");
        assertEquals(anketa.class.getName(), opened.getComponent().getClassName());
        assertEquals("17", opened.getStringExtra("id_vprasalnika"));
    }

    @Test
    public void emptyListsSayThereAreNoSurveysUntilARefreshFindsSome() throws Exception {
        JSONObject seed = server.snapshot();
        JSONObject none = server.snapshot();
        JSONArray surveys = none.getJSONArray("surveys");
        for (int i = 0; i < surveys.length(); i++) {
            surveys.getJSONObject(i).put("owner", "marko");
        }
        serve(none);
        glavnoOkno window = openMainWindow();
        assertEquals(View.GONE, window.findViewById(R.id.zadnjiAktivniVprasalnikiLay).getVisibility());

        drawer(window, R.id.layMobilni);
        assertTrue(texts(window).contains(string(R.string.lay_ni_vprasalnikov)));
        assertEquals(View.GONE, list(window).getVisibility());

        serve(seed);
        pullToRefresh(window.findViewById(R.id.swiperefresh_vsivprasalniki));
        assertFalse(texts(window).contains(string(R.string.lay_ni_vprasalnikov)));
        assertTrue(texts(list(window)).contains("Lunch at the office"));
    }

    @Test
    public void backReturnsHomeAndOnHomeAsksToExit() {
        glavnoOkno window = openMainWindow();
        drawer(window, R.id.layVsi);
        window.onBackPressed();
        settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(window.getFragmentManager().findFragmentByTag(string(R.string.fragmentNaslovna)).isVisible());

        window.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.zeliteZapreti), shadowOf(exit).getTitle().toString());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(window.isFinishing());
    }

    private glavnoOkno openMainWindow() {
        login();
        return follow(start(Main.class, new Intent()), glavnoOkno.class);
    }

    private static String string(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    /** Clicks an item of the sliding menu. */
    private static void drawer(glavnoOkno window, int item) {
        window.findViewById(R.id.sliding_menu).findViewById(item).performClick();
        settle();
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

    /** Drags down from the top of the view, as a user pulls a list to refresh it. */
    private static void pullToRefresh(View swipe) {
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 50; y <= 1000; y += 50) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, 1000, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    /** Seed data plus ana's older survey made on the web (mobile_created 0). */
    private void serveWithOldDesktopSurvey() throws Exception {
        JSONObject data = server.snapshot();
        data.getJSONArray("surveys").put(new JSONObject("{\"id\":30,\"owner\":\"ana\",\"title\":\"Old survey\","
                + "\"survey_type\":3,\"mobile_created\":0,\"active\":0,\"page_id\":31,\"created\":\"2024-04-01 09:00\","
                + "\"questions\":[],\"links\":[],\"responses\":[]}"));
        serve(data);
    }

    /** Restarts the server on the given data. */
    private void serve(JSONObject data) throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        server.stop();
        server = new SurveyServer(file, "0");
        server.start();
    }
}
