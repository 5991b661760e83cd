/*
 * Shows one auction the user has joined: its item, completion percentage, bidder count, placed
 * bids and a chat list fed by live messages. startListeners subscribes to the auction's main and
 * chat PubNub channels and rebroadcasts each message locally under "main" or "chat" plus the
 * auction id. The receivers registered in onCreateView pick up those broadcasts and feed the
 * shared ChatAdapter. The add and remove buttons POST to the auction's add_bids or rem_bids
 * endpoint and lock both buttons and the parent's swipe; the shared response or error listener
 * unlocks them. The application context is cast to System, which holds the user profile, the
 * PubNub client and the auction maps that other screens also read. setAuction must be called
 * before onCreate and onCreateView, which read mAuction.
 */
package com.welriVik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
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

import org.json.JSONObject;

/**
 * Passed to UserDataReceiver as the IUserData target, which is registered for "updateUser"
 * broadcasts in startListeners.
 */
public class BetInProgress extends Fragment implements IUserData {

    private ListView chatList = null;
    private ChatAdapter adapter;
    private UserDataReceiver mUserDataReceiver;

    /**
     * onCreate starts listeners only when this is already set. onCreateView dereferences it with
     * no check.
     */
    private Auction mAuction;

    public Auction getAuction() {
        return mAuction;
    }

    public void setAuction(Auction mAuction) {
        this.mAuction = mAuction;
    }

    public boolean isDataUpdatedByPubnub() {
        return dataUpdatedByPubnub;
    }

    public void setDataUpdatedByPubnub(boolean dataUpdatedByPubnub) {
        this.dataUpdatedByPubnub = dataUpdatedByPubnub;
    }

    /**
     * When true, the next bid response leaves completion and bidders untouched and resets this to
     * false. The add button clears it before each request.
     */
    private boolean dataUpdatedByPubnub = false;

    TextView completion, bidders, chatMessage;
    Button sendButton;

    private String urlAddBid, urlRmBid, urlchat;

