/*
 * Stand-in for the PayPal SDK's PaymentConfirmation, compiled with the app in place of the SDK:
 * the proof of a completed payment, as JSON. The stand-in PaymentActivity never creates one; a
 * test builds it with new PaymentConfirmation(json) and puts it (it is Parcelable) under
 * PaymentActivity.EXTRA_RESULT_CONFIRMATION. BuyActivity reads "response"."id" and
 * "client"."platform" from toJSONObject().
 */
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentConfirmation implements Parcelable {

    private final JSONObject mJson;

    public PaymentConfirmation(JSONObject json) {
        mJson = json;
    }

    public JSONObject toJSONObject() {
        return mJson;
    }

    public static final Creator<PaymentConfirmation> CREATOR = new Creator<PaymentConfirmation>() {
        @Override
        public PaymentConfirmation createFromParcel(Parcel source) {
            try {
                return new PaymentConfirmation(new JSONObject(source.readString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public PaymentConfirmation[] newArray(int size) {
            return new PaymentConfirmation[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mJson.toString());
    }
}
