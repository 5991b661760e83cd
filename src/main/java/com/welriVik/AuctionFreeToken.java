/*
 * Full-screen activity, with the action bar hidden, that shows an auction item's name, retail
 * price and picture taken from the launching intent's extras. Continue closes it, and the free
 * tokens button opens GetFacebookToken.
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

public class AuctionFreeToken extends ActionBarActivity {
	ActionBar actionBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.free_token);
		actionBar = getSupportActionBar();
		actionBar.hide();
		Intent intent = getIntent();
		String image = intent.getStringExtra("image");
		// A missing "Retail_price" extra reads as 0, and the value is shown in Java's double form,
		// such as 25.0.
		double Retail_price = intent.getDoubleExtra("Retail_price", 0);
		String name =intent.getStringExtra("name");
		TextView Tv =  (TextView)findViewById(R.id.auction_won_text);

		Tv.setText(name);
		TextView Tvamount= (TextView)findViewById(R.id.auction_won_amount);
		Tvamount.setText(""+Retail_price);

		Button Btn_continue=(Button)findViewById(R.id.cancel_button);

		Btn_continue.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AuctionFreeToken.this.finish();
			}
		});
		
		((NetworkImageView)findViewById(R.id.auction_lost_image)).setImageUrl(image,
				SingleQueue.getImageLoader(getApplicationContext()));
		Button btn_gettoken= (Button)findViewById(R.id.get_free_tokens);

		btn_gettoken.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getApplicationContext(), GetFacebookToken.class);

				// GetFacebookToken opens on top, so this screen stays beneath it until Continue
				// closes it.
				startActivity(intent);
            }
        });
	}
}
