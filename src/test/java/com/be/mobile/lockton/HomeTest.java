/*
 * Drives the home screen (LocktonActivity) under Robolectric after Screens.home logs in with a
 * company, user and password, and checks what it shows and what it opens against the server state
 * read through Backend.state(). Every test starts from Screens.server() in the @Before method and
 * polls with Screens.until, often while idling the main looper. Private helpers turn the shadow's
 * next started intent into a short label, find shown dialogs by their translated text, and wait
 * until no row of the Descarga table has descarga=0 before saved files are checked on disk.
 */
package com.be.mobile.lockton;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.be.mobile.lockton.Conections.InternetResources;
import com.be.mobile.lockton.DataBase.DataBase;
import com.be.mobile.lockton.Framework.UserLog;
import com.be.mobile.lockton.Framework.fileManajer;
import com.be.mobile.lockton.idioma.idiomas;
import com.google.firebase.FirebaseApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Runs before every test, so each login and assertion meets the server prepared by
     * Screens.server().
     */
    @Before
    public void server() {
        Screens.server();
    }

    /**
     * H1, H6, H8, H9: after login home shows the name, sync date, one card per module with the
     * current-card view, the footer, the unread badge and the server's link; the queue saves every
     * file, the rows point at them and the logo shows.
     */
    @Test
    public void homeShowsTheSyncedDataAndSavesItsFiles() throws Exception {
        LocktonActivity home = Screens.home("ACME", "ana-ruiz", "Clave123");
        UserLog prefs = downloads(home);
        assertEquals("Ana Ruiz Paz", text(home, R.id.LV_WELCOMENAME));
        // The update line must end with a space and the stored sync date; with no stored date the
        // default "-" is compared instead.
        assertTrue(text(home, R.id.LV_WELCOMEUPDATE).endsWith(" " + prefs.geter("fechasincronizada", "-")));
        // Pager counter on the first card: position one of six, the same six cards the next test
        // walks through.
        assertEquals("1 / 6", text(home, R.id.items_count_view));
        // The four footer labels are joined with spaces and compared as one string, so a wrong
        // order fails as well as a wrong text.
        assertEquals("Notes Notifications Contact us Help", text(home, R.id.LV_m1) + " " + text(home, R.id.LV_m2)
                + " " + text(home, R.id.LV_m3) + " " + text(home, R.id.LV_m4));
        // The expected badge is counted from the server's own notifications: each one with leida
        // false adds one, so three notes with one read give "2".
        JSONArray notes = Backend.state().getJSONArray("usuarios").getJSONObject(0).getJSONArray("notificaciones");
        int unread = 0;
        for (int i = 0; i < notes.length(); i++) {
            unread += notes.getJSONObject(i).getBoolean("leida") ? 0 : 1;
        }
        assertEquals(String.valueOf(unread), home.LV_notifica1.getText().toString());

        // Base folder that every saved file name in the rows below is resolved against.
        File dir = new fileManajer(home, null).SUPERRUTA("", true);
        JSONArray queue = new DataBase(home).GetData("Descarga");
        // downloads() only waited for no entry at 0; this also requires exactly 10 queue entries,
        // each with descarga "3".
        assertEquals(10, queue.length());
        for (int i = 0; i < queue.length(); i++) {
            assertEquals("3", queue.getJSONObject(i).getString("descarga"));
        }
        // Pairs of table and column; every row's value in that column must name an existing file
        // under dir.
        String[][] rows = {{"Table1x", "Urlicono"}, {"Table1x", "DocumentoEspecificacion"}, {"Table4x", "Link"}, {"Table5x", "Link"}};
        for (String[] col : rows) {
            JSONArray data = new DataBase(home).GetData(col[0]);
            for (int i = 0; i < data.length(); i++) {
                assertTrue(col[1], new File(dir, data.getJSONObject(i).getString(col[1])).isFile());
            }
        }
        // The second policy row keeps a .png name, so an image download is stored under an image
        // extension.
        assertTrue(new DataBase(home).GetData("Table5x").getJSONObject(1).getString("Link").endsWith(".png"));
        // The saved logo must match the served file byte for byte, not just exist.
        assertArrayEquals(served("logo_acme.png"), Files.readAllBytes(new File(dir, prefs.geter("logoEmpresa2", "")).toPath()));
        // The logo drawable is set asynchronously, so the test polls until it appears.
        Screens.until(() -> home.IV_LOGOP.getDrawable() != null);

        JSONObject link = (JSONObject) home.LV_contentLINKS.getAdapter().getItem(0);
        assertEquals(1, home.LV_contentLINKS.getAdapter().getCount());
        assertEquals("Portal de asegurados", link.getString("titulo"));
        assertArrayEquals(served("enlace.png"), Files.readAllBytes(new File(dir, link.getString("icono")).toPath()));
        ((ViewGroup) home.LV_contentLINKS.getChildAt(0)).getChildAt(0).performClick();
        // opened gives the data string for an intent with no component, here the link's URL.
        assertEquals("https://www.broker.example/portal", opened(home));
    }

    /** H1, H2, H3: each card, each side-drawer row and each footer entry opens its target. */
    @Test
    public void cardsDrawerRowsAndFooterOpenTheirTargets() {
        LocktonActivity home = Screens.home("ACME", "ana-ruiz", "Clave123");
        // The ViewPager is the first child of ecPagerView.
        ViewPager pager = (ViewPager) home.ecPagerView.getChildAt(0);
        String[] cards = {"Coberturas", "Formatos", "Pólizas", "Trámites", "Certificado de vida", "portal"};
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < cards.length; i++) {
            // Jumps to card i without smooth scrolling.
            pager.setCurrentItem(i, false);
            // Screens.until with a condition that is already true, called before card looks up the
            // current page's title view.
            Screens.until(() -> true);
            card(pager, cards[i]).performClick();
            seen.add(opened(home));
        }
        // After the loop has reached the last index the counter reads six of six.
        assertEquals("6 / 6", text(home, R.id.items_count_view));
        assertEquals(Arrays.asList("GenericaActivity Table1x", "GenericaActivity Table4x", "GenericaActivity Table5x",
                "TramitesActivity", "CertificadosActivity", "https://www.broker.example"), seen);

        home.findViewById(R.id.IV_LATERALOPEN).performClick();
        // Off-screen 320x470 canvas that the decor view is drawn into on each poll.
        Canvas frame = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        // Each pass idles the main looper 50 ms and draws a frame so the drawer animation can
        // progress; 5 is Gravity.RIGHT, the edge the drawer opens from.
        Screens.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            home.getWindow().getDecorView().draw(frame);
            return home.drawer.isDrawerOpen(5);
        });
        seen.clear();
        // Every drawer row is clicked in order; the last one opens the language dialog instead of
        // an activity, hence the trailing null and the visible LB_por choice.
        for (int i = 0; i < home.LV_content.getAdapter().getCount(); i++) {
            home.LV_content.performItemClick(null, i, 0);
            seen.add(opened(home));
        }
        assertEquals(Arrays.asList("GenericaActivity Table1x", "GenericaActivity Table4x", "GenericaActivity Table5x",
                "TramitesActivity", "CertificadosActivity", "https://www.broker.example", "NotificacionesActivity",
                "pdfviewActivity Terminos.pdf", "resetPasswordActivity", "acercaActivity", null), seen);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.LB_por).isShown());

        seen.clear();
        // Footer entries are clicked in the same order as their expected targets below.
        for (int id : new int[] {R.id.LL_M1, R.id.LL_M2, R.id.LL_M3, R.id.LL_M4}) {
            home.findViewById(id).performClick();
            seen.add(opened(home));
        }
        assertEquals(Arrays.asList("NotasActivity", "NotificacionesActivity", "GenericaActivity Table3x", "ayudaActivity"), seen);
    }

    /**
     * H4: the refresh button logs in again with the stored credentials, replaces the data and the
     * files and restarts home, also where storage permission is refused for good (Android 11+).
     */
    @Test
    public void refreshLogsInAgainAndReplacesTheData() {
        LocktonActivity home = Screens.home("ACME", "ana-ruiz", "Clave123");
        UserLog prefs = downloads(home);
        // Logo path and access token are captured before the refresh so both can be compared after
        // it.
        File logo = new File(new fileManajer(home, null).SUPERRUTA("", true), prefs.geter("logoEmpresa2", ""));
        String token = prefs.geter("AT_", "");
        ContentValues stale = new ContentValues();
        stale.put("NombreProducto", "Seguro dado de baja");
        // A row the server never sent; the Table1x count checked at the end shows whether the
        // refresh replaced the table or appended to it.
        new DataBase(home).Add("Table1x", stale);
        // With the storage permission denied, the refresh must still run after the refusal.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        home.IV_REFRESH.performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // The request shows up as the system permission activity, which is consumed here before
        // the denial is delivered by hand.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivity().getAction());
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        // Waits for a new home to start; the old one must then be finishing.
        Screens.next(home, LocktonActivity.class);
        assertTrue(home.isFinishing());
        assertFalse(logo.exists());
        assertNotEquals(token, prefs.geter("AT_", ""));
        assertEquals(2, new DataBase(home).GetData("Table1x").length());
    }

    /** H5: logout asks, erases the local data and every saved file, ends the session, opens login. */
    @Test
    public void logoutErasesEverythingAndOpensLogin() throws Exception {
        LocktonActivity home = Screens.home("ACME", "ana-ruiz", "Clave123");
        File dir = new fileManajer(home, null).SUPERRUTA("", true);
        downloads(home);
        // A user file is added so the check below proves logout removes files outside the synced
        // downloads too.
        Files.write(new File(dir, "userfiles/Camara1.jpg").toPath(), new byte[] {1});
        assertEquals(1, Backend.state().getJSONArray("dispositivos").length());

        home.findViewById(R.id.LL_SALIR).performClick();
        // Accepts the confirmation dialog, located by its translated question text.
        dialogs(home, R.string.pregunta).get(0).findViewById(R.id.LB_ACEPTAR2).performClick();
        assertEquals(LoginPrefijoActivity.class.getName(), startedClass(home));
        // Counts regular files anywhere under dir; empty folders may remain.
        assertEquals(0, Files.walk(dir.toPath()).filter(Files::isRegularFile).count());
        for (String table : new String[] {"Table1x", "Table3x", "Table4x", "Table5x", "Tablexdep"}) {
            assertEquals(table, 0, new DataBase(home).GetData(table).length());
        }
        // The device registration counted above must be gone from the server.
        assertEquals(0, Backend.state().getJSONArray("dispositivos").length());
    }

    /** H7: an inactive account gets the deactivated dialog, which logs out. */
    @Test
    public void inactiveAccountIsLoggedOut() throws Exception {
        // The user "baja" logs in to an account the server reports as inactive.
        LocktonActivity home = Screens.home("ACME", "baja", "Clave123");
        Screens.until(() -> dialogs(home, R.string.Porelmomento).size() == 1);
        dialogs(home, R.string.Porelmomento).get(0).findViewById(R.id.LB_ACEPTAR).performClick();
        assertEquals(LoginPrefijoActivity.class.getName(), startedClass(home));
        // GetIdUser returning "0" is how the ended session is checked.
        assertEquals("0", new UserLog(home).GetIdUser());
        assertEquals(0, Backend.state().getJSONArray("dispositivos").length());
    }

    /** H7: a newer version on the server prompts for the update, at most once a day. */
    @Test
    public void newerVersionPromptsOnceADay() {
        // Makes the server report a version newer than the app's.
        Backend.version("3.1.0");
        LocktonActivity home = Screens.home("ACME", "ana-ruiz", "Clave123");
        Screens.until(() -> dialogs(home, R.string.ACTUALIZAR).size() == 1);
        dialogs(home, R.string.ACTUALIZAR).get(0).findViewById(R.id.LB_ACEPTAR2).performClick();
        assertEquals("market://details?id=com.be.mobile.locktonx", opened(home));

        // A second home built with the same intent, so its startup checks run again on the same
        // day.
        LocktonActivity again = Robolectric.buildActivity(LocktonActivity.class, home.getIntent()).create().get();
        // Wraps the activity's listener so each response still reaches it, and records when a
        // response with code 100 arrives.
        InternetResources.OnListener app = again.IRRR.OnListener;
        boolean[] checked = {false};
        again.IRRR.OnListener = new InternetResources.OnListener() {
            @Override
            public void onResponse(JSONObject result, int code) {
                app.onResponse(result, code);
                checked[0] |= code == 100;
            }

            @Override
            public void onERROR(JSONObject result, int code) {
                app.onERROR(result, code);
            }
        };
        Screens.until(() -> checked[0]);
        // ShadowDialog lists dialogs of both activities, so a count of one means the second home
        // did not prompt again.
        assertEquals(1, dialogs(home, R.string.ACTUALIZAR).size());
    }

    /**
     * H10: a language chosen in the drawer runs the chain and home restarts in that language;
     * UpdateDevice names the stored device and push tokens as the previous ones, so after the push
     * token changes the old token's registration goes.
     */
    @Test
    public void languageChangeRestartsHomeInTheNewLanguage() throws Exception {
        LocktonActivity home = Screens.home("ACME", "ana-ruiz", "Clave123");
        // Token before the language change; the restarted home must hold a different one.
        String token = new UserLog(home).geter("AT_", "");
        LocktonActivity again = language(home, R.id.LB_por);
        assertEquals("Notificações", text(again, R.id.LV_m2));
        assertEquals("Bem-vindo", text(again, R.id.LV_WELCOME));
        assertNotEquals(token, new UserLog(again).geter("AT_", ""));
        JSONObject device = Backend.state().getJSONArray("dispositivos").getJSONObject(0);
        assertEquals("PT-PT", device.getString("language"));
        // After the change the device record's previous device and push tokens equal its current
        // ones.
        assertEquals(device.getString("tokenDevice") + " " + device.getString("tokenPushNotification"),
                device.getString("previousTokenDevice") + " " + device.getString("previousTokenPushNotification"));

        // Stores a new push token value before the second language change.
        FirebaseApp.getInstance().getPreferences().edit().putString("token", "nuevo").commit();
        language(again, R.id.LB_es);
        JSONArray devices = Backend.state().getJSONArray("dispositivos");
        assertEquals(1, devices.length());
        // Still one device; the old device token is now the previous one, and the current one is
        // built from "nuevo".
        assertEquals(device.getString("tokenDevice") + " nuevo__",
                devices.getJSONObject(0).getString("previousTokenDevice") + " " + devices.getJSONObject(0).getString("tokenDevice"));
    }

    /** Picks a language from the drawer's language dialog; returns the restarted home. */
    private static LocktonActivity language(LocktonActivity home, int choice) {
        // The last drawer row opens the language dialog.
        home.LV_content.performItemClick(null, home.LV_content.getAdapter().getCount() - 1, 0);
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        return Screens.next(home, LocktonActivity.class);
    }

    /** Waits for the download queue to end and for the pictures to be drawn. */
    private static UserLog downloads(LocktonActivity home) {
        DataBase db = new DataBase(home);
        // Each poll idles the main looper 300 ms, then finishes once no queue row has descarga=0.
        Screens.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return db.GetDatabyCondition("Descarga", "descarga=0").length() == 0;
        });
        return new UserLog(home);
    }

    private static byte[] served(String file) throws Exception {
        // Reads the file as the server serves it, from stubs/backend/files relative to the working
        // directory.
        return Files.readAllBytes(Paths.get("stubs/backend/files", file));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the title view itself, which is what gets clicked; throws AssertionError when no
     * page child has that title.
     */
    private static View card(ViewGroup pager, String title) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView head = pager.getChildAt(i).findViewById(R.id.title);
            if (head.getText().toString().equals(title)) {
                return head;
            }
        }
        throw new AssertionError("no card " + title);
    }

    /** What the last tap opened: a screen (with its table or file) or a URL; null if nothing. */
    private static String opened(Activity from) {
        // getNextStartedActivity consumes the intent, so each call reports only what started since
        // the previous one.
        Intent i = shadowOf(from).getNextStartedActivity();
        if (i == null || i.getComponent() == null) {
            return i == null ? null : i.getDataString();
        }
        // The label is the class's simple name plus the tabla extra, or else the pdf extra, e.g.
        // "GenericaActivity Table1x"; a screen with neither gives just its name.
        String name = i.getComponent().getClassName(), extra = i.hasExtra("tabla") ? i.getStringExtra("tabla") : i.getStringExtra("pdf");
        return name.substring(name.lastIndexOf('.') + 1) + (extra == null ? "" : " " + extra);
    }

    private static String startedClass(Activity from) {
        Intent[] started = new Intent[1];
        // Polls until some activity has been started, then gives its class name.
        Screens.until(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0].getComponent().getClassName();
    }

    /** The app's dialogs shown so far whose text is the (translated) string {@code text}. */
    private static List<Dialog> dialogs(Activity activity, int text) {
        // Translates through idiomas so the match works in whichever language is active.
        String wanted = new idiomas(activity).Traduce(text);
        List<Dialog> found = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Dialogs without an LB_TEXTO view are skipped rather than failing the lookup.
            TextView view = d.findViewById(R.id.LB_TEXTO);
            if (view != null && wanted.equals(view.getText().toString())) {
                found.add(d);
            }
        }
        return found;
    }
}
