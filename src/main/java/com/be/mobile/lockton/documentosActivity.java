/*
 * Builds a help screen in a secure window. It shows a translated title, fills eight labels with
 * translated text blocks, configures a WebView for zoomable wide pages, and tints four bordered
 * layouts with the primary colour through Utils.personaliza. The back image finishes the activity.
 */
package com.be.mobile.lockton;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.be.mobile.lockton.Framework.Constants;
import com.be.mobile.lockton.Framework.Utils;
import com.be.mobile.lockton.idioma.idiomas;
import com.be.mobile.lockton.widgets.LabelView;

public class documentosActivity extends AppCompatActivity {
    public idiomas IDIO;
    public ImageView IV_back;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and setContentView so that no frame of this screen can be
        // captured.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_documentos);
        IDIO = new idiomas(this);
        IV_back = findViewById(R.id.IV_back);
        IV_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LabelView TV_t = findViewById(R.id.TV_titulo);
        TV_t.setText(IDIO.Traduce(R.string.Recomendaciones));

        WebView mWebView=findViewById(R.id.WV);
        // Colour 0 is fully transparent in ARGB, so the layout behind the WebView shows through.
        mWebView.setBackgroundColor(0);
        // Pinch zoom is enabled, while the next setting hides the on-screen zoom buttons.
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Together with the wide viewport, a page is laid out at its own viewport width and then
        // zoomed out to fit the screen width.
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);


        // Each block is looked up by a text key, with the bundled string resource passed as the
        // second argument to TraduceBloque. Keys and resources are numbered in step: block n uses
        // "ayudaBloquen" and R.string.ayudaBloquen_.
        String bloque1 = IDIO.TraduceBloque("ayudaBloque1",getString(R.string.ayudaBloque1_));
        String bloque2 = IDIO.TraduceBloque("ayudaBloque2",getString(R.string.ayudaBloque2_));
        String bloque3 = IDIO.TraduceBloque("ayudaBloque3",getString(R.string.ayudaBloque3_));
        String bloque4 = IDIO.TraduceBloque("ayudaBloque4",getString(R.string.ayudaBloque4_));
        String bloque5 = IDIO.TraduceBloque("ayudaBloque5",getString(R.string.ayudaBloque5_));
        String bloque6 = IDIO.TraduceBloque("ayudaBloque6",getString(R.string.ayudaBloque6_));
        String bloque7 = IDIO.TraduceBloque("ayudaBloque7",getString(R.string.ayudaBloque7_));
        String bloque8 = IDIO.TraduceBloque("ayudaBloque8",getString(R.string.ayudaBloque8_));

        LabelView TV_texto = findViewById(R.id.TV_texto);
        LabelView TV_texto2 = findViewById(R.id.TV_texto2);
        LabelView TV_texto3 = findViewById(R.id.TV_texto3);
        LabelView TV_texto4 = findViewById(R.id.TV_texto4);
        LabelView TV_texto5 = findViewById(R.id.TV_texto5);
        LabelView TV_texto6 = findViewById(R.id.TV_texto6);
        LabelView TV_texto7 = findViewById(R.id.TV_texto7);
        LabelView TV_texto8 = findViewById(R.id.TV_texto8);
        // Block n goes to the label with the same number, so the on-screen order of paragraphs
        // follows the layout's TV_texto ids.
        TV_texto.setText(bloque1);
        TV_texto2.setText(bloque2);
        TV_texto3.setText(bloque3);
        TV_texto4.setText(bloque4);
        TV_texto5.setText(bloque5);
        TV_texto6.setText(bloque6);
        TV_texto7.setText(bloque7);
        TV_texto8.setText(bloque8);

        LinearLayout LLBORDE1 = findViewById(R.id.LL_BORDE1);
        LinearLayout LLBORDE2 = findViewById(R.id.LL_BORDE2);
        LinearLayout LLBORDE3 = findViewById(R.id.LL_BORDE3);
        LinearLayout LLBORDE4 = findViewById(R.id.LL_BORDE4);

        // personaliza takes three layouts, a context and a colour. The fourth border is styled in
        // its own call, with the two unused layout slots passed as null.
        Utils.personaliza(LLBORDE1,LLBORDE2,LLBORDE3,this,Constants.CPRIMARIO);
        Utils.personaliza(LLBORDE4,null,null,this,Constants.CPRIMARIO);
    }
}
