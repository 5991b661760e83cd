/*
 * Shows the fourth tutorial page between Tutorial_3, reached from the im1 image, and Tutorial_5,
 * reached from the tutorial_next text. Each visit is reported to App Indexing: the client created
 * in onCreate connects and starts a view action in onStart, then ends that action and disconnects
 * in onStop.
 */
package com.welriVik;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

public class Tutorial_4 extends Activity {
	private GoogleApiClient client;
	ImageView i;
	TextView next;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial_page_4);
		i=(ImageView)findViewById(R.id.im1);
		i.setOnClickListener(new View.OnClickListener() {  

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Tutorial_4.this, Tutorial_3.class);
                // CLEAR_TOP means going back closes this page when Tutorial_3 is still lower in
                // the task, instead of adding a second Tutorial_3 on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
		next=(TextView)findViewById(R.id.tutorial_next);
		next.setOnClickListener(new View.OnClickListener() {  

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Tutorial_4.this, Tutorial_5.class);
                // Forward navigation uses the same flag; when Tutorial_5 is not yet in the task, a
                // new instance is simply pushed.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
	}
	 @Override
	    public void onStart() {
	        super.onStart();

	        // Report the start of this screen's view to the App Indexing API
	        client.connect();
	        // The action is built again in onStop with identical values, so the start and end
	        // calls describe the same view.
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
	        client.disconnect();
	    }

}
