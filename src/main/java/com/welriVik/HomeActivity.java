/*
 * Hosts the app's main screen: four tab fragments stacked in one container, of which
 * changeFragment leaves exactly one visible, picked by the index constants below. onCreate sends
 * the user to LoginActivity when the application object reports no login, and wires the four tab
 * layouts to recolour their icons and labels and switch tabs. It also subscribes to two Pubnub
 * channels, whose messages are stored and re-broadcast locally under the action "auctions", and
 * starts ClockService. The selected tab survives recreation through the "tab" bundle key and is
 * applied in onResume, which also shows any queued finished-auction dialogs.
 */
package com.welriVik;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.pubnub.api.Callback;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends ActionBarActivity {
		
	/**
	 * HOME_INDEX to BIDDING_INDEX are positions in both mFragments and mTabIds, so they must match
	 * the order in which onCreate adds fragments and selector ids.
	 */
	public static final int NO_INDEX = -1;
	public static final int HOME_INDEX = 0;
	public static final int AUCTIONS_INDEX = 1;
	public static final int RESERVE_INDEX = 2;
	public static final int BIDDING_INDEX = 3;
	
	/**
	 * Tab bar found under the layout id pager; adjustTabBarWidth widens its tab views, and
	 * changeFragment keeps its current tab equal to mShownFragment.
	 */
	private TabWidget mTabBar;
	
	/**
	 * Selector view ids in tab-index order; deselectTabs clears all of them and changeFragment
	 * selects one.
	 */
	private ArrayList<Integer> mTabIds = new ArrayList<Integer>();
	
	/**
	 * The four tab fragments in tab-index order, filled once in onCreate; getGeneralFragments and
	 * getTabs return this same live list.
	 */
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	public List<Fragment> getGeneralFragments(){
		return mFragments;
	}
	/**
	 * Index of the visible tab; onSaveInstanceState stores it under "tab" and onResume reapplies
	 * it.
	 */
	private int mShownFragment;
	
	/**
	 * Dialogs waiting to be shown; onResume shows every queued dialog and removes it from this
	 * list.
	 */
	private List<AuctionFinishedDialog> mFinished_Auctions = new ArrayList<AuctionFinishedDialog>();	
	
	/**
	 * Text of each Pubnub message received on either subscribed channel, appended in arrival
	 * order.
	 */
	private List<String> mPubnubMessages= new ArrayList<String>();
	
	/** Client for the App Indexing API. */
	private GoogleApiClient client;

	/**
	 * Receives the "auctions" broadcasts that the Pubnub callbacks send; registered in onCreate
	 * and unregistered in onDestroy.
	 */
	private PubnubReceiver pubnubReceiver;

	/**
	 * Built once in onCreate; its OK button reopens LoginActivity with request code 0, so a login
	 * that does not return RESULT_OK finishes this activity.
	 */
	public Dialog pubnubDialog;

	/** Pubnub calls back on its own thread; the dialog must be shown on the main thread. */
	private final Runnable showPubnubDialog = new Runnable() {
		public void run() {
			pubnubDialog.show();
		}
	};
	
    ImageView reserve_button;
    ImageView bidding_button;
    ImageView auctions_button;
    ImageView home_button;
    
    TextView home_text;
    TextView bidding_text;
    TextView reserve_text;
    TextView auction_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.activity_home);
		
		reserve_button = (ImageView)this.findViewById(R.id.reserve_button);
		bidding_button = (ImageView)this.findViewById(R.id.bidding_button);
	    auctions_button = (ImageView)this.findViewById(R.id.auctions_button);
	    home_button = (ImageView)this.findViewById(R.id.home_button);
	    
	    home_text = (TextView)this.findViewById(R.id.home_text);
	    bidding_text = (TextView)this.findViewById(R.id.bidding_text);
	    reserve_text = (TextView)this.findViewById(R.id.reserve_text);
	    auction_text = (TextView)this.findViewById(R.id.auctions_text);
		
		// Request code 0 routes the login result to onActivityResult. The rest of onCreate still
		// runs while login is open.
		if (!((System)this.getApplication()).isLogged()){
			Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);			
			startActivityForResult(loginIntent, 0);
		}

		ActionBar actionBar = getSupportActionBar();

		actionBar.setDisplayHomeAsUpEnabled(true);		
		actionBar.setHomeButtonEnabled(true);
		// The action bar is configured and then hidden, so the custom tab layouts below are the
		// visible navigation.
		actionBar.hide();
		
		mTabBar = (TabWidget)findViewById(R.id.pager);
		mTabBar.setStripEnabled(false);
		mTabBar.addOnLayoutChangeListener(new View.OnLayoutChangeListener(){
			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				// The listener runs on every layout pass, and adjustTabBarWidth asks for another
				// one, so only a change of the bar's width adjusts the tabs.
				if (right - left != oldRight - oldLeft)
					adjustTabBarWidth();
			}
		});
		
		/** The IDs of the selector tab views. */
		mTabIds.add(R.id.home_selector);
		mTabIds.add(R.id.auctions_selector);
		mTabIds.add(R.id.reserve_selector);
		mTabIds.add(R.id.bidding_selector);
		
		// Each tab layout's listener shows its own blue icon and sky_blue label, resets the other
		// three to the plain icon and the hash colour, and then switches tab. The four listeners
		// differ only in which tab they highlight.
		findViewById(R.id.auctions_layout).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				
				reserve_button.setImageResource(R.drawable.ic_reserve);
				auctions_button.setImageResource(R.drawable.ic_auctions_blue);
				home_button.setImageResource(R.drawable.ic_home);
				bidding_button.setImageResource(R.drawable.ic_bid);
				
				auction_text.setTextColor(getResources().getColor(R.color.sky_blue));
				reserve_text.setTextColor(getResources().getColor(R.color.hash));
				bidding_text.setTextColor(getResources().getColor(R.color.hash));
				home_text.setTextColor(getResources().getColor(R.color.hash));				
				
				goAuctions();
			}
		});
		
		
		findViewById(R.id.reserve_layout).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				
				reserve_button.setImageResource(R.drawable.ic_reserve_blue);
				auctions_button.setImageResource(R.drawable.ic_auctions);
				home_button.setImageResource(R.drawable.ic_home);
				bidding_button.setImageResource(R.drawable.ic_bid);
				
				auction_text.setTextColor(getResources().getColor(R.color.hash));
				reserve_text.setTextColor(getResources().getColor(R.color.sky_blue));
				bidding_text.setTextColor(getResources().getColor(R.color.hash));
				home_text.setTextColor(getResources().getColor(R.color.hash));					
				
				goReserve();
			}
		});
		
		findViewById(R.id.home_layout).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				
				reserve_button.setImageResource(R.drawable.ic_reserve);
				auctions_button.setImageResource(R.drawable.ic_auctions);
				home_button.setImageResource(R.drawable.ic_home_new);
				bidding_button.setImageResource(R.drawable.ic_bid);
				
				auction_text.setTextColor(getResources().getColor(R.color.hash));
				reserve_text.setTextColor(getResources().getColor(R.color.hash));
				bidding_text.setTextColor(getResources().getColor(R.color.hash));
				home_text.setTextColor(getResources().getColor(R.color.sky_blue));				
				
				goHome();
			}
		});
		
		findViewById(R.id.bidding_layout).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				
				reserve_button.setImageResource(R.drawable.ic_reserve);
				auctions_button.setImageResource(R.drawable.ic_auctions);
				home_button.setImageResource(R.drawable.ic_home);
				bidding_button.setImageResource(R.drawable.ic_bid_blue);
				
				auction_text.setTextColor(getResources().getColor(R.color.hash));
				reserve_text.setTextColor(getResources().getColor(R.color.hash));
				bidding_text.setTextColor(getResources().getColor(R.color.sky_blue));
				home_text.setTextColor(getResources().getColor(R.color.hash));					
				
				goBidding();
			}
		});
		
		

		// The error dialog is built before subscribing because both the catch blocks and the
		// disconnect callbacks show it.
		AlertDialog.Builder dialogConstructor= new AlertDialog.Builder(this);
		dialogConstructor.setTitle("Messaging Error");
		dialogConstructor.setMessage("Error in the messaging system, please log back to the app.");
		dialogConstructor.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				dialog.dismiss();			
				startActivityForResult(new Intent(getApplicationContext(), LoginActivity.class), 0);	
			}
		});
		pubnubDialog = dialogConstructor.create();
		
		
		
		// For topic_main, each message is added to mPubnubMessages and rebroadcast as a local
		// Intent with action "auctions" and the text under the extra "message", where
		// pubnubReceiver picks it up. A disconnect posts showPubnubDialog to the UI thread. An
		// exception from subscribe itself shows the dialog directly, since onCreate already runs
		// on the main thread.
		try {
			((System)this.getApplicationContext()).getPubNub().subscribe("topic_main", new Callback() {
				@Override
				public void successCallback(String channel, Object message) {
					
					mPubnubMessages.add(message.toString());
					
					Intent pub = new Intent("auctions");
					pub.putExtra("message", message.toString());
		    		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(pub);
				}

				@Override
				public void disconnectCallback(String channel, Object message) {
					runOnUiThread(showPubnubDialog);
				}			
			});
			} catch (Exception e) {
				pubnubDialog.show();
			}
		
		// topic_main_aux gets the same handling. Both channels feed the same list and the same
		// broadcast action, and the Intent carries no channel name, so receivers cannot tell the
		// channels apart.
		try {			
			((System)this.getApplicationContext()).getPubNub().subscribe("topic_main_aux", new Callback() {
				@Override
				public void successCallback(String channel, Object message) {
					
					mPubnubMessages.add(message.toString());
					
					Intent pub = new Intent("auctions");
					pub.putExtra("message", message.toString());
		    		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(pub);
				}

				@Override
				public void disconnectCallback(String channel, Object message) {
					runOnUiThread(showPubnubDialog);
				}		
			});
		} catch (Exception e) {
			pubnubDialog.show();
		}
		
		// startService on a service that is already running only delivers another start request to
		// it.
		startService(new Intent(getApplicationContext(), ClockService.class));
		
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		
		// Fragments that the manager restored from a previous instance are removed in this same
		// transaction. After recreation, only the four new fragments below remain in the
		// container. getFragments may give null when none exist, hence the check.
		List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
		if (fragmentList != null){
			for (int i=0;i<fragmentList.size();++i){
				t.remove(fragmentList.get(i));
			}
		}
		
		// The order must match the index constants: HOME 0, AUCTIONS 1, RESERVE 2, BIDDING 3.
		mFragments.add(new HomeFragment());
		mFragments.add(new AuctionsGeneralFragment());
		mFragments.add(new ReserveGeneralFragment());
		mFragments.add(new BiddingGeneralFragment());
		
		// All four fragments share one container; changeFragment later hides every fragment but
		// the selected one.
		t.add(R.id.content_scroll_view, mFragments.get(HOME_INDEX));
		t.add(R.id.content_scroll_view, mFragments.get(AUCTIONS_INDEX));
		t.add(R.id.content_scroll_view, mFragments.get(RESERVE_INDEX));
		t.add(R.id.content_scroll_view, mFragments.get(BIDDING_INDEX));
		
		t.commit();		
		
		// Only the index is restored here; onResume applies it through changeFragment. For
		// example, a saved 2 reopens the reserve tab.
		if (savedInstanceState != null){
			mShownFragment = savedInstanceState.getInt("tab", HOME_INDEX);				
		}else{
			mShownFragment = HOME_INDEX;	
		}	
		
		// The receiver is registered with the application-context LocalBroadcastManager, the same
		// instance the Pubnub callbacks broadcast through.
		pubnubReceiver = new PubnubReceiver(this);
		LocalBroadcastManager.getInstance(this.getApplicationContext()).registerReceiver(pubnubReceiver, new IntentFilter("auctions"));
		
		// Connected in onStart and disconnected in onStop, around the App Indexing view action.
		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		  // Both login launches use request code 0, so any result other than RESULT_OK, including
		  // backing out, closes the home screen.
		  if(requestCode==0){
		    if(resultCode!=RESULT_OK){
		      finish();
		    }
		  }
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Known menu items open their activity and report the item as handled; any other id is
	    // passed to the superclass.
	    boolean ret = true;
	    switch (item.getItemId()){
	    	case (R.id.tutorial):
	    		startActivity(new Intent(this.getApplicationContext(), TutorialActivity.class));
	    		break;
	    	case (R.id.winners):
	    		startActivity(new Intent(this.getApplicationContext(), Winners.class));
	    		break;
	    	case (R.id.categories):
	    		startActivity(new Intent(this.getApplicationContext(), ActivityCategories.class));
	    		break;
	    	default:
	    		ret = super.onOptionsItemSelected(item);
	    }
	    return ret;
	    
	}
	
	@Override
	protected void onResume(){
		super.onResume();	
			
		// Reapplying mShownFragment here covers both the first start, on home, and recreation.
		changeFragment(mShownFragment);		
		
		// The loop iterates over a copy, so removing each dialog from the live list does not
		// disturb it. Each dialog is shown under the tag ItemDialog, which onSaveInstanceState
		// looks up.
		for (AuctionFinishedDialog d:new ArrayList<AuctionFinishedDialog>(getFinished_Auctions())){
			getFinished_Auctions().remove(d);
			d.show(getFragmentManager(), "ItemDialog");
		}
		
		// Hides the progress bar once the application holds at least one token auction or credit
		// auction. With both lists empty, the bar stays as the layout set it.
		if (this.findViewById(R.id.progressBar) != null && ((((System)getApplicationContext()).getAuction_token_list().size() > 0) || (((System)getApplicationContext()).getAuction_credit_list().size() > 0)))
			this.findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// The "tab" key is read back in onCreate. The ItemDialog fragment is removed before the
		// superclass saves state.
		savedInstanceState.putInt("tab", mShownFragment);
		android.app.Fragment itemDialogFragment = getFragmentManager().findFragmentByTag("ItemDialog");
		
		if (itemDialogFragment != null)
			getFragmentManager().beginTransaction().remove(itemDialogFragment).commit();
		
	    super.onSaveInstanceState(savedInstanceState);
	}		
	
	//////////////////////////// TABS METHODS
	/** Convenience accessor for the list of all tab fragments. */
	public List<Fragment> getTabs(){
		return mFragments;
	}
	
	/** Widens each tab by a quarter of the space the tab bar leaves free
	 * in the window.
	 * 
	 * This method is called on a layout change.
	 */
	public void adjustTabBarWidth(){
		// Example: a decor width of 1080 and a bar width of 800 give (1080-800)/4 = 70, added to
		// each tab. A bar wider than the window gives a negative share and narrows the tabs. The
		// width is increased rather than set, so each call adds again.
		int margin_size = (this.getWindow().getDecorView().getWidth()-mTabBar.getWidth())/4;
		
		for (int i=0;i<mTabBar.getTabCount();i++){
			View view = mTabBar.getChildTabViewAt(i);			
			// The cast holds because TabWidget is a LinearLayout, so its tab views carry
			// LinearLayout parameters.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
			params.width += margin_size;
			view.setLayoutParams(params);
			view.refreshDrawableState();
		}	
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_home, menu);
		return true;		
	}
	
	/**
	 * Convenience method for deselecting tabs and hiding fragments.
	 */
	private void deselectTabs(){
		// Clears all selector states and hides every fragment in one transaction, leaving
		// changeFragment to select and show the new tab.
		for (int i=0;i<mTabIds.size();i++){			
			findViewById(mTabIds.get(i)).setSelected(false);
		}
		
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		
		for (int i=0;i<mFragments.size();i++){
			t.hide(mFragments.get(i));
		}
		
		t.commit();
	}

	/**
	 * Changes the fragments to the given index. It is usually called from the tab click 
	 * callbacks of each tab, but it also has to be triggered when a fragment is restored.
	 * 
	 * @param index the tab to show
	 */
	public void changeFragment(int index){
		// mShownFragment is set first because the lines below and onSaveInstanceState read it. An
		// index outside 0 to 3 throws from the list lookups.
		mShownFragment = index;

		deselectTabs();
		
		mTabBar.setCurrentTab(mShownFragment);
				
		
		findViewById(mTabIds.get(mShownFragment)).setSelected(true);
		
		// This show is committed after the hide transaction from deselectTabs. Pending
		// transactions run in commit order, so the chosen fragment ends up visible.
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		t.show(mFragments.get(mShownFragment));
		t.commit();
	}
	
	public void goHome(){
		changeFragment(HomeActivity.HOME_INDEX);
	}
	
	public void goAuctions(){
		changeFragment(HomeActivity.AUCTIONS_INDEX);
	}
	
	/**
	 * changeFragment runs first, so mShownFragment is RESERVE_INDEX and the cast reaches the
	 * ReserveGeneralFragment at that position.
	 */
	public void goReserve(){
		changeFragment(HomeActivity.RESERVE_INDEX);
		((ReserveGeneralFragment) mFragments.get(mShownFragment)).updateNewAuctionCounter(-1);	
	}
	
	public void goBidding(){		
		// As in goReserve, the cast relies on BIDDING_INDEX holding the BiddingGeneralFragment.
		changeFragment(HomeActivity.BIDDING_INDEX);
		((BiddingGeneralFragment) mFragments.get(mShownFragment)).updateNewAuctionCounter(-1);			
	}
		
	/**
	 * Returns the live list; dialogs that callers add are shown and removed on the next onResume.
	 */
	public List<AuctionFinishedDialog> getFinished_Auctions(){
		return mFinished_Auctions;
	}
	
	/**
	 * Live list of every received Pubnub message text.
	 */
	public List<String> getPubnub_Messages(){
		return mPubnubMessages;
	}	
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Unregisters the receiver that onCreate registered with the same application-context
		// manager.
		LocalBroadcastManager.getInstance(this.getApplicationContext()).unregisterReceiver(pubnubReceiver);
		
		((System)getApplicationContext()).getPubNub().unsubscribeAllChannels();
	}

	/**
	 * Starts the App Indexing view action.
	 */
	@Override
	public void onStart() {
	    super.onStart();
	    client.connect();
	    // onStop builds an equal action, so end matches this start.
	    Action viewAction = Action.newAction(
	            Action.TYPE_VIEW,
	            "Home Page",
	            Uri.parse("http://host/path"),
	            Uri.parse("android-app://com.welriVik/http/host/path")
	    );
	    AppIndex.AppIndexApi.start(client, viewAction);
	}

	/**
	 * Ends the App Indexing view action.
	 */
	@Override
	public void onStop() {
	    super.onStop();
	    Action viewAction = Action.newAction(
	            Action.TYPE_VIEW,
	            "Home Page",
	            Uri.parse("http://host/path"),
	            Uri.parse("android-app://com.welriVik/http/host/path")
	    );
	    // end runs before disconnect, while the client is still connected.
	    AppIndex.AppIndexApi.end(client, viewAction);
	    client.disconnect();
	}
}
