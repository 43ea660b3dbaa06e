/*
 * Lets the user attach documents to a claim folio and then close the claim. init wires the screen:
 * the folio and title arrive as intent extras, a picker sets the document type, and the list of
 * files already sent is restored from a UserLog key. A picked file comes back through
 * onActivityResult, is copied under the app's userfiles folder and typed by its extension.
 * sendRequest then runs a connectivity GET before callSender uploads the file. Replies arrive in
 * onResponse by request id: it adds and saves the new row, removes a deleted row, or shows the
 * closing alert, and finsubirarchivos asks for confirmation before END_TRAMITE is sent.
 */
package com.be.mobile.lockton;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

/**
 * onCreate registers this activity as the listener of its own InternetResources, so replies for
 * uploads, deletions and the closing request come back to onResponse and onERROR on this instance.
 */
public class archivosActivity extends AppCompatActivity implements InternetResources.OnListener {
    /**
     * Set to this in onCreate before any helper is built; the helpers and alerts in the class take
     * it as their context.
     */
    public Activity actividad;
    public int READ_REQUEST_CODE = 100;
    public String folio ="";
    public Uri uri = null;
    /**
     * Index of the picker choice as a string, sent as TipoDocumento in callSender; stays "0", the
     * first entry, until the picker is moved.
     */
    public String TipoDocumento = "0";
    /**
     * Only written by the picker listener, so it keeps the empty string until the picker changes.
     */
    public String TipoDocumentoTEXT = "";
    /**
     * Holds the decoded image for the current upload; cleared at the start of the document-picker
     * path and refilled only for jpg, jpeg or png, so other files upload with a null bitmap.
     */
    public Bitmap bitmap;//variable tipo imagen
    //-------------------------Request------------------
    public String nombrereal ="";
    public ProgressDialog pDialog,dialogo;
    public RequestQueue requestQueue;
    public InternetResources IRRR;
    //----------------UI------------------------------
    public LocktonButton B_add;
    public LocktonButton2 B_add_files,B_add2;
    public LinearLayout LL_DOCUMENTOS;
    public ImageView IV_back;
    public ListView LV_content;
    public LabelView LV_NUM,LL_TRAMITE,labelView4;
    public NumberPicker NP_personas;
    public ContentManager CM;
    /**
     * Row tapped last in the list; the BORRARARCHIVOS reply removes this row, so it must still
     * point at the same row when the reply arrives. Stays -1 until a row is tapped.
     */
    public int superpocicion = -1;
    //-------------DB-------------------------------
    public UserLog ULL;
    //---------------Idiomas-----------------------------
    public idiomas IDIO;
    //-------------Herramientas----------------------------
    public  PermisosMarshallow Permisos;
    public fileManajer FMR;
    public Intent datos;
    //--------------------variables de envio-------------
    public String URLX;
    /**
     * tipo2 and tipo3 describe the last prepared file, for example Word and Archivo for a .docx,
     * and are read only when the upload reply arrives, so a second pick before that reply labels
     * the row with the newer file.
     */
    public String tipo2 = "";
    public String tipo3 = "";


