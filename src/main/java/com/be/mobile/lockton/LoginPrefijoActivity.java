/*
 * Runs the login screen: it resets session preferences, creates a notification channel, prepares
 * the idiomas helper and plays a staged entrance animation. Startup either downloads language
 * strings first (CARGAIDIOMA, then IDIOMA_ASYNC) or skips straight ahead; both paths end in
 * Firebase_action and BOTON, which asks the server for an optional extra button. Every
 * InternetResources instance here reports to this activity, so onResponse and onERROR branch on
 * the request type constant. A login press checks the fields and storage permission, authenticates
 * through FireBase, stores the returned tokens, then requests modules or opens the password reset
 * screen. A terms reply opens the privacy screen, and its result either saves the credentials and
 * opens the main activity or tears the session down.
 */
package com.be.mobile.lockton;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.be.mobile.lockton.Conections.InternetResources;
import com.be.mobile.lockton.Framework.Alertas;
import com.be.mobile.lockton.Framework.Constants;
import com.be.mobile.lockton.Framework.PermisosMarshallow;
import com.be.mobile.lockton.Framework.UserLog;
import com.be.mobile.lockton.Framework.Utils;
import com.be.mobile.lockton.Framework.fileManajer;
import com.be.mobile.lockton.JRH_Tools.interprete;
import com.be.mobile.lockton.idioma.idiomas;
import com.be.mobile.lockton.widgets.LabelView;
import com.be.mobile.lockton.widgets.LocktonButton2;
import com.be.mobile.lockton.widgets.LocktonEditText;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPrefijoActivity extends AppCompatActivity implements InternetResources.OnListener {
    /**
     * Two UserLog objects, both built on this activity in onCreate; the code writes tokens, topic
     * flags and terms flags through ULO, and the remember-me flag and saved credentials through
     * ULL.
     */
    public UserLog ULL, ULO;
    public LocktonEditText ET_prefijo, ET_Usuario, ET_contrasena;
    public LabelView LB_RECUPERAR, LV_BOTON, LV_RECU, lv_version, LB_CI;
    public LocktonButton2 B_login;
    public ImageView IV_SELECTOR, IV_REALHELP;
    /**
     * Created in Init_components and shared by BOTON and CARGAIDIOMA, so both BOTON_B and IDIOMAS
     * replies come through it; each caller sets its dialog and alert flags before sending.
     */
    public InternetResources IR_BOTTON;
    /**
     * Holds "url" and "esURLExterna" from the last visible BOTON_B reply; it is replaced by an
     * empty object when the server marks the button hidden, so a click then does nothing.
     */
    public JSONObject DATA_BOTON;
    public Activity actividad;
    public idiomas IDIO;
    public ProgressDialog dialogo;
    public LinearLayout constraintLayout, LL_SELECTOR, LL_V_NOV;
    public InternetResources IRmodulos;
    public PermisosMarshallow Permisos;
    /**
     * IRRR carries the login and module requests with dialog and alerts on, IRRR2 the silent
     * registration calls of Firebase_action, and IRRRBITA the log requests of FB_BITACORA.
     */
    public InternetResources IRRR;
    public InternetResources IRRR2;
    public InternetResources IRRRBITA;
    public FireBase FB_BITACORA;
    /**
     * intentLogin sends only while this is false; onERROR (for MODULOS and 9999999) and a declined
     * terms result set it back to false.
     */
    public boolean proceso = false;
    /**
     * Request code passed to the storage permission request and matched again in
     * onRequestPermissionsResult.
     */
    public int REQUEST_PERMISSION = 199;
    public int MEGABYTE = 1024 * 1024;
    public fileManajer FMR;

    /**
     * Language code waiting to be saved; CARGAIDIOMA fills it, and IDIOMA_ASYNC saves and clears
     * it once the downloaded table has been processed.
     */
    public String miidioma = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // FLAG_SECURE is set before the content view, so the window is shown as secure from the
        // start and its contents are kept out of screenshots and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_prefijo);
        actividad = this;
        IDIO = new idiomas(actividad);
        // The table is created before QueIdioma is consulted below, so the language check reads
        // from an existing store.
        IDIO.creartabla();
        IRRR = new InternetResources(actividad, this);
        IRRRBITA = new InternetResources(actividad, this);
        IRRR2 = new InternetResources(actividad, this);
        ULL = new UserLog(actividad);
        ULO = new UserLog(actividad);
        // These writes run on every creation of the screen: ULL's access token is cleared and
        // ULO's change-password flag and name are reset, so a new login starts from defaults.
        ULO.seter("C_botonPrincipal_Fondo","#0090DF");
        ULL.seter("AT_","");
        dialogo = Utils.returnDialog(actividad);
        // fileManajer is handed IRRR, the same object that carries the login request.
        FMR =new fileManajer(actividad,IRRR);
        FB_BITACORA = new FireBase(actividad,IRRRBITA);
        Utils.Procesacolores(ULL);
        // Makes sure the base directory returned by SUPERRUTA for an empty name exists before any
        // download is attempted.
        FMR.SUPERRUTA("",true).mkdir();
        ULO.seter("UPDATE2021_X","1");
        ULO.seter("puedeCambiarContrasenia","0");
        ULO.seter("supernombre","");
        ULL.seter("refrescaC","1");
        // Must run before the language branch below: BOTON and CARGAIDIOMA use IR_BOTTON, and
        // SETIDIOMA uses the widgets, all of which are assigned inside Init_components.
        Init_components();

        // Notification channels exist only from API 26 on; the channel is created with low
        // importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create channel to show notifications.
            String channelId  = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_LOW));
        }

        // A saved language allows going straight to registration and the button request; otherwise
        // CARGAIDIOMA downloads strings first and IDIOMA_ASYNC.onPostExecute makes the same two
        // calls once it is done.
        if(!IDIO.QueIdioma().equals("")){
            Firebase_action();
            BOTON("true");
        }else{
            CARGAIDIOMA();
        }
        // When launched from a notification, its extras are turned into an alert; "tipo" is
        // remapped so "1" and "3" become "0", "2" becomes "4", and any other value passes through
        // (for example "2" gives {"tipo":"4","idNotificacion":...}). Any exception while building
        // or showing it is caught, so the screen still opens without the alert.
        Intent intent = getIntent();
        if(intent.hasExtra("tipo")){
            try {
                JSONObject JOR = new JSONObject();
                if(intent.getStringExtra("tipo").equals("1")){
                    JOR.put("tipo","0");
                }else if(intent.getStringExtra("tipo").equals("2")){
                    JOR.put("tipo","4");
                }else if(intent.getStringExtra("tipo").equals("3")){
                    JOR.put("tipo","0");
                }else{
                    JOR.put("tipo",intent.getStringExtra("tipo"));
                }
                JOR.put("idNotificacion",intent.getStringExtra("idNotificacion"));
                if(intent.hasExtra("url")){
                    JOR.put("urlnoti",intent.getStringExtra("url"));
                }
                Alertas.NOTIFICACIONES(actividad,intent.getStringExtra("titulo"),intent.getStringExtra("mensaje"),JOR,null);
            } catch (Exception e) {
            }
        }

        // The eye control toggles password visibility and swaps its icon to match the new state.
        LL_V_NOV = findViewById(R.id.LL_V_NOV);
        iv_ver_nover = findViewById(R.id.iv_ver_nover);
        LL_V_NOV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getInstance returns a shared instance, so equals detects the masked state;
                // HideReturnsTransformationMethod then shows the typed characters.
                if(ET_contrasena.getTransformationMethod().equals(PasswordTransformationMethod.getInstance()) ){
                    iv_ver_nover.setImageResource(R.drawable.icn_nover);
                    ET_contrasena.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                }else{
                    iv_ver_nover.setImageResource(R.drawable.icn_ver);
                    ET_contrasena.setTransformationMethod(PasswordTransformationMethod.getInstance());

                }
            }
        });


    }
    /**
     * Processes a downloaded language array on a background thread while the progress dialog is
     * up, then on the main thread refreshes texts and continues the startup calls.
     */
    private class IDIOMA_ASYNC extends AsyncTask<JSONObject, Integer, Void> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            dialogo.show();
        }
        @Override
        public Void doInBackground(JSONObject... params) {

            try {
                // The reply must carry a "result" array; a JSONException is only logged, and
                // onPostExecute still runs with whatever the table holds.
                IDIO.procesaidioma(params[0].getJSONArray("result"));
                // The pending choice is saved again only after the table is processed, then
                // cleared so a later download does not save it a second time.
                if(!miidioma.equals("")){
                    IDIO.saveIDIOMA(miidioma);
                    miidioma = "";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void r) {
            dialogo.dismiss();
            // SETIDIOMA replaces dialogo with a new dialog, which is why the old one is dismissed
            // first.
            SETIDIOMA();
            Firebase_action();
            BOTON("true");
        }
    }
    /**
     * Runs only with connectivity; each step is guarded by a flag read from ULO, and
     * RegisterAnonymousDeviceR is set to "1" in onResponse after a successful registration, so
     * that step is skipped afterwards.
     */
    private void Firebase_action(){
        if (Utils.checarConexion(actividad)) {
            // Silent mode: these background calls show no progress dialog and no error alert.
            IRRR2.ShowAlert = false;
            IRRR2.showdialog = false;
            FireBase FB = new FireBase(actividad,IRRR2);
            // Removes the logged-in subscription when its flag is "1"; the other two subscriptions
            // are sent while their flags are still "0".
            if(ULO.geter("T_BeMobileLogged","0").equals("1")){
                FB.Remove_Tema("BeMobileLogged");
            }
            if(ULO.geter("T_BeMobile","0").equals("0")){
                FB.send_Tema("BeMobile");
            }
            if(ULO.geter("T_BeMobileAnonymous","0").equals("0")){
                FB.send_Tema("BeMobileAnonymous");
            }
            if(ULO.geter("RegisterAnonymousDeviceR","0").equals("0")){
                FB.RegisterAnonymousDevice();
            }
        }
    }
    /**
     * Builds GetPrincipalLink + language + "/" + direc, for example language "es" and direc "true"
     * gives ".../es/true"; only direc "false" adds the JSON accept and Bearer headers, and every
     * call in this class passes "true", so these requests go without Authorization.
     */
    private void BOTON(String direc){
        HashMap<String, String> headers = new HashMap<>();
        if(direc.equals("false")){
            headers.put("accept", "application/json");
            headers.put("Authorization", "Bearer " + ULO.geter("AT_", ""));
        }

        // The request is silent; its reply arrives in onResponse as BOTON_B.
        IR_BOTTON.showdialog = false;
        IR_BOTTON.ShowAlert = false;
        IR_BOTTON.JSONREQUEST_SSL(Utils.MURL(actividad,R.string.GetPrincipalLink) + IDIO.QueIdioma() + "/" + direc, headers, new JSONObject(), Request.Method.GET, Constants.BOTON_B,false);
    }
    /**
     * Starts the entrance animation, binds the form views and their listeners, then applies
     * translated texts, which needs the views bound first.
     */
    private void INITWIDGETS(){
        INIT_LL_ANIM();
        ET_prefijo = findViewById(R.id.ET_prefijo);
        ET_Usuario = findViewById(R.id.ET_usuario);
        ET_contrasena = findViewById(R.id.ET_contra);
        B_login = findViewById(R.id.B_login);
        LB_RECUPERAR = findViewById(R.id.LB_RECUPERAR);
        LV_BOTON = findViewById(R.id.LV_BOTON);
        lv_version= findViewById(R.id.lv_version);
        LV_RECU= findViewById(R.id.LV_RECU);
        LB_CI = findViewById(R.id.LB_CI);
        LB_CI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // IR_BOTTON is read when the label is clicked, after Init_components has assigned
                // it, not when the listener is created.
                IDIO.DialogoIdioma(IR_BOTTON);
            }
        });
        IV_REALHELP = findViewById(R.id.IV_REALHELP);
        IV_REALHELP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginPrefijoActivity.this, ayudaActivity.class);
                startActivity(intent);
            }
        });

        LL_SELECTOR = findViewById(R.id.LL_SELECTOR);
        IV_SELECTOR = findViewById(R.id.IV_SELECTOR);

        // Flips the stored remember flag: "1" becomes "0" and any other value becomes "1", with
        // the icon following the new value.
        LL_SELECTOR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ULL.GETrecuerda().equals("1")){
                    ULL.recuerda("0");
                    IV_SELECTOR.setImageResource(R.drawable.icn_noselecto);
                }else{
                    ULL.recuerda("1");
                    IV_SELECTOR.setImageResource(R.drawable.icn_selecto);
                }
            }
        });
        SETIDIOMA();
    }
    public LinearLayout LL_ELIMINAR, LL_SLOGOS,LL_1,LL_2,LL_3,LL_DONW,LL_LINEA;
    public ImageView iv_ver_nover;
    public LabelView lv_version2;
    /**
     * Chains the animations through their end listeners: logo block held low (100 ms), line
     * fade-in (1300 ms), logo lift and shrink (600 ms), then LL_1, LL_2 and LL_3 slide in one
     * after another (600 ms each) and LL_DONW fades in (600 ms), for 100+1300+600+1800+600 = 4400
     * ms in all.
     */
    private void INIT_LL_ANIM(){
        LL_ELIMINAR = findViewById(R.id.LL_ELIMINAR);
        LL_SLOGOS = findViewById(R.id.LL_SLOGOS);
        LL_1 = findViewById(R.id.LL_1);
        LL_2 = findViewById(R.id.LL_2);
        LL_3 = findViewById(R.id.LL_3);
        LL_DONW = findViewById(R.id.LL_DONW);
        LL_LINEA = findViewById(R.id.LL_LINEA);
        lv_version2= findViewById(R.id.lv_version);
        // These start invisible so each appears only when its step begins; every onAnimationEnd
        // below makes the next view visible before animating it.
        LL_1.setVisibility(View.INVISIBLE);
        LL_2.setVisibility(View.INVISIBLE);
        LL_3.setVisibility(View.INVISIBLE);
        LL_DONW.setVisibility(View.INVISIBLE);
        lv_version2.setVisibility(View.INVISIBLE);
        //animaciones
        final AnimationSet s = new AnimationSet(true);
        s.setFillAfter(true);

        final AlphaAnimation animation1 = new AlphaAnimation(0.0f, 1.0f);
        animation1.setDuration(1300);
        animation1.setFillAfter(true);

        final AlphaAnimation animation3 = new AlphaAnimation(0.0f, 1.0f);
        animation3.setDuration(500);
        animation3.setFillAfter(true);

        // Start and end Y are both 250 px, so this only holds the logos 250 px below their place
        // for 100 ms; fillAfter keeps them there until the set takes over.
        final Animation translateAnimation1 = new TranslateAnimation(
                Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, 250f,
                Animation.ABSOLUTE, 250f);
        translateAnimation1.setDuration(100);
        translateAnimation1.setFillAfter(true);


        // Moves the logos from 250 px down to 10 px down over 600 ms, running together with the
        // scale below.
        final Animation translateAnimation2 = new TranslateAnimation(
                Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, 250f,
                Animation.ABSOLUTE, 10f);
        translateAnimation2.setDuration(600);
        translateAnimation2.setFillAfter(true);
        s.addAnimation(translateAnimation2);

        // Shrinks to 60% in both axes around a pivot at half the width and 60% of the height of
        // the view.
        ScaleAnimation scalex2 = new ScaleAnimation(1.0f, .6f, 1.0f, .6f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .6f);
        scalex2.setDuration(600);
        scalex2.setFillAfter(true);
        s.addAnimation(scalex2);


        // Three identical slide-ins from 150 px below; they are separate objects so each can carry
        // its own listener that starts the next row.
        final Animation AN_CAM1 = new TranslateAnimation(
                Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, 150f,
                Animation.ABSOLUTE, 0f);
        AN_CAM1.setDuration(600);
        AN_CAM1.setFillAfter(true);
        final Animation AN_CAM2 = new TranslateAnimation(
                Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, 150f,
                Animation.ABSOLUTE, 0f);
        AN_CAM2.setDuration(600);
        AN_CAM2.setFillAfter(true);
        final Animation AN_CAM3 = new TranslateAnimation(
                Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, 150f,
                Animation.ABSOLUTE, 0f);
        AN_CAM3.setDuration(600);
        AN_CAM3.setFillAfter(true);

        final AlphaAnimation animation2 = new AlphaAnimation(0.0f, 1.0f);
        animation2.setDuration(600);
        animation2.setFillAfter(true);


        // Starting the first step sets off the whole chain, since every later animation is started
        // from a previous one's listener.
        LL_SLOGOS.startAnimation(translateAnimation1);
        translateAnimation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                LL_LINEA.setVisibility(View.VISIBLE);
                LL_LINEA.startAnimation(animation1);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        s.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // lv_version2 is bound to the same id as lv_version, so the version label just
                // becomes visible here without animating.
                lv_version2.setVisibility(View.VISIBLE);
                LL_1.setVisibility(View.VISIBLE);
                LL_1.startAnimation(AN_CAM1);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        animation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                LL_SLOGOS.startAnimation(s);

            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        AN_CAM1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                LL_2.setVisibility(View.VISIBLE);
                LL_2.startAnimation(AN_CAM2);

            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        AN_CAM2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                LL_3.setVisibility(View.VISIBLE);
                LL_3.startAnimation(AN_CAM3);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        AN_CAM3.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                LL_DONW.setVisibility(View.VISIBLE);
                LL_DONW.startAnimation(animation2);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }
    /**
     * INITWIDGETS must come first because the listeners set below use the views it binds.
     */
    private void Init_components () {
        INITWIDGETS();
        FirebaseApp.initializeApp(actividad);
        constraintLayout = findViewById(R.id.rootView);
        constraintLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        constraintLayout.getWindowVisibleDisplayFrame(r);
                        int screenHeight = constraintLayout.getRootView().getHeight();

                        // r.bottom is the position above soft keypad or device button.
                        // if keypad is shown, the r.bottom is smaller than that before.
                        int keypadHeight = screenHeight - r.bottom;
                    }
                });
        // Tapping the background hides the keyboard; getCurrentFocus can return null, and a new
        // View is used then so getWindowToken is not called on null.
        constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View view = getCurrentFocus();
                if (view == null) {
                    view = new View(actividad);
                }
                inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                        0);
            }
        });
        Permisos = new PermisosMarshallow(actividad);
        // IR_BOTTON is assigned here, before onCreate goes on to call BOTON or CARGAIDIOMA.
        IR_BOTTON = new InternetResources(actividad, this);
        IRmodulos = new InternetResources(actividad, this);
        DATA_BOTON = new JSONObject();
        // Stays hidden until a BOTON_B reply marks it visible.
        LV_BOTON.setVisibility(View.GONE);
        LV_BOTON.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the stored url in an external viewer; a bad url or no app to handle it
                // throws, and the exception is swallowed.
                if(DATA_BOTON.has("url")){
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(DATA_BOTON.getString("url")));
                        actividad.startActivity(browserIntent);
                    }catch (Exception e){

                    }
                }
            }
        });
        LB_RECUPERAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(actividad, RecuperarActivity.class);
                startActivity(intent);
            }
        });
        // Resets the accepted-terms flag, then needs connectivity and all three fields non-empty;
        // for example an empty password shows the nodatos alert and nothing is sent.
        B_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ULO.set_AceptoTerminos(0);
                if (Utils.checarConexion(actividad)) {
                    if (ET_prefijo.getText().length() > 0 && ET_Usuario.getText().length() > 0 && ET_contrasena.getText().length() > 0) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        // On Android M and later, storage permission is asked for unless
                        // NoEscritura is already 1; the press then ends, and a grant in
                        // onRequestPermissionsResult calls callOnClick to run this handler again.
                        if (Permisos.IsMarshmallow() && !Permisos.Permitido(Manifest.permission.WRITE_EXTERNAL_STORAGE) && ULO.get_NoEscritura() == 0) {
                            Permisos.DIRECT_permiso(Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_PERMISSION);
                        } else {
                            // The button is disabled and shows the wait text until onERROR, a
                            // reset-password reply or the terms result restores it.
                            B_login.setEnabled(false);
                            B_login.setText(IDIO.Traduce(R.string.Espere));
                            intentLogin();
                        }
                    } else {
                        Alertas.Errror(actividad, IDIO.Traduce(R.string.Alerta), IDIO.Traduce(R.string.nodatos), false);
                    }
                } else {
                    Alertas.Internet(actividad, IDIO.Traduce(R.string.Alerta), IDIO.Traduce(R.string.nointernet_login), false);
                }
            }
        });
        // IME Done on the password field behaves like pressing the login button; other actions are
        // not consumed.
        ET_contrasena.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionID, KeyEvent keyEvent) {

                boolean handled = false;
                if (actionID == EditorInfo.IME_ACTION_DONE) {
                    B_login.callOnClick();
                    handled = true;
                }
                return handled;
            }
        });
        // Prefills the form when the remember flag is "1"; a stored prefix of "0" is treated as no
        // prefix and left blank.
        UserLog ULP = new UserLog(actividad);
        if (ULP.GETrecuerda().equals("1")) {
            IV_SELECTOR.setImageResource(R.drawable.icn_selecto);
            ET_contrasena.setText(ULP.GETcontra());
            if (!ULP.GETprefijo().equals("0")) {
                ET_prefijo.setText(ULP.GETprefijo());
            }
            ET_Usuario.setText(ULP.GETusuarios());
        }
    }

    /**
     * Sends prefix and user joined by a hyphen with the password, for example prefix "AB" and user
     * "user1" give "AB-user1"; IRRR shows its dialog and alerts and is handed the button, and the
     * reply comes back through onResponse or onERROR.
     */
    private void intentLogin() {
        if (!proceso) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("prefixAndUser", ET_prefijo.getText().toString() + "-" + ET_Usuario.getText().toString());
                jsonObject.put("password", ET_contrasena.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            IRRR.showdialog = true;
            IRRR.ShowAlert = true;
            IRRR.boton =  B_login;
            FireBase FB = new FireBase(actividad,IRRR);
            FB.Authenticate(jsonObject);
        }
    }

    /**
     * Dispatches on the request type; any type not listed falls to the last branch, which reads
     * tokens from the reply.
     */
    @Override
    public void onResponse(JSONObject response, int tipo) {


        if (tipo == Constants.REGISTERANONYMOUSDEVICE) {
            ULO.seter("RegisterAnonymousDeviceR","1");
        }else if (tipo == Constants.MODULOSLOGIN) {
            // Module data goes to fileManajer for processing.
            FMR.ProcesaDatos(response,true, false);

        }else if (tipo == Constants.TERMINOS) {
            // The terms flag is reset first; the privacy screen opens only when ProcesaTerminos
            // returns true, and its outcome is handled in onActivityResult.
            ULO.set_AceptoTerminos(0);
            if(FMR.ProcesaTerminos(response)){
                Intent intent = new Intent(actividad, privacidadActivity.class);
                intent.putExtra("url","no");
                intent.putExtra("web","no");
                startActivityForResult(intent, Constants.TYPE_RETORNO_CONDICIONES);
            }
        }else if (tipo == Constants.BITACORA) {

        } else if (tipo == Constants.IDIOMAS) {

            // Logs the language change, then processes the reply off the main thread in
            // IDIOMA_ASYNC.
            FB_BITACORA.BITACORA(R.string.TB_INFORMACION,R.string.TB_M_ACCESO,R.string.TB_P_CIODIO,"Cambio de idioma","");
            IDIOMA_ASYNC ASYC = new IDIOMA_ASYNC();
            ASYC.execute(response);

        }else if (tipo == Constants.BOTON_B) {
            // A missing "success" leaves E empty and the reply is ignored; with "true", the label
            // takes result.texto and visible "true" shows it and stores its url, anything else
            // hides it and clears the url; a missing key throws after the label may already be
            // updated.
            String E = "";
            try {
                E = response.getString("success");
            }catch (Exception e){
            }
            if(E.equals("true")){
                try {
                    JSONObject OBJE = response.getJSONObject("result");
                    LV_BOTON.setText(OBJE.getString("texto"));
                    if(OBJE.getString("visible").equals("true")){
                        LV_BOTON.setVisibility(View.VISIBLE);
                        DATA_BOTON.put("url",OBJE.getString("url"));
                        DATA_BOTON.put("esURLExterna",OBJE.getString("esURLExterna"));
                    }else{
                        LV_BOTON.setVisibility(View.GONE);
                        DATA_BOTON = new JSONObject();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }else {
            // Stores access and refresh tokens, user id, the change-password flag and labels from
            // "result", then logs the sign-in.
            interprete Json = new interprete(response);
            ULO.seter("AT_", Json.getResult("result", "accessToken"));
            ULO.seter("RT_", Json.getResult("result", "refreshToken"));
            ULO.seter("UI_", Json.getResult("result", "userID"));
            ULO.seter("CPR_", Json.getResult("result", "changePasswordRequired"));
            ULO.seter("temasFB", Json.getResult("result", "etiquetas"));
            ULO.setIdUser(Json.getResult("result", "userID"));
            FB_BITACORA.BITACORA(R.string.TB_INFORMACION,R.string.TB_M_ACCESO,R.string.TB_P_ACCESO,"Inicio de sesión","");
            // A change-password flag of "true" restores the button and opens the reset screen;
            // otherwise the modules are fetched with the token just stored.
            if (ULO.geter("CPR_", "").equals("true")) {
                dialogo.dismiss();
                B_login.setEnabled(true);
                B_login.setText(IDIO.Traduce(R.string.Ingresar));
                Intent intent = new Intent(actividad, resetPasswordActivity.class);
                startActivity(intent);
            } else {
                sendRequest2();
            }
        }
    }

    /**
     * Always dismisses the dialog and restores the login button before branching on the request
     * type.
     */
    @Override
    public void onERROR(JSONObject jsonObject, int tipo) {
        dialogo.dismiss();
        B_login.setEnabled(true);
        B_login.setText(IDIO.Traduce(R.string.Ingresar));
        if (tipo == Constants.MODULOS) {
            proceso = false;
        } else if (tipo == Constants.IDIOMAS) {
            try {
                FB_BITACORA.BITACORA(R.string.TB_ERROR,R.string.TB_M_ACCESO,R.string.TB_P_CIODIO,"Cambio de idioma", jsonObject.getJSONObject("error").getString("message"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (tipo == 9999999) {
            proceso = false;
            try {
                if (jsonObject != null) FB_BITACORA.BITACORA(R.string.TB_ERROR,R.string.TB_M_ACCESO,R.string.TB_P_ACCESO,"Inicio de sesión", jsonObject.getJSONObject("error").getString("message"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // For other types the message comes from an "error" object serialized as text:
            // {"error":{"message":"Bad"}} gives "Bad". A missing or non-JSON error, an empty
            // message or a null body (its exception is caught) leaves MENS empty and shows the
            // generic message.
            String MENS = "";
            try {
                // No error field: MENS stays "", so the generic message is shown below.
                String MENS2 = jsonObject.optString("error");
                if(MENS2.length()>0){
                    MENS2 = new JSONObject(MENS2).optString("message");
                }else{
                    MENS2 = "";
                }
                MENS = MENS2;
            }catch (Exception e){

            }
            if(!MENS.equals("")){
                // Parses the same field again, which gives the same message as MENS in this
                // branch.
                String M = "";
                try {
                    String MENS2 = jsonObject.optString("error");
                    if(MENS2.length()>0){
                        MENS2 = new JSONObject(MENS2).optString("message");
                    }else{
                        MENS2 = "xxx";
                    }
                    M = MENS2;
                }catch (Exception e){

                }
                Alertas.Errror(actividad, IDIO.Traduce(R.string.ERROR), M, false);
            }else {
                Alertas.Errror(actividad, IDIO.Traduce(R.string.ERROR), IDIO.Traduce(R.string.Error_Success_stage), false);
            }
        }

    }

    /**
     * GET modules with incluirDatos=true and the Bearer token saved in onResponse, so it must run
     * after the token is stored; the reply arrives as MODULOSLOGIN.
     */
    private void sendRequest2() {


        HashMap<String, String> headers = new HashMap<>();
        headers.put("accept", "application/json");
        headers.put("Authorization", "Bearer " + ULO.geter("AT_", ""));
        IRRR.showdialog = true;
        IRRR.JSONREQUEST_SSL(Utils.MURL(actividad, R.string.modulos)+"?incluirDatos=true", headers, null, Request.Method.GET, Constants.MODULOSLOGIN,false);
    }

    /**
     * Reapplies every translated text, for example the version label as the translated word, a
     * space and app_vt, and replaces dialogo with a new dialog, so a dialog already showing must
     * be dismissed before this runs.
     */
    private void SETIDIOMA() {
        lv_version.setText(IDIO.Traduce(R.string.version)+ " " + getString(R.string.app_vt));
        ET_prefijo.setHint(IDIO.Traduce(R.string.Empresa));
        ET_Usuario.setHint(IDIO.Traduce(R.string.Usuario));
        ET_contrasena.setHint(IDIO.Traduce(R.string.Contrasena));
        LV_RECU.setText(IDIO.Traduce(R.string.Recordar_contrasena));
        B_login.setText(IDIO.Traduce(R.string.Ingresar));
        LB_RECUPERAR.setText(IDIO.Traduce(R.string.Recuperar_contrasena));
        LB_CI.setText(IDIO.Traduce(R.string.Cambiar_idioma));
        dialogo = Utils.returnDialog(actividad);
    }
    /**
     * Saves the device language at once and keeps it in miidioma, then requests its strings with
     * dialog and alerts on; the reply arrives as IDIOMAS and a failure is logged in onERROR.
     */
    public void CARGAIDIOMA() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("accept", "text/plain");
        IR_BOTTON.showdialog = true;
        IR_BOTTON.ShowAlert = true;
        miidioma = IDIO.getLenguage();
        IDIO.saveIDIOMA(IDIO.getLenguage());
        IR_BOTTON.JSONREQUEST_SSL(Utils.MURL(actividad, R.string.idioma) + IDIO.getLenguage(), headers, new JSONObject(), Request.Method.GET, Constants.IDIOMAS,false);
    }

    /**
     * Result code 1 from the privacy screen saves password, "prefix-user", prefix and user, opens
     * LocktonActivity with "descarga" set to "si" and clear-top, marks terms accepted and closes
     * this screen; any other code kills the session, releases the lock and repeats the startup
     * calls.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent i) {
        if (requestCode == Constants.TYPE_RETORNO_CONDICIONES) {
            if(resultCode == 1) {
                ULL.contra(ET_contrasena.getText().toString());
                String prefijo_user = ET_prefijo.getText().toString() + "-" + ET_Usuario.getText().toString();
                ULL.preus(prefijo_user);
                ULL.prefijo(ET_prefijo.getText().toString());
                ULL.usuarios(ET_Usuario.getText().toString());
                ULL.SetRegister();
                Intent intent = new Intent(getApplicationContext(), LocktonActivity.class);
                intent.putExtra("descarga", "si");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                ULL.set_AceptoTerminos(1);
                finish();
            }else{
                Utils.Procesacolores(ULO);
                proceso = false;
                UserLog ULP = new UserLog(getApplicationContext());
                ULP.kill_session();
                ULL.set_AceptoTerminos(0);
                B_login.setEnabled(true);
                B_login.setText(IDIO.Traduce(R.string.Ingresar));
                Firebase_action();
                BOTON("true");
            }
        }
    }


    /**
     * Each denied result without rationale sets NoEscritura to 1 once and shows an alert, so later
     * presses skip the request at the login button; a denial with rationale asks again with an
     * explanation, and a grant re-presses the login button.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION) {
            for (int i = 0, len = permissions.length; i < len; i++) {
                String permission = permissions[i];
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    boolean showRationale = shouldShowRequestPermissionRationale(permission);
                    if (!showRationale) {
                        if (ULO.get_NoEscritura() == 0) {
                            ULO.set_NoEscritura(1);
                            Alertas.No_permiso(getString(R.string.no_permitido_storage), actividad);
                        }
                    } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                        Permisos.ASK_permiso(Manifest.permission.WRITE_EXTERNAL_STORAGE, IDIO.Traduce(R.string.Aviso_permiso_escritura), REQUEST_PERMISSION);
                    }
                } else if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    B_login.callOnClick();
                }
            }
        }
    }

    /**
     * Refreshes the extra button each time the screen comes back, when connected.
     */
    @Override
    public void onRestart() {
        if (Utils.checarConexion(actividad)) {
            BOTON("true");
        }
        super.onRestart();
    }
    /**
     * Registered in onResume and removed here, so "myFunction" broadcasts raise alerts only while
     * this screen is in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(actividad).unregisterReceiver(mMessageReceiver);
    }
    /**
     * Shows an OK alert with extra "value1" as the title and "value2" as the message.
     */
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String curso = intent.getStringExtra("value1");
            String UMEdu = intent.getStringExtra("value2");

            Alertas.OK(actividad,curso,UMEdu,false);

        }
    };

    /**
     * Registers for local "myFunction" broadcasts, paired with the unregister in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(actividad).registerReceiver(mMessageReceiver,
                new IntentFilter("myFunction"));

    }
}
