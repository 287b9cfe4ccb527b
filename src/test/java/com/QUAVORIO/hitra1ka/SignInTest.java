/*
 * Starts Main without a saved login so that it forwards to vpis, fills the name and password
 * fields, taps the sign-in button and settles so the login request's result is delivered. A good
 * pair must be stored in the local Database and must open glavnoOkno. A refused pair must show a
 * toast, store nothing and start no screen.
 */
package com.QUAVORIO.hitra1ka;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.QUAVORIO.hitra1ka.System.Database;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Signing in through vpis, as Main opens it when no login is saved. */
public class SignInTest extends AppTest {

    @Test
    public void signInSavesLoginAndOpensMainWindow() {
        vpis screen = signIn("ana", "geslo123");
        assertArrayEquals(new String[]{"ana", "geslo123"}, savedLogin(screen));
        glavnoOkno window = follow(screen, glavnoOkno.class);
        // The main window's textMail view is expected to show the signed-in username.
        assertEquals("ana", ((TextView) window.findViewById(R.id.textMail)).getText().toString());
    }

    @Test
    public void wrongPasswordIsRefused() {
        vpis screen = signIn("ana", "napacno");
        assertEquals(screen.getString(R.string.uporabnikNeObstaja), ShadowToast.getTextOfLatestToast());
        assertNull(savedLogin(screen));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void emptyPasswordIsRefused() {
        vpis screen = signIn("ana", "");
        // An empty password gets its own message, poljePrazno, rather than the uporabnikNeObstaja
        // message shown for a wrong password.
        assertEquals(screen.getString(R.string.poljePrazno), ShadowToast.getTextOfLatestToast());
        assertNull(savedLogin(screen));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    private vpis signIn(String name, String password) {
        vpis screen = follow(start(Main.class, new Intent()), vpis.class);
        ((EditText) screen.findViewById(R.id.vpisUporabniskoIme)).setText(name);
        ((EditText) screen.findViewById(R.id.vpisGeslo)).setText(password);
        screen.findViewById(R.id.vpisPrijava).performClick();
        settle();
        return screen;
    }

    private static String[] savedLogin(vpis screen) {
        // Reads the saved username and password from the uporabnik table; null means no login row
        // is stored.
        return Database.getData(screen, "uporabnik", new String[]{"uporabnisko_ime", "geslo"}, null);
    }
}
