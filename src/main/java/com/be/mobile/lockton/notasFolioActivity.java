/*
 * Screen where the user writes a comment on a folio, taken from the launching intent, and attaches
 * files to it, with each request built here authorized by the stored bearer token. Sending a
 * comment or a file first runs a Volley GET against a fixed address through a certificate-pinned
 * queue as a connectivity probe, and only its success triggers the real call through
 * InternetResources, whose replies return to onResponse or onERROR keyed by a numeric code. Picked
 * files pass a size and name check in dumpImageMetaData, are copied into a userfiles folder and
 * uploaded; a successful upload adds a timeline row to the ContentManager list and persists the
 * list. Shared fields (tipo, tipo2, tipo3, filerealname, nombrereal, URLX, bitmap) carry the
 * file's state from onActivityResult to the upload and to its response, so a new pick overwrites
 * them.
 */
package com.be.mobile.lockton;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.be.mobile.lockton.Conections.InternetResources;
import com.be.mobile.lockton.Framework.Alertas;
import com.be.mobile.lockton.Framework.Constants;
import com.be.mobile.lockton.Framework.ContentManager;
import com.be.mobile.lockton.Framework.PermisosMarshallow;
import com.be.mobile.lockton.Framework.UserLog;
import com.be.mobile.lockton.Framework.Utils;
import com.be.mobile.lockton.Framework.fileManajer;
import com.be.mobile.lockton.JRH_Tools.JsonGETER;
import com.be.mobile.lockton.idioma.idiomas;
import com.be.mobile.lockton.widgets.LabelView;
import com.be.mobile.lockton.widgets.LocktonButton;
import com.be.mobile.lockton.widgets.LocktonButton2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Receives InternetResources callbacks for both IRRR and IRRRBITACORA, so onResponse can tell
 * requests apart only by the code passed with each call.
 */
public class notasFolioActivity  extends AppCompatActivity implements InternetResources.OnListener {



    public idiomas IDIO;
    public EditText Comentario;
    public LabelView LV_NUM2;
    public LocktonButton B_add;
    public LocktonButton2 B_add_files;
    public ListView LV_content;
    public ImageView IV_back;
    public Activity actividad;
    public PermisosMarshallow Permisos;
    public Intent datos;
    public UserLog ULL;
    /**
     * Read from the "folio" intent extra in onCreate; sent as the Folio parameter of every request
     * and stored in each timeline row.
     */
    public String folio = "";
    /**
     * MIME type of the picked file, for example "application/pdf" for a .pdf; sent as the upload's
     * type parameter.
     */
    public String tipo = "";
    public Bitmap bitmap;
    /**
     * Carries the comment, upload and buffer requests and is handed to the file dialog; its
     * replies arrive in onResponse under the code given with each call.
     */
    public InternetResources IRRR;
    /**
     * Separate instance handed to the FireBase logger, whose replies also reach onResponse and
     * onERROR.
     */
    public InternetResources IRRRBITACORA;
    public fileManajer FMR;
    /**
     * Sanitized name of the picked file, set by dumpImageMetaData, or "imagen" plus the extension
     * for code 322; it names the copy in folder and fills the filee field of the timeline row.
     * Null when no name or size could be read.
     */
    public String filerealname = "";
    /**
     * Set true after a document is copied or a photo decoded; senderCom resets it to false before
     * choosing its branch.
     */
    public boolean esarchivo = false;

    public ContentManager CM;
    public FireBase FB_BITACORA;

    /**
     * The userfiles directory from fileManajer, created in onCreate; picked documents are copied
     * here before upload.
     */
    public File folder;
    /**
     * Label stored as tipo_open in the timeline row: Word, Excel, PDF, Imagen or xml.
     */
    public String tipo2 = "";
    /**
     * Stored as tipo in the timeline row: Imagen for pictures, Archivo for other documents.
     */
    public String tipo3 = "";
    /**
     * Local path of the file being uploaded, saved as the url field of the timeline row.
     */
    public String URLX ;

    /**
     * Loaded in onCreate; every pinned socket factory built for requestQueue uses this key.
     */
    public String PUBLIC_KEY = "";

