/*
 * An IntentService running on a worker named "PubnubService", whose intent handler is empty.
 */
package com.welriVik;

import android.app.IntentService;
import android.content.Intent;

public class PubnubService extends IntentService {

    public PubnubService() 
    {
      super("PubnubService");
    }

	@Override
	protected void onHandleIntent(Intent intent) 
	{
	}
}
