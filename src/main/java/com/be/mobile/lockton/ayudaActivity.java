/*
 * Presents a help request form with translated labels and sends it to the server along with device
 * details and a Firebase push token. onCreate stores the activity and its launching intent before
 * init, which builds the helpers, fills the labels and wires the buttons. When the intent carries
 * the firmado extra, the screen is recoloured from stored theme values, and the name, company and
 * employee number rows are hidden and skipped by validation. The send reply returns to onResponse
 * under identifier 1222220, which logs the outcome through FB.BITACORA and shows the server's
 * result text in an alert.
 */
package com.be.mobile.lockton;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.be.mobile.lockton.Conections.InternetResources;
import com.be.mobile.lockton.Framework.Alertas;
import com.be.mobile.lockton.Framework.Constants;
import com.be.mobile.lockton.Framework.UserLog;
import com.be.mobile.lockton.Framework.Utils;
import com.be.mobile.lockton.idioma.idiomas;
import com.be.mobile.lockton.widgets.LabelView;
import com.be.mobile.lockton.widgets.LocktonButton;
import com.be.mobile.lockton.widgets.LocktonButton2;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ayudaActivity extends AppCompatActivity  implements InternetResources.OnListener{

    public Activity actividad;

    public ImageView IV_back;
    public LabelView LV_T1;
    public LabelView LV_T2;
    public LabelView LV_T3;
    public LabelView LV_NE;
    public LabelView LV_ASUNTO;
    public LabelView LV_CONTACTO;
    public LabelView LV_TITULO;
    public LabelView LV_COM;
    public LabelView LV_NOMBRE;
    public LabelView LV_COMP;
    public LinearLayout LL_COMPANIA;
    public LinearLayout         LL_NOMBRE;
    public LinearLayout LL_NE ;
    public LocktonButton LB_ENVIAR;
    public LocktonButton2 LB_CANCELAR;
    public com.be.mobile.lockton.widgets.LocktonEditText LE_NOE;
    public com.be.mobile.lockton.widgets.LocktonEditText LE_ASUNTO;
    public com.be.mobile.lockton.widgets.LocktonEditText LE_CONTACTO;
    public com.be.mobile.lockton.widgets.LocktonEditText LE_NOMBRE;
    public com.be.mobile.lockton.widgets.LocktonEditText LE_COMP;
    public EditText ET_COMENTARIOS;
    public idiomas IDIO;
    public Intent intent;
    public UserLog ULL;
    public FireBase FB;
    /**
     * Request helper with this activity as listener; FB and each FBlocal are given it, so the send
     * reply reaches onResponse.
     */
    public InternetResources IRRR;


    /**
     * Requires actividad and intent to be set, since it builds helpers with the first and reads
     * the firmado extra from the second.
     */
    private void init(){
       IRRR= new InternetResources(actividad,this);
        IDIO = new idiomas(actividad);
        ULL = new UserLog(actividad);
        FB = new FireBase(actividad,IRRR);
        IV_back = findViewById(R.id.IV_back);
        LV_T1 = findViewById(R.id.LV_T1);
        LV_T2 = findViewById(R.id.LV_T2);
        LV_T3 = findViewById(R.id.LV_T3);
        LL_NOMBRE = findViewById(R.id.LL_NOMBRE);
        LL_COMPANIA = findViewById(R.id.LL_COMPANIA);
        LL_NE = findViewById(R.id.LL_NE);

        LV_TITULO = findViewById(R.id.TV_titulo);
        LV_NOMBRE = findViewById(R.id.LV_NOMBRE);

        LV_COMP = findViewById(R.id.LV_COMP);
        LV_NE = findViewById(R.id.LV_NE);
        LV_ASUNTO= findViewById(R.id.LV_ASUNTO);
        LV_CONTACTO= findViewById(R.id.LV_CONTACTO);
        LV_COM = findViewById(R.id.LV_COM);
        LB_ENVIAR = findViewById(R.id.LB_ENVIAR);
        LB_CANCELAR = findViewById(R.id.LB_CANCELAR);


        LV_T1.setText(IDIO.Traduce(R.string.HOLA));
        LV_T2.setText(IDIO.Traduce(R.string.ENQUEPODEMOS));
        LV_T3.setText(IDIO.Traduce(R.string.PORFA));
        LV_TITULO.setText(IDIO.Traduce(R.string.AYUDA));
        LV_NOMBRE.setText(IDIO.Traduce(R.string.NOMBRE));
        LV_COMP.setText(IDIO.Traduce(R.string.COMP));
        LV_NE.setText(IDIO.Traduce(R.string.NE));
        LV_ASUNTO.setText(IDIO.Traduce(R.string.ASUNTO));
        LV_CONTACTO.setText(IDIO.Traduce(R.string.CONTACTOHELP));
        LV_COM.setText(IDIO.Traduce(R.string.COM));
        LB_ENVIAR.setText(IDIO.Traduce(R.string.Enviar));
        LB_CANCELAR.setText(IDIO.Traduce(R.string.Regresar));
        LB_CANCELAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The cancel button's background tint and text colour come from values stored under
        // C_botonSecundario_Fondo and C_botonSecundario_Fuente, parsed with Color.parseColor.
        LB_CANCELAR.getBackground().setColorFilter(Color.parseColor(ULL.geter("C_botonSecundario_Fondo","")), PorterDuff.Mode.SRC_ATOP);
        LB_CANCELAR.setTextColor(Color.parseColor(ULL.geter("C_botonSecundario_Fuente","")));
        IV_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow reuses the cancel button's handler, so both close the screen the
                // same way.
                LB_CANCELAR.callOnClick();
            }
        });

        LE_NOMBRE = findViewById(R.id.LE_NOMBRE);
        LE_COMP= findViewById(R.id.LE_COMP);
        LE_NOE= findViewById(R.id.LE_NOE);
        LE_ASUNTO= findViewById(R.id.LE_ASUNTO);
        LE_CONTACTO = findViewById(R.id.LE_CONTACTO);
        ET_COMENTARIOS= findViewById(R.id.ET_COMENTARIOS);

        LE_CONTACTO.setHint(IDIO.Traduce(R.string.CONTACTOHELPH));



        LB_ENVIAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mandar starts true and is cleared by the first empty required field, so the user
                // sees one error at a time.
                boolean mandar=true;

