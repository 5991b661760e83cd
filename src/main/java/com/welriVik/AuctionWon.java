/*
 * Shows a full-screen result for a won auction, built from the name, price and image URL passed in
 * the launching intent. Its button opens HomeActivity.
 */
package com.welriVik;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

public class AuctionWon extends ActionBarActivity {
	ActionBar actionBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.prizewon);
	    
	    actionBar = getSupportActionBar();
	    actionBar.hide();
	    
	    Intent intent = getIntent();
	    String image = intent.getStringExtra("image");
		// A missing won_price extra falls back to 0, shown as "$0.0".
		double Won_price = intent.getDoubleExtra("won_price", 0);
		String name = intent.getStringExtra("name");
		
	    //Add the prize won text
		TextView Tv = (TextView) findViewById(R.id.auction_won_text);
		Tv.setText(name);
		
		//Add the bid amount
		TextView Tvamount = (TextView) findViewById(R.id.auction_won_amount);
		// The double is appended as Java prints it, so 12.5 shows "$12.5" and 10 shows "$10.0",
		// with no currency formatting.
		Tvamount.setText("$"+Won_price);
		
	    //Add the image
		NetworkImageView image_view = (NetworkImageView) findViewById(R.id.auction_lost_image);
		// The image is fetched by URL through the shared image loader from SingleQueue.
		image_view.setImageUrl(image, SingleQueue.getImageLoader(getApplicationContext()));
		
		Button Btn_continue = (Button) findViewById(R.id.myprize);
		Btn_continue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Add the intent
				Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
				startActivity(intent);
				
			}
		});
	}

}
