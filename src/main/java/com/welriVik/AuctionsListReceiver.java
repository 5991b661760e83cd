/*
 * Forwards each received broadcast to an IAuction, passing its "auction" and "list" int extras,
 * each -1 when absent, to actualize_adapter. It then hides the host activity's progressBar when
 * the target is a Fragment whose activity has one.
 */
package com.welriVik;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

public class AuctionsListReceiver extends BroadcastReceiver {

    IAuction fragment;
    
    public AuctionsListReceiver(IAuction frg)
    {
        this.fragment = frg;
    }

    @Override
    public void onReceive(Context context, Intent intent) 
    {    
        int auction_id = intent.getIntExtra("auction", -1);
        int list = intent.getIntExtra("list", -1);
        
        this.fragment.actualize_adapter(context, auction_id, list);
        
        // getActivity returns null once the fragment is detached, so the activity is checked
        // before its views are looked up.
        if(this.fragment instanceof Fragment)
        {
            Activity a = ((Fragment) this.fragment).getActivity();
            if(a != null && a.findViewById(R.id.progressBar) != null)
                a.findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
        }
    }
}
