/*
 * Lets a user attach one document or photo, describe it and upload it as a certificate. The attach
 * button asks for storage permission when needed, then opens a selector. onActivityResult takes
 * the pick or camera result, checks its name, size, type and location, copies the file into the
 * userfiles folder and sets esarchivo, filerealname, tipo and bitmap. The send button checks
 * connectivity, the description and esarchivo, then probes the server through a pinned Volley
 * queue; only after that does senderCom hand those fields to InternetResources. onResponse saves a
 * successful upload in the local database and logs it, while failures enable the send button
 * again.
 */
package com.be.mobile.lockton;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.be.mobile.lockton.Conections.InternetResources;
import com.be.mobile.lockton.DataBase.DataBase;
import com.be.mobile.lockton.Framework.Alertas;
import com.be.mobile.lockton.Framework.Constants;
import com.be.mobile.lockton.Framework.PermisosMarshallow;
import com.be.mobile.lockton.Framework.UserLog;
import com.be.mobile.lockton.Framework.Utils;
import com.be.mobile.lockton.Framework.fileManajer;
import com.be.mobile.lockton.idioma.idiomas;
import com.be.mobile.lockton.widgets.LabelView;
import com.be.mobile.lockton.widgets.LocktonButton;
import com.be.mobile.lockton.widgets.LocktonButton2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * Registered as the InternetResources listener for both IRRR and IRRRBITA, so replies from either
 * arrive in onResponse or onERROR and are told apart only by returnAction.
 */
public class CertificadosActivity extends AppCompatActivity implements InternetResources.OnListener
{
    /**
     * Built anew on each send tap in the button handler, so it stays null until the first send;
     * sendRequest needs it to be set.
     */
    public RequestQueue requestQueue;
    public File folder;
    public Intent datos;
    /**
     * Request code given to the ACTION_OPEN_DOCUMENT launch in performFileSearch.
     */
    public int READ_REQUEST_CODE = 100;
    /**
     * filerealname is the attachment's name as stored under folder and sent to the server.
     * dumpImageMetaData sets it for picked files and ArchivoFOTO sets it for camera photos; it is
     * null when no name could be read.
     */
    public String folio = "", filerealname = "";
    /**
     * Gate for sending: set true only once an attachment has been copied or captured, and set
     * false at the start of each new pick, so a failed pick blocks the send.
     */
    public boolean esarchivo = false;
    /**
     * MIME type passed with the upload, chosen from the file extension in onActivityResult; an
     * extension outside the known list leaves the previous value.
     */
    public String tipo = "";
    public Activity actividad;
    public UserLog ULL;
    public PermisosMarshallow Permisos;
    /**
     * Request code for permission prompts; onRequestPermissionsResult ignores every other code.
     */
    public int REQUEST_PERMISSION = 700;
    public EditText Comentario;
    public ProgressDialog dialogo;
    public idiomas IDIO;
    public LocktonButton B_add;
    public LocktonButton2 B_add_files;
    public InternetResources IRRR,IRRRBITA;
    /**
     * Fetched in onCreate and given to Utils.pinnedSSLSocketFactory when the send queue is built.
     */
    public String PUBLIC_KEY = "";
    public fileManajer FMR;
    /**
     * nombre and Archivo are filled in senderCom just before the upload and read in onResponse to
     * build the database row. ArchivoFOTO is the random camera photo name, such as "Camara47", and
     * later gets its extension appended.
     */
    public String nombre="",Archivo="",ArchivoFOTO="";
    public FireBase FB;
    /**
     * Decoded image sent with the upload; set to null for document attachments.
     */
    public Bitmap bitmap;

    public LinearLayout LL_archivo;
    public LabelView LV_NUM2, LV_archivo;
    public ImageView IV_back;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Set before the layout is shown; FLAG_SECURE keeps the window out of screenshots and
        // non-secure displays.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certificados);

        actividad = this;
        FMR = new fileManajer(actividad,null);
        IDIO = new idiomas(actividad);
        dialogo = Utils.returnDialog(actividad);
        PUBLIC_KEY = Utils.GETPUB_KEY_API_2020(actividad);
        Permisos = new PermisosMarshallow(actividad);
        // Creates the userfiles folder if it is missing; mkdir just returns false when it already
        // exists. The same path is kept in folder for copies and for the containment check.
        FMR.SUPERRUTA("/userfiles", true).mkdir();
        folder = FMR.SUPERRUTA("/userfiles", true);
        IRRR = new InternetResources(actividad, this);
        IRRRBITA = new InternetResources(actividad, this);
        datos = getIntent();
        ULL = new UserLog(actividad);
        FB = new FireBase(actividad,IRRR);
        Comentario = findViewById(R.id.ET_nota);
        LV_NUM2 = findViewById(R.id.LV_NUM2);
        LV_NUM2.setText(IDIO.Traduce(R.string.instruc));

