/*
 * Shows one image in a window that is kept out of screenshots and screen recordings, picking the
 * image source from the "tipo" and "imagen" extras of the launching Intent. The image is loaded
 * asynchronously with Picasso into a single ImageView, and the close button simply finishes the
 * activity.
 */
package com.be.mobile.lockton;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.be.mobile.lockton.Framework.fileManajer;
import com.be.mobile.lockton.idioma.idiomas;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

public class detallefotoActivity extends AppCompatActivity {
    public ImageButton IV_back;
    public TextView TV_titulo;
    public idiomas IDIO;
    public ImageView pdfView;
    public fileManajer FMR;
    public static final int NONE = 0;
    public static final int DRAG = 1;
    public static final int ZOOM = 2;
    public String tipo;
    public Matrix matrix = new Matrix();
    public Matrix savedMatrix = new Matrix();
    public PointF startPoint = new PointF();
    public PointF midPoint = new PointF();
    public float oldDist = 1f;
    public int mode = NONE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // FLAG_SECURE blocks screenshots and display on non-secure screens; it is set before
        // super.onCreate and setContentView so the window is secure from its first frame.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detallefoto);
        IDIO = new idiomas(this);
        Intent intent = getIntent(); //obtenemos todos los objetos del Intent
        String foto = intent.getStringExtra("imagen"); //accedemos a los datos
        String tipo = intent.getStringExtra("tipo");
        // The "imagen" extra must be present, or foto is null and lastIndexOf throws. When there
        // is no slash, lastIndexOf gives -1 and index + 1 is 0, so nombre is the whole string; for
        // "a/b/c.jpg" nombre is "c.jpg".
        int index = foto.lastIndexOf('/');
        String nombre = foto.substring(index + 1);


        Button B_cerrar = findViewById(R.id.B_close);
        B_cerrar.setText(IDIO.Traduce(R.string.Cerrar));
        B_cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        FMR = new fileManajer(this, null);
        pdfView = findViewById(R.id.imageView5);


        RequestCreator load;

        // The "tipo" extra must be non-null. "system" rebuilds a path from only the file name
        // through FMR.SUPERRUTA, "espe" loads the full "imagen" path as a File, and "home" loads a
        // bundled drawable. Any other value returns before a load is started, so the ImageView
        // keeps whatever the layout gave it.
        if (tipo.equals("system")) {
            load = Picasso.with(getApplicationContext()).load(FMR.SUPERRUTA("/" + nombre, true));
        } else if (tipo.equals("espe")) {
            File Imagen = new File(intent.getStringExtra("imagen"));
            load = Picasso.with(getApplicationContext()).load(Imagen);
        } else if (tipo.equals("home")) {
            load = Picasso.with(getApplicationContext()).load(R.drawable.ic_alerta);
        } else {
            return;
        }
        // Picasso decodes the image off the main thread and sets it on pdfView when it is ready.
        load.into(pdfView);
    }

}