// Without firmado, name, company and employee number are checked in that order, and the else-if
// chain stops at the first empty one. Example: name filled and company empty gives the HCOMPA
// alert, and the later checks are skipped.
if(!intent.hasExtra("firmado")){


                    if(LE_NOMBRE.getText().length()==0){
                        Alertas.Errror(actividad,IDIO.Traduce(R.string.ERROR),IDIO.Traduce(R.string.HNO),false);
                        mandar =false;
                    }else   if(LE_COMP.getText().length()==0){
                        Alertas.Errror(actividad,IDIO.Traduce(R.string.ERROR),IDIO.Traduce(R.string.HCOMPA),false);
                        mandar =false;
                    }else if(LE_NOE.getText().length()==0){
                        Alertas.Errror(actividad,IDIO.Traduce(R.string.ERROR),IDIO.Traduce(R.string.HNOE),false);
                        mandar =false;
                    }
}
                    // The && mandar guards stop the subject and comment checks from raising a
                    // second alert once an earlier field has failed; with firmado these two are
                    // the only checks.
                    if(LE_ASUNTO.getText().length()==0 && mandar){
                        Alertas.Errror(actividad,IDIO.Traduce(R.string.ERROR),IDIO.Traduce(R.string.HASU),false);
                        mandar =false;
                    }else	if(ET_COMENTARIOS.getText().length()==0 && mandar){
                        Alertas.Errror(actividad,IDIO.Traduce(R.string.ERROR),IDIO.Traduce(R.string.HCOMEN),false);
                        mandar =false;
                    }

                if(mandar){
                    // A fresh FireBase object is used only to obtain the device details object
                    // that becomes the request body.
                    FireBase FBlocal = new FireBase(actividad,IRRR);
                    final JSONObject datos =FBlocal.getDeviceName();
                    // The push token is fetched asynchronously, so the request is sent from the
                    // completion callback rather than from onClick, and the form fields are read
                    // at that later moment.
                    FirebaseInstanceId.getInstance().getInstanceId()
                            .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                                @Override
                                public void onComplete(@NonNull Task<InstanceIdResult> task) {
                                    // A failed token lookup shows an error, and nothing is sent.
                                    if (!task.isSuccessful()) {
                                        Alertas.Errror(actividad,IDIO.Traduce(R.string.ERROR),IDIO.Traduce(R.string.Error_Success_stage),false);
                                        return;
                                    }
                                    // Get new Instance ID token
                                    String token = task.getResult().getToken();
                                    try {
                                        datos.put("tokenPushNotification",token);
                                        // tokenDevice is the push token with two underscores
                                        // appended; for example, token abc gives abc__.
                                        datos.put("tokenDevice",token+"__");
                                        HashMap<String, String> header = new HashMap<>();
                                        header.put("accept", "application/json");
                                        header.put("Authorization", "Bearer " + ULL.geter("AT_", ""));


                                        IRRR.showdialog = true;
                                        IRRR.ShowAlert=true;
                                        // idEmpleado is always sent as 0. The identity fields are
                                        // sent even when their rows are hidden under firmado,
                                        // carrying whatever text those fields hold.
                                        datos.put("idEmpleado",0);
                                        datos.put("nombre",LE_NOMBRE.getText().toString());
                                        datos.put("compania",LE_COMP.getText().toString());
                                        datos.put("numeroEmpleado",LE_NOE.getText().toString());
                                        datos.put("asunto",LE_ASUNTO.getText().toString());
                                        datos.put("comentarios",ET_COMENTARIOS.getText().toString());
                                        datos.put("contacto",LE_CONTACTO.getText().toString());

                                        // The reply is routed to onResponse under 1222220, the
                                        // only identifier that method handles.
                                        IRRR.JSONREQUEST_SSL(Utils.MURL(actividad, R.string.RequestHelp),   header, datos,
                                                Request.Method.POST, 1222220, false);



                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                }



                    }
        });



        // With firmado, both backgrounds take the C_fondoP colour from the stored user
        // preferences, and the logo and the five layout groups are personalised with
        // Constants.CPRIMARIO. The three identity rows are hidden to match the validation that
        // skips them.
        if(intent.hasExtra("firmado")){
            Utils.colorea(actividad);
            ((RelativeLayout)findViewById(R.id.RL_SUPERBACK2)).setBackgroundColor(Color.parseColor(actividad.getSharedPreferences("LocktonUser", MODE_PRIVATE).getString("C_fondoP","")));
            ((LinearLayout)findViewById(R.id.LL_SUPERBACKX)).setBackgroundColor(Color.parseColor(actividad.getSharedPreferences("LocktonUser", MODE_PRIVATE).getString("C_fondoP","")));

            Utils.personaliza((ImageView) findViewById(R.id.IV_logo), null, null, null, actividad,Constants.CPRIMARIO);

            LinearLayout LL_1 = findViewById(R.id.LL_1);
            LinearLayout LL_2 = findViewById(R.id.LL_2);
            LinearLayout LL_3 = findViewById(R.id.LL_3);
            LinearLayout LL_4 = findViewById(R.id.LL_4);
            LinearLayout LL_5 = findViewById(R.id.LL_5);
            Utils.personaliza(LL_1, LL_2, LL_3, actividad,Constants.CPRIMARIO);
            Utils.personaliza(LL_4, LL_5, null, actividad,Constants.CPRIMARIO);

            LL_NOMBRE.setVisibility(View.GONE);
            LL_COMPANIA.setVisibility(View.GONE);
            LL_NE.setVisibility(View.GONE);
        }

    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ayuda);
        actividad =this;
        // intent is stored before init, which reads its firmado extra both for the layout and
        // inside the send handler.
        intent= getIntent();
        init();
    }

    @Override
    public void onResponse(JSONObject RESPONSE, int Identificador) {
        switch (Identificador) {

            case 1222220:
                // MSG stays empty when success is missing, which sends the reply down the error
                // branch; texto defaults to a single space, so each alert has a message even when
                // result is missing.
                String MSG="";
                String texto=" ";
                try {
                    MSG=RESPONSE.getString("success");
                } catch (Exception e) {   }
                if(MSG.equals("true")){

                    // The log entry's module depends on firmado: TB_M_GENERAL when the extra is
                    // present and TB_M_ACCESO otherwise, while TB_INFORMACION marks success.
                    if(intent.hasExtra("firmado")){
                        FB.BITACORA(R.string.TB_INFORMACION, R.string.TB_M_GENERAL, R.string.TB_P_HELP, "Solicitud de ayuda", "");

                    }else{
                        FB.BITACORA(R.string.TB_INFORMACION, R.string.TB_M_ACCESO, R.string.TB_P_HELP, "Solicitud de ayuda", "");
                    }
                    try {
                        texto=RESPONSE.getString("result");
                    } catch (Exception e) {   }
                    Alertas.OK(actividad,IDIO.Traduce(R.string.Aviso),texto,true);


                }else{

                    // A failure is logged with type TB_ERROR and the same module choice as
                    // success.
                    if(intent.hasExtra("firmado")){
                        FB.BITACORA(R.string.TB_ERROR, R.string.TB_M_GENERAL, R.string.TB_P_HELP, "Solicitud de ayuda", "");

                    }else {
                        FB.BITACORA(R.string.TB_ERROR, R.string.TB_M_ACCESO, R.string.TB_P_HELP, "Solicitud de ayuda", "");
                    }
                    try {
                        texto=RESPONSE.getString("result");
                    } catch (Exception e) {   }
                    // The server's result text is shown under the translated error title.
                    Alertas.OK(actividad,IDIO.Traduce(R.string.ERROR),texto,false);

                }

                break;
        }


    }

    @Override
    public void onERROR(JSONObject error, int Identificador) {

    }
}
