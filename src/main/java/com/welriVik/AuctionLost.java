/*
 * Full-screen activity, with the action bar hidden, that shows an auction item's name and picture
 * from the launching intent's extras. Beside them is a text urging another try, in which the word
 * Tokens is coloured and followed by the token icon. Continue closes it, and the token button
 * opens GetFacebookToken.
 */
package com.welriVik;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

public class AuctionLost extends ActionBarActivity {
	ActionBar actionBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auction_lost);
		actionBar = getSupportActionBar();
		actionBar.hide();
		Intent intent = getIntent();
		String image = intent.getStringExtra("image");
		Double Retail_price = intent.getDoubleExtra("Retail_price", 0);
		String name =intent.getStringExtra("name");
		String text_1="Don't be sad,\n you can always try again\n Invite Friends or post on FB\n to get more free Tokens ";

        ImageSpan token_img= new ImageSpan(getApplicationContext(),R.drawable.ic_tokens_30);
		// Colour the word "Tokens" and put the token icon after it
		Spannable span =new SpannableString(text_1);
		// The offsets count characters of text_1. Indices 88 to 93 hold "Tokens", and index 94 is
		// the trailing space, which the ImageSpan replaces with the icon. Changing the text means
		// recounting both spans.
		span.setSpan(new ForegroundColorSpan(Color.argb(255,51,176,204)),88,94,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	
        span.setSpan(token_img,94,95,0);
		((TextView)findViewById(R.id.token)).setText(span);
		TextView Tv =  (TextView)findViewById(R.id.auction_lost_text);
		Button Btn_continue=(Button)findViewById(R.id.continue_but);

		Tv.setText(name);

		((NetworkImageView)findViewById(R.id.auction_lost_image)).setImageUrl(image,
				SingleQueue.getImageLoader(getApplicationContext()));

		Btn_continue.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AuctionLost.this.finish();
			}
		});

		Button btn_gettoken= (Button)findViewById(R.id.gettoke);

		btn_gettoken.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
				// As with the free token screen, this activity stays beneath GetFacebookToken
				// until Continue closes it.
				Intent intent = new Intent(getApplicationContext(), GetFacebookToken.class);

				startActivity(intent);
            }
        });
	}
}
