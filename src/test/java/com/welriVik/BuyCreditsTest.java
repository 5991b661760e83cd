/*
 * Tests buying credits from the home tab through the PayPal SDK's PaymentActivity. open signs in,
 * walks home to BuyCredits to BuyActivity, and waits for the two package buttons. pay taps one,
 * takes the started PaymentActivity, sets a result when needed and finishes it, so BuyActivity
 * receives onActivityResult. Assertions check toasts, the profile and the server's member balance.
 */
package com.welriVik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Buy credits from the home tab through the PayPal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BuyCreditsTest {
    @Rule
    public final AppHost host = new AppHost();

    private BuyActivity open() {
        HomeActivity home = host.signIn("token-ana");
        host.click(home, R.id.home_buy_credits_button);
        BuyCredits intro = (BuyCredits) host.next(BuyCredits.class);
        host.click(intro, R.id.buy_credits_button);
        BuyActivity buy = (BuyActivity) host.next(BuyActivity.class);
        LinearLayout buttons = (LinearLayout) buy.findViewById(R.id.buttons_layout);
        // The buttons are built from loaded package data; a non-null tag on the first shows they
        // are filled.
        host.waitFor(() -> buttons.getChildCount() == 2 && buttons.getChildAt(0).getTag() != null);
        return buy;
    }

    private static Button pack(BuyActivity buy, int i) {
        return (Button) ((LinearLayout) buy.findViewById(R.id.buttons_layout)).getChildAt(i);
    }

    /** Taps a package and answers for PayPal: as the stand-in does, or with what a test sets. */
    private void pay(BuyActivity buy, int i, int resultCode, Intent data) {
        pack(buy, i).performClick();
        Activity payment = host.next(PaymentActivity.class);
        // A cancel needs no setResult, because an activity finished without a result returns
        // RESULT_CANCELED to its caller.
        if (resultCode != Activity.RESULT_CANCELED) payment.setResult(resultCode, data);
        host.finish(payment);
    }

    private static Intent paid(String json) throws Exception {
        // Wraps the JSON in the SDK's PaymentConfirmation under the extra that BuyActivity reads.
        return new Intent().putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION, new PaymentConfirmation(new JSONObject(json)));
    }

    /**
     * Carries both a response id and a client part, which a confirmation needs before it is sent
     * for verification.
     */
    static final String CONFIRMED = "{\"response\":{\"id\":\"PAY-1\"},\"client\":{\"platform\":\"Android\"}}";

    @Test
    public void packagesCheapestFirstUnpaidCancelsPaidSetsTheCredits() throws Exception {
        BuyActivity buy = open();
        // Packages are listed cheapest first.
        assertEquals("Starter Pack for $4.99USD", pack(buy, 0).getText().toString());
        assertEquals("Pro Pack for $9.99USD", pack(buy, 1).getText().toString());

        pay(buy, 0, Activity.RESULT_CANCELED, null);
        assertEquals("The user canceled purchase.", ShadowToast.getTextOfLatestToast());
        // A canceled payment shows the toast and leaves the server's 40 credits untouched.
        assertEquals(40, host.server.member(1).getInt("bids_left"));

        pay(buy, 1, Activity.RESULT_OK, paid(CONFIRMED));
        // Pro Pack raises credits from 40 to 160 in the profile, on the server and on the home
        // screen.
        host.waitFor(() -> host.app.getUser_profile().getBids_left() == 160);
        assertEquals(160, host.server.member(1).getInt("bids_left"));
        assertEquals("PURCHASE SUCCESSFUL", ShadowToast.getTextOfLatestToast());
        assertEquals("160", ((TextView) host.home.findViewById(R.id.home_credits)).getText().toString());
    }

    @Test
    public void resultBranches() throws Exception {
        BuyActivity buy = open();
        pay(buy, 0, PaymentActivity.RESULT_EXTRAS_INVALID, null);
        assertEquals("An invalid Payment or PayPalConfiguration was submitted. Please see the docs.",
                ShadowToast.getTextOfLatestToast());

        // A confirmation without its client part is not sent to be verified.
        ShadowToast.reset();
        pay(buy, 0, Activity.RESULT_OK, paid("{\"response\":{\"id\":\"PAY-2\"}}"));
        host.settle(300);
        // With no client part, nothing is sent: no toast appears and the server keeps 40.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(40, host.server.member(1).getInt("bids_left"));

        // A paid result for a package the server does not sell: it refuses, and the app says so.
        ReflectionHelpers.callInstanceMethod(buy, "onActivityResult", ClassParameter.from(int.class, 7),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, paid(CONFIRMED)));
        // Calling the protected onActivityResult directly with request code 7 skips
        // PaymentActivity. The server refuses verification and the profile keeps 40.
        host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("TRANSACTION VERIFICATION ERROR", ShadowToast.getTextOfLatestToast());
        assertEquals(40, host.app.getUser_profile().getBids_left());
    }
}
