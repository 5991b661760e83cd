package com.welriVik;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.domain.Auction;
import com.domain.Member;
import com.domain.Profile;
import com.facebook.UiLifecycleHelper;

import java.util.List;

/**
 * Adapter that shows each finished auction together with its winner and the price paid.
 * Extends <tt>ArrayAdapter</tt> of type Auction.
 */
public class WinnersAdapter extends ArrayAdapter<Auction> {

	private Profile mUser;
	private List<Auction> Auctions;
	private LayoutInflater inflater;
	private int resource;
	private Context mContext;	SharedPreferences pref;
	private String urlAddBid;
	/**
	 * 
	 * @param resoure id of the layout of the item
	 */
	public void setResource(int resoure){
		resource=resoure;
	}
	 
	/**
	 * Reads the same list that was passed to the superclass, so it agrees with ArrayAdapter's own
	 * items.
	 */
	@Override
	public Auction getItem(int position){
		return Auctions.get(position);
		
	}
	
	/**
	 * Returns the whole Auction at position, exactly as getItem does. The winner itself is read
	 * from it through getWinner().
	 */
	public Auction getWinner(int position){
		return Auctions.get(position);
		
	}
	private UiLifecycleHelper uiHelper;
	
	public WinnersAdapter(Context context, int resource, List<Auction> objects) {
		super(context,resource, objects);
		Auctions = objects;
		mContext = context;
		setResource(resource);
	}
	/**
	 * Creates each View Item in List of Auctions which displays 
	 * auction name, auction image, bid type, winner's name, winner's image, and price (credits or tokens)
	 * 
	 * @see Member,Auction,NetworkImageView
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (inflater == null)
			inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// A recycled row is reused, and the title, pictures, price and winner name are set again
		// below on every call.
		if (convertView == null) {
			convertView = inflater.inflate(resource, null);
		}
		// The context must be the app's System object for this cast. Winners passes the
		// application context.
		mUser = ((System)getContext()).getUser_profile();
		
		TextView auctionTitle = (TextView) convertView.findViewById(R.id.textViewListAuctionTitle);
		ImageView auction_type_image = (ImageView)convertView.findViewById(R.id.aution_type);
		TextView member_name = (TextView)convertView.findViewById(R.id.member_name);
		TextView price =(TextView)convertView.findViewById(R.id.price);
		TextView price_text =(TextView)convertView.findViewById(R.id.price_text);
		auctionTitle.setText(getItem(position).getItem().getName());
		NetworkImageView itemImage = (NetworkImageView)convertView.findViewById(R.id.auction_picture);
		itemImage.setImageUrl(getItem(position).getItem().getItemImage(),SingleQueue.getImageLoader(getContext()));
		
		//Bid or token
		
		if(getItem(position).getBid_type().equals("bid")){ //Bid
			auction_type_image.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_credits));
			price.setText("$" +getItem(position).getBid_amount());
			price_text.setText("price");
			price.setTextColor(Color.parseColor("#EE0000"));
		}
		else{					//tokens
			auction_type_image.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_tokens));
			// Joining with "" makes this a string. A bare int passed to setText is taken as a
			// string resource id.
			price.setText(""+getItem(position).getWinner().getTokens_left());
			price_text.setText("Tokens");
			price.setTextColor(Color.parseColor("#00AAEE"));
			price_text.setTextColor(Color.parseColor("#00AAEE"));
			
		}
		
		//set Member
		member_name.setText(""+getItem(position).getWinner().getDisplay_name());	
		
		NetworkImageView member_picture = (NetworkImageView)convertView.findViewById(R.id.member_picture);
		member_picture.setImageUrl(getItem(position).getWinner().getImage_thumb(),SingleQueue.getImageLoader(getContext()));
		
		convertView.setOnClickListener(new View.OnClickListener() {  

            @Override
            public void onClick(View v) {
            }
        });
		return convertView;
	}

	/**
	 * Intent to open facebook profile page of the winner in the Facebook Application,
	 * or a fixed Facebook page when the application is not installed
	 * @param context context of the current activity
	 * @param winner Member who won the Auction
	 * @return Intent that opens the Facebook page
	 */
	public static Intent getOpenFacebookIntent(Context context,Member winner) {
		Intent i;
		try {
			// Throws when the Facebook application is not installed, which selects the fixed page
			// below.
			context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
		    i = new Intent(Intent.ACTION_VIEW, Uri.parse(winner.getFacebook_profile_url()));
		    // Needed because the context may not be an activity, and starting an activity from a
		    // non-activity context requires a new task.
		    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			} catch (Exception e) {
			    i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage"));
			    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
		return i;
		}

}
