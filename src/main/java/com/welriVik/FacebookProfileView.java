/*
 * Shows a Facebook profile built only from the intent's string extras: image path, birth date,
 * name and profile URL. The picture loads through Volley's shared ImageLoader from the site URL
 * joined to the image path. An empty birth date or URL leaves its line blank.
 */
package com.welriVik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.domain.Profile;

public class FacebookProfileView extends Activity {

    ProgressBar progressBar;
    private ImageLoader mImageLoader;
    ImageView back;
    TextView birth_date,link_profile,fb_name;
    private Profile mUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fbprofilelayout);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        birth_date = (TextView)findViewById(R.id.birth_date);
        link_profile = (TextView)findViewById(R.id.link_profile);
        fb_name =  (TextView)findViewById(R.id.fb_name );
        back =(ImageView)findViewById(R.id.back);

        Intent intent = getIntent();

        // getStringExtra returns null for an extra that was not supplied, which is why dob and
        // fb_url are checked for null as well as empty below.
        String fb_image = intent.getStringExtra("image");
        String dob = intent.getStringExtra("dob");
        String name = intent.getStringExtra("name");
        String fb_url = intent.getStringExtra("url");

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The image URL is site_url, a "/" and the image extra. If the extra is missing, the
        // string "null" ends up in the path.
        mImageLoader = SingleQueue.getImageLoader(getApplicationContext());
        ((NetworkImageView) (findViewById(R.id.imageView))).setImageUrl(getString(R.string.site_url)+"/"+fb_image, mImageLoader);

        fb_name.setText(name);
        // A null or empty date clears the label instead of showing the prefix with nothing after
        // it.
        if(dob==null || dob.equals("")){
            birth_date.setText("");
        }
        else{
            birth_date.setText("Birtdhay : "+dob);

        }
        if(fb_url==null || fb_url.equals("")){
            link_profile.setText("");
        }
        else{
            link_profile.setText(fb_url);

        }

    }
}
