/*
 * Stand-in for the PayPal SDK's PayPalPayment, compiled with the app in place of the SDK: the
 * amount, currency, description and intent of one payment, carried to PaymentActivity as an
 * Intent extra. The stand-in PaymentActivity never charges it.
 */
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

public class PayPalPayment implements Parcelable {

    public static final String PAYMENT_INTENT_SALE = "sale";

    private final BigDecimal mAmount;
    private final String mCurrencyCode;
    private final String mShortDescription;
    private final String mPaymentIntent;

    public PayPalPayment(BigDecimal amount, String currencyCode, String shortDescription, String paymentIntent) {
        mAmount = amount;
        mCurrencyCode = currencyCode;
        mShortDescription = shortDescription;
        mPaymentIntent = paymentIntent;
    }

    public static final Creator<PayPalPayment> CREATOR = new Creator<PayPalPayment>() {
        @Override
        public PayPalPayment createFromParcel(Parcel source) {
            // Same order as writeToParcel; the amount travels as its exact decimal string.
            return new PayPalPayment(new BigDecimal(source.readString()), source.readString(),
                    source.readString(), source.readString());
        }

        @Override
        public PayPalPayment[] newArray(int size) {
            return new PayPalPayment[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAmount.toPlainString());
        dest.writeString(mCurrencyCode);
        dest.writeString(mShortDescription);
        dest.writeString(mPaymentIntent);
    }
}
