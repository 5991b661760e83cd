package com.welriVik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.domain.Auction;
import com.domain.IAuctionMessage;
import com.pubnub.api.Callback;
import com.pubnub.api.PubnubException;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one auction: price, bidders, clock, bid button and chat. It is fed by PubNub messages that
 * are re-sent as local broadcasts keyed by the auction id. mAuction must be set before
 * onCreateView, because the view reads it without a null check.
 */
public class BiddingFragment extends Fragment {

	/**
	 * Current activity
	 */
	private Activity mCurrent = null;

	/**
	 * Current Auction
	 */
	private Auction mAuction;

	private ChatAdapter adapter;

	private ListView mChatList;

	private AuctioneerReceiver mAuctioneerReceiver = null;

	private ChatReceiver mChatReceiver = null;

	private ClaimReceiver mClaimReceiver = null;

	private ClockReceiver mClockReceiver;

	private Response.Listener<JSONObject> mClaimRequestListener;

	private Response.Listener<JSONObject> mChatRequestListener;

	private Response.ErrorListener mErrorListener;

	TextView price;

	TextView bidders;

	public Auction getAuction() {
		return mAuction;
	}

	/**
	 * Set the current auction. If there was an auction before, its clock receiver is unregistered; if the view already exists, the clock
	 * is attached to it again.
	 */
	public void setAuction(final Auction auction) {
		// getActivity() must be non-null here whenever an auction was already set.
		if (mAuction != null) {
			// We had an auction before so we stop listening to its clock. The view may or may not exist
			LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(mClockReceiver);
		}
		this.mAuction = auction;
		if (this.getView() != null) {
			// The view is built so the clock has to be updated
			setClock((TextView) getView().findViewById(R.id.time_left));
		}
	}


private  void  setClock(TextView v) {
	if (mClockReceiver == null) {
		mClockReceiver = new ClockReceiver(mAuction , v);
	}else{
		mClockReceiver.changeUpdatedTextView(v);
	}
	// The clock action uses a dash ("clock-"+id), unlike the "chat"+id and "main"+id actions.
	LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(mClockReceiver, new IntentFilter("clock-" + mAuction.getAuctionId()));
}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The activity is taken from the parent fragment, so this fragment must be nested.
		// Listeners start here only if setAuction ran before onCreate.
		mCurrent = getParentFragment().getActivity();
		// Startup the listeners if the auction is not null.
		if (mAuction != null) {
			// We will need to start the listeners
			startListeners(mCurrent.getApplicationContext());
		}
	}

	/**
	 * This requires mAuction to be set, and c to be the application context, since it is cast to
	 * System.
	 */
	public void startListeners(final Context c) {

		// Instantiate the pubnub callback
		Callback pubnubCall = new Callback() {
			@Override
			public void successCallback(String channel, Object message) {
				String method = null;
				try {
					method = new JSONArray(message.toString()).getJSONObject(0).getString("method");
				} catch (JSONException e) {
					method = "JSONException: " + e.getMessage();
				}
				Log.d("prueba", channel + " message --> " + message.toString());
				Log.d("prueba", channel + " message method --> " + method);
				Intent i = null;
				// The target action is chosen by a substring of the channel name. "main" is tested
				// last, so a name containing both goes to the auction broadcast. Names matching
				// neither are dropped.
				if (channel.contains("chat")) {
					// This is a chat message
					i = new Intent("chat" + mAuction.getAuctionId());
				}
				if (channel.contains("main")) {
					// This is an auction message
					i = new Intent("main" + mAuction.getAuctionId());
				}
				if (i != null) {
					i.putExtra("message", message.toString());
					LocalBroadcastManager.getInstance(c).sendBroadcast(i);
				}
			}

			@Override
			public void connectCallback(String channel, Object message) {
				Log.d("prueba", channel + " - conectado");
			}
		};

		// Pubnub subscription: first we verify if we were subscribed, then we subscribe
		try {
			// Subscription is skipped when the channel is already active, so creating the fragment
			// again does not add a second subscription. One callback serves both channels.
			if (!((System) c).getPubNub().getCurrentlySubscribedChannelNames().contains("topic_main_" + mAuction.getAuctionId()))
				((System) c).getPubNub().subscribe("topic_main_" + mAuction.getAuctionId(), pubnubCall);
			if (!((System) c).getPubNub().getCurrentlySubscribedChannelNames().contains("topic_chat_" + mAuction.getAuctionId()))
				((System) c).getPubNub().subscribe("topic_chat_" + mAuction.getAuctionId(), pubnubCall);
		} catch (PubnubException e) {
			e.printStackTrace();
		}
		// Listens to auction updates
		if (mClaimReceiver == null)
			mClaimReceiver = new ClaimReceiver(BiddingFragment.this);
		// The "main"+id action is also received by the AuctioneerReceiver registered in
		// onCreateView. Both react to every auction message.
		LocalBroadcastManager.getInstance(c).registerReceiver(mClaimReceiver, new IntentFilter("main" + mAuction.getAuctionId()));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final View frg = inflater.inflate(R.layout.fragment_bidding, container, false);

		mChatList = (ListView) frg.findViewById(R.id.reserve_chat_list);
		Context context = getActivity().getApplicationContext();
		// The auction's own list is sorted in place, oldest first, then reversed. The adapter
		// shares that list, newest at the top.
		Collections.sort(mAuction.getMessages(), new Comparator<IAuctionMessage>() {
			@Override
			public int compare(IAuctionMessage lhs, IAuctionMessage rhs) {
				return lhs.getDate().compareTo(rhs.getDate());
			}
		});
		//put most recent results at the top
		Collections.reverse(mAuction.getMessages());
		adapter = new ChatAdapter(context, mAuction.getMessages(), getActivity());

		//get the current fragment values into the view
		updateFragmentTexts(frg);

		TextView bids_left = (TextView) frg.findViewById(R.id.bids_left);
		ImageView auction_type_image = (ImageView) frg.findViewById(R.id.reserve_aution_type);

		NetworkImageView auction_picture = (NetworkImageView) frg.findViewById(R.id.reserve_auction_picture);
		auction_picture.setImageUrl(mAuction.getItem().getItemImage(), SingleQueue.getImageLoader(getActivity().getApplicationContext()));

		// Only bid type "bid" gets the credits styling. Every other value falls through to tokens.
		if (mAuction.getBid_type().equals("bid")) {
			auction_type_image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_credits));
			price.setTextColor(getActivity().getResources().getColor(R.color.credits_red));
			bids_left.setTextColor(getActivity().getResources().getColor(R.color.credits_red));
		} else {
			auction_type_image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_tokens));
			price.setTextColor(getActivity().getResources().getColor(R.color.tokens_blue));
			bids_left.setTextColor(getActivity().getResources().getColor(R.color.tokens_blue));
		}

		// Setting listeners for the network calls
		mClaimRequestListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// Analyzing server response
					if (response.has("bidNumber") && response.getInt("bidNumber") >= mAuction.getBidNumber()) {
						// Update data in case we have not updated this yet or if it is more updated than us
						mAuction.updateData(response);
						// Update UI
						updateFragmentTexts(getView());
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Maybe the server didn't answer correctly. This is an estimate of our state and we will make our optimistic estimate.
					mAuction.setPlaced(mAuction.getPlaced() + mAuction.getMinimum_precap());
					// After restoring the bid, the button is re-enabled only if the user is not
					// the current last claimer. The winner must not be able to bid against
					// themselves.
					if (getView() != null && (mAuction.getLastClaimer() == null || !mAuction.getLastClaimer().equals(((System) mCurrent.getApplicationContext()).getUser_profile().getFacebook_id())))
						getView().findViewById(R.id.bid_button).setEnabled(true);
				}
			}
		};

		mChatRequestListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// TODO: analyze the response?
			}
		};

		mErrorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				// We should get more information about the problem.
				mAuction.setPlaced(mAuction.getPlaced() + mAuction.getMinimum_precap());
				// Any other failure just warns, and only if the user is not already the last
				// claimer.
				if (error.networkResponse != null && error.networkResponse.statusCode == 403) {
					// We have missed some updates, as we got 403 FORBIDDEN. So we will update the auction with the server information again.
					JsonObjectRequest auctionRequest = new CustomRequest(getActivity().getApplicationContext(), Request.Method.GET, getResources().getString(R.string.site_url) + "/api/v1/auction/" + mAuction.getAuctionId() + "/", null,
							new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject data) {
									try {
										// Data is applied only if it is not older than what we
										// hold. A late response therefore cannot roll back a newer
										// PubNub update.
										if (data.getInt("bidNumber") >= mAuction.getBidNumber()) {
											mAuction.updateData(data);
											if (getView() != null)
												updateFragmentTexts(getView());
										}
									} catch (Exception e) {
									}
								}
							}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(mCurrent.getApplicationContext(), "ERROR: Restarting the app may solve the issue.", Toast.LENGTH_SHORT).show();
						}
					});
					SingleQueue.getInstance(getActivity().getApplicationContext()).addToRequestQueue(auctionRequest);
					if (getView() != null)
						getView().findViewById(R.id.bid_button).setEnabled(true);
				} else {
					if (getView() != null && (mAuction.getLastClaimer() == null || !mAuction.getLastClaimer().equals(((System) mCurrent.getApplicationContext()).getUser_profile().getFacebook_id())))
						Toast.makeText(mCurrent.getApplicationContext(), "Could not BID. \u00BFAre you winning?", Toast.LENGTH_SHORT).show();
				}
			}
		};

		final Response.ErrorListener chatErrorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				// TODO: think what to do here
			}
		};

		// set up button
		frg.findViewById(R.id.bid_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button stays disabled until a response re-enables it, either through
				// updateFragmentTexts or the error handlers. This prevents a second claim from
				// going out while one is pending.
				if (mAuction.getPlaced() > 0) {
					// Lock the button while the claim is in progress.
					v.setEnabled(false);
					Map<String, Integer> params = new HashMap<String, Integer>();
					// The claim carries the bid number we last saw. The error path treats a 403 as
					// that number being behind the server and then refetches the auction.
					params.put("bidNumber", getAuction().getBidNumber());

					JSONObject payload = new JSONObject(params);
					JsonObjectRequest auctionRequest = new CustomRequest(getActivity().getApplicationContext(), Request.Method.POST , String.format(
							getResources().getString(R.string.site_url) + "%s%s", "/api/v1/auction/" + mAuction.getAuctionId(), "/claim/"), payload,
							mClaimRequestListener, mErrorListener);
					SingleQueue.getInstance(getActivity().getApplicationContext()).addToRequestQueue(auctionRequest);
					// Updating the total placed as the BID is consumed.
					mAuction.setPlaced(mAuction.getPlaced() - mAuction.getMinimum_precap());
				} else {
					// Should we lock the button here?
					Toast.makeText(getActivity().getApplicationContext(), "No more BIDS", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Setting the chat
		frg.findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, String> params = new HashMap<String, String>();
				TextView chatMessage = (TextView) frg.findViewById(R.id.chatMessage);
				params.put("text", chatMessage.getText().toString());
				JSONObject req = new JSONObject(params);

				JsonObjectRequest auctionRequest = new CustomRequest(mCurrent.getApplicationContext(), Request.Method.POST, String.format(
						getResources().getString(R.string.site_url) + "%s%s", "/api/v1/auction/" + mAuction.getAuctionId(), "/messages/"), req,
						mChatRequestListener, chatErrorListener);
				SingleQueue.getInstance(getActivity().getApplicationContext()).addToRequestQueue(auctionRequest);
				chatMessage.setText("");

				InputMethodManager imm = (InputMethodManager)  getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(chatMessage.getWindowToken(), 0);

			}
		});

		// setting up chat loader
		frg.findViewById(R.id.chatLoader).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chat list gets its adapter only when the loader is tapped. The receivers
				// already hold the adapter before then.
				mChatList.setAdapter(adapter);
				mChatList.refreshDrawableState();
				frg.findViewById(R.id.chatLoader).setVisibility(View.INVISIBLE);
				frg.findViewById(R.id.chatLoader).refreshDrawableState();
			}
		});


		// setting up user data now
		frg.findViewById(R.id.user_data).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ItemDescriptionDialog d = ItemDescriptionDialog.newInstance(mAuction.getItem());
				d.show(getActivity().getFragmentManager(), "ItemDialog");
			}
		});




		// adding the receivers
		if (mChatReceiver == null) {
			mChatReceiver = new ChatReceiver(adapter, mChatList, mCurrent);
			LocalBroadcastManager.getInstance(mCurrent.getApplicationContext()).registerReceiver(mChatReceiver, new IntentFilter("chat" + mAuction.getAuctionId()));
		}

		// add an auctioneer receiver
		if (mAuctioneerReceiver == null) {
			mAuctioneerReceiver = new AuctioneerReceiver(adapter, mChatList, mCurrent);
			LocalBroadcastManager.getInstance(mCurrent.getApplicationContext()).registerReceiver(mAuctioneerReceiver,
					new IntentFilter("main" + mAuction.getAuctionId()));
		}
		setClock((TextView) frg.findViewById(R.id.time_left));
		return frg;
	}

	// (re) loads the most recent values of auction into view and resets certain states as needed
	public void updateFragmentTexts(View frg) {
		// Set all the texts
		if (frg != null) {
				price = (TextView) frg.findViewById(R.id.auctionPrice);
			// The checks run in order, so the longest matching threshold wins. For example, a
			// seven-character price string ends at size 20 and a ten-character one at 15.
			if(String.valueOf(mAuction.getPrice()).length() >4){
				price.setTextSize(25);
			}
			if(String.valueOf(mAuction.getPrice()).length() >6){
				price.setTextSize(20);
			}
			if(String.valueOf(mAuction.getPrice()).length() >8){
				price.setTextSize(15);
			}
			price.setText("$" + mAuction.getPrice());
			bidders = (TextView) frg.findViewById(R.id.auctionBidders);
			bidders.setText("" + mAuction.getBidders());
			TextView title = (TextView) frg.findViewById(R.id.auctionTitle);
			title.setText(mAuction.getItem().getName());
			TextView bids_left = (TextView) frg.findViewById(R.id.bids_left);
			bids_left.setText("" + mAuction.getPlaced() / mAuction.getMinimum_precap());
			TextView time_left = (TextView) frg.findViewById(R.id.time_left);
			Log.d("PRUEBA","UPDATE TEXTS");

			// Enable or disable the bid button as needed
			if (mAuction.getStatus().equals("waiting")) {
				// While waiting, the button is both disabled and hidden, and the start date area
				// replaces the clock.
				frg.findViewById(R.id.bid_button).setEnabled(false);
				frg.findViewById(R.id.bid_button).setVisibility(View.INVISIBLE);
				if(mAuction.getBid_type().equals("bid"))
					((TextView) frg.findViewById(R.id.start_date_text)).setText("" + mAuction.getStart_date());
				else{
					((TextView) frg.findViewById(R.id.start_date_text)).setText("SYNCING...");
				}
				frg.findViewById(R.id.start_date_layout).setVisibility(View.VISIBLE);
				time_left.setText("");
			} else {
				// The activated state marks the button as held by the current winner, as opposed
				// to merely disabled.
				if (mAuction.getLastClaimer() != null && mAuction.getLastClaimer().equals(((System) getActivity().getApplicationContext()).getUser_profile().getFacebook_id())) {
					// Do NOT allow the winner to bid again.
					frg.findViewById(R.id.bid_button).setEnabled(false);
					frg.findViewById(R.id.bid_button).setActivated(true);
				} else if (mAuction.getStatus().equals("pause")){
					// Disable the bid button while the auction is paused
					frg.findViewById(R.id.bid_button).setEnabled(false);
					frg.findViewById(R.id.bid_button).setActivated(false);
				} else {
					// Enable the bid button
					frg.findViewById(R.id.bid_button).setEnabled(true);
					frg.findViewById(R.id.bid_button).setActivated(false);
				}
				frg.findViewById(R.id.bid_button).setVisibility(View.VISIBLE);
				frg.findViewById(R.id.start_date_layout).setVisibility(View.INVISIBLE);
				time_left.setText("" + mAuction.getTimeleft());

			}
		}
	}

	/**
	 * Unregisters all the local broadcast receivers. The pubnub subscription is not touched here.
	 */
	public void closeReceivers() {
		if (mChatReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(mChatReceiver);
		}
		if (mAuctioneerReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(mAuctioneerReceiver);
		}
		if (mClaimReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(mClaimReceiver);
		}
		if (mClockReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(mClockReceiver);
		}
	}

	@Override
	public void onDestroy() {
		// Unsubscribe from the pubnub events
		((System) getActivity().getApplicationContext()).getPubNub().unsubscribe("topic_main_" + mAuction.getAuctionId());
		((System) getActivity().getApplicationContext()).getPubNub().unsubscribe("topic_chat_" + mAuction.getAuctionId());
		closeReceivers();
		// onCreate and onCreateView register them again when the pager brings this page back.
		mChatReceiver = null;
		mAuctioneerReceiver = null;
		super.onDestroy();
	}
}
