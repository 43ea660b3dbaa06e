/*
 * Form for choosing a password: two text fields are checked when the button is pressed, and a
 * layout listener hides header blocks while the soft keyboard is open. Tapping the background
 * hides the keyboard, and the back label closes the screen. Validation messages are fixed Spanish
 * strings, while the back label is translated through idiomas.
 */
package com.be.mobile.lockton;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.be.mobile.lockton.Framework.Alertas;
import com.be.mobile.lockton.idioma.idiomas;
import com.be.mobile.lockton.widgets.LabelView;
import com.be.mobile.lockton.widgets.LocktonButton;
import com.be.mobile.lockton.widgets.LocktonEditText;

public class CrearPasswordActivity extends AppCompatActivity {

    public LabelView Lb_aviso,LB_REG;
    public LocktonEditText ET_PASS,ET_PASS2;
    public LocktonButton B_login;
    public idiomas IDIO;
    public Activity actividad;
    public RelativeLayout constraintLayout;
    public LinearLayout LL_1,LL_2,LL_3,LL_4;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // FLAG_SECURE is set before inflation so the screen stays out of screenshots and
        // non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

                super.onCreate(savedInstanceState);

                setContentView(R.layout.activity_crear_password);
        actividad = CrearPasswordActivity.this;
        IDIO = new idiomas(actividad);
        LL_1 = findViewById(R.id.LL_1);
        LL_2 = findViewById(R.id.LL_2);
        LL_3 = findViewById(R.id.LL_3);
        LL_4 = findViewById(R.id.LL_4);
       constraintLayout=findViewById(R.id.rootView);


        constraintLayout = findViewById(R.id.rootView);
        // The listener fires on every layout pass, so the blocks follow the keyboard each time it
        // opens or closes.
        constraintLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                constraintLayout.getWindowVisibleDisplayFrame(r);
                int screenHeight = constraintLayout.getRootView().getHeight();

// r.bottom is the position above soft keypad or device button.
// if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - r.bottom;


                // Example: a 2000 px root with the visible frame ending at 1200 gives 800, which
                // is above 300, so LL_1, LL_2 and LL_4 hide while LL_3 keeps its state.
                if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
// keyboard is opened
                    LL_1.setVisibility(View.GONE);
                    LL_2.setVisibility(View.GONE);
                    LL_4.setVisibility(View.GONE);

                } else {
// keyboard is closed
                    LL_1.setVisibility(View.VISIBLE);
                    LL_2.setVisibility(View.VISIBLE);
                    LL_3.setVisibility(View.VISIBLE);
                    LL_4.setVisibility(View.VISIBLE);

                }
            }});

       // Tapping empty background hides the soft keyboard.
       constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

// Find the currently focused view, so we can grab the correct window token from it.
                View focusedView = getCurrentFocus();

// If no view currently has focus, create a new one, just so we can grab a window token from it
                if (focusedView == null) {
                    focusedView = new View(actividad);
                }

                inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
            }
        });


        Lb_aviso=findViewById(R.id.TV_item);
        // The two-argument Html.fromHtml exists only from API 24, so older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Lb_aviso.setText(Html.fromHtml("Hola <font color='#6FC6F9'>Carlos Medina</font> por favor proporciona una contraseña", Html.FROM_HTML_MODE_COMPACT)); // for 24 api and more
        } else {
            Lb_aviso.setText(Html.fromHtml("Hola <font color='#6FC6F9'>Carlos Medina</font> por favor proporciona una contraseña")); // or for older api
        }

        LB_REG=findViewById(R.id.LB_REGRESA) ;
        LB_REG.setText(IDIO.Traduce(R.string.regresar));
        LB_REG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ET_PASS=findViewById(R.id.ET_PASS);
        ET_PASS2=findViewById(R.id.ET_PASS2);
        B_login=findViewById(R.id.B_login);
        B_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mensaje="";

                // The checks run in order and each later match overwrites the message. Example: an
                // empty first field with "abc" in the second matches all three, so the mismatch
                // message is shown.
                if(ET_PASS.getText().toString().length()<5){
                    mensaje="La contraseña debe tener más de 4 caracteres.";
                }
                if(ET_PASS.getText().toString().length()==0){
                    mensaje="Por favor escribe tu contraseña.";
                }
                if(!ET_PASS.getText().toString().equals(ET_PASS2.getText().toString())){
                    mensaje="La confirmación de la contraseña no coincide.";
                }
                if(mensaje.equals("")){
                    Toast.makeText(actividad, "Aqui va la rutina de password cuando este el WS",Toast.LENGTH_LONG).show();
                }else{
                    // The alert carries whichever message the last failing check set.
                    Alertas.Errror(
                            actividad,
                            "Aviso",
                            mensaje,
                            false);
                }
            }
        });


    }
}
