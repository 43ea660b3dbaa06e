/*
 * Shows the comments attached to one folio passed in through the intent, loading them from a web
 * service into a list and letting the user open or save the files attached to a comment. onCreate
 * builds two InternetResources clients and a FireBase logger, then init wires the views, logs the
 * visit and asks RUNDATA for the list. Results come back through onResponse, which uses the
 * requester code to tell the list request from a file request. File lists are cached in UserLog
 * under "archivos" plus the comment id, so a second tap on the same comment reuses the stored JSON
 * instead of calling the server. Returning from notasFolioActivity with RESULT_OK clears and
 * reloads the list.
 */
package com.be.mobile.lockton;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.be.mobile.lockton.Conections.InternetResources;
import com.be.mobile.lockton.Framework.Alertas;
import com.be.mobile.lockton.Framework.Constants;
import com.be.mobile.lockton.Framework.ContentManager;
import com.be.mobile.lockton.Framework.UserLog;
import com.be.mobile.lockton.Framework.Utils;
import com.be.mobile.lockton.idioma.idiomas;
import com.be.mobile.lockton.widgets.LabelView;
import com.be.mobile.lockton.widgets.LocktonButton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComentariosfoliosActivity extends AppCompatActivity implements InternetResources.OnListener {
    public UserLog ULL;
    public Activity actividad;
    public InternetResources IRRR;
    public idiomas IDIO;
    /**
     * Second client, passed only to FB_BITACORA; because this activity is its listener too, its
     * responses also arrive in onResponse.
     */
    public InternetResources IRRRBITACORA;
    public FireBase FB_BITACORA;
    public ImageView IV_back;
    public ListView LV_content;
    public ContentManager CM;
    public LabelView LV_NUM, LV_MAC;
    public LocktonButton B_add;
    public String folio = "";
    /**
     * Request code for notasFolioActivity; onActivityResult does not check it, so any RESULT_OK
     * result triggers a reload.
     */
    public int REQUESTER = 100;
    /**
     * Id of the last tapped comment, shared by the click listener and ConsultarArchivosComentario,
     * which builds both the URL and the requester code from it.
     */
    public String id = "";

    public Intent datos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays, and it is set
        // before the content view is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

                super.onCreate(savedInstanceState);

                setContentView(R.layout.activity_comentariosfolios);

        actividad = ComentariosfoliosActivity.this;
        // The activity itself is the listener for both clients, so every response from either one
        // goes to onResponse and onERROR below.
        IRRR = new InternetResources(actividad, this);
        IRRRBITACORA = new InternetResources(actividad, this);
        IDIO = new idiomas(actividad);
        FB_BITACORA = new FireBase(actividad, IRRRBITACORA);
        // init must run after IDIO and FB_BITACORA are created, because it translates labels and
        // logs the visit through them.
        init();
        Utils.colorea(actividad);

    }

    private void init() {

        datos = getIntent();
        // The folio from the caller is shown in the header and appended to the list URL in
        // RUNDATA.
        folio = datos.getStringExtra("folio");
        LV_NUM = findViewById(R.id.LV_NUM);

        LV_MAC=findViewById(R.id.LV_MAC);
        LV_NUM.setText(IDIO.Traduce(R.string.Folio) + " " + folio);
        ULL = new UserLog(actividad);
        ULL.KILLBYTAG();
        personalizacion();
        FB_BITACORA.BITACORA(R.string.TB_INFORMACION, R.string.TB_M_TRAMITES, R.string.TB_P_COMTRA, "Ingreso a la pantalla", folio);
        IV_back = findViewById(R.id.IV_back);
        IV_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        LabelView TV_titulo = findViewById(R.id.TV_titulo);
        TV_titulo.setText(IDIO.Traduce(R.string.comentarios));
        LV_content = findViewById(R.id.LV_generica);
        LinearLayout LL_ADD_ADD = findViewById(R.id.LL_ADD_ADD);

        LinearLayout ll1 = findViewById(R.id.LL_BORDE);
        Utils.personaliza(ll1, null, null, actividad, Constants.CPRIMARIO);

        LV_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                // The row is the JSONObject stored by onResponse, including the "tipotimeline" tag
                // it adds there.
                JSONObject jo = (JSONObject) LV_content.getAdapter().getItem(position);
                if (Utils.checarConexion(actividad)) {
                    String tipotimeline = "";


                    // A missing tag leaves tipotimeline empty, so the single "no comments" row,
                    // which only has "texto", does nothing when tapped.
                    try {
                        tipotimeline = jo.getString("tipotimeline");
                    } catch (Exception ex) {
                    }
                    if (tipotimeline.equals("COMENTARIOS_FOLIO")) {
                        id = "";
                        int totalDocumentos = 0;
                        // If "id" or "totalDocumentos" is missing, totalDocumentos stays 0 and no
                        // files are looked up.
                        try {
                            id = jo.getString("id");
                            totalDocumentos = jo.getInt("totalDocumentos");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (totalDocumentos > 0) {
                            // The cache key is "archivos" plus the id, e.g. id 42 gives
                            // "archivos42"; an empty value means the files have not been fetched
                            // yet.
                            if (ULL.geter("archivos" + id, "").equals("")) {

                                ConsultarArchivosComentario();
                            } else {
                                try {
                                    JSONArray archivos = new JSONArray(ULL.geter("archivos" + id, ""));
                                    // More than one file opens a chooser, exactly one is saved
                                    // directly from its "archivo" and "nombre" fields, and an
                                    // empty cached array shows the no-files alert.
                                    if(archivos.length() >1 ){
                                        Alertas.SelectorArchivo(actividad, archivos);

                                    }else if(archivos.length() ==1){
                                        Alertas.saveImage(actividad, archivos.getJSONObject(0).getString("archivo"),archivos.getJSONObject(0).getString("nombre"),null);
                                    }else{
                                        Alertas.Errror(actividad, IDIO.Traduce(R.string.Alerta), IDIO.Traduce(R.string.NOHAYARCHIVOS), false);
                                    }

                                }catch (Exception ex){

                                }
                            }
                        }
                    }
                } else {
                    Alertas.Internet(actividad, IDIO.Traduce(R.string.ERROR), IDIO.Traduce(R.string.nointernet_login), false);
                }
            }
        });
        // CM holds the adapter Scontrolador, which onResponse and onActivityResult clear and
        // refill.
        CM = new ContentManager(LV_content, getApplicationContext(), null, actividad, null, null);
        //LLENA LISTA
        sendRequest(Constants.CONSULTACOMENTARIOS);

        B_add = findViewById(R.id.B_add);
        B_add.setText(IDIO.Traduce(R.string.agregarcom));

        // Only the exact string "true" shows the add area; any other value hides it and shows the
        // caller's "mensajeAgregarComentario" text in LV_MAC instead.
        if(datos.getStringExtra("puedeAgregarComentarios").equals("true")){
            LL_ADD_ADD.setVisibility(View.VISIBLE);
            LV_MAC.setVisibility(View.GONE);
        }else{
            LL_ADD_ADD.setVisibility(View.GONE);
            LV_MAC.setVisibility(View.VISIBLE);
            try {
                String mensaje=datos.getStringExtra("mensajeAgregarComentario");
                LV_MAC.setText(mensaje);
            }catch(Exception ex){

            }
        }
        B_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets the stored "MisNotasfolio" value to an empty JSON object before each
                // launch of the notes screen.
                ULL.seter("MisNotasfolio", "{}");
                Intent intent = new Intent(actividad, notasFolioActivity.class);
                intent.putExtra("folio", folio);
                // The result comes back in onActivityResult, which reloads the list on RESULT_OK.
                startActivityForResult(intent, REQUESTER);
            }
        });

    }

    private void personalizacion() {
        RelativeLayout layout = findViewById(R.id.RL_SUPERBACK);
        // Only when "HAYLOGO" is "si" is the background painted with the stored
        // "franjaColorVertical", which defaults to white; Color.parseColor throws on a string it
        // cannot parse.
        String uselogo = ULL.geter("HAYLOGO", "no");
        if (uselogo.equals("si")) {
            int franjaV = Color.parseColor(ULL.geter("franjaColorVertical", "#FFFFFF"));
            int franjaH = Color.parseColor("#FFFFFF");
            layout.setBackgroundColor(franjaV);
        }
    }


    /**
     * CONSULTACOMENTARIOS loads the comment list. Any other value fetches files for the current id.
     */
    private void sendRequest(int requester) {
        if(requester == Constants.CONSULTACOMENTARIOS) {
            RUNDATA();
        }else{
            ConsultarArchivosComentario();
        }
    }
    @Override
    public void onERROR(JSONObject jsonObject, int Requester) {

    }

    @Override
    public void onResponse(JSONObject jsonObject, int Requester) {
        // CONSULTACOMENTARIOS is reserved for the list request. Every other requester code is a comment id, so a
        // comment id equal to CONSULTACOMENTARIOS would be treated as the list.
        if (Requester == Constants.CONSULTACOMENTARIOS) {
            String succer = "";
            try {
                // A missing "success" leaves succer empty, so the response is dropped without any
                // change to the list.
                succer = jsonObject.getString("success");
            } catch (Exception e) {
            }
            if (succer.equals("true")) {
                try {
                    JSONArray respuesta = jsonObject.getJSONArray("result");
                    if (respuesta.length() > 0) {
                        // Clearing first makes a reload replace the rows instead of appending to
                        // them.
                        CM.Scontrolador.KILL();
                        for (int i = 0; i < respuesta.length(); i++) {
                            JSONObject aux = respuesta.getJSONObject(i);
                            aux.put("tipotimeline", "COMENTARIOS_FOLIO");
                            // The text is cut to its first 16 characters after "T" becomes a
                            // space, keeping date, hours and minutes, and is rewritten as
                            // "dd-MM-yyyy h:mm a"; a shorter or unparsable value throws, and the
                            // catch below then skips the remaining rows and notifyDataSetChanged.
                            String fechaS = aux.getString("fecha");
                            fechaS = fechaS.replace("T", " ");
                            fechaS = fechaS.substring(0, 16);
                            Date date1 = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(fechaS);
                            fechaS = new SimpleDateFormat("dd-MM-yyyy h:mm a").format(date1);
                            aux.put("fecha", fechaS);
                            CM.Scontrolador.add_element(aux, Constants.TYPE_ROW_COMENTARIOS_FOLIOS);

                        }
                    } else {
                        // An empty result shows one TYPE_ROW_NO_ITEMS row carrying the translated
                        // "no comments" text.
                        CM.Scontrolador.KILL();
                        JSONObject aux = new JSONObject();
                        aux.put("texto", IDIO.Traduce(R.string.nocomentarios));
                        CM.Scontrolador.add_element(aux, Constants.TYPE_ROW_NO_ITEMS);

                    }
                    CM.Scontrolador.notifyDataSetChanged();


                } catch (Exception ex) {

                }

            }
        }else if (Requester != Constants.BITACORA) {
            // Any requester other than the list and BITACORA is a comment id set by
            // ConsultarArchivosComentario.
            String succer = "";
            try {
                succer = jsonObject.getString("success");
            } catch (Exception e) {
            }
            if (succer.equals("true")) {
                try {
                    JSONArray archivos =jsonObject.getJSONArray("result");
                    // the requester code is the comment id
                    ULL.seter("archivos" + Requester, archivos.toString());
                    // "archivosx" keeps a running list of cache keys, e.g. after ids 7 and 9 it
                    // reads ",archivos7,archivos9".
                    String ax = ULL.geter("archivosx", "") + ",archivos" + Requester;
                    ULL.seter("archivosx", ax);
                    // Same three cases as the cached path in the click listener, so a fresh and a
                    // cached fetch behave alike.
                    if(archivos.length() >1 ){
                        Alertas.SelectorArchivo(actividad, archivos);

                    }else if(archivos.length() ==1){
                        Alertas.saveImage(actividad, archivos.getJSONObject(0).getString("archivo"),archivos.getJSONObject(0).getString("nombre"),null);
                    }else{
                        Alertas.Errror(actividad, IDIO.Traduce(R.string.Alerta), IDIO.Traduce(R.string.NOHAYARCHIVOS), false);
                    }

                }catch (Exception ex){

                }
            }
        }

    }


    private void ConsultarArchivosComentario() {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        headers.put("Authorization", "Bearer " + ULL.geter("AT_", ""));
        // The comment id is appended to the URL and also parsed as the requester code so
        // onResponse can key the cache; a non-numeric id makes Integer.parseInt throw
        // NumberFormatException.
        IRRR.JSONREQUEST_SSL(Utils.MURL(actividad, R.string.ConsultarArchivosComentario) + id, headers, new JSONObject(), Request.Method.GET, Integer.parseInt(id), true);
    }
    private void RUNDATA() {

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        headers.put("Authorization", "Bearer " + ULL.geter("AT_", ""));
        // The bearer token is read from "AT_"; if it is absent the header carries "Bearer " with
        // nothing after it.
        IRRR.JSONREQUEST_SSL(Utils.MURL(actividad, R.string.ConsultarComentarios) + folio, headers, new JSONObject(), Request.Method.GET, Constants.CONSULTACOMENTARIOS, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            // The old rows are cleared and the view notified right away, so they disappear while
            // the new request runs.
            CM.Scontrolador.KILL();
            CM.Scontrolador.notifyDataSetChanged();
            sendRequest(Constants.CONSULTACOMENTARIOS);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
