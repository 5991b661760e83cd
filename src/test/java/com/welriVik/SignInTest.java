/*
 * Covers Facebook sign-in from launch. A known token reaches the home tab with the member's name
 * and credits. A refused token leaves the login screen up with a message. Pressing back on the
 * login screen finishes the whole app.
 */
package com.welriVik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sign in with Facebook, from the app's launch. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void signInShowsTheMemberOnTheHomeTab() {
        HomeActivity home = host.signIn("token-ana");

        assertTrue(host.app.isLogged());
        assertEquals("Ana Lima", ((TextView) home.findViewById(R.id.home_name)).getText().toString());
        assertEquals("40", ((TextView) home.findViewById(R.id.home_credits)).getText().toString());
        assertFalse(home.isFinishing());
    }

    @Test
    public void refusedSignInStaysOnTheLoginScreen() {
        host.launch();
        LoginActivity login = (LoginActivity) host.next(LoginActivity.class);
        // The property is read when login is clicked, so setting it after launch still counts; the
        // server refuses this token.
        java.lang.System.setProperty("facebook.access_token", "token-nobody");
        host.click(login, R.id.login_button);
        TextView message = (TextView) login.findViewById(R.id.login_message);
        host.waitFor(() -> message.getText().toString().contains("refused"));

        assertFalse(login.isFinishing());
        assertFalse(host.app.isLogged());
    }

    @Test
    public void backingOutOfTheLoginScreenClosesTheApp() {
        host.launch();
        Activity login = host.next(LoginActivity.class);
        login.onBackPressed();
        host.finish(login);

        // host.home is the activity under the login screen; its finishing shows that back closes
        // the app, not just the login screen.
        assertTrue(host.home.isFinishing());
    }
}
