/*
 * Binds each Auction in a list to a row showing its name, picture, bidder count and completion,
 * and wires two actions per row. Tapping the row opens an ItemDescriptionDialog for the auction
 * whose name matches the row title. Tapping the join button subscribes to the auction's chat and
 * main PubNub channels and forwards their messages as local broadcasts. Once the main channel
 * connects, it posts an add_bids request. A successful reply updates the counters and user profile
 * held by the application object, files the auction as playing or as the user's own, and
 * broadcasts "auctionsList" so the bidding pager can update.
 */
package com.welriVik;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/* This adapter will be in charged of adapting the view for each item inside the
auction list, also it will handle the behavior for a click to show the item description
*/

public class BitAdapter extends ArrayAdapter<Auction> {
    /**
     * The same list passed to the constructor and to ArrayAdapter, so getItem and the row click
     * read the list the adapter displays.
     */
    private List<Auction> Auctions;
    private LayoutInflater inflater;
    private int resource;
    private String urlAddBid;

    TextView  text_inviteFriends;
    ImageView invite_friends_image;
    public FacebookDialog mShareDialog;
    public WebDialog mFacebookInviteDialog;

    /**
     * Layout inflated for rows that have no recycled view; a change affects only rows created
     * afterwards.
     */
    public void setResource(int resoure){
        resource=resoure;
    }

    public Auction getItem(int position){
        return Auctions.get(position);
    }

