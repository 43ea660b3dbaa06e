/*
 * Password-recovery screen that takes a company prefix and a user name and asks the server to
 * start recovery. The send button checks connectivity and that both fields are non-empty, then
 * sendRequest issues a GET with request id 90908. onResponse and onERROR then show an alert and
 * log the outcome through FireBase BITACORA. A layout listener hides the upper sections while the
 * soft keyboard is open.
 */
package com.be.mobile.lockton;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.be.mobile.lockton.Conections.InternetResources;
import com.be.mobile.lockton.Framework.Alertas;
import com.be.mobile.lockton.Framework.UserLog;
import com.be.mobile.lockton.Framework.Utils;
import com.be.mobile.lockton.idioma.idiomas;
import com.be.mobile.lockton.widgets.LabelView;
import com.be.mobile.lockton.widgets.LocktonButton2;
import com.be.mobile.lockton.widgets.LocktonEditText;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RecuperarActivity extends AppCompatActivity implements InternetResources.OnListener {

    public Activity actividad;
    public String PUBLIC_KEY = "";

    public idiomas IDIO;

    /**
     * IRRR carries the recovery request; FB gets its own InternetResources, and both report back
     * to this activity.
     */
    public InternetResources IRRR;

    public UserLog ULO;

    public LinearLayout LL_1;
    public LinearLayout LL_2;
    public LinearLayout LL_2x;
    public LinearLayout LL_3;
    public LinearLayout LL_4;
    public RelativeLayout constraintLayout;

    public LabelView lv_version;

    public LabelView LB_REG;

    public LocktonEditText ET_prefijo;
    public LocktonEditText ET_Usuario;


    public ImageView IV_REALHELP;

    public FireBase FB;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // FLAG_SECURE is set before the content view so the screen is blocked from screenshots and
        // from non-secure displays.
        super.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recuperar);


        actividad = RecuperarActivity.this;

        IDIO = new idiomas(actividad);

        IRRR = new InternetResources(actividad, this);
        ULO = new UserLog(actividad);

        FB=new FireBase(actividad,new InternetResources(actividad,this));

        // Init runs after IDIO is built because it reads every label and hint through the
        // translator.
        Init();

    }

    public LocktonButton2 B_login;

    private void Init() {
        lv_version = findViewById(R.id.lv_version);

        LL_1 = findViewById(R.id.LL_1);
        LL_2 = findViewById(R.id.LL_2);
        LL_2x = findViewById(R.id.LL_2x);
        LL_3 = findViewById(R.id.LL_3);
        LL_4 = findViewById(R.id.LL_4);
        IV_REALHELP = findViewById(R.id.IV_REALHELP);
        IV_REALHELP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(RecuperarActivity.this, ayudaActivity.class);
                startActivity(i);
            }
        });
        constraintLayout = findViewById(R.id.rootView);


        // Runs on every layout pass and treats the gap between the root view's height and the
        // bottom of the visible frame as the keyboard. For example, with a 2000 px root the
        // threshold is 300 px: a visible bottom of 1200 gives 800 and hides the sections, while a
        // bottom of 1900 gives 100 and shows them.
        constraintLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                Rect r = new Rect();

                constraintLayout.getWindowVisibleDisplayFrame(r);
                int screenHeight = constraintLayout.getRootView().getHeight();

                int keypadHeight = screenHeight - r.bottom;

                int visibility;
                if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                    // keyboard is opened
                    LL_1.setVisibility(View.GONE);
                    visibility = View.GONE;
                } else {

                    LL_1.setVisibility(View.VISIBLE);
                    // LL_2 is never hidden here; it is only made visible again when the keyboard
                    // closes.
                    LL_2.setVisibility(View.VISIBLE);
                    visibility = View.VISIBLE;

                }
                LL_2x.setVisibility(visibility);

                LL_3.setVisibility(visibility);
                LL_4.setVisibility(visibility);
            }
        });


        constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Check if no view has focus:
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);

                // A new detached View stands in when nothing has focus, so the call below does not
                // dereference null.
                View v = getCurrentFocus();
                if (v == null)
                    v = new View(actividad);

                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        ET_prefijo= findViewById(R.id.ET_prefijo);
        ET_Usuario= findViewById(R.id.ET_usuario);


        lv_version.setText(IDIO.Traduce(R.string.version) + " " + getString(R.string.app_vt));
        ET_Usuario.setHint(IDIO.Traduce(R.string.Usuario));
        ET_prefijo.setHint(IDIO.Traduce(R.string.Empresa));


        LabelView TV_titulo2 = findViewById(R.id.TV_titulo2);
        TV_titulo2.setText(IDIO.Traduce(R.string.Recuperar_contrasena));


        LB_REG = findViewById(R.id.LB_REG);
        LB_REG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            finish();
            }
        });
        LB_REG.setText(IDIO.Traduce(R.string.regresar));
        ET_Usuario.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean resp = false;
                // Returning true on DONE consumes the action without submitting; the request is
                // sent only from the button.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    resp = true;
                }
                return resp;
            }
        });

        B_login = findViewById(R.id.B_login);
        B_login.setText(IDIO.Traduce(R.string.Enviar));
        B_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Connectivity is checked before the fields. A whitespace-only entry passes the
                // length test.
                if (Utils.checarConexion(actividad)) {


                    String prefijo = ET_prefijo.getText().toString();
                    String usuario = ET_Usuario.getText().toString();

                    if (prefijo.length()>0 && usuario.length()>0) {
                        sendRequest(prefijo, usuario);

                    } else {
                        Alertas.Errror(actividad, IDIO.Traduce(R.string.Alerta), IDIO.Traduce(R.string.DATOS_FAIL), false);
                    }


                } else {
                    Alertas.Internet(actividad, IDIO.Traduce(R.string.ERROR), IDIO.Traduce(R.string.nointernet_login), false);

                }

            }
        });
    }


    /**
     * Values are encoded as URL path segments, so a "/" or a space in either one stays inside its
     * own segment.
     */
    private void sendRequest(String emisora, String usuario) {

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");

        // The URL is the RecoveryPassword base, then the prefix, the user and the current language
        // code as path segments; the body is an empty JSON object and 90908 tags the reply.
        IRRR.JSONREQUEST_SSL(Utils.MURL(actividad, R.string.RecoveryPassword) + Uri.encode(emisora) + "/" + Uri.encode(usuario) + "/" + (IDIO.QueIdioma()), headers, new JSONObject(), Request.Method.GET, 90908, true);



    }


    @Override
    public void onResponse(JSONObject respuesta, int id) {

        // Every reply is logged, including replies to FB's requests, which share this listener;
        // only id 90908 is acted on.
        Log.e("BITACORA f", respuesta.toString());

        if (id == 90908) {
            String token = "";
            try {
                // A missing "success" leaves token empty, which falls through to the failure
                // branch.
                token = respuesta.getString("success");
            } catch (Exception e) {
            }


            // Only the exact text "true" counts as success; the alert and the bitacora entry both
            // reflect the outcome.
            if (token.equals("true")) {


                Alertas.OK(actividad,IDIO.Traduce(R.string.Alerta),IDIO.Traduce(R.string.RECUPERACION_CORRECTA),true);


                FB.BITACORA(R.string.TB_INFORMACION,R.string.TB_M_ACCESO,R.string.TB_P_RC,"Solicitud de recuperación de contraseña","");

            } else {
                FB.BITACORA(R.string.TB_ERROR,R.string.TB_M_ACCESO,R.string.TB_P_RC,"Solicitud de recuperación de contraseña","");
             Alertas.Errror(actividad, IDIO.Traduce(R.string.Alerta), IDIO.Traduce(R.string.RECUPERACION_FAIL), false);


            }
        }

    }

    @Override
    public void onERROR(JSONObject respuesta, int id) {

        // Error replies from both InternetResources instances are logged here before filtering by
        // id.
        Log.e("BITACORA f3", respuesta.toString());

        if (id == 90908) {
            try {

                // Shows the server's error.message text and logs it with the failure; a reply
                // without that structure throws, is only logged, and shows no alert.
                Alertas.Errror(actividad, IDIO.Traduce(R.string.Alerta), respuesta.getJSONObject("error").getString("message"), false);

                FB.BITACORA(R.string.TB_ERROR,R.string.TB_M_ACCESO,R.string.TB_P_RC,"Solicitud de recuperación de contraseña",respuesta.getJSONObject("error").getString("message"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


    }


}