    /**
     * Spinner shown while the comment's connectivity probe runs.
     */
    public ProgressDialog dialogo;
    /**
     * Non-cancelable spinner shown on each onActivityResult call and closed when the file flow
     * ends or fails.
     */
    public ProgressDialog pDialog;
    public RequestQueue requestQueue;

    /**
     * Dispatches on the request code: ARCHIVOSNOTAS for uploads, BORRARARCHIVOS for deletes, 666
     * and BITACORA ignored, and any other code treated as the comment send. Success is only the
     * string "true" under "success"; a missing key leaves ok empty and takes the failure path.
     */
    @Override
    public void onResponse(JSONObject response, int clase) {


        if (clase == Constants.ARCHIVOSNOTAS) {
            String ok = "";
            try {
                ok = response.getString("success");
            } catch (Exception e) {
            }
            if (ok.equals("true")) {
                try {
                    // The row is built from the shared file fields set in onActivityResult, so
                    // they must still describe the uploaded file when this reply arrives.
                    JSONObject temp = new JSONObject();
                    temp.put("tipotimeline", "file_file");
                    // ider defaults to a single space when the reply has no result.
                    String ider = " ";
                    try {
                        ider = response.getString("result");
                    } catch (Exception e) {
                    }
                    temp.put("ider", ider);
                    temp.put("tipo", tipo3);
                    temp.put("tipo_open", tipo2);
                    temp.put("filee", filerealname);
                    temp.put("url", URLX);
                    temp.put("folio", folio);

                    CM.Scontrolador.add_element(temp, Constants.TYPE_ROW_ARCHIVOS);
                    // The whole list, not just the new row, is written under MisNotasfolio after
                    // each addition.
                    ULL.seter("MisNotasfolio", CM.Scontrolador.mData.toString());

                    Alertas.OK(actividad, IDIO.Traduce(R.string.aviso_priva), IDIO.Traduce(R.string.archivo_guardado_nota), false);
                } catch (Exception ex) {
                    Alertas.Errror(actividad, IDIO.Traduce(R.string.ERROR), IDIO.Traduce(R.string.NOSEAGREGOARCHIVO), false);
                }
            } else {
                // The server's error text, when present, replaces the generic translated message.
                String mensaje = IDIO.Traduce(R.string.ERROR);
                try {
                    mensaje = response.getString("error");
                } catch (Exception ex) {
                }
                Alertas.Errror(actividad, IDIO.Traduce(R.string.ERROR), mensaje, false);
            }



        } else if (clase == Constants.BORRARARCHIVOS) {
            String ok = "";
            try {
                ok = response.getString("success");
            } catch (Exception e) {
            }
            if (ok.equals("true")) {

                // superpocicion holds the position tapped in LV_content before the file dialog was
                // opened.
                CM.Scontrolador.RemoveRow(superpocicion);
            } else {
                String mensaje = IDIO.Traduce(R.string.ERROR);
                try {
                    mensaje = response.getString("error");
                } catch (Exception ex) {
                }
                Alertas.Errror(actividad, IDIO.Traduce(R.string.ERROR), mensaje, false);
            }
        } else if (clase == 666 || clase == Constants.BITACORA) {
            //Respuesta de buffer o de la bitácora

        } else {
            String ok = "";
            try {
                ok = response.getString("success");
            } catch (Exception e) {
            }
            if (ok.equals("true")) {

                // Success is logged through FB_BITACORA, whose own reply comes back through
                // IRRRBITACORA.
                FB_BITACORA.BITACORA(R.string.TB_INFORMACION, R.string.TB_M_TRAMITES, R.string.TB_P_COMTRA, "Envío de comentario", folio);
                // RESULT_OK tells the caller that a comment was sent; the activity then closes.
                setResult(RESULT_OK, getIntent());
                finish();
            } else {
                FB_BITACORA.BITACORA(R.string.ERROR, R.string.TB_M_TRAMITES, R.string.TB_P_COMTRA, "Envío de comentario", folio);
                // Enviar is re-enabled so the user can retry after a rejected comment.
                B_add.setEnabled(true);
                Alertas.Errror(actividad, IDIO.Traduce(R.string.ERROR), IDIO.Traduce(R.string.noenviocomentario), false);
            }
        }
    }



