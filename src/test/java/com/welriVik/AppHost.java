package com.welriVik;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Paths;
import com.domain.Auction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import stubs.server.AuctionServer;

/**
 * Plays the device for the app under Robolectric: starts the stand-in server, launches the app
 * through the manifest's launcher intent, and starts the activities and services that the app
 * asks for, the way Android would. Volley and Pubnub answer on their own threads and post to the
 * main looper, so waiting idles that looper.
 */
public class AppHost extends ExternalResource {
    public static final int PORT = 8765;

    public AuctionServer server;
    public System app;
    public HomeActivity home;

    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;
    private final ExecutorService tasks = Executors.newCachedThreadPool();

    /** Each test gets a new server and a new device: declare the host as a JUnit @Rule. */
    @Override
    protected void before() throws Exception {
        java.lang.System.setProperty("http.proxyHost", "localhost");
        java.lang.System.setProperty("http.proxyPort", String.valueOf(PORT));
        server = AuctionServer.start(PORT, Paths.get(AuctionServer.DEFAULT_DATA));
        app = (System) RuntimeEnvironment.getApplication();
        // A new device for each test: the support library's LocalBroadcastManager keeps its one
        // instance (with the first test's application) in a static, and the app's AsyncTasks that
        // loop (ClockService's clocks) would outlive the test and fill AsyncTask's thread pool.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ShadowPausedAsyncTask.overrideExecutor(tasks);
    }

    /** Launches the activity the manifest names as the launcher, as a tap on the app's icon does. */
    public HomeActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher activity", launcher);
        home = (HomeActivity) start(launcher);
        return home;
    }

    /** Launches the app and signs in through the login screen with the member's Facebook token. */
    public HomeActivity signIn(String token) {
        Map<String, Auction> before = app.getPlayingAuctions();
        launch();
        LoginActivity login = (LoginActivity) next(LoginActivity.class);
        java.lang.System.setProperty("facebook.access_token", token);
        click(login, R.id.login_button);
        waitFor(login::isFinishing);
        finish(login);
        // AuctionService's last step sets the playing auctions, after the other lists.
        waitFor(() -> app.getPlayingAuctions() != before);
        idle();
        return home;
    }

    /** Starts the next activity that the app asked for, which must be of the given class. */
    public Activity next(Class<? extends Activity> type) {
        idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        if (!intent.getComponent().getClassName().equals(type.getName())) {
            fail("started " + intent.getComponent().getClassName() + ", not " + type.getName());
        }
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // The screen below goes to the background, as on a device.
            ActivityController<? extends Activity> below = activities.isEmpty() ? null : activities.get(activities.size() - 1);
            if (below != null) {
                below.pause();
            }
            ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
            if (below != null) {
                below.stop();
            }
            activities.add(c);
            idle();
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Closes an activity and hands its result to the one that started it, as Android does. */
    public void finish(Activity activity) {
        idle();
        ActivityController<? extends Activity> closing = controller(activity);
        int index = activities.indexOf(closing);
        closing.pause();
        activities.remove(closing);
        if (index > 0 && index == activities.size()) {
            // The screen below gets the result and comes back to the front.
            ActivityController<? extends Activity> below = activities.get(index - 1);
            shadowOf(below.get()).receiveResult(activity.getIntent(),
                    shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            if (!below.get().isFinishing()) {
                below.start().resume();
            }
        }
        closing.stop().destroy();
        idle();
    }

    /** Builds the activity again, as a rotation does, and answers the new one. */
    public Activity recreate(Activity activity) {
        ActivityController<? extends Activity> c = controller(activity);
        c.recreate();
        idle();
        if (activity == home) {
            home = (HomeActivity) c.get();
        }
        return c.get();
    }

    private ActivityController<? extends Activity> controller(Activity activity) {
        for (ActivityController<? extends Activity> c : activities) {
            if (c.get() == activity) {
                return c;
            }
        }
        throw new AssertionError("not started here: " + activity);
    }

    public void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        view.performClick();
        idle();
    }

    /** Runs what is due on the main looper and starts the services the app asked for. */
    @SuppressWarnings("unchecked")
    public void idle() {
        ShadowApplication shadow = shadowOf(app);
        boolean again = true;
        while (again) {
            // Runs what is due now, but stops after a bound: a screen that lays itself out again
            // on every frame would keep the looper busy for ever here, where frames are immediate.
            for (int task = 0; task < 5000 && !shadowOf(Looper.getMainLooper()).isIdle(); task++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            again = false;
            Intent intent;
            while ((intent = shadow.getNextStartedService()) != null) {
                again = true;
                ComponentName component = intent.getComponent();
                try {
                    Class<? extends Service> type = (Class<? extends Service>) Class.forName(component.getClassName());
                    ServiceController<? extends Service> c = services.get(type);
                    if (c == null) {
                        c = Robolectric.buildService(type, intent).create();
                        services.put(type, c);
                    }
                    c.withIntent(intent).startCommand(0, ++startId);
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /** Idles until the condition holds, failing after ten seconds. */
    public void waitFor(BooleanSupplier condition) {
        waitFor(condition, 10000);
    }

    public void waitFor(BooleanSupplier condition, long millis) {
        long end = java.lang.System.currentTimeMillis() + millis;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (java.lang.System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Idles for a while, for things that must not happen. */
    public void settle(long millis) {
        long end = java.lang.System.currentTimeMillis() + millis;
        while (java.lang.System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Override
    protected void after() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = activities.get(i);
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        app.getPubNub().shutdown();
        for (ServiceController<? extends Service> c : services.values()) {
            c.destroy();
        }
        server.stop();
        tasks.shutdownNow();
        java.lang.System.clearProperty("facebook.access_token");
    }
}
