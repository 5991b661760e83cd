package com.welriVik;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.domain.Profile;

/**
 * The home tab: the signed-in member's name, picture, tokens, credits and auctions playing and
 * won, redrawn on every "updateUser" broadcast. Its buttons open the token conversion, credit
 * purchase and free token screens, and the picture opens the member's Facebook profile.
 */
public class HomeFragment extends Fragment implements IUserData {

    private UserDataReceiver mUserDataReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listens for the "updateUser" broadcast sent whenever the balance or counters change.
        mUserDataReceiver = new UserDataReceiver(this);
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(mUserDataReceiver, new IntentFilter("updateUser"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View frg = inflater.inflate(R.layout.fragment_home, container, false);

        frg.findViewById(R.id.home_convert_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity().getApplicationContext(), ConvertActivity.class));
            }
        });

        frg.findViewById(R.id.home_buy_credits_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity().getApplicationContext(), BuyCredits.class));
            }
        });

        frg.findViewById(R.id.home_get_tokens_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity().getApplicationContext(), GetTokens.class));
            }
        });

        frg.findViewById(R.id.home_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extras FacebookProfileView reads; it joins "image" to site_url itself.
                Profile user = ((System) getActivity().getApplicationContext()).getUser_profile();
                Intent intent = new Intent(getActivity().getApplicationContext(), FacebookProfileView.class);
                intent.putExtra("image", user.getImage());
                intent.putExtra("dob", user.getDateofBirth());
                intent.putExtra("name", user.getDisplay_name());
                intent.putExtra("url", user.getFacebookProfile());
                startActivity(intent);
            }
        });

        return frg;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUserData();
    }

    @Override
    public void onDetach() {
        // getActivity is used here, so this must run before super.onDetach.
        if (mUserDataReceiver != null)
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(mUserDataReceiver);
        super.onDetach();
    }

    /**
     * Shows the profile held in System. Before the view exists, or after it is destroyed,
     * nothing is shown.
     */
    @Override
    public void updateUserData() {
        View frg = getView();
        if (frg != null) {
            Profile user = ((System) getActivity().getApplicationContext()).getUser_profile();

            ((TextView) frg.findViewById(R.id.home_name)).setText(user.getDisplay_name());
            ((TextView) frg.findViewById(R.id.home_tokens)).setText("" + user.getTokens_left());
            ((TextView) frg.findViewById(R.id.home_credits)).setText("" + user.getBids_left());
            ((TextView) frg.findViewById(R.id.home_playing)).setText("" + user.getActual_auctions());
            ((TextView) frg.findViewById(R.id.home_won)).setText("" + user.getWon_auctions());

            // The image is a path on the site, as FacebookProfileView reads it too.
            if (user.getImage() != null) {
                ((NetworkImageView) frg.findViewById(R.id.home_picture)).setImageUrl(
                        getString(R.string.site_url) + "/" + user.getImage(),
                        SingleQueue.getImageLoader(getActivity().getApplicationContext()));
            }
        }
    }
}
