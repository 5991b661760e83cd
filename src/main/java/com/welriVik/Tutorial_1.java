/*
 * First page of a tutorial built from separate activities: the im1 image closes it and the next
 * label opens Tutorial_2. It also reports a view action to the app-indexing API, connecting its
 * client and starting the action in onStart, then ending the action and disconnecting in onStop.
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

public class Tutorial_1 extends Activity {
	ImageView i;
    TextView next;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial_page_1);	
		i = (ImageView) findViewById(R.id.im1);
		i.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        next = (TextView) findViewById(R.id.tutorial_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Tutorial_1.this, Tutorial_2.class);
                // If Tutorial_2 is already in the task, the activities above it are closed instead
                // of another copy being stacked on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        // Built here because onStart, which always follows onCreate, connects it.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();


	}

    private GoogleApiClient client;
    @Override
    public void onStart() {
        super.onStart();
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
        // Rebuilt with the same values as in onStart so that end closes the action start opened.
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
