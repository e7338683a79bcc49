package com.calvivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calvivia.model.UserData;
import com.calvivia.stubs.ReportsServer;
import com.calvivia.util.DatabaseHelper;
import com.calvivia.util.GemsUtils;
import com.calvivia.util.SharedPrefmanager;
import com.calvivia.util.VolleySingleton;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the server stand-in (started once, the app's address settings pointed at
 * it), a clean app state for each test, and the moves a user makes.
 */
final class AppHarness {

    static final ReportsServer SERVER;

    static {
        try {
            // The server is started once per test JVM. If it fails, every test touching this class
            // fails with ExceptionInInitializerError.
            SERVER = ReportsServer.startForApp();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private AppHarness() {
    }

    /** Forgets the singletons of the previous test's application and resets phone and server. */
    static void reset() throws Exception {
        // These field names must match the private fields. A rename makes reset() fail with
        // NoSuchFieldException.
        clearStatic(SharedPrefmanager.class, "mInstance");
        clearStatic(VolleySingleton.class, "mInstance");
        clearStatic(GemsUtils.class, "progressDialog");
        SERVER.reports.clear();
        SERVER.feedback.clear();
        // Every server setting a test can change is put back here, so no test sees another test's
        // changes.
        SERVER.storeVersion = "1.7";
        SERVER.storeHold = null;
        SERVER.storeReads.set(0);
        SERVER.failing.clear();
        // GPS is on and fine location is granted, so the selfie screen registers a listener unless
        // a test turns these off.
        setGps(true);
        shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The null target works because the field is static.
        field.set(null, null);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPrefmanager prefs() {
        return SharedPrefmanager.getInstance(app());
    }

    static DatabaseHelper db() {
        return new DatabaseHelper(app());
    }

    static void setGps(boolean on) {
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (online) {
            // A connected Wi-Fi network counts as online for isNetworkAvailable. null counts as
            // offline.
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        } else {
            shadowOf(cm).setActiveNetworkInfo(null);
        }
    }

    /** The supervisor and employee of the stand-in's data, signed in. */
    static void signIn() {
        prefs().superUserLogin(new UserData("1", "SUP100", "Ravi Kumar", "supervisor"));
        prefs().userLogin(new UserData("2", "EMP200", "Asha Verma", "9000000002", "asha@example.com", "employee",
                "1", "1", "1", "Rail Cleaning Services", "Central Depot", "2", "2", "Station Colony", "110002",
                "1", "1", "", "", "2026-01-05 09:00:00", "2026-01-05 09:00:00"));
    }

    static <T extends Activity> T launch(Class<T> type) {
        // setup() takes the activity through create, start, resume and visible, so the screen is
        // ready for clicks.
        return Robolectric.buildActivity(type).setup().get();
    }

    static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Checks which screen the activity opened next, and opens it as the phone would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // This consumes the intent, so a second call sees the next one or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was opened", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return launch(type, intent);
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    static void click(View view) {
        // Only the main-thread work of the click runs here. Network replies need waitUntil.
        view.performClick();
        idle();
    }

    /** Runs what the main looper has due, and what the screens defer to it by a few ms. */
    static void idle() {
        // Advancing 10 ms also runs tasks posted with short delays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** Runs the main looper, where Volley hands its answers, until the condition holds. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // It tries 500 rounds of about 20 ms each, roughly 10 s in total, before failing with the
        // latest toast.
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // A real sleep gives Volley's background threads time to answer.
            Thread.sleep(20);
        }
        fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
    }

    /** The listeners that ask the phone for GPS fixes now. */
    static int locationListeners() {
        return shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().size();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
