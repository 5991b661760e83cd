/*
 * Renders auction chat messages as list rows, choosing per message between an auctioneer bubble,
 * the current user's outgoing bubble and another member's incoming bubble. The message list given
 * to the constructor is kept and read directly by getItem. getView compares each message's
 * facebookId with the facebook id in the application's user profile to find the user's own
 * messages. Rows are recycled, so each branch sets the visibility of both bubble layouts.
 */
package com.welriVik;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.domain.IAuctionMessage;

import java.util.List;

public class ChatAdapter extends ArrayAdapter<IAuctionMessage> {

    private LayoutInflater inflater;
    /**
     * Kept as the same list handed to super, so additions to it show up once the adapter is
     * notified or rebuilt.
     */
    private List<IAuctionMessage> messages;
    private Activity activity;

    @Override
    public IAuctionMessage getItem(int position) {
        return messages.get(position);
    }

    public ChatAdapter(Context context, List<IAuctionMessage> objects, Activity host) {
        super(context, R.layout.chat_adapter, objects);
        this.messages = objects;
        this.activity = host;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Created lazily on the first getView and reused for each later row.
        if (inflater == null) {
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        if (convertView == null) {
            // A recycled convertView still holds its previous message's state, which is why each
            // branch below resets the bubble visibilities.
            convertView = inflater.inflate(R.layout.chat_adapter, null);
        }

        TextView member_name = (TextView) convertView.findViewById(R.id.member_name);
        TextView txt_message_in = (TextView) convertView.findViewById(R.id.text_chat_incoming);
        ImageView member_picture = (ImageView) convertView.findViewById(R.id.member_picture);
        ImageView auctioneer_image = (ImageView) convertView.findViewById(R.id.auctioneer_picture);
        RelativeLayout layout_incoming = (RelativeLayout) convertView.findViewById(R.id.layoutMessage);

        if(getItem(position).getMessageType().equals("Auctioneer")){
            convertView.findViewById(R.id.layoutOut).setVisibility(View.INVISIBLE);
            convertView.findViewById(R.id.layoutIn).setVisibility(View.VISIBLE);

            // Auctioneer messages carry HTML; fromHtml parses it and toString keeps only the text,
            // so tags and entities disappear and no styling is shown.
            String msg = Html.fromHtml(getItem(position).getMessage()).toString();

            txt_message_in.setText(msg);
            txt_message_in.setTextColor(Color.WHITE);

            layout_incoming.setBackground(getContext().getResources().
                    getDrawable(R.drawable.bg_chat_auctioneer));

            auctioneer_image.setVisibility(View.VISIBLE);
            member_picture.setVisibility(View.INVISIBLE);

        }else{
            // A message whose facebookId equals the logged-in user's profile id is drawn as
            // outgoing; any other non-auctioneer message is incoming.
            if(getItem(position).facebookId().
                    equals(	((System)getContext().getApplicationContext()).getUser_profile().getFacebook_id())){
                convertView.findViewById(R.id.layoutOut).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.layoutIn).setVisibility(View.INVISIBLE);

                TextView txt_message_out = (TextView) convertView.findViewById(R.id.text_chat_outgoing);
                txt_message_out.setText(getItem(position).getMessage());
                txt_message_out.setTextColor(Color.BLACK);
            }
            else{
                convertView.findViewById(R.id.layoutOut).setVisibility(View.INVISIBLE);
                convertView.findViewById(R.id.layoutIn).setVisibility(View.VISIBLE);

                txt_message_in.setText(getItem(position).getMessage());

                // The background is set again because a recycled row may still carry the
                // auctioneer background.
                layout_incoming.setBackground(getContext().getResources().
                        getDrawable(R.drawable.bg_chat_incoming));

                txt_message_in.setTextColor(Color.BLACK);

                auctioneer_image.setVisibility(View.INVISIBLE);
                member_picture.setVisibility(View.VISIBLE);
            }
        }

        // The null check lets layouts without a member_name view still render.
        if(member_name != null){
            member_name.setText(getItem(position).getMemberDisplayName());
        }

        // The same member_picture view is read as a NetworkImageView so it loads the profile
        // picture URL through the shared image loader; this runs for auctioneer rows too, where
        // the picture is hidden.
        NetworkImageView member_img = (NetworkImageView) convertView.findViewById(R.id.member_picture);

        if (member_img != null) {
            member_img.setImageUrl(getItem(position).getProfilePicture(),
                    SingleQueue.getImageLoader(getContext()));
        }

        return convertView;
    }
}
