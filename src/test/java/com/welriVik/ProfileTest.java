/*
 * Signs a member in and checks that the home tab shows their name, tokens, credits, playing count
 * and won count. It then clicks the picture and checks that FacebookProfileView opens with the
 * same name, picture, birthday text and profile link, and that its back button finishes it. Both
 * screens load the picture through waitForPicture, which moves the main looper forward in 100 ms
 * steps until the NetworkImageView holds a drawable, then checks one pixel's colour.
 */
package com.welriVik;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The home tab shows the member; the picture opens the Facebook profile view. (The tab
 * following "updateUser" is seen in the join, convert and auction-end tests.)
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    @Rule
    public final AppHost host = new AppHost();

    /**
     * Reads the text shown by the view with this id; the cast throws ClassCastException if the id
     * names a view that is not a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits for the server's picture, a grey square; Volley's ImageLoader hands it over 100 ms late. */
    private void waitForPicture(Activity a, int id) {
        NetworkImageView picture = (NetworkImageView) a.findViewById(id);
        host.waitFor(() -> {
            // The lambda is polled repeatedly, and each poll moves the main looper 100 ms forward
            // so the late image delivery gets to run; without this step the drawable would stay
            // null.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            return picture.getDrawable() != null;
        });
        // Reads pixel (1,1), so the loaded bitmap must be at least 2 by 2, and that pixel must be
        // the opaque grey.
        assertEquals(0xFF999999, ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(1, 1));
    }

    @Test
    public void homeTabShowsTheMemberAndThePictureOpensTheProfile() {
        HomeActivity home = host.signIn("token-ana");
        assertEquals("Ana Lima", text(home, R.id.home_name));
        assertEquals("25300", text(home, R.id.home_tokens));
        assertEquals("40", text(home, R.id.home_credits));
        assertEquals("2", text(home, R.id.home_playing));
        assertEquals("1", text(home, R.id.home_won));
        waitForPicture(home, R.id.home_picture);

        host.click(home, R.id.home_picture);
        // The activity started by the click is answered as a plain activity and cast to the
        // profile screen.
        FacebookProfileView profile = (FacebookProfileView) host.next(FacebookProfileView.class);
        assertEquals("Ana Lima", text(profile, R.id.fb_name));
        waitForPicture(profile, R.id.imageView);
        assertEquals("Birtdhay : 05/14/1990", text(profile, R.id.birth_date));
        assertEquals("https://www.facebook.com/10001", text(profile, R.id.link_profile));
        host.click(profile, R.id.back);
        // isFinishing turns true once finish() has been called, so the back button closes the
        // profile itself.
        assertTrue(profile.isFinishing());
    }
}
