/*
 * Shows a registration form that collects name, email and RFC, validates them locally, and on
 * success opens CrearPasswordActivity. A global-layout listener on the root view hides four layout
 * blocks while the soft keyboard is open and shows them again when it closes. Tapping the root
 * view dismisses the keyboard. Validation builds one message by running every check in sequence,
 * so the last matching check decides the text shown in an Alertas error dialog.
 */
package com.be.mobile.lockton;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.be.mobile.lockton.Framework.Alertas;
import com.be.mobile.lockton.Framework.Utils;
import com.be.mobile.lockton.widgets.LabelView;
import com.be.mobile.lockton.widgets.LocktonButton;
import com.be.mobile.lockton.widgets.LocktonEditText;

public class RegistroActivity extends AppCompatActivity {
    public RelativeLayout constraintLayout;
    public Activity actividad;
    public Button B_login;
    public LocktonEditText ET_NOMBRE, ET_EMAIL, ET_RFC;
    public LabelView LB_REG;
    public LinearLayout LL_1, LL_2, LL_3, LL_4;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registro);

        findViewById(R.id.B_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        actividad=this;
        constraintLayout = findViewById(R.id.rootView);
        constraintLayout = findViewById(R.id.rootView);
        // Fires on each layout pass, which comes after onCreate has assigned LL_1 to LL_4, so the
        // fields are set by the time it reads them.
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

                        if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                            // keyboard is opened
                            LL_1.setVisibility(View.GONE);
                            LL_2.setVisibility(View.GONE);
                            LL_3.setVisibility(View.GONE);
                            LL_4.setVisibility(View.GONE);
                        }
                        else {
                            LL_1.setVisibility(View.VISIBLE);
                            LL_2.setVisibility(View.VISIBLE);
                            LL_3.setVisibility(View.VISIBLE);
                            LL_4.setVisibility(View.VISIBLE);
                        }
                    }



                });


        // Tapping empty space on the root closes the keyboard, which in turn triggers the layout
        // listener to restore the hidden blocks.
        constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                View v = getCurrentFocus();
                // With nothing focused, a throwaway View stands in so getWindowToken is not called
                // on null.
                if (v == null) v = new View(actividad);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });


        LB_REG=findViewById(R.id.LB_REGRESA);
        LB_REG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        LL_1=findViewById(R.id.LL_1);
        LL_2=findViewById(R.id.LL_2);
        LL_3=findViewById(R.id.LL_3);
        LL_4=findViewById(R.id.LL_4);

        ET_NOMBRE=findViewById(R.id.ET_NOMBRE);
        ET_EMAIL=findViewById(R.id.ET_EMAIL);
        ET_RFC=findViewById(R.id.ET_RFC);

        B_login =(LocktonButton) findViewById(R.id.B_login);
        B_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inputs are read untrimmed, so spaces count toward the length checks.
                String nombre = ET_NOMBRE.getText().toString();
                String email = ET_EMAIL.getText().toString();
                String rfc = ET_RFC.getText().toString();
                String mensaje="";

                // Checks run in order and each overwrites mensaje, so later checks win: for name
                // "Jo", empty email and empty RFC, the RFC and email messages are set and then
                // replaced by the short-name message.
                if (!Utils.isEmailValid(email)){
                    mensaje = "El email ingresado no es válido.";
                }
                if (rfc.length() < 6){
                    mensaje = "El rfc ingresado es muy corto.";
                }
                if (rfc.length() == 0){
                    mensaje = "Por favor escribe tu rfc.";
                }
                if (email.length() == 0){
                    mensaje = "Por favor escribe tu email.";
                }
                if (nombre.length() == 0){
                    mensaje = "Por favor escribe tu nombre.";
                }
                if (nombre.length() > 0 && nombre.length() < 3){
                    mensaje = "El nombre ingresado es muy corto.";
                }
                // Placed last so that, with all three fields empty, this combined prompt overrides
                // the single-field ones.
                if (rfc.length() ==0 && email.length() == 0 && nombre.length() == 0){
                    mensaje = "Por favor escribe tu nombre, email y rfc para continuar.";
                }



                // An empty mensaje means every check passed; only then does the flow continue to
                // password creation.
                if (mensaje.equals("")){
                    Toast.makeText(actividad, "Aqui va la rutina de Registro cuando este el WS", Toast.LENGTH_LONG).show();

                    Intent intent = new Intent(RegistroActivity.this, CrearPasswordActivity.class);
                    startActivity(intent);

                }else{
                    Alertas.Errror(actividad, "Aviso", mensaje, false);
                }
            }
        });



    }


}