        Comentario.setHint(IDIO.Traduce(R.string.nom_cer));
        LabelView LV__nombre = findViewById(R.id.LV__nombre);
        LV__nombre.setText(IDIO.Traduce(R.string.Archivo));
        LabelView TV_titulo = findViewById(R.id.TV_titulo);
        TV_titulo.setText(datos.getStringExtra("titulo"));
        IV_back = findViewById(R.id.IV_back);
        IV_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Returns RESULT_CANCELED with the launching intent, so the caller sees that no
                // upload was made.
                Intent intent = getIntent();
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });
        LL_archivo = findViewById(R.id.LL_archivo);
        LV_archivo = findViewById(R.id.LV_archivo);

        B_add = findViewById(R.id.B_add);
        B_add.setText(IDIO.Traduce(R.string.Enviar));
        B_add.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Checks run in order: connection, then a non-empty description, then an
                // attachment. Only when all pass is the button disabled and the progress dialog
                // shown; each failure leaves the button enabled and shows its own alert.
                if(Utils.checarConexion(actividad))
                {
                    if(!Comentario.getText().toString().equals(""))
                    {
                        if(esarchivo)
                        {
                            B_add.setEnabled(false);
                            dialogo.show();
                            // A fresh queue per tap, whose HTTPS connections use the socket
                            // factory built from PUBLIC_KEY; the probe in sendRequest goes through
                            // it.
                            requestQueue = Volley.newRequestQueue(actividad, new HurlStack(null, Utils.pinnedSSLSocketFactory(PUBLIC_KEY)));
                            sendRequest(0);
                        }
                        else
                        {
                            B_add.setEnabled(true);
                            Alertas.Errror(actividad, IDIO.Traduce(R.string.ERROR), IDIO.Traduce(R.string.NOFILEX), false);
                        }
                    }
                    else
                    {
                        B_add.setEnabled(true);
                        Alertas.Errror(actividad, IDIO.Traduce(R.string.ERROR), IDIO.Traduce(R.string.NOCERTI), false);
                    }
                }
                else
                {
                    //sin conexión
                    Alertas.Internet(actividad, IDIO.Traduce(R.string.ERROR), IDIO.Traduce(R.string.nointernet_login), false);
                }
            }
        });

        B_add_files = findViewById(R.id.B_add_files);
        B_add_files.setText(IDIO.Traduce(R.string.incluir));
        // Both colors are read from the LocktonUser preferences; the background color is laid over
        // the existing drawable with SRC_ATOP.
        B_add_files.getBackground().setColorFilter(Color.parseColor(actividad.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE).getString("C_botonSecundario_Fondo", "")), PorterDuff.Mode.SRC_ATOP);
        B_add_files.setTextColor(Color.parseColor(actividad.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE).getString("C_botonSecundario_Fuente", "")));
        B_add_files.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Picks a number from 20 to 80 inclusive: range is 61, so nextInt gives 0 to 60
                // and adding 20 shifts it; a draw of 27 gives "Camara47". A new name is made on
                // every tap.
                Random ran = new Random();
                int max = 80, min = 20, range = max - min + 1;
                int true_rand = ran.nextInt(range) + min;
                ArchivoFOTO = "Camara" + true_rand;
                // Below Marshmallow, permissions are granted at install, so the selector opens
                // straight away. Otherwise a missing write permission is requested first, and
                // onRequestPermissionsResult replays this tap once it is granted.
                if (Permisos.IsMarshmallow())
                {
                    if (!Permisos.Permitido(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    {
                        Permisos.ASK_permiso(Manifest.permission.WRITE_EXTERNAL_STORAGE, IDIO.Traduce(R.string.Aviso_permiso_escritura), REQUEST_PERMISSION);
                    }
                    else
                        {
                        Alertas.SelectorArchivo_upload(actividad, 123, ArchivoFOTO);
                    }
                }
                else
                {
                    Alertas.SelectorArchivo_upload(actividad, 123, ArchivoFOTO);
                }
            }
        });
        Utils.colorea(actividad);
    }

    @Override
    public void onResponse(final JSONObject response, int returnAction)
    {
        // Responses tagged BITACORA are skipped. Every other tag is treated as the result of the
        // certificate upload.
        if (returnAction != Constants.BITACORA)
        {
            // Stays empty if the reply has no success field, so a missing field takes the failure
            // branch.
            String mensaje = "";
            try
            {
                mensaje = response.getString("success");

            }
            catch (Exception e)
            {

            }
            // Only the text "true" counts as success.
            if (mensaje.equals("true"))
            {
                // Records the uploaded document locally: the description as its name, the stored
                // user id (or "0" if none), the server path built in senderCom as its link, and
                // eliminar set to 1.
                DataBase dataBase = new DataBase(getApplicationContext());
                ContentValues contentValues = new ContentValues();
                contentValues.put("NombreDocumento", nombre);
                contentValues.put("iduser", actividad.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE).getString("id_us", "0"));
                contentValues.put("Link", Archivo);
                contentValues.put("eliminar", 1);
                dataBase.Add("Table5xuser", contentValues);
                Alertas.OK(actividad, IDIO.Traduce(R.string.OK), IDIO.Traduce(R.string.CORRECTOCER), true);
                FB.BITACORA(R.string.TB_INFORMACION,R.string.TB_M_CARGADOC,R.string.TB_P_LCO, "Carga de documento", nombre);
            }
            else
            {
                // senderCom already enabled the button; this keeps it enabled for a retry.
                B_add.setEnabled(true);
                Alertas.Errror(actividad, IDIO.Traduce(R.string.ERROR), IDIO.Traduce(R.string.noenviocomentario), false);
            }
        }
    }

    /**
     * Returns a file URI for pickImageResult.jpeg in the app's external cache folder, or null when
     * getExternalCacheDir gives no folder.
     */
    private Uri getCaptureImageOutputUri()
    {
        Uri outputFileUri = null;
        File getImage = getExternalCacheDir();
        if (getImage != null)
        {
            outputFileUri = Uri.fromFile(new File(getImage.getPath(), "pickImageResult.jpeg"));
        }
        return outputFileUri;
    }

    /**
     * A connectivity probe made before the real upload. Success dismisses the dialog and starts
     * the upload. Failure shows a connectivity error and enables the send button again.
     */
    private void sendRequest(final int REQUEST_INDEX)
    {
        // Only whether this fixed address answers matters; the response body is ignored.
        String url = "https://www.broker-portal.example";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response)
                    {
                        // The dialog is closed before the upload starts, so the upload itself runs
                        // without it.
                        dialogo.dismiss();
                        senderCom();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        dialogo.dismiss();
                        B_add.setEnabled(true);
                        Alertas.Errror(actividad, IDIO.Traduce(R.string.ERROR), IDIO.Traduce(R.string.ErrorConectividad), false);
                    }
                });
        requestQueue.add(stringRequest);
    }

    private void senderCom()
    {
        // The button is enabled as soon as the upload is handed off, not when its reply arrives.
        B_add.setEnabled(true);
        final Map<String, String> headers = new HashMap<String, String>();
        headers.put("accept", "text/plain");
        // The bearer token is read from UserLog under the key "AT_", and is empty if nothing is
        // stored.
        headers.put("Authorization",  "Bearer " + ULL.geter("AT_", ""));
        final Map<String, String> params = new HashMap<String, String>();
        params.put("descripcion", Comentario.getText().toString());
        // The description also serves as the document name that onResponse saves.
        nombre = Comentario.getText().toString();
        // Server-side path saved as the document link; a file named report.pdf gives
        // "systemloc/userfiles/report.pdf".
        Archivo = "systemloc/userfiles/" + filerealname;

        // Sends the description, the bitmap (null for documents), the local path under folder, the
        // file name and its MIME type, tagged CERTIFICADO. This activity is the listener given to
        // IRRR, so replies come back to it.
        IRRR.uploadImage(Utils.MURL(actividad, R.string.certificado), headers, params, Constants.CERTIFICADO, bitmap, folder + "/" + filerealname, filerealname, tipo);
    }

    /**
     * Reads the picked item's name into filerealname and its size, and returns true only when the
     * size in whole megabytes is 0 to 5. Integer division drops the remainder, so 5,500,000 bytes
     * gives 5 and passes, while 6,291,456 bytes gives 6 and fails. A missing column, an unknown or
     * unparsable size, or any other error returns false, and the cursor is closed on every path
     * that opened one.
     */
    public boolean dumpImageMetaData(Uri uri,Activity actividad)
    {
        int temamano = 0;
        Cursor cursor = actividad.getContentResolver().query(uri, null, null, null, null, null);
        if (cursor != null && cursor.moveToFirst())
        {
            try
            {
                // getting file name
                filerealname = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                cursor.getColumnNames();
                if(filerealname==null)
                {
                    try
                    {
                        // Fallback to the legacy _data column, which holds a full path. Everything
                        // up to the last slash is cut, so "/storage/Download/cert.pdf" becomes
                        // "/cert.pdf" and then "cert.pdf". On failure filerealname is left null.
                        filerealname=cursor.getString(cursor.getColumnIndex("_data"));
                        filerealname=filerealname.substring(filerealname.lastIndexOf("/"));
                        filerealname=filerealname.replace("/","");
                    }
                    catch (Exception es)
                    {
                        Log.e("fallo",es.toString());
                        filerealname=null;
                    }
                }
                int temamano2 = 0;
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                if (!cursor.isNull(sizeIndex))
                {
                    // A size above Integer.MAX_VALUE bytes (about 2 GB) fails to parse and ends in
                    // the catch, which returns false.
                    temamano2 = Integer.parseInt(cursor.getString(sizeIndex));
                }
                else
                {
                    // a file of unknown size is rejected
                    filerealname = null;
                    cursor.close();
                    return false;
                }
                temamano = temamano2 / (1024*1024);
            }
            catch (Throwable e)
            {
                cursor.close();
                return false;
            }
            // Either branch returns true only for 0 to 5 whole megabytes.
            if (temamano > 10)
            {
                cursor.close();
                return temamano <= 5;
            }
            else
            {
                cursor.close();
                return temamano <= 5;
            }
        }else
        {
            if (cursor != null)
            {
                cursor.close();
            }
            return false;
        }
    }
    /**
     * Full path the picked file is copied to, folder plus filerealname; it is a field so the
     * failure log in onActivityResult can print it.
     */
    public String destinationFilename;

    /**
     * Returns true only when archivo lies below base after both are made canonical, which resolves
     * ".." parts and symbolic links. A separator is appended so that a sibling such as userfiles2
     * is not taken as inside userfiles; a name such as "../x.pdf" resolves outside and fails.
     * getCanonicalPath may throw IOException, which the caller's catch handles.
     */
    private boolean estaDentroDe(File base, File archivo) throws IOException
    {
        String basePath = base.getCanonicalPath();
        String ruta = archivo.getCanonicalPath();
        return ruta.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }

    /**
     * A null intent, or one whose action is ACTION_IMAGE_CAPTURE, counts as a camera result and
     * gets the cache URI from getCaptureImageOutputUri; any other intent yields its own data URI.
     */
    public Uri getPickImageResultUri(Intent data) {
        boolean isCamera = true;
        if (data != null) {
            String action = data.getAction();
            isCamera = action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        return isCamera ? getCaptureImageOutputUri() : data.getData();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData)
    {
        // Becomes true once the extension is accepted, and is cleared again if the destination
        // fails the folder check; only then is the file copied.
        boolean imageSaved = false;

        // Any result other than cancel is handled. The outer catch turns unexpected errors, such
        // as a null intent or missing clip data, into a "file not recovered" alert.
        if (resultCode != RESULT_CANCELED)
        {
        try
        {
        // Result from the camera activity started with code 322. The "data" extra is a file path.
        // Its extension is appended to the random photo name, which names the photo in the user
        // folder and the upload.
        if(requestCode==322)
        {
            try
            {
                final String stringExtra = resultData.getStringExtra("data");
                // Decodes the photo at the returned path into bitmap, which senderCom sends.
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.fromFile(new File(stringExtra)));
                LL_archivo.setVisibility(View.VISIBLE);
                // A path without a dot makes substring(-1) throw, which the outer catch reports.
                // For "/x/IMG_1.JPG", ext is ".JPG", which gives "Camara47.JPG" and type image/jpg
                // once lower-cased.
                String ext = stringExtra.substring(stringExtra.lastIndexOf("."));
                ArchivoFOTO += ext;
                if(ext.toLowerCase().equals(".jpg")||ext.toLowerCase().equals(".jpeg"))
                {
                    tipo = "image/jpg";
                }
                else if(ext.toLowerCase().equals(".png"))
                {
                    tipo = "image/png";
                }
                LV_archivo.setText("imagen" + ext);
                // The attach tap always sets ArchivoFOTO with the "Camara" prefix, so it is
                // non-empty here after any tap.
                if (!ArchivoFOTO.equals(""))
                {
                    filerealname = ArchivoFOTO;
                }
                esarchivo = true;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        else if (requestCode == 200 && resultCode == RESULT_OK)
        {
            try
            {
                if (resultData != null)
                {
                    Uri pickedImage = resultData.getData();
                    if(pickedImage==null)
                    {
                        // A multi-select result sets only clip data; the loop ends on the last
                        // item's URI, so just one file is attached.
                        for(int i=0;i<resultData.getClipData().getItemCount();i++)
                        {
                            ClipData.Item ITE=resultData.getClipData().getItemAt(i);
                            pickedImage=ITE.getUri();
                        }
                    }
                    // A new pick replaces filerealname, so an earlier attachment no longer counts
                    // until this one is copied.
                    esarchivo = false;
                    // dumpImageMetaData also sets filerealname, which the rest of this branch
                    // relies on.
                    if(dumpImageMetaData(pickedImage,actividad))
                    {
                        try
                        {
                            InputStream attachment = getContentResolver().openInputStream(pickedImage);
                            String ext = "";
                            // Built before the null check, so a null name gives a path ending in
                            // "/null" here, used only in the log.
                            destinationFilename = folder + "/" + filerealname;
                            Log.e("archivote",destinationFilename);
                            if (filerealname != null)
                            {
                                imageSaved = false;
                                // A name without a dot makes lastIndexOf return -1 and substring
                                // throw, which the outer catch reports.
                                ext = filerealname.substring(filerealname.lastIndexOf("."));
                                ext = ext.toLowerCase();
                                // Maps the lower-case extension to the MIME type sent with the
                                // upload. Only these extensions are accepted; anything else closes
                                // the stream and shows an alert.
                                if(ext.equals(".doc")||ext.equals(".docx"))
                                {
                                    imageSaved=true;
                                    tipo = "application/msword";
                                }
                                else if(ext.equals(".xls")||ext.equals(".xlsx"))
                                {
                                    imageSaved = true;
                                    tipo = "application/vnd.ms-excel";
                                }
                                else if(ext.equals(".pdf"))
                                {
                                    imageSaved = true;
                                    tipo = "application/pdf";
                                }
                                else if(ext.equals(".jpg")||ext.equals(".jpeg"))
                                {
                                    tipo = "image/jpg";
                                    imageSaved = true;
                                }
                                else if(ext.equals(".png"))
                                {
                                    tipo = "image/png";
                                    imageSaved = true;
                                }
                                else if(ext.equals(".xml"))
                                {
                                    tipo = "text/xml";
                                    imageSaved = true;
                                }
                                else
                                {
                                    attachment.close();
                                    Alertas.Errror(actividad, IDIO.Traduce(R.string.ERROR), IDIO.Traduce(R.string.archivonovalido), false);
                                }
                                // Rejects a destination that resolves outside folder, such as a
                                // display name containing "..", before anything is written.
                                if (imageSaved && !estaDentroDe(folder, new File(destinationFilename)))
                                {
                                    imageSaved = false;
                                    attachment.close();
                                    Alertas.Errror(actividad, IDIO.Traduce(R.string.ERROR), IDIO.Traduce(R.string.archivonorecuperado), false);
                                }
                                // Copies the stream into the user folder in 1 KB chunks. Only
                                // image types also decode a bitmap for the upload; documents clear
                                // it, so an earlier image is not sent in their place.
                                if (imageSaved)
                                {
                                    FileOutputStream out = new FileOutputStream(new File(destinationFilename));
                                    int read = 0;
                                    byte[] buffers = new byte[1024];
                                    while ((read = attachment.read(buffers)) > 0)
                                    {
                                        out.write(buffers, 0, read);
                                    }
                                    out.close();
                                    attachment.close();
                                    // guardar archivo de envio
                                    LL_archivo.setVisibility(View.VISIBLE);
                                    LV_archivo.setText(filerealname);
                                    esarchivo = true;
                                    bitmap = null;
                                    if(ext.equals(".jpg")||ext.equals(".jpeg")||ext.equals(".png"))
                                    {
                                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.fromFile(new File(destinationFilename)));

                                    }
                                }
                            }
                            else
                            {
                                Alertas.Errror(actividad, IDIO.Traduce(R.string.ERROR), IDIO.Traduce(R.string.archivonorecuperado), false);
                            }
                        }
                        catch (FileNotFoundException e)
                        {
                            // Only logged, so esarchivo stays false and the send is refused.
                            Log.e("archivote fallo",e.toString()+destinationFilename);
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        // Too large, unsized or unreadable item: shows error4 and refuses the send
                        // until a valid pick is made.
                        esarchivo = false;
                        Alertas.Errror(actividad, IDIO.Traduce(R.string.ERROR), IDIO.Traduce(R.string.error4), false);
                    }
                }
                else
                {
                    Alertas.Errror(actividad, IDIO.Traduce(R.string.ERROR), IDIO.Traduce(R.string.archivonorecuperado), false);
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        }
        catch (Exception e)
        {
            Alertas.Errror(actividad, IDIO.Traduce(R.string.ERROR), IDIO.Traduce(R.string.archivonorecuperado), false);
        }
        }
    }

    /**
     * A failed request reported by InternetResources ends here, and the send button is enabled
     * again for a retry.
     */
    @Override
    public void onERROR(JSONObject response, int returnAction)
    {
        Alertas.Errror(actividad, IDIO.Traduce(R.string.ERROR), IDIO.Traduce(R.string.OERROR), false);
        B_add.setEnabled(true);
    }

    /**
     * Needed because shouldShowRequestPermissionRationale exists only from API 23.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public  void  onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults)
    {
        if (requestCode == REQUEST_PERMISSION)
        {
                // Each permission in the reply is handled on its own. A denial with no rationale
                // left to show, which after a denial means the user chose not to be asked again,
                // shows a fixed notice. A denial that still allows a rationale asks again through
                // ASK_permiso_cancel. Denied permissions other than write, read and camera are
                // skipped.
                for (int i = 0, len = permissions.length; i < len; i++)
                {
                    String permission = permissions[i];
                    Log.e("permisosCA","pasa"+(REQUEST_PERMISSION)+"__"+requestCode+":__"+grantResults[i]+"__" + permission);
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED)
                    {
                        boolean showRationale = shouldShowRequestPermissionRationale( permission );
                        if (!showRationale)
                        {
                            String aviso_perm;
                            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission))
                            {

                                aviso_perm =IDIO.Traduce(R.string.no_permitido_archivo);
                            }
                            else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission))
                            {
                                aviso_perm =IDIO.Traduce(R.string.no_permiso_storage_lectura_aviso);
                            }
                            else if (Manifest.permission.CAMERA.equals(permission))
                            {
                                aviso_perm=IDIO.Traduce(R.string.no_permiso_storage_camara);
                            }
                            else
                            {
                                continue;
                            }
                            Alertas.No_permiso(aviso_perm,actividad);
                        }
                        else
                            {

                                if (Manifest.permission.CAMERA.equals(permission))
                                {
                                    Permisos.ASK_permiso_cancel(Manifest.permission.CAMERA, IDIO.Traduce(R.string.no_permiso_storage_camara),REQUEST_PERMISSION);
                                }
                                else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission))
                                {

                                    Permisos.ASK_permiso_cancel(Manifest.permission.WRITE_EXTERNAL_STORAGE, IDIO.Traduce(R.string.Aviso_permiso_escritura), REQUEST_PERMISSION);
                                }
                            }
                        }
                    else if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                    {
                        //////areas con permisos garantizados
                        if (Manifest.permission.CAMERA.equals(permission))
                        {
                            // A granted camera permission opens superCamera at once, and its
                            // result comes back with code 322.
                            Intent returnIntent = new Intent(actividad, superCamera.class);
                            returnIntent.putExtra("croper", "si");
                            returnIntent.putExtra("titulo", "C_V");
                            returnIntent.putExtra("tipo", "camara");
                            startActivityForResult(returnIntent, 322);
                        }
                        else
                        {
                            // Any other granted permission, such as write storage, replays the
                            // attach tap, which now finds the permission and opens the selector.
                            B_add_files.callOnClick();
                        }
                    }
                }
        }
    }

    public void performFileSearch() {

        // ACTION_OPEN_DOCUMENT is the intent to choose a file via the system's file
        // browser.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

        // Filter to only show results that can be "opened", such as a
        // file (as opposed to a list of contacts or timezones)
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        // Accept any file type.
        intent.setType("*/*");
        // The pick comes back to onActivityResult with request code 100.
        startActivityForResult(intent, READ_REQUEST_CODE);
    }
}
