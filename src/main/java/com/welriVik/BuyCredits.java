/*
 * Shows an introduction to iBidCredits with inline credits icons, opens BuyActivity from its buy
 * button and closes on a tap of the im1 image. It also builds a GoogleApiClient for App Indexing
 * in onCreate, then connects and starts a view action in onStart, and ends that action and
 * disconnects in onStop.
 */
package com.welriVik;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

public class BuyCredits extends Activity {
	
	Button buy_credits;
	ImageView i;
	private GoogleApiClient client;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.buycredits);

		buy_credits = (Button) findViewById(R.id.buy_credits_button);
		buy_credits.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(BuyCredits.this,BuyActivity.class);
				startActivity(in);

			}
		});

		// The runs of spaces leave room for the icon spans: in text_1 "Use " is 4 characters and
		// "ibidCredits" 11, so the colour covers 4..15 and the icon replaces index 16; in text_2
		// "10,000 Tokens=1 " is 16 characters, "iBidcredit" ends at 26, and the icon takes index
		// 27, the last character.
		String text_1 = "Use ibidCredits   to play \n in real auction games \n to win real luxury prizes \n for just $1  ";
		String text_2 = "10,000 Tokens=1 iBidcredit  ";

		ImageSpan token_img = new ImageSpan(getApplicationContext(), R.drawable.ic_tokens_30);
		ImageSpan credits_img = new ImageSpan(getApplicationContext(), R.drawable.ic_credits_30);
		Spannable span = new SpannableString(text_1);
		Spannable span1 = new SpannableString(text_2);


		span.setSpan(new ForegroundColorSpan(Color.argb(255, 204,51,51)), 4, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(credits_img, 16, 17, 0);
		span1.setSpan(new ForegroundColorSpan(Color.argb(255, 204,51,51)), 16, 26, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span1.setSpan(credits_img, 27, 28, 0);

		((TextView) findViewById(R.id.tutorial_text_1)).setText(span);
		((TextView) findViewById(R.id.tutorial_text_2)).setText(span1);
		
		i = (ImageView)findViewById(R.id.im1);
		
		i.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
				
			}
		});
		
		// Only built here; onStart connects it and onStop disconnects it, matching the activity's
		// visible lifetime.
		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

	}

	@Override
	public void onStart() {
		super.onStart();

		// App Indexing: report the page view
		client.connect();

		Action viewAction = Action.newAction(
				Action.TYPE_VIEW,
				"BuyCredits Page",
				Uri.parse("http://host/path"),
				Uri.parse("android-app://com.welrivik/http/host/path")
				);
		// The end call in onStop must describe the same action, which is why onStop rebuilds one
		// with identical title and URIs.
		AppIndex.AppIndexApi.start(client, viewAction);
	}

	@Override
	public void onStop() {
		super.onStop();

		// App Indexing: end the page view
		Action viewAction = Action.newAction(
				Action.TYPE_VIEW,
				"BuyCredits Page",
				Uri.parse("http://host/path"),
				Uri.parse("android-app://com.welrivik/http/host/path")
				);
		// The view is ended before disconnect, while the client can still deliver it.
		AppIndex.AppIndexApi.end(client, viewAction);
		client.disconnect();
	}
}
