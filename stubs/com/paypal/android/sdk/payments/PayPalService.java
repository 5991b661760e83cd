/*
 * Stand-in for the PayPal SDK's PayPalService, compiled with the app in place of the SDK.
 * BuyActivity starts it with the configuration and stops it again; it does nothing and binds
 * to nothing.
 */
package com.paypal.android.sdk.payments;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PayPalService extends Service {

    public static final String EXTRA_PAYPAL_CONFIGURATION = "com.paypal.android.sdk.payments.PayPalService.EXTRA_PAYPAL_CONFIGURATION";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
