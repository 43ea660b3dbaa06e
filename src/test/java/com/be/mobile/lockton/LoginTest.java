package com.be.mobile.lockton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.be.mobile.lockton.Conections.InternetResources;
import com.be.mobile.lockton.DataBase.DataBase;
import com.be.mobile.lockton.Framework.UserLog;
import com.be.mobile.lockton.Framework.Utils;
import com.google.firebase.FirebaseApp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import backend.Backend;

/**
 * Login, language, session and pinning flows on the login and splash screens, each run against the
 * backend that Screens.server() prepares.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Runs before every test. Tests below change the backend (expired tokens, another key, removed
     * devices) and rely on starting from what Screens.server() sets up.
     */
    @Before
    public void server() {
        Screens.server();
    }

    /** S1: no session → login with the push extras; stored user with accepted terms → home after the two 1 s animations. */
    @Test
    public void launchRoutesWithPushExtras() {
        // The same push intent is used for both launches, so the two routes can be compared extra
        // by extra.
        Intent push = new Intent(Intent.ACTION_MAIN).setClassName(RuntimeEnvironment.getApplication(), splashActivity.class.getName())
                .putExtra("titulo", "Aviso").putExtra("mensaje", "Hola").putExtra("idNotificacion", "501")
                .putExtra("tipo", "1").putExtra("seccion", "Coberturas").putExtra("url", "https://files.example/a.pdf");
        splashActivity splash = Robolectric.buildActivity(splashActivity.class, push).setup().get();
        // Without a session, login is started during setup itself, so nothing has to be awaited
        // here.
        Intent login = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginPrefijoActivity.class.getName(), login.getComponent().getClassName());
        // The extras are joined into one string so a failure shows all of them at once. The
        // section is not forwarded to login, so it is not checked here.
        assertEquals("501 1 https://files.example/a.pdf Aviso Hola", login.getStringExtra("idNotificacion") + " "
                + login.getStringExtra("tipo") + " " + login.getStringExtra("url") + " " + login.getStringExtra("titulo") + " " + login.getStringExtra("mensaje"));

        // A stored user id plus accepted terms (1) is what sends the second launch to home instead
        // of login.
        UserLog session = new UserLog(RuntimeEnvironment.getApplication());
        session.setIdUser("1001");
        session.set_AceptoTerminos(1);
        // Taken before the build, so the elapsed time covers both animations: 1000 + 1000 = 2000
        // ms at least.
        long start = SystemClock.uptimeMillis();
        // The animations' frames move Robolectric's clock on by themselves.
        splash = Robolectric.buildActivity(splashActivity.class, push).setup().get();
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertTrue(SystemClock.uptimeMillis() - start >= 2000);
        assertEquals(LocktonActivity.class.getName(), home.getComponent().getClassName());
        // Home gets the section, and the URL under "urlnoti" rather than "url".
        assertEquals("501 1 Coberturas https://files.example/a.pdf Aviso Hola", home.getStringExtra("idNotificacion") + " "
                + home.getStringExtra("tipo") + " " + home.getStringExtra("seccion") + " " + home.getStringExtra("urlnoti") + " "
                + home.getStringExtra("titulo") + " " + home.getStringExtra("mensaje"));
    }

    /** L1: the first run stores the device language's (EN-US) translations and shows them; later runs keep that language. */
    @Test
    public void firstRunTranslatesToDeviceLanguage() {
        LoginPrefijoActivity login = Screens.loginScreen();
        assertEquals("Sign in", login.B_login.getText().toString());
        assertEquals("Company", login.ET_prefijo.getHint().toString());
        // The stored row is keyed by the Spanish label "Ingresar", which holds the English text
        // after the first run.
        assertEquals("Sign in", new DataBase(login).GetData0("idioma", "label='Ingresar'"));
        // The device locale is changed to pt-PT. The assertions below still expect English, so the
        // stored language outranks the device locale.
        Locale.setDefault(new Locale("pt", "PT"));
        LoginPrefijoActivity again = Robolectric.buildActivity(LoginPrefijoActivity.class).setup().get();
        // The link text arrives from the server, so wait for the button to show before reading it.
        Screens.until(() -> again.LV_BOTON.getVisibility() == View.VISIBLE);
        assertEquals("Policyholder portal", again.LV_BOTON.getText().toString());
        assertEquals("Sign in", again.B_login.getText().toString());
    }

    /** L2: each choice of the language dialog (LB_CI) brings that language's translations. */
    @Test
    public void languageDialogSwitchesTranslations() {
        LoginPrefijoActivity login = Screens.loginScreen();
        // The order matters. Each pick must change the button text, or pickLanguage's wait passes
        // at once. So it leaves English first and returns to it last.
        pickLanguage(login, R.id.LB_por, "Entrar");
        pickLanguage(login, R.id.LB_es, "Ingresar");
        pickLanguage(login, R.id.LB_in, "Sign in");
    }

    /** L3: log in, every module of the sync stored, terms, accept the privacy notice, home; no call leaves Volley threads behind. */
    @Test
    public void logsInThroughPrivacyToHome() {
        // Counted before login so the final wait proves no dispatcher started by these calls
        // outlives them.
        long threads = dispatchers();
        LocktonActivity home = Screens.home("ACME", "ana-ruiz", "Clave123");
        assertEquals("Ana Ruiz Paz", ((TextView) home.findViewById(R.id.LV_WELCOMENAME)).getText().toString());
        // The sync stores Table3x with 2 rows for this user.
        assertEquals(2, new DataBase(home).GetData("Table3x").length());
        Screens.until(() -> dispatchers() <= threads);
    }

    /** L3 errors: empty field → nodatos; wrong password → the server's message; a refused login (onERROR(null)) → no crash. */
    @Test
    public void loginErrorsAlert() {
        LoginPrefijoActivity login = Screens.loginScreen();
        Screens.signIn(login, "ACME", "", "Clave123");
        assertEquals(login.getString(R.string.nodatos), Screens.dialogText(R.id.LB_TEXTO));
        Screens.signIn(login, "ACME", "ana-ruiz", "Clave999");
        // The login request leaves the button disabled until its answer arrives. Re-enabling marks
        // the answer as handled.
        Screens.until(() -> login.B_login.isEnabled());
        assertEquals("Empresa, usuario o contraseña incorrectos", Screens.dialogText(R.id.LB_TEXTO));
        // What the transport hands on after its own alert for a 200 success:false, a non-JSON 500 or a timeout.
        login.B_login.setEnabled(false);
        login.onERROR(null, 9999999);
        assertTrue(login.B_login.isEnabled());
    }

    /** L4: declining the privacy notice logs out (LogOut) and goes back to login with the session cleared. */
    @Test
    public void declineLogsOut() throws Exception {
        LoginPrefijoActivity login = Screens.loginScreen();
        Screens.signIn(login, "ACME", "ana-ruiz", "Clave123");
        privacidadActivity privacy = Screens.next(login, privacidadActivity.class);
        privacy.findViewById(R.id.LB_ACEPTAR4).performClick();
        Screens.until(privacy::isFinishing);
        // Robolectric does not hand results back by itself, so the privacy screen's result is fed
        // to login against the intent it was started with.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent,
                shadowOf(privacy).getResultCode(), shadowOf(privacy).getResultIntent());
        UserLog session = new UserLog(login);
        // The expected value is "0 0 " with an empty token. The default "?" never shows, so AT_ is
        // kept as an empty string rather than removed.
        assertEquals("0 0 ", session.GetIdUser() + " " + session.get_AceptoTerminos() + " " + session.geter("AT_", "?"));
        assertTrue(login.B_login.isEnabled());
        // Logging out also removes the device registered as company-user from the server's list.
        assertFalse(Backend.state().getJSONArray("dispositivos").toString().contains("ACME-ana-ruiz"));
    }

    /** L5: "remember me" keeps the credentials obfuscated and the next login screen shows them. */
    @Test
    public void rememberMePrefills() {
        // Tapping LL_SELECTOR turns "remember me" on before logging in.
        Screens.loginScreen().LL_SELECTOR.performClick();
        Screens.home("ACME", "ana-ruiz", "Clave123");
        // The whole preference file is dumped, so the password must not appear in plain text under
        // any key.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("LocktonUser", 0).getAll().toString().contains("Clave123"));
        LoginPrefijoActivity login = Robolectric.buildActivity(LoginPrefijoActivity.class).setup().get();
        assertEquals("ACME ana-ruiz Clave123", login.ET_prefijo.getText() + " " + login.ET_Usuario.getText() + " " + login.ET_contrasena.getText());
    }

    /** L6: the eye icon shows the password, and hides it again. */
    @Test
    public void eyeShowsAndHidesPassword() {
        LoginPrefijoActivity login = Screens.loginScreen();
        login.LL_V_NOV.performClick();
        assertTrue(login.ET_contrasena.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        login.LL_V_NOV.performClick();
        assertTrue(login.ET_contrasena.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    /** L7: the principal link button shows the server's text; a tap opens its URL. */
    @Test
    public void principalLinkOpensItsUrl() {
        LoginPrefijoActivity login = Screens.loginScreen();
        assertEquals("Policyholder portal", login.LV_BOTON.getText().toString());
        login.LV_BOTON.performClick();
        Intent view = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://www.broker.example/portal", view.getAction() + " " + view.getDataString());
    }

    /** L8: the login screen registers the device anonymously and subscribes the anonymous push topics. */
    @Test
    public void registersAnonymousDevice() throws Exception {
        LoginPrefijoActivity login = Screens.loginScreen();
        UserLog prefs = new UserLog(login);
        // Registration runs in the background and sets this flag to "1" when done.
        Screens.until(() -> prefs.geter("RegisterAnonymousDeviceR", "0").equals("1"));
        String device = Backend.state().getJSONArray("dispositivos").getJSONObject(0).toString();
        // The device token is the push token followed by "__", and the user is empty for an
        // anonymous device.
        assertTrue(device, device.contains("\"tokenDevice\":\"" + prefs.geter("tokenPushNotification", "?") + "__\""));
        assertTrue(device, device.contains("\"usuario\":\"\""));
        assertEquals(Set.of("BeMobile", "BeMobileAnonymous"), FirebaseApp.getInstance().getPreferences().getStringSet("topics", null));
    }

    /** L9: a login answered with changePasswordRequired opens the change-password screen. */
    @Test
    public void requiredChangeOpensPasswordScreen() {
        LoginPrefijoActivity login = Screens.loginScreen();
        Screens.signIn(login, "BETA", "nuevo", "Temporal1");
        Screens.next(login, resetPasswordActivity.class);
    }

    /** L10: a protected call (ObtenerEstilo) with an expired access token refreshes it (RefreshToken) and is replayed. */
    @Test
    public void expiredTokenIsRefreshedAndCallReplayed() {
        LoginPrefijoActivity login = Screens.loginScreen();
        Screens.signIn(login, "ACME", "ana-ruiz", "Clave123");
        Intent[] started = new Intent[1];
        // A one-slot array lets the lambda keep the intent it polls for, which is the privacy
        // screen's.
        Screens.until(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null);
        UserLog prefs = new UserLog(login);
        // Kept so the last assertion can prove the refresh replaced the token.
        String expired = prefs.geter("AT_", "");
        Backend.expireTokens(false);
        // Starting privacy makes the style call. The logo is stored only after the refreshed call
        // is replayed.
        Robolectric.buildActivity(privacidadActivity.class, started[0]).setup();
        Screens.until(() -> prefs.geter("logoEmpresa", "").equals("file_1001"));
        assertFalse(prefs.geter("AT_", "").equals(expired));
    }

    /**
     * Pinning: with the app's key every probe host passes; a server showing another key fails the probe → ErrorConectividad,
     * and the API call that the probe guards is refused as well.
     */
    @Test
    public void pinnedKeyPassesOtherKeyFails() throws Exception {
        LoginPrefijoActivity login = Screens.loginScreen();
        SSLSocketFactory pinned = Utils.pinnedSSLSocketFactory(Utils.GETPUB_KEY_API_2020(login));
        // Every probe host must pass with the app's pinned key before the key is swapped.
        for (String host : new String[] {"www.pinned-api", "www.service-check", "www.portal", "www.broker-portal"}) {
            HttpsURLConnection probe = (HttpsURLConnection) new URL("https://" + host + ".example").openConnection();
            probe.setSSLSocketFactory(pinned);
            assertEquals(200, probe.getResponseCode());
        }
        // From here the server presents a different key, so the login probe fails and the
        // connectivity alert is shown.
        Backend.otherKey();
        Screens.signIn(login, "ACME", "ana-ruiz", "Clave123");
        Screens.until(() -> login.B_login.isEnabled());
        assertEquals(login.getString(R.string.ErrorConectividad), Screens.dialogText(R.id.LB_TEXTO));

        // A one-slot array lets the anonymous listener report which callback ran.
        String[] got = {null};
        new InternetResources(login, new InternetResources.OnListener() {
            @Override
            public void onResponse(JSONObject result, int code) {
                got[0] = "answered";
            }

            @Override
            public void onERROR(JSONObject result, int code) {
                got[0] = "refused";
            }
        }).JSONREQUEST(Utils.MURL(login, R.string.idioma) + "ES-MX", new HashMap<>(), new JSONObject(), 0, 696, new ProgressDialog(login));
        // Either callback ends the wait. Only onERROR is accepted.
        Screens.until(() -> got[0] != null);
        assertEquals("refused", got[0]);
    }

    /**
     * Counts live Volley network dispatcher threads across the whole JVM.
     */
    private static long dispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /**
     * The wait passes at once if the button already reads signIn, so each call must pick a
     * different language than the one shown.
     */
    private static void pickLanguage(LoginPrefijoActivity login, int choice, String signIn) {
        login.LB_CI.performClick();
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        Screens.until(() -> login.B_login.getText().toString().equals(signIn));
    }
}
