/*
 * Robolectric tests of the account flows: password recovery, the help request form and password
 * change. Each test drives the real screens by setting texts and clicking views, and reaches the
 * next screen through Screens.next. It then checks the dialog each step shows, comparing its
 * LB_TEXTO label with a translated string or the backend's message. Outcomes are also read from
 * Backend.state(), the JSON the backend keeps, such as the "ayuda" requests and the "usuarios"
 * passwords.
 */
package com.be.mobile.lockton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.ListView;

import com.be.mobile.lockton.idioma.idiomas;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void server() {
        // Runs before each test, so each test starts from the server state Screens.server sets up.
        Screens.server();
    }

    /** A1: recover from the login screen: empty field, unknown user, then a known one closes the screen. */
    @Test
    public void recoversPassword() {
        LoginPrefijoActivity login = Screens.loginScreen();
        login.LB_RECUPERAR.performClick();
        RecuperarActivity rec = Screens.next(login, RecuperarActivity.class);
        rec.ET_prefijo.setText("ACME");
        rec.B_login.performClick();
        // The user field is still empty, so DATOS_FAIL is checked at once, without waiting for any
        // reply.
        assertEquals(text(rec, R.string.DATOS_FAIL), Screens.dialogText(R.id.LB_TEXTO));
        // Twice: the log of the first failure must leave the screen's own request showing its progress.
        for (String user : new String[] {"nadie", "tampoco"}) {
            rec.ET_Usuario.setText(user);
            send(() -> {
                rec.B_login.performClick();
                // Checked inside the tap, before send waits, so the progress dialog must appear as
                // soon as the button is pressed.
                assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
            }, "Empresa o usuario no encontrado");
        }
        rec.ET_Usuario.setText("ana-ruiz");
        send(() -> rec.B_login.performClick(), text(rec, R.string.RECUPERACION_CORRECTA));
        ShadowDialog.getLatestDialog().findViewById(R.id.LB_ACEPTAR).performClick();
        // Accepting the success dialog finishes the recover screen.
        assertTrue(rec.isFinishing());
    }

    /** A2: help form anonymous from login and from the recover screen, signed in from the home footer. */
    @Test
    public void asksForHelp() throws Exception {
        LoginPrefijoActivity login = Screens.loginScreen();
        login.IV_REALHELP.performClick();
        ayudaActivity help = Screens.next(login, ayudaActivity.class);
        help.LE_ASUNTO.setText("Acceso");
        help.ET_COMENTARIOS.setText("No puedo entrar");
        help.LB_ENVIAR.performClick();
        // The checks come in order: a missing name gives HNO, then the company HCOMPA, then the
        // employee number HNOE; each field filled moves on to the next message.
        assertEquals(text(help, R.string.HNO), Screens.dialogText(R.id.LB_TEXTO));
        help.LE_NOMBRE.setText("Eva");
        help.LB_ENVIAR.performClick();
        assertEquals(text(help, R.string.HCOMPA), Screens.dialogText(R.id.LB_TEXTO));
        help.LE_COMP.setText("ACME");
        help.LB_ENVIAR.performClick();
        assertEquals(text(help, R.string.HNOE), Screens.dialogText(R.id.LB_TEXTO));
        help.LE_NOE.setText("E-7");
        // An anonymous request is stored with the typed name and an empty user.
        sent(help, "Eva", "");

        login.LB_RECUPERAR.performClick();
        RecuperarActivity rec = Screens.next(login, RecuperarActivity.class);
        rec.IV_REALHELP.performClick();
        help = Screens.next(rec, ayudaActivity.class);
        help.LE_NOMBRE.setText("Leo");
        help.LE_COMP.setText("BETA");
        help.LE_NOE.setText("B-9");
        help.LE_ASUNTO.setText("Clave");
        help.ET_COMENTARIOS.setText("Olvidé mi usuario");
        sent(help, "Leo", "");

        LocktonActivity home = Screens.home("ACME", "ana-ruiz", "Clave123");
        home.findViewById(R.id.LL_M4).performClick();
        help = Screens.next(home, ayudaActivity.class);
        help.LE_ASUNTO.setText("Pólizas");
        help.LB_ENVIAR.performClick();
        // Signed in, a subject alone is not enough: the missing comment gives HCOMEN.
        assertEquals(text(help, R.string.HCOMEN), Screens.dialogText(R.id.LB_TEXTO));
        help.ET_COMENTARIOS.setText("¿Dónde veo mi póliza?");
        // Signed-in requests store no name, and the user as company, hyphen, user: ACME and
        // ana-ruiz give "ACME-ana-ruiz".
        sent(help, "", "ACME-ana-ruiz");
    }

    /** A3: forced change after login (BETA nuevo), then from the side menu; the new password logs in, the old one not. */
    @Test
    public void changesPassword() throws Exception {
        LoginPrefijoActivity login = Screens.loginScreen();
        Screens.signIn(login, "BETA", "nuevo", "Temporal1");
        resetPasswordActivity reset = Screens.next(login, resetPasswordActivity.class);
        // These calls run in order on the same forced-change screen: a mismatched confirmation,
        // then a wrong current password, then success.
        change(reset, "Temporal1", "Nueva789", "Otra789", text(reset, R.string.CONFIRMACION_FAIL));
        change(reset, "Mala000", "Nueva789", "Nueva789", "La contraseña actual no es correcta");
        change(reset, "Temporal1", "Nueva789", "Nueva789", text(reset, R.string.contrasenacambiada));
        ShadowDialog.getLatestDialog().findViewById(R.id.LB_ACEPTAR).performClick();
        assertTrue(reset.isFinishing());
        // The temporary password no longer signs in after the change.
        send(() -> Screens.signIn(login, "BETA", "nuevo", "Temporal1"), "Empresa, usuario o contraseña incorrectos");

        LocktonActivity home = Screens.home("BETA", "nuevo", "Nueva789");
        ListView menu = home.LV_content;
        // Clicks every side-menu row whose accion is "cc"; Screens.next then expects the change
        // screen to have opened.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if ("cc".equals(((JSONObject) menu.getAdapter().getItem(i)).optString("accion"))) {
                menu.performItemClick(null, i, i);
            }
        }
        reset = Screens.next(home, resetPasswordActivity.class);
        change(reset, "Nueva789", "Final012", "Final012", text(reset, R.string.contrasenacambiada));
        // The backend stored the last new password for this user.
        assertEquals("Final012", user(Backend.state(), "nuevo").getString("password"));
    }

    private static void change(resetPasswordActivity reset, String current, String fresh, String again, String expected) {
        reset.ET_PASS_ACTUAL.setText(current);
        reset.ET_PASSNUEVA.setText(fresh);
        reset.ET_PASSNUEVAR.setText(again);
        send(() -> reset.B_login.performClick(), expected);
    }

    /** Sends the complete help form and checks the stored request and the server's answer. */
    private static void sent(ayudaActivity help, String name, String user) throws Exception {
        send(() -> help.LB_ENVIAR.performClick(), "Recibimos tu solicitud, te contactaremos pronto");
        JSONArray stored = Backend.state().getJSONArray("ayuda");
        JSONObject last = stored.getJSONObject(stored.length() - 1);
        assertEquals(name, last.getString("nombre"));
        assertEquals(user, last.getString("usuario"));
        ShadowDialog.getLatestDialog().findViewById(R.id.LB_ACEPTAR).performClick();
        assertTrue(help.isFinishing());
    }

    /** Taps, then waits for a new dialog and checks its text. */
    private static void send(Runnable tap, String expected) {
        // Taken before the tap, so a dialog already on screen never counts as the answer.
        Dialog before = ShadowDialog.getLatestDialog();
        tap.run();
        // Waits for a newer dialog that has the LB_TEXTO label and is showing; only then is its
        // text compared.
        Screens.until(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.LB_TEXTO) != null
                && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(expected, Screens.dialogText(R.id.LB_TEXTO));
    }

    private static JSONObject user(JSONObject state, String name) throws Exception {
        JSONArray users = state.getJSONArray("usuarios");
        // The loop has no bound: a missing user ends with the JSONException that getJSONObject
        // throws past the end.
        for (int i = 0; ; i++) {
            if (users.getJSONObject(i).getString("user").equals(name)) {
                return users.getJSONObject(i);
            }
        }
    }

    private static String text(Activity screen, int id) {
        // Translated text as the screen shows it, for comparing with dialog labels.
        return new idiomas(screen).Traduce(id);
    }
}
