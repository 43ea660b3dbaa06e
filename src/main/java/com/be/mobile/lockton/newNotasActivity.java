/*
 * Creates a new note or edits an existing one in the "notas" table of the local DataBase, in a
 * secure window that opens the keyboard on the note field. A "tipo" extra switches the screen to
 * edit mode and pre-fills the id and text. Saving, by button or the keyboard Done action, either
 * updates that row or adds a row with today's date and the stored user id. It then returns result
 * code 777 and finishes.
 */
package com.be.mobile.lockton;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.be.mobile.lockton.DataBase.DataBase;
import com.be.mobile.lockton.Framework.Alertas;
import com.be.mobile.lockton.Framework.UserLog;
import com.be.mobile.lockton.idioma.idiomas;
import com.be.mobile.lockton.widgets.LocktonButton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class newNotasActivity extends AppCompatActivity {

    public TextView TV_titulo;
    public LocktonButton b_add;
    public EditText ET_nota;
    public idiomas IDIO;
    public String tipo,idEdit;
    public DataBase DB;
    public ImageView IV_back;
    public UserLog ULL;

    private void initComponents() {
        Intent intent = getIntent(); //obtenemos todos los objetos del Intent
        String titulo = intent.getStringExtra("titulo"); //obtenemos el extra de nombre titulo
        intent.getStringExtra("tabla");
        // Defaults to "" so the save handler's equals check has a value when the Intent carries no
        // "tipo" extra.
        tipo = "";
        IDIO = new idiomas(this);
        ULL = new UserLog(this);
        TV_titulo = findViewById(R.id.TV_titulo);
        IV_back = findViewById(R.id.IV_back);
        b_add = findViewById(R.id.B_add);
        // The handler reads ET_nota and DB, which are assigned later in this method; this works
        // because a click can only happen after initComponents has returned.
        b_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty string is rejected; text made only of spaces is saved.
                if(!ET_nota.getText().toString().equals("")){

                    if(tipo.equals("editando")){
                        ContentValues val1 = new ContentValues();
                        val1.put("nota",ET_nota.getText().toString());
                        // The "id" extra must be a decimal integer string, or parseInt throws
                        // NumberFormatException.
                        DB.UpdateData("notas",Integer.parseInt(idEdit), val1);
                    }else{
                        String timeStamp;
                        // The pattern is a two-digit day, a two-digit month and a four-digit year
                        // joined by hyphens, formatted in the device's default locale.
                        timeStamp = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
                        Context ctx = getApplicationContext();
                        ContentValues val1 = new ContentValues();
                        val1.put("nota",ET_nota.getText().toString());
                        val1.put("fecha",timeStamp);
                        SharedPreferences preferences = ctx.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE);
                        // The user id comes from the "LocktonUser" preferences under "id_us". "0"
                        // is stored when that key has never been written.
                        val1.put("iduser",preferences.getString("id_us","0"));
                        DB.Add("notas",val1);
                    }
                    // Both the result code and the extra are 777, so the caller can tell that a
                    // note was saved; the back button finishes without setting this result.
                    Intent intent = new Intent();
                    intent.putExtra("requestCode",777);
                    setResult(777,intent);
                    finish();
                }else{
                    Alertas.Errror(newNotasActivity.this,IDIO.Traduce(R.string.ERROR),IDIO.Traduce(R.string.agregar_nota),false);
                }
            }
        });
        b_add.setText(IDIO.Traduce(R.string.guardar));
        TV_titulo.setText(titulo);


        Animation.AnimationListener AnimacionL = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };

        IV_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /**Comenzamos a gererar nuestra nueva nota*/

        ET_nota = findViewById(R.id.ET_nota);

        // showSoftInput can have no effect before the field has window focus, so the window's soft
        // input mode also asks for a visible keyboard.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(ET_nota, InputMethodManager.SHOW_IMPLICIT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // Edit mode is signalled by the presence of "tipo"; its value then replaces the "" default
        // and is compared with "editando" when saving.
        if(intent.hasExtra("tipo")){
            idEdit =intent.getStringExtra("id");
            ET_nota.setText(intent.getStringExtra("notas"));
            tipo = intent.getStringExtra("tipo");
        }

        DB = new DataBase(getApplicationContext());
        ET_nota.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // The Done key runs the same save path as the button, including the empty-text
                    // check.
                    b_add.callOnClick();
                    return true;
                }
                return false;
            }
        });


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate and setContentView so that no frame of this screen can be
        // captured.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_notas);
        // Must run after setContentView, because initComponents looks up the views with
        // findViewById.
        initComponents();
    }
}
