/*
 * Shows the signed-in user's notifications grouped by month in an expandable list and carries out
 * the action attached to a tapped one. onCreate sets up the helpers and views, then
 * sendRequest(NOTIFICACIONES) issues a GET whose reply reaches onResponse, which either builds the
 * groups through initListData or shows the empty panel. A child tap copies that item's fields into
 * the shared tipoNotificacion, tipoNotificacionValor, tituloN, mensajeN and idid fields, and only
 * then calls NOTIFICAR, which reads them. After the action, an unread item is marked seen through
 * sendRequest(NOTIFICACIONES_VISTA).
 */
package com.be.mobile.lockton;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.be.mobile.lockton.Conections.InternetResources;
import com.be.mobile.lockton.Framework.Alertas;
import com.be.mobile.lockton.Framework.Constants;
import com.be.mobile.lockton.Framework.PermisosMarshallow;
import com.be.mobile.lockton.Framework.UserLog;
import com.be.mobile.lockton.Framework.Utils;
import com.be.mobile.lockton.JRH_Tools.JsonGETER;
import com.be.mobile.lockton.controladores.ExpandableListViewAdapter;
import com.be.mobile.lockton.idioma.idiomas;
import com.be.mobile.lockton.widgets.LabelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnListener so that every InternetResources built with this activity hands its replies
 * to onResponse and onERROR, tagged with the request id.
 */
public class NotificacionesActivity extends AppCompatActivity implements InternetResources.OnListener {
    public Activity actividad;
    public idiomas IDIO;
    public InternetResources IRR;
    public InternetResources IRRBITA;
    public UserLog ULL;
    public FireBase FB;
    public LinearLayout LL_NOHAY;
    public List<JSONObject> listDataGroup;
    /**
     * Each child list is stored under the very group object held in listDataGroup, so lookups go
     * through listDataGroup.get(position) rather than building a new key.
     */
    public HashMap<JSONObject, List<JSONObject>> listDataChild;
    public ExpandableListView expandableListView;
    public ExpandableListViewAdapter expandableListViewAdapter;
    public ImageView IV_back;

    /**
     * State of the most recently tapped notification, written by the child-click listener and read
     * by NOTIFICAR; starting as empty strings means NOTIFICAR matches no type if it runs before
     * any tap.
     */
    public String tipoNotificacion="",tipoNotificacionValor="",tituloN="",mensajeN="";
    public String idid;


