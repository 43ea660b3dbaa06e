/*
 * The activity is the signed-in home screen. onCreate restores stored colours and language, builds
 * a card pager, a side drawer, a footer bar and a links strip, and then starts several background
 * requests. Each request goes through an InternetResources object built with this activity as
 * listener, so every reply comes back to onResponse or onERROR tagged with a request code. Some
 * branches chain more work: a language download leads to a token refresh, then a module reload,
 * then a restart of the activity. Fields such as Tarjetashome and cargamoulo carry state between
 * these steps, and initHmenu must fill Tarjetashome before initMenuLateral reads it.
 */
package com.be.mobile.lockton;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.Request;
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
import com.be.mobile.lockton.JRH_Tools.JsonGETER;
import com.be.mobile.lockton.JRH_Tools.interprete;
import com.be.mobile.lockton.idioma.idiomas;
import com.be.mobile.lockton.pojo.CardData;
import com.be.mobile.lockton.pojo.CommentArrayAdapter;
import com.be.mobile.lockton.pojo.HomeDataset;
import com.be.mobile.lockton.pojo.ItemsCountView;
import com.be.mobile.lockton.widgets.LabelView;
import com.be.mobile.lockton.widgets.ListViewHorizontal;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.ramotion.expandingcollection.ECBackgroundSwitcherView;
import com.ramotion.expandingcollection.ECCardData;
import com.ramotion.expandingcollection.ECPagerView;
import com.ramotion.expandingcollection.ECPagerViewAdapter;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every InternetResources in this class is built with this activity as its listener. That is why
 * every network reply, whatever its source, arrives in the onResponse and onERROR switches below,
 * keyed by the request code.
 */
public class LocktonActivity extends AppCompatActivity implements InternetResources.OnListener {




    //Data Base
    public DataBase DB;


    public ListView LV_content;//menu
    /**
     * Holds the menux2 link items built in initHmenu. It starts hidden, and each drawer close
     * hides it again and shows LV_content.
     */
    public ListView LV_content3;//menu alrevez
    public ListViewHorizontal LV_contentLINKS;
    /**
     * Drives the drawer list LV_content. Its Scontrolador adapter is notified whenever the
     * notification count changes, and onActivityResult and onPostResume can replace its rows with
     * notes.
     */
    public ContentManager CM;
    public ContentManager CM3;
    public ContentManager CMLINKS;
    public Activity actividad;
    public ImageView IV_LOGOP,IV_REFRESH;
    public LinearLayout LL_REFRESH;
    public Button B_new_poliza;
    public LinearLayout LL_NOTAS,LL_NOTIFICACIONES,LL_TARJETAS,LL_HELP,LL_R;
    public idiomas IDIO;

    public String tabla = "",datosx = "";
    /**
     * Separate instances per request family, because showdialog and ShowAlert are set on the
     * instance right before a request. A shared instance would carry one request's dialog settings
     * into the next.
     */
    public InternetResources IRRR,IRRR2,IR_REMOVE,IR_MODULO,IR_BOTTON,IR_FILE,IR_IDIOMA;
    /*Configuración*/
    public JSONObject JCONFIGURACION=new JSONObject();
    public JsonGETER JG_CONF  = new JsonGETER();
    /**/
    public fileManajer FMR;
    public LabelView LV_notifica1,LV_NOTIRIGHT;
    /**
     * FB1 runs on IRRR for authentication and exit. FB2 runs on IR_REMOVE for log entries, topic
     * subscriptions and the initial authentication in the language chain.
     */
    public FireBase FB1,FB2;
    public RunnerActivitie RA;
    /**
     * Passed to the storage permission request and matched again in onRequestPermissionsResult.
     */
    public int REQUEST_PERMISSION = 199;
    public PermisosMarshallow Permisos;
    public boolean proceso=false;
    public UserLog ULL;
    public UserLog ULO;
    public ProgressDialog pDialog;
    public JSONObject DATA_BOTON;
    /**
     * Set to true only by IDIOMA_ASYNC. While it is false, REFRESH and 9090 replies do not
     * continue into the module reload, so an ordinary token refresh does not restart the screen.
     */
    public boolean cargamoulo=false;
    /**
     * Title handed to TramitesActivity. A card or drawer item sets it just before iniciaTramites
     * runs.
     */
    public String titulonoti="Notificaciones";
/**
 * Parsed from the stored "nmenu" list in initHmenu. initMenuLateral then filters it, so the two
 * must run in that order.
 */
public JSONArray Tarjetashome=new JSONArray();

public ECPagerView ecPagerView;
public ProgressDialog dialogo;
public DrawerLayout drawer;
    public JSONObject ITEMDRAWER;
    /**
     * When true, onDrawerClosed replays ITEMDRAWER through manejaClickmenuderecho once the drawer
     * has finished closing, then resets the flag.
     */
    public boolean clickFromMenu = false;
@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // FLAG_SECURE stops screenshots and blanks this window in the recent-apps preview. It is set
    // before the layout is inflated.
    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    setContentView(R.layout.activity_lockton);
    actividad = this;
    IDIO = new idiomas(actividad);
    // The language table must exist before QueIdioma or any Traduce call below reads it.
    IDIO.creartabla();
    // A silent resource for file downloads. fileManajer starts its download queue on it at once,
    // and each download reply comes back under SUPERDESCARGA.
    IR_FILE=new InternetResources(actividad,this);
    IR_FILE.showdialog=false;
    IR_FILE.ShowAlert=false;
    FMR=new fileManajer(actividad, IR_FILE);
    FMR.iniciaDescarga();
    // An empty language means none has been chosen yet. The device language is then fetched and
    // saved.
    if (IDIO.QueIdioma().equals(""))
        CARGAIDIOMA();//carga idioma por primera vez
    DB = new DataBase(actividad);
    RA=new RunnerActivitie(actividad);
    ULO=new UserLog(actividad);
    // An empty background colour means colours were never stored, so the defaults are written
    // first.
    if(ULO.geter("C_fondo","").equals(""))Utils.Procesacolores(ULO);

    // One-time migration. The flag UPDATE2021_X is only written to "1" later in init_components,
    // so this block still sees "0" on the same launch and runs before that write.
    if(ULO.geter("UPDATE2021_X","0").equals("0")) {
        FMR.Procesacolores(new JSONObject());
        FMR.UPDATE2021_2();
    }

    /**/
    //dialogo
    pDialog = new ProgressDialog(actividad);
    pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    pDialog.setCancelable(false);
    // Each schema upgrade runs once: its flag is stored as "1" right after the call, so later
    // launches skip it.
    if(ULO.geter("aupdate1","0").equals("0")) {
        DB.UpdateSQL1();
        ULO.seter("aupdate1","1");
    }
    if(ULO.geter("aupdate2","0").equals("0")) {
        DB.UpdateSQL2();
        ULO.seter("aupdate2","1");
    }
    Permisos=new PermisosMarshallow(actividad);
    ULL=new UserLog(actividad);

