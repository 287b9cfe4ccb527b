/*
 * Opens the feedback, about and help screens from the drawer of glavnoOkno after a start through
 * Main with a saved login. It opens the public-link and web screens directly, then checks what
 * each one shows or loads. fromDrawer goes from Main to glavnoOkno to the chosen screen through
 * follow, so each step must start exactly the expected activity. loaded reads the URL the web view
 * was last asked to load, because Robolectric renders no pages.
 */
package com.QUAVORIO.hitra1ka;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** About, help and the web screens, as the app opens them. */
public class InfoScreensTest extends AppTest {

    @Test
    public void feedbackOpensTheFeedbackPage() {
        WebResevanje web = fromDrawer(R.id.layFeedback, WebResevanje.class);
        // The action bar title is the fill-in title string followed by the feedback string.
        assertEquals(web.getString(R.string.resevanjeAnkete) + web.getString(R.string.feedback),
                web.getSupportActionBar().getTitle().toString());
        assertEquals(web.getString(R.string.feedbackLink), loaded(web));
        web.onBackPressed();
        // Back on the web screen finishes it.
        assertTrue(web.isFinishing());
    }

    @Test
    public void aboutShowsTheAppVersion() {
        OAplikaciji about = fromDrawer(R.id.layOaplikaciji, OAplikaciji.class);
        WebView version = about.findViewById(R.id.textOaplikaciji);
        // The version text is part of the HTML loaded into the web view as data, not a page loaded
        // from a URL.
        assertTrue(shadowOf(version).getLastLoadData().data.contains("20.03.06"));
        about.onBackPressed();
        assertTrue(about.isFinishing());
    }

    @Test
    public void helpShowsTheHelpText() {
        Help help = fromDrawer(R.id.layHelp, Help.class);
        assertTrue(texts(help).contains(help.getString(R.string.lay_pomoc_besedilo)));
    }

    @Test
    public void publicLinkOpensInWebInformacije() {
        login();
        Intent fromDashboard = new Intent(RuntimeEnvironment.getApplication(), JavnePovezave.class)
                .putExtra("id", "1").putExtra("ime", "Lunch at the office");
        JavnePovezave links = start(JavnePovezave.class, fromDashboard);
        links.findViewById(R.id.povUrl).performClick();
        WebInformacije web = follow(links, WebInformacije.class);
        // The address is built from survey id 1 and a path part the server returns for it.
        assertEquals("http://localhost:8080/podatki/1/9f2c41aa/", loaded(web));
    }

    /** A redirect starts the page twice; once it has loaded, no loader stays on screen. */
    @Test
    public void redirectedPageLeavesNoLoaderOpen() {
        String link = "http://localhost:8080/podatki/1/9f2c41aa/";
        WebInformacije web = start(WebInformacije.class, new Intent().putExtra("link", link));
        WebView view = web.findViewById(R.id.webView);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Two starts with no finish in between, as a redirect gives; every dialog shown during the
        // test is then checked.
        client.onPageStarted(view, "http://localhost:8080/podatki/1/", null);
        client.onPageStarted(view, link, null);
        client.onPageFinished(view, link);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    private <T extends Activity> T fromDrawer(int item, Class<T> type) {
        login();
        glavnoOkno window = follow(start(Main.class, new Intent()), glavnoOkno.class);
        // Looked up inside sliding_menu, so the id resolves to the drawer's entry.
        window.findViewById(R.id.sliding_menu).findViewById(item).performClick();
        return follow(window, type);
    }

    private static String loaded(Activity web) {
        return shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
    }
}
