/*
 * Offers ways to earn free tokens through Facebook. Cancel finishes the activity, "like" opens a
 * Facebook page in a browser, "share" presents a native share dialog for the shareLink resource,
 * and "invite" shows a requests web dialog using the session held by the application object. The
 * invite result is reported with a toast. The two interface callbacks have empty bodies, so this
 * screen ignores push messages and user-data updates. onCreate also draws the promo text with
 * coloured words and icons.
 */
package com.welriVik;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;

public class GetFacebookToken extends ActionBarActivity implements IPubnubParse, IUserData {
    ActionBar actionBar;
    Button invite,share_token,like,cncl;
    public FacebookDialog mShareDialog;
    public WebDialog mFacebookInviteDialog;

    /**
     * Created with no session callback, so it only holds the pending share dialog call handed to
     * it below.
     */
    private UiLifecycleHelper uiHelper;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_facebook_token);
        uiHelper = new UiLifecycleHelper(this, null);
        actionBar = getSupportActionBar();
        actionBar.hide();
        invite = (Button) findViewById(R.id.invite);
        share_token = (Button) findViewById(R.id.share);
        like = (Button) findViewById(R.id.like);
        cncl = (Button) findViewById(R.id.cancel_buttons);
        cncl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "http://www.facebook.com/examplegamesstudio";
                // ACTION_VIEW with an http URI lets the system choose a browser or another app
                // that handles the link.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);

            }
        });

        share_token.setOnClickListener(new View.OnClickListener() {
             @Override
            public void onClick(View view) {
                 mShareDialog = new FacebookDialog.ShareDialogBuilder(GetFacebookToken.this)
                         .setLink(getString(R.string.shareLink))
                         .build();

                 // present() launches the share dialog and returns its pending call, which
                 // uiHelper keeps track of.
                 uiHelper.trackPendingDialogCall(mShareDialog.present());
             }
          });

        invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle params = new Bundle();
                params.putString("message", "Come play iBid, it's great!");
                params.putString("title", "Invite your friends");

                // The session comes from the application object; the dialog is built with it when
                // the button is pressed.
                mFacebookInviteDialog = (new WebDialog.RequestsDialogBuilder(GetFacebookToken.this,
                        ((System) GetFacebookToken.this.getApplicationContext()).getActive_session(),
                        params))
                        .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                            @Override
                            public void onComplete(Bundle values, FacebookException error) {
                                // Only cancellation gets a toast; any other FacebookException
                                // closes the dialog silently.
                                if (error != null) {
                                    if (error instanceof FacebookOperationCanceledException) {
                                        Toast.makeText(getApplicationContext(),
                                                "Request cancelled",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // A "request" id in the result means invitations went out. If
                                    // it is missing, the user closed the dialog without sending,
                                    // which counts as cancelled.
                                    final String requestId = values.getString("request");
                                    if (requestId != null) {


                                        Toast.makeText(getApplicationContext(),
                                                "Request sent",
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getApplicationContext(),
                                                "Request cancelled",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }

                        })
                        .build();

                mFacebookInviteDialog.show();
            }
        });

        // The space runs hold places for the icons. "Tokens" spans 9 to 15 and is coloured along
        // with the space after it, and the space at 17 becomes the tokens icon. Editing the text
        // means recounting the offsets.
        String text_1 = "Win free Tokens    to exchange \n for iBidcredits    to play for real prizes  ";
        ImageSpan token_img = new ImageSpan(getApplicationContext(), R.drawable.ic_tokens_30);
        ImageSpan credits_img = new ImageSpan(getApplicationContext(), R.drawable.ic_credits_30);
        Spannable span = new SpannableString(text_1);

        span.setSpan(new ForegroundColorSpan(Color.argb(255,204,51,51)), 9, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(token_img, 17, 18, 0);
        span.setSpan(new ForegroundColorSpan(Color.argb(255,204,51,51)), 36, 48, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(credits_img, 49, 50, 0);
        ((TextView)findViewById(R.id.buy_credits_text)).setText(span);
    }

    /**
     * Empty: push messages have no effect on this screen.
     */
    @Override
    public void parsePubnubMessage(String message) {

    }

    /**
     * Empty: user-data changes trigger no redraw here.
     */
    @Override
    public void updateUserData() {

    }
}