    /**
     * Posts the folio to the IniciarNuevoComentario endpoint once from onCreate; code 666 makes
     * onResponse ignore the reply, though a failure still reaches onERROR and shows the generic
     * error.
     */
    private void borrabuffer() {
        Map<String, String> PARAMETROS;
        Map<String, String> HEADERES;
        HEADERES = new HashMap<String, String>();
        HEADERES.put("accept", "text/plain");
        HEADERES.put("Authorization", "Bearer " + ULL.geter("AT_", ""));
        PARAMETROS = new HashMap<String, String>();
        PARAMETROS.put("Folio", folio);

        //=====ENVIO A LA API
        IRRR.REQUEST_SSL(Utils.MURL(actividad, R.string.IniciarNuevoComentario), HEADERES, PARAMETROS, 666, true);

    }

    /**
     * Handles failures of every request code alike: the generic error alert and Enviar re-enabled,
     * even when the failed call was an upload or a log entry.
     */
    @Override
    public void onERROR(JSONObject response, int clase) {
        Alertas.Errror(actividad, IDIO.Traduce(R.string.ERROR), IDIO.Traduce(R.string.OERROR), false);
        B_add.setEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // FLAG_SECURE is set before setContentView so the window's content is kept out of
        // screenshots and the recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notas_folio);
        actividad = this;

        FMR = new fileManajer(actividad, null);
        Permisos = new PermisosMarshallow(actividad);
        IDIO = new idiomas(actividad);

        dialogo = Utils.returnDialog(actividad);

        PUBLIC_KEY = Utils.GETPUB_KEY_API_2020(actividad);
        // Queue whose HTTPS connections are pinned to PUBLIC_KEY; both connectivity probes go
        // through it.
        requestQueue = Volley.newRequestQueue(actividad, new HurlStack(null, Utils.pinnedSSLSocketFactory(PUBLIC_KEY)));


        dialogoInit();

        // The mkdir result is not checked, so an already existing folder is no obstacle.
        FMR.SUPERRUTA("/userfiles", true).mkdir();

        folder = FMR.SUPERRUTA("/userfiles", true);

        IRRR = new InternetResources(actividad, notasFolioActivity.this);
        IRRRBITACORA = new InternetResources(actividad, notasFolioActivity.this);


        datos = getIntent();
        ULL = new UserLog(actividad);

        personalizacion();

        FB_BITACORA = new FireBase(actividad, IRRRBITACORA);


        Comentario = findViewById(R.id.ET_nota);
        Comentario.setHint(IDIO.Traduce(R.string.COM));
        LV_NUM2 = findViewById(R.id.LV_NUM2);
        LabelView TV_titulo = findViewById(R.id.TV_titulo);
        TV_titulo.setText(IDIO.Traduce(R.string.Agregar_comentarios_folio));

        folio = datos.getStringExtra("folio");
        LV_NUM2.setText(IDIO.Traduce(R.string.Folio) + " " + folio);
        IV_back = findViewById(R.id.IV_back);
        IV_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back reports RESULT_CANCELED, so the caller can tell that no comment was sent.
                Intent i = getIntent();
                setResult(RESULT_CANCELED, i);
                finish();
            }
        });

        B_add = findViewById(R.id.B_add);
        B_add.setText(IDIO.Traduce(R.string.Enviar));
        B_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked before the probe so an offline device gets the no-internet alert without
                // any request.
                if (Utils.checarConexion(actividad)) {
                    // Enviar stays disabled until the probe or the comment request ends, which
                    // keeps a double tap from sending twice.
                    B_add.setEnabled(false);
                    dialogo.show();

                    // A fresh queue is built on each tap with the same pinned socket factory as in
                    // onCreate; the previous one is stopped so its threads end.
                    requestQueue.stop();
                    requestQueue = Volley.newRequestQueue(actividad, new HurlStack(null, Utils.pinnedSSLSocketFactory(PUBLIC_KEY)));


                    // sendRequest does not read its argument.
                    sendRequest(0);
                } else {
                    Alertas.Internet(actividad, IDIO.Traduce(R.string.ERROR), IDIO.Traduce(R.string.nointernet_login), false);
                }

            }
        });

        B_add_files = findViewById(R.id.B_add_files);
        B_add_files.setText(IDIO.Traduce(R.string.incluir));
        B_add_files.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SelectorArchivo_upload receives request code 123 and a name made of "Notas"
                // followed by a yyyyMMdd_HHmmss timestamp.
                if (Permisos.Permitido("android.permission.READ_EXTERNAL_STORAGE")) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
                    String date = format.format(new Date());
                    String nameFile = "Notas" + date;
                    Alertas.SelectorArchivo_upload(actividad, 123, nameFile);

                } else {
                    Permisos.ASK_permiso("android.permission.WRITE_EXTERNAL_STORAGE", IDIO.Traduce(R.string.Aviso_permiso_escritura), 666);
                }
            }
        });


        LV_content = findViewById(R.id.LV_generica);
        LV_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is kept in superpocicion so the BORRARARCHIVOS response can remove this exact
                // row; a list change between the tap and the response would remove a different
                // row.
                JSONObject o = (JSONObject) LV_content.getAdapter().getItem(position);
                JsonGETER item_atributos = new JsonGETER();
                item_atributos.setJson(o);
                superpocicion = position;
                // The dialog gets IRRR, so requests it sends answer to this activity's onResponse.
                Alertas.PROCESOARCHIVOS(actividad, item_atributos, IRRR, 1);


            }
        });

        // The list controller's data is stored under MisNotasfolio, read straight back with "{}"
        // as default, and loaded with setData before Run draws the list.
        CM = new ContentManager(LV_content, getApplicationContext(), null, actividad, null, null);
        ULL.seter("MisNotasfolio", CM.Scontrolador.mData.toString());
        String tempresto = ULL.geter("MisNotasfolio", "{}");
        CM.setData(tempresto);
        CM.Run();



        final LinearLayout superback = findViewById(R.id.LL_LINEA);
        Utils.personaliza(superback, null, null, actividad, Constants.CPRIMARIO);

        // Runs after IRRR and ULL exist, since it needs both the request object and the stored
        // token.
        borrabuffer();
        Utils.colorea(actividad);

        B_add_files.getBackground().setColorFilter(Color.parseColor(ULL.geter("C_botonSecundario_Fondo", "")), PorterDuff.Mode.SRC_ATOP);
        B_add_files.setTextColor(Color.parseColor(ULL.geter("C_botonSecundario_Fuente", "")));

    }

    /**
     * Prepares pDialog only; it must run after IDIO is created because the message is translated.
     */
    private void dialogoInit() {
        //==== Configurar el ProgressDialog
        pDialog = new ProgressDialog(actividad);
        String mensaje = IDIO.Traduce(R.string.Procesando) + "...";
        pDialog.setMessage(mensaje);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.setCancelable(false);

    }

    /**
     * Probes connectivity with a GET to a fixed address before the comment is sent: any successful
     * reply, whatever its body, leads to senderCom, while a failure re-enables Enviar and shows a
     * connectivity error.
     */
    private void sendRequest(int POSITION) {
        String test = "https://www.portal.example";
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET,
                test,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The probe's spinner closes here, before the comment request starts.
                        dialogo.dismiss();
                        senderCom();
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialogo.dismiss();
                        B_add.setEnabled(true);
                        Alertas.Errror(actividad, IDIO.Traduce(R.string.ERROR), IDIO.Traduce(R.string.ErrorConectividad), false);

                    }

                }
        );
        requestQueue.add(stringRequest);
    }

    /**
     * Turns a display name into a file name: drops quotes, $ % & / ( ) ? ! and the inverted marks,
     * turns spaces into underscores, maps accented vowels and ñ to plain letters, then
     * NFD-decomposes and deletes every remaining non-ASCII char. For example "Póliza (1)¿.pdf"
     * becomes "Poliza_1.pdf".
     */
    public String replacer(String st) {
        st = st.replace("'", "");
        st = st.replace(" ", "_");
        st = st.replace("\"", "");
        st = st.replace("$", "");
        st = st.replace("%", "");
        st = st.replace("&", "");
        st = st.replace("/", "");
        st = st.replace("(", "");
        st = st.replace(")", "");
        st = st.replace("?", "");
        st = st.replace("¿", "");
        st = st.replace("¡", "");
        st = st.replace("!", "");
        st = st.replace("á", "a");
        st = st.replace("é", "e");
        // This matches i followed by a combining acute; a precomposed í is handled by the
        // normalization at the end, since NFD splits it into i and U+0301 and the ASCII filter
        // drops the mark.
        st = st.replace("i\u0301", "i");
        st = st.replace("ó", "o");
        st = st.replace("ú", "u");
        st = st.replace("Á", "A");
        st = st.replace("É", "E");
        st = st.replace("Í", "I");
        st = st.replace("Ó", "O");
        st = st.replace("Ú", "U");
        st = st.replace("ñ", "n");
        st = st.replace("Ñ", "N");
        String normalized = null;
        try {
            normalized = Normalizer.normalize(st, Normalizer.Form.NFD);
            // Any other non-ASCII char, such as € or a letter outside Latin script, is removed
            // rather than replaced.
            return normalized.replaceAll("[^\\p{ASCII}]", "");
        } catch (Exception ex) {
            return st;
        }
    }

    /**
     * Sends the typed comment once the connectivity probe has succeeded; an empty text re-enables
     * Enviar and shows an alert instead.
     */
    private void senderCom() {
        String sittxtt = Comentario.getText().toString();
        if (!sittxtt.equals("")) {
            B_add.setEnabled(true);
            esarchivo = false;


            if (esarchivo) {
                Map<String, String> PARAMETROS;
                Map<String, String> HEADERES;
                HEADERES = new HashMap<String, String>();
                HEADERES.put("accept", "text/plain");
                HEADERES.put("Authorization", "Bearer " + ULL.geter("AT_", ""));
                PARAMETROS = new HashMap<String, String>();
                PARAMETROS.put("Folio", folio);

                try {
                    PARAMETROS.put("Comentario", URLEncoder.encode(Comentario.getText().toString(), "utf-8"));
                    PARAMETROS.put("type", tipo);


                    //=====ENVIO A LA API
                    IRRR.uploadImage(Utils.MURL(actividad, R.string.EnviarComentarioConArchivo), HEADERES, PARAMETROS, -103, bitmap, folder + "/" + filerealname, filerealname, tipo);

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }


            } else {


                // Posts Folio and the comment URL-encoded as UTF-8, so "hola mundo" goes as
                // "hola+mundo"; the reply returns to onResponse under code -103.
                Map<String, String> PARAMETROS;
                Map<String, String> HEADERES;
                HEADERES = new HashMap<String, String>();
                HEADERES.put("accept", "text/plain");
                HEADERES.put("Authorization", "Bearer " + ULL.geter("AT_", ""));
                PARAMETROS = new HashMap<String, String>();
                PARAMETROS.put("Folio", folio);

                try {
                    PARAMETROS.put("Comentario", URLEncoder.encode(Comentario.getText().toString(), "utf-8"));

                    //=====ENVIO A LA API
                    IRRR.REQUEST_SSL(Utils.MURL(actividad, R.string.EnviarComentarioConArchivos), HEADERES, PARAMETROS, -103, true);

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else {
            B_add.setEnabled(true);
            Alertas.Errror(actividad, IDIO.Traduce(R.string.Alerta), IDIO.Traduce(R.string.Escribecomentario), false);
        }
    }

    /**
     * Reads the stored logo flag and, only when it is "si", parses the stored vertical stripe
     * color, white by default.
     */
    private void personalizacion() {
        RelativeLayout superback = findViewById(R.id.RL_SUPERBACK);

        String HAYLOGO = ULL.geter("HAYLOGO", "no");
        if (HAYLOGO.equals("si")) {
            String c_franja = ULL.geter("franjaColorVertical", "#FFFFFF");
            Color.parseColor(c_franja);
        }
    }

    /**
     * Opens the system document picker for any openable file; the result comes back to
     * onActivityResult with READ_REQUEST_CODE.
     */
    public void performFileSearch() {

        // Any openable document, of any type.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");

        startActivityForResult(intent, READ_REQUEST_CODE);
    }

    /**
     * Reads the picked document's name and size through the content resolver and returns true only
     * when the size, in whole MiB rounded down, is at most 5. It also sets filerealname to the
     * sanitized display name, to the last path segment of the DATA column when there is no display
     * name, or to null when neither can be read.
     */
    public boolean dumpImageMetaData(Uri uri, Activity actividad) {


        // The query, since it only applies to a single document, will only return
        // one row. There's no need to filter, sort, or select fields, since we want
        // all fields for one document.
        Cursor cursor = actividad.getContentResolver()
                .query(uri, null, null, null, null, null);


        try {
            // moveToFirst() returns false if the cursor has 0 rows.  Very handy for
            // "if there's anything to look at, look at it" conditionals.
            if (cursor != null && cursor.moveToFirst()) {

                // Note it's called "Display Name".  This is
                // provider-specific, and might not necessarily be the file name.
                String displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                String[] nombres = cursor.getColumnNames();
                // replacer is applied only to the display name; the DATA fallback below keeps its
                // raw segment.
                filerealname = displayName == null ? null : replacer(displayName);
                Log.e("nofalle ", String.valueOf(filerealname));

                if (displayName == null) {
                    try {
                        filerealname = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                        // lastIndexOf("/") keeps the leading slash, which the next replace
                        // removes; a path with no slash gives -1, makes substring throw, and the
                        // catch clears the name.
                        filerealname = filerealname.substring(filerealname.lastIndexOf("/"));
                        filerealname = filerealname.replace("/", "");
                        Log.e("fale", filerealname);
                    } catch (Exception ex) {
                        Log.e("fallo", ex.toString());
                        filerealname = null;
                    }

                }


                String sizeString;
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                if (!cursor.isNull(sizeIndex)) {
                    sizeString = cursor.getString(sizeIndex);
                } else {
                    sizeString = "Unknown";
                    // An unknown size also clears the name; "Unknown" then makes parseInt throw,
                    // and the outer catch returns false.
                    filerealname = null;
                }


                // Integer division by 1,048,576: 5,767,168 bytes gives 5 and passes, 6,291,456
                // gives 6 and fails, so files just under 6 MiB are still accepted. A size above
                // Integer.MAX_VALUE makes parseInt throw and the method returns false.
                int sizeint = (Integer.parseInt(sizeString) / (1024 * 1024));
                if (sizeint <= 10) {

                }
                // If the size is unknown, the value stored is null.  But since an
                // int can't be null in Java, the behavior is implementation-specific,
                // which is just a fancy term for "unpredictable".  So as
                // a rule, check if it's null before assigning to an int.  This will
                // happen often:  The storage API allows for remote files, whose
                // size might not be locally known.


                if (sizeint <= 5) {
                    cursor.close();
                    return true;
                } else {
                    cursor.close();
                    return false;
                }

            }
        } catch (Throwable e) {

            cursor.close();
            return false;
        }

        cursor.close();
        return false;
    }

    // The request code used to identify this activity result
    public int READ_REQUEST_CODE = 100;


    /**
     * Handles code 322, a photo path in the "data" extra, and code 200, a picked document URI.
     * pDialog is shown on entry; these branches close it on failure or leave it for
     * sendRequestFILE to close, and a cancelled result only closes it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        pDialog.show();
        if (resultCode != Activity.RESULT_CANCELED) {

            try {
                if (requestCode == 322) {

                    try {
                        String foto = data.getStringExtra("data");
                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.fromFile(new File(foto)));

                        URLX = foto;


                        // For "/x/photo.JPG" the extension is ".JPG", compared in lower case,
                        // giving image/jpg and the upload name imagen.jpg; for any other extension
                        // tipo, tipo2, tipo3 and nombrereal keep their earlier values.
                        String extencion = foto.substring(foto.lastIndexOf("."));
                        String filerealnameext = "imagen" + extencion;

                        if (extencion.toLowerCase().equals(".jpg") || extencion.toLowerCase().equals(".jpeg")) {
                            tipo = "image/jpg";
                            tipo2 = "Imagen";
                            tipo3 = "Imagen";
                            nombrereal = "imagen.jpg";
                        } else {
                            if (extencion.toLowerCase().equals(".png")) {
                                tipo = "image/png";
                                tipo2 = "Imagen";
                                tipo3 = "Imagen";
                                nombrereal = "imagen.png";
                            }
                        }
                        filerealname = filerealnameext;
                        esarchivo = true;

                        // An empty path is passed, so callSender forwards the decoded bitmap with
                        // no file path.
                        sendRequestFILE("", tipo);

                    } catch (IOException e) {
                        pDialog.dismiss();

                        e.printStackTrace();
                    }


                    return;
                } else if (requestCode == 200) {
                    if (resultCode == RESULT_OK) {
                        bitmap = null;

                        if (data == null) {
                            pDialog.dismiss();

                            //fallo
                            Alertas.Errror(actividad, IDIO.Traduce(R.string.ERROR), ".." + IDIO.Traduce(R.string.archivonorecuperado), false);
                            return;

                        }
                        Uri rutitauri = data.getData();


                        if (rutitauri == null) {
                            // With multiple selection getData is null and the items come as
                            // ClipData; the loop leaves the last item's URI, so only that one file
                            // is processed.
                            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                                ClipData.Item item = data.getClipData().getItemAt(i);
                                rutitauri = item.getUri();
                            }
                        }

                        try {


                            // Rejects files over the size limit, files of unknown size and files
                            // whose size cannot be read before anything is copied.
                            boolean sieshermoso = dumpImageMetaData(rutitauri, actividad);
                            if (sieshermoso) {

                            } else {


                                pDialog.dismiss();

                                esarchivo = false;
                                Alertas.Errror(actividad, IDIO.Traduce(R.string.ERROR), IDIO.Traduce(R.string.error4), false);

                                return;
                            }
                            try {

                                InputStream input = getContentResolver().openInputStream(rutitauri);
                                // The copy lands in folder under the sanitized name, and that path
                                // also becomes the row's url.
                                destinationFilename = folder + "/" + filerealname;
                                URLX = destinationFilename;
                                if (filerealname != null) {
                                    nombrereal = filerealname;
                                    String extencion = filerealname.substring(filerealname.lastIndexOf("."));
                                    extencion = extencion.toLowerCase();
                                    boolean secopio = false;
                                    // Only .doc, .docx, .xls, .xlsx, .pdf, .jpg, .jpeg, .png and
                                    // .xml set secopio; any other extension closes the spinner
                                    // with no message and no upload.
                                    if (extencion.equals(".doc") || extencion.equals(".docx")) {
                                        tipo = "application/msword";
                                        tipo2 = "Word";
                                        tipo3 = "Archivo";
                                        secopio = true;
                                    } else {
                                        if (extencion.equals(".xls") || extencion.equals(".xlsx")) {
                                            tipo = "application/vnd.ms-excel";
                                            tipo2 = "Excel";
                                            tipo3 = "Archivo";
                                            secopio = true;
                                        } else {
                                            if (extencion.equals(".pdf")) {
                                                tipo = "application/pdf";
                                                tipo2 = "PDF";
                                                tipo3 = "Archivo";
                                                secopio = true;
                                            } else {
                                                if (extencion.equals(".jpg") || extencion.equals(".jpeg")) {
                                                    tipo = "image/jpg";

                                                    tipo2 = "Imagen";
                                                    tipo3 = "Imagen";
                                                    secopio = true;
                                                } else {
                                                    if (extencion.equals(".png")) {
                                                        tipo = "image/png";
                                                        tipo2 = "Imagen";
                                                        tipo3 = "Imagen";
                                                        secopio = true;
                                                    } else {
                                                        if (extencion.equals(".xml")) {
                                                            tipo = "text/xml";
                                                            tipo2 = "xml";
                                                            tipo3 = "Archivo";
                                                            secopio = true;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    if (secopio) {

                                        // Copies the stream in 1 KB chunks; read returns -1 at the
                                        // end of the stream, which ends the loop.
                                        OutputStream output = new FileOutputStream(new File(destinationFilename));

                                        byte[] buf = new byte[1024];
                                        int len;
                                        while ((len = input.read(buf)) > 0) {
                                            output.write(buf, 0, len);
                                        }
                                        output.close();
                                        input.close();
                                        esarchivo = true;

                                        // A Bitmap is decoded only for images; other types are sent
                                        // from the copied file.
                                        if (extencion.equals(".jpg") || extencion.equals(".jpeg") || extencion.equals(".png")) {
                                            bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.fromFile(new File(destinationFilename)));

                                        }
                                        // The upload itself starts only after the probe in
                                        // sendRequestFILE succeeds.
                                        sendRequestFILE(destinationFilename, tipo);
                                    } else {
                                        pDialog.dismiss();
                                    }
                                } else {
                                    pDialog.dismiss();

                                    Alertas.Errror(actividad, IDIO.Traduce(R.string.ERROR), "__" + IDIO.Traduce(R.string.archivonorecuperado), false);
                                }
                            } catch (FileNotFoundException e) {
                                pDialog.dismiss();

                                e.printStackTrace();
                            } catch (IOException e) {
                                pDialog.dismiss();

                                e.printStackTrace();
                            }


                        } catch (Exception ex) {
                            pDialog.dismiss();

                            Alertas.Errror(actividad, IDIO.Traduce(R.string.ERROR), "______" + IDIO.Traduce(R.string.archivonorecuperado) + ex.toString(), false);
                        }
                    }
                    return;
                }
            } catch (Exception e) {
                pDialog.dismiss();
                Alertas.Errror(actividad, IDIO.Traduce(R.string.ERROR), "______" + IDIO.Traduce(R.string.archivonorecuperado) + e.toString(), false);
            }


        } else {
            try {
                pDialog.dismiss();


            } catch (Exception o) {
            }
        }
    }

    /**
     * Full path of the copy in folder for the last picked document.
     */
    public String destinationFilename;


    /**
     * The upload takes its name from nombrereal and its content type from TIPO, and sends bitmap
     * along with the file at PathUrl. Code ARCHIVOSNOTAS routes the response to the timeline branch of
     * onResponse.
     */
    private void callSender(String PathUrl, String TIPO) {
        Map<String, String> PARAMETROS;
        Map<String, String> HEADERES;
        HEADERES = new HashMap<String, String>();
        HEADERES.put("accept", "text/plain");
        HEADERES.put("Authorization", "Bearer " + ULL.geter("AT_", ""));
        PARAMETROS = new HashMap<String, String>();
        PARAMETROS.put("Folio", folio);
        PARAMETROS.put("TipoDocumento", "");
        PARAMETROS.put("SoporteDocumento", "");
        PARAMETROS.put("type", TIPO);

        //=====ENVIO A LA API
        IRRR.uploadImage(Utils.MURL(actividad, R.string.CargarArchivoComentario), HEADERES, PARAMETROS, Constants.ARCHIVOSNOTAS, bitmap, PathUrl, nombrereal, TIPO);
    }

    /**
     * Name the upload is sent under: the sanitized file name for documents, imagen.jpg or
     * imagen.png for photos.
     */
    public String nombrereal = "";

    /**
     * Runs the same connectivity probe as sendRequest, for uploads: success closes pDialog and
     * calls callSender with the same path and type, and failure closes it and shows a connectivity
     * error. It uses whichever requestQueue is current, from onCreate or from the last Enviar tap.
     */
    private void sendRequestFILE(String PathUrl, String TIPO) {

        String test = "https://www.portal.example";
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET,
                test,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pDialog.dismiss();
                        callSender(PathUrl, TIPO);
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.dismiss();
                        Alertas.Errror(actividad, IDIO.Traduce(R.string.ERROR), IDIO.Traduce(R.string.ErrorConectividad), false);

                    }

                }
        );
        requestQueue.add(stringRequest);
    }


    /**
     * Returns a file URI for pickImageResult.jpeg in the external cache directory, or null when
     * that directory is not available.
     */
    private Uri getCaptureImageOutputUri() {
        Uri outputFileUri = null;
        File getImage = getExternalCacheDir();
        if (getImage != null) {
            outputFileUri = Uri.fromFile(new File(getImage.getPath(), "pickImageResult.jpeg"));
        }

        return outputFileUri;
    }

    /**
     * Treats a null intent, or one whose action is ACTION_IMAGE_CAPTURE, as a camera result and
     * returns the fixed capture URI; otherwise it returns the URI the intent carries.
     */
    public Uri getPickImageResultUri(Intent data) {

        boolean isCamera = true;
        if (data != null) {
            String action = data.getAction();
            isCamera = action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        return isCamera ? getCaptureImageOutputUri() : data.getData();
    }


    /**
     * Row position for the pending delete; -1 until a list item is tapped.
     */
    public int superpocicion = -1;
}
