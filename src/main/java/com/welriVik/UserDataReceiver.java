package com.welriVik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver that tells the registered IUserData to refresh its user data
 * whenever a broadcast is received.
 */
public class UserDataReceiver extends BroadcastReceiver {
	private IUserData mFragment;
	
	/**
	 * @param frg Fragment object requesting for User Data
	 */
	public UserDataReceiver(IUserData frg){
		mFragment = frg;
	}
	public UserDataReceiver() {
	}
	
	@Override
	public void onReceive(Context context,Intent intent){
		// Requires the one-argument constructor. The empty constructor leaves mFragment null.
		mFragment.updateUserData();
	}
}
