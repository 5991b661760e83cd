/*
 * Second tutorial page: im1 goes back to Tutorial_1, the next label opens Tutorial_3, and three
 * text views get colored words with token and credit icons placed inside the text. Its
 * app-indexing client follows the same cycle as Tutorial_1's: built in onCreate, connected with a
 * started view action in onStart, action ended and client disconnected in onStop. The strings and
 * span offsets match those TutorialFragment uses for the same layout.
 */
package com.welriVik;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

public class Tutorial_2 extends Activity {
    ImageView i;
    TextView next;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_page_2);
        i = (ImageView) findViewById(R.id.im1);
        i.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Tutorial_2.this, Tutorial_1.class);
                // When Tutorial_1 is below in the task, CLEAR_TOP closes this activity and any
                // others above it instead of stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        next = (TextView) findViewById(R.id.tutorial_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Tutorial_2.this, Tutorial_3.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        // Each text breaks onto two lines; the trailing spaces are there to be replaced by icons,
        // so every character counts toward the offsets below.
        String text_1 = "You can join Virtual Auctions to \n" +"  play for Tokens  ";
        String text_2 = "Or you can buy more iBidCredits  \n" +" and play for real prizes. ";
        String text_3 = "Or convert Tokens  \n" +"to iBidCredits ";
        ImageSpan token_img = new ImageSpan(getApplicationContext(), R.drawable.ic_tokens_30);
        ImageSpan credits_img = new ImageSpan(getApplicationContext(), R.drawable.ic_credits_30);
        Spannable span= new SpannableString(text_1);
        Spannable span1= new SpannableString(text_2);
        Spannable span2= new SpannableString(text_3);
        // For text_1 the first line with its break takes 34 characters and "  play for " 11 more,
        // so "Tokens" starts at 45 and ends before 51, and the space at 51 becomes the token icon.
        span.setSpan(new ForegroundColorSpan(Color.argb(255, 51, 176, 204)), 45, 51, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(token_img, 51, 52, 0);
        // In text_2 "Or you can buy more" ends at 18, so 19 to 31 cover the space, "iBidCredits"
        // and the space after it; index 32, the next space, holds the credits icon.
        span1.setSpan(new ForegroundColorSpan(Color.argb(255, 204, 51, 51)), 19, 32, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span1.setSpan(credits_img, 32, 33, 0);
        // In text_3 "Tokens" runs 11 to 16, the token icon spans the space and line break at 18
        // and 19, and "iBidCredits" at 23 to 33 is followed by the credits icon at 34.
        span2.setSpan(new ForegroundColorSpan(Color.argb(255, 51, 176, 204)), 11, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span2.setSpan(token_img, 18,20,0);
        span2.setSpan(new ForegroundColorSpan(Color.argb(255, 204, 51, 51)), 23, 34, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span2.setSpan(credits_img, 34, 35, 0);
        ((TextView)findViewById(R.id.tutorial_text_1)).setText(span);
        ((TextView)findViewById(R.id.tutorial_text_2)).setText(span1);
        ((TextView)findViewById(R.id.tutorial_text_3)).setText(span2);
        // Built at the end of onCreate; onStart relies on it being set.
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
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "BuyCredits Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.welrivik/http/host/path")
        );
        // Ends the action with the same values started in onStart, then disconnects.
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }
}
