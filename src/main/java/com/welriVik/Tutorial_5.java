/*
 * Shows the fifth and final tutorial page: tapping im1 returns to Tutorial_4, while tapping
 * tutorial_next opens no further page and only shows a long "Tutorial Completed" toast. As on the
 * other pages, an App Indexing view action is started in onStart on a freshly connected client. It
 * is ended in onStop just before disconnecting.
 */
package com.welriVik;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

public class Tutorial_5 extends Activity {
	private GoogleApiClient client;
	ImageView i;
	TextView next;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial_page_5);
		i=(ImageView)findViewById(R.id.im1);
		i.setOnClickListener(new View.OnClickListener() {  

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Tutorial_5.this, Tutorial_4.class);
                // CLEAR_TOP closes this page and anything else above Tutorial_4 when Tutorial_4 is
                // already in the task.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
		next=(TextView)findViewById(R.id.tutorial_next);
		next.setOnClickListener(new View.OnClickListener() {  

            @Override
            public void onClick(View v) {
                // The toast leaves the user on this page; nothing is finished or started.
                Toast.makeText(Tutorial_5.this,"Tutorial Completed",Toast.LENGTH_LONG).show();
            }
        });
		// Created once per activity instance and reused by each onStart/onStop pair.
		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
	}
	
	 @Override
	    public void onStart() {
	        super.onStart();

	        // Report the start of this screen's view to the App Indexing API
	        client.connect();
	        Action viewAction = Action.newAction(
	                Action.TYPE_VIEW,
	                "BuyCredits Page",
	                Uri.parse("http://host/path"),
	                Uri.parse("android-app://com.welrivik/http/host/path")
	        );
	        AppIndex.AppIndexApi.start(client, viewAction);
	    }

	    @Override
	    public void onStop() {
	        super.onStop();

	        // Report the end of this screen's view to the App Indexing API
	        Action viewAction = Action.newAction(
	                Action.TYPE_VIEW,
	                "BuyCredits Page",
	                Uri.parse("http://host/path"),
	                Uri.parse("android-app://com.welrivik/http/host/path")
	        );
	        AppIndex.AppIndexApi.end(client, viewAction);
	        // Disconnect comes last, after the end call has been handed the connected client.
	        client.disconnect();
	    }

}