    /**
     * Opens GenericaActivity in a new task, passing the title and table name as the "titulo" and
     * "tabla" extras.
     */
    private void GO(String titulo, String tabla){
        Intent i = new Intent(actividad, GenericaActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("titulo", titulo);
        i.putExtra("tabla", tabla);
        actividad.startActivity(i);
    }
    /**
     * Request id NOTIFICACIONES ties the reply to the branch in onResponse; the bearer token comes from the
     * value stored under "AT_".
     */
    private void ObtenerNotificacionesUsuario(){
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        headers.put("Authorization", "Bearer " + ULL.geter("AT_", ""));
        IRR.JSONREQUEST_SSL(Utils.MURL(actividad,R.string.ObtenerNotificacionesUsuario)+"ANDROID/"+"0", headers, new JSONObject(), Request.Method.GET, Constants.NOTIFICACIONES, true);
    }

    /**
     * Parses inputDate with inputFormat and reprints it with outputFormat, both in the device
     * locale. Any ParseException is swallowed, so unparseable input returns "" and not null.
     */
    public static String formateDateFromstring(String inputFormat, String outputFormat, String inputDate){
        Date parsed = null;
        String outputDate = "";

        SimpleDateFormat df_input = new SimpleDateFormat(inputFormat, java.util.Locale.getDefault());
        SimpleDateFormat df_output = new SimpleDateFormat(outputFormat, java.util.Locale.getDefault());

        try {
            parsed = df_input.parse(inputDate);
            outputDate = df_output.format(parsed);

        } catch (ParseException e) {

        }

        return outputDate;

    }


    /**
     * Works in two passes. The first derives a "MMMM yyyy" header from each entry's fechaEnvio and
     * tags the entry with that header as a key. The second builds one group per distinct header
     * and collects the tagged entries under it.
     */
    private void initListData(JSONArray cosaG) {
        // Replaces the group list, the child map and the adapter, so a repeated load does not add
        // to the old groups.
        initObjects();
        int MESES=0;
// Hacer grupos y hijos por Array
        JSONObject HISTORIAS = new JSONObject();
        for (int u=0;u<cosaG.length();u++){
            try {
                String histo = cosaG.getJSONObject(u).getString("fechaEnvio");
                // Only the yyyy-MM-dd prefix is parsed; SimpleDateFormat.parse(String) ignores the
                // time text that follows, so every entry from the same month gets the same header.
                String headerstring = formateDateFromstring("yyyy-MM-dd", "MMMM yyyy", histo.replace("T"," "));

                // Using the header as a key in HISTORIAS removes duplicates, so each month yields
                // exactly one group.
                if(!HISTORIAS.has(headerstring)){
                    HISTORIAS.put(headerstring, "1");
                }
                // The tag is written into the response entry itself; the second pass finds an
                // entry's month by checking has(nombre).
                cosaG.getJSONObject(u).put(headerstring, "1");
            } catch (JSONException e) {

            }

        }

        // ji follows the index of the group just appended to listDataGroup, so the child list is
        // stored under that same object.
        int ji=0;
        Iterator<String> keys= HISTORIAS.keys();
        while(keys.hasNext()){
            String nombre = keys.next();
            // separada[1] needs a space in the header; a blank header from a failed parse gets a
            // blank month and year, so its entries are still listed.
            String[] separada = nombre.split(" ");
            JSONObject grupo = new JSONObject();
            try {
                // The first letter of the month word is upper-cased and the rest lower-cased
                // before translation; for example, a header whose month word arrives all in lower
                // case is passed to TraduceS with a capital initial.
                grupo.put("mes", nombre.isEmpty() ? "" : IDIO.TraduceS(""+separada[0].substring(0,1).toUpperCase()+separada[0].substring(1).toLowerCase()));
                grupo.put("anio", nombre.isEmpty() ? "" : separada[1]);
                grupo.put("abajo", "1");
                // MESES counts groups whose fields were written, and later drives how many groups
                // are expanded.
                MESES++;
            } catch (JSONException e) {

            }
            listDataGroup.add(grupo);
            List<JSONObject> PRD=new ArrayList<JSONObject>();

            for (int u=0;u<cosaG.length();u++){
                JSONObject item = new JSONObject();

                try {
                    JSONObject idescrito=cosaG.getJSONObject(u);
                    if(idescrito.has(nombre)){
                        item.put("titulo", idescrito.get("titulo"));
                        item.put("mensaje", idescrito.get("mensaje"));
                        // The server's 24-hour time is shown as 12-hour, and the a.m./p.m. markers
                        // some Spanish locales print are rewritten as AM/PM.
                        item.put("fecha", formateDateFromstring("yyyy-MM-dd HH:mm", "dd-MM-yyyy hh:mm a",idescrito.getString("fechaEnvio").replace("T"," ")).replace("p. m.","PM").replace("a. m.","AM"));

                        // getBoolean and getString throw when a field is missing, and the catch
                        // below then skips the add, so an entry lacking leida, tipoNotificacion,
                        // tipoNotificacionValor or id is left out of its group.
                        item.put("leida",idescrito.getBoolean("leida"));
                        item.put("tipoNotificacion",idescrito.getString("tipoNotificacion"));
                        item.put("tipoNotificacionValor",idescrito.getString("tipoNotificacionValor"));
                        item.put("id",idescrito.getString("id"));

                        PRD.add(item);
                    }

                } catch (JSONException e) {

                }

            }


            // The map is filled only after the whole month list PRD is built, so a month whose
            // entries all failed still has a group with an empty list.
            listDataChild.put(listDataGroup.get(ji), PRD);
            ji++;
        }


        // The adapter is refreshed once, after both the groups and the children are in place.
        expandableListViewAdapter.notifyDataSetChanged();
        // Expands groups 0 to MESES-1 so all months open already expanded.
        for (int i = 0; i < MESES; i++) {
            expandableListView.expandGroup(i);
        }
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id) {
                // Returning true consumes group clicks, so a user tap cannot collapse a month.
                return true;
            }
        });
    }

    private void initListeners() {
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // clickedItem is the same object that the adapter holds, so later puts on it
                // change what the list shows.
                JSONObject clickedItem = listDataChild.get(listDataGroup.get(groupPosition)).get(childPosition);




                try {
                    expandableListViewAdapter.notifyDataSetChanged();
                    // The fields are copied before NOTIFICAR runs because NOTIFICAR takes the
                    // type, value, title and message from these fields and not from its arguments.
                    tipoNotificacion=clickedItem.getString("tipoNotificacion");
                    tipoNotificacionValor=clickedItem.getString("tipoNotificacionValor");
                    tituloN=clickedItem.getString("titulo");
                    mensajeN=clickedItem.getString("mensaje");
                    idid=clickedItem.getString("id");

                    // An unread item is passed with estado true, so NOTIFICAR also sends the seen
                    // request, and it is then flagged leida locally so a second tap sends nothing
                    // again; a read item only repeats the action.
                    if(!clickedItem.getBoolean("leida")){

                        NOTIFICAR(clickedItem.getString("id"), true);

                        listDataChild.get(listDataGroup.get(groupPosition)).get(childPosition).put("leida",true);

                    }else{
                        NOTIFICAR(clickedItem.getString("id"), false);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // Returning false leaves the tap unconsumed, so the list's default child-click
                // handling still runs.
                return false;
            }
        });

        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
            }
        });

        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });
    }

    private void initObjects() {
        listDataGroup = new ArrayList<JSONObject>();
        listDataChild = new HashMap<JSONObject, List<JSONObject>>();
        expandableListViewAdapter = new ExpandableListViewAdapter(this, listDataGroup, listDataChild,this);
        expandableListView.setAdapter(expandableListViewAdapter);
    }
    /**
     * Sets the screen title from the intent's "titulo" extra and looks up the views.
     * expandableListView must be assigned here because initListeners and the later initObjects
     * both use it.
     */
    private void init_components() {
        Intent i=getIntent();
        LabelView title = findViewById(R.id.TV_titulo);
        title.setText(i.getStringExtra("titulo"));


        IV_back=findViewById(R.id.IV_back);
        IV_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });

        LL_NOHAY=findViewById(R.id.LL_NOHAY);

        expandableListView = findViewById(R.id.expandableListView);


        initListeners();
    }


    /**
     * NOTIFICACIONES loads the list; NOTIFICACIONES_VISTA marks notification idNotificacion as seen through a new
     * InternetResources/FireBase pair bound to this activity.
     */
    private void sendRequest(int codigo, String idNotificacion) {

        if(codigo==Constants.NOTIFICACIONES){
            ObtenerNotificacionesUsuario();
        }else
        if(codigo==Constants.NOTIFICACIONES_VISTA){
            // This local IRR hides the field of the same name; the cast works because actividad is
            // this activity, which implements OnListener.
            InternetResources IRR = new InternetResources(actividad, (InternetResources.OnListener) actividad);
            FireBase fb = new FireBase(actividad, IRR);
            fb.NOTIFICACION_VISTA(idNotificacion, "false");
        }
    }

    /**
     * Chooses the action from tipoNotificacion: "0" shows a plain alert, "1" branches on the
     * value, "2" opens or downloads a link, "3" opens WebViewActivity, and "4" views the value as
     * a URI. Any other type does nothing except the seen request. The idid parameter hides the
     * field of the same name.
     */
    public void NOTIFICAR(String idid, Boolean estado) {
        Log.e("tipoNotificacion",tipoNotificacion);
        if(tipoNotificacion.equals("0")){
            try {
                JSONObject dataTit = new JSONObject();
                dataTit.put("tipo",0);
                Alertas.NOTIFICACIONES(actividad, tituloN, mensajeN, dataTit, null);
            } catch (Exception e) {
            }
        }
        else if(tipoNotificacion.equals("1")) {
            Log.e("falloter",tipoNotificacionValor);
            try {

                if(tipoNotificacionValor.equals("cargarCertificadoDeVida")){
                    Intent inte = new Intent(actividad, CertificadosActivity.class);
                    inte.putExtra("titulo",tituloN);
                    startActivity(inte);
                }
                else if(tipoNotificacionValor.equals("abrirTienda")){
                    try {
                        // Tries the store app's market: URI first and falls back to the web store
                        // page when no app handles that scheme.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.be.mobile.locktonx")));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.be.mobile.locktonx")));
                    }
                }else if(tipoNotificacionValor.equals("sincronizarDocumento")){
                    // Leaves "notirefresh" set to "1" in UserLog and closes this screen.
                    ULL.seter("notirefresh", "1");
                    finish();
                }
                else {
                  // Any other value is passed to the alert as seccion, together with tipo 1.
                  String seccion=tipoNotificacionValor;
                    JSONObject dataTit = new JSONObject();
                    dataTit.put("tipo",1);
                    dataTit.put("seccion",seccion);
                    Alertas.NOTIFICACIONES(actividad, tituloN, mensajeN, dataTit, null);
                }
            } catch (Exception e) {
                Log.e("fallote",e.toString());
            }
        }else if(tipoNotificacion.equals("2")){
            int t=tipoNotificacionValor.indexOf("http");

            boolean esInterno = (t>-1 && tipoNotificacionValor.substring(tipoNotificacionValor.indexOf("http")+5,tipoNotificacionValor.length()).indexOf("http")>0)?true:false;


            // Non-PDF links, and PDFs wrapped in another URL, open in the browser in mode 2; only
            // a direct PDF link goes on to be downloaded.
            if(!Utils.extencion(tipoNotificacionValor).equals(".pdf") || esInterno){
                Utils.openWebBrowser(tipoNotificacionValor,actividad,2);

            }else {
                try {
                    PermisosMarshallow PM = new PermisosMarshallow(actividad);


                    DownloadOndemand DO = new DownloadOndemand(actividad);
                    String link=tipoNotificacionValor;
                    // DO.RUN receives a JsonGETER wrapping {"special":"0"} and a one-entry array
                    // with the link as archivo and the name derived from the link as nameAndroid.
                    JSONObject special = new JSONObject();
                    special.put("special","0");
                    JsonGETER Jgeter = new JsonGETER();
                    Jgeter.setJson(special);
                    JSONArray arreglo = new JSONArray();
                    JSONObject aa = new JSONObject();
                    aa.put("archivo",link);
                    aa.put("nameAndroid", Utils.nombre(tipoNotificacionValor));
                    arreglo.put(aa);

                    // When PM.IsMarshmallow() is true, the download runs only if
                    // WRITE_EXTERNAL_STORAGE is already granted; otherwise this branch does
                    // nothing.
                    if (PM.IsMarshmallow()) {

                        if (PM.Permitido("android.permission.WRITE_EXTERNAL_STORAGE")) {
                            String nombre=Utils.nombre(tipoNotificacionValor);

                            DO.RUN(Jgeter,arreglo,link,nombre);
                        }
                    } else {
                        String nombre=Utils.nombre(tipoNotificacionValor);

                        DO.RUN(Jgeter,arreglo,link,nombre);
                    }
                } catch (Exception f) {
                }

            }

        }else if(tipoNotificacion.equals("3")){
            Intent i = new Intent(actividad, WebViewActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Uses this.idid, the field set on tap, because the parameter with the same name hides
            // it.
            i.putExtra("idcontenido", this.idid);
            actividad.startActivity(i);
        }else if(tipoNotificacion.equals("4")){
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(tipoNotificacionValor)));
            } catch (ActivityNotFoundException anfe) {
                // If no app can open the URI, an error alert is shown instead.
                Alertas.Errror(actividad, IDIO.Traduce(R.string.Alerta), IDIO.Traduce(R.string.nositio), false);
            }
        }


        // The seen request is sent after whichever action ran, including after finish() in the
        // "sincronizarDocumento" case.
        if (estado) {
            sendRequest(Constants.NOTIFICACIONES_VISTA, idid);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // FLAG_SECURE is set before the content view, so the window is blocked from screenshots
        // and from non-secure displays.
        super.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notificaciones);


        actividad = NotificacionesActivity.this;

        IDIO = new idiomas(actividad);

        IRR = new InternetResources(actividad,this);
        // A separate InternetResources is used for the FireBase bitacora calls, so its replies
        // reach onResponse under their own ids and do not mix with the list request.
        IRRBITA = new InternetResources(actividad,this);
        ULL = new UserLog(actividad);

        // Views are bound before the list request is sent because onResponse writes to
        // expandableListView and LL_NOHAY.
        init_components();
        FB=new FireBase(actividad,IRRBITA);
        FB.BITACORA(R.string.TB_INFORMACION,R.string.TB_M_NOT,R.string.TB_P_LCO,"Ingreso a la pantalla","");
        LabelView nonoti = findViewById(R.id.TV_item);
        nonoti.setText(IDIO.Traduce(R.string.nonoti));


        // The notification list request is sent only from onCreate, so the list does not reload
        // when the screen resumes.
        sendRequest(Constants.NOTIFICACIONES, null);

        Utils.colorea(actividad);

    }

    @Override
    public void onResponse(JSONObject respuesta, int id) {

        // Only the list reply is handled here. An empty "result" shows the no-notifications panel;
        // a reply with no "result" array throws, is only logged, and leaves the screen blank.
        if (id == Constants.NOTIFICACIONES) {
            try {

                if(respuesta.getJSONArray("result").length()>0){
                    initListData(respuesta.getJSONArray("result"));
                }else{
                    LL_NOHAY.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Request failures are not reported; the list and the empty panel both stay hidden.
     */
    @Override
    public void onERROR(JSONObject respuesta, int id) {
    }

}