    // Must run before BOTON and FB2 below, because it creates IR_BOTTON, FB1 and FB2.
    init_components();// Iniciacion y framework basico
    BOTON("false"); // Boton de inicio
    NOTIFICACION_N(); //Badge contador de notificaciones
    Intent i = getIntent();
    FB2.Check_RemoveAnonymousDevice();
    FB2.BITACORA(R.string.TB_INFORMACION,R.string.TB_M_GENERAL,R.string.TB_P_INI,"Ingreso a la pantalla","");
    // The topic subscription and removal depend only on the stored topic flags.
    if(ULO.geter("T_BeMobileLogged","0").equals("0"))
        FB2.send_Tema("BeMobileLogged");
    if(ULO.geter("T_BeMobileAnonymous","0").equals("1"))
        FB2.Remove_Tema("BeMobileAnonymous");
    // A launch from a push notification carries its payload as extras. The notification is marked
    // as viewed and its dialog is shown. A failure while building the payload is ignored.
    if (i.hasExtra("idNotificacion")) { // pantalla para el control de las notificaciones activas
        NOTIFICA_VISTA(i.getStringExtra("idNotificacion"));
        try {
            JSONObject PAYLOAD = new JSONObject();
            PAYLOAD.put("tipo", i.getStringExtra("tipo"));
            PAYLOAD.put("idNotificacion", i.getStringExtra("idNotificacion"));
            if(i.hasExtra("seccion")) PAYLOAD.put("seccion", i.getStringExtra("seccion"));
            if(i.hasExtra("urlnoti"))PAYLOAD.put("urlnoti",i.getStringExtra("urlnoti"));
            Alertas.NOTIFICACIONES(actividad, i.getStringExtra("titulo"), i.getStringExtra("mensaje"), PAYLOAD, this);
        } catch (Exception e) {

        }
        // Handled once: the restarts with getIntent() below must not show it again.
        i.removeExtra("idNotificacion");
    }
    // Checks in the background whether the account is still active. The reply arrives under
    // ACTIVO.
    validateUser(1);//verificar los datos del usuario
    try {
        // Makes sure the userfiles directory exists. Any error here is swallowed so the screen
        // still opens.
        File file1 = FMR.SUPERRUTA("/userfiles", true);
        file1.mkdir();
    } catch (Exception e) {


    }
    // initHmenu must precede initMenuLateral, because it loads Tarjetashome and rewrites its
    // menux2 entries to menu3x before the drawer filters them.
    initHOMECARDS();
    initHmenu();
    initMenuLateral();
    initMenuBajo();
    initLabels_and_Right();
}
private void initLabels_and_Right() {
    //LV_NOTIRIGHT supbadge
    LV_notifica1 = findViewById(R.id.LV_notifica1);
    // Shows the cached count from "numoti" until the NOTIFICACIONES_NUM reply replaces it.
    LV_notifica1.setText(ULO.geter("numoti", "0"));
    Utils.personaliza(LV_notifica1,null,actividad,Constants.CSECUNDARIO);
    Utils.personaliza(LV_notifica1,null,null,actividad,Constants.CPRINCIPALFUENTE);

    LV_NOTIRIGHT = findViewById(R.id.LV_NOTIRIGHT);

    //Welcome
    LabelView LV_welcometxtxzz = findViewById(R.id.LV_WELCOME);
    LabelView LV_welcomenamexzz = findViewById(R.id.LV_WELCOMENAME);
    LabelView LV_welcomeupdatex = findViewById(R.id.LV_WELCOMEUPDATE);
    LabelView LV_welcomeRIGHT = findViewById(R.id.LV_WELCOMERIGHT);
    LabelView LV_welcomenameRIGHT = findViewById(R.id.LV_WELCOMENAMERIGHT);
    LabelView LV_NOTIRIGHT = findViewById(R.id.LV_NOTIRIGHT);

    LinearLayout right=findViewById(R.id.LL_LINERIGHT);
    ImageView right2=findViewById(R.id.IV_LOGOUTRIGHT);

    LV_welcomeRIGHT.setText(IDIO.Traduce(R.string.WELCOME));
    LV_welcometxtxzz.setText(IDIO.Traduce(R.string.WELCOME));
    LV_welcomenamexzz.setText(ULO.geter("supernombre", ""));
    LV_welcomenameRIGHT.setText(ULO.geter("supernombre", ""));
    // The last sync date is appended to the translated label. It is empty if no sync was ever
    // stored.
    LV_welcomeupdatex.setText(IDIO.Traduce(R.string.UPDATEV)+" "+ULO.geter("fechasincronizada",""));

    Utils.personaliza(right,null,null,actividad,Constants.CPRIMARIO);
    Utils.personaliza(right2,null,null,null,actividad,Constants.CPRIMARIO);
    Utils.personaliza(LV_NOTIRIGHT,null,actividad,Constants.CPRIMARIO);

    LinearLayout LL_SALIR = findViewById(R.id.LL_SALIR);
    LabelView LV_SALIR = findViewById(R.id.LB_CSE);
    LV_SALIR.setText(IDIO.Traduce(R.string.CSE));
    LL_SALIR.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the exit confirmation with this activity as callback. The SALIR reply then
            // calls FB1.salir.
            Alertas.Salir(actividad,LocktonActivity.this);
        }
    });

    Utils.personaliza(LV_welcomeRIGHT,null,null,actividad,Constants.CPRIMARIO);
    Utils.personaliza(LV_welcometxtxzz,null,null,actividad,Constants.CPRIMARIO);
    Utils.personaliza(LV_welcomenamexzz,LV_welcomeupdatex,null,actividad,Constants.CFUENTE);
}
/**
 * Wires the four footer buttons: notes, notifications, contact and help.
 */
private void initMenuBajo(){

            //Menu Footer
                LL_NOTAS = findViewById(R.id.LL_M1);
                LL_NOTAS.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent INT = new Intent(actividad, NotasActivity.class);
                        startActivity(INT);
                    }
                });
                LabelView LV_footer = findViewById(R.id.LV_m1);
                LV_footer.setText(IDIO.Traduce(R.string.Notas));

                LL_NOTIFICACIONES = findViewById(R.id.LL_M2);
        LL_NOTIFICACIONES.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iniciaNotificaciones();
            }
        });
                LV_footer = findViewById(R.id.LV_m2);
                LV_footer.setText(IDIO.Traduce(R.string.notificaciones));

                LL_TARJETAS = findViewById(R.id.LL_M3);
        LL_TARJETAS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The contact footer opens the generic list backed by Table3x, the same table that
                // module 6 uses.
                GO(IDIO.Traduce(R.string.CONTACTANOS),"Table3x");
            }
        });
                LV_footer = findViewById(R.id.LV_m3);
                LV_footer.setText(IDIO.Traduce(R.string.CONTACTANOS));

                LL_HELP = findViewById(R.id.LL_M4);
                LL_HELP.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(actividad, ayudaActivity.class);
                        i.putExtra("firmado", "si");
                        startActivity(i);
                    }
                });
                LV_footer = findViewById(R.id.LV_m4);
                LV_footer.setText(IDIO.Traduce(R.string.AYUDA));



            // All four labels take the stored footer font colour, white by default. The stored
            // value must be a colour string that Color.parseColor accepts, such as #RRGGBB.
            LV_footer = findViewById(R.id.LV_m1);
            LV_footer.setTextColor(Color.parseColor(ULO.geter("botonBarraInferior_Fuente","#FFFFFF")));
            LV_footer = findViewById(R.id.LV_m2);
            LV_footer.setTextColor(Color.parseColor(ULO.geter("botonBarraInferior_Fuente","#FFFFFF")));
            LV_footer = findViewById(R.id.LV_m3);
            LV_footer.setTextColor(Color.parseColor(ULO.geter("botonBarraInferior_Fuente","#FFFFFF")));
            LV_footer = findViewById(R.id.LV_m4);
            LV_footer.setTextColor(Color.parseColor(ULO.geter("botonBarraInferior_Fuente","#FFFFFF")));
    ((LinearLayout)findViewById(R.id.LL_BACKBAJO)).setBackgroundColor(Color.parseColor(ULO.geter("C_fondoP","#000000")));
    ((LinearLayout)findViewById(R.id.RL_SUPERBACK2)).setBackgroundColor(Color.parseColor(ULO.geter("C_fondoP","#FFFFFF")));
    Utils.personaliza((ImageView)findViewById(R.id.IV_m1),(ImageView)findViewById(R.id.IV_m2),(ImageView)findViewById(R.id.IV_m3),(ImageView)findViewById(R.id.IV_m4),actividad,Constants.CMENUFONDO);
}
/**
 * Builds the side drawer list from the server items in Tarjetashome plus fixed local entries. It
 * also sets up the open and close buttons and the close listener.
 */
