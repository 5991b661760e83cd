/*
 * Binds each Auction to a list row and handles joining an auction from that row. getView fills in
 * the title, image, bidder count, retail price and completion. It colours the join button by bid
 * type and sets three click paths: the invite icon opens GetFacebookToken, the row opens an
 * ItemDescriptionDialog, and the join button checks the user's balance on the shared System
 * context. When the balance covers the auction's minimum precap, the join path registers an
 * AuctioneerReceiver and subscribes to the auction's chat and main PubNub channels. It posts the
 * add_bids request only after the main channel connects. A successful reply deducts the balance,
 * files the auction as playing or reserved in System's maps and counters, and announces the change
 * with the local broadcasts "updateUser" and "auctionsList".
 */
package com.welriVik;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.domain.Auction;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.pubnub.api.Callback;
import com.pubnub.api.PubnubException;

import java.text.ParseException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AuctionsAdapter extends ArrayAdapter<Auction> {

	/**
	 * Layout id inflated for new rows; it is set by the constructor through setResource.
	 */
	private int resource;
	/**
	 * Fetched on the first getView call and reused for every later row.
	 */
	private LayoutInflater inflater;
    /**
     * Rebuilt on every join click that passes the balance check, so it holds the address of the
     * last auction joined from any row.
     */
    private String urlAddBid;

    /**
     * Only rows inflated after this call use the new layout; recycled rows keep the layout they
     * were built with.
     */
    public void setResource(int resoure) {
		this.resource = resoure;
	}

    /**
     * The same list object handed to ArrayAdapter, so getItem and the row click handler read the
     * caller's list directly and see any change the caller makes to it.
     */
    private List<Auction> Auctions;

    /**
     * Reads from the held list instead of ArrayAdapter's own storage; both start as the same list
     * object.
     */
    @Override
    public Auction getItem(int position) {
        return Auctions.get(position);
    }

    /**
     * resouce goes to ArrayAdapter and is also kept, because getView inflates rows itself.
     */
    public AuctionsAdapter(Context context, int resouce, List<Auction> objects) {
		super(context, resouce, objects);

		this.Auctions = objects;
		setResource(resouce);
	}

    public WebDialog mFacebookInviteDialog;


    /**
     * Reassigned on every getView call, so these two fields point at the views of the most
     * recently bound row, not of any particular auction.
     */
    ImageView invite_friends_image;
    TextView text_inviteFriends;
	public FacebookDialog mShareDialog;


	/**
	 * Reuses convertView when one is given and otherwise inflates resource. It reads the Auction
	 * at position again for each field and reassigns every listener, so a recycled row never keeps
	 * the handlers of its previous position.
	 */
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

        if(inflater == null)
			inflater = (LayoutInflater) getContext().getSystemService(
			              Context.LAYOUT_INFLATER_SERVICE);
		
		// With a null root, the row is inflated without a parent, and the ListView supplies its
		// layout params when it attaches the row.
		if(convertView == null)
			convertView = inflater.inflate(this.resource, null);
		
		final TextView auctionTitle = (TextView) convertView.findViewById(R.id.textViewListAuctionTitle);
		final TextView auctionBidders = (TextView) convertView.findViewById(R.id.textViewListAuctionBidders);
		final TextView auctionCompletion = (TextView) convertView.findViewById(R.id.price);
        final Button joinAuction = (Button) convertView.findViewById(R.id.join_auction);

        final TextView retailAmount=(TextView) convertView.findViewById(R.id.retailAmount);

        invite_friends_image=(ImageView) convertView.findViewById(R.id.invite_friends_image);
        text_inviteFriends=(TextView) convertView.findViewById(R.id.text_inviteFriends);


		invite_friends_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The intent is built with the adapter's context but started from the clicked
				// view's context; the NEW_TASK and MULTIPLE_TASK flags let the start work from a
				// non-activity context.
				Intent myIntent = new Intent(AuctionsAdapter.this.getContext(), GetFacebookToken.class);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				v.getContext().startActivity(myIntent);
			}
		});
		text_inviteFriends.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {


			}
		});


        
        // The row click handler later finds the auction again by comparing item names with this
        // title text.
        auctionTitle.setText(getItem(position).getItem().getName());

        // The picture loads through the shared SingleQueue image loader and is skipped when no URL
        // exists; a NullPointerException from the lookup or the load is swallowed, so the rest of
        // the row still binds.
        if(getItem(position).getItem().getItemImage() != null) {
            try {
                NetworkImageView auction_picture = (NetworkImageView) convertView.findViewById(R.id.auction_picture);
                auction_picture.setImageUrl(getItem(position).getItem().getItemImage(), SingleQueue.getImageLoader(getContext()));
            }catch(NullPointerException e){

            }
        }

        // "bid" and "credit" auctions get the red button; any other type gets the blue button and
        // a blue completion label. The join handler below uses the same split to choose between
        // bids_left and tokens_left.
        if(getItem(position).getBid_type().equals("bid") || getItem(position).getBid_type().equals("credit")){
            joinAuction.setBackgroundResource(R.drawable.red_button);

        }
        else{
            joinAuction.setBackgroundResource(R.drawable.blue_button);
            auctionCompletion.setTextColor(Color.parseColor("#00AAEE"));

        }

        // The empty-string prefix turns the count into text, so 12 bidders shows as "12".
        auctionBidders.setText("" + getItem(position).getBidders());

        // A retail price of 25 shows as "$:25.0".
        retailAmount.setText("$:" + getItem(position).getItem().getRetail_price());

        // A completion of 75 shows "75%"; the join handler treats 100 as the end of precap.
        auctionCompletion.setText(getItem(position).getCompletion() + "%");

        // The handler does not use position; it finds the auction by the title text shown in the
        // clicked row.
        convertView.setOnClickListener(new View.OnClickListener() {

  			@Override
  			public void onClick(View v) {
  				// The row must be a direct child of a ListView. The loop compares every item's
  				// name with the title, the last match wins, and index stays 0 when nothing
  				// matches. For items named Watch, Phone and Watch, clicking a Watch row gives
  				// index 2.
  				ListView lView = (ListView)v.getParent(); 
  		        Adapter adapter = lView.getAdapter(); 
  		        int index=0;
  		        Auction auction;
  		        for (int i = 0; i < adapter.getCount(); i++) {
  		        	auction = (Auction) adapter.getItem(i);
  		        	if(auction.getItem().getName().contentEquals(((TextView)v.findViewById(R.id.textViewListAuctionTitle)).getText())){
  		        		index=i;
  		        	}
  		        }
  		        // index is an adapter position but is used on Auctions; the two agree because
  		        // getItem reads from Auctions. The dialog is shown with HomeActivity's fragment
  		        // manager, so the list must live in a HomeActivity.
  		        ItemDescriptionDialog d = ItemDescriptionDialog.newInstance(Auctions.get(index).getItem());
                d.show(((HomeActivity)parent.getContext()).getFragmentManager(),"ItemDialog");
			}
		});


        // Each bound row gets its own listener, and its receiver field lets the request callbacks
        // unregister the receiver registered by the same click.
        joinAuction.setOnClickListener(new View.OnClickListener() {
            // Replaced on every click that reaches the request path; the response and error
            // callbacks unregister whatever it holds when they run.
            AuctioneerReceiver mAuctioneerReceiver= null;
			@Override
			public void onClick(final View v) {

                //This disables the buttons, and displays the progress bar!!!
                ((View)v.getParent().getParent().getParent()).findViewById(R.id.auction_progressBar).setVisibility(View.VISIBLE);
                // Stays disabled until the request's response or error callback enables it again.
                v.setEnabled(false);

                // The auction comes from the ListView's adapter at this row's position; the
                // callbacks below keep this object and update it in place.
                ListView lView = (ListView)parent;
                Adapter adapter = lView.getAdapter();
                final Auction auction = (Auction) adapter.getItem(position);
                // The dialog uses the list's context (HomeActivity), so its links can start
                // activities. It is built even when the request path is taken and never shown.
                final Dialog dialog = new Dialog(parent.getContext());

                // Credit-paid auctions compare bids_left with minimum_precap. With bids_left 2 and
                // minimum_precap 3 the dialog opens; with bids_left 10 the request path runs, and
                // a successful reply leaves 7.
                if(getItem(position).getBid_type().equals("bid") || getItem(position).getBid_type().equals("credit")) {
                    // getContext() must be the app's System object, because every balance, list
                    // and PubNub lookup in this handler casts to it and would throw
                    // ClassCastException otherwise.
                    if (((System) getContext()).getUser_profile().getBids_left() < auction.getMinimum_precap()) {
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.custom_alert_credits);

                        TextView text1 = (TextView) dialog.findViewById(R.id.text1);
                        // "Out of PlayCredits" has 18 characters, so index 19 is the second of the
                        // three trailing spaces. The span draws the credits icon in its place,
                        // with one space on each side.
                        String text_1 = "Out of PlayCredits   ";
                        ImageSpan credits_img = new ImageSpan(getContext(), R.drawable.ic_credits_30);
                        Spannable span = new SpannableString(text_1);
                        span.setSpan(credits_img, 19, 20, 0);
                        text1.setText(span);

                        TextView text4 = (TextView) dialog.findViewById(R.id.text4);
                        // text4 opens BuyCredits from the clicked view's context, which is the
                        // dialog's context.
                        text4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent gotoCredits = new Intent(getContext(), BuyCredits.class);
                                v.getContext().startActivity(gotoCredits);
                            }
                        });

                        TextView text3 = (TextView) dialog.findViewById(R.id.text3);
                        // text3 only closes the dialog; nothing is charged and no request is made.
                        text3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                            }
                        });

                        dialog.show();
                    } else {

                        // The two %s fill in order, so auction 42 gives site_url +
                        // "/api/v1/auction/42/add_bids/".
                        urlAddBid = String.format(getContext().getResources().getString(R.string.site_url) + "%s%s", "/api/v1/auction/" + auction.getAuctionId(), "/add_bids/");

                        // The request is built here but only queued from connectCallback below,
                        // after the main channel subscription connects.
                        final JsonObjectRequest auctionRequest = new CustomRequest(getContext(), Request.Method.POST, urlAddBid, null,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        try {
                                            // The reply must carry this auction's id. A reply for
                                            // another id skips all bookkeeping but still
                                            // unregisters the receiver and clears the spinner.
                                            String Auction_id = response.getString("id");
                                            if (Auction_id.equals("" + auction.getAuctionId())) {
                                                try {
                                                    // A ParseException is only logged; the bookkeeping
                                                    // below still runs with the auction's current
                                                    // fields.
                                                    auction.updateData(response);
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }
                                                // "bid" and "credit" are charged in bids_left, as
                                                // the check above reads it.
                                                if (auction.getBid_type().equals("bid") || auction.getBid_type().equals("credit")) {
                                                    ((System) getContext()).getAuction_credit_list().remove(Auction_id);
                                                    ((System) getContext()).getUser_profile().setBids_left(((System) getContext()).getUser_profile().getBids_left() - auction.getMinimum_precap());
                                                } else {
                                                    ((System) getContext()).getAuction_token_list().remove(Auction_id);
                                                    ((System) getContext()).getUser_profile().setTokens_left(((System) getContext()).getUser_profile().getTokens_left() - auction.getMinimum_precap());
                                                }

                                                ((System) getContext()).getUser_profile().setActual_auctions(((System) getContext()).getUser_profile().getActual_auctions() + 1);
                                                // Tells listeners that the profile's balance and
                                                // actual_auctions count have changed.
                                                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("updateUser"));
                                                //PUSH AUCTION
                                                int list;
                                                // Completion 100 or status "waiting" sends the
                                                // auction to the playing map with list 3; any other
                                                // state sends it to my_auctions with list 2.
                                                if (auction.getCompletion() == 100 || auction.getStatus().equals("waiting")) {
                                                    // put returns the earlier entry for this id, so the
                                                    // toast, the schedule service and the bidding
                                                    // counter fire only the first time an id enters the
                                                    // playing map. A repeat join only replaces the
                                                    // stored object.
                                                    Auction previous = ((System) getContext()).getPlayingAuctions().put(Auction_id, auction);
                                                    if (previous == null) {
                                                        //Out of precap, start in Bidding
                                                        Toast.makeText(getContext(), "The auction for " + auction.getItem().getName() + " is now in 'Bidding'", Toast.LENGTH_LONG).show();
                                                        // AuctionScheduleService receives only the auction
                                                        // id as an extra.
                                                        Intent scheduleIntent = new Intent(getContext(), AuctionScheduleService.class);
                                                        scheduleIntent.putExtra("auction_id", auction.getAuctionId());
                                                        getContext().startService(scheduleIntent);
                                                        //un start aqui el service
                                                        TextView bidding_counter = (TextView) ((HomeActivity) ((View) parent.getParent().getParent()).getContext()).findViewById(R.id.bidding_counter);
                                                        ((System) getContext()).getBidding_counter().add(auction);
                                                        // The counter view is found in the HomeActivity
                                                        // reached through the context of the list's
                                                        // grandparent. It shows the collection's size, so a
                                                        // third auction added shows "3".
                                                        if (((System) getContext()).getBidding_counter().size() > 0) {
                                                            bidding_counter.setText("" + ((System) getContext()).getBidding_counter().size());
                                                            bidding_counter.setVisibility(View.VISIBLE);
                                                        }
                                                    }
                                                    // Tells auctionsList receivers which list the
                                                    // auction moved into: 3 for playing, 2 for precap.
                                                    list = 3;
                                                } else {
                                                    ((System) getContext()).getMy_auctions().put(Auction_id, auction);
                                                    // Unlike the playing branch, this branch has no
                                                    // first-time check; it runs on every successful
                                                    // reply.
                                                    Toast.makeText(getContext(), "The auction for " + auction.getItem().getName() + " is now in 'Precap'", Toast.LENGTH_LONG).show();
                                                    TextView reserve_counter = (TextView) ((HomeActivity) ((View) parent.getParent().getParent()).getContext()).findViewById(R.id.reserve_counter);
                                                    ((System) getContext()).getReserve_counter().add(auction);
                                                    if (((System) getContext()).getReserve_counter().size() > 0) {
                                                        reserve_counter.setText("" + ((System) getContext()).getReserve_counter().size());
                                                        reserve_counter.setVisibility(View.VISIBLE);
                                                    }
                                                    list = 2;
                                                }
                                                // Receivers get the numeric auction id and the
                                                // target list number.
                                                Intent in = new Intent("auctionsList");
                                                in.putExtra("auction", auction.getAuctionId());
                                                in.putExtra("list", list);

                                                //PUSH AUCTION
                                                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(in);
                                            }


                                            // Runs for matching and non-matching replies alike;
                                            // the PubNub subscriptions stay active after the
                                            // receiver is removed.
                                            LocalBroadcastManager.getInstance(AuctionsAdapter.this.getContext()).unregisterReceiver(mAuctioneerReceiver);
                                            // switch off the spinner, in the list's container (the
                                            // row may have been rebuilt while the call ran)
                                            ((View) parent.getParent()).findViewById(R.id.auction_progressBar).setVisibility(View.INVISIBLE);
                                            v.setEnabled(true);


                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }


                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                                LocalBroadcastManager.getInstance(AuctionsAdapter.this.getContext()).unregisterReceiver(mAuctioneerReceiver);

                                // Only a 403 shows a toast, with the server's body decoded in the
                                // charset named in its headers. Other failures only restore the
                                // spinner and the button.
                                if (error.networkResponse != null && error.networkResponse.statusCode == 403) {
                                    // Shown when decoding the body throws.
                                    String data = "Unknown error.";
                                    try {
                                        data = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                                    } catch (Exception e) {
                                    }
                                    Toast.makeText(AuctionsAdapter.this.getContext(), data, Toast.LENGTH_LONG).show();

                                }

                                ((View) parent.getParent()).findViewById(R.id.auction_progressBar).setVisibility(View.INVISIBLE);
                                v.setEnabled(true);
                                error.printStackTrace();
                            }
                        }


                        );

                        // Receives the "main<id>" broadcasts that successCallback produces from
                        // the main channel. It is registered before subscribing, so messages that
                        // arrive right after the connect reach it.
                        mAuctioneerReceiver = (new AuctioneerReceiver(auction, (HomeActivity) parent.getContext()));
                        LocalBroadcastManager.getInstance(AuctionsAdapter.this.getContext()).registerReceiver(
                                mAuctioneerReceiver,
                                new IntentFilter("main" + auction.getAuctionId())
                        );

                        // One callback serves both subscriptions, and the channel name decides
                        // which local action is broadcast.
                        Callback Pubcall = new Callback() {
                            @Override
                            public void successCallback(String channel, Object message) {
                                Intent i = null;
                                // "topic_chat_42" becomes action "chat42" and "topic_main_42"
                                // becomes "main42". A name that contains both words ends up with
                                // the main action, because that test runs second.
                                if (channel.contains("chat")) {
                                    i = new Intent("chat" + auction.getAuctionId());
                                }
                                if (channel.contains("main")) {
                                    i = new Intent("main" + auction.getAuctionId());
                                }
                                if (i != null) {
                                    i.putExtra("message", message.toString());
                                }
                                LocalBroadcastManager.getInstance(AuctionsAdapter.this.getContext()).sendBroadcast(i);
                            }

                            @Override
                            public void connectCallback(String channel, Object message) {
                                if (channel.equals("topic_main_" + auction.getAuctionId())) {
                                    // Queues the add_bids POST on the shared Volley queue when the
                                    // main channel connects; a connect on the chat channel does
                                    // nothing.
                                    SingleQueue.getInstance(AuctionsAdapter.this.getContext()).addToRequestQueue(auctionRequest);
                                }
                            }
                        };
                        // Subscribes chat first, then main, in two separate calls; a
                        // PubnubException is only logged.
                        try {
                            (((System) getContext())).getPubNub().subscribe(new String[]{"topic_chat_" + auction.getAuctionId()}, Pubcall);
                            (((System) getContext())).getPubNub().subscribe(new String[]{"topic_main_" + auction.getAuctionId()}, Pubcall);
                        } catch (PubnubException e) {
                            e.printStackTrace();
                        }
                    }
                }else{
				    // Token-paid path: same flow as the credit path, but it checks and charges
				    // tokens_left and shows the token dialog.
				    if(((System)getContext()).getUser_profile().getTokens_left()<auction.getMinimum_precap()){
				        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				        dialog.setContentView(R.layout.custom_alert_token);

                        TextView text1=(TextView) dialog.findViewById(R.id.text1);
                        // "Out Of Tokens" has 13 characters, so index 14 is the second of the five
                        // trailing spaces, and the token icon is drawn in its place.
                        String text_1="Out Of Tokens     ";
                        ImageSpan token_img=new ImageSpan(getContext(),R.drawable.ic_tokens_30);
                        Spannable span=new SpannableString(text_1);
                        span.setSpan(token_img,14,15, 0);
                        text1.setText(span);

                        TextView text4 = (TextView) dialog.findViewById(R.id.text4);
                        // text4 opens GetTokens from the clicked view's context.
                        text4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent gotoTokens = new Intent(getContext(), GetTokens.class);
                                v.getContext().startActivity(gotoTokens);
                            }
                        });


                        // text3 only closes the dialog, as in the credit path.
                        TextView text3 = (TextView) dialog.findViewById(R.id.text3);
                        text3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                            }
                        });

                        dialog.show();
                    }else {
                        // Same address format as the credit path, e.g. site_url +
                        // "/api/v1/auction/42/add_bids/".
                        urlAddBid = String.format(getContext().getResources().getString(R.string.site_url) + "%s%s", "/api/v1/auction/" + auction.getAuctionId(), "/add_bids/");

                        final JsonObjectRequest auctionRequest = new CustomRequest(getContext(), Request.Method.POST, urlAddBid, null,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        try {
                                            String Auction_id = response.getString("id");
                                            // As in the credit path, a reply for another id skips
                                            // the bookkeeping but still clears the spinner.
                                            if (Auction_id.equals("" + auction.getAuctionId())) {
                                                try {
                                                    auction.updateData(response);
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }
                                                // This branch charges bids_left only when bid_type
                                                // is "bid"; "credit" and every other type charge
                                                // tokens_left.
                                                if (auction.getBid_type().equals("bid")) {
                                                    ((System) getContext()).getAuction_credit_list().remove(Auction_id);
                                                    ((System) getContext()).getUser_profile().setBids_left(((System) getContext()).getUser_profile().getBids_left() - auction.getMinimum_precap());
                                                } else {
                                                    ((System) getContext()).getAuction_token_list().remove(Auction_id);
                                                    ((System) getContext()).getUser_profile().setTokens_left(((System) getContext()).getUser_profile().getTokens_left() - auction.getMinimum_precap());
                                                }

                                                ((System) getContext()).getUser_profile().setActual_auctions(((System) getContext()).getUser_profile().getActual_auctions() + 1);
                                                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("updateUser"));
                                                //PUSH AUCTION
                                                int list;
                                                // Same split as the credit path: playing map and
                                                // list 3, or my_auctions and list 2.
                                                if (auction.getCompletion() == 100 || auction.getStatus().equals("waiting")) {
                                                    Auction previous = ((System) getContext()).getPlayingAuctions().put(Auction_id, auction);
                                                    // As above, only an id new to the playing map starts
                                                    // the schedule service and adds to the bidding
                                                    // counter.
                                                    if (previous == null) {
                                                        //Out of precap, start in Bidding
                                                        Toast.makeText(getContext(), "The auction for " + auction.getItem().getName() + " is now in 'Bidding'", Toast.LENGTH_LONG).show();
                                                        Intent scheduleIntent = new Intent(getContext(), AuctionScheduleService.class);
                                                        scheduleIntent.putExtra("auction_id", auction.getAuctionId());
                                                        getContext().startService(scheduleIntent);
                                                        //un start aqui el service
                                                        TextView bidding_counter = (TextView) ((HomeActivity) ((View) parent.getParent().getParent()).getContext()).findViewById(R.id.bidding_counter);
                                                        ((System) getContext()).getBidding_counter().add(auction);
                                                        if (((System) getContext()).getBidding_counter().size() > 0) {
                                                            bidding_counter.setText("" + ((System) getContext()).getBidding_counter().size());
                                                            bidding_counter.setVisibility(View.VISIBLE);
                                                        }
                                                    }
                                                    list = 3;
                                                } else {
                                                    ((System) getContext()).getMy_auctions().put(Auction_id, auction);
                                                    Toast.makeText(getContext(), "The auction for " + auction.getItem().getName() + " is now in 'Precap'", Toast.LENGTH_LONG).show();
                                                    TextView reserve_counter = (TextView) ((HomeActivity) ((View) parent.getParent().getParent()).getContext()).findViewById(R.id.reserve_counter);
                                                    ((System) getContext()).getReserve_counter().add(auction);
                                                    if (((System) getContext()).getReserve_counter().size() > 0) {
                                                        reserve_counter.setText("" + ((System) getContext()).getReserve_counter().size());
                                                        reserve_counter.setVisibility(View.VISIBLE);
                                                    }
                                                    list = 2;
                                                }
                                                Intent in = new Intent("auctionsList");
                                                in.putExtra("auction", auction.getAuctionId());
                                                in.putExtra("list", list);

                                                //PUSH AUCTION
                                                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(in);
                                            }


                                            // Removes this click's receiver once the reply is
                                            // handled; the PubNub subscriptions stay active.
                                            LocalBroadcastManager.getInstance(AuctionsAdapter.this.getContext()).unregisterReceiver(mAuctioneerReceiver);
                                            // switch off the spinner, in the list's container (the
                                            // row may have been rebuilt while the call ran)
                                            ((View) parent.getParent()).findViewById(R.id.auction_progressBar).setVisibility(View.INVISIBLE);
                                            v.setEnabled(true);


                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }


                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                                LocalBroadcastManager.getInstance(AuctionsAdapter.this.getContext()).unregisterReceiver(mAuctioneerReceiver);

                                // Only a 403 shows its server message; other failures only restore
                                // the spinner and the button.
                                if (error.networkResponse != null && error.networkResponse.statusCode == 403) {
                                    String data = "Unknown error.";
                                    try {
                                        data = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                                    } catch (Exception e) {
                                    }
                                    Toast.makeText(AuctionsAdapter.this.getContext(), data, Toast.LENGTH_LONG).show();

                                }

                                ((View) parent.getParent()).findViewById(R.id.auction_progressBar).setVisibility(View.INVISIBLE);
                                v.setEnabled(true);
                                error.printStackTrace();
                            }
                        }


                        );

                        // Same per-click receiver as the credit path, listening on "main<id>".
                        mAuctioneerReceiver = (new AuctioneerReceiver(auction, (HomeActivity) parent.getContext()));
                        LocalBroadcastManager.getInstance(AuctionsAdapter.this.getContext()).registerReceiver(
                                mAuctioneerReceiver,
                                new IntentFilter("main" + auction.getAuctionId())
                        );

                        Callback Pubcall = new Callback() {
                            @Override
                            public void successCallback(String channel, Object message) {
                                Intent i = null;
                                // Same channel-to-action mapping: a chat channel becomes
                                // "chat<id>" and a main channel becomes "main<id>".
                                if (channel.contains("chat")) {
                                    i = new Intent("chat" + auction.getAuctionId());
                                }
                                if (channel.contains("main")) {
                                    i = new Intent("main" + auction.getAuctionId());
                                }
                                if (i != null) {
                                    i.putExtra("message", message.toString());
                                }
                                LocalBroadcastManager.getInstance(AuctionsAdapter.this.getContext()).sendBroadcast(i);
                            }

                            @Override
                            public void connectCallback(String channel, Object message) {
                                // As in the credit path, only the main channel's connect sends the
                                // add_bids request.
                                if (channel.equals("topic_main_" + auction.getAuctionId())) {
                                    SingleQueue.getInstance(AuctionsAdapter.this.getContext()).addToRequestQueue(auctionRequest);
                                }
                            }
                        };
                        try {
                            (((System) getContext())).getPubNub().subscribe(new String[]{"topic_chat_" + auction.getAuctionId()}, Pubcall);
                            (((System) getContext())).getPubNub().subscribe(new String[]{"topic_main_" + auction.getAuctionId()}, Pubcall);
                        } catch (PubnubException e) {
                            e.printStackTrace();
                        }
                    }
                }
			}
		});

		// The listeners on the returned row keep position and parent from this call.
		return convertView;
	}

}
