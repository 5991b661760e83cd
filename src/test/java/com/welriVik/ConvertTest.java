/*
 * Tests the screen that converts tokens into credits. open() signs in with a token, taps the home
 * tab's convert button and returns the ConvertActivity that opens. text() reads its labels. Each
 * test checks the offer shown, taps convert, and compares the screen with the app's profile and
 * the server's member record.
 */
package com.welriVik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Convert tokens into credits from the home tab. */
@RunWith(RobolectricTestRunner.class)
public class ConvertTest {
    @Rule
    public final AppHost host = new AppHost();

    private static String text(ConvertActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private ConvertActivity open(String token) {
        HomeActivity home = host.signIn(token);
        host.click(home, R.id.home_convert_button);
        return (ConvertActivity) host.next(ConvertActivity.class);
    }

    @Test
    public void convertsWholeCreditsAndKeepsTheRemainder() throws Exception {
        ConvertActivity convert = open("token-ana");
        assertEquals("you have\n 25,300   \n tokens", text(convert, R.id.all_tokens_text));
        // Of 25,300 tokens, 20,000 are offered for 2 credits, so only whole credits are offered
        // and 5,300 tokens stay unconverted.
        assertEquals("Convert 20,000 Tokens    to 2 iBidCredits", text(convert, R.id.text_1));

        host.click(convert, R.id.convert_button);
        host.waitFor(() -> text(convert, R.id.all_tokens_text).equals("you have\n 5,300   \n tokens"));
        // With 5,300 tokens left, the next offer is 0 tokens for 0 credits.
        assertEquals("Convert 0 Tokens    to 0 iBidCredits", text(convert, R.id.text_1));
        assertEquals(42, host.app.getUser_profile().getBids_left());
        assertEquals(5300, host.server.member(1).getInt("tokens_left"));
        // The 2 credits bring the balance to 42, both in the app and on the server's record for
        // member 1.
        assertEquals(42, host.server.member(1).getInt("bids_left"));

        // What is left converts into nothing: the next tap says so and asks nothing.
        host.click(convert, R.id.convert_button);
        assertEquals("You don't have enough Tokens", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Waits 300 ms so that a request, had one been sent, would show in the server balance
        // checked next.
        host.settle(300);
        assertEquals(42, host.server.member(1).getInt("bids_left"));

        host.finish(convert);
        assertEquals("42", ((TextView) host.home.findViewById(R.id.home_credits)).getText().toString());
        // Home shows the new balances without thousands separators, unlike the convert screen.
        assertEquals("5300", ((TextView) host.home.findViewById(R.id.home_tokens)).getText().toString());
    }

    @Test
    public void tooFewTokensSaysSoAndCancelGoesBack() throws Exception {
        ConvertActivity convert = open("token-ben");
        // With 50 tokens nothing converts, so the offer reads 0 for 0.
        assertEquals("Convert 0 Tokens    to 0 iBidCredits", text(convert, R.id.text_1));
        host.click(convert, R.id.convert_button);
        assertEquals("You don't have enough Tokens", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        host.settle(300);
        // Neither the server's 50 tokens nor the app's 3 credits change after the refusal.
        assertEquals(50, host.server.member(2).getInt("tokens_left"));
        assertEquals(3, host.app.getUser_profile().getBids_left());

        host.click(convert, R.id.cancel_button);
        // Cancel finishes the convert screen.
        assertTrue(convert.isFinishing());
    }
}
