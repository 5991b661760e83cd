/*
 * Dialog fragment that reports the end of an auction. It shows the item's name as title, its
 * picture, a green or red background for won or lost, and a message chosen by the auction's bid
 * type. The auction and the outcome are handed in through newInstance. Pressing OK removes the
 * auction from the application's playing auctions and broadcasts an "auctionsList" intent carrying
 * its id with list -1, then dismisses.
 */
package com.welriVik;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.domain.Auction;

public class AuctionFinishedDialog extends DialogFragment{

    private Auction mAuction;
    private Boolean mWon;

    /**
     * Both values are stored in fields only, not in the fragment's arguments. won must not be
     * null, since onCreateDialog unboxes it.
     */
    public static AuctionFinishedDialog newInstance(Auction auction, Boolean won) {
        AuctionFinishedDialog frag = new AuctionFinishedDialog();
        frag.mAuction = auction;
        frag.mWon = won;
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        Dialog dialog;

        // The fields are not kept in saved state, so on a restore this branch skips them and
        // returns the base Dialog.
        if(savedInstanceState==null) {
            AlertDialog.Builder dBuilder = new AlertDialog.Builder(getActivity());
            dBuilder.setTitle(mAuction.getItem().getName());
            dBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((System)getActivity().getApplicationContext()).getPlayingAuctions().remove(""+mAuction.getAuctionId());
                    // The map is keyed by the id as a string, the same form AuctionScheduleService
                    // uses to look auctions up.
                    Intent in = new Intent("auctionsList");
                    in.putExtra("auction", mAuction.getAuctionId());
                    in.putExtra("list", -1);
                    LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(in);

                    dialog.dismiss();
                }
            });

            View content = getActivity().getLayoutInflater().inflate(R.layout.auction_finished_dialog,null);

            // The picture is loaded through the shared image loader, and only when the item has an
            // image URL.
            if(mAuction.getItem().getItemImage() != null){
                ((NetworkImageView) content.findViewById(R.id.item_picture))
                        .setImageUrl(mAuction.getItem().getItemImage(),
                                SingleQueue.getImageLoader(getActivity().getApplicationContext()));
            }

            // mWon picks the won_green or lost_red background for the wrapper view.
            if(mWon){
                content.findViewById(R.id.auction_finished_wrapper).setBackground(getResources().getDrawable(R.color.won_green));

                // A bid type of "bid" shows the winning price after the detail text; any other
                // type shows the item's retail price.
                if (mAuction.getBid_type().equals("bid")){
                    ((TextView)content.findViewById(R.id.auction_finished_text)).setText(getString(R.string.credit_auction_won));
                    ((TextView)content.findViewById(R.id.auction_finished_details)).setText(
                            getString(R.string.credit_auction_won_detail)+
                            mAuction.getWon_price()
                    );

                }else{
                    ((TextView)content.findViewById(R.id.auction_finished_text)).setText(getString(R.string.token_auction_won));
                    ((TextView)content.findViewById(R.id.auction_finished_details)).setText(
                            getString(R.string.token_auction_won_detail)+
                            mAuction.getItem().getRetail_price()
                    );
                }

            }else{
                content.findViewById(R.id.auction_finished_wrapper).setBackground(getResources().getDrawable(R.color.lost_red));

                if (mAuction.getBid_type().equals("bid")){
                    ((TextView)content.findViewById(R.id.auction_finished_text)).setText(getString(R.string.credit_auction_lost));
                    ((TextView)content.findViewById(R.id.auction_finished_details)).setText(
                            getString(R.string.credit_auction_won_detail)+
                            mAuction.getWon_price()
                    );
                }else{
                    ((TextView)content.findViewById(R.id.auction_finished_text)).setText(getString(R.string.token_auction_lost));
                    ((TextView)content.findViewById(R.id.auction_finished_details)).setText(
                            getString(R.string.token_auction_lost_detail) +
                            mAuction.getItem().getRetail_price()
                    );
                }
            }
            dBuilder.setView(content);

            dialog = dBuilder.create();
        }else{
            dialog = super.onCreateDialog(savedInstanceState);
        }
        return dialog;
    }
}
