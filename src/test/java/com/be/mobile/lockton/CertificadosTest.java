package com.be.mobile.lockton;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.be.mobile.lockton.DataBase.DataBase;
import com.be.mobile.lockton.Framework.fileManajer;
import com.be.mobile.lockton.idioma.idiomas;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class CertificadosTest {

    @Before
    public void server() {
        Screens.server();
    }

    /**
     * C1: from the drawer row, no name → NOCERTI, no file → NOFILEX; a camera photo is uploaded with
     * its accented name intact and its stored row points at the photo; a photo then a picked
     * document uploads the document's own bytes; both are listed under MIS PÓLIZAS and the document
     * opens in the viewer.
     */
    @Test
    public void c1UploadsCertificateAndListsItUnderPolicies() throws Exception {
        LocktonActivity home = Screens.home("ACME", "ana-ruiz", "Clave123");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        idiomas idio = new idiomas(home);
        // The folder superCamera writes photos into.
        File userfiles = new fileManajer(home, null).SUPERRUTA("/userfiles", true);

        CertificadosActivity cert = open(home, "10", CertificadosActivity.class);
        cert.B_add.performClick();
        // Without a name, the name is asked for first; with a name but no file, the file is asked
        // for.
        assertEquals(idio.Traduce(R.string.NOCERTI), Screens.dialogText(R.id.LB_TEXTO));
        cert.Comentario.setText("Supervivencia año 2024");
        cert.B_add.performClick();
        assertEquals(idio.Traduce(R.string.NOFILEX), Screens.dialogText(R.id.LB_TEXTO));
        String photo = photo(cert, userfiles);
        send(cert, idio);

        // Rows with eliminar=1 are the uploaded certificates; this is the first.
        JSONArray rows = new DataBase(home).GetDatabyCondition("Table5xuser", "eliminar=1");
        assertEquals("Supervivencia año 2024", rows.getJSONObject(0).getString("NombreDocumento"));
        // Link is relative to the folder two levels above userfiles.
        assertTrue(new File(userfiles.getParentFile().getParentFile(), rows.getJSONObject(0).getString("Link")).isFile());
        // The photo goes up under its file name; the typed name travels as descripcion, with its
        // accents intact.
        assertEquals(photo, certificados().getJSONObject(0).getString("nombre"));
        assertEquals("Supervivencia año 2024", certificados().getJSONObject(0).getString("descripcion"));

        cert = open(home, "10", CertificadosActivity.class);
        cert.Comentario.setText("Constancia");
        photo(cert, userfiles);
        byte[] pdf = Files.readAllBytes(Paths.get("stubs/backend/files/documento.pdf"));
        // Picked after the photo, the document replaces it as the attachment.
        pick(cert, "constancia.pdf", pdf);
        send(cert, idio);
        // The second upload is the user's second certificate, at index 1.
        JSONObject sent = certificados().getJSONObject(1);
        assertEquals("constancia.pdf", sent.getString("nombre"));
        assertArrayEquals(pdf, Base64.getDecoder().decode(sent.getString("archivo")));

        GenericaActivity polizas = open(home, "4", GenericaActivity.class);
        ListView list = polizas.LV_content;
        int at = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // at ends as the last "Constancia" row, or -1 if there is none.
            at = ((JSONObject) list.getAdapter().getItem(i)).optString("NombreDocumento").equals("Constancia") ? i : at;
        }
        assertEquals(2, new DataBase(home).GetDatabyCondition("Table5xuser", "eliminar=1").length());
        list.performItemClick(null, at, 0);
        pdfviewActivity viewer = Screens.next(polizas, pdfviewActivity.class);
        // The viewer gets a path under userfiles; the document is stored there with its picked
        // name and bytes.
        assertEquals("userfiles/constancia.pdf", viewer.filee);
        assertArrayEquals(pdf, Files.readAllBytes(new File(userfiles, "constancia.pdf").toPath()));
    }

    /**
     * C1: a picked file of a type the upload refuses is told and drops the photo attached before
     * (send then asks for a file); a failed reachability check leaves send usable for a retry.
     */
    @Test
    public void c1RefusedTypeAndFailedCheck() throws Exception {
        CertificadosActivity cert = open(Screens.home("ACME", "ana-ruiz", "Clave123"), "10", CertificadosActivity.class);
        shadowOf(cert.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        idiomas idio = new idiomas(cert);
        File userfiles = new fileManajer(cert, null).SUPERRUTA("/userfiles", true);
        cert.Comentario.setText("Constancia");
        photo(cert, userfiles);
        pick(cert, "constancia.txt", "texto".getBytes());
        assertEquals(idio.Traduce(R.string.archivonovalido), Screens.dialogText(R.id.LB_TEXTO));
        // The refused pick also dropped the photo, so send asks for a file.
        cert.B_add.performClick();
        assertEquals(idio.Traduce(R.string.NOFILEX), Screens.dialogText(R.id.LB_TEXTO));

        photo(cert, userfiles);
        // From here the reachability check fails.
        Backend.otherKey();
        cert.B_add.performClick();
        // Home's own calls, still running behind this screen, may alert too: this screen's alert is looked for.
        Screens.until(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.LB_TEXTO) != null
                && ((TextView) d.findViewById(R.id.LB_TEXTO)).getText().toString().equals(idio.Traduce(R.string.ErrorConectividad))));
        // The button is enabled again after the failure.
        assertTrue(cert.B_add.isEnabled());
    }

    /** Opens the screen of a drawer module row, as a tap on it does. */
    private static <T extends Activity> T open(LocktonActivity home, String modulo, Class<T> type) {
        for (int i = 0; i < home.LV_content.getAdapter().getCount(); i++) {
            if (((JSONObject) home.LV_content.getAdapter().getItem(i)).optString("moduloID").equals(modulo)) {
                home.LV_content.performItemClick(null, i, 0);
                return Screens.next(home, type);
            }
        }
        throw new AssertionError("no row for module " + modulo);
    }

    /** Taps "attach" and an option of the selector dialog. */
    private static void choose(CertificadosActivity cert, int option) {
        cert.B_add_files.performClick();
        // In the selector, LB_1 starts the camera and LB_3 the document picker.
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
    }

    /** Plays the camera: the photo lands where the camera screen puts it; returns its file name. */
    private static String photo(CertificadosActivity cert, File userfiles) throws Exception {
        choose(cert, R.id.LB_1);
        // The camera screen is not run; the photo is written at the path it would use,
        // userfiles/<titulo>.jpg.
        Intent camera = shadowOf(cert).getNextStartedActivityForResult().intent;
        File photo = new File(userfiles, camera.getStringExtra("titulo") + ".jpg");
        // The bytes are a PNG under the .jpg name.
        Files.copy(Paths.get("stubs/backend/files/icono.png"), photo.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // The same result superCamera returns: RESULT_OK with the absolute path in "data".
        shadowOf(cert).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo.getAbsolutePath()));
        return photo.getName();
    }

    /** Plays the document picker: it hands back a file of the device's storage with these bytes. */
    private static void pick(CertificadosActivity cert, String name, byte[] bytes) throws Exception {
        File picked = new File(cert.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);
        picked.getParentFile().mkdirs();
        Files.write(picked.toPath(), bytes);
        ResolveInfo docs = new ResolveInfo();
        docs.activityInfo = new ActivityInfo();
        docs.activityInfo.packageName = "com.android.documentsui";
        docs.activityInfo.name = "com.android.documentsui.DocumentsActivity";
        // Matched to exactly this intent: the app's picker must ask for ACTION_GET_CONTENT with
        // type application/pdf to find an activity.
        shadowOf(cert.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("application/pdf"), docs);
        choose(cert, R.id.LB_3);
        Uri uri = FileProvider.getUriForFile(cert, "com.be.mobile.locktonx.provider", picked);
        // Reading the Uri yields these bytes; the stream can be read once.
        shadowOf(cert.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
        shadowOf(cert).receiveResult(shadowOf(cert).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** Sends and waits for the success dialog, whose button closes the screen. */
    private static void send(CertificadosActivity cert, idiomas idio) {
        cert.B_add.performClick();
        // The upload finishes asynchronously, so the test waits for the success text.
        Screens.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.LB_TEXTO) != null
                && Screens.dialogText(R.id.LB_TEXTO).equals(idio.Traduce(R.string.CORRECTOCER)));
        ShadowDialog.getLatestDialog().findViewById(R.id.LB_ACEPTAR).performClick();
        assertTrue(cert.isFinishing());
    }

    private static JSONArray certificados() throws Exception {
        // The signed-in user is the first entry of usuarios.
        JSONArray users = Backend.state().getJSONArray("usuarios");
        return users.getJSONObject(0).getJSONArray("certificados");
    }
}
