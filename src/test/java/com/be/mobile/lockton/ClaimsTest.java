/*
 * Robolectric tests of the claims screens: the claim form, filing a claim and attaching files to
 * it, the status list with a comment's files, and adding a comment. Each test reaches the form
 * through claims(), from home's side menu, then plays the outside apps itself. pick answers the
 * next started-for-result intent with a content Uri that shared makes from bytes, and photo runs
 * superCamera and writes a JPEG where its capture intent asks. says waits for a dialog by its
 * text, tap presses one of its buttons, and claim and tramites read the claims the backend keeps
 * for its first user.
 */
package com.be.mobile.lockton;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ClaimsTest {

    /**
     * Set again before each test; the static helpers read it for storage, provider and
     * content-resolver access.
     */
    private static Application APP;

    @Before
    public void server() throws Exception {
        Screens.server();
        APP = RuntimeEnvironment.getApplication();
        // Granted up front so the screens' permission checks pass.
        shadowOf(APP).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The device's document picker, for the app's chooser intents.
        ComponentName picker = new ComponentName("com.android.documentsui", "com.android.documentsui.DocumentsActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_GET_CONTENT);
        filter.addDataType("image/*");
        filter.addDataType("application/pdf");
        shadowOf(APP.getPackageManager()).addActivityIfNotPresent(picker);
        // The filter names images and PDFs, so GET_CONTENT intents of either type resolve to the
        // picker component registered just above.
        shadowOf(APP.getPackageManager()).addIntentFilterForActivity(picker, filter);
    }

    /** T1: the form from the synced dependents, claim types, initial/complementary, help, required fields. */
    @Test
    public void claimForm() {
        TramitesActivity t = claims();
        // The person picker lists the synced dependents in this order.
        assertArrayEquals(new String[] {"Ana Ruiz Paz", "Mateo Ruiz Soto", "Jorge Soto Lima"}, t.NP_personas.getDisplayedValues());
        assertEquals("5551234567", t.ET_telefono.getText().toString());
        assertEquals("ana@acme.example", t.ET_email.getText().toString());
        assertEquals("GMM-001", t.ET_POLIZA.getText().toString());
        t.LL_cp.performClick();
        // LL_cp selects type 2, which hides the hospital block.
        assertEquals(2, t.tipoSiniestro);
        assertEquals(View.GONE, t.LL_ALL_HOS.getVisibility());
        t.LV_SI.performClick();
        // LV_SI sets tipoNuevo to 2 and shows LL_NS, the claim number field.
        assertEquals(2, t.tipoNuevo);
        assertEquals(View.VISIBLE, t.LL_NS.getVisibility());
        int[] titles = {R.string.Numero_de_siniestro, R.string.Correo_electronicox, R.string.Observaciones};
        ImageView[] helps = {t.IV_HELP1, t.IV_HELP2, t.IV_HELP3};
        // Help icon i opens a HelpActivity titled with field i's translated name.
        for (int i = 0; i < 3; i++) {
            helps[i].performClick();
            assertEquals(t.IDIO.Traduce(titles[i]), Screens.next(t, HelpActivity.class).TV_titulo.getText().toString());
        }
        t.LL_ih.performClick();
        // LL_ih selects type 3 and shows the hospital block again.
        assertEquals(3, t.tipoSiniestro);
        assertEquals(View.VISIBLE, t.LL_ALL_HOS.getVisibility());
        t.B_add.performClick();
        // The hospital field is still empty: DH is shown and the dialog dismissed.
        tap(says(t.IDIO.Traduce(R.string.DH)), R.id.LB_ACEPTAR);
        // Only the last missing field is told: the policy number wins over the email.
        t.ET_email.setText("");
        t.ET_POLIZA.setText("");
        t.B_add.performClick();
        tap(says(t.IDIO.Traduce(R.string.DNP)), R.id.LB_ACEPTAR);
        // Neither refused send stored a claim: the backend still holds 2.
        assertEquals(2, tramites().length());
    }

    /** T2: hospital admission → confirmation → status; then attach, view, delete, documents help, cancel, finish. */
    @Test
    public void fileClaimWithFiles() throws Exception {
        TramitesActivity t = claims();
        t.LL_ih.performClick();
        t.ET_hospital.setText("Hospital Central");
        t.B_add.performClick();
        tap(says(t.IDIO.Traduce(R.string.Hospital)), R.id.LB_ACEPTAR);
        // After the admission dialog is accepted, the list is waited for until it has three rows,
        // with the new folio in row 0.
        Screens.until(() -> t.LV_content.getCount() == 3);
        assertEquals("40004", item(t.LV_content, 0).getString("folio"));
        // The backend keeps the hospital name under datos.Hospital.
        assertEquals("Hospital Central", claim("40004").getJSONObject("datos").getString("Hospital"));

        t.LV_IT.performClick();
        t.LL_reembolso.performClick();
        archivosActivity a = submit(t);
        // This test expects consecutive folios: 40004 was the admission, so this claim is 40005.
        assertEquals("40005", a.folio);
        a.B_add2.performClick();
        // Cancelling asks first; LB_ACEPTAR2 confirms and goes back to the form, and the next send
        // gets 40006, not the cancelled folio.
        tap(says(a.IDIO.Traduce(R.string.preguntaCancelar)), R.id.LB_ACEPTAR2);
        a = submit(Screens.next(a, TramitesActivity.class));
        assertEquals("40006", a.folio);

        byte[] pdf = Files.readAllBytes(Paths.get("stubs/backend/files/documento.pdf"));
        a.B_add_files.performClick();
        // LB_3 is the document option; pick answers the chooser it started.
        tap(ShadowDialog.getLatestDialog(), R.id.LB_3);
        pick(a, shared("informe.pdf", pdf));
        tap(says(a.IDIO.Traduce(R.string.archivo_guardado)), R.id.LB_ACEPTAR);
        a.B_add_files.performClick();
        // LB_1 is the camera option; photo plays superCamera and the device camera.
        tap(ShadowDialog.getLatestDialog(), R.id.LB_1);
        photo(a);
        tap(says(a.IDIO.Traduce(R.string.archivo_guardado)), R.id.LB_ACEPTAR);
        JSONArray files = claim("40006").getJSONArray("archivos");
        assertEquals("informe.pdf", files.getJSONObject(0).getString("nombre"));
        // The backend stores each file as Base64; decoded, the PDF equals the bytes picked.
        assertArrayEquals(pdf, Base64.decode(files.getJSONObject(0).getString("archivo"), 0));
        // A photo goes up as "imagen.jpg", whatever file the camera wrote.
        assertEquals("imagen.jpg", files.getJSONObject(1).getString("nombre"));
        assertEquals(2, a.LV_content.getCount());

        a.LV_content.performItemClick(null, 0, 0);
        // LB_VER on a row opens pdfviewActivity.
        tap(ShadowDialog.getLatestDialog(), R.id.LB_VER);
        assertEquals(pdfviewActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.LV_content.performItemClick(null, 1, 1);
        tap(ShadowDialog.getLatestDialog(), R.id.LB_BORRAR);
        // Deleting asks for confirmation; after LB_ACEPTAR2, the list and the backend each drop to
        // one file.
        tap(ShadowDialog.getLatestDialog(), R.id.LB_ACEPTAR2);
        ListView listed = a.LV_content;
        Screens.until(() -> listed.getCount() == 1);
        assertEquals(1, claim("40006").getJSONArray("archivos").length());

        a.LL_DOCUMENTOS.performClick();
        documentosActivity d = Screens.next(a, documentosActivity.class);
        // The documents help shows the ayudaBloque1_ text.
        assertEquals(d.getString(R.string.ayudaBloque1_), ((TextView) d.findViewById(R.id.TV_texto)).getText().toString());

        a.onERROR(null, 348); // the finish reply that is not JSON: logged, no crash
        a.B_add.performClick();
        // Finishing asks for confirmation (subir_archivo), then shows tramite_guardado and returns
        // to the status list.
        tap(says(a.IDIO.Traduce(R.string.subir_archivo)), R.id.LB_ACEPTAR2);
        tap(says(a.IDIO.Traduce(R.string.tramite_guardado)), R.id.LB_ACEPTAR);
        TramitesActivity status = Screens.next(a, TramitesActivity.class);
        // There are five folios: the backend's two plus 40004, 40005 and 40006. LL_ET is visible
        // and row 0 reads "En revisión".
        Screens.until(() -> status.LV_content.getCount() == 5);
        assertEquals(View.VISIBLE, status.LL_ET.getVisibility());
        assertEquals("En revisión", item(status.LV_content, 0).getString("estatus"));
    }

    /**
     * T2: a picked file whose name has no extension is refused and the spinner goes, so the screen
     * stays usable; the document type chosen in the picker goes up with the next file.
     */
    @Test
    public void attachRefusedNameAndDocumentType() throws Exception {
        TramitesActivity t = claims();
        t.LV_IT.performClick();
        t.LL_reembolso.performClick();
        archivosActivity a = submit(t);
        byte[] pdf = Files.readAllBytes(Paths.get("stubs/backend/files/documento.pdf"));
        a.B_add_files.performClick();
        tap(ShadowDialog.getLatestDialog(), R.id.LB_3);
        pick(a, shared("informe", pdf));
        // "informe" has no extension, so archivonorecuperado is shown.
        tap(says(a.IDIO.Traduce(R.string.archivonorecuperado)), R.id.LB_ACEPTAR);
        // The progress dialog was dismissed along with the refusal.
        assertFalse(a.pDialog.isShowing());

        a.NP_personas.setValue(4);
        // NumberPicker.setValue does not call the value-change listener, so the test calls it with
        // old 0 and new 4, as a user's scroll would.
        shadowOf(a.NP_personas).getOnValueChangeListener().onValueChange(a.NP_personas, 0, 4);
        a.B_add_files.performClick();
        tap(ShadowDialog.getLatestDialog(), R.id.LB_3);
        pick(a, shared("receta.pdf", pdf));
        tap(says(a.IDIO.Traduce(R.string.archivo_guardado)), R.id.LB_ACEPTAR);
        // The document type chosen, 4, is stored with the file sent after it.
        assertEquals("4", claim(a.folio).getJSONArray("archivos").getJSONObject(0).getString("TipoDocumento"));
    }

    /**
     * T3: the status tab lists the folios; a folio opens its comments; a comment's two files are
     * both offered: the PDF opens in the viewer, the text file goes to a viewer app through the
     * provider, with read access.
     */
    @Test
    public void statusAndCommentFiles() throws Exception {
        TramitesActivity t = claims();
        t.LV_ET.performClick();
        Screens.until(() -> t.LV_content.getCount() == 2);
        // A hospital admission (type 3) does not open.
        t.LV_content.performItemClick(null, 0, 0);
        assertNull(shadowOf(t).getNextStartedActivity());
        t.LV_content.performItemClick(null, 1, 1);
        ComentariosfoliosActivity c = Screens.next(t, ComentariosfoliosActivity.class);
        // The comments screen loads its two comments before any tap.
        Screens.until(() -> c.LV_content.getCount() == 2);
        assertEquals("Gracias", item(c.LV_content, 1).getString("comentario"));
        c.LV_content.performItemClick(null, 0, 0);
        // Waits for the comment's file dialog; LB_2 being visible shows that its second file is
        // offered too.
        Screens.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.LB_10) != null);
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.LB_2).getVisibility());
        tap(ShadowDialog.getLatestDialog(), R.id.LB_1);
        pdfviewActivity v = Screens.next(c, pdfviewActivity.class);
        // The viewer gets the PDF's path under /userfiles in its "pdf" extra.
        assertEquals("/userfiles/file_1001carta.pdf", v.getIntent().getStringExtra("pdf"));
        c.LV_content.performItemClick(null, 0, 0);
        tap(ShadowDialog.getLatestDialog(), R.id.LB_2);
        Intent text = shadowOf(c).getNextStartedActivity();
        assertEquals("content", text.getData().getScheme());
        // Masking keeps only the read-grant bit, so the check holds when other flags are set too.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, text.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    /** T4: add a comment: empty is refused, an image and a document attached, the image removed, sent, shown. */
    @Test
    public void addComment() throws Exception {
        TramitesActivity t = claims();
        t.LV_ET.performClick();
        Screens.until(() -> t.LV_content.getCount() == 2);
        t.LV_content.performItemClick(null, 1, 1);
        ComentariosfoliosActivity c = Screens.next(t, ComentariosfoliosActivity.class);
        Screens.until(() -> c.LV_content.getCount() == 2);
        c.B_add.performClick();
        // Robolectric records started activities instead of running them, so the intent c started
        // for result is used to build notasFolioActivity directly.
        Intent open = shadowOf(c).getNextStartedActivityForResult().intent;
        notasFolioActivity n = Robolectric.buildActivity(notasFolioActivity.class, open).setup().get();
        n.B_add.performClick();
        // An empty comment is refused with Escribecomentario.
        tap(says(n.IDIO.Traduce(R.string.Escribecomentario)), R.id.LB_ACEPTAR);

        byte[] pdf = Files.readAllBytes(Paths.get("stubs/backend/files/documento.pdf"));
        n.B_add_files.performClick();
        // LB_2 attaches an image and LB_3 a document; each is confirmed with
        // archivo_guardado_nota.
        tap(ShadowDialog.getLatestDialog(), R.id.LB_2);
        pick(n, shared("foto.png", Files.readAllBytes(Paths.get("stubs/backend/files/icono.png"))));
        tap(says(n.IDIO.Traduce(R.string.archivo_guardado_nota)), R.id.LB_ACEPTAR);
        n.B_add_files.performClick();
        tap(ShadowDialog.getLatestDialog(), R.id.LB_3);
        pick(n, shared("receta.pdf", pdf));
        tap(says(n.IDIO.Traduce(R.string.archivo_guardado_nota)), R.id.LB_ACEPTAR);
        n.LV_content.performItemClick(null, 0, 0);
        tap(ShadowDialog.getLatestDialog(), R.id.LB_BORRAR);
        // Row 0, the image, is deleted after confirming, and one document row remains.
        tap(ShadowDialog.getLatestDialog(), R.id.LB_ACEPTAR2);
        Screens.until(() -> n.LV_content.getCount() == 1);

        n.Comentario.setText("Adjunto la receta, ¿falta algo? 100%");
        n.B_add.performClick();
        Screens.until(n::isFinishing);
        // n's result is handed back to c by hand, and c reloads to three comments.
        shadowOf(c).receiveResult(open, shadowOf(n).getResultCode(), shadowOf(n).getResultIntent());
        Screens.until(() -> c.LV_content.getCount() == 3);
        assertEquals("Adjunto la receta, ¿falta algo? 100%", item(c.LV_content, 2).getString("comentario"));
        // The third comment of folio 40001 holds only the PDF.
        JSONArray files = claim("40001").getJSONArray("comentarios").getJSONObject(2).getJSONArray("archivos");
        assertEquals(1, files.length());
        assertEquals("receta.pdf", files.getJSONObject(0).getString("nombre"));
        // The document goes up as itself, not as the image picked before it.
        assertArrayEquals(pdf, Base64.decode(files.getJSONObject(0).getString("archivo"), 0));
        // The send is logged once, not again on each reply to the log.
        long end = System.currentTimeMillis() + 1000;
        // A full second passes so that any repeated log entries would have reached the backend
        // before counting.
        Screens.until(() -> System.currentTimeMillis() > end);
        int logged = 0;
        JSONArray log = Backend.state().getJSONArray("bitacora");
        for (int i = 0; i < log.length(); i++) {
            // Counts the log entries whose accion is "Envío de comentario".
            logged += log.getJSONObject(i).optString("accion").equals("Envío de comentario") ? 1 : 0;
        }
        assertEquals(1, logged);

        // A failed reachability check leaves send usable for a retry.
        c.B_add.performClick();
        notasFolioActivity again = Robolectric.buildActivity(notasFolioActivity.class, shadowOf(c).getNextStartedActivityForResult().intent).setup().get();
        long opened = System.currentTimeMillis() + 1000;
        Screens.until(() -> System.currentTimeMillis() > opened);
        // Backend.otherKey is the step that makes the check fail; the alert is then waited for by
        // its text.
        Backend.otherKey();
        again.Comentario.setText("Otra");
        again.B_add.performClick();
        says(again.IDIO.Traduce(R.string.ErrorConectividad));
        // After the alert, send is enabled again.
        assertTrue(again.B_add.isEnabled());
    }

    /** Home, then the claims row of the side menu. */
    private static TramitesActivity claims() {
        LocktonActivity home = Screens.home("ACME", "ana-ruiz", "Clave123");
        ListView menu = home.findViewById(R.id.LV_generica2);
        int row = 0;
        // Walks the rows until moduloID is "5"; there is no bound, so the row must exist.
        while (!item(menu, row).optString("moduloID").equals("5")) {
            row++;
        }
        menu.performItemClick(null, row, row);
        return Screens.next(home, TramitesActivity.class);
    }

    /** Sends the form and accepts the folio dialog, which opens the files screen. */
    private static archivosActivity submit(TramitesActivity t) {
        t.B_add.performClick();
        tap(says(t.IDIO.Traduce(R.string.RCP)), R.id.LB_ACEPTAR);
        return Screens.next(t, archivosActivity.class);
    }

    /** Plays the document picker: it hands back {@code uri}. */
    private static void pick(Activity screen, Uri uri) {
        // Takes the next started-for-result intent, so it must follow the tap that opened the
        // chooser; its result carries uri as data.
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** Plays the device camera behind the app's camera screen: it writes a JPEG where asked. */
    private static void photo(Activity screen) throws Exception {
        Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
        // setup runs superCamera's onCreate, which starts the capture intent read next.
        superCamera camera = Robolectric.buildActivity(superCamera.class, open).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Removing "/extfiles/" from the output Uri's path gives the file's place under the
        // external files dir: "/extfiles/userfiles/x.jpg" becomes "userfiles/x.jpg".
        try (OutputStream file = new FileOutputStream(new File(APP.getExternalFilesDir(null), out.getPath().replace("/extfiles/", "")))) {
            // A 40 by 30 ARGB bitmap, compressed as JPEG at quality 90, is the photo written.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
        }
        // The camera answers RESULT_OK with no data, since the output file carries the photo;
        // superCamera then sets its own result with the path.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        // That result is passed on to the screen that opened superCamera.
        shadowOf(screen).receiveResult(open, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
    }

    /** A file in the app's storage, as a picker's content Uri. */
    private static Uri shared(String name, byte[] bytes) throws Exception {
        // The file is written under the external files dir, and getUriForFile turns it into the
        // provider's content Uri.
        File file = new File(APP.getExternalFilesDir(null), name);
        Files.write(file.toPath(), bytes);
        Uri uri = FileProvider.getUriForFile(APP, "com.be.mobile.locktonx.provider", file);
        // Its content as the provider hands it (Robolectric cannot close a provider's file stream on Java 17).
        shadowOf(APP.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
        return uri;
    }

    /** Waits for a shown dialog whose text is {@code text}. */
    private static Dialog says(String text) {
        // A one-slot array, since the lambda cannot assign a local; it keeps the last text seen,
        // for the failure message.
        String[] shown = {null};
        try {
            Screens.until(() -> {
                Dialog d = ShadowDialog.getLatestDialog();
                shown[0] = d != null && d.isShowing() && d.findViewById(R.id.LB_TEXTO) != null
                        ? ((TextView) d.findViewById(R.id.LB_TEXTO)).getText().toString() : null;
                return text.equals(shown[0]);
            });
        } catch (AssertionError e) {
            // When the wait fails, the message names both the last text shown and the one wanted.
            throw new AssertionError("shown: " + shown[0] + ", wanted: " + text);
        }
        // The latest dialog is the one whose text matched.
        return ShadowDialog.getLatestDialog();
    }

    private static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        Screens.until(() -> true);
    }

    private static JSONObject item(ListView list, int row) {
        // Rows of these lists are JSONObjects; the cast fails otherwise.
        return (JSONObject) list.getAdapter().getItem(row);
    }

    private static JSONArray tramites() {
        try {
            return Backend.state().getJSONArray("usuarios").getJSONObject(0).getJSONArray("tramites");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject claim(String folio) throws Exception {
        // A linear search by folio; when none matches, the test fails with the folio named.
        JSONArray all = tramites();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("folio").equals(folio)) {
                return all.getJSONObject(i);
            }
        }
        throw new AssertionError("no folio " + folio);
    }
}
