/*
 * Shows a help screen whose title and text are chosen by the "tipo" intent extra and translated
 * through IDI.Traduce; tapping the back image finishes the activity.
 */
package com.be.mobile.lockton;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.be.mobile.lockton.Framework.UserLog;
import com.be.mobile.lockton.idioma.idiomas;
import com.be.mobile.lockton.widgets.LabelView;

public class HelpActivity extends AppCompatActivity {

    public idiomas IDI=null;
    public UserLog ULL = null;
    public LabelView labelView4=null;
    public LabelView TV_titulo=null;
    public ImageView IV_BACK=null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        IDI=new idiomas(HelpActivity.this);
        labelView4=findViewById(R.id.labelView4) ;
        TV_titulo=findViewById(R.id.TV_titulo) ;
        IV_BACK =findViewById(R.id.IV_back);
        ULL=new UserLog(HelpActivity.this);

        IV_BACK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Intent intent =getIntent();

        // tipo must be present, because equals is called on it directly. "1" selects
        // Numero_de_siniestro, "2" Correo_electronicox and "3" Observaciones, each with its
        // matching help text; any other value leaves the layout's own text.
        if(intent.getStringExtra("tipo").equals("3"))
        {

            TV_titulo.setText(IDI.Traduce(R.string.Observaciones));
            labelView4.setText(IDI.Traduce(R.string.Observaciones_Ayuda));
        }

        if(intent.getStringExtra("tipo").equals("1"))
        {

            TV_titulo.setText(IDI.Traduce(R.string.Numero_de_siniestro));
            labelView4.setText(IDI.Traduce(R.string.Numero_de_siniestro_Ayuda));
        }

        if(intent.getStringExtra("tipo").equals("2"))
        {

            TV_titulo.setText(IDI.Traduce(R.string.Correo_electronicox));
            labelView4.setText(IDI.Traduce(R.string.Correo_electronico_Ayuda));
        }



    }
}
