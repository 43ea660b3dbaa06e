/*
 * Shows one scrolling list whose content and extra controls depend on the "tabla" and "titulo"
 * Intent extras. onCreate prepares the language, user and permission helpers and the local
 * "/userfiles" folder, then init_components picks the JSON rows for the list and wires the
 * buttons. For "Table5x", the add button opens a naming dialog that stores the name in
 * nueva_poliza and the "polizax" preference and builds filerealname. A file picker then runs, and
 * onActivityResult copies the chosen file into folder and inserts a "Table5xuser" row. For
 * "Table1x", Runnable r refreshes row icons while a download is pending; onStop cancels it and
 * onRestart reposts it.
 */
package com.be.mobile.lockton;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.be.mobile.lockton.Conections.InternetResources;
import com.be.mobile.lockton.DataBase.DataBase;
import com.be.mobile.lockton.Framework.Alertas;
import com.be.mobile.lockton.Framework.Constants;
import com.be.mobile.lockton.Framework.ContentManager;
import com.be.mobile.lockton.Framework.PermisosMarshallow;
import com.be.mobile.lockton.Framework.RunnerActivitie;
import com.be.mobile.lockton.Framework.UserLog;
import com.be.mobile.lockton.Framework.Utils;
import com.be.mobile.lockton.Framework.fileManajer;
import com.be.mobile.lockton.JRH_Tools.Logan;
import com.be.mobile.lockton.enums.TypeLogan;
import com.be.mobile.lockton.idioma.idiomas;
import com.be.mobile.lockton.widgets.LabelView;
import com.be.mobile.lockton.widgets.LocktonEditText;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GenericaActivity extends AppCompatActivity implements InternetResources.OnListener {
    /**
     * Set to this in onCreate before init_components runs, so every helper built there receives a
     * non-null activity.
     */
    public Activity actividad;
    public DataBase DB;
    public Logan Loo;
    public UserLog ULL;
    public ListView LV_content;
    public ContentManager CM;
    public RunnerActivitie RUNER;
    public String titulo;
    public String tabla;
    public LabelView TV_titulo;
    public Button B_new_poliza;
    /**
     * Holds the name typed in the naming dialog; when it is still empty, onActivityResult falls
     * back to the "polizax" preference written by the same dialog.
     */
    public String nueva_poliza = "";
    public static int TAKE_PICTURE = 1;
    public idiomas IDIO;
    /**
     * FMR is built with IR_FILE, so its network replies reach onResponse; FMR2 is built with null
     * and here only resolves folder.
     */
    public fileManajer FMR,FMR2;
    /**
     * Both InternetResources instances report to this activity, so onResponse tells their replies
     * apart by the METODO code alone.
     */
    public InternetResources IR_FILE;
    public InternetResources IR_BITA;
    public FireBase FB;
    public ImageView IV_back;
    public PermisosMarshallow Permisos;


    /**
     * Assigned only in initSwitch when tabla is "Table5x"; onActivityResult calls it inside a
     * try/catch, and onPostResume calls it only while enSI is true, which only its own click sets.
     */
    public LabelView LV_SI;

    /**
     * One request code shared by the camera, storage and call permission requests;
     * onRequestPermissionsResult branches on it before checking which permission came back.
     */
    public int REQUEST_PERMISSION = 199;
    /**
     * True while the personal ("SI") tab is selected, so that onPostResume can re-run that tab's
     * click and reload its rows.
     */
    public boolean enSI = false;

    /**
     * Created only for "Table1x" when a pending download row exists; it stays null otherwise,
     * which is why onRestart and onStop test it.
     */
    public Handler handler;
    public LinearLayout LL_add;


    /**
     * Requires that actividad, IDIO, ULL, Permisos and folder are already set, as onCreate does.
     * It also needs the "tabla" extra, because every branch calls tabla.equals. The list content
     * is chosen by tabla and handed to CM as a JSON string through setData followed by Run.
     */
    private void init_components(){
        Intent intent = getIntent();
        titulo = intent.getStringExtra("titulo");
        tabla =  intent.getStringExtra("tabla");

        Loo = new Logan(TypeLogan.ERROR);
        DB = new DataBase(getApplicationContext());

        LL_add = findViewById(R.id.LL_add);
        // Passing this as the listener makes replies to both instances arrive in onResponse and
        // onERROR.
        IR_FILE = new InternetResources(actividad,this);
        IR_BITA = new InternetResources(actividad,this);
        FB =  new FireBase(actividad,IR_BITA);
        FMR = new fileManajer(actividad,IR_FILE);
        TV_titulo = findViewById(R.id.TV_titulo);
        IV_back=findViewById(R.id.IV_back);
        TV_titulo.setText(titulo);
        B_new_poliza = findViewById(R.id.B_add);
        B_new_poliza.setText( IDIO.Traduce(R.string.agregar_poliza) );
        // For "Table5x" on Marshmallow and later, a missing camera permission shows an error and
        // stops without requesting it. A missing read-storage permission is requested with
        // REQUEST_PERMISSION and also stops, so the dialog opens only when both are granted. For
        // "notas", the note editor starts with request code 777.
        B_new_poliza.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(tabla.equals("Table5x")) {
                    PermisosMarshallow Permisos = new PermisosMarshallow(actividad);
                    if (Permisos.IsMarshmallow()) {

                        if (!Permisos.Permitido(Manifest.permission.CAMERA)) {
                            Alertas.ErrrorCamara(actividad);
                            return;
                        } else if (!Permisos.Permitido(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            Permisos.ASK_permiso(Manifest.permission.READ_EXTERNAL_STORAGE, IDIO.Traduce(R.string.Aviso_permiso_escritura), REQUEST_PERMISSION);
                            return;
                        }
                    }

                    recuadro_poliza();
                }
                else if(tabla.equals("notas")){
                    Intent intent = new Intent(getApplicationContext(), newNotasActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("titulo", IDIO.Traduce(R.string.agregar_nota));
                    intent.putExtra("tabla", "notas");
                    startActivityForResult(intent,777);
                }

            }
        });



        Animation.AnimationListener anim_listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
        IV_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        LV_content =  findViewById(R.id.LV_generica);
        // The add bar is visible only for the two tables the click handler above supports.
        if(!tabla.equals("Table5x") && !tabla.equals("notas")){
            LL_add.setVisibility(View.GONE);
        }


        // Tapping a row hands that row's JSONObject to RUNER.Executor; "detalle_coberturas" gets
        // no item listener, so its single detail row cannot be tapped.
        RUNER = new RunnerActivitie(actividad);
        RUNER.seTAct(this);
        if(!tabla.equals("detalle_coberturas")) {
            this.LV_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    // The adapter's items are assumed to be JSONObject, as built by ContentManager
                    // from the JSON strings given to setData.
                    JSONObject obj = (JSONObject) LV_content.getAdapter().getItem(position);
                    RUNER.Executor(obj);
                }
            });
        }



        CM=new ContentManager(LV_content, getApplicationContext(),null,actividad,RUNER,this);
        JSONArray datos = null;
        String DATASet;

        // Chooses DATASet: "acerca" uses the fixed Constants.acerca text, and "detalle_coberturas"
        // adds its row directly and leaves DATASet empty. "notas" uses the current user's notes,
        // and "nada" gives an empty set. Any other table reads DB.GetData, filtered by titulo for
        // "Table1x".
        if(tabla.equals("acerca")){

            datos = null;
            DATASet=Constants.acerca;


        }
        else if(tabla.equals("detalle_coberturas")){
            JSONObject retorno_row=null;
            try {
                // The "row" extra must be a JSON object string; if parsing or the "NombreProducto"
                // lookup fails, the catch only prints the trace and the list may stay empty.
                String r=intent.getStringExtra("row");

                retorno_row=new JSONObject(r);
                retorno_row.put("tipotimeline","");
                retorno_row.put("tipotimeline","");

                // The detail row is added to the adapter directly as TYPE_ROW_DETALLE, not through
                // setData, so its "tipotimeline" is set to empty first.
                CM.Scontrolador.add_element(retorno_row,Constants.TYPE_ROW_DETALLE);
                CM.Scontrolador.notifyDataSetChanged();
                Log.e("detalle",r.toString());

                FB.BITACORA(R.string.TB_INFORMACION,R.string.TB_M_COBERTURAS,R.string.TB_P_DCO,"Ingreso a la pantalla",retorno_row.getString("NombreProducto"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            datos = null;
            DATASet="";

        }
        else {


            if (tabla.equals("notas")){
                Context contexto = getApplicationContext();
                // The user id comes from the "LocktonUser" preferences key "id_us", defaulting to
                // "0"; for id "42" the condition reads iduser='42'.
                DATASet =DB.GetDatabyCondition(tabla, "iduser='" + contexto.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE).getString("id_us", "0") + "'").toString();
                // Sets the label from the resource directly, replacing the IDIO translation set
                // earlier.
                B_new_poliza.setText(R.string.agregar_nota);
            }
            else if(tabla.equals("nada")){
                DATASet = "";
            }
            else {
                if (tabla.equals("Table1x")){
                    FB.BITACORA(R.string.TB_INFORMACION,R.string.TB_M_COBERTURAS,R.string.TB_P_LCO,"Ingreso a la pantalla","");
                    datos = DB.GetData(tabla,titulo);
                }
                else
                    datos = DB.GetData(tabla);
                DATASet = datos.toString();
            }
            if(tabla.equals("Table3x")){
                FB.BITACORA(R.string.TB_INFORMACION,R.string.TB_M_CONTACTANOS,R.string.TB_P_LFOR,"Ingreso a la pantalla","");
                // For "Table3x", a fixed single row with tipotimeline "Table2x" is run through CM
                // before the table's own rows are set and run at the end of this block.
                CM.setData("[{'tipotimeline':'Table2x'}]");
                CM.Run();

                try {
                    JSONArray test=new JSONArray("[{'tipotimeline':'Table2x'}]");
                    test.getJSONObject(0);
                }
                catch (Exception Q){
                }

            }

            if(tabla.equals("Table4x")) {
                FB.BITACORA(R.string.TB_INFORMACION, R.string.TB_M_FORMATOS, R.string.TB_P_LFOR, "Ingreso a la pantalla", "");
            }
        }
        // Every branch reaches here with DATASet assigned; for "acerca", "detalle_coberturas" and
        // "nada" it is a constant or an empty string rather than a database result.
        CM.setData(DATASet);
        CM.Run();

        //si es mis polizas preguntar si tiene complementos
        if(tabla.equals("Table5x")) {
            FB.BITACORA(R.string.TB_INFORMACION,R.string.TB_M_POLIZAS,R.string.TB_P_LCO,"Ingreso a la pantalla","");
            Context contexto = getApplicationContext();
            // "Table5x" also shows the user's rows flagged eliminar=1, run as a second batch after
            // the catalogue rows and only when there is at least one.
            datos = DB.GetDatabyCondition("Table5xuser", "iduser='" + contexto.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE).getString("id_us", "0") + "' and eliminar=1");
            if(datos.length()>0){
                CM.setData(datos.toString());
                CM.Run();
            }



        }

        if(tabla.equals("Table1x")){
            // A local DataBase built on actividad shadows the field for this query only.
            DataBase DB = new DataBase(actividad);
            // A row with descarga=0 and dos=1 counts as a pending download; if one exists, r first
            // runs after 1.5 seconds and keeps rescheduling itself.
            JSONArray archivos=DB.GetDatabyCondition("Descarga","descarga=0 and dos=1  order by dos DESC limit 1");
            if(archivos.length()>0) {
                handler = new Handler();
                handler.postDelayed(r, 1500);

            }
        }


        // Runs last, so the switch handlers find CM already filled and LV_SI is assigned before
        // any later callOnClick.
        initSwitch(tabla);

    }


    /**
     * Handles picked files for the new-policy flow and the note editor's return. Request 322 takes
     * a path from the "data" extra and accepts only .jpg, .jpeg or .png in any letter case.
     * Request 200 copies the picked content into folder and accepts .pdf, .jpg, .jpeg, .png or
     * .xml. An accepted file adds one "Table5xuser" row, and the "polizax" preference is cleared
     * on every exit.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode != RESULT_CANCELED) {
            boolean guardado = false;

            try {
                boolean extension_correcta = false;
                String link = "";
                if (requestCode == 322) {
                    link = data.getStringExtra("data");
                    // The extension runs from the last dot to the end: "scan.JPG" gives ".JPG",
                    // which matches ".jpg" after lowercasing. A path with no dot makes substring
                    // throw, and the outer catch shows the "archivonorecuperado" alert.
                    String extension = link.substring(link.lastIndexOf("."));
                    if (extension.toLowerCase().equals(".jpg") || extension.toLowerCase().equals(".jpeg") || extension.toLowerCase().equals(".png"))
                        extension_correcta = true;
                }
                else if (requestCode == 200 ) {
                    if (data != null) {
                        Uri picUri = data.getData();
                        if(picUri==null){//cuando es null es por que se selecciono mas de uno y se toma el ultimo
                            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                                picUri = data.getClipData().getItemAt(i).getUri();
                            }
                        }
                        // A notasFolioActivity is created only to call dumpImageMetaData, which
                        // fills that object's filerealname from the picked Uri.
                        notasFolioActivity NOTAS = new notasFolioActivity();
                        NOTAS.dumpImageMetaData(picUri,actividad);
                        InputStream inputStream = null;
                        try {
                            inputStream = getContentResolver().openInputStream(picUri);
                            // The destination uses this activity's folder and filerealname from
                            // the naming dialog; NOTAS.filerealname only supplies the extension.
                            // For example, filerealname "file_7AB" with a picked "a.pdf" becomes
                            // folder + "/file_7AB.pdf".
                            String realfile = folder+"/"+filerealname;
                            if (NOTAS.filerealname == null) {
                                Alertas.Errror(actividad, IDIO.Traduce(R.string.ERROR), IDIO.Traduce(R.string.archivonorecuperado),false);
                            } else {
                                String extension = NOTAS.filerealname.substring(NOTAS.filerealname.lastIndexOf("."));
                                if (extension.toLowerCase().equals(".pdf") || extension.toLowerCase().equals(".jpg") || extension.toLowerCase().equals(".jpeg") || extension.toLowerCase().equals(".png")|| extension.toLowerCase().equals(".xml"))
                                    extension_correcta = true;
                                else
                                    extension_correcta = false;
                                if(extension_correcta == true){
                                    link=realfile+extension;
                                    FileOutputStream fileOutputStream = new FileOutputStream(new File(realfile+extension));
                                    // Copies in 1024-byte chunks until read returns -1 at end of
                                    // stream; the streams are closed only after a full copy.
                                    byte[] buf = new byte[1024];
                                    int len;
                                    while ((len = inputStream.read(buf)) > 0) {
                                        fileOutputStream.write(buf, 0, len);
                                    }
                                    fileOutputStream.close();
                                    inputStream.close();
                                }
                            }

                        } catch (FileNotFoundException e) {
                            extension_correcta = false;
                            e.printStackTrace();
                        } catch (IOException e) {
                            extension_correcta = false;
                            e.printStackTrace();
                        }
                    } else {
                        Alertas.Errror(actividad, IDIO.Traduce(R.string.ERROR), IDIO.Traduce(R.string.archivonorecuperado),false);
                    }
                }
                if (extension_correcta == false) {
                    Alertas.Errror(actividad, IDIO.Traduce(R.string.ERROR), IDIO.Traduce(R.string.archivonovalido),false);
                } else {
                    Context contexto = getApplicationContext();
                    // When nueva_poliza was never set in this instance, the name is taken from the
                    // "polizax" preference and that key is cleared, so a name is used for at most
                    // one saved file.
                    if(nueva_poliza.equals("")) {
                        nueva_poliza = ULL.geter("polizax", "");
                        ULL.seter("polizax", "");
                    }
                    ContentValues cv = new ContentValues();

                    cv.put("NombreDocumento", nueva_poliza);
                    cv.put("iduser", contexto.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE).getString("id_us", "0"));
                    cv.put("Link", link);
                    // Link is the copied file's full local path for request 200, or the "data"
                    // extra's path for request 322.
                    DB.Add("Table5xuser", cv);

                    JSONObject dos = new JSONObject();
                    guardado = true;
                }

            } catch (Exception E) {

                Alertas.Errror(actividad, IDIO.Traduce(R.string.ERROR), IDIO.Traduce(R.string.archivonorecuperado),false);

            }


            // guardado becomes true only after the insert, so the confirmation and the switch to
            // the personal tab follow a successful save; the empty catch absorbs a failure of
            // LV_SI.callOnClick, for example when LV_SI was never assigned.
            if (guardado) {
                try{
                    Alertas.OK(actividad, "", IDIO.Traduce(R.string.POLIZA_GUARDADA), false);
                    LV_SI.callOnClick();
                }
                catch (Exception U){
                }
            }

        }

        // A result code of 777 from the note editor clears CM and reloads it from
        // DB.GetData("notas").
        if (resultCode == 777){
            String DATASet = DB.GetData("notas").toString();
            CM.Clear();
            CM.setData(DATASet);
            CM.Run();

        }
        ULL.seter("polizax", "");
    }

    /**
     * Set in onCreate from FMR2.SUPERRUTA("/userfiles", true) before init_components; every file
     * copied in onActivityResult is written here.
     */
    public File folder;


    /**
     * Reloads the user's notes on each resume, so notes saved elsewhere appear without an extra
     * refresh, and re-clicks LV_SI to refresh the personal tab while it is selected.
     */
    @Override
    public void onPostResume() {
        super.onPostResume();

        if(tabla.equals("notas")) {
            Context contexto = getApplicationContext();
            String DATASet = DB.GetDatabyCondition(tabla, "iduser='" + contexto.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE).getString("id_us", "0") + "'").toString();
            CM.Clear();
            CM.setData(DATASet);
            CM.Run();
        }
        if(enSI){
            LV_SI.callOnClick();
        }

    }

    /**
     * The switch row is hidden unless tabla is "Table5x". The "NO" tab shows the catalogue from
     * DB.GetData(tabla) plus the user's eliminar=1 rows. The "SI" tab shows the user's eliminar=0
     * rows. Each click calls Scontrolador.KILL before setData, and the two personaliza pairs swap
     * between the tabs to mark which one is active.
     */
    private void initSwitch(String tabla){
        LinearLayout LL_switch = findViewById(R.id.LL_switch);
        LL_switch.setVisibility(View.GONE);
        if(tabla.equals("Table5x")){
            LL_switch.setVisibility(View.VISIBLE);

            final LabelView LV_NO = findViewById(R.id.LV_NO);
            LV_SI = findViewById(R.id.LV_SI);
            LV_SI.setText(IDIO.Traduce(R.string.PERSONALES));
            LV_NO.setText(IDIO.Traduce(R.string.MISPOLIZAS));

            Utils.personaliza(LV_NO, null, actividad,Constants.CBSECUNDARIO);
            Utils.personaliza(LV_NO, null, null, actividad,Constants.CBSECUNDARIOFUENTE);
            Utils.personaliza(LV_SI, null, actividad,777);
            Utils.personaliza(LV_SI, null, null, actividad,4321);
            Utils.personaliza((LinearLayout) findViewById(R.id.LL_TODO_SEL), null, null, actividad,Constants.CBSECUNDARIO);

            LV_NO.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enSI = false;
                    LV_NO.setBackgroundResource(R.drawable.selector_on);
                    LV_SI.setBackgroundResource(R.drawable.selector_ooff);
                    LV_SI.setTextColor(Color.BLACK);
                    LV_NO.setTextColor(Color.WHITE);
                    JSONArray DATASet = DB.GetData(tabla);
                    CM.Scontrolador.KILL();
                    CM.setData(DATASet.toString());
                    CM.Run();

                    Context contexto = getApplicationContext();
                    JSONArray datos = DB.GetDatabyCondition("Table5xuser", "iduser='" + contexto.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE).getString("id_us", "0") + "' and eliminar=1");
                    if(datos.length()>0){
                        CM.setData(datos.toString());
                        CM.Run();
                    }


                    Utils.personaliza(LV_NO, null, actividad,Constants.CBSECUNDARIO);
                    Utils.personaliza(LV_NO, null, null, actividad,Constants.CBSECUNDARIOFUENTE);
                    Utils.personaliza(LV_SI, null, actividad,777);
                    Utils.personaliza(LV_SI, null, null, actividad,4321);


                }
            });
            LV_SI.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enSI = true;
                    LV_SI.setBackgroundResource(R.drawable.selector_on);
                    LV_NO.setBackgroundResource(R.drawable.selector_ooff);
                    LV_NO.setTextColor(Color.BLACK);
                    LV_SI.setTextColor(Color.WHITE);
                    // This tab takes the user id from ULL.GetIdUser(), while the other queries in
                    // this class read "id_us" from the "LocktonUser" preferences.
                    JSONArray DATASet = DB.GetDatabyCondition("Table5xuser", "iduser='" + ULL.GetIdUser() + "' and eliminar=0");
                    CM.Scontrolador.KILL();
                    CM.setData(DATASet.toString());
                    CM.Run();

                    Utils.personaliza(LV_SI, null, actividad,Constants.CBSECUNDARIO);
                    Utils.personaliza(LV_SI, null, null, actividad,Constants.CBSECUNDARIOFUENTE);
                    Utils.personaliza(LV_NO, null, actividad,777);
                    Utils.personaliza(LV_NO, null, null, actividad,4321);


                }
            });


        }
    }




    /**
     * Shows the new-policy dialog. Accepting needs at least two characters: "A" only raises a
     * toast, while "AB" is stored in nueva_poliza and "polizax". filerealname is then built as
     * "file_" + user id + name + yyyyMMdd_HHmmss, for example "file_7AB" followed by the
     * timestamp, before the file selector opens. The selector's result arrives in
     * onActivityResult.
     */
    private void recuadro_poliza(){

        final Dialog DialogNpersonas = new Dialog(actividad);
        DialogNpersonas.setContentView(R.layout.new_poliza);
        // Touching outside does not close the dialog; only Cancel or a valid Save dismisses it.
        DialogNpersonas.setCanceledOnTouchOutside(false);
        DialogNpersonas.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        LabelView LL_titi = DialogNpersonas.findViewById(R.id.LL_titi);
        LabelView textView3 = DialogNpersonas.findViewById(R.id.textView3);
        LL_titi.setText(IDIO.Traduce(R.string.Nueva_poliza));
        LabelView LB_CANCELAR = DialogNpersonas.findViewById(R.id.LB_CANCELAR);
        textView3.setText(IDIO.Traduce(R.string.nueva_polizat));
        LB_CANCELAR.setText(IDIO.Traduce(R.string.Cancelar));
        LB_CANCELAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogNpersonas.dismiss();
            }
        });

        final LocktonEditText ET_poliza = DialogNpersonas.findViewById(R.id.ET_poliza);
        TextView LB_ACEPTAR = (LabelView) DialogNpersonas.findViewById(R.id.LB_ACEPTAR);
        ImageView imageView3 = DialogNpersonas.findViewById(R.id.imageView3);
        LB_ACEPTAR.setText(IDIO.Traduce(R.string.guardar) );

        Utils.personaliza(imageView3, null, null, null, actividad,Constants.CPRIMARIO);



        LB_ACEPTAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ET_poliza.getText().length()>1) {

                    final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    nueva_poliza = ET_poliza.getText().toString();
                    ULL.seter("polizax", nueva_poliza);
                    DialogNpersonas.dismiss();
                    filerealname = "file_"+ULL.GetIdUser()+ nueva_poliza + timeStamp ;
                    Alertas.SelectorArchivo_upload2(actividad, filerealname);
                }
                else
                    Toast.makeText(getApplicationContext(),IDIO.Traduce(R.string.Escribe_una_descripcion),Toast.LENGTH_LONG).show();

            }
        });

        DialogNpersonas.show();
    }

    /**
     * Base name without extension, set by the naming dialog; onActivityResult appends the picked
     * file's extension when copying.
     */
    public String filerealname;

    /**
     * Both methods request without a rationale dialog and use REQUEST_PERMISSION, so their outcome
     * is handled by the first branch of onRequestPermissionsResult.
     */
    public void CALL_PERMISION(){
        Permisos.DIRECT_permiso(Manifest.permission.CALL_PHONE, REQUEST_PERMISSION);
    }
    public void CALL_STORAGE(){
        Permisos.DIRECT_permiso(Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_PERMISSION);
    }

    /**
     * The order here matters: actividad, IDIO, ULL, Permisos and folder must exist before
     * init_components uses them. FLAG_SECURE keeps the window out of screenshots and shows it
     * blank in the recent-apps view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_generica);
        actividad = this;
        this.IDIO = new idiomas(actividad);
        ULL = new UserLog(actividad);

        Permisos = new PermisosMarshallow(actividad);
        FMR2 = new fileManajer(actividad,null);
        folder = FMR2.SUPERRUTA("/userfiles", true);

        init_components();

        Utils.colorea(actividad);


    }

    /**
     * Error replies from both InternetResources instances are ignored, so a failed request leaves
     * the screen unchanged.
     */
    @Override
    public void onERROR(JSONObject error, int METODO) {

    }
    /**
     * Under REQUEST_PERMISSION, a denial where shouldShowRequestPermissionRationale returns false
     * (the user chose not to be asked again) shows a message chosen by permission. Otherwise
     * CALL_PHONE and WRITE_EXTERNAL_STORAGE are asked for again, and READ_EXTERNAL_STORAGE and
     * CAMERA show an alert. A granted CALL_PHONE dials the number stored in "llamaTEL". Under 700,
     * a granted permission re-clicks the add button to resume that flow.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(final int requestCode, String permissions[], int[] grantResults) {


        if (requestCode == REQUEST_PERMISSION) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                Log.e("permisos","pasa"+permission + "___android.permission.CALL_PHONE");
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    boolean showRationale = shouldShowRequestPermissionRationale(permission);
                    if (!showRationale)
                    {
                        String mensaje;
                        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission))
                            mensaje = IDIO.Traduce(R.string.no_permitido_archivo);
                        else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission))
                            mensaje = IDIO.Traduce(R.string.no_permiso_storage_lectura_aviso);
                        else if (Manifest.permission.CAMERA.equals(permission))
                            mensaje = IDIO.Traduce(R.string.no_permiso_storage_camara);
                        else
                            mensaje = IDIO.Traduce(R.string.no_permitido);

                        Alertas.No_permiso(mensaje, actividad);
                    }
                    else
                    {
                        if (Manifest.permission.CALL_PHONE.equals(permission))
                            Permisos.ASK_permiso_cancel(Manifest.permission.CALL_PHONE, IDIO.Traduce(R.string.Aviso_permiso_llamadas),REQUEST_PERMISSION);
                        else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission))
                            Permisos.ASK_permiso(Manifest.permission.WRITE_EXTERNAL_STORAGE, IDIO.Traduce(R.string.Aviso_permiso_escritura),REQUEST_PERMISSION);
                        else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission))
                            Alertas.No_permiso(IDIO.Traduce(R.string.no_permiso_storage_lectura_aviso), actividad);
                        else if (Manifest.permission.CAMERA.equals(permission))
                            Alertas.No_permiso(IDIO.Traduce(R.string.no_permiso_storage_camara), actividad);
                    }

                }
                else if(grantResults[i] == PackageManager.PERMISSION_GRANTED)
                {
                    if (Manifest.permission.CALL_PHONE.equals(permission))
                    {
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:"+ULL.geter("llamaTEL","")));
                        startActivity(callIntent);
                    }
                }
            }
        }else if(requestCode==700){//permiso de camara
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    boolean showRationale = shouldShowRequestPermissionRationale(permission);
                    if (!showRationale) {
                        if (Manifest.permission.CAMERA.equals(permission))
                            Alertas.No_permiso(IDIO.Traduce(R.string.no_permiso_storage_camara), actividad);
                    } else {
                        if (Manifest.permission.CAMERA.equals(permission))
                            Permisos.ASK_permiso(Manifest.permission.CAMERA, IDIO.Traduce(R.string.no_permiso_storage_camara), 700);
                    }
                } else if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    B_new_poliza.callOnClick();
                }
            }
        }
    }

    @Override
    public void onResponse(JSONObject response, int METODO) {
        // Responses are routed by method code: DESCARGAONDEMAND carries a file to process, and BITACORA is the log
        // call whose reply is only logged.
        if(METODO==Constants.DESCARGAONDEMAND)
            FMR.ProcesaArchivo(response,true);
        else if(METODO==Constants.BITACORA)
            Log.e("BITACORA",response.toString());


    }

    /**
     * Copies "Urlicono" from a fresh DB.GetData(tabla, titulo) read into the adapter row at the
     * same index, so both lists must share order. If the database returns fewer rows,
     * getJSONObject throws and only that row is skipped; with 3 adapter rows and 2 fresh rows,
     * rows 0 and 1 update. It reschedules itself every 2 seconds while a pending download remains,
     * and stops otherwise.
     */
    public Runnable r= new Runnable(){
        @Override
        public void run() {
            Log.e("tablatabla","2222");

            JSONArray DATASet = DB.GetData(tabla,titulo);

            for(int u=0;u<CM.Scontrolador.mData.size();u++){
                try {
                    CM.Scontrolador.mData.get(u).put("Urlicono",DATASet.getJSONObject(u).getString("Urlicono"));
                    CM.Scontrolador.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }




            JSONArray archivos=DB.GetDatabyCondition("Descarga","descarga=0 and dos=1 " +
                    " order by dos DESC limit 1");
            if(archivos.length()>0)
                handler.postDelayed(this, 2000);

        }
    };

    // Reanuda la actualizacion de iconos al volver a la pantalla
    @Override
    public void onRestart() {
        super.onRestart();
        // Reposting even when no download is pending is harmless, because r then runs once, finds
        // no pending row and does not reschedule.
        if(handler!=null)
            handler.postDelayed(r, 1500);
    }


    @Override
    public void onStop() {

        // Removing every pending post stops the polling while the screen is not visible; onRestart
        // starts it again.
        if(handler!=null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onStop();
    }
}
