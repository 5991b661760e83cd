/*
 * Stand-in for the PayPal SDK's PaymentActivity, compiled with the app in place of the SDK.
 * It always answers unpaid: it finishes at once with RESULT_CANCELED and no extras, and it has
 * no way to produce a paid result. A paid result (RESULT_OK with a PaymentConfirmation under
 * EXTRA_RESULT_CONFIRMATION) can only be built by test code.
 */
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.os.Bundle;

public class PaymentActivity extends Activity {

    public static final String EXTRA_PAYMENT = "com.paypal.android.sdk.payments.PaymentActivity.EXTRA_PAYMENT";
    public static final String EXTRA_RESULT_CONFIRMATION = "com.paypal.android.sdk.payments.PaymentActivity.EXTRA_RESULT_CONFIRMATION";
    public static final int RESULT_EXTRAS_INVALID = Activity.RESULT_FIRST_USER;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
