package com.be.mobile.lockton;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.be.mobile.lockton.Framework.UserLog;
import com.be.mobile.lockton.Framework.fileManajer;
import com.be.mobile.lockton.idioma.idiomas;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import backend.Backend;

/**
 * Notification list, opening each notification type, and push handling, against the stub backend.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificacionesTest {

    @Before
    public void server() {
        Screens.server();
    }

    /**
     * N1: the list from the home footer, grouped by month; an empty list shows the code's message.
     * A send date in another format is listed under a blank month; a noon time shows as PM.
     */
    @Test
    public void n1ListsNotificationsByMonth() throws Exception {
        // The seed user ana-ruiz has 5 notifications over three months.
        LocktonActivity home = Screens.home("ACME", "ana-ruiz", "Clave123");
        NotificacionesActivity list = open(home);
        assertEquals(Map.of("March 2024", 1, "April 2024", 1, "May 2024", 3), months(list));
        assertEquals(View.GONE, list.LL_NOHAY.getVisibility());

        // Swapping the access token to another user's makes the next list load that user's
        // notifications without going through login.
        new UserLog(home).seter("AT_", Backend.login("BETA-luis", "Segura456").getString("accessToken"));
        NotificacionesActivity other = open(home);
        // A send date in another format leaves month and year blank, so the key becomes "" + " " +
        // "" = " ".
        assertEquals(Map.of("June 2024", 2, "July 2024", 3, " ", 1), months(other));
        // 12:00 is shown as 12:00 PM, not AM.
        assertEquals("15-07-2024 12:00 PM", row(other, "604").getString("fecha"));

        // The server has none for this session's user (a user without notifications).
        new UserLog(home).seter("AT_", Backend.login("BETA-nuevo", "Temporal1").getString("accessToken"));
        NotificacionesActivity none = open(home);
        assertEquals(View.VISIBLE, none.LL_NOHAY.getVisibility());
        assertEquals(0, none.expandableListView.getCount());
        assertEquals(new idiomas(home).Traduce(R.string.nonoti), ((TextView) none.findViewById(R.id.TV_item)).getText().toString());
    }

    /**
     * N2: type 0 dialog, 1 section (coverages), 2 PDF downloaded into the viewer, 3 content page,
     * 4 the URI; the unread ones are marked seen on the server, lose their dot, and the badge drops.
     */
    @Test
    public void n2OpensEachTypeAndMarksUnreadSeen() throws Exception {
        LocktonActivity home = Screens.home("ACME", "ana-ruiz", "Clave123");
        // Three unread notifications show as "3" on the home badge.
        Screens.until(() -> home.LV_notifica1.getText().toString().equals("3"));
        NotificacionesActivity list = open(home);
        assertEquals(View.VISIBLE, dot(list, "502"));

        tap(list, "501");
        // Type 0 only shows the dialog. Type 1 opens the coverage section (Table1x) once its
        // dialog is accepted.
        dialog("Bienvenida").findViewById(R.id.LB_ACEPTAR).performClick();
        tap(list, "502");
        dialog("Revisa tus coberturas").findViewById(R.id.LB_ACEPTAR).performClick();
        assertEquals("Table1x", Screens.next(list, GenericaActivity.class).tabla);
        tap(list, "503");
        assertEquals("boletin.pdf", Screens.next(list, pdfviewActivity.class).filee);
        // The downloaded file must match the backend's stub byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/backend/files/documento.pdf")),
                Files.readAllBytes(new File(new fileManajer(home, null).SUPERRUTA("", true), "boletin.pdf").toPath()));
        tap(list, "504");
        WebViewActivity page = Screens.next(list, WebViewActivity.class);
        // The page content loads asynchronously, so wait for it before reading it.
        Screens.until(() -> shadowOf(page.webView).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page.webView).getLastLoadDataWithBaseURL().data.contains("Chequeo médico anual sin costo"));
        tap(list, "505");
        assertEquals("tel:5550000100", shadowOf(list).getNextStartedActivity().getDataString());
        // Where no installed app handles the URI: the code's alert, no crash.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(list, "505");
        assertEquals(new idiomas(list).Traduce(R.string.nositio), Screens.dialogText(R.id.LB_TEXTO));

        // These three are the ones whose dots are checked. The server is updated asynchronously,
        // hence the wait.
        for (String id : new String[] {"502", "503", "505"}) {
            assertEquals(View.INVISIBLE, dot(list, id));
            Screens.until(() -> notification(id).optBoolean("leida"));
        }
        // The next time home shows, its badge has the new unread count.
        LocktonActivity again = Robolectric.buildActivity(LocktonActivity.class, fromSplash(new Intent())).setup().get();
        Screens.until(() -> again.LV_notifica1.getText().toString().equals("0"));
    }

    /**
     * N3: a push posts the system notification; its tap goes through splash to home with the
     * notification's dialog, marked seen; signed out, to login, marked seen all the same. A tap
     * opens the newest of the pushes that arrived since the last tap. A data-only push (no
     * notification part) posts nothing.
     */
    @Test
    public void n3PushOpensHomeWithItsDialogOrLogin() throws Exception {
        // A data-only push, sent before any notification is expected. The manager must still be
        // empty afterwards.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(null, Map.of("idNotificacion", "502")));
        assertTrue(shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        LocktonActivity home = Screens.home("ACME", "ana-ruiz", "Clave123");
        Intent next = fromSplash(tap(push("502")));
        assertEquals(LocktonActivity.class.getName(), next.getComponent().getClassName());
        LocktonActivity shown = Robolectric.buildActivity(LocktonActivity.class, next).setup().get();
        Dialog shownDialog = dialog("Revisa tus coberturas");
        assertEquals("Consulta el detalle de tus coberturas", ((TextView) shownDialog.findViewById(R.id.LB_TEXTO)).getText().toString());
        shownDialog.findViewById(R.id.LB_ACEPTAR).performClick();
        assertEquals("Table1x", Screens.next(shown, GenericaActivity.class).tabla);
        Screens.until(() -> notification("502").optBoolean("leida"));

        // Signs out while keeping the server's notifications, so tapped pushes route to login.
        new UserLog(home).kill_session();
        push("503");
        // Two pushes before one tap. The tap must open 505, the newer one.
        next = fromSplash(tap(push("505")));
        assertEquals(LoginPrefijoActivity.class.getName(), next.getComponent().getClassName());
        Screens.until(() -> notification("505").optBoolean("leida"));
        Robolectric.buildActivity(LoginPrefijoActivity.class, next).setup();
        // Login shows 505's dialog; dialog() throws if it is not shown.
        dialog("Llámanos");
    }

    /** The notification dialog shown with this title (other screens may alert meanwhile). */
    private static Dialog dialog(String title) {
        // All shown dialogs are searched, not just the latest, since another screen may have
        // alerted on top.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.LB_TITULO) instanceof TextView
                    && ((TextView) d.findViewById(R.id.LB_TITULO)).getText().toString().equals(title)) {
                return d;
            }
        }
        throw new AssertionError("no dialog " + title);
    }

    private static NotificacionesActivity open(LocktonActivity home) {
        home.findViewById(R.id.LL_M2).performClick();
        NotificacionesActivity list = Screens.next(home, NotificacionesActivity.class);
        // Loading is asynchronous. Either rows or the empty view ends the wait.
        Screens.until(() -> list.expandableListView.getCount() > 0 || list.LL_NOHAY.getVisibility() == View.VISIBLE);
        return list;
    }

    /** The number of rows under each month header. */
    private static Map<String, Integer> months(NotificacionesActivity list) throws Exception {
        Map<String, Integer> months = new HashMap<>();
        for (int g = 0; g < list.expandableListViewAdapter.getGroupCount(); g++) {
            JSONObject group = (JSONObject) list.expandableListViewAdapter.getGroup(g);
            // The key is month and year joined by one space, as in "May 2024".
            months.put(group.getString("mes") + " " + group.getString("anio"), list.expandableListViewAdapter.getChildrenCount(g));
        }
        return months;
    }

    /** A notification's row as the list keeps it. */
    private static JSONObject row(NotificacionesActivity list, String id) throws Exception {
        long at = find(list, id);
        return (JSONObject) list.expandableListViewAdapter.getChild(ExpandableListView.getPackedPositionGroup(at), ExpandableListView.getPackedPositionChild(at));
    }

    /** Taps the list row of a notification. */
    private static void tap(NotificacionesActivity list, String id) throws Exception {
        long at = find(list, id);
        // performItemClick takes a flat position, so the packed one from find() is converted.
        list.expandableListView.performItemClick(null, list.expandableListView.getFlatListPosition(at), 0);
    }

    /** The visibility of a row's unread dot, as the list binds it. */
    private static int dot(NotificacionesActivity list, String id) throws Exception {
        long at = find(list, id);
        // A null convertView inflates a fresh row, so the dot reflects the adapter's current data.
        View row = list.expandableListViewAdapter.getChildView(ExpandableListView.getPackedPositionGroup(at),
                ExpandableListView.getPackedPositionChild(at), false, null, list.expandableListView);
        return row.findViewById(R.id.LL_BOLA).getVisibility();
    }

    /**
     * Returns the packed position of the row with this id, and fails the test if none exists.
     */
    private static long find(NotificacionesActivity list, String id) throws Exception {
        for (int g = 0; g < list.expandableListViewAdapter.getGroupCount(); g++) {
            for (int c = 0; c < list.expandableListViewAdapter.getChildrenCount(g); c++) {
                if (((JSONObject) list.expandableListViewAdapter.getChild(g, c)).getString("id").equals(id)) {
                    return ExpandableListView.getPackedPositionForChild(g, c);
                }
            }
        }
        throw new AssertionError("no row " + id);
    }

    /** A notification as the server keeps it (the seed user ana-ruiz). */
    private static JSONObject notification(String id) {
        // The first server user is the seed user. Lookups stay on that user even after sign-out or
        // token swaps.
        JSONArray list = Backend.state().optJSONArray("usuarios").optJSONObject(0).optJSONArray("notificaciones");
        for (int i = 0; i < list.length(); i++) {
            if (list.optJSONObject(i).optString("id").equals(id)) {
                return list.optJSONObject(i);
            }
        }
        throw new AssertionError("no notification " + id);
    }

    /** Plays the push service with the server's notification; returns the system notification posted. */
    private static Notification push(String id) {
        JSONObject n = notification(id);
        Map<String, String> data = new HashMap<>();
        data.put("idNotificacion", id);
        data.put("tipo", n.optString("tipoNotificacion"));
        // Type 1 sends its value as "seccion"; every other type sends it as "url".
        data.put(n.optString("tipoNotificacion").equals("1") ? "seccion" : "url", n.optString("tipoNotificacionValor"));
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(new RemoteMessage.Notification(n.optString("titulo"), n.optString("mensaje")), data));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the first posted notification is taken, and its title must match this push.
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(n.optString("titulo"), shadowOf(posted).getContentTitle());
        return posted;
    }

    /** Taps the system notification; returns the intent it starts. */
    private static Intent tap(Notification posted) throws Exception {
        // Firing the PendingIntent records the started activity on the application, not on any
        // activity.
        posted.contentIntent.send();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts splash with the intent and lets its timed animations run; returns what it starts. */
    private static Intent fromSplash(Intent intent) {
        // Splash is always the target, whatever class the intent named.
        intent.setClassName(RuntimeEnvironment.getApplication(), splashActivity.class.getName());
        splashActivity splash = Robolectric.buildActivity(splashActivity.class, intent).setup().get();
        Intent[] next = new Intent[1];
        Screens.until(() -> {
            // Each poll advances the main looper 100 ms so the splash animations progress toward
            // their start call.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return (next[0] = shadowOf(splash).getNextStartedActivity()) != null;
        });
        return next[0];
    }
}