private void initMenuLateral(){
                //Menu lateral
    ImageView openMENU = findViewById(R.id.IV_LATERALOPEN);
    Utils.personaliza(openMENU,null,null,null,actividad,Constants.CFUENTE);
    drawer = findViewById(R.id.drawer_layout);
    drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

        }

        @Override
        public void onDrawerOpened(@NonNull View drawerView) {

        }

        // Closing the drawer always restores the main list. A pending click waits until this
        // point, so any new screen opens after the drawer animation has finished.
        @Override
        public void onDrawerClosed(@NonNull View drawerView) {
            LV_content.setVisibility(View.VISIBLE);
            LV_content3.setVisibility(View.GONE);
            if(clickFromMenu) {
                manejaClickmenuderecho(ITEMDRAWER);
                clickFromMenu=false;

            }
        }

        @Override
        public void onDrawerStateChanged(int newState) {

        }
    });
    ImageView closeMENU = findViewById(R.id.IV_CLOSEMENU);
    openMENU.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Gravity.RIGHT is the drawer's end edge in a left-to-right layout. The same value
            // must be used in closeDrawer and isDrawerOpen.
            drawer.openDrawer(Gravity.RIGHT);
        }
    });
    closeMENU.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            drawer.closeDrawer(Gravity.RIGHT);
        }
    });
    LV_content = findViewById(R.id.LV_generica2);
    CM = new ContentManager(LV_content, getApplicationContext(), null, actividad, new RunnerActivitie(actividad), null);
    JSONArray todo = new JSONArray();
    // Only menux items with moduloID below 11 and not 6 are kept. For example, moduloID 3 is kept,
    // while 6 and 12 are dropped. Items with a positive enlaceID are relabelled "enlaceID" and
    // added. An item missing tipotimeline or moduloID throws, so only that item is skipped.
    for (int x = 0; x < Tarjetashome.length(); x++) {
        try {
            JSONObject objeto = Tarjetashome.getJSONObject(x);
            if (objeto.getString("tipotimeline").equals("menux") && objeto.getInt("moduloID") < 11 && objeto.getInt("moduloID")!=6) {
                todo.put(objeto);
            }
            if (objeto.has("enlaceID") && objeto.getInt("enlaceID") > 0) {
                objeto.put("tipotimeline", "enlaceID");
                todo.put(objeto);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    // Fixed entries follow the server items in this order: notifications, privacy, password change
    // if allowed, about, and language. Their accion codes are the ones manejaClickmenuderecho
    // dispatches on.
    try {
        JSONObject xx=new JSONObject();
        xx.put("tipotimeline", "menu4x");
        xx.put("accion", "notificaciones");
        xx.put("titulo", IDIO.Traduce(R.string.notificaciones));
        todo.put(xx);
        JSONObject ajustaPrivacidad=new JSONObject();

        ajustaPrivacidad.put("tipotimeline", "menu3x");
        ajustaPrivacidad.put("accion", "AP");
        ajustaPrivacidad.put("titulo", IDIO.Traduce(R.string.AP));
        todo.put(ajustaPrivacidad);
        // The password entry appears only when the stored flag is exactly the string "true".
        if(ULO.geter("puedeCambiarContrasenia","").equals("true")) {
            JSONObject contra = new JSONObject();
            contra.put("tipotimeline", "menu3x");
            contra.put("accion", "cc");
            contra.put("titulo", IDIO.Traduce(R.string.CC));
            todo.put(contra);
        }


        xx=new JSONObject();
        xx.put("tipotimeline", "menu3x");
        xx.put("accion", "AD");
        xx.put("titulo", IDIO.Traduce(R.string.AD));
        todo.put(xx);

        xx=new JSONObject();
        xx.put("tipotimeline", "menu3x");
        xx.put("accion", "CI");
        xx.put("titulo", IDIO.Traduce(R.string.Cambiar_idioma));
        todo.put(xx);


    } catch (Exception e) {

    }
    // setData only loads the rows. Run is what fills the list.
    CM.setData(todo.toString());
    CM.Run();
    // A direct tap dispatches at once. It also stores the item in ITEMDRAWER, the field the
    // deferred close path reads.
    LV_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //Id del item seleccionado
            ITEMDRAWER = (JSONObject) LV_content.getAdapter().getItem(position);
            manejaClickmenuderecho(ITEMDRAWER);
        }
    });
}
private void initHOMECARDS(){
    // Cards come from HomeDataset. Each card's header view is built in instantiateCard when the
    // pager asks for it.
    ECPagerViewAdapter pagerViewAdapter = new ECPagerViewAdapter(this, (new HomeDataset(actividad)).getDataset()){
        @Override
        public void instantiateCard(LayoutInflater inflater, ViewGroup container, ListView listView, ECCardData data) {
            final CardData cardData = (CardData)data;
            final boolean[] releaseOpenAnimation ={false};
            listView.setAdapter(new CommentArrayAdapter(getApplicationContext(), cardData.getListItems()));


            // The 0.1 dp divider height is converted to pixels and truncated to an int.
            listView.setDivider(getResources().getDrawable(R.drawable.list_divider));
            listView.setDividerHeight((int)Utils.pxFromDp(getApplicationContext(), 0.1f));
            listView.setSelector(R.color.transparent);
            listView.setBackgroundColor(Color.TRANSPARENT);
            listView.setCacheColorHint(0);
            listView.setAlpha(1);

            container.setBackgroundColor(Color.TRANSPARENT);
            inflater.inflate(R.layout.simple_head, container);

            final TextView A=container.findViewById(R.id.title);
            A.setText(cardData.getHeadTitle());
            ((TextView) container.findViewById(R.id.title2)).setText(cardData.getHeadDESC());
            ImageView I1 = container.findViewById(R.id.IV_ima);
            ImageView I2 = container.findViewById(R.id.IV_ima2);
            ImageView I3 = container.findViewById(R.id.IV_ima3);
            final LinearLayout LLTODO= container.findViewById(R.id.LL_TODO);
            // Local images are chosen by the imagenFinal number. Values 2, 3, 4, 5 and 10 each
            // load a fixed pair of drawables into I1 and I2, and any other value loads nothing.
            // Non-local images are a stored file shown in I3, with I1 and I2 hidden.
            try {
                if (cardData.getImagenx().getString("imagenFinal_tipo").equals("local")) {
                    if (cardData.getImagenx().getInt("imagenFinal") == 2) {
                        Picasso.with(actividad).load(R.drawable.mcoberturas0).into(I1);
                        Picasso.with(actividad).load(R.drawable.mcoberturas1).into(I2);
                    } else if (cardData.getImagenx().getInt("imagenFinal") == 3) {
                        Picasso.with(actividad).load(R.drawable.mformatos0).into(I1);
                        Picasso.with(actividad).load(R.drawable.mformatos1).into(I2);
                    } else if (cardData.getImagenx().getInt("imagenFinal") == 4) {
                        Picasso.with(actividad).load(R.drawable.mpolizas0).into(I1);
                        Picasso.with(actividad).load(R.drawable.mpolizas1).into(I2);
                    }else if (cardData.getImagenx().getInt("imagenFinal") == 5) {
                        Picasso.with(actividad).load(R.drawable.mtramites0).into(I1);
                        Picasso.with(actividad).load(R.drawable.mtramites1).into(I2);
                    }  else if (cardData.getImagenx().getInt("imagenFinal") == 10) {
                        Picasso.with(actividad).load(R.drawable.mcertificado0).into(I1);
                        Picasso.with(actividad).load(R.drawable.mcertificado1).into(I2);
                    }
                } else {
                    File ima = FMR.SUPERRUTA("/" + cardData.getImagenx().getString("imagenFinal"), true);
                    Picasso.with(actividad).load(ima).into(I3);
                    I1.setVisibility(View.GONE);
                    I2.setVisibility(View.GONE);
                }
                // The tints are applied in both branches. A JSONException skips them and the click
                // wiring still runs.
                Utils.personaliza(I2,null,null,null,actividad,Constants.CPRIMARIO);
                Utils.personaliza(I1,null,null,null,actividad,Constants.CSECUNDARIO);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("imagenes",e.toString());
            }
            // A tap on the title is forwarded to the whole card, so both targets route the same
            // way.
            A.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LLTODO.callOnClick();
                }
            });
            LLTODO.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Routes by module number, using the same mapping as manejaClickmenuderecho.
                    // Here 100 also opens the card's URL in an external viewer, and unlisted
                    // numbers do nothing.
                    if(cardData.getModulo()==2)
                        GO(cardData.getHeadTitle(),"Table1x");
                    else if(cardData.getModulo()==3)
                        GO(cardData.getHeadTitle(),"Table4x");
                    else if(cardData.getModulo()==4)
                        GO(cardData.getHeadTitle(),"Table5x");
                    else if(cardData.getModulo()==5) {
                        titulonoti = cardData.getHeadTitle();
                        iniciaTramites();
                    }
                    else if(cardData.getModulo()==6)
                        GO(cardData.getHeadTitle(),"Table3x");
                    else if(cardData.getModulo()==7){
                        titulonoti = cardData.getHeadTitle();
                        LL_NOTIFICACIONES.callOnClick();
                    }
                    else if(cardData.getModulo()==10){
                        Intent i = new Intent(actividad, CertificadosActivity.class);
                        i.putExtra("titulo", cardData.getHeadTitle());
                        actividad.startActivity(i);
                    }
                    else if(cardData.getModulo()==100){
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(cardData.getHeadURL()));
                        actividad.startActivity(browserIntent);
                    }
                }

            });

        }

    };
    // Card size is 66% of the screen width and 45% of the height, using integer arithmetic. On a
    // 1080×1920 screen that gives 1080*66/100 = 712 and 1920*45/100 = 864.
    Display display = this.getWindowManager().getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);
    int xy=((size.x)*66)/100;
    int yx=((size.y)*45)/100;
    ecPagerView = findViewById(R.id.ec_pager_element);
    ecPagerView.setAttributes(xy, yx, 1);
    ecPagerView.setPagerViewAdapter(pagerViewAdapter);
    ecPagerView.setBackgroundSwitcherView((ECBackgroundSwitcherView)findViewById(R.id.ec_bg_switcher_element));


