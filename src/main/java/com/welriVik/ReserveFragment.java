/*
 * Shows one auction's reservation screen and keeps it in step with the server and with PubNub.
 * startListeners subscribes to the auction's main and chat PubNub channels and re-broadcasts each
 * message locally under an action built from the auction id, and receivers registered in
 * onCreateView pick those broadcasts up. The add and remove buttons POST to the auction's bid
 * endpoints. A shared response listener updates completion, bidders and the placed count, adjusts
 * the user's remaining bids or tokens, and then either unlocks the buttons or moves the auction
 * out of the user's auctions. setAuction must run before the view is created, and the fragment
 * must be attached to a HomeActivity whose application context is a System.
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
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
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

public class ReserveFragment extends Fragment implements IUserData {

    /**
     * Read by every callback here; onCreateView uses it without a null check, so it must be set
     * before the view is built.
     */
    private Auction mAuction;
    private ListView reserveList;
    private ListView chatList = null;
    private ChatAdapter adapter;
    private ChatReceiver mChatReceiver = null;
    private AuctioneerReceiver mAuctioneerReceiver = null;
    TextView completion;
    TextView bidders;
    TextView chatMessage;
    Button sendButton;
    private UserDataReceiver mUserDataReceiver;
    private String urlAddBid;
    private String urlRmBid;
    private String urlchat;

    /**
     * When true, the next bid response leaves completion and bidders unchanged and clears this
     * flag; the add button sets it to false before each request.
     */
    private boolean dataUpdatedByPubnub;
    Callback pubnubCall;
    /**
     * Set in onAttach; its application context serves the request queue, the receivers and the
     * System cast in the bid response.
     */
    HomeActivity current = null;
    /**
     * Both are built in onCreateView; the first serves add and remove requests alike.
     */
    private Listener<JSONObject> myAuctionsRequestListener, chatRequestListener;
    private ErrorListener errorListener;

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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listeners start here only if an auction was set before onCreate; otherwise nothing is
        // subscribed at this point.
        if (mAuction != null) {
            startListeners(getActivity().getApplicationContext());
        }
    }

    public void startListeners(final Context context) {
        // Maps a PubNub channel to a local action: a channel containing "chat" gives "chat" plus
        // the auction id, and one containing "main" gives "main" plus the id. The main check runs
        // second, so it wins if a name contains both. For auction 42, "topic_chat_42" becomes the
        // action "chat42", which matches the filter of the chat receiver registered in
        // onCreateView.
        pubnubCall = new Callback() {
            @Override
            public void successCallback(String channel, Object message) {
                super.successCallback(channel, message);
                Intent intent = null;
                if (channel.contains("chat")) {
                    intent = new Intent("chat" + mAuction.getAuctionId());
                }
                if (channel.contains("main")) {
                    intent = new Intent("main" + mAuction.getAuctionId());
                }

                if (intent != null) {
                    // The message is passed on in its string form under the "message" extra.
                    intent.putExtra("message", message.toString());
                }
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }

        };

        try {
            // Each channel is subscribed only if it is not already in the current subscription
            // set, so calling this again for the same auction adds no second subscription. The
            // context must be the application object of type System.
            if (!((System) context).getPubNub().getCurrentlySubscribedChannelNames().contains("topic_main_" + mAuction.getAuctionId())) {
                ((System) context).getPubNub().subscribe("topic_main_" + mAuction.getAuctionId(), pubnubCall );
            }
            if (!((System) context).getPubNub().getCurrentlySubscribedChannelNames().contains("topic_chat_" + mAuction.getAuctionId())) {
                ((System) context).getPubNub().subscribe("topic_chat_" + mAuction.getAuctionId(), pubnubCall );
            }

        } catch (PubnubException e) {
            // A subscription failure is only printed; the user data receiver below is still
            // registered.
            e.printStackTrace();
        }

        // The receiver is given this fragment and listens for "updateUser", the action the bid
        // response broadcasts after changing the balance; onDetach unregisters it.
        mUserDataReceiver = new UserDataReceiver(this);
        LocalBroadcastManager.getInstance(context).registerReceiver(mUserDataReceiver, new IntentFilter("updateUser"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View frg = inflater.inflate(R.layout.fragment_reserve, container,
                false);
        chatList = (ListView) frg.findViewById(R.id.reserve_chat_list);

        final Context context = getActivity().getApplicationContext();

        // Sorts the auction's own message list by ascending date and then reverses it, so the
        // newest message comes first. The list is changed in place, and the adapter below is built
        // on that same list. For example, dates 1, 3, 2 sort to 1, 2, 3 and reverse to 3, 2, 1.
        Collections.sort(mAuction.getMessages(), new Comparator<IAuctionMessage>() {
            @Override
            public int compare(IAuctionMessage lhs, IAuctionMessage rhs) {
                return lhs.getDate().compareTo(rhs.getDate());
            }
        });

        Collections.reverse(mAuction.getMessages());

        adapter = new ChatAdapter(context, mAuction.getMessages(), getActivity());

        completion = (TextView) frg.findViewById(R.id.auctionCompletion);
        completion.setText(mAuction.getCompletion() + " %");
        bidders = (TextView) frg.findViewById(R.id.auctionBidders);
        bidders.setText("" + mAuction.getBidders());
        TextView title = (TextView) frg.findViewById(R.id.auctionTitle);
        title.setText(mAuction.getItem().getName());

        ImageView auction_type_image = (ImageView) frg.findViewById(R.id.reserve_aution_type);
        ImageView placed_icon =  (ImageView) frg.findViewById(R.id.imageView_placed_icon);

        chatMessage = (TextView) frg.findViewById(R.id.chatMessage);
        sendButton = (Button) frg.findViewById(R.id.btnSend);

        TextView placed_tokens = (TextView) frg.findViewById(R.id.placed);
        placed_tokens.setText(mAuction.getBidNumber() + " bids");

        TextView view = (TextView) frg.findViewById(R.id.text_placed);


        NetworkImageView reserveImage = (NetworkImageView) frg.findViewById(R.id.reserve_auction_picture);
        reserveImage.setImageUrl(mAuction.getItem().getItemImage(), SingleQueue.getImageLoader(getActivity().getApplicationContext()));

        final ImageButton add = (ImageButton) frg.findViewById(R.id.btn_add_bid);
        final ImageButton rmv = (ImageButton) frg.findViewById(R.id.btn_rem_bid);

        //Change color according to auction type
        if (mAuction.getBid_type().equals("bid")) {

            // Only the exact bid type "bid" selects the credits icons and red styling; any other
            // value gets the tokens icons and blue.
            auction_type_image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_credits));
            placed_icon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_credits));

            add.setBackgroundResource(R.drawable.red_button);
            rmv.setBackgroundResource(R.drawable.red_button);

            completion.setTextColor(getActivity().getResources().getColor(R.color.credits_red));
            placed_tokens.setTextColor(getActivity().getResources().getColor(R.color.credits_red));
        }
        else {
            auction_type_image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_tokens));
            placed_icon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_tokens));

            add.setBackgroundResource(R.drawable.blue_button);
            rmv.setBackgroundResource(R.drawable.blue_button);

            completion.setTextColor(getActivity().getResources().getColor(R.color.tokens_blue));
            placed_tokens.setTextColor(getActivity().getResources().getColor(R.color.tokens_blue));


        }

        // Handles the replies to both add and remove requests.
        myAuctionsRequestListener = new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    // The placed count is read below, before the response is applied, so the old
                    // value can be compared with the new one.
                    System sys = (System)current.getApplicationContext();

                    //get initial state
                    int previousPlaced = mAuction.getPlaced();

                    // When PubNub has already updated the figures, the response's completion and
                    // bidders are ignored once and the flag is cleared for the next reply.
                    if(!isDataUpdatedByPubnub()) {

                        if (response.has("completion")) {
                            mAuction.setCompletion(response.getInt("completion"));
                        }
                        if (response.has("bidders")) {
                        mAuction.setBidders(response.getInt("bidders"));
                        }
                        completion.setText(mAuction.getCompletion() + "%");
                        bidders.setText("" + mAuction.getBidders());


                    }
                    else
                        dataUpdatedByPubnub = false;

                    if (response.has("placed")) {
                        mAuction.setPlaced(response.getInt("placed"));
                    }

                    TextView placed_tokens = (TextView) frg.findViewById(R.id.text_placed);
                    // This label is also written by updateUserData with the user's balance, so it
                    // shows whichever of the two ran last.
                    placed_tokens.setText("Placed " + mAuction.getPlaced());

                    //More placed than before: charge the user; fewer: give back
                    if (response.has("placed") && previousPlaced < response.getInt("placed")) {

                        //Tokens vs Bids
                        if (mAuction.getBid_type().equals("bid")) {
                            // When the server's placed count is above the stored one, the balance
                            // for the auction type drops by the minimum precap; when it is below,
                            // the same amount is added back. For example, previous placed 2,
                            // response 3, precap 5 and bids left 20 give 15. A missing or equal
                            // "placed" changes nothing, and each response moves the balance by one
                            // precap whatever the size of the difference.
                            sys.getUser_profile().setBids_left(sys.getUser_profile().getBids_left() - mAuction.getMinimum_precap());
                        }
                        else {
                            sys.getUser_profile().setTokens_left(sys.getUser_profile().getTokens_left() - mAuction.getMinimum_precap());
                        }
                    }
                    else if (response.has("placed") && previousPlaced > response.getInt("placed")) {
                        //Tokens vs Bids
                        if (mAuction.getBid_type().equals("bid")) {
                            sys.getUser_profile().setBids_left(sys.getUser_profile().getBids_left() + mAuction.getMinimum_precap());
                        }
                        else {
                            sys.getUser_profile().setTokens_left(sys.getUser_profile().getTokens_left() + mAuction.getMinimum_precap());
                        }
                    }

                    // Sent after every bid response, whether or not the balance changed.
                    LocalBroadcastManager.getInstance(sys).sendBroadcast(new Intent("updateUser"));

                    if (response.has("mine") && response.getBoolean("mine")) {
                        //Enable buttons again
                        if (mAuction.getCompletion() < 100) {
                            // Controls are restored only when the response says the auction is the
                            // user's and completion is below 100. At 100 or more, they stay
                            // disabled and the progress bar stays visible.
                            add.setEnabled(true);
                            rmv.setEnabled(true);
                            if (getParentFragment() != null)
                                ((ReserveGeneralFragment)getParentFragment()).startSwipe();
                            frg.findViewById(R.id.auction_progressBar).setVisibility(View.INVISIBLE);
                        }
                    }
                    else {

                        // Any other response, with "mine" false or missing, treats the auction as
                        // no longer the user's. It is removed from my auctions by its id as a
                        // string, both channels are unsubscribed, and it is put back in the credit
                        // or token list according to its type.
                        sys.getMy_auctions().remove(String.valueOf(mAuction.getAuctionId()));
                        sys.getPubNub().unsubscribe("topic_main_" + mAuction.getAuctionId());
                        sys.getPubNub().unsubscribe("topic_chat_" + mAuction.getAuctionId());

                        //Tokens vs Bids
                        if (mAuction.getBid_type().equals("bid")) {
                            sys.getAuction_credit_list().put(String.valueOf(mAuction.getAuctionId()), mAuction);
                        }
                        else {
                            sys.getAuction_token_list().put(String.valueOf(mAuction.getAuctionId()), mAuction);
                        }

                        // The broadcast carries the auction id and a list value of 1 for receivers
                        // of "auctionsList".
                        Intent intent = new Intent("auctionsList");
                        intent.putExtra("auction", mAuction.getAuctionId());
                        intent.putExtra("list", 1);
                        LocalBroadcastManager.getInstance(sys).sendBroadcast(intent);

                    }
                } catch (Exception e) {
                    // An exception stops the remaining steps and is only printed, so any controls
                    // not yet re-enabled stay as they were.
                    e.printStackTrace();
                }
            }
        };

        chatRequestListener = new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The reply body is not read; the list is only asked to refresh its drawable
                // state.
                chatList.refreshDrawableState();
            }
        };

        errorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only a 403 shows a toast. Its text is the response body, decoded in the charset
                // from the headers, and it stays "Unknown error." if decoding fails. Other errors
                // show nothing.
                if (error.networkResponse != null && error.networkResponse.statusCode == 403) {
                    String data = "Unknown error.";
                    try {
                        data = new String(error.networkResponse.data,
                                HttpHeaderParser.parseCharset(error.networkResponse.headers));
                    } catch (Exception e) {	}

                    Toast.makeText(context, data,
                            Toast.LENGTH_LONG).show();
                }

                // Every error, including one from a chat send, re-enables both bid buttons,
                // restarts the parent's swipe and hides the progress bar.
                add.setEnabled(true);
                rmv.setEnabled(true);
                if (getParentFragment() != null)
                    ((ReserveGeneralFragment)getParentFragment()).startSwipe();
                frg.findViewById(R.id.auction_progressBar).setVisibility(View.INVISIBLE);
            }
        };

        // Each URL is site_url followed by "/api/v1/auction/", the id and the endpoint; for
        // auction 42 the add URL ends with "/api/v1/auction/42/add_bids/".
        urlAddBid = String.format(getResources().getString(R.string.site_url) + "%s%s", "/api/v1/auction/"+mAuction.getAuctionId(), "/add_bids/");
        urlRmBid = String.format(getResources().getString(R.string.site_url) + "%s%s", "/api/v1/auction/"+mAuction.getAuctionId(), "/rem_bids/");
        urlchat = String.format(getResources().getString(R.string.site_url) + "%s%s", "/api/v1/auction/"+mAuction.getAuctionId(), "/messages/");

        add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                //Disable buttons as long as a callback is not received
                add.setEnabled(false);
                // Disabling both buttons and stopping the parent's swipe blocks a second request
                // until the response or error listener restores them.
                rmv.setEnabled(false);
                if (getParentFragment() != null)
                    ((ReserveGeneralFragment)getParentFragment()).stopSwipe();
                frg.findViewById(R.id.auction_progressBar).setVisibility(View.VISIBLE);

                // Clearing the flag lets this request's response apply its completion and bidders.
                dataUpdatedByPubnub = false;

                JsonObjectRequest auctionRequest = new CustomRequest(getActivity().getApplicationContext(), Method.POST, urlAddBid, null, myAuctionsRequestListener, errorListener);
                SingleQueue.getInstance(current.getApplicationContext()).addToRequestQueue(auctionRequest);



            }
        });

        rmv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                //Disable buttons as long as a callback is not received
                add.setEnabled(false);
                rmv.setEnabled(false);
                if (getParentFragment() != null)
                    ((ReserveGeneralFragment)getParentFragment()).stopSwipe();
                frg.findViewById(R.id.auction_progressBar).setVisibility(View.VISIBLE);

                // Unlike add, remove leaves the PubNub flag as it is, so a pending flag still
                // suppresses completion and bidders in this reply.
                JsonObjectRequest auctionRequest = new CustomRequest(getActivity().getApplicationContext(), Method.POST, urlRmBid, null, myAuctionsRequestListener, errorListener);
                SingleQueue.getInstance(current.getApplicationContext()).addToRequestQueue(auctionRequest);
            }
        });




        sendButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {

                // The field's text is sent as the JSON body {"text": ...}, an empty one included.
                // The field is cleared and the keyboard hidden as soon as the request is queued,
                // not when the reply arrives.
                Map<String, String> params = new HashMap<String, String>();
                params.put("text", chatMessage.getText().toString());
                JSONObject req = new JSONObject(params);

                JsonObjectRequest auctionRequest = new CustomRequest(current.getApplicationContext(), Method.POST, urlchat, req, chatRequestListener, errorListener);
                SingleQueue.getInstance(current.getApplicationContext()).addToRequestQueue(auctionRequest);
                chatMessage.setText("");

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(chatMessage.getWindowToken(), 0);

            }

        });




        frg.findViewById(R.id.user_data).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens a dialog built from the auction's item, using the activity's framework
                // fragment manager.
                ItemDescriptionDialog d = ItemDescriptionDialog.newInstance(mAuction.getItem());
                d.show(getActivity().getFragmentManager(), "ItemDialog");

            }
        });

        frg.findViewById(R.id.chatLoader).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The chat list gets its adapter only when the loader is tapped; until then the
                // sorted messages are not shown, and afterwards the loader is hidden.
                chatList.setAdapter(adapter);
                chatList.refreshDrawableState();
                frg.findViewById(R.id.chatLoader).setVisibility(View.INVISIBLE);
                frg.findViewById(R.id.chatLoader).refreshDrawableState();
            }
        });

        //Receiver for Main channel PubNub. onDestroyView removes both receivers, so a view built
        //again gets receivers for its own list.
        if (mAuctioneerReceiver == null) {
            // Both receivers share this view's adapter and chat list, along with the host
            // activity.
            mAuctioneerReceiver = new AuctioneerReceiver(adapter, chatList, current);
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(mAuctioneerReceiver, new IntentFilter("main"+mAuction.getAuctionId()));
        }
        //Receiver for Chat channel PubNub
        if (mChatReceiver == null) {
            mChatReceiver = new ChatReceiver(adapter, chatList, current);
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(mChatReceiver, new IntentFilter("chat" + mAuction.getAuctionId()));
        }



        return frg;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rewrites the balance label each time the fragment resumes.
        updateUserData();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must be a HomeActivity; any other activity causes a ClassCastException
            // carrying the message below.
            current = (HomeActivity) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        // Nulling the receivers after unregistering them is what lets the null checks in
        // onCreateView register new ones.
        if (mChatReceiver != null)
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(mChatReceiver);
        if (mAuctioneerReceiver != null)
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(mAuctioneerReceiver);
        mChatReceiver = null;
        mAuctioneerReceiver = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // The user data receiver from startListeners is removed only here, not in onDestroyView,
        // so it outlives individual views while the fragment stays attached.
        if (mUserDataReceiver != null)
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(mUserDataReceiver);

        super.onDetach();

    }

    /**
     * Shows the credits or tokens the user has left,
     * depending on the auction type.
     */
    @Override
    public void updateUserData() {
        // Skipped when there is no view. The balance comes from the user profile of the System
        // application and goes into the same text_placed label that the bid response fills with
        // the placed count.
        if (getView() != null) {
            TextView precap_bids =  (TextView) getView().findViewById(R.id.text_placed);
            if (mAuction.getBid_type().equals("bid")) {
                precap_bids.setText("Placed " + ((System)getActivity().getApplicationContext()).getUser_profile().getBids_left() );
            }
            else {
                precap_bids.setText("Placed " + ((System)getActivity().getApplicationContext()).getUser_profile().getTokens_left() );
            }


        }
    }
}
