/*
 * Shows a static help screen about tokens. A back image finishes the activity, and the "get free
 * tokens" button opens GetFacebookToken. onCreate fills four TextViews with fixed sentences whose
 * token and credit words are coloured and followed by icons. Nothing is loaded or changed after
 * setup.
 */
package com.welriVik;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class GetTokens extends Activity {
    ImageView backButton;
    Button get_free_tokens;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_tokens);
        backButton = (ImageView) findViewById(R.id.im1);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        get_free_tokens = (Button) findViewById(R.id.get_free_tokens);
        get_free_tokens.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent uses the application context rather than the activity.
                Intent intent = new Intent(GetTokens.this.getApplicationContext(), GetFacebookToken.class);
                startActivity(intent);
            }
        });

        // The trailing and inner space runs are placeholders for icons, and every span offset
        // below counts into these exact strings. Changing any wording means recounting them.
        String text_1 = "Invite FB friends\n to get more Tokens !   ";
        String text_2 = "Tokens    play in virtual auction games. ";
        String text_3 = "convert Tokens   into iBidCredits  \n to play in real auction ";
        String text_4 = "Inviting friends=5,000 more Tokens  ";
        // The same two ImageSpan objects are attached to several spannables, so the token icon
        // drawn in each text is one shared instance.
        ImageSpan token_img = new ImageSpan(getApplicationContext(), R.drawable.ic_tokens_30);
        ImageSpan credits_img = new ImageSpan(getApplicationContext(), R.drawable.ic_credits_30);
        Spannable span = new SpannableString(text_1);
        Spannable span1 = new SpannableString(text_2);
        Spannable span2 = new SpannableString(text_3);
        Spannable span3 = new SpannableString(text_4);


        // "Tokens" starts at 31 in the first text; the colour covers it and the following space,
        // and the last trailing space at 41 becomes the icon.
        span.setSpan(new ForegroundColorSpan(Color.argb(255,51,176,204)), 31, 38, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(token_img, 41, 42, 0);
        span1.setSpan(new ForegroundColorSpan(Color.argb(255,51,176,204)), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span1.setSpan(token_img, 7, 8, 0);
        span2.setSpan(new ForegroundColorSpan(Color.argb(255,51,176,204)), 8, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span2.setSpan(token_img, 15, 16, 0);
        span2.setSpan(new ForegroundColorSpan(Color.argb(255,204,51,51)), 21, 33, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span2.setSpan(credits_img, 34, 35, 0);
        // In "Inviting friends=5,000 more Tokens", "Tokens" runs from 28 to 33, so the colour
        // spans 28 to 34 and the second trailing space at 35 becomes the icon.
        span3.setSpan(new ForegroundColorSpan(Color.argb(255,51,176,204)), 28, 34, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span3.setSpan(token_img, 35, 36, 0);
        ((TextView) findViewById(R.id.tutorial_text_1)).setText(span);
        ((TextView) findViewById(R.id.tutorial_text_2)).setText(span1);
        ((TextView) findViewById(R.id.tutorial_text_3)).setText(span2);
        ((TextView) findViewById(R.id.tutorial_text_4)).setText(span3);
    }

}
