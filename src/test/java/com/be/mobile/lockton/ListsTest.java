package com.be.mobile.lockton;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.be.mobile.lockton.DataBase.DataBase;
import com.be.mobile.lockton.Framework.Constants;
import com.be.mobile.lockton.Framework.UserLog;
import com.be.mobile.lockton.Framework.fileManajer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * Jobs G1-G5: the coverages, forms, policies and contacts lists (GenericaActivity, opened from the
 * home screen's side menu or footer) and the viewers they open, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /**
     * Set by each test before open() and downloaded() use it.
     */
    private LocktonActivity home;

    @Before
    public void server() throws Exception {
        Screens.server();
    }

    /** G1: coverages → tap → coverage detail → its document in the viewer. */
    @Test
    public void g1CoverageDetailOpensItsDocument() {
        home = Screens.home("ACME", "ana-ruiz", "Clave123");
        downloaded();
        // Module 2 is the coverages list; 3 is forms and 4 is policies.
        GenericaActivity list = open(2);
        assertEquals(2, list.LV_content.getCount());
        GenericaActivity detail = tap(list, 0, GenericaActivity.class);
        View row = row(detail.LV_content, 0);
        assertEquals("Gastos médicos mayores", ((TextView) row.findViewById(R.id.TV_item1)).getText().toString());
        row.findViewById(R.id.IV_pdf).performClick();
        pdfviewActivity viewer = Screens.next(detail, pdfviewActivity.class);
        // The viewer shows the file named in the row's DocumentoEspecificacion column.
        assertEquals(((JSONObject) detail.LV_content.getItemAtPosition(0)).optString("DocumentoEspecificacion"), viewer.filee);
        assertTrue(saved(viewer).length() > 0);
        assertEquals(View.VISIBLE, viewer.pdfer.getVisibility());
    }

    /** G2: forms → tap → the PDF, downloaded on demand when not yet saved, in the viewer. */
    @Test
    public void g2FormDownloadsOnDemandIntoTheViewer() {
        // No downloaded() wait here, so the form is not yet saved, which is what the on-demand
        // path needs.
        home = Screens.home("ACME", "ana-ruiz", "Clave123");
        GenericaActivity list = open(3);
        assertEquals(1, list.LV_content.getCount());
        JSONObject form = (JSONObject) list.LV_content.getAdapter().getItem(0);
        // The leading "/" joins the link onto the root, as saved() does.
        File saved = new fileManajer(list, null).SUPERRUTA("/" + form.optString("Link"), true);
        assertFalse(saved.exists());
        pdfviewActivity viewer = tap(list, 0, pdfviewActivity.class);
        assertEquals(saved, saved(viewer));
        assertTrue(saved.length() > 0);
        assertEquals(View.VISIBLE, viewer.pdfer.getVisibility());
    }

    /**
     * G3: policies, MIS PÓLIZAS and PERSONALES; a personal policy needs a name of two characters, then
     * comes from the file picker or the camera (superCamera, which returns the photo's path), is
     * listed under PERSONALES, opens and is deleted from the viewer.
     */
    @Test
    public void g3PersonalPolicyFromPickerAndCamera() throws Exception {
        home = Screens.home("ACME", "ana-ruiz", "Clave123");
        // Granted up front so that neither the picker nor the camera stops at a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        GenericaActivity list = open(4);
        assertEquals(list.IDIO.Traduce(R.string.MISPOLIZAS), ((TextView) list.findViewById(R.id.LV_NO)).getText().toString());
        // Two rows under MIS PÓLIZAS before any personal policy is added.
        assertEquals(2, list.LV_content.getCount());
        // the file picker: a PDF of the device's storage, handed over through the provider
        File pdf = new File(list.getExternalFilesDir(null), "poliza.pdf");
        Files.copy(Paths.get("stubs/backend/files/documento.pdf"), pdf.toPath());
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("application/pdf");
        // A resolver is registered so the picker intent resolves to an activity.
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.android.documentsui";
        picker.activityInfo.name = "com.android.documentsui.DocumentsActivity";
        shadowOf(list.getPackageManager()).addResolveInfoForIntent(pick, picker);
        // A one-character name is rejected with a toast; two characters are the minimum.
        name(list, "A");
        assertEquals(list.IDIO.Traduce(R.string.Escribe_una_descripcion), ShadowToast.getTextOfLatestToast());
        name(list, "Mi póliza");
        // LB_3 chooses the file picker; LB_1, below, chooses the camera.
        ShadowDialog.getLatestDialog().findViewById(R.id.LB_3).performClick();
        // The picked PDF comes back as a content URI. The authority must match the app's declared
        // provider.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(FileProvider.getUriForFile(list, "com.be.mobile.locktonx.provider", pdf)));
        // The list now shows PERSONALES, which holds only the picked PDF.
        assertEquals(1, list.LV_content.getCount());
        // the camera
        name(list, "Foto");
        ShadowDialog.getLatestDialog().findViewById(R.id.LB_1).performClick();
        Intent toCamera = shadowOf(list).getNextStartedActivityForResult().intent;
        superCamera camera = Robolectric.buildActivity(superCamera.class, toCamera).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera writes its photo to the EXTRA_OUTPUT URI; here the test writes the image
        // bytes there itself.
        try (OutputStream out = list.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(Files.readAllBytes(Paths.get("stubs/backend/files/icono.png")));
        }
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        // superCamera returns the photo's file path in the "data" string extra.
        String photo = shadowOf(camera).getResultIntent().getStringExtra("data");
        assertTrue(new File(photo).length() > 0);
        // superCamera's result code and intent are handed back to the list as its activity result.
        shadowOf(list).receiveResult(toCamera, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        assertEquals(2, list.LV_content.getCount());
        // Position 0 is still the picked PDF, and it is the one tapped below.
        assertEquals("Mi póliza", ((JSONObject) list.LV_content.getItemAtPosition(0)).getString("NombreDocumento"));
        // opens, and is deleted from the viewer
        pdfviewActivity viewer = tap(list, 0, pdfviewActivity.class);
        viewer.IB_eraser.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.LB_ACEPTAR2).performClick();
        assertTrue(viewer.isFinishing());
        // LV_SI reloads the personal list after the viewer deleted the row.
        list.LV_SI.performClick();
        assertEquals(1, list.LV_content.getCount());
    }

    /** G3, a policy the server sends as XML: once saved it opens, from the app's files folder, in the web view. */
    @Test
    public void g3SavedXmlPolicyOpensFromTheAppsFolder() throws Exception {
        home = Screens.home("BETA", "luis", "Segura456");
        downloaded();
        GenericaActivity list = open(4);
        // Row 1 of this user's policies is the XML one.
        list.LV_content.performItemClick(row(list.LV_content, 1), 1, 1);
        Intent page = started(list);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The url extra is a content URI whose bytes equal the served XML.
        try (InputStream in = list.getContentResolver().openInputStream(Uri.parse(page.getStringExtra("url")))) {
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/backend/files/poliza.xml")), in.readAllBytes());
        }
    }

    /**
     * G4: contacts, the emergency card on top (tap: the full image); call asks the permission
     * first, then dials; e-mail; WhatsApp, with the code's message while it is not installed.
     */
    @Test
    public void g4ContactsCardCallMailWhatsApp() {
        home = Screens.home("ACME", "ana-ruiz", "Clave123");
        UserLog prefs = new UserLog(home);
        // The contacts list's first row shows the emergency card, so it waits until that image's
        // path is stored.
        Screens.until(() -> prefs.geter(Constants.TARJETAEMERGENCIA, "").endsWith(".png"));
        home.findViewById(R.id.LL_M3).performClick();
        GenericaActivity list = Screens.next(home, GenericaActivity.class);
        // Three rows: the emergency card first, then the contacts.
        assertEquals(3, list.LV_content.getCount());
        detallefotoActivity card = tap(list, 0, detallefotoActivity.class);
        shown(card.pdfView);

        View contact = row(list.LV_content, 1);
        assertEquals("Mesa de ayuda", ((TextView) contact.findViewById(R.id.TV_item)).getText().toString());
        contact.findViewById(R.id.IV_cel).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(list).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(list.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Granting alone does not dial; the result is delivered with the activity's own request
        // code.
        list.onRequestPermissionsResult(list.REQUEST_PERMISSION, new String[] {Manifest.permission.CALL_PHONE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        Intent call = started(list);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550000101", call.getDataString());

        contact.findViewById(R.id.IV_mail).performClick();
        // The mail goes through a chooser; the send intent is its EXTRA_INTENT.
        Intent mail = started(list).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"ayuda@broker.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        contact.findViewById(R.id.IV_wp).performClick();
        // While the package is not installed, a dialog with NOWASS is shown and no link is opened.
        assertEquals(list.IDIO.Traduce(R.string.NOWASS), Screens.dialogText(R.id.LB_TEXTO));
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(list.getPackageManager()).installPackage(whatsapp);
        contact.findViewById(R.id.IV_wp).performClick();
        // The phone and the message go in the link's query.
        assertEquals("https://api.whatsapp.com/send?phone=5550000101&text=texto", started(list).getDataString());
    }

    /**
     * G5: the viewer. A PDF goes to PDFView (handed over only: its native renderer does not load
     * here), opens externally and is shared; an image shows; an empty file gives Archivodanado.
     */
    @Test
    public void g5ViewerPdfImageShareAndDamagedFile() throws Exception {
        home = Screens.home("ACME", "ana-ruiz", "Clave123");
        downloaded();
        GenericaActivity list = open(4);
        pdfviewActivity pdf = tap(list, 0, pdfviewActivity.class);
        File file = saved(pdf);
        assertEquals(View.VISIBLE, pdf.pdfer.getVisibility());
        // For a PDF, the image view stays hidden.
        assertEquals(View.GONE, pdf.pdfView.getVisibility());
        pdf.IV_pdf.performClick();
        Intent external = started(pdf);
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("application/pdf", external.getType());
        // The external viewer gets the path of the saved file itself.
        assertEquals(file, new File(external.getData().getPath()));
        pdf.findViewById(R.id.IB_comparte).performClick();
        Intent share = started(pdf).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", share.getType());
        try (InputStream in = pdf.getContentResolver().openInputStream(share.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }

        pdfviewActivity image = tap(list, 1, pdfviewActivity.class);
        assertEquals(View.GONE, image.pdfer.getVisibility());
        shown(image.pdfView);

        // Truncating the saved file to zero bytes makes the next open report the file as damaged.
        Files.write(file.toPath(), new byte[0]);
        tap(list, 0, pdfviewActivity.class);
        assertEquals(list.IDIO.Traduce(R.string.Archivodanado), Screens.dialogText(R.id.LB_TEXTO));
    }

    /** Waits until the home screen's queue has saved every file of the sync. */
    private void downloaded() {
        DataBase db = new DataBase(home);
        Screens.until(() -> db.GetDatabyCondition("Descarga", "descarga=0").length() == 0);
    }

    /** Waits for Picasso to put an image in the view (its dispatcher delivers after a delay). */
    private static void shown(ImageView view) {
        // Each pass advances the clock 200 ms so Picasso's delayed delivery runs.
        Screens.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return view.getDrawable() != null;
        });
    }

    /** The file the viewer shows. */
    private static File saved(pdfviewActivity viewer) {
        // The leading "/" joins filee onto the root of saved files.
        return viewer.FMR.SUPERRUTA("/" + viewer.filee, true);
    }

    /** Waits for the next activity {@code from} starts, and gives its intent. */
    private static Intent started(Activity from) {
        Intent[] started = new Intent[1];
        Screens.until(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Taps the add button and accepts the new-policy dialog with this name. */
    private static void name(GenericaActivity list, String name) {
        list.B_new_poliza.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.ET_poliza)).setText(name);
        dialog.findViewById(R.id.LB_ACEPTAR).performClick();
    }

    /** Opens a module's list from the home screen's side menu, as a tap on its row does. */
    private GenericaActivity open(int modulo) {
        ListView menu = home.findViewById(R.id.LV_generica2);
        for (int i = 0; i < menu.getCount(); i++) {
            if (((JSONObject) menu.getItemAtPosition(i)).optInt("moduloID", -1) == modulo) {
                // The click carries a freshly built row, with the position used as the id.
                menu.performItemClick(row(menu, i), i, i);
                return Screens.next(home, GenericaActivity.class);
            }
        }
        throw new AssertionError("no side-menu row for module " + modulo);
    }

    private static <T extends Activity> T tap(GenericaActivity list, int position, Class<T> next) {
        list.LV_content.performItemClick(row(list.LV_content, position), position, position);
        return Screens.next(list, next);
    }

    private static View row(ListView list, int position) {
        // A new view built by the adapter, not the list's own child; its click listeners are the
        // adapter's.
        return list.getAdapter().getView(position, null, list);
    }
}
