/*
 * Stand-in for the PayPal SDK's PayPalConfiguration, compiled with the app in place of the SDK.
 * It only holds what BuyActivity sets (environment, client id, whether cards are accepted) so it
 * can travel as an Intent extra; nothing reads it back, since the stand-in pays nothing.
 */
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

public class PayPalConfiguration implements Parcelable {

    public static final String ENVIRONMENT_SANDBOX = "sandbox";

    private String mEnvironment;
    private String mClientId;
    private boolean mAcceptCreditCards;

    public PayPalConfiguration environment(String environment) {
        mEnvironment = environment;
        return this;
    }

    public PayPalConfiguration clientId(String clientId) {
        mClientId = clientId;
        return this;
    }

    public PayPalConfiguration acceptCreditCards(boolean acceptCreditCards) {
        mAcceptCreditCards = acceptCreditCards;
        return this;
    }

    public static final Creator<PayPalConfiguration> CREATOR = new Creator<PayPalConfiguration>() {
        @Override
        public PayPalConfiguration createFromParcel(Parcel source) {
            // Same order as writeToParcel.
            return new PayPalConfiguration()
                    .environment(source.readString())
                    .clientId(source.readString())
                    .acceptCreditCards(source.readInt() != 0);
        }

        @Override
        public PayPalConfiguration[] newArray(int size) {
            return new PayPalConfiguration[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mEnvironment);
        dest.writeString(mClientId);
        dest.writeInt(mAcceptCreditCards ? 1 : 0);
    }
}
