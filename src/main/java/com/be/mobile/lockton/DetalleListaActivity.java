/*
 * Shows a swipeable gallery: builds a JSONArray of three objects with the same "imagen" value and
 * hands it to galeriaAdapter on the ViewPager. The back arrow closes the screen.
 */
package com.be.mobile.lockton;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.be.mobile.lockton.controladores.galeriaAdapter;
import com.be.mobile.lockton.idioma.idiomas;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetalleListaActivity extends AppCompatActivity {
    public idiomas IDIO;
    public ImageView IV_back;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

                super.onCreate(savedInstanceState);

                setContentView(R.layout.activity_detalle_lista);


        IV_back = findViewById(R.id.IV_back);
        IV_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // ja is reassigned before each put, so the array holds three separate objects rather than
        // one object three times.
        JSONArray arraydata=new JSONArray();
        try{
            JSONObject ja=new JSONObject();
            ja.put("imagen","datoweb");
            arraydata.put(ja);
             ja=new JSONObject();
            ja.put("imagen","datoweb");
            arraydata.put(ja);
              ja=new JSONObject();
            ja.put("imagen","datoweb");
            arraydata.put(ja);
        }catch(Exception ex){

        }
        // The adapter gets this activity and the array, and supplies the pages the ViewPager
        // shows.
        galeriaAdapter galleryAdapterxx = new galeriaAdapter(this, arraydata);
        ViewPager viewPagerx = findViewById(R.id.pagergalerry);
        viewPagerx.setAdapter(galleryAdapterxx);

    }

}
