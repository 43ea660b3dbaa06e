/*
 * Lets a signed-in user change their password. Three masked fields collect the current password,
 * the new one and its repeat. The send button checks them locally before sendRequest posts the
 * current and new values through IRRR. The reply comes back to this activity as the
 * InternetResources listener, in onResponse or onERROR, which read the JSON "success" flag, pass
 * the outcome to FB.BITACORA and show an alert. A layout listener hides some sections while the
 * soft keyboard is open, and tapping the background dismisses the keyboard.
 */
package com.be.mobile.lockton;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.be.mobile.lockton.Conections.InternetResources;
import com.be.mobile.lockton.Framework.Alertas;
import com.be.mobile.lockton.Framework.Constants;
import com.be.mobile.lockton.Framework.UserLog;
import com.be.mobile.lockton.Framework.Utils;
import com.be.mobile.lockton.idioma.idiomas;
import com.be.mobile.lockton.widgets.LabelView;
import com.be.mobile.lockton.widgets.LocktonButton2;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for IRRR and also for the second InternetResources handed to FB, so replies
 * to any request made through either instance arrive in the same onResponse/onERROR pair and can
 * be told apart only by their integer code.
 */
public class resetPasswordActivity extends AppCompatActivity implements InternetResources.OnListener {

    /**
     * Read in sendRequest for the value stored under "AT_", which becomes the bearer token.
     */
    public UserLog ULO;
    public Activity actividad;
    public idiomas IDIO;
    public Intent intent;
    //SERVICIOS WEB.
    public InternetResources IRRR;
    public FireBase FB;
    /**
     * Current password, new password and its repeat; sending needs the first two to be non-empty
     * and the last two to match exactly.
     */
    public EditText ET_PASS_ACTUAL,ET_PASSNUEVA,ET_PASSNUEVAR;
    public LabelView lv_version,LB_REG;
    public LocktonButton2 B_login;
    /**
     * LL_1 to LL_4 are shown and hidden by the keyboard listener; LL_x1 to LL_x3 are only looked
     * up when the launching intent has the "firmado" extra.
     */
    public LinearLayout LL_1,LL_2,LL_3,LL_4,LL_V_NOV,LL_V_NOV2,LL_V_NOV3,LL_x1,LL_x2,LL_x3;
    public ImageView iv_ver_nover,iv_ver_nover2,iv_ver_nover3;
    public RelativeLayout constraintLayout;

    public void onCreate(Bundle saveInstanceState) {
        // Set before the content view is inflated, so the flag is on the window before any
        // password field is drawn.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        //evita la captura de pantalla
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_reset_password);
        actividad = this;
        IDIO= new idiomas(actividad);
        intent=getIntent();
        // IRRR carries this screen's own request; FB gets a separate InternetResources instance,
        // and both report back to this activity.
        IRRR=new InternetResources(actividad,this);
        FB=new FireBase(actividad,new InternetResources(actividad,this));
        ULO=new UserLog(actividad);


