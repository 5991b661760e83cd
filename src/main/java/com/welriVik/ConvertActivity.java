/*
 * Shows a screen for turning the user's tokens into credits. Each onResume reloads the profile
 * from the application object and redraws the texts. updateText works out how many whole credits
 * the balance buys and binds the convert button to that count. The button either shows an alert
 * when the count is zero or sends a GET to the convertTokens endpoint. The response writes the new
 * balances into the profile and redraws the screen.
 */
package com.welriVik;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.TextAppearanceSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.domain.Profile;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ConvertActivity extends ActionBarActivity {
    /**
     * Reassigned on every onResume; updateText reads it and the request callback writes into it.
     */
    private Profile mUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        setContentView(R.layout.activity_convert);

    }

    @Override
    protected void onResume(){
        super.onResume();
        // updateText needs mUser to be set first, because it reads the token balance straight
        // away.
        this.mUser = ((System)getApplicationContext()).getUser_profile();
        updateText();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_empty, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    public void convertButtonClick(View v){
        // The member id goes into the path, so this needs mUser to be set, which onResume does
        // before any button can be bound.
        final String url = getString(R.string.site_url) + "/api/v1/member/convertTokens/" + this.mUser.getId() + "/";
        CustomRequest jsObjRequest = new CustomRequest(getApplicationContext(), Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject o) {

                // The fields are read one at a time. A missing or mistyped key stops the remaining
                // assignments, but the ones already made stay, and updateText still runs with the
                // partly updated profile.
                try {
                    mUser.setDisplay_name(o.getString("display_name"));
                    mUser.setActual_auctions(o.getInt("actual_auctions"));
                    mUser.setWon_auctions(o.getInt("won_auctions"));
                    mUser.setTokens_left(o.getInt("tokens_left"));
                    mUser.setBids_left(o.getInt("bids_left"));
                    mUser.setAccess_token(o.getString("access_token"));

                } catch (JSONException jsExc) {

                }
                updateText();

            }
        }, new Response.ErrorListener() {

            // A failed request changes nothing, and the screen keeps its previous values.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Add the request to the RequestQueue.
        SingleQueue.getInstance(this.getApplicationContext()).addToRequestQueue(jsObjRequest);
    }

    public void updateText(){
        // The runs of spaces are placeholders that the ImageSpans below replace with icons. Every
        // offset indexes into this exact literal: for example, "Tokens" fills 8 to 14 and the
        // space at 15 becomes the tokens icon. Editing the text means recounting all the offsets.
        String text = "Convert Tokens   to iBidCredits   \n 10.000 Tokens    = 1 iBidCredit  ";
        ImageSpan credits_img = new ImageSpan(getApplicationContext(), R.drawable.ic_credits);
        ImageSpan tokens_img = new ImageSpan(getApplicationContext(), R.drawable.ic_tokens);
        ImageSpan credits_img_1 = new ImageSpan(getApplicationContext(), R.drawable.ic_credits_30);
        ImageSpan tokens_img_2 = new ImageSpan(getApplicationContext(), R.drawable.ic_tokens_30);
        Spannable span = new SpannableString(text);

        // The colour 51,176,204 marks the token words and 204,51,51 marks the credit words, in
        // every text on this screen.
        span.setSpan(new ForegroundColorSpan(Color.argb(255,51,176,204)), 8, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Each ImageSpan covers exactly one placeholder character, which the icon draws in place
        // of.
        span.setSpan(tokens_img_2, 15, 16, 0);
        span.setSpan(new ForegroundColorSpan(Color.argb(255,204,51,51)), 20, 31, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(credits_img_1, 32, 33, 0);
        span.setSpan(new ForegroundColorSpan(Color.argb(255,51,176,204)), 42, 49, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ImageSpan(getApplicationContext(), R.drawable.ic_tokens_30), 50, 51, 0);
        span.setSpan(new ForegroundColorSpan(Color.argb(255,204,51,51)), 56, 67, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ImageSpan(getApplicationContext(), R.drawable.ic_credits_30), 67, 68, 0);
        ((TextView) findViewById(R.id.buy_credits_text)).setText(span);
        // Convert All my tokens

        int tokens = mUser.getTokens_left();
        // Integer division keeps only whole credits, and to_convert is the largest multiple of the
        // rate that is not above the balance. With a rate of 10000 and 25300 tokens, credits is 2,
        // to_convert is 20000, and 5300 tokens stay. The resource must parse as a non-zero
        // integer, or this line throws.
        final int credits = tokens/Integer.valueOf(getString(R.string.convert_rate));
        int to_convert = credits*Integer.valueOf(getString(R.string.convert_rate));
        // US grouping formats 25300 as "25,300", so the span offsets below depend on the formatted
        // length, not on the digit count.
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        text = "you have\n "+formatter.format(tokens)+"   \n tokens";
        Spannable span1 = new SpannableString(text);
        int numberLength = formatter.format(tokens).length();
        // Offset 10 is where the number starts, right after "you have", the newline and a space.
        // The icon goes on the second of the three spaces that follow the number.
        span1.setSpan(new TextAppearanceSpan("Arial",android.R.style.TextAppearance_DeviceDefault_Large,60, ColorStateList.valueOf(Color.BLACK),ColorStateList.valueOf(Color.BLACK)), 10,numberLength+10 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span1.setSpan(new ForegroundColorSpan(Color.argb(255, 51, 176, 204)), 10,numberLength+10 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span1.setSpan(tokens_img, numberLength+11, numberLength+12, 0);
        ((TextView) findViewById(R.id.all_tokens_text)).setText(span1);

        text = "Convert " + formatter.format(to_convert) + " Tokens    to " + formatter.format(credits) +" iBidCredits";
        Spannable span2 = new SpannableString(text);
        // The offsets in this text are worked out from the formatted lengths of both numbers, so
        // they move whenever the balances change.
        numberLength = formatter.format(to_convert).length();
        int totallength = numberLength + 19;
        totallength = formatter.format(credits).length()+totallength+1;
        span2.setSpan(new ForegroundColorSpan(Color.argb(255, 51, 176, 204)), numberLength+9,numberLength+16 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span2.setSpan(tokens_img, numberLength+14, numberLength+15, 0);
        span2.setSpan(new ForegroundColorSpan(Color.argb(255, 204, 51, 51)), totallength,totallength+13 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span2.setSpan(credits_img, totallength+13, totallength+14, 0);
        ((TextView)findViewById(R.id.text_1)).setText(span2);


        findViewById(R.id.convert_button).setEnabled(true);

        // The listener is replaced on every redraw and captures the credits value computed here,
        // so after a conversion response the button acts on the new balance.
        findViewById(R.id.convert_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no whole credit to gain, only an alert appears and no request is sent.
                if(credits == 0){
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ConvertActivity.this);
                    alertDialogBuilder.setMessage("You don't have enough Tokens");
                    alertDialogBuilder.setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.cancel();
                                }
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } else {
                    convertButtonClick(v);
                }

            }
        });
    }

    public void cancelButtonClick(View v){
        // Gives the same result as the back key, the default back behaviour of the superclass.
        super.onBackPressed();
    }


}
