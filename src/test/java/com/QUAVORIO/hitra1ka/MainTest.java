/*
 * Starts Main with or without a saved login and checks where it leads. A valid login leads to
 * glavnoOkno, no login or a refused account leads to vpis, and being offline or getting a reply
 * that is not JSON leaves a retry button. After serve restarts the server with a newer
 * newest-version value, Main shows an update dialog before going on. The positive button queues
 * one DownloadManager request, and the negative button continues to glavnoOkno. One test calls
 * Network.postData directly.
 */
package com.QUAVORIO.hitra1ka;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.QUAVORIO.hitra1ka.System.Database;
import com.QUAVORIO.hitra1ka.System.Network;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;



import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start replays the saved login and offers a newer version. */
public class MainTest extends AppTest {

    @Test
    public void savedLoginOpensMainWindow() {
        login();
        Main main = start(Main.class, new Intent());
        glavnoOkno window = follow(main, glavnoOkno.class);
        // The drawer header shows the saved user name.
        assertEquals("ana", ((TextView) window.findViewById(R.id.textMail)).getText().toString());
    }

    @Test
    public void noSavedLoginOpensSignIn() {
        Main main = start(Main.class, new Intent());
        follow(main, vpis.class);
    }

    @Test
    public void disabledAccountIsSentToSignIn() {
        // An account the seed marks as not allowed, so Main shows the refusal toast, starts vpis
        // and finishes itself.
        Database.saveLogin(RuntimeEnvironment.getApplication(), "marko", "geslo456");
        Main main = start(Main.class, new Intent());
        assertEquals(main.getString(R.string.user_not_allowed), ShadowToast.getTextOfLatestToast());
        follow(main, vpis.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void offlineShowsRetryThatWorksOnceOnline() {
        login();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the same connected state can be restored before the retry.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A disconnected Wi-Fi network makes the network check fail before any request is sent.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        Main main = start(Main.class, new Intent());
        View retry = main.findViewById(R.id.button_poskusi_znova);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_progressBar).getVisibility());
        assertEquals(main.getString(R.string.general_mobile_network_error), ShadowToast.getTextOfLatestToast());
        // Nothing is started while offline.
        assertNull(shadowOf(main).getNextStartedActivity());

        shadowOf(cm).setActiveNetworkInfo(online);
        // The retry reruns the start, and settle delivers the login reply that leads to
        // glavnoOkno.
        retry.performClick();
        settle();
        follow(main, glavnoOkno.class);
    }

    @Test
    public void unreadableLoginReplyOffersRetry() throws Exception {
        login();
        // Every request now gets this HTML body, so parsing the login reply fails.
        reply("<html>Service unavailable</html>");
        Main main = start(Main.class, new Intent());
        assertEquals(View.VISIBLE, main.findViewById(R.id.button_poskusi_znova).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_progressBar).getVisibility());
        assertEquals(main.getString(R.string.general_remote_server_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void postDataSendsItsBodyAndReturnsTheReply() throws Exception {
        JSONObject login = new JSONObject().put("Login", new JSONObject().put("username", "ana").put("password", "geslo123"));
        // postData returns the reply body as it came; here the server answers this body with an
        // error object.
        assertEquals("{\"error\":\"Invalid token\"}",
                Network.postData("http://localhost:8080/admin/survey/api/api.php?action=checkLoginApp", login));
    }

    @Test
    public void newerVersionOffersDownload() throws Exception {
        // A newest version above the app's own makes Main offer the update.
        serve(SEED, "20.04.01");
        login();
        // Set before Main starts, and only in the test that presses download.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
        Main main = start(Main.class, new Intent());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.general_dialog_new_version_avalible_title),
                shadowOf(alert).getTitle().toString());
        // Main starts nothing while the dialog is open.
        assertNull(shadowOf(main).getNextStartedActivity());

        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one download is queued, for update_app_url.
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals(main.getString(R.string.update_app_url),
                shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
    }

    @Test
    public void laterOnTheUpdateOfferOpensMainWindow() throws Exception {
        serve(SEED, "20.04.01");
        login();
        Main main = start(Main.class, new Intent());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        follow(main, glavnoOkno.class);
    }

    @Test
    public void currentVersionIsNotOfferedAnUpdate() throws Exception {
        // The same version that the about screen shows, so no dialog appears and Main goes
        // straight on.
        serve(SEED, "20.03.06");
        login();
        Main main = start(Main.class, new Intent());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        follow(main, glavnoOkno.class);
    }
}