    /**
     * Set in onAttach. The bid listeners and click handlers take the application context from it,
     * so they need the fragment to be attached.
     */
    HomeActivity current = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an auction, no PubNub subscription and no user-data receiver is set up here.
        if (mAuction != null) {
            startListeners(getActivity().getApplicationContext());
        }
    }

    private ChatReceiver mChatReceiver = null;
    private AuctioneerReceiver mAuctioneerReceiver = null;

    Callback pubnubCall;

    /**
     * c must be the System application context, because the casts below need it. One callback
     * serves both channels and maps each channel to a local intent action. Example: with auction
     * id 7, a message on "topic_chat_7" is rebroadcast as action "chat7" with its toString() in
     * the "message" extra.
     */
    public void startListeners(final Context c) {
        pubnubCall = new Callback() {
            @Override
            public void successCallback(String channel, Object message) {
                super.successCallback(channel, message);
                Intent i = null;
                if (channel.contains("chat"))
                    i = new Intent("chat" + mAuction.getAuctionId());
                // This test runs after the chat test, so a channel name that contains both words
                // ends up as a "main" intent.
                if (channel.contains("main"))
                    i = new Intent("main" + mAuction.getAuctionId());

                if (i != null)
                    i.putExtra("message", message.toString());

                LocalBroadcastManager.getInstance(c).sendBroadcast(i);
            }
        };
        try {
            // Subscribes only when the channel is not already in the client's subscribed list, so
            // a repeat call for the same auction adds no second subscription. A PubnubException is
            // printed, and the receiver registration below still runs.
            if (!((System) c).getPubNub().getCurrentlySubscribedChannelNames().contains("topic_main_" + mAuction.getAuctionId())) {
                ((System) c).getPubNub().subscribe("topic_main_" + mAuction.getAuctionId(), pubnubCall);
            }
            if (!((System) c).getPubNub().getCurrentlySubscribedChannelNames().contains("topic_chat_" + mAuction.getAuctionId())) {
                ((System) c).getPubNub().subscribe("topic_chat_" + mAuction.getAuctionId(), pubnubCall);
            }
        } catch (PubnubException e) {
            e.printStackTrace();
        }
        // onDetach unregisters this receiver. Each call to startListeners creates and registers a
        // new one and overwrites the field.
        mUserDataReceiver = new UserDataReceiver(this);
        LocalBroadcastManager.getInstance(c).registerReceiver(
                mUserDataReceiver, new IntentFilter("updateUser"));
    }

    private Listener<JSONObject> myAuctionsRequestListener, chatRequestListener;
    private ErrorListener errorListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View frg = inflater.inflate(R.layout.fragment_reserve, container, false);

        chatList = (ListView) frg.findViewById(R.id.reserve_chat_list);

        final Context context = getActivity().getApplicationContext();

        // Sorts the auction's own message list in place by ascending date, then reverses it, so
        // the newest message comes first. Any other holder of that list sees the new order too.
        Collections.sort(mAuction.getMessages(), new Comparator<IAuctionMessage>() {
            @Override
            public int compare(IAuctionMessage iAuctionMessage, IAuctionMessage iAuctionMessage2) {
                return iAuctionMessage.getDate().compareTo(iAuctionMessage2.getDate());
            }
        });

        Collections.reverse(mAuction.getMessages());

        adapter = new ChatAdapter(context, mAuction.getMessages(), getActivity());

        completion = (TextView) frg.findViewById(R.id.auctionCompletion);
        // The initial text has a space before "%", but the bid response writes it without one.
        completion.setText(mAuction.getCompletion() + " %");
        bidders = (TextView) frg.findViewById(R.id.auctionBidders);
        bidders.setText(mAuction.getBidders() + "");

        TextView title = (TextView) frg.findViewById(R.id.auctionTitle);
        title.setText(mAuction.getItem().getName());

        ImageView auction_type_image = (ImageView) frg.findViewById(R.id.reserve_aution_type);
        ImageView placed_icon = (ImageView) frg.findViewById(R.id.imageView_placed_icon);

        chatMessage = (TextView) frg.findViewById(R.id.chatMessage);
        sendButton = (Button) frg.findViewById(R.id.btnSend);

        TextView placed_tokens = (TextView) frg.findViewById(R.id.placed);
        placed_tokens.setText(mAuction.getBidNumber() + " bids");
        final TextView auction_status = (TextView) frg.findViewById(R.id.text_placed);

        NetworkImageView userImage = (NetworkImageView) frg.findViewById(R.id.reserve_auction_picture);
        userImage.setImageUrl(mAuction.getItem().getItemImage(),
                SingleQueue.getImageLoader(getActivity().getApplicationContext()));

        final ImageButton add = (ImageButton) frg.findViewById(R.id.btn_add_bid);
        final ImageButton rmv = (ImageButton) frg.findViewById(R.id.btn_rem_bid);

        // Bid type "bid" gets the credits icon and red styling. Any other value gets the tokens
        // icon and blue styling.
        if (mAuction.getBid_type().equals("bid")) {
            auction_type_image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_credits));
            placed_icon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_credits));
            add.setBackgroundResource(R.drawable.red_button);
            rmv.setBackgroundResource(R.drawable.red_button);
            completion.setTextColor(getActivity().getResources().getColor(R.color.credits_red));
            placed_tokens.setTextColor(getActivity().getResources().getColor(R.color.credits_red));
        } else {
            auction_type_image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_tokens));
            placed_icon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_tokens));
            add.setBackgroundResource(R.drawable.blue_button);
            rmv.setBackgroundResource(R.drawable.blue_button);
            completion.setTextColor(getActivity().getResources().getColor(R.color.tokens_blue));
            placed_tokens.setTextColor(getActivity().getResources().getColor(R.color.tokens_blue));
        }

        // Shared by the add and remove requests. It updates the auction and the user's balance,
        // rebroadcasts user data, then either reopens the controls or moves the auction out of the
        // user's list.
        myAuctionsRequestListener = new Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    System sys = (System) (current.getApplicationContext());
                    // Read before "placed" is overwritten, because the balance change below
                    // compares against it.
                    int previousPlaced = mAuction.getPlaced();

                    if (!isDataUpdatedByPubnub()) {
                        if (response.has("completion")) {
                            mAuction.setCompletion(response.getInt("completion"));
                        }
                        if (response.has("bidders")) {
                            mAuction.setBidders(response.getInt("bidders"));
                        }
                        completion.setText(mAuction.getCompletion() + "%");
                        bidders.setText(mAuction.getBidders() + "");
                    } else {
                        // Skipping consumes the flag, so only one response is suppressed per
                        // PubNub update.
                        dataUpdatedByPubnub = false;
                    }

                    if (response.has("placed")){
                        mAuction.setPlaced(response.getInt("placed"));
                    }

                    // Same view that updateUserData writes the remaining balance into. Whichever
                    // runs last decides the text.
                    TextView placed_tokens = (TextView) frg.findViewById(R.id.text_placed);
                    placed_tokens.setText("Placed " + String.valueOf(mAuction.getPlaced()));

                    // Placed count went up, so one bid costs minimum_precap from the user's bids
                    // (type "bid") or tokens (any other type). Example: placed 2 to 3,
                    // minimum_precap 5, bids_left 20 becomes 15. A count that went down adds
                    // minimum_precap back; an unchanged count or a response without "placed" leaves
                    // the balance.
                    if (response.has("placed") &&  previousPlaced < response.getInt("placed")) {

                        if (mAuction.getBid_type().equals("bid")) {
                            sys.getUser_profile().setBids_left(sys.getUser_profile().getBids_left() - mAuction.getMinimum_precap());
                        } else {
                            sys.getUser_profile().setTokens_left(sys.getUser_profile().getTokens_left() - mAuction.getMinimum_precap());
                        }
                    } else if (response.has("placed") && previousPlaced > response.getInt("placed")) {
                        if (mAuction.getBid_type().equals("bid")) {
                            sys.getUser_profile().setBids_left(sys.getUser_profile().getBids_left() + mAuction.getMinimum_precap());
                        } else {
                            sys.getUser_profile().setTokens_left(sys.getUser_profile().getTokens_left() + mAuction.getMinimum_precap());
                        }
                    }

                    // The user-data receivers, this fragment's own included, refresh from the
                    // profile that was just changed.
                    LocalBroadcastManager.getInstance(sys).sendBroadcast(new Intent("updateUser"));

                    // When "mine" is true, the controls reopen only while completion is below 100.
                    // At 100 both buttons stay disabled and the progress bar stays visible.
                    if (response.has("mine") && response.getBoolean("mine")) {

                        if (mAuction.getCompletion() < 100) {
                            add.setEnabled(true);
                            rmv.setEnabled(true);
                            if (getParentFragment() != null) {
                                ((ReserveGeneralFragment) getParentFragment()).startSwipe();
                            }
                            frg.findViewById(R.id.auction_progressBar).setVisibility(View.INVISIBLE);
                        }
                    } else {
                        // A "mine" of false or a missing "mine" takes this branch. The auction
                        // leaves my_auctions, both of its channels are unsubscribed, and it goes
                        // back into the credit or token list by bid type.
                        sys.getMy_auctions().remove(String.valueOf(mAuction.getAuctionId()));
                        sys.getPubNub().unsubscribe("topic_main_"+mAuction.getAuctionId());
                        sys.getPubNub().unsubscribe("topic_chat_"+mAuction.getAuctionId());
                        if (mAuction.getBid_type().equals("bid")) {
                            sys.getAuction_credit_list().put(String.valueOf(mAuction.getAuctionId()), mAuction);
                        } else {
                            sys.getAuction_token_list().put(String.valueOf(mAuction.getAuctionId()), mAuction);
                        }
                        // Tells the auctions list to refresh, carrying the auction id and list
                        // value 1.
                        Intent in = new Intent("auctionsList");
                        in.putExtra("auction", mAuction.getAuctionId());
                        in.putExtra("list", 1);


                        LocalBroadcastManager.getInstance(sys).sendBroadcast(in);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Only redraws the list. New chat lines arrive through the chat channel broadcast, not
        // from this response.
        chatRequestListener = new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                chatList.refreshDrawableState();
            }
        };

        // On a 403 the server's body is decoded with the charset from the response headers and
        // shown as a toast. "Unknown error." is shown if decoding throws. Every error reopens both
        // buttons and the swipe and hides the progress bar, whatever the completion.
        this.errorListener = new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null && error.networkResponse.statusCode == 403) {
                    String data = "Unknown error.";
                    try {
                        data = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                    } catch (Exception exc) {
                    }
                    Toast.makeText(context, data, Toast.LENGTH_LONG).show();
                }
                add.setEnabled(true);
                rmv.setEnabled(true);
                if (getParentFragment() != null) {
                    ((ReserveGeneralFragment) getParentFragment()).startSwipe();
                }
                frg.findViewById(R.id.auction_progressBar).setVisibility(View.INVISIBLE);
            }
        };

        // Each URL is site_url followed by "/api/v1/auction/<id>" and an action path. Example: id
        // 7 gives site_url + "/api/v1/auction/7/add_bids/". They are built once per view.
        urlAddBid = String.format(getResources().getString(R.string.site_url) + "%s%s", "/api/v1/auction/" + mAuction.getAuctionId(), "/add_bids/");
        urlRmBid = String.format(getResources().getString(R.string.site_url) + "%s%s", "/api/v1/auction/" + mAuction.getAuctionId(), "/rem_bids/");
        urlchat = String.format(getResources().getString(R.string.site_url) + "%s%s", "/api/v1/auction/" + mAuction.getAuctionId(), "/messages/");

        add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Locking both buttons and the swipe until a listener fires keeps a single bid
                // change from these buttons in flight at a time.
                add.setEnabled(false);
                rmv.setEnabled(false);
                if (getParentFragment() != null) {
                    ((ReserveGeneralFragment) getParentFragment()).stopSwipe();
                }
                frg.findViewById(R.id.auction_progressBar).setVisibility(View.VISIBLE);
                // Cleared so that this request's response writes completion and bidders from the
                // server.
                setDataUpdatedByPubnub(false);
                JsonObjectRequest auctionRequest = new CustomRequest(getActivity().getApplicationContext(),
                        Request.Method.POST, urlAddBid, null, myAuctionsRequestListener, errorListener);
                SingleQueue.getInstance(current.getApplicationContext()).addToRequestQueue(auctionRequest);
            }
        });

        rmv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                add.setEnabled(false);
                rmv.setEnabled(false);
                if (getParentFragment() != null) {
                    ((ReserveGeneralFragment) getParentFragment()).stopSwipe();
                }
                frg.findViewById(R.id.auction_progressBar).setVisibility(View.VISIBLE);
                JsonObjectRequest auctionRequest = new CustomRequest(getActivity().getApplicationContext(),
                        Request.Method.POST, urlRmBid, null, myAuctionsRequestListener, errorListener);
                SingleQueue.getInstance(current.getApplicationContext()).addToRequestQueue(auctionRequest);
            }
        });

        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The message body is {"text": <input>}. The input is cleared and the keyboard
                // hidden right after queueing, before any response.
                Map<String, String> params = new HashMap<String, String>();
                params.put("text", chatMessage.getText().toString());

                JSONObject req = new JSONObject(params);

                JsonObjectRequest auctionRequest = new CustomRequest(current.getApplicationContext(),
                        Request.Method.POST, urlchat, req, chatRequestListener, errorListener);
                SingleQueue.getInstance(current.getApplicationContext()).addToRequestQueue(auctionRequest);
                chatMessage.setText("");
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(chatMessage.getWindowToken(), 0);
            }
        });

        frg.findViewById(R.id.user_data).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ItemDescriptionDialog d = ItemDescriptionDialog.newInstance(mAuction.getItem());
                d.show(getActivity().getFragmentManager(), "ItemDialog");
            }
        });

        frg.findViewById(R.id.chatLoader).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chat list gets its adapter only on this tap. Until then the receivers still
                // update the adapter, so the list shows every message once loaded.
                chatList.setAdapter(adapter);
                chatList.refreshDrawableState();
                frg.findViewById(R.id.chatLoader).setVisibility(View.INVISIBLE);
                frg.findViewById(R.id.chatLoader).refreshDrawableState();
            }
        });

        // Null checks keep a single registration per view. onDestroyView removes them, so a view
        // built again gets receivers for its own list.
        if (mAuctioneerReceiver == null) {
            mAuctioneerReceiver = new AuctioneerReceiver(adapter, chatList, current);
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(
                    mAuctioneerReceiver, new IntentFilter("main" + mAuction.getAuctionId()));
        }

        if (mChatReceiver == null) {
            mChatReceiver = new ChatReceiver(adapter, chatList, current);
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(
                    mChatReceiver, new IntentFilter("chat" + mAuction.getAuctionId()));
        }

        return frg;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rewrites the placed text from the current profile each time the fragment resumes.
        updateUserData();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Any host that is not a HomeActivity makes attaching throw a ClassCastException.
            current = (HomeActivity) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        if (mChatReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(mChatReceiver);
        }
        if (mAuctioneerReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(mAuctioneerReceiver);
        }
        // Clearing the fields is what lets the null checks in onCreateView register new receivers
        // for the next view.
        mChatReceiver = null;
        mAuctioneerReceiver = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Only the user-data receiver is removed here. The PubNub subscriptions stay active.
        if (mUserDataReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(mUserDataReceiver);
        }
        super.onDetach();
    }

    @Override
    public void updateUserData() {
        // Does nothing without a view. Otherwise it writes bids_left for bid-type auctions, or
        // tokens_left for other types, under the "Placed" label.
        if (getView() != null) {
            TextView precap_bids = (TextView) getView().findViewById(R.id.text_placed);
            if (mAuction.getBid_type().equals("bid"))
                precap_bids.setText("Placed " + ((System) (getActivity().getApplicationContext())).getUser_profile().getBids_left());
            else
                precap_bids.setText("Placed " + ((System) (getActivity().getApplicationContext())).getUser_profile().getTokens_left());
        }
    }
}