    public BitAdapter(Context context, int resource, List<Auction> objects) {
        super(context, resource, objects);
        Auctions=objects;
        setResource(resource);

    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // The inflater is fetched once, on the first getView call.
        if(inflater==null)
            inflater =(LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Recycled rows keep their old views, so every text and listener below is set again on
        // each call to match the auction at this position.
        if(convertView==null)
            convertView= inflater.inflate(resource,null);
        TextView auctionTitle=(TextView)convertView.findViewById(R.id.textViewListAuctionTitle);
        TextView auctionBidders=(TextView)convertView.findViewById(R.id.textViewListAuctionBidders);
        TextView auctionCompletion=(TextView)convertView.findViewById(R.id.price);
        Button joinAuction=(Button)convertView.findViewById(R.id.join_auction);
        invite_friends_image = (ImageView) convertView.findViewById(R.id.invite_friends_image);
        text_inviteFriends =  (TextView) convertView.findViewById(R.id.text_inviteFriends);
        invite_friends_image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        text_inviteFriends.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        auctionTitle.setText(getItem(position).getItem().getName());
        // The picture is loaded only when a URL exists, through the shared image loader from
        // SingleQueue.
        if(getItem(position).getItem().getItemImage()!=null){
            try{
                NetworkImageView im_aux=(NetworkImageView)convertView.findViewById(R.id.auction_picture);
                im_aux.setImageUrl(getItem(position).getItem().getItemImage(),SingleQueue.getImageLoader(getContext()));

            }catch(NullPointerException ne){
            }

        }
        //button color deending on bid type
        if(getItem(position).getBid_type().equals("bid")||getItem(position).getBid_type().equals("credit")){
            // Types "bid" and "credit" share the red style; every other type takes the blue
            // branch, which also recolors the completion text.
            joinAuction.setBackgroundResource(R.drawable.red_button);
        }
        else{
            joinAuction.setBackgroundResource(R.drawable.blue_button);

            auctionCompletion.setTextColor(Color.parseColor("#00AAEE"));
        }
        auctionBidders.setText(""+getItem(position).getBidders());
        auctionCompletion.setText(getItem(position).getCompletion() + "%");

        //DESCRIPTION DIALOG; listener for items on layout
        convertView.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Finds the row's auction by name, not by position. The last item whose name
                // equals the row title wins, and index stays 0 when none match. The index found in
                // the ListView's adapter is then used on Auctions.
                Adapter a=((ListView)v.getParent()).getAdapter();
                int index=0;
                for(int i=0;i<a.getCount();i++){
                    if(((Auction)a.getItem(i)).getItem().getName().contentEquals(((TextView)v.findViewById(R.id.textViewListAuctionTitle)).getText()))
                        index=i;
                }
                //dialog is not created with constructor but with newInstance,because fragment need to have empty constructor when android try to recreate it
                ItemDescriptionDialog d=ItemDescriptionDialog.newInstance(Auctions.get(index).getItem());
                // Shown with the activity's fragment manager, so the parent's context must be a
                // HomeActivity.
                d.show(((HomeActivity)parent.getContext()).getFragmentManager(), "ItemDialog");
            }
        });
        //listener for click the bid to auction button
        joinAuction.setOnClickListener(new View.OnClickListener(){
            // Set on each click and unregistered in both the response and the error path.
            AuctioneerReceiver mAuctioneerReceiver=null;
            public void onClick(final View v) {
                ((View)v.getParent().getParent().getParent()).findViewById(R.id.auction_progressBar).setVisibility(View.VISIBLE);
                // The progress bar is found three parents above the button, so this depends on the
                // row layout's nesting. The button stays disabled until a reply or an error
                // arrives, so repeated taps do not send more joins.
                v.setEnabled(false);
                Adapter a=((ListView)parent).getAdapter();
                final Auction auction=(Auction)a.getItem(position);

                // For auction 42, the URL is site_url followed by /api/v1/auction/42/add_bids/.
                urlAddBid = String.format(getContext().getResources().getString(R.string.site_url)+"%s%s", "/api/v1/auction/"+auction.getAuctionId(), "/add_bids/");
                // The request is built now but queued only from connectCallback below, once the
                // main channel subscription connects.
                JsonObjectRequest auctionRequest = new CustomRequest(getContext(),
                        Request.Method.POST, urlAddBid, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            final String Auction_id=response.getString("id");
                            // The reply is applied only when its id matches this auction. Either
                            // way, the receiver is then unregistered, the progress bar hidden and
                            // the button re-enabled.
                            if(Auction_id.equals(""+auction.getAuctionId())){
                                try {
                                    auction.updateData(response);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                //add to reserve_counter and update UI
                                TextView reserve_counter=(TextView)((HomeActivity)((View)parent.getParent().getParent()).getContext()).findViewById(R.id.reserve_counter);
                                ((System)getContext()).getReserve_counter().add(auction);
                                if(((System)getContext()).getReserve_counter().size()>0){
                                    reserve_counter.setText(""+((System)getContext()).getReserve_counter().size());
                                    reserve_counter.setVisibility(View.VISIBLE);
                                }
                                //Update user profile
                                if(auction.getBid_type().equals("bid")){
                                    ((System)getContext()).getAuction_credit_list().remove(Auction_id);
                                    ((System)getContext()).getUser_profile().setBids_left(((System)getContext()).getUser_profile().getBids_left()-auction.getMinimum_precap());
                                }
                                else{
                                    ((System)getContext()).getAuction_token_list().remove(Auction_id);
                                    ((System)getContext()).getUser_profile().setTokens_left(((System)getContext()).getUser_profile().getTokens_left()-auction.getMinimum_precap());
                                }
                                ((System)getContext()).getUser_profile().setActual_auctions(((System)getContext()).getUser_profile().getActual_auctions()+1);
                                // Before this broadcast, a "bid" auction took minimum_precap from
                                // bids_left and left the credit list. Any other type took it from
                                // tokens_left and left the token list; for example, 50 bids with a
                                // precap of 5 leaves 45. Receivers of updateUser can then read the
                                // new profile values.
                                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("updateUser"));
                                //Add to bid on a auction considering if it is already on waiting or playing list
                                int list;
                                // An auction that is full (completion 100) or already waiting goes
                                // to the playing map with list 3. Any other goes to my_auctions
                                // with list 2, which BiddingGeneralFragment treats as a removal.
                                if(auction.getCompletion()==100||auction.getStatus().equals("waiting")){
                                    Auction prev=((System)getContext()).getPlayingAuctions().put(Auction_id, auction);
                                    list=3;

                                    // put returns the previous entry, so only a first-time add
                                    // shows the toast, starts AuctionScheduleService for this id
                                    // and raises the bidding counter.
                                    if(prev==null){
                                        Toast toast =Toast.makeText(getContext(), "The auction for "+auction.getItem().getName()+" is now in 'Bidding'", Toast.LENGTH_LONG);
                                        toast.show();
                                        Intent scheduleIntent= new Intent(getContext(), AuctionScheduleService.class);
                                        scheduleIntent.putExtra("auction_id",auction.getAuctionId());
                                        getContext().startService(scheduleIntent);
                                        TextView bidding_counter=(TextView)((HomeActivity)((View)parent.getParent().getParent()).getContext()).findViewById(R.id.bidding_counter);
                                        ((System)getContext()).getBidding_counter().add(auction);
                                        if(((System)getContext()).getBidding_counter().size()>0){
                                            bidding_counter.setText(""+((System)getContext()).getBidding_counter().size());
                                            bidding_counter.setVisibility(View.VISIBLE);
                                        }
                                    }

                                }else{
                                    ((System)getContext()).getMy_auctions().put(Auction_id, auction);
                                    list=2;
                                    Toast toast =Toast.makeText(getContext(), "The auction for "+auction.getItem().getName()+" is now in 'Precap'", Toast.LENGTH_LONG);
                                    toast.show();
                                }

                                //notify to update
                                Intent in=new Intent("auctionsList");
                                // Sent only after the maps are updated, because the receiving
                                // fragment reads the playing map when it acts on this broadcast.
                                in.putExtra("auction",auction.getAuctionId());
                                in.putExtra("list",list);
                                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(in);

                            }
                            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mAuctioneerReceiver);
                            ((View)v.getParent().getParent().getParent()).findViewById(R.id.auction_progressBar).setVisibility(View.INVISIBLE);
                            v.setEnabled(true);

                        }
                        catch (JSONException e) { e.printStackTrace(); }
                    }
                },
                        new Response.ErrorListener() { //Exception if the request is not successfull

                            @Override
                            public void onErrorResponse(VolleyError error)
                            {
                                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mAuctioneerReceiver);
                                // Only a 403 shows text to the user: the response body decoded
                                // with the charset from its headers, or "Unknown error." when
                                // decoding fails. Other errors only restore the button and
                                // progress bar.
                                if(error.networkResponse!=null&&error.networkResponse.statusCode==403){
                                    String data="Unknown error.";
                                    try {
                                        data = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                                    } catch (Exception e) {
                                    }
                                    Toast toast =Toast.makeText(getContext(), data, Toast.LENGTH_LONG);
                                    toast.show();
                                }
                                ((View)v.getParent().getParent().getParent()).findViewById(R.id.auction_progressBar).setVisibility(View.INVISIBLE);
                                v.setEnabled(true);
                                error.printStackTrace(); //print the error in the console

                            }
                        });
                //register the receiver for this auction's main channel

                mAuctioneerReceiver = new AuctioneerReceiver(auction, (HomeActivity) parent.getContext());
                // Registered before subscribing, so messages from the main channel, rebroadcast as
                // "main" plus the id, already have a receiver.
                LocalBroadcastManager.getInstance(getContext()).registerReceiver(mAuctioneerReceiver,new IntentFilter("main"+auction.getAuctionId()));

                //Pubnub code to join the channel specific to this auction
                Callback Pubcall =new Callback() {
                    @Override
                    public void successCallback(String channel, Object message) {
                        Intent i=null;
                        // A name containing "main" is checked last, so it takes precedence over
                        // "chat" when both appear.
                        if(channel.contains("chat"))
                            i = new Intent("chat"+auction.getAuctionId());
                        if(channel.contains("main"))
                            i = new Intent("main"+auction.getAuctionId());
                        if(i!=null)
                            i.putExtra("message", (message.toString()));
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(i);
                    }

                    @Override
                    public void connectCallback(String channel,Object message){
                        //only on connectMain
                        if(channel.equals("topic_main_"+auction.getAuctionId()))
                            SingleQueue.getInstance(getContext()).addToRequestQueue(auctionRequest);
                    }
                };
                // Chat and main are subscribed separately with the same callback; if subscribe
                // throws, the join request is never queued.
                try {
                    ((System)getContext()).getPubNub().subscribe(new String[] { "topic_chat_"+auction.getAuctionId() }, Pubcall);
                    ((System)getContext()).getPubNub().subscribe(new String[] { "topic_main_"+auction.getAuctionId() }, Pubcall);

                } catch (PubnubException e) {
                    e.printStackTrace();
                }

            }

        });


        return convertView;
    }

}
