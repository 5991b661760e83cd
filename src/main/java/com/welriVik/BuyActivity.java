/*
 * Shows the bid-credit packages fetched from the site and sells them through the PayPal SDK.
 * onCreate starts PayPalService with the shared sandbox configuration, fills the buttons list from
 * a GET of bid packages sorted by price, and tags each generated button with its BidPackage. A
 * button click turns that package into a PayPalPayment and launches PaymentActivity, with the
 * package id as the request code. onActivityResult posts the returned payment id, platform and
 * that request code to the server. On success it stores the new bids_left on the user profile and
 * broadcasts updateUser locally, and onDestroy stops the service started here.
 */
package com.welriVik;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.domain.BidPackage;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyActivity extends ActionBarActivity {
	/**
	 * One configuration object is passed both to the service start in onCreate and to the
	 * PaymentActivity launch in the click handler, so the two agree on environment and client.
	 */
	private static PayPalConfiguration config = new PayPalConfiguration()
	.environment(PayPalConfiguration.ENVIRONMENT_SANDBOX)
	.acceptCreditCards(true)
	.clientId("YOUR_PAYPAL_CLIENT_ID");

	ActionBar actionBar;
	Button cancel_button;
	/**
	 * Shared by all package buttons; it reads the package back from the clicked view's tag, so
	 * each button must have its tag set before it can be clicked.
	 */
	private View.OnClickListener mButtonClick;
	private String mNextUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = new Intent(this, PayPalService.class);

		// The service is started with this configuration before any PaymentActivity launch, and is
		// stopped again in onDestroy.
		intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION ,config);

		startService(intent);

		setContentView(R.layout.activity_buy);

		actionBar =getSupportActionBar();
		actionBar.hide();

		cancel_button = (Button) findViewById(R.id.cancel_button);

		cancel_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				finish();
			}
		});

		String credits_text = "You need iBidCredits   to play for real items. You can pay for them with your credit card.";
		ImageSpan credits_img = new ImageSpan(getApplicationContext(), R.drawable.ic_credits);
		Spannable span = new SpannableString(credits_text);
		// "You need " is 9 characters and "iBidCredits" is 11, so offsets 9..20 colour exactly
		// that word; changing the sentence means recounting these offsets.
		span.setSpan(new ForegroundColorSpan(Color.argb(255, 204,51,51)), 9, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Index 21 is the middle of the three spaces after the word, and the ImageSpan draws the
		// credits icon in place of that single character.
		span.setSpan(credits_img, 21, 22, 0);
		TextView tView =(TextView)findViewById(R.id.buy_credits_text);
		tView.setText(span);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tView.getLayoutParams();
		// Adds vertical centring to the params the layout already gave the view, then reassigns
		// them so the change takes effect.
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		tView.setLayoutParams(params);

		ActionBar actionBar =getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		mButtonClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//OBTENEMOS LA INFORMACION DEL PAQUETE
				BidPackage bidPackage = (BidPackage) v.getTag();

				// The price string is parsed exactly by BigDecimal, so "9.99" stays 9.99 with no
				// float rounding; a value that is not a decimal number throws
				// NumberFormatException here.
				PayPalPayment payment = new PayPalPayment(new BigDecimal(bidPackage.getValue()), bidPackage.getCurrency(),
						bidPackage.getName() , PayPalPayment.PAYMENT_INTENT_SALE);

				// The result comes back to onActivityResult with this package's id as requestCode,
				// which is how the purchase request names the package; FragmentActivity accepts
				// only request codes within 0..65535, so package ids must stay in that range.
				Intent intent = new Intent(getApplicationContext(), PaymentActivity.class);

				intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);

				intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);

				// the package id doubles as the request code
				startActivityForResult(intent, bidPackage.getId()); 
			}
		};

		// order_by=price makes the server return packages cheapest first, and the loop below adds
		// buttons in that order.
		String url = getString(R.string.site_url) + "/api/v1/bid_package/?order_by=price";

		CustomRequest packageRequest = new CustomRequest(getApplicationContext(), Request.Method.GET, url, 
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							JSONObject meta = response.getJSONObject("meta");
							mNextUrl = meta.getString("next");

							JSONArray objects = response.getJSONArray("objects");

							// Every generated button shares this one params object taken from the
							// credits_button view, read before the list is cleared.
							LinearLayout.LayoutParams buttonParams =
									(LinearLayout.LayoutParams) findViewById(R.id.credits_button).getLayoutParams();

							LinearLayout buttonsList = (LinearLayout) findViewById(R.id.buttons_layout);

							// Clearing first leaves the list holding only the packages from this
							// response.
							buttonsList.removeAllViews();

							BidPackage bidPackage;

							for(int i=0; i< objects.length(); i++){
								JSONObject pack = objects.getJSONObject(i);
								// Currency is fixed to USD for every package, and the price stays
								// a string until the click handler parses it.
								bidPackage = new BidPackage(pack.getInt("id"), pack.getString("title"), pack.getString("price"), 
										pack.getString("description"), "USD");
								Button b = (Button) getLayoutInflater().inflate(R.layout.buy_button, null);
								b.setLayoutParams(buttonParams);
								// Example: title "Gold" and price "9.99" give the label "Gold for
								// $9.99USD".
								b.setText(bidPackage.getName()+" for $"+ bidPackage.getValue()+bidPackage.getCurrency());
								b.setTag(bidPackage);
								b.setOnClickListener(mButtonClick);
								buttonsList.addView(b);
							}
						} catch (JSONException e) {
							// A malformed item ends the loop, leaving the buttons added before it
							// on screen.
							Log.d("PACKAGES REQUEST ERROR", e.toString());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d("PACKAGES REQUEST ERROR", error.toString());
					}
				});
		// Queued on the app-wide request queue; the buttons appear only once the response arrives,
		// after onCreate has returned.
		SingleQueue.getInstance(this).addToRequestQueue(packageRequest);
	} 

	@Override
	protected void onDestroy() {
		// Stop service when done
		stopService(new Intent(this, PayPalService.class));
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_empty, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			PaymentConfirmation confirm = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
			if (confirm != null) {
				try {
					Log.i("paymentExample", confirm.toJSONObject().toString(4));

					// The PayPal payment id (response.id) and client.platform come from the
					// confirmation JSON; a missing key throws JSONException and nothing is sent to
					// the server.
					String payment_resource = confirm.toJSONObject().getJSONObject("response").getString("id");
					String platform = confirm.toJSONObject().getJSONObject("client").getString("platform");

					String url = getString(R.string.site_url) + "/api/v1/paypal_purchase/";

					// the server verifies the payment and credits the package
					JSONObject payload = new JSONObject();
					payload.put("payment_resource", payment_resource);
					payload.put("platform", platform ); 
					// requestCode is the package id chosen in the click handler, so the server
					// learns which package this payment was for.
					payload.put("package_id", requestCode);

					CustomRequest verificationRequest = new CustomRequest(getApplicationContext(), Request.Method.POST, url, payload, 
							new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
									Toast.makeText(getApplicationContext(),"PURCHASE SUCCESSFUL",Toast.LENGTH_LONG).show();
									try {
										// The application object is cast to System to reach the
										// shared user profile, then receivers of the local
										// updateUser broadcast are told the balance changed.
										System app = (System)getApplicationContext();
										app.getUser_profile().setBids_left(response.getInt("bids_left"));
										LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("updateUser"));
									} catch (JSONException e) {
										// Reached when the reply lacks an integer bids_left: the
										// server answered with success but the stored balance is
										// left unchanged.
										Toast.makeText(getApplicationContext(),"BIDS NOT ACTUALIZED, PLEASE RESTART",Toast.LENGTH_LONG).show();
									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									// String.valueOf turns a null message into "null" rather than
									// passing null to Log.d.
									Log.d("PAYPAL ERROR", String.valueOf(error.getMessage()));
									Toast.makeText(getApplicationContext(),"TRANSACTION VERIFICATION ERROR",Toast.LENGTH_LONG).show();
								}
							});

					SingleQueue.getInstance(this).addToRequestQueue(verificationRequest);

				} 
				catch (JSONException e) {

				}
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			// Also the result when the user backs out of PaymentActivity; nothing is sent to the
			// server in this case.
			Toast.makeText(getApplicationContext(),
					"The user canceled purchase.",
					Toast.LENGTH_SHORT
					).show();
		} else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
			Toast.makeText(getApplicationContext(),
					"An invalid Payment or PayPalConfiguration was submitted. Please see the docs.",
					Toast.LENGTH_SHORT
					 ).show();
		}
	}
}
