package com.welriVik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The README's start command (mvn test -Dtest=AppStart): starts the stand-in server, launches the
 * app through its launcher intent, signs in by tapping the login button with the member's token
 * (-Dstart.token, token-ana by default) and visits each tab. After each step it prints the texts
 * on screen and saves a picture of the screen to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private int step;

    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void start() throws Exception {
        host.launch();
        LoginActivity login = (LoginActivity) host.next(LoginActivity.class);
        show(login, "login");
        java.lang.System.setProperty("facebook.access_token", java.lang.System.getProperty("start.token", "token-ana"));
        host.click(login, R.id.login_button);
        host.waitFor(login::isFinishing);
        host.finish(login);
        host.waitFor(() -> host.app.getAuction_credit_list().size() + host.app.getAuction_token_list().size() > 0);
        host.settle(1000);
        show(host.home, "home");
        int[] tabs = {R.id.auctions_layout, R.id.reserve_layout, R.id.bidding_layout};
        String[] names = {"auctions", "reserve", "bidding"};
        for (int i = 0; i < tabs.length; i++) {
            host.click(host.home, tabs[i]);
            host.settle(1000);
            show(host.home, names[i]);
        }
    }

    private void show(Activity activity, String name) throws IOException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // Volley's ImageLoader hands pictures over 100 ms late
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        java.lang.System.out.println("== " + name + " ==" + texts);
        Bitmap picture = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        String file = "target/screen-" + (++step) + "-" + name + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        java.lang.System.out.println("(saved " + file + ")");
    }

    private static void collect(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
