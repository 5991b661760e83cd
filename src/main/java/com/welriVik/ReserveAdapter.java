/*
 * Binds a list of auctions to list rows for the reserve screens: each row is inflated from the
 * stored layout resource and filled with the item name, bidder count, completion percentage and an
 * image loaded through the shared image loader. Tapping a row looks up the tapped auction by its
 * title in the parent ListView's adapter and opens an item description dialog through the
 * HomeActivity fragment manager.
 */
package com.welriVik;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.domain.Auction;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;

import java.util.List;

public class ReserveAdapter extends ArrayAdapter<Auction> {
	private int resource;
	private String urlAddBid;
	/**
	 * Same list handed to the superclass; getItem and the row click read from it directly.
	 */
	private List<Auction> Auctions;
	private LayoutInflater inflater;
	ImageView invite_friends_image;
	TextView text_inviteFriends;
	//FB SHARE
    public WebDialog mFacebookInviteDialog;
    public FacebookDialog mShareDialog;
    /**
     * Only rows inflated after this call use the new layout; recycled rows keep the layout they
     * were inflated with.
     */
    public void setResource(int resoure){
    	this.resource = resoure;
    }

	@Override
	public Auction getItem(int i) {
		return Auctions.get(i);
	}
    
	public ReserveAdapter(Context context, int resource,
			List<Auction> objects) {
		super(context, resource, objects);
		Auctions = objects;
		setResource(resource);
	}	
	
	
	@Override
	public View getView(int position, View view, final ViewGroup parent) {

		if (inflater == null){
		    inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		// A recycled row is reused as is, so every field below is rewritten on each call.
		if (view == null) {
		    view = inflater.inflate(resource, null);
		}
		
		TextView auctionTitle = (TextView) view.findViewById(R.id.textViewListAuctionTitle);
		TextView auctionBidders = (TextView) view.findViewById(R.id.textViewListAuctionBidders);
		TextView auctionCompletion = (TextView) view.findViewById(R.id.price);
		
		// These fields are overwritten on every getView call, so they point at the last row bound.
		invite_friends_image = (ImageView) view.findViewById(R.id.invite_friends_image);
		text_inviteFriends = (TextView) view.findViewById(R.id.text_inviteFriends);

		invite_friends_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		text_inviteFriends.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});

		
		auctionTitle.setText(getItem(position).getItem().getName());
		
		if (getItem(position).getItem().getItemImage()!= null) {
			// If the layout has no auction_picture view, the NullPointerException is swallowed and
			// the row shows no image.
			try {
				NetworkImageView mNetworkImageView = (NetworkImageView) view.findViewById(R.id.auction_picture);
				mNetworkImageView.setImageUrl(getItem(position).getItem().getItemImage(), SingleQueue.getImageLoader(getContext()));	
			}catch(NullPointerException e) {
				
			}
		}
				
		auctionBidders.setText(getItem(position).getBidders()+"");
		auctionCompletion.setText(getItem(position).getCompletion()+"%");		
		
		
		// Abre el diálogo de descripción del artículo de la fila pulsada
		view.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				ListView listView = (ListView)view.getParent(); 
				Adapter adapter = listView.getAdapter();
				int posicion =0;
				// The last title match wins: with titles A, B, A, tapping either A row gives index
				// 2; with no match the index stays 0.
				for(int i=0;i<adapter.getCount();i++){
					if(((Auction) adapter.getItem(i)).getItem().getName().contentEquals(
					((TextView) view.findViewById(R.id.textViewListAuctionTitle)).getText())){
						posicion = i;
					}
				}
				// The index found in the ListView's adapter is used to pick from this adapter's
				// own list.
				ItemDescriptionDialog dialog = ItemDescriptionDialog.newInstance(Auctions.get(posicion).getItem());
				dialog.show(((HomeActivity) parent.getContext()).getFragmentManager(), "ItemDialog");
			}
		});
		
		return view;
	}


}
