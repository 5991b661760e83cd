/*
 * Handles a broadcast carrying a JSON-array message. When its first entry is a receiveChatMessage
 * for an auction found in the user's own or playing auctions, the chat message is stored at the
 * head of that auction's list. The list's ChatAdapter is then rebuilt over that auction's
 * messages, but only while the chatLoader view beside the list is invisible.
 */
package com.welriVik;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.domain.Auction;
import com.domain.ChatMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatReceiver extends BroadcastReceiver {
	private ChatAdapter mAdapter;
	private ListView chatList;
	private HomeActivity activity;


	public ChatReceiver(){

	}

	public ChatReceiver(ChatAdapter adapter, ListView chat_list ,Activity home) {
		mAdapter = adapter;
		activity = (HomeActivity)home;
		chatList = chat_list;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// Only the first element of the array is read; any others are ignored.
			JSONObject ms_obj = new JSONArray(intent.getStringExtra("message")).getJSONObject(0);
			String method = ms_obj.getString("method");

			JSONObject data = ms_obj.getJSONObject("data");

			// Own auctions are searched first, then playing auctions, both by the id in data.
			Auction auction = ((System)context).getMy_auctions().get(data.getString("id"));

			if(auction == null){
				auction = ((System)context).getPlayingAuctions().get(data.getString("id"));
			}


			
			// A message for an auction in neither map is not stored.
			if (method.equals("receiveChatMessage") && auction != null) {
				ChatMessage chat_message = Auction.parseChatMessage(data);
				
				// A message without its own date takes the envelope's timestamp.
				if(chat_message.getDate() == null){
					chat_message.setDate(Auction.parseDate(ms_obj.getString("timestamp")));
				}
				// Inserting at index 0 keeps the newest message first.
				auction.getMessages().add(0,chat_message);
			}

			try {
				// refresh the list only once the chat has finished loading
				if (((View) chatList.getParent()).findViewById(R.id.chatLoader).getVisibility() 
						== View.INVISIBLE) {
					// When no auction was found this throws NullPointerException, caught below,
					// and the list is left as it was.
					mAdapter = new ChatAdapter(context, auction.getMessages(), activity);
					chatList.setAdapter(mAdapter);
					chatList.refreshDrawableState();
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


}
