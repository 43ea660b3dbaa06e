package com.be.mobile.lockton;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.squareup.picasso.Picasso;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.Backend;

/** Test helper: drives the app's screens under Robolectric against the stand-in server. */
public final class Screens {

    private Screens() {
    }

    /**
     * Starts the stand-in server (once per JVM) and puts its data back to the seed. Libraries' static
     * state from an earlier test is dropped: FileProvider's roots (each test has its own folders) and
     * Picasso's instance (its threads end with the test).
     */
    public static void server() {
        // Starts the server only once per JVM.
        Backend.start();
        Backend.reset();
        try {
            // FileProvider keeps its path roots in a static map per authority. Without clearing
            // it, a later test would get files under an earlier test's folders. The field is
            // private to the library, so a rename there ends here with an IllegalStateException.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
            Field picasso = Picasso.class.getDeclaredField("singleton");
            picasso.setAccessible(true);
            // The next use of Picasso builds a new instance on this test's threads.
            picasso.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds, while Volley's threads talk to the server. */
    public static void until(BooleanSupplier done) {
        // Gives up after 30 seconds.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            // Runs whatever background threads have posted to the main thread, such as Volley
            // responses.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // Gives the background threads time to work.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // One more idle, so work posted by the step that met the condition runs before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the activity that {@code from} starts, and brings it up as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // The lambda can't assign a local variable, so it writes into the array.
        Intent[] started = new Intent[1];
        until(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertTrue("started " + started[0], started[0].getComponent().getClassName().equals(type.getName()));
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** Launches the app as a tap on its icon does and follows it to its first screen. */
    public static Activity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.setClassName(RuntimeEnvironment.getApplication(), splashActivity.class.getName());
        splashActivity splash = Robolectric.buildActivity(splashActivity.class, launcher).setup().get();
        Intent[] started = new Intent[1];
        until(() -> (started[0] = shadowOf(splash).getNextStartedActivity()) != null);
        // The splash opens home when a session is stored. Any screen other than home is built as
        // the login screen.
        Class<? extends Activity> first = started[0].getComponent().getClassName().equals(LocktonActivity.class.getName())
                ? LocktonActivity.class : LoginPrefijoActivity.class;
        return Robolectric.buildActivity(first, started[0]).setup().get();
    }

    /** The login screen, once its translations and its principal link have arrived. */
    public static LoginPrefijoActivity loginScreen() {
        LoginPrefijoActivity login = (LoginPrefijoActivity) launch();
        until(() -> login.LV_BOTON.getVisibility() == View.VISIBLE);
        return login;
    }

    /** Types the credentials on the login screen and taps its button (storage already allowed). */
    public static void signIn(LoginPrefijoActivity login, String prefix, String user, String password) {
        // Permission is granted before the tap, so login is not held up by a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        login.ET_prefijo.setText(prefix);
        login.ET_Usuario.setText(user);
        login.ET_contrasena.setText(password);
        login.B_login.performClick();
    }

    /** Logs in through the login and privacy screens, accepting the terms, and returns the home screen. */
    public static LocktonActivity home(String prefix, String user, String password) {
        LoginPrefijoActivity login = loginScreen();
        signIn(login, prefix, user, password);
        privacidadActivity privacy = next(login, privacidadActivity.class);
        privacy.findViewById(R.id.LB_ACEPTAR5).performClick();
        // Robolectric doesn't deliver activity results, so the privacy screen's result is handed
        // to the login screen by hand.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent,
                shadowOf(privacy).getResultCode(), shadowOf(privacy).getResultIntent());
        // The login screen then opens home.
        return next(login, LocktonActivity.class);
    }

    /** The text of a view of the newest dialog. */
    public static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