//items count view initialized
    final ItemsCountView itemsCountView = findViewById(R.id.items_count_view);
    // Keeps the position counter in step with the pager while cards scroll.
    ecPagerView.setOnCardSelectedListener(new ECPagerView.OnCardSelectedListener() {
        @Override
        public void cardSelected(int selectedPosition, int scrolledOffset, int totalOffset) {
            itemsCountView.update(selectedPosition, scrolledOffset, totalOffset);
        }
    });
}
private void initHmenu(){
    final JSONArray todo = new JSONArray();
    JSONArray todo2 = new JSONArray();
    try {
        // If the stored list does not parse, Tarjetashome keeps its earlier value, which is empty
        // on a fresh instance.
        Tarjetashome= new JSONArray(ULO.geter("nmenu","[]"));
    }catch (JSONException e){
        e.printStackTrace();
    }
    for(int x=0;x<Tarjetashome.length();x++){
        try {
            JSONObject objeto=Tarjetashome.getJSONObject(x);
            // The menux2 objects are changed in place to menu3x, so Tarjetashome sees the change
            // too. That is why initMenuLateral's "menux" filter no longer picks them, and only its
            // enlaceID rule can.
            if(objeto.getString("tipotimeline").equals("menux2")) {
                objeto.put("tipotimeline", "menu3x");
                objeto.put("titulo", objeto.getString("titulo"));
                todo2.put(objeto);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    JSONObject objeto=new JSONObject();
    if (todo2.length()>0){
        for(int x=0;x<todo2.length();x++){
            try {
                JSONObject enlace=todo2.getJSONObject(x);
                if( enlace.getString("enlaceID").equals("1")) {
                    objeto.put("tipotimeline", "menux2");
                    objeto.put("accion", "links");
                    objeto.put("url", enlace.getString("url"));
                    objeto.put("icono", enlace.getString("icono"));
                    objeto.put("abrirConNavegador", enlace.getString("abrirConNavegador"));
                    objeto.put("titulo", enlace.getString("titulo"));
                    todo.put(objeto);
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }
        LV_contentLINKS = findViewById(R.id.LV_contentLINKS);
    CMLINKS= new ContentManager(LV_contentLINKS, getApplicationContext(), null, actividad, new RunnerActivitie(actividad), null);
    // The horizontal links list starts empty. It is filled only by the BOTON_B response when the
    // server marks the principal button visible.
    CMLINKS.Clear();
    // A strip item needs both abrirConNavegador and url. RA.RunWeb receives the URL, the value 1,
    // the whole item as JSON and this activity.
    LV_contentLINKS.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //Id del item seleccionado
            final JSONObject datos2 = (JSONObject) LV_contentLINKS.getAdapter().getItem(position);
            if(datos2.has("abrirConNavegador")&&datos2.has("url")) {
                try {
                    if (datos2.getString("abrirConNavegador").equals("true")) {
                        RA.RunWeb(datos2.getString("url"), 1, datos2.toString(), LocktonActivity.this);
                    } else {
                        RA.RunWeb(datos2.getString("url"), 1, datos2.toString(), LocktonActivity.this);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

        }
    });
    LV_content3 = findViewById(R.id.LV_generica3);




    // Hidden at start. It is shown only by code that makes it visible, and each drawer close hides
    // it again.
    LV_content3.setVisibility(View.GONE);
    CM3 = new ContentManager(LV_content3, getApplicationContext(), null, actividad, new RunnerActivitie(actividad), null);

    CM3.Clear();
    CM3.setData(todo2.toString());
    CM3.Run();
    LV_content3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //Id del item seleccionado
            final JSONObject datos2 = (JSONObject) LV_content3.getAdapter().getItem(position);
            if(datos2.has("abrirConNavegador")&&datos2.has("url")) {
                try {
                    // Link 7 is handled as a screen of its own: it opens CertificadosActivity with
                    // the link title instead of a web view.
                    if(datos2.getString("enlaceID").equals("7")){
                        Intent i = new Intent(actividad, CertificadosActivity.class);
                        i.putExtra("titulo", datos2.getString("titulo"));
                        actividad.startActivity(i);
                    }else{
                        if (datos2.getString("abrirConNavegador").equals("true")) {
                            RA.RunWeb(datos2.getString("url"), 1, datos2.toString(), LocktonActivity.this);
                        } else {
                            RA.RunWeb(datos2.getString("url"), 1, datos2.toString(), LocktonActivity.this);
                        }
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

        }
    });



}
private void init_components(){

    IV_LOGOP = findViewById(R.id.IV_LOGOP);
    // The logo file name is read from stored preferences. onRestart and the SUPERDESCARGA reply
    // reload it after a download.
    Picasso.with(actividad).load(FMR.SUPERRUTA("/"+ULL.geter("logoEmpresa2",""), true)).into(IV_LOGOP);
    IRRR = new InternetResources(actividad, this);
    IRRR2 = new InternetResources(actividad, this);
    IR_REMOVE = new InternetResources(actividad, this);
    IR_MODULO = new InternetResources(actividad, this);
    IR_BOTTON = new InternetResources(actividad, this);
    IR_IDIOMA = new InternetResources(actividad, this);
    FB1 = new FireBase(actividad, IRRR);
    FB2 = new FireBase(actividad, IR_REMOVE);
    /*Pedir configuracion*/
    try {
        // Parse failure falls back to an empty configuration, so JG_CONF always holds an object.
        JCONFIGURACION = new JSONObject(ULL.GetPERSONALIZACION_BOTONES());
        JG_CONF.setJson(JCONFIGURACION);
    } catch (JSONException e) {
        JG_CONF.setJson(new JSONObject());
        e.printStackTrace();
    }
    /*Captura valores default*/
    DATA_BOTON = new JSONObject();
    IV_REFRESH = findViewById(R.id.IV_REFRESH);
    LL_REFRESH = findViewById(R.id.LL_REFRESH);
    LL_R = findViewById(R.id.LL_R);


    Utils.personaliza(LL_R,null,actividad,Constants.CPRIMARIO);


    Utils.personaliza(IV_REFRESH,null,null,null,actividad,Constants.CPRINCIPALFUENTE);
    // The refresh button re-authenticates. It first checks connectivity and hides the keyboard. On
    // Marshmallow and later it requests storage permission, unless the permission is granted or a
    // permanent refusal was stored. Otherwise it goes straight to intentLogin.
    IV_REFRESH.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(Utils.checarConexion(actividad)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                if (Permisos.IsMarshmallow()) {
                    if (!Permisos.Permitido(Manifest.permission.WRITE_EXTERNAL_STORAGE) && ULO.get_NoEscritura() == 0) {
                        Permisos.DIRECT_permiso(Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_PERMISSION);
                    } else {
                        intentLogin();
                    }
                } else {
                    intentLogin();
                }
            }else{
                Alertas.Internet(actividad, actividad.getString(R.string.ERROR), actividad.getString(R.string.nointernet_login),false);
            }

        }
    });
    // Default "x" means a missing key never triggers this. On a fresh install the block below
    // stores "0" and refreshes, and this block loads the language on the following launch.
    if(ULO.geter("UPDATE2021_X_IDIOMA","x").equals("0")) {
        ULO.seter("UPDATE2021_X_IDIOMA","1");
        CARGAIDIOMA();//carga idioma por primera vez
    }
    // Only one of the two refresh triggers fires per launch. The migration path also arms the
    // language reload, and the else path refreshes once, keyed by refrescaC.
    if(ULO.geter("UPDATE2021_X","0").equals("0")) {
        ULO.seter("UPDATE2021_X","1");
        ULO.seter("UPDATE2021_X_IDIOMA","0");
        IV_REFRESH.callOnClick();
    }
    else {
        if (ULO.geter("refrescaC", "0").equals("0")) {
            ULO.seter("refrescaC", "1");
            IV_REFRESH.callOnClick();
        }
    }
    // Replaces the DataBase made in onCreate with one on the application context. The GetData
    // results below are not kept.
    DB = new DataBase(getApplicationContext());
    RA=new RunnerActivitie(actividad);
    DB.GetData("Table1x");
    DB.GetData("Table3x");
    DB.GetData("Table4x");
}
/**
 * Re-authenticates with stored credentials. The user is sent as prefix, hyphen, user, for example
 * "AB" and "jdoe" give "AB-jdoe". The reply under LOGIN stores the new tokens.
 */
private void intentLogin() {
    if (!proceso) {
        JSONObject usuario = new JSONObject();
        HashMap<String, String> myheader = new HashMap<String, String>();
        try {
            usuario.put("prefixAndUser", ULL.GETprefijo() + "-" + ULL.GETusuarios());
            usuario.put("password", ULL.GETcontra());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        myheader.put("accept", "application/json");
        // The dialog is shown for this call because it is started by the user's refresh tap.
        IRRR.showdialog = true;
        FB1.Authenticate(usuario);
    } else {
        proceso = true;
    }

}//intenLogin

private void sendRequest_log1() {
    intentLogin();
}
private void loadmenu(boolean mostrardialogo) {
    HashMap<String, String> myheader = new HashMap<String, String>();
    myheader.put("accept", "application/json");
    // The bearer token is the stored AT_ value, last written by a LOGIN or REFRESH reply.
    myheader.put("Authorization", "Bearer " + ULO.geter("AT_", ""));
    IR_MODULO.showdialog = mostrardialogo;
    // Fetches modules without data. The reply under MODULOS rebuilds the menu and restarts the
    // activity.
    IR_MODULO.JSONREQUEST_SSL(Utils.MURL(actividad,R.string.modulos)+"?incluirDatos=false",myheader, null, Request.Method.GET, Constants.MODULOS,false);
}
/**
 * Handles two item shapes. Items with moduloID route by module. All others are links or the fixed
 * drawer entries.
 */
private void manejaClickmenuderecho(JSONObject datos2){
    Log.e("manejaClickmenuderecho",datos2.toString());
    if(datos2.has("moduloID")){
        try {
            // getString also returns numeric moduloID values as text, so 2 and "2" both match
            // here.
            if(datos2.getString("moduloID").equals("2"))
                GO(datos2.getString("nombre"),"Table1x");
            else if(datos2.getString("moduloID").equals("3")) {
                GO(datos2.getString("nombre"), "Table4x");
            }else if(datos2.getString("moduloID").equals("4")) {
                GO(datos2.getString("nombre"), "Table5x");
            }else if(datos2.getString("moduloID").equals("5")){
                titulonoti = datos2.getString("nombre");
                iniciaTramites();
            }else if(datos2.getString("moduloID").equals("6")) {
                GO(datos2.getString("nombre"), "Table3x");
            }else if(datos2.getString("moduloID").equals("7")){
                titulonoti = datos2.getString("nombre");
                LL_NOTIFICACIONES.callOnClick();
            }else if(datos2.getString("moduloID").equals("10")){
                Intent i = new Intent(actividad, CertificadosActivity.class);
                i.putExtra("titulo", datos2.getString("nombre"));
                startActivity(i);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }else{
        // A link item usually has no accion. The block below then throws on getString("accion"),
        // and the catch swallows it, so the link opens only once.
        if(datos2.has("abrirConNavegador")&&datos2.has("url")) {
            try {
                if(datos2.getString("enlaceID").equals("7")){
                    Intent i = new Intent(actividad, CertificadosActivity.class);
                    i.putExtra("titulo", datos2.getString("titulo"));
                    startActivity(i);
                }else{
                    if (datos2.getString("abrirConNavegador").equals("true")) {
                        RA.RunWeb(datos2.getString("url"), 1, datos2.toString(), this);
                    } else {
                        RA.RunWeb(datos2.getString("url"), 1, datos2.toString(), this);
                    }
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        try {
            // menu4x is the fixed notifications entry. The other fixed entries are dispatched by
            // their accion code.
            if (datos2.getString("tipotimeline").equals("menu4x")) {
                LL_NOTIFICACIONES.callOnClick();
            } else {
                Intent INT;
                if (datos2.getString("accion").equals("AD")) {
                    INT = new Intent(actividad, acercaActivity.class);
                    startActivity(INT);

                }else if (datos2.getString("accion").equals("AP")) {
                    // The privacy entry opens the bundled Terminos.pdf in the PDF viewer, passing
                    // the extras the viewer reads.
                    Intent i = new Intent(actividad, pdfviewActivity.class);
                    i.setFlags( Intent .FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("pdf", "Terminos.pdf");
                    i.putExtra("pdf_android", "Terminos.pdf");
                    i.putExtra("noshare", "no");
                    i.putExtra("tipo", "pdf");
                    actividad.startActivity(i);
                }//AP
                else if (datos2.getString("accion").equals("CI")) {
                    // The language dialog reports back through IR_IDIOMA, whose listener is this
                    // activity.
                    IDIO.DialogoIdioma(IR_IDIOMA);
                } else if (datos2.getString("accion").equals("cc")){
                    INT = new Intent(actividad, resetPasswordActivity.class);
                    INT.putExtra("firmado", "1");
                    startActivity(INT);
                }
            }
        }catch (Exception e){

        }
    }
}
/**
 * The central opener for list screens. The table name picks which stored data GenericaActivity
 * shows, for example Table1x for module 2.
 */
private void GO(String titulo,String tabla){
    Intent INT = new Intent(actividad,GenericaActivity.class);
    INT.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
    INT.putExtra("titulo",titulo);
    INT.putExtra("tabla",tabla);
    actividad.startActivity(INT);
}

@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // 777 is the result code checked here. All stored notes then replace the drawer rows in CM.
    if(resultCode==777){
        // Refrescar notas
        JSONArray datitas = DB.GetData("notas");
        CM.Clear();
        CM.setData(datitas.toString());
        CM.Run();
    }
}
@Override
public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // As on the login screen: a refusal for good (always so from Android 11) is remembered in
    // noWRITE, and the refresh then runs, as it does once the permission is granted.
    if (requestCode == REQUEST_PERMISSION && grantResults.length > 0) {
        if (grantResults[0] == PackageManager.PERMISSION_DENIED && !shouldShowRequestPermissionRationale(permissions[0]))
            ULO.set_NoEscritura(1);
        // If the permission was granted, or permanently refused, the refresh is retried. A refusal
        // that can still be asked again does nothing, and the user can tap refresh again.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED || ULO.get_NoEscritura() == 1)
            IV_REFRESH.callOnClick();
    }
}
@Override
public void onPostResume() {
    super.onPostResume();
    // Runs on every resume, so the badge follows notifications read on other screens.
    NOTIFICACION_N();
    if(tabla.equals("notas")){
        // Notes are filtered by the user id stored in the LocktonUser preferences, which is "0"
        // when missing.
        JSONArray datitas=DB.GetDatabyCondition("notas", "iduser='" + getApplicationContext().getSharedPreferences("LocktonUser", Context.MODE_PRIVATE).getString("id_us", "0") + "'");
        CM.Clear();
        CM.setData(datitas.toString());
        CM.Run();
    }
    // A language change elsewhere sets this flag. The flag is cleared before the restart so the
    // new instance does not restart again, and the restart rebuilds every label in the new
    // language.
    if(ULO.geter("recargaidioma","0").equals("1")){
        FB2.BITACORA(R.string.TB_INFORMACION,R.string.TB_M_GENERAL,R.string.TB_P_INI,"Cambio de idioma","");
        ULO.seter("recargaidioma","0");
        finish();
        startActivity(getIntent());
    }
}

/**
 * Fetches the translation table for the device language. The reply under IDIOMAS is parsed by
 * IDIOMA_ASYNC, which then starts the refresh chain.
 */
public void CARGAIDIOMA(){
    HashMap<String, String> myheader = new HashMap<String, String>();
    myheader.put("accept", "text/plain");
    // A fresh instance with dialog and alert visible. init_components creates IR_BOTTON again
    // later, so this one is used only for this request.
    IR_BOTTON = new InternetResources(actividad, this);
    IR_BOTTON.showdialog = true;
    IR_BOTTON.ShowAlert = true;
    // The device language becomes the selected and saved language before the request. The table
    // arrives as plain text under code IDIOMAS.
    IDIO.idiomaselecionado = IDIO.getLenguage();
    IDIO.saveIDIOMA(IDIO.getLenguage());
    IR_BOTTON.JSONREQUEST_SSL(Utils.MURL(actividad,R.string.idioma) + IDIO.getLenguage(), myheader, new JSONObject(), Request.Method.GET, Constants.IDIOMAS,false);
}
@Override
public void onResponse(JSONObject jobject, int RC) {
    // interprete wraps the reply so fields under a section such as "result" can be read by name
    // with getResult.
    interprete IN = new interprete(jobject);
    if (RC == Constants.ACTIVO) {
        String success = "";
        try {
            success = jobject.getString("success");

        } catch (Exception e) {
            success = "";
        }
        if (success.equals("true")) {
            if(IN.getResult("result","activo").equals("true")) {
                //VERIFICAR ACTUALIZACION AQUI
                int bemobile=1,servidor=0;
                try {
                    // Versions are compared segment by segment as integers, a missing segment
                    // reading 0: "2.10" is newer than "2.9". A parse failure leaves servidor no
                    // greater than bemobile, so no update prompt is shown.
                    String[] app = actividad.getString(R.string.app_vt).split("\\."), srv = IN.getResult("result", "versionBemobile").split("\\.");
                    // The loop stops at the first differing segment. For example, app "3.0.1"
                    // against server "3" compares 3=3 and 0=0, then server 0 against app 1, so no
                    // prompt is shown.
                    for (int v = bemobile = servidor = 0; v < Math.max(app.length, srv.length) && servidor == bemobile; v++) {
                        servidor = v < srv.length ? Integer.parseInt(srv[v]) : 0;
                        bemobile = v < app.length ? Integer.parseInt(app[v]) : 0;
                    }
                } catch (Exception e) {
                }
                // The prompt appears at most once per calendar day. The yyyy-MM-dd date of the
                // last prompt is stored in hoyactualizar and compared with today.
                if(servidor>bemobile){
                    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    String fechauno=sdf2.format(new Date());
                    if(!ULO.geter("hoyactualizar","").equals(fechauno)) {
                        Alertas.Actualizar(actividad,this);
                        ULO.seter("hoyactualizar",fechauno);
                    }
                }

            }else{
                //Informar al usuario que su cuenta no esta activa
                FB2.BITACORA(R.string.TB_ADVERTENCIAN,R.string.TB_M_GENERAL,R.string.TB_P_INI,"Usuario No Activo","");
                // The account is inactive. The event is logged and the deactivated-account alert
                // is shown.
                Alertas.CuentaDesactivada(actividad,this);
            }


        } else {
            FB2.BITACORA(R.string.TB_ADVERTENCIAN,R.string.TB_M_GENERAL,R.string.TB_P_INI,"Usuario No Activo","");
            Alertas.CuentaDesactivada(actividad,this);
        }

    } else if(RC==Constants.SUPERDESCARGA) {
        // Each downloaded file is handed to FMR and iniciaDescarga is called again. The logo is
        // reloaded because its stored file may have just arrived.
        FMR.ProcesaArchivo(jobject, false);
        FMR.iniciaDescarga();
        Picasso.with(actividad).load(FMR.SUPERRUTA("/"+ULL.geter("logoEmpresa2",""), true)).into(IV_LOGOP);
    }


    else if (RC == Constants.IDIOMAS) {
        // The dialog must be assigned before the task runs, because onPreExecute shows this field.
        dialogo= Utils.returnDialog(actividad);
        FB2.BITACORA(R.string.TB_INFORMACION,R.string.TB_M_GENERAL,R.string.TB_P_INI,"Cambio de idioma","");
        new IDIOMA_ASYNC().execute(jobject);
    }
    else if (RC == Constants.REFRESH) {
        try {
            // Tokens are stored only when success is "true" and both tokens are non-empty. A
            // partial reply keeps the old pair.
            if(jobject.has("success")&&jobject.getString("success").equals("true")&&!IN.getResult("result", "accessToken").equals("") && !IN.getResult("result", "refreshToken").equals("")){
                ULO.seter("AT_", IN.getResult("result", "accessToken"));
                ULO.seter("RT_", IN.getResult("result", "refreshToken"));
            }
        } catch (Exception e) {
        }
        // Inside the language chain this goes on to loadmenu, whose MODULOS reply restarts the
        // activity. The new instance starts with cargamoulo false, which ends the chain.
        if(cargamoulo)
            loadmenu(true);

    }
    else if (RC == 9090) {
        // First step of the language-change chain: refreshes the session with the newly chosen
        // language, answered under code REFRESH.
        if(cargamoulo)
            refreshidioma();
    }


    else if (RC == Constants.MODULOSLOGIN) {
        FB2.BITACORA(R.string.TB_INFORMACION,R.string.TB_M_GENERAL,R.string.TB_P_INI,"Sincronización de datos","");
        Log.e("modulos", jobject.toString());
        // The full module data is handed to the file manager, which stores it.
        FMR.ProcesaDatos(jobject, false,false);
    }

    else if (RC == Constants.LOGIN) {

        // All four values are stored before the branch, so GOLOGIN and sendRequest2 both see the
        // fresh state.
        ULO.seter("AT_", IN.getResult("result", "accessToken"));
        ULO.seter("RT_", IN.getResult("result", "refreshToken"));
        ULO.seter("UI_", IN.getResult("result", "userID"));
        ULO.seter("CPR_", IN.getResult("result", "changePasswordRequired"));

        // If a password change is required, the session is ended and the user goes back to the
        // login screen. Otherwise the modules are fetched with their data.
        if(ULO.geter("CPR_","").equals("true")){
            GOLOGIN();
        }else
            sendRequest2();
    } else if (RC == Constants.ESTILOS) {
        String success = "";
        try {
            success = jobject.getString("success");

        } catch (Exception e) {
            success = "";
        }
        if (success.equals("true")) {
            DataBase db=new DataBase(actividad);
            // HAYLOGO records whether the server sent a logo URL, "si" when it did and "no" when
            // it was empty.
            ULL.seter("logoEmpresaURL", IN.getResult("result", "logoEmpresaURL"));
            if(IN.getResult("result","logoEmpresaURL").equals(""))
                ULL.seter("HAYLOGO","no");
            else
                ULL.seter("HAYLOGO","si");
            // The activity restarts on top of itself with CLEAR_TOP and the "descarga" extra, and
            // terms acceptance is recorded before this instance finishes.
            Intent INT = new Intent(getApplicationContext(), LocktonActivity.class);
            INT.putExtra("descarga", "si");
            INT.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(INT);
            ULL.set_AceptoTerminos(1);
            finish();
        }

    }else if (RC == Constants.SALIR) {
        FB1.salir();
    }
    else if (RC == Constants.MODULOS) {


            try {
                // The new menu is stored and the activity restarts, so every view is rebuilt from
                // the stored preferences.
                Utils.ProcesaMenu(jobject.getString("result"),actividad);
                finish();
                startActivity(getIntent());
            } catch (JSONException e) {
                e.printStackTrace();
            }

    }else if (RC == Constants.NOTIFICACIONES_NUM) {
        String success2="";
        try {
            success2 = jobject.getString("success");

        } catch (Exception e) {
            success2 = "";
        }
        if (success2.equals("true")) {
            try {
                // The result text becomes the badge and is cached in numoti for the next start.
                // Any failure or unsuccessful reply sets both to "0".
                LV_notifica1.setText(jobject.getString("result"));

                ULO.seter("numoti",jobject.getString("result"));


            } catch (Exception e) {
                LV_notifica1.setText("0");
                ULO.seter("numoti","0");
            }


        } else {
            LV_notifica1.setText("0");
            ULO.seter("numoti","0");
        }
        // Tells the drawer adapter to redraw its rows after the count changes.
        CM.Scontrolador.notifyDataSetChanged();
    }else if(RC==Constants.BOTON_B) {
        // recibir el boton
        String success = "";
        try {
            success = jobject.getString("success");

        } catch (Exception e) {
            // A reply without a success field leaves the links strip and DATA_BOTON unchanged.
            return;
        }
        if (success.equals("true")) {
            try {
                JSONObject petricion = jobject.getJSONObject("result");
                if (petricion.getString("visible").equals("true")) {
                    // guardarlo
                    fileManajer FM = new fileManajer(actividad, IR_FILE);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
                    String horayfecha = sdf.format(new Date());
                    // The logo is saved under "hpx" plus a yyyyMMdd_HHmmss timestamp plus ".png".
                    // The new item's icono field refers to that file.
                    String nombrearchivo = "hpx" + horayfecha + ".png";
                    FM.guardaArchivo(nombrearchivo, petricion.getString("logo"));
                    DATA_BOTON.put("url", petricion.getString("url"));
                    DATA_BOTON.put("esURLExterna", petricion.getString("esURLExterna"));
                    DATA_BOTON.put("tipotimeline", "menux2");
                    DATA_BOTON.put("icono", nombrearchivo);
                    DATA_BOTON.put("abrirConNavegador", "true");
                    DATA_BOTON.put("titulo", petricion.getString("texto"));
                    // The button becomes the only entry in the links strip. Its abrirConNavegador
                    // is always "true", and the strip's tap handler passes it to RA.RunWeb.
                    CMLINKS.setData("["+DATA_BOTON.toString()+"]");
                    CMLINKS.Run();
                    // activar el boton
                } else {
                    // When the server hides the button, only DATA_BOTON is reset. The strip keeps
                    // whatever it already shows.
                    DATA_BOTON = new JSONObject();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

}
/**
 * Parses the downloaded language table off the main thread. The dialog from the IDIOMAS branch is
 * shown before and dismissed after the work. On completion it sets cargamoulo, so the following
 * 9090 and REFRESH responses chain into the token refresh and then the menu reload.
 */
private class IDIOMA_ASYNC extends AsyncTask<JSONObject, Integer, Void> {
    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // Shows the dialog created in the IDIOMAS branch before this task started.
        dialogo.show();
    }

    @Override
    public Void doInBackground(JSONObject... params) {
        try {
            // Runs off the main thread. A missing result array is only logged, and onPostExecute
            // still continues the chain.
            IDIO.procesaidioma(params[0].getJSONArray("result"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        dialogo.dismiss();
        // Must be set before Authenticate_INICIAL runs, because the 9090 and REFRESH branches only
        // continue the chain while this flag is true.
        cargamoulo=true;
        // Starts the initial authentication, whose 9090 reply triggers refreshidioma.
        FB2.Authenticate_INICIAL(new JSONObject());

    }
}
private void GOLOGIN(){

    // The stored session is cleared first. CLEAR_TOP and finish then leave only the login screen.
    ULL.kill_session();
    Intent INT = new Intent(getApplicationContext(),LoginPrefijoActivity.class);
    INT.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(INT);
    finish();

}
private void refreshidioma() {
    JSONObject usuario = new JSONObject();
    try {
        usuario.put("refreshToken",  ULO.geter("RT_", ""));
        // The current language is sent so the renewed session uses it.
        usuario.put("language", IDIO.QueIdioma());
    } catch (JSONException e) {
        e.printStackTrace();
    }
    HashMap<String, String> myheader = new HashMap<String, String>();
    myheader.put("accept", "application/json");
    IRRR.showdialog = true;
    // The session is renewed with the stored refresh token and current language. New tokens come
    // back under REFRESH.
    IRRR.JSONREQUEST_SSL(Utils.MURL(actividad,R.string.RefreshToken), myheader, usuario, Request.Method.POST, Constants.REFRESH,false);

}
@Override
public void onERROR(JSONObject jobject, int RC) {
    if (RC == Constants.LOGIN) {
        String datos1 = "";
        try {
            // The error field may hold a JSON string with a message. For example, {"message":"Bad
            // credentials"} shows "Bad credentials". Text that is not JSON fails to parse and
            // leaves datos1 empty, which shows the generic translated message. An empty error
            // becomes "xxx" and is shown as it is.
            datos1 = jobject.optString("error");
            if (datos1.length() > 0) {
                JSONObject datos2 = new JSONObject(datos1);
                datos1 = datos2.optString("message");
            } else {
                datos1 = "xxx";
            }

        } catch (Exception e) {
            datos1 = "";
        }
        if(!datos1.equals(""))
            Alertas.Errror(actividad, IDIO.Traduce(R.string.ERROR), datos1,false);
        else
            Alertas.Errror(actividad, IDIO.Traduce(R.string.ERROR), IDIO.Traduce(R.string.Error_Success_stage),false);
    } else if (RC == Constants.ESTILOS) {
        // Without styles the stored defaults are written: no logo and a fixed stripe colour.
        ULL.seter("logoEmpresa", "no");
        ULL.seter("franjaColorVertical", "#255aa5");
        ULL.seter("HAYLOGO", "no");
    }else if (RC == Constants.SALIR) {
        FB1.salir();
    }else if (RC == Constants.ACTIVO) {
    }else if (RC == Constants.MODULOS) {
    }else if (RC == Constants.NOTIFICACIONES_NUM) {
    }else if (RC == Constants.SUPERDESCARGA) {

        // A failed download is processed as an empty reply and iniciaDescarga is called again, as
        // on success.
        FMR.ProcesaArchivo(new JSONObject(), false);
        FMR.iniciaDescarga();
    }

}

public void NOTIFICACION_N() {
    HashMap<String, String> head = new HashMap<String, String>();
    head.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
    head.put("Authorization", "Bearer " + ULL.geter("AT_", ""));
    // A new resource per call, so the silent settings never affect the shared instances.
    InternetResources IR = new InternetResources(actividad, this);
    IR.showdialog = false;
    IR.ShowAlert = false;

    // The response arrives under code NOTIFICACIONES_NUM and updates the badge. No dialog or alert is shown,
    // because this runs on every resume.
    IR.JSONREQUEST_SSL(Utils.MURL(actividad,R.string.ObtenerNotificacionesUsuarioN) +"ANDROID/2", head, new JSONObject(), Request.Method.GET, Constants.NOTIFICACIONES_NUM,false);
}

@Override
public void onStop() {
    // The drawer is closed before the screen stops, so it is not shown open on return.
    if (drawer.isDrawerOpen(Gravity.RIGHT)) {
        drawer.closeDrawer(Gravity.RIGHT);
    }
    super.onStop();
}

@Override
public void onResume() {
    super.onResume();
}

@Override
public void onRestart() {
    // A pending notification refresh forces full re-authentication. Otherwise the account is
    // checked again and the logo reloaded.
    if(ULO.geter("notirefresh","0").equals("1")){
        ULO.seter("notirefresh","0");
        IV_REFRESH.callOnClick();
    }else {
        validateUser(1);
        Picasso.with(actividad).load(FMR.SUPERRUTA("/" + ULL.geter("logoEmpresa2", ""), true)).into(IV_LOGOP);
    }
    super.onRestart();
}
private void iniciaTramites(){
    // The connection is checked first. Without one, a translated alert is shown and no screen
    // opens.
    if(Utils.checarConexion(actividad)) {
        Intent i = new Intent(actividad, TramitesActivity.class);
        i.putExtra("titulo", titulonoti);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        actividad.startActivity(i);
    }else
        Alertas.Internet(actividad, IDIO.Traduce(R.string.Alerta), IDIO.Traduce(R.string.nointernet_login),false);
}
private void iniciaNotificaciones() {
    Intent i = new Intent(actividad, NotificacionesActivity.class);
    i.putExtra("titulo", IDIO.Traduce(R.string.notificaciones));
    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    actividad.startActivity(i);
}
private void NOTIFICA_VISTA(String texto) {
    InternetResources IR = new InternetResources(actividad, this);
    // The viewed mark is sent through a FireBase object on its own InternetResources, so it uses
    // none of the shared instances.
    FireBase FB = new FireBase(actividad, IR);
    FB.NOTIFICACION_VISTA(texto, "false");
}
private void BOTON(String texto) {
    HashMap<String, String> myheader = new HashMap<String, String>();
    // The argument is both added to the URL and used to pick headers. Only "false" sends the
    // bearer token, and onCreate always passes "false". The reply arrives under BOTON_B.
    if (texto.equals("false")) {
        myheader.put("accept", "application/json");
        myheader.put("Authorization", "Bearer " + ULO.geter("AT_", ""));
    }
    IR_BOTTON.showdialog = false;
    IR_BOTTON.ShowAlert = false;

    IR_BOTTON.JSONREQUEST_SSL(Utils.MURL(actividad,R.string.GetPrincipalLink) + texto, myheader, new JSONObject(), Request.Method.GET, Constants.BOTON_B,false);
}
private void validateUser(int xd) {
    // Only mode 1 does anything. The device details are collected first, and the push token is
    // added once Firebase delivers it.
    if (xd == 1) {
        final JSONObject datos = (new FireBase(actividad, IRRR)).getDeviceName();
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        // If the token request fails, nothing is sent and no ACTIVO check happens
                        // on this pass.
                        if (task.isSuccessful()) {
                            String token = task.getResult().getToken();
                            try {
                                datos.put("tokenPushNotification", token);
                                // The device token field is the push token with "__" appended.
                                datos.put("tokenDevice", token+"__");
                                HashMap<String, String> myheader = new HashMap<String, String>();
                                myheader.put("accept", "application/json");
                                myheader.put("Authorization", "Bearer " + ULL.geter("AT_", ""));
                                IRRR.showdialog = false;
                                IRRR.ShowAlert = false;
                                // Sent silently; the reply under code ACTIVO drives the
                                // active-account and update checks.
                                IRRR.JSONREQUEST_SSL(Utils.MURL(actividad,R.string.EstaActivo), myheader, datos, Request.Method.POST, Constants.ACTIVO,false);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

    }

}
public void sendRequest_logOut() {
    // A FireBase on IRRR2 performs the logout, and the logout is logged through FB2 before it
    // starts.
    FireBase FB = new FireBase(actividad, IRRR2);
    FB2.BITACORA(R.string.TB_INFORMACION,R.string.TB_M_GENERAL,R.string.TB_P_INI,"Cierre de sesión","");
    FB.LogOut();
}
private void sendRequest2() {
    HashMap<String, String> myheader = new HashMap<String, String>();
    myheader.put("accept", "application/json");
    // The access token is read from the stored AT_ key that the LOGIN branch has just written.
    myheader.put("Authorization", "Bearer " + ULO.geter("AT_", ""));
    IRRR.showdialog = true;
    // Fetches modules with their data. The reply under MODULOSLOGIN is handed to the file manager for
    // storage.
    IRRR.JSONREQUEST_SSL(Utils.MURL(actividad,R.string.modulos)+"?incluirDatos=true", myheader, null, Request.Method.GET, Constants.MODULOSLOGIN,false);
}

}//clas
