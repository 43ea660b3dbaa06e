/*
 * Provides an email and password sign-in form in a secure window. A global layout listener
 * compares the visible frame with the root height to tell whether the soft keyboard is open, and
 * hides four layout blocks while it is. Tapping the root view hides the keyboard. The login button
 * checks both fields in a fixed order and shows either the last error found in an alert or, when
 * there is none, a Toast.
 */
package com.be.mobile.lockton;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.be.mobile.lockton.Framework.Alertas;
import com.be.mobile.lockton.Framework.Utils;
import com.be.mobile.lockton.widgets.LabelView;
import com.be.mobile.lockton.widgets.LocktonButton;
import com.be.mobile.lockton.widgets.LocktonEditText;

public class ingresarActivity extends AppCompatActivity {
    public LabelView LB_REG;
    public LinearLayout LL_1,LL_2,LL_3,LL_4;
    public RelativeLayout constraintLayout;
    public Activity actividad;
    public LocktonEditText ET_email , ET_pass;
    public LocktonButton B_login;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ingresar);
        // Kept so that the anonymous listeners below, where this is the listener, can pass the
        // activity as a context.
        actividad = this;
        LB_REG = findViewById(R.id.LB_REGRESA);
        LB_REG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LL_1 = findViewById(R.id.LL_1);
        LL_2 = findViewById(R.id.LL_2);
        LL_3 = findViewById(R.id.LL_3);
        LL_4 = findViewById(R.id.LL_4);

        ET_email = findViewById(R.id.ET_email);
        ET_pass= findViewById(R.id.ET_pass);

        constraintLayout = findViewById(R.id.rootView);

        constraintLayout = findViewById(R.id.rootView);
        // onGlobalLayout runs after every layout pass, including the ones caused by the keyboard
        // opening or closing, so visibility is recomputed each time.
        constraintLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                constraintLayout.getWindowVisibleDisplayFrame(r);
                int screenHeight = constraintLayout.getRootView().getHeight();
                // The keypad height is the root height minus the bottom of the visible frame. With
                // a 2000 px root and r.bottom at 1200, it is 800, which is above 2000 × 0.15 =
                // 300, so the blocks are hidden. With no keyboard, only bars such as navigation
                // remain, for example 2000 − 1880 = 120, and the blocks are shown.
                int keypadHeight = screenHeight - r.bottom;

                if (keypadHeight > (screenHeight * 0.15)) { // 0.15 ratio is perhaps enough to determine keypad height.
                    // keyboard is opened
                    LL_1.setVisibility(View.GONE);
                    LL_2.setVisibility(View.GONE);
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

        // Tapping empty space on the root view closes the keyboard, which also brings the hidden
        // blocks back through the layout listener.
        constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
                //Find the currently focused view, so we can grab the correct window token from it.
                View view = getCurrentFocus();
                //If no view currently has focus, create a new one, just so we can grab a window token from it
                if (view == null) {
                    view = new View(actividad);
                }
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });

        B_login = findViewById(R.id.B_login);
        B_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = ET_email.getText().toString();
                String pass = ET_pass.getText().toString();
                // Each later check overwrites Error, so the last failing check wins. The priority
                // is: both empty, then email empty, then password empty, then password too short,
                // then invalid email. For an empty email and password "abc", the short-password
                // message is set first and is then replaced by "Por favor escribe tu email.".
                String Error = "";

                if(!Utils.isEmailValid(email)){
                    Error  = "El email ingresado no es válido.";
                }
                // A password needs at least 5 characters; length 4 fails.
                if(pass.length()<5){
                    Error = "La contraseña debe tener más de 4 caracteres.";
                }
                if(pass.length() == 0){
                    Error = "Por favor escribe tu contraseña.";
                }
                if(email.length() == 0){
                    Error = "Por favor escribe tu email.";
                }
                if(pass.length() == 0 &&  email.length()==0){
                    Error = "Proporciona Email y Contraseña para continuar.";
                }


                // An empty Error means every check passed.
                if(Error.equals("")){
                    //AQUI APLICAMOS LA RUTINA PARA CUANDO ESTEN LISTOS LOS WS
                    Toast.makeText(actividad,"Aqui va la rutina de login con email cuando este el WS",Toast.LENGTH_LONG).show();
                }else{
                    Alertas.Errror(actividad,"Aviso",Error,false);
                }

            }
        });

    }
}
