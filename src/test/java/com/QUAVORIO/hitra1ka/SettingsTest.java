/*
 * Drives the settings screen the way a user reaches it: openSettings saves ana's login, lets Main
 * forward to glavnoOkno, taps the settings entry in its sliding menu and follows the started
 * Settings activity. Each test then acts on one control and checks both the screen and what the
 * in-process server or the local Database holds afterwards.
 */
package com.QUAVORIO.hitra1ka;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Spinner;

import com.QUAVORIO.hitra1ka.Libs.generalLib;
import com.QUAVORIO.hitra1ka.System.Database;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, opened from the drawer of the main window. */
public class SettingsTest extends AppTest {

    @Test
    @Config(qualifiers = "sl-rSI")
    public void choosingEnglishTellsTheServerAndSwitchesTheApp() throws Exception {
        Settings settings = openSettings();
        assertTrue(texts(settings).contains("Odjava"));
        ((Spinner) settings.findViewById(R.id.setLanguage)).setSelection(1);
        settle();

        // Spinner position 1 is expected to reach the server as lang "2" on the first seed
        // account, and to switch the app locale to en.
        assertEquals("2", server.snapshot().getJSONArray("accounts").getJSONObject(0).getString("lang"));
        assertEquals("en", generalLib.getLocale(settings).getLanguage());
        // Applying the language restarts Settings: the old instance must be finishing, and the new
        // one must show the English sign-out text in place of the Slovenian label checked above.
        Settings reloaded = follow(settings, Settings.class);
        assertTrue(settings.isFinishing());
        assertTrue(texts(reloaded).contains("Sign out"));
    }

    @Test
    public void signOutClearsTheSavedLogin() {
        Settings settings = openSettings();
        settings.findViewById(R.id.layLogout).performClick();
        settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.zeliteOdjava), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // After confirming, the saved username row is gone, so getData gives null, and vpis must
        // be the next screen started.
        assertNull(Database.getData(settings, "uporabnik", new String[]{"uporabnisko_ime"}, null));
        follow(settings, vpis.class);
    }

    private Settings openSettings() {
        login();
        glavnoOkno window = follow(start(Main.class, new Intent()), glavnoOkno.class);
        window.findViewById(R.id.sliding_menu).findViewById(R.id.laySettings).performClick();
        return follow(window, Settings.class);
    }
}
