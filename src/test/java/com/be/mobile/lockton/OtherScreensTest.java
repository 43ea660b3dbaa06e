/*
 * Robolectric tests that drive the notes, about and web view screens, and screens the app never
 * starts itself, by real clicks and typed text. Screens logs in and brings up each screen, and
 * Screens.server() resets the Backend before every test. A click only records the Intent it
 * starts, so each test builds the next activity from that Intent. A list controller is kept so the
 * list can be reloaded with pause().resume(). Results are checked on views, dialogs, toasts, sent
 * Intents and Backend.state().
 */
package com.be.mobile.lockton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.be.mobile.lockton.Framework.UserLog;
import com.be.mobile.lockton.Framework.fileManajer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    /**
     * Runs before each test so that every test starts from the seed data; about() reads the last
     * registered device, and a device left by an earlier test would break that check.
     */
    @Before
    public void server() {
        Screens.server();
    }

    /** O1: notes from the home footer: empty note alert, add, edit, search, select and share, delete. */
    @Test
    public void notes() throws Exception {
        LocktonActivity home = Screens.home("ACME", "ana-ruiz", "Clave123");
        home.findViewById(R.id.LL_M1).performClick();
        // setup() takes the activity through create, start and resume. The controller is kept so
        // the test can later reload the list with pause().resume().
        ActivityController<NotasActivity> list = Robolectric.buildActivity(NotasActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        NotasActivity notes = list.get();
        // With no notes, the adapter still shows one row, and that row holds this message.
        assertEquals("No tienes notas", rowText(notes, 0));

        notes.B_new_poliza.performClick();
        newNotasActivity add = Screens.next(notes, newNotasActivity.class);
        // With an empty note this tap only shows the alert and does not close the screen; the next
        // tap with text saves and finishes.
        add.b_add.performClick();
        assertEquals("Agregar nota", Screens.dialogText(R.id.LB_TEXTO));
        add.ET_nota.setText("Comprar vitaminas");
        add.b_add.performClick();
        assertTrue(add.isFinishing());
        notes.B_new_poliza.performClick();
        add = Screens.next(notes, newNotasActivity.class);
        add.ET_nota.setText("Cita dental");
        add.b_add.performClick();
        // After a save the count is checked only after pause().resume(), so the test relies on
        // NotasActivity re-reading its notes when it resumes.
        list.pause().resume();
        assertEquals(2, notes.LV_content.getCount());

        // Tap a note's text: edit screen with its text; save the change.
        row(notes, 1).findViewById(R.id.TV_item).performClick();
        // The edit screen's Intent is taken from the application's shadow, not from the notes
        // activity's shadow as for the add screen.
        Application app = RuntimeEnvironment.getApplication();
        newNotasActivity edit = Robolectric.buildActivity(newNotasActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("Cita dental", edit.ET_nota.getText().toString());
        edit.ET_nota.setText("Cita dental lunes");
        edit.b_add.performClick();
        list.pause().resume();
        // The edited note keeps its position 1; its text is replaced and no new row is added.
        assertEquals("Cita dental lunes", rowText(notes, 1));

        // Filtering takes effect as soon as the text is set: "vita" matches only the first note,
        // which moves to position 0.
        notes.ET_BUSQUEDA.setText("vita");
        assertEquals(1, notes.LV_content.getCount());
        assertEquals("Comprar vitaminas", rowText(notes, 0));
        // A query with an apostrophe matches neither note and gives back the placeholder row.
        notes.ET_BUSQUEDA.setText("o'");
        assertEquals("No tienes notas", rowText(notes, 0));
        // Clearing the search shows both notes again, so row 1 in selection mode is the edited
        // note.
        notes.ET_BUSQUEDA.setText("");

        // Selection mode: check the second note, share it, then delete it.
        notes.IV_MENU.performClick();
        row(notes, 1).findViewById(R.id.IV_SELECTO).performClick();
        notes.LL_OP1.performClick();
        // Sharing opens a chooser, and the SEND Intent is inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(notes).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // For one selected note, the shared text is the note's text followed by " \n\n------\n\n
        // ".
        assertEquals("Cita dental lunes \n\n------\n\n ", send.getStringExtra(Intent.EXTRA_TEXT));
        notes.LL_OP2.performClick();
        // Deleting first asks for confirmation, and LB_ACEPTAR2 accepts it. The list drops the
        // note at once, without a resume.
        ShadowDialog.getLatestDialog().findViewById(R.id.LB_ACEPTAR2).performClick();
        assertEquals(1, notes.LV_content.getCount());
        assertEquals("Comprar vitaminas", rowText(notes, 0));
    }

    /** O2: about from the drawer: version, site link, privacy notice, and the language change chain. */
    @Test
    public void about() throws Exception {
        LocktonActivity home = Screens.home("ACME", "ana-ruiz", "Clave123");
        home.findViewById(R.id.IV_LATERALOPEN).performClick();
        // Drawer items are JSONObjects. The loop clicks the one whose "accion" is "AD" and does
        // not use a fixed position, so a change in drawer order does not break the test.
        ListView drawer = home.findViewById(R.id.LV_generica2);
        for (int i = 0; i < drawer.getCount(); i++) {
            if ("AD".equals(((JSONObject) drawer.getItemAtPosition(i)).optString("accion"))) {
                drawer.performItemClick(null, i, i);
            }
        }
        acercaActivity about = Screens.next(home, acercaActivity.class);
        assertEquals("Version 3.0.0", about.TV_item1.getText().toString());

        about.TV_item4.performClick();
        assertEquals(Uri.parse("https://www.broker.example"), shadowOf(about).getNextStartedActivity().getData());
        about.TV_item5.performClick();
        pdfviewActivity notice = Screens.next(about, pdfviewActivity.class);
        assertEquals("Terminos.pdf", notice.getIntent().getStringExtra("pdf"));

        // The access token under "AT_" is saved before the change so the test can show that a new
        // token is stored afterwards.
        UserLog prefs = new UserLog(about);
        String token = prefs.geter("AT_", "");
        about.TV_item6.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.LB_por).performClick();
        // The change goes through network calls on other threads. until() keeps idling the main
        // looper until the "recargaidioma" flag becomes "1".
        Screens.until(() -> prefs.geter("recargaidioma", "0").equals("1"));
        assertEquals("Mudar idioma", about.TV_item6.getText().toString());
        assertFalse(token.equals(prefs.geter("AT_", "")));
        // Backend appends devices in the order they register, so the last entry is the device
        // registered for the new language.
        JSONArray devices = Backend.state().getJSONArray("dispositivos");
        assertEquals("PT-PT", devices.getJSONObject(devices.length() - 1).getString("language"));

        // Back on home: it restarts in the new language.
        home.onPostResume();
        // When home resumes and sees the reload flag, it finishes and starts a new
        // LocktonActivity.
        assertTrue(home.isFinishing());
        assertEquals(LocktonActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** O3: the web view: a URL, an XML file and its share button, a notification's content by id. */
    @Test
    public void webView() throws Exception {
        // The returned home screen is not used; the test needs only the signed-in state that the
        // login leaves.
        Screens.home("ACME", "ana-ruiz", "Clave123");
        Application app = RuntimeEnvironment.getApplication();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra("url", "https://www.broker.example/portal")).setup().get();
        assertEquals("https://www.broker.example/portal", shadowOf(page.webView).getLastLoadedUrl());

        // SUPERRUTA gives the File the app uses for that path. The parent folders are created
        // first because a fresh test has none.
        File xml = new fileManajer(page, null).SUPERRUTA("/userfiles/poliza.xml", true);
        xml.getParentFile().mkdirs();
        Files.write(xml.toPath(), "<poliza/>".getBytes());
        page = Robolectric.buildActivity(WebViewActivity.class, new Intent(app, WebViewActivity.class)
                .putExtra("url", xml.toURI().toString()).putExtra("xml", "poliza.xml")).setup().get();
        page.findViewById(R.id.IV_SHARE).performClick();
        // The share button also goes through a chooser. Reading the EXTRA_STREAM URI back through
        // the content resolver proves the shared URI serves the bytes written above.
        Intent share = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/xml", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("<poliza/>", new String(app.getContentResolver().openInputStream(stream).readAllBytes()));

        WebViewActivity content = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra("idcontenido", "504")).setup().get();
        Screens.until(() -> shadowOf(content.webView).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(content.webView).getLastLoadDataWithBaseURL().data.contains("Nuevo beneficio"));
    }

    /** O4: the screens nothing starts open from an explicit intent and do what their own code does. */
    @Test
    public void unstartedScreens() throws Exception {
        // The app is launched to its login screen first, so these screens open with what the
        // launch stored; the fresh-install test below skips this step.
        Screens.loginScreen();
        RedMedicaActivity network = Robolectric.buildActivity(RedMedicaActivity.class).setup().get();
        assertEquals(8, network.LV_content.getCount());
        // Clicking position 2 (the third entry) opens the detail screen, which has a three-page
        // gallery.
        network.LV_content.performItemClick(null, 2, 2);
        DetalleListaActivity detail = Screens.next(network, DetalleListaActivity.class);
        assertEquals(3, ((ViewPager) detail.findViewById(R.id.pagergalerry)).getAdapter().getCount());

        ingresarActivity signIn = Robolectric.buildActivity(ingresarActivity.class).setup().get();
        signIn.B_login.performClick();
        assertEquals("Proporciona Email y Contraseña para continuar.", Screens.dialogText(R.id.LB_TEXTO));
        signIn.ET_email.setText("ana@correo.mx");
        signIn.ET_pass.setText("Clave123");
        // With both fields filled, the result is only this toast, not a dialog.
        signIn.B_login.performClick();
        assertEquals("Aqui va la rutina de login con email cuando este el WS", ShadowToast.getTextOfLatestToast());

        RegistroActivity register = Robolectric.buildActivity(RegistroActivity.class).setup().get();
        register.ET_NOMBRE.setText("Ana");
        // Only the name is set, so the check stops at the missing email.
        register.B_login.performClick();
        assertEquals("Por favor escribe tu email.", Screens.dialogText(R.id.LB_TEXTO));
        register.ET_EMAIL.setText("ana@correo.mx");
        register.ET_RFC.setText("RUPA800101");
        // With name, email and RFC filled, the tap moves on to the password screen.
        register.B_login.performClick();
        CrearPasswordActivity password = Screens.next(register, CrearPasswordActivity.class);
        password.ET_PASS.setText("Clave123");
        password.ET_PASS2.setText("Clave124");
        password.B_login.performClick();
        assertEquals("La confirmación de la contraseña no coincide.", Screens.dialogText(R.id.LB_TEXTO));
    }

    /** O4, on a fresh install: a screen with the app's buttons opens before any colour is stored. */
    @Test
    public void unstartedScreenOnAFreshInstall() {
        ingresarActivity signIn = Robolectric.buildActivity(ingresarActivity.class).setup().get();
        // Nothing has run the launch here, so no colour is stored, and the button text falls back
        // to opaque white (all four ARGB bytes 0xFF).
        assertEquals(0xFFFFFFFF, signIn.B_login.getCurrentTextColor());
    }

    /**
     * Builds a new row view from the adapter with a null convertView. The view reflects the
     * current filter, and clicks on it reach the listeners the adapter sets on each row.
     */
    private static View row(NotasActivity notes, int position) {
        return notes.LV_content.getAdapter().getView(position, null, notes.LV_content);
    }

    /**
     * Used both for real notes and for the placeholder row, since both put their text in TV_item.
     */
    private static String rowText(NotasActivity notes, int position) {
        return ((TextView) row(notes, position).findViewById(R.id.TV_item)).getText().toString();
    }
}