    /**
     * Needs actividad and IDIO already set, since almost every label goes through IDIO.Traduce;
     * onCreate calls it after building both.
     */
    private void init(){
        Permisos = new PermisosMarshallow(actividad);
        ULL = new UserLog(actividad);
        //Identificadores
        LV_NUM = this.findViewById(R.id.LV_NUM);
        datos = getIntent();
        // The folio extra keys every request on this screen; it is read once here.
        folio = datos.getStringExtra("folio");
        LV_NUM.setText(folio);
        LabelView LL_TEXTO = this.findViewById(R.id.TV_titulo);
        LL_TEXTO.setText(IDIO.Traduce(R.string.archivosafolio));

        LL_TEXTO = this.findViewById(R.id.labelView3);
        LL_TEXTO.setText(IDIO.Traduce(R.string.aviso_archivo));

        LL_TEXTO = this.findViewById(R.id.labelView6);
        LL_TEXTO.setText(IDIO.Traduce(R.string.nota_archivo));
        //-----------------Nuevos identificadores----------------
        LL_TRAMITE = this.findViewById(R.id.LL_TRAMITE);
        labelView4 = this.findViewById(R.id.labelView4);
        LL_TRAMITE.setText(IDIO.Traduce(R.string.tipos));
        // The tt extra is shown as given, without translation.
        labelView4.setText(datos.getStringExtra("tt"));
        //--------------------------------------------------------
        IV_back = this.findViewById(R.id.IV_back);
        // The back arrow does not close the screen directly; it fires the cancel button, so both
        // go through Alertas.CannelarTramite.
        IV_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                B_add2.callOnClick();
            }
        });
        NP_personas = findViewById(R.id.NP_personas);
        // Five values, 0 to 4, one per displayed label; the listener turns the index into
        // TipoDocumento and the matching label, e.g. picking Receta gives index 4, so
        // TipoDocumento becomes "4".
        NP_personas.setMinValue(0);
        NP_personas.setMaxValue(4);
        NP_personas.setDisplayedValues(new String[]{IDIO.Traduce(R.string.Factura),IDIO.Traduce(R.string.Informe_medico),IDIO.Traduce(R.string.Aviso_de_accidente),IDIO.Traduce(R.string.Recibo),IDIO.Traduce(R.string.Receta)});
        NP_personas.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                TipoDocumento = String.valueOf(newVal);
                if(newVal == 0){
                    TipoDocumentoTEXT = IDIO.Traduce(R.string.Factura);
                }else if(newVal == 1){
                    TipoDocumentoTEXT = IDIO.Traduce(R.string.Informe_medico);
                }else if(newVal == 2){
                    TipoDocumentoTEXT = IDIO.Traduce(R.string.Aviso_de_accidente);
                }if(newVal == 3){
                    TipoDocumentoTEXT = IDIO.Traduce(R.string.Recibo);
                }if(newVal == 4){
                    TipoDocumentoTEXT = IDIO.Traduce(R.string.Receta);
                }
            }
        });

        Utils.setNumberPickerTextColor(NP_personas, Color.WHITE);
        // A fully transparent color hides the picker dividers.
        Utils.setDividerColor(NP_personas, Color.parseColor("#00FFFFFF"));

        B_add = findViewById(R.id.B_add);
        B_add.setText(IDIO.Traduce(R.string.terminar));
        B_add2 = findViewById(R.id.b_add2);
        B_add2.setText(IDIO.Traduce(R.string.Cancelar));
        B_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through a confirmation dialog before the claim is closed.
                finsubirarchivos(actividad,folio);
            }
        });
        B_add2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Alertas.CannelarTramite(actividad);
            }
        });

        LL_DOCUMENTOS = findViewById(R.id.LL_DOCUMENTOS);
        LL_DOCUMENTOS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(actividad,documentosActivity.class);
                startActivity(i);
            }
        });

        //----------------Nuevo botonagregar--------------------
        B_add_files = findViewById(R.id.B_add_files);
        B_add_files.setText(IDIO.Traduce(R.string.seleccionararchivo));
        B_add_files.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With read permission the selector opens and its result comes back to
                // onActivityResult; without it the prompt uses request code 666, and a later grant
                // clicks this button again from onRequestPermissionsResult.
                if(Permisos.Permitido(Manifest.permission.READ_EXTERNAL_STORAGE)){
                    // The yyyyMMdd_HHmmss stamp makes each capture name distinct down to the
                    // second.
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    Alertas.SelectorArchivo_upload(actividad, 123,"Camara"+timeStamp);
                }else{
                    Permisos.ASK_permiso(Manifest.permission.READ_EXTERNAL_STORAGE, IDIO.Traduce(R.string.Aviso_permiso_escritura),666);
                }
            }
        });

        //-----------------------------------------------------
        LV_content = findViewById(R.id.LV_generica);

        LV_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Adapter items are JSONObject rows wrapped in JsonGETER for the alert; the
                // position is kept so that a later delete reply removes the same row.
                JSONObject obj = (JSONObject) LV_content.getAdapter().getItem(position);
                JsonGETER getter = new JsonGETER();
                getter.setJson(obj);
                superpocicion = position;
                Alertas.PROCESOARCHIVOS(actividad,getter,IRRR,2);
            }
        });
        CM = new ContentManager(LV_content,getApplicationContext(),null,actividad,null,null);
        //-------------Cargar informacion-----------------------
        String elementos =  ULL.geter("archviosfolio","{}");
        CM.setData(elementos);
        CM.Run();
        //----------------------------------------------------------
        ImageView IV_IMA = findViewById(R.id.IV_IMA);
        LinearLayout LL_LINEA = findViewById(R.id.LL_LINEA);
        //-------------------------------------------------------------
        SharedPreferences sharedPref = actividad.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE);
        Utils.personaliza(IV_IMA,null,null,null,actividad,Constants.CPRIMARIO);
        Utils.personaliza(LL_LINEA,null,null,actividad,Constants.CPRIMARIO);
        B_add_files.getBackground().setColorFilter(Color.parseColor(sharedPref.getString("C_botonSecundario_Fondo","")), PorterDuff.Mode.SRC_ATOP);
        B_add_files.setTextColor(Color.parseColor(sharedPref.getString("C_botonSecundario_Fuente","")));
        B_add2.getBackground().setColorFilter(Color.parseColor(sharedPref.getString("C_botonCancelar_Fondo","")), PorterDuff.Mode.SRC_ATOP);
        B_add2.setTextColor(Color.parseColor(sharedPref.getString("C_botonCancelar_Fuente","")));
    }

    /**
     * TipoDocumento carries the picker choice; SoporteDocumento is always sent empty. The response
     * comes back through onResponse under request id -103, which is handled by the generic success
     * branch.
     */
    private void callSender(String filex,String type){
        Map<String, String> headers = new HashMap<>();
        headers.put("accept","text/plain");
        headers.put("Authorization","Bearer "+ULL.geter("AT_",""));//aqui va el token
        Map<String, String> body = new HashMap<>();
        body.put("Folio", folio);
        body.put("TipoDocumento",TipoDocumento);
        body.put("SoporteDocumento","");
        body.put("type",type);
        // For request 322 filex is empty and the image travels only as bitmap; for request 200
        // filex is the copied path under userfiles, and bitmap is set only for images.
        IRRR.uploadImage(Utils.MURL(actividad, R.string.CargarArchivoTramite), headers, body,-103, this.bitmap, filex, nombrereal,type);
    }

    /**
     * Compares canonical paths, so .. segments and links are resolved first, and the added
     * separator stops a sibling such as userfiles2 from matching a base of userfiles. An
     * IOException counts as outside. Example: base /a/userfiles with name ../x.pdf resolves to
     * /a/x.pdf, which does not start with /a/userfiles/, so the result is false.
     */
    private static boolean isInsideDir(File base, File target) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /* A method to empty cache */
    public static void deleteCache(Context context) {
        // Any exception from the delete is printed and swallowed, so the caller carries on
        // whatever the outcome.
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth first, because File.delete removes a directory only when it is empty. Returns
     * false at the first child that fails and leaves the rest in place, and also returns false for
     * null or for a path that is neither a file nor a directory.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if(dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    //-------------------Request------------------------
    private void dialogoInit(){
        // Not cancelable, so the spinner stays up until code dismisses it; each path that shows it
        // must also dismiss it.
        pDialog = new ProgressDialog(actividad);
        String men = IDIO.Traduce(R.string.Procesando);
        men+="...";
        pDialog.setMessage(men);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.setCancelable(false);
    }

    // Connectivity check before the upload
    private void sendRequest(final String file,final String tipo) {
        // A plain GET through the pinned queue built in onCreate, used only as a reachability
        // test: the body is ignored, any reply leads to callSender, and any Volley error stops the
        // upload with the connectivity alert.
        StringRequest request = new StringRequest(Request.Method.GET, "https://www.service-check.example" , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pDialog.dismiss();
                callSender(file,tipo);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                Alertas.Errror(actividad,IDIO.Traduce(R.string.ERROR),IDIO.Traduce(R.string.ErrorConectividad),false);
            }
        });
        requestQueue.add(request);
    }

    /**
     * Request id ENDTRAMITE ties the reply to the branches in onResponse and onERROR. Success shows the
     * saved-claim alert, and errors are only logged.
     */
    private void END_TRAMITE(){
        Map<String, String> headers = new HashMap<>();
        headers.put("accept","text/plain");
        headers.put("Authorization","Bearer "+ULL.geter("AT_",""));//aqui va el token
        Map<String, String> body = new HashMap<>();
        body.put("Folio",folio);
        body.put("IdOficina","1");
        IRRR.REQUEST_SSL(Utils.MURL(actividad, R.string.TerminarRegistroSiniestro), headers, body, Constants.ENDTRAMITE, true);
    }

    private void sendRequestEND(final String file) {
        // The file argument is not used; this only forwards to END_TRAMITE.
        END_TRAMITE();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Only a cancel stops early; for request 322 any other result code goes ahead, not just
        // RESULT_OK.
        if(resultCode==RESULT_CANCELED){
            return;
        }
        try {
            // The spinner goes up before the request code is checked; the failure branches below
            // dismiss it, and on the upload path the sendRequest callbacks dismiss it once the
            // connectivity check answers.
            pDialog.show();
            // Destination folder for copied documents; the copy path below is built from it and
            // checked against it.
            File dir = FMR.SUPERRUTA("/userfiles",true);
            // Only its helpers are used here: dumpImageMetaData is called on the picked uri, and
            // its filerealname field is then read as the file name.
            notasFolioActivity NFF = new notasFolioActivity();
            //enviar
            if (requestCode == 322 ) {
                try {
                    // Request 322 delivers a file path in the data extra rather than a content
                    // uri, so the bitmap is decoded from a file uri built from that path.
                    String absolutePath = resultData.getStringExtra("data");
                    bitmap = MediaStore.Images.Media.getBitmap(actividad.getContentResolver(), Uri.fromFile(new File(absolutePath)));
                    URLX  = absolutePath;
                    tipo2 = "Imagen";
                    tipo3 = "Imagen";
                    // This throws StringIndexOutOfBoundsException when the path has no dot. The
                    // outer catch then dismisses pDialog and shows error 6.
                    String ex= absolutePath.substring(absolutePath.lastIndexOf(".")).toLowerCase();
                    // tip stays empty for any other extension and the upload still goes ahead with
                    // an empty type; the file argument is empty because this path sends only the
                    // bitmap.
                    String tip = "";
                    if(ex.equals(".jpg") || ex.equals(".jpeg")){
                        this.nombrereal = "imagen.jpg";
                        tip = "image/jpg";
                    }else if(ex.equals(".png")){
                        this.nombrereal = "imagen.png";
                        tip = "image/png";
                    }
                    this.sendRequest("",tip);

                } catch (IOException e) {
                    this.pDialog.dismiss();
                    e.printStackTrace();
                }

            } else if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
                // Cleared so that a document upload never carries the image from an earlier pick.
                bitmap = null;// limpiar bitmap
                Uri uri = null;
                if (resultData == null) {
                    this.pDialog.dismiss();
                    Alertas.Errror(actividad, IDIO.Traduce(R.string.ERROR)+" 5", IDIO.Traduce(R.string.archivonorecuperado), false);
                    return;
                }
                boolean errorx = false;
                try {
                    uri = resultData.getData();
                    //-----obtener ruta
                    if (uri == null) {
                        // With multiple selection the uris come in ClipData; the loop overwrites
                        // uri each time, so only the last item is used. Example: with three files
                        // picked, the third is the one uploaded.
                        for (int i = 0; i < resultData.getClipData().getItemCount(); i++) {
                            ClipData.Item item = resultData.getClipData().getItemAt(i);
                            uri = item.getUri();
                        }
                    }
                    //---------Obtener nombre de imagen original
                    boolean result = NFF.dumpImageMetaData(uri, actividad);
                    if (!result) {
                        this.pDialog.dismiss();
                        Alertas.Errror(actividad, IDIO.Traduce(R.string.ERROR)+" 4", IDIO.Traduce(R.string.error4), false);
                        return;
                    }
                } catch (Exception ex) {
                    Alertas.Errror(actividad, IDIO.Traduce(R.string.ERROR)+" 7", IDIO.Traduce(R.string.error3) + " " + ex.toString(), false);
                    this.pDialog.dismiss();
                    errorx = true;
                }

                if (errorx) {
                    return;
                }
                //--------------Transformar a bitbmap---------------
                String ext = "";
                InputStream in;
                String outFilePath;
                String tip = "";
                try {
                    in = this.actividad.getContentResolver().openInputStream(uri);
                    outFilePath = dir+"/"+NFF.filerealname;
                    // Joining a null name onto the path gives a path ending in null without
                    // throwing, so this check is what rejects a missing name.
                    if (NFF.filerealname == null) {
                        this.pDialog.dismiss();
                        Alertas.Errror(actividad, IDIO.Traduce(R.string.ERROR)+" 2", IDIO.Traduce(R.string.archivonorecuperado), false);
                        return;
                    }
                    // Keeps the copy inside userfiles even when the reported name carries path
                    // segments; see isInsideDir.
                    if (!isInsideDir(dir, new File(outFilePath))) {
                        this.pDialog.dismiss();
                        Alertas.Errror(actividad, IDIO.Traduce(R.string.ERROR)+" 2", IDIO.Traduce(R.string.archivonorecuperado), false);
                        return;
                    }
                    this.nombrereal = NFF.filerealname;
                    URLX = outFilePath;
                    // lastIndexOf returns -1 for a name with no dot, and substring then throws.
                    // That exception is not a FileNotFoundException, so it reaches the outer catch
                    // as error 6.
                    ext = NFF.filerealname.substring(NFF.filerealname.lastIndexOf(".")).toLowerCase();
                    // Only the six listed families are accepted; any other extension dismisses the
                    // spinner and returns with no message. tip is the MIME type sent as the upload
                    // type, tipo2 the opener label and tipo3 the row kind. The extension is
                    // lower-cased first, so Report.PDF is accepted.
                    boolean totok = false;
                    if (ext.equals(".doc") || ext.equals(".docx")) {
                        tip = "application/msword";
                        tipo2 = "Word";
                        tipo3 = "Archivo";
                        totok = true;
                    } else if (ext.equals(".xls") || ext.equals(".xlsx")) {
                        tip = "application/vnd.ms-excel";
                        tipo2 = "Excel";
                        tipo3 = "Archivo";
                        totok = true;
                    } else if (ext.equals(".pdf")) {
                        tip = "application/pdf";
                        tipo2 = "PDF";
                        tipo3 = "Archivo";
                        totok = true;
                    } else if (ext.equals(".jpg") || ext.equals(".jpeg")) {
                        tip = "image/jpg";
                        tipo2 = "Imagen";
                        tipo3 = "Imagen";
                        totok = true;
                    } else if (ext.equals(".png")) {
                        tip = "image/png";
                        tipo2 = "Imagen";
                        tipo3 = "Imagen";
                        totok = true;
                    }else if (ext.equals(".xml")) {
                        tip = "text/xml";
                        tipo2 = "xml";
                        tipo3 = "Archivo";
                        totok = true;
                    }
                    if (!totok) {
                        this.pDialog.dismiss();
                        return;
                    }
                } catch (FileNotFoundException e) {
                    this.pDialog.dismiss();
                    Alertas.Errror(actividad, IDIO.Traduce(R.string.ERROR)+" 3", IDIO.Traduce(R.string.error3), false);
                    return;
                }
                try {
                    OutputStream out = new FileOutputStream(new File(outFilePath));
                    // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    out.close();
                    in.close();
                    // Only images are decoded, from the fresh copy, so bitmap stays null for Word,
                    // Excel, PDF and XML.
                    if (ext.equals(".jpg") || ext.equals(".jpeg") || ext.equals(".png")) {
                        bitmap = MediaStore.Images.Media.getBitmap(actividad.getContentResolver(), Uri.fromFile(new File(outFilePath)));
                    }
                    // The copied path, not the content uri, is what reaches callSender and is kept
                    // as URLX.
                    this.sendRequest(outFilePath,tip);
                } catch (Exception ex) {
                    this.pDialog.dismiss();
                    Alertas.Errror(actividad, IDIO.Traduce(R.string.ERROR)+" 1", IDIO.Traduce(R.string.archivonorecuperado) + ex.toString(), false);
                }
            }
        }catch(Exception ex){
            // Any exception not handled above ends here as error 6, with the spinner dismissed.
            this.pDialog.dismiss();
            Alertas.Errror(actividad, IDIO.Traduce(R.string.ERROR)+" 6", IDIO.Traduce(R.string.archivonorecuperado) , false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before the content view so the window is never shown without it; FLAG_SECURE keeps
        // the screen out of screenshots and the recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archivos);
        // Must be set before the helpers below, since each is built with it.
        this.actividad = this;
        //Herramientas
        this.FMR = new fileManajer(actividad,null);
        IDIO = new idiomas(actividad);
        // Passing this as the listener routes InternetResources replies to onResponse and onERROR.
        IRRR = new InternetResources(actividad,this);
        dialogo = Utils.returnDialog(actividad);
        // Request
        String pubKey = Utils.GETPUB_KEY_API_2020(actividad);
        SSLSocketFactory sslSocketFactory = Utils.pinnedSSLSocketFactory(pubKey);
        HurlStack hurlStack = new HurlStack(null,sslSocketFactory);
        requestQueue = Volley.newRequestQueue(actividad,hurlStack);
        // dialogoInit and init both translate text through IDIO, so they run after it is built.
        dialogoInit();
        init();
        Utils.colorea(actividad);
    }

    //-----------------------------Request----------------------------
    @Override
    public void onResponse(JSONObject obj, int req) {
        // Request ids: ENDTRAMITE finishes the claim, BORRARARCHIVOS deletes a listed file, and any other id (the
        // -103 upload) counts as an upload result.
        if(req == Constants.ENDTRAMITE){
            Alertas.OK_SALIR_TRAMITE(actividad,IDIO.Traduce(R.string.tramites),IDIO.Traduce(R.string.tramite_guardado));
        }else  if(req ==Constants.BORRARARCHIVOS){
            String logro = "";
            try{
                // getString coerces a JSON boolean to text, so both true and "true" match; a
                // missing key leaves the empty string and counts as failure.
                logro = obj.getString("success");
            }catch (Exception ex){
            }
            if(logro.equals("true")){
                // Removes the row kept in superpocicion from the last tap; the saved archviosfolio
                // list is not rewritten in this branch.
                CM.Scontrolador.RemoveRow(superpocicion);
            }else{
                String titulo ="";
                String mensaje ="";
                try{
                    titulo = IDIO.Traduce(R.string.ERROR);
                    mensaje =  obj.getString("error");
                }catch(Exception ex){
                    titulo= IDIO.Traduce(R.string.ERROR);
                    mensaje= IDIO.Traduce(R.string.ERROR);
                }
                Alertas.Errror(actividad,titulo,mensaje,false);
            }

        }else{
            String logro = "";
            try{
                logro = obj.getString("success");
            }catch (Exception ex){
            }
            if(logro.equals("true")){
                try {
                    // The new row is built from fields set in onActivityResult for the file just
                    // sent, plus the server's result value as ider (a single space when absent),
                    // and is added as an archivos row.
                    JSONObject resultado = new JSONObject();
                    resultado.put("tipotimeline","file_file");
                    String aux = " ";
                    try{ aux=obj.getString("result");  }catch (Exception ex){}
                    resultado.put("ider",aux);
                    resultado.put("tipo",tipo3);
                    resultado.put("tipo_open",tipo2);
                    resultado.put("filee",nombrereal);
                    resultado.put("url",URLX);
                    resultado.put("folio", folio);
                    CM.Scontrolador.add_element(resultado,Constants.TYPE_ROW_ARCHIVOS);
                    // Saving the whole list after each successful upload is what lets init restore
                    // it on the next visit.
                    ULL.seter("archviosfolio",CM.Scontrolador.mData.toString());
                    Alertas.OK(actividad, IDIO.Traduce(R.string.aviso_priva),IDIO.Traduce(R.string.archivo_guardado),false );
                }catch (Exception ex){
                    String mensaje = IDIO.Traduce(R.string.ERROR);
                    try{ mensaje = obj.getString("error"); }catch (Exception ex2){}
                    Alertas.Errror(actividad,IDIO.Traduce(R.string.ERROR), mensaje ,false);
                }
            }else{
                String titulo ="";
                String mensaje ="";
                try{
                    titulo = IDIO.Traduce(R.string.ERROR);
                    mensaje =  obj.getString("error");
                }catch(Exception ex){
                    titulo= IDIO.Traduce(R.string.ERROR);
                    mensaje= IDIO.Traduce(R.string.ERROR);
                }
                Alertas.Errror(actividad,titulo,mensaje,false);
            }

        }
    }

    @Override
    public void onERROR(JSONObject obj, int req) {
        // Only the closing request is logged; failures reported for other ids show nothing here.
        if(req == Constants.ENDTRAMITE){
            Log.e("error", String.valueOf(obj));
        }
    }

    /**
     * Shows a two-button confirmation that cannot be cancelled, so the user has to press one of
     * its buttons to close it.
     */
    public void finsubirarchivos(Activity miactividad, String folio){
        DataBase db = new DataBase(miactividad);
        final Dialog dialogo = new Dialog(miactividad);
        dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogo.setCancelable(false);
        dialogo.setContentView(R.layout.alerta_dos_nuevo);

        dialogo.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialogo.show();

        LabelView LB_ACEPTAR;
        LabelView LB_TITULO = dialogo.findViewById(R.id.LB_TITULO);
        LB_TITULO.setText(IDIO.Traduce(R.string.Confirmar));
        LabelView LB_TEXTO = dialogo.findViewById(R.id.LB_TEXTO);
        LB_TEXTO.setText(IDIO.Traduce(R.string.subir_archivo));
        LB_ACEPTAR = dialogo.findViewById(R.id.LB_ACEPTAR);
        // LB_ACEPTAR carries the No label and only closes the dialog.
        LB_ACEPTAR.setText(IDIO.Traduce(R.string.NNOO));
        LB_ACEPTAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogo.dismiss();
            }
        });
        LabelView LB_ACEPTAR2 = dialogo.findViewById(R.id.LB_ACEPTAR2);
        LB_ACEPTAR2.setText(IDIO.Traduce(R.string.SSII));
        LB_ACEPTAR2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes clears the app cache directory first, then sends END_TRAMITE, whose reply
                // shows the saved-claim alert through onResponse.
                dialogo.dismiss();
                deleteCache(miactividad);
                END_TRAMITE();
            }
        });
    }

    /**
     * Handles each permission in the result separately. A denial with no rationale to show, which
     * is how Android reports a refusal marked not to ask again, shows a notice for storage write
     * or camera; a denial with a rationale asks again through ASK_permiso_cancel with the same
     * request code. Other permissions, including the read permission that B_add_files requests,
     * get no message when denied.
     */
    @Override
    @RequiresApi (api = Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            boolean rationale = shouldShowRequestPermissionRationale(permission);
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                if (!rationale) {
                    if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)){
                        Alertas.No_permiso(IDIO.Traduce(R.string.no_permiso_storage_lectura_aviso),actividad);
                    }else if(Manifest.permission.CAMERA.equals(permission)){
                        Alertas.No_permiso(IDIO.Traduce(R.string.no_permiso_storage_camara),actividad);
                    }
                } else {
                    if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)){
                        Permisos.ASK_permiso_cancel(Manifest.permission.WRITE_EXTERNAL_STORAGE,IDIO.Traduce(R.string.no_permiso_storage_lectura_aviso),requestCode);
                    }else if (Manifest.permission.CAMERA.equals(permission)){
                        Permisos.ASK_permiso_cancel(Manifest.permission.CAMERA,IDIO.Traduce(R.string.no_permiso_storage_camara),requestCode);
                    }
                }
            } else if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                // Each granted entry clicks the button once, and the click checks the read
                // permission again before opening the selector.
                B_add_files.callOnClick();
            }
        }
    }
}
