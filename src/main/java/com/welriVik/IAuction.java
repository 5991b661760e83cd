/*
 * Exposes an auction ListView and its adapter, refreshed by auction id and list number.
 */
package com.welriVik;

import android.content.Context;
import android.widget.ListView;

public interface IAuction{
	public AuctionsAdapter getAdapter();
	public ListView getAuctionList();	
	public void actualize_adapter(Context context,int auction_id, int list);
}