        ET_PASS_ACTUAL=findViewById(R.id.ET_PASS_ACTUAL);
        ET_PASS_ACTUAL.setHint(IDIO.Traduce(R.string.pass_actual));
        ET_PASSNUEVA=findViewById(R.id.ET_PASSNUEVA);
        ET_PASSNUEVA.setHint(IDIO.Traduce(R.string.nueva));
        ET_PASSNUEVAR=findViewById(R.id.ET_PASSNUEVAR);
        ET_PASSNUEVAR.setHint(IDIO.Traduce(R.string.nuevar));
        lv_version= findViewById(R.id.lv_version);
        lv_version.setText(IDIO.Traduce(R.string.version)+" "+getString(R.string.app_vt));
        B_login = findViewById(R.id.B_login);
        B_login.setHint(IDIO.Traduce(R.string.Enviar));
        LL_1 = findViewById(R.id.LL_1);
        LL_2 = findViewById(R.id.LL_2);
        LL_3 = findViewById(R.id.LL_3);
        LL_4 = findViewById(R.id.LL_4);
        LabelView lv3=findViewById(R.id.TV_titulo2);
        lv3.setText(IDIO.Traduce(R.string.cambiarcontra));
        LB_REG = findViewById(R.id.LB_REG);
        B_login.setText(IDIO.Traduce(R.string.Enviar));
        LB_REG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });LB_REG.setText(IDIO.Traduce(R.string.regresar));

        LL_V_NOV=findViewById(R.id.LL_V_NOV);
        iv_ver_nover=findViewById(R.id.iv_ver_nover);
        LL_V_NOV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The test compares against the shared PasswordTransformationMethod singleton:
                // while masked, the field switches to HideReturnsTransformationMethod, which shows
                // the text, and the icon changes; any other state goes back to masked.
                if (ET_PASS_ACTUAL.getTransformationMethod().equals(PasswordTransformationMethod.getInstance())) {
                    iv_ver_nover.setImageResource(R.drawable.icn_nover);

                    //Show Password
                    ET_PASS_ACTUAL.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                else {
                    iv_ver_nover.setImageResource(R.drawable.icn_ver);
                    //Hide Password
                    ET_PASS_ACTUAL.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        LL_V_NOV2=findViewById(R.id.LL_V_NOV2);
        iv_ver_nover2=findViewById(R.id.iv_ver_nover2);
        // Same show/hide toggle as above, applied to the new password field and its icon.
        LL_V_NOV2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ET_PASSNUEVA.getTransformationMethod().equals(PasswordTransformationMethod.getInstance())) {
                    iv_ver_nover2.setImageResource(R.drawable.icn_nover);

                    //Show Password
                    ET_PASSNUEVA.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                else {
                    iv_ver_nover2.setImageResource(R.drawable.icn_ver);
                    //Hide Password
                    ET_PASSNUEVA.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });


        LL_V_NOV3=findViewById(R.id.LL_V_NOV3);
        iv_ver_nover3=findViewById(R.id.iv_ver_nover3);
        // Same show/hide toggle again, for the repeated new password.
        LL_V_NOV3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ET_PASSNUEVAR.getTransformationMethod().equals(PasswordTransformationMethod.getInstance())) {
                    iv_ver_nover3.setImageResource(R.drawable.icn_nover);

                    //Show Password
                    ET_PASSNUEVAR.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                else {
                    iv_ver_nover3.setImageResource(R.drawable.icn_ver);
                    //Hide Password
                    ET_PASSNUEVAR.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });


        // ESCUCHAR TECLADO.
        constraintLayout = findViewById(R.id.rootView);
        // Runs on every layout pass. The bottom of the visible frame moves up when the soft
        // keyboard opens, so root height minus r.bottom estimates the keyboard height.
        constraintLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            Rect r = new Rect();
            constraintLayout.getWindowVisibleDisplayFrame(r);
            int screenHeight = constraintLayout.getRootView().getHeight();

            // r.bottom is the position above soft keypad or device button.
            // if keypad is shown, the r.bottom is smaller than that before.
            int keypadHeight = screenHeight - r.bottom;

            // The 15% threshold keeps small insets from counting as a keyboard: on a 2000 px root
            // a 120 px navigation bar gives 120 < 300 and reads as closed, while a frame ending at
            // 1200 gives 800 > 300 and reads as open.
            if (keypadHeight > screenHeight * 0.15) {
                // keyboard is opened
            LL_1.setVisibility(View.GONE);
            LL_3.setVisibility(View.GONE);
            LL_4.setVisibility(View.GONE);
            }
            else {
                // keyboard is closed
            LL_1.setVisibility(View.VISIBLE);
            LL_2.setVisibility(View.VISIBLE);
            LL_3.setVisibility(View.VISIBLE);
            LL_4.setVisibility(View.VISIBLE);
            }
            }
        });
        constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // The keyboard is hidden by giving the input method a window token; the token comes
            // from the focused view when there is one.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            //Find the currently focused view, so we can grab the correct window token from it.
            View focusedView = getCurrentFocus();
            //If no view currently has focus, create a new one, just so we can grab a window token from it
            if (focusedView == null) {
                focusedView = new View(actividad);
            }
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
            }
        });

        B_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            String Aactual = ET_PASS_ACTUAL.getText().toString();
            String nueva = ET_PASSNUEVA.getText().toString();
            String confi= ET_PASSNUEVAR.getText().toString();

            String mensaje="";

            // estado is 1 to send and 0 to block. The checks run in order and each failure
            // overwrites mensaje, so with current "abc", new "x1" and repeat "x2" the alert shows
            // CONFIRMACION_FAIL, while an empty new password shows DATOS_FAIL whatever the current
            // field holds.
            int estado=1;

            if(!Aactual.equals("")){
                estado=1;
            }else{
                estado=0;
                mensaje=IDIO.Traduce(R.string.DATOS_FAIL);
            }

            if(!nueva.equals("")){
                // The repeat is only compared when the new password is non-empty, and
                // String.equals makes the comparison exact and case-sensitive.
                if(!nueva.equals(confi)){
                    estado=0;
                    mensaje=IDIO.Traduce(R.string.CONFIRMACION_FAIL);
                }
            }else{
                estado=0;
                mensaje=IDIO.Traduce(R.string.DATOS_FAIL);
            }

            // The network call is made only when every check passed; otherwise the message from
            // the last failing check is shown and nothing is sent.
            if(estado!=0){
                sendRequest(Aactual,nueva);
            }else{
                Alertas.Errror(actividad,IDIO.Traduce(R.string.Alerta),mensaje,false);
            }
            }
        });


        if(intent.hasExtra("firmado")){
            LL_x1=findViewById(R.id.LL_x1);
            LL_x2=findViewById(R.id.LL_x2);
            LL_x3=findViewById(R.id.LL_x3);
        }

    }

    /**
     * Builds a POST whose Authorization header is "Bearer " followed by the value stored under
     * "AT_" (just "Bearer " when nothing is stored), and whose JSON body carries the current and
     * new passwords under the field names the endpoint reads.
     */
    private void sendRequest(String pass,String pass2) {
        HashMap<String, String> header = new HashMap<>();
        header.put("Authorization", "Bearer " + ULO.geter("AT_", ""));
        header.put("accept", "application/json");

        JSONObject body = new JSONObject();
        try {
            body.put("contraseniaActual", pass);
            body.put("nuevaContrasenia", pass2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //open loading window
        IRRR.showdialog=true;
        // RESETPASSS is not checked in onResponse; any code except BITACORA is handled the same
        // way.
        IRRR.JSONREQUEST_SSL(Utils.MURL(actividad,R.string.CambiarContrasenia),header,body,Request.Method.POST,Constants.RESETPASSS,true);
    }

    /**
     * "success" is read with getString, which also returns a JSON boolean as the text "true" or
     * "false". When the key is missing the exception is swallowed and successs stays empty, so
     * neither branch below runs and no alert is shown.
     */
    @Override
    public void onResponse(JSONObject jsonObject, int Code) {
        // Replies with code BITACORA are ignored entirely, with no alert and no log.
        if (Code!=Constants.BITACORA){
            String successs="";
            try {
                successs=jsonObject.getString("success");
            }catch(Exception ex){
            }

            if(successs.equals("false")){
                String mensaje="";
                try {
                    // The "error" field is itself parsed as JSON text holding "message". optString
                    // gives an empty string when the field is absent, and then the fixed
                    // placeholder is used instead. If the text is not valid JSON, the catch leaves
                    // mensaje empty.
                    String ssxx=jsonObject.optString("error");
                    if (ssxx.length()>0){
                        JSONObject jry=new JSONObject(ssxx);
                        mensaje=jry.optString("message");
                    }else{
                        mensaje="xxx";
                    }
                }catch (Exception ex){}

                FB.BITACORA(R.string.TB_ERROR,R.string.TB_M_ACCESO, R.string.TB_P_CC,"Cambio de contraseña",mensaje);
                Alertas.Errror(actividad,IDIO.Traduce(R.string.Alerta),mensaje,false);
            }

            // The flag is read a second time with the same result, so at most one of the "false"
            // and "true" branches runs for a reply.
            try {
                successs=jsonObject.getString("success");
            }catch(Exception ex){
                successs="";
            }
            // On success an informational entry goes to FB.BITACORA before the confirmation alert.
            if(successs.equals("true")){
                FB.BITACORA(R.string.TB_INFORMACION,R.string.TB_M_ACCESO, R.string.TB_P_CC,"Cambio de contraseña","");
                Alertas.OK(actividad,IDIO.Traduce(R.string.Alerta),IDIO.Traduce(R.string.contrasenacambiada),true);
            }

        }
    }
    /**
     * Handles failed requests like the "false" branch of onResponse but extracts the message
     * twice. The first pass feeds FB.BITACORA; then mensaje is reset to the placeholder and read
     * again for the alert. With no "error" field, both the log and the alert get the placeholder.
     * With error text that is not valid JSON, both get an empty string. Without a "success" of
     * "false", nothing is shown.
     */
    @Override
    public void onERROR(JSONObject jsonObject,int CODE) {
        String successs="";
        try {
            successs=jsonObject.getString("success");
        }catch(Exception ex){ }
        if(successs.equals("false")) {
            String mensaje="";
            try {
            String ssxx=jsonObject.optString("error");
            if (ssxx.length()>0){
                JSONObject jry=new JSONObject(ssxx);
                mensaje=jry.optString("message");
            }else{
                mensaje="xxx";
            }
            }catch (Exception ex){}
            FB.BITACORA(R.string.TB_ERROR,R.string.TB_M_ACCESO, R.string.TB_P_CC,"Cambio de contraseña",mensaje);
            mensaje="xxx";
            try {
                String ssxx=jsonObject.optString("error");
                if (ssxx.length()>0){
                    JSONObject jry=new JSONObject(ssxx);
                    mensaje=jry.optString("message");
                }
            }catch (Exception ex){
                mensaje="";
            }
            Alertas.Errror(actividad,IDIO.Traduce(R.string.Alerta),mensaje,false);
        }
    }

}
