package com.welriVik;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.domain.Profile;
import com.facebook.Session;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in screen. HomeActivity starts it for a result while nobody is signed in. The Facebook
 * button opens a Facebook session, and its access token signs in to the server. On success the
 * member's Profile and the session go into System, AuctionService loads the auctions and the
 * result is RESULT_OK. A failure is shown here and the screen stays; backing out gives
 * RESULT_CANCELED.
 */
public class LoginActivity extends ActionBarActivity {

    private Button loginButton;
    private TextView loginMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getSupportActionBar().hide();

        loginButton = (Button) findViewById(R.id.login_button);
        loginMessage = (TextView) findViewById(R.id.login_message);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled until this attempt ends, so one tap sends one login.
                loginButton.setEnabled(false);
                loginMessage.setText("Signing in...");
                Session.openActiveSession(LoginActivity.this, new Session.StatusCallback() {
                    @Override
                    public void call(Session session, Exception exception) {
                        if (exception != null || !session.isOpened()) {
                            showError(exception != null ? exception.getMessage() : "Facebook sign-in failed");
                        } else {
                            serverLogin(session);
                        }
                    }
                });
            }
        });
    }

    /**
     * Signs in to the server with the Facebook access token. The answer is the member, and its
     * session cookie is kept by CustomRequest.
     */
    private void serverLogin(final Session session) {
        String url = getString(R.string.site_url) + "/api/v1/member/login/";
        JSONObject payload = new JSONObject();
        try {
            payload.put("access_token", session.getAccessToken());
        } catch (JSONException e) {
            showError("Sign-in failed");
            return;
        }

        CustomRequest loginRequest = new CustomRequest(getApplicationContext(), Request.Method.POST, url, payload,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject o) {
                        Profile profile = new Profile();
                        try {
                            profile.setId(o.getInt("id"));
                            profile.setDisplay_name(o.getString("display_name"));
                            profile.setActual_auctions(o.getInt("actual_auctions"));
                            profile.setWon_auctions(o.getInt("won_auctions"));
                            profile.setTokens_left(o.getInt("tokens_left"));
                            profile.setBids_left(o.getInt("bids_left"));
                            profile.setAccess_token(o.getString("access_token"));
                            profile.setFacebook_id(o.getString("facebook_id"));
                            // The Profile keeps the image as a path on the site, as
                            // FacebookProfileView reads it, so a full URL on the site is cut to
                            // that path. A member may have no image.
                            if (o.has("image") && !o.isNull("image")) {
                                String image = o.getString("image");
                                String site = getString(R.string.site_url) + "/";
                                profile.setImage(image.startsWith(site) ? image.substring(site.length()) : image);
                            }
                            if (o.has("facebook_profile_url") && !o.isNull("facebook_profile_url")) {
                                profile.setFacebookProfile(o.getString("facebook_profile_url"));
                            }
                            if (o.has("date_of_birth") && !o.isNull("date_of_birth")) {
                                profile.setDateofBirth(o.getString("date_of_birth"));
                            }
                        } catch (JSONException e) {
                            Log.d("LOGIN ERROR", e.toString());
                            showError("Sign-in failed: the server's answer could not be read");
                            return;
                        }

                        System app = (System) getApplicationContext();
                        app.setUser_profile(profile);
                        app.setActive_session(session);
                        app.setLogged(true);

                        // Nothing else loads the auctions after a sign-in.
                        startService(new Intent(getApplicationContext(), AuctionService.class));

                        setResult(RESULT_OK);
                        finish();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("LOGIN ERROR", error.toString());
                        if (error.networkResponse == null) {
                            showError("Sign-in failed: the server cannot be reached");
                        } else if (error.networkResponse.statusCode == 401) {
                            showError("Sign-in refused: this Facebook account is not accepted");
                        } else {
                            showError("Sign-in failed (error " + error.networkResponse.statusCode + ")");
                        }
                    }
                });
        SingleQueue.getInstance(this).addToRequestQueue(loginRequest);
    }

    private void showError(String message) {
        loginMessage.setText(message);
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        loginButton.setEnabled(true);
    }
}
