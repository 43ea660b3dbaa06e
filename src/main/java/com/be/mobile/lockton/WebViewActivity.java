/*
 * Displays web content in a WebView from one of three sources chosen by intent extras: a "url" to
 * load, inline "contenido" HTML, or an "idcontenido" whose HTML is fetched over the network. For
 * the fetch, sendRequest issues a GET through InternetResources with this activity as listener.
 * onResponse receives it under the NOTIFICACIONES_CONTENIDO key and either renders the
 * notification body or closes the screen. Optional extras add a share button for a stored XML file
 * and an erase button. onPause and onResume forward the lifecycle to the WebView.
 */
package com.be.mobile.lockton;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.android.volley.Request;
import com.be.mobile.lockton.Conections.InternetResources;
import com.be.mobile.lockton.Framework.Alertas;
import com.be.mobile.lockton.Framework.Constants;
import com.be.mobile.lockton.Framework.Utils;
import com.be.mobile.lockton.Framework.fileManajer;
import com.be.mobile.lockton.idioma.idiomas;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends AppCompatActivity  implements InternetResources.OnListener {
    public WebView webView;
    public ProgressDialog progDailog;
    public fileManajer FMR;
    public idiomas IDIO;
    public Activity activity;


    /**
     * Only the NOTIFICACIONES key triggers a request; other keys do nothing. The request is tagged
     * NOTIFICACIONES_CONTENIDO, which is the key onResponse checks to route the reply.
     */
    private void sendRequest(int key) {
        Intent intent = getIntent();
        switch(key){
            case Constants.NOTIFICACIONES:
                InternetResources RESP = new InternetResources(activity, this);
                HashMap<String,String> data = new HashMap<>();

                // Headers are sent only when the intent lacks "firmado"; the bearer token comes
                // from the "LocktonUser" preferences under "AT_", falling back to an empty string,
                // giving "Bearer " with nothing after it.
                if(!intent.hasExtra("firmado")){
                    data.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                    data.put("Authorization", "Bearer " + activity.getSharedPreferences("LocktonUser", MODE_PRIVATE).getString("AT_", ""));
                }
                // The URL is the base from Utils.MURL followed by "ANDROID/" and the content id,
                // e.g. id "42" yields base + "ANDROID/42"; a missing id appends "null".
                RESP.JSONREQUEST_SSL(Utils.MURL(activity,R.string.ObtenerNotificacionesUsuario)+"ANDROID/"+intent.getStringExtra("idcontenido"), data, new JSONObject(), Request.Method.GET, Constants.NOTIFICACIONES_CONTENIDO, true);
            break;
        }

    }

    @Override
    public void onERROR(JSONObject jSONObject, int key) {
    }

    @Override
    public void onResponse(JSONObject jSONObject, int key) {
        // Replies are read as {"result":[{...}]}: an empty object, an entry without
        // "tipoNotificacionValor", or a missing "result" or empty array (via JSONException) all
        // close the activity instead of leaving a blank page.
        if (key == Constants.NOTIFICACIONES_CONTENIDO) {
            try {
                if (jSONObject.length() > 0){
                    JSONObject JJS = jSONObject.getJSONArray("result").getJSONObject(0);
                    if (JJS.has("tipoNotificacionValor")){
                        String data = JJS.getString("tipoNotificacionValor");
                        // A null base URL and null MIME type make the WebView treat the string as
                        // text/html.
                        webView.loadDataWithBaseURL(null, data, null, "UTF-8", null);
                    }else{
                        finish();
                    }
                }else{
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                finish();
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // FLAG_SECURE before super.onCreate keeps the displayed content out of screenshots and
        // recent-apps previews.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE );
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        final Intent data = getIntent();
        Bundle extras = getIntent().getExtras();
        activity=this;
        FMR = new fileManajer(activity,null);
        IDIO = new idiomas(activity);
        final ProgressBar PB = findViewById(R.id.progressBar);
        webView = this.findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are enabled for every page this WebView loads, including
        // links followed inside it.
        webSettings.setDisplayZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDomStorageEnabled(true);

        // "xml" names a file under /userfiles/ resolved by fileManajer, while "xml2" below is
        // resolved from the root path; if both extras are present, the second setOnClickListener
        // replaces the first, so sharing uses "xml2".
        if (data.hasExtra("xml")){
            ImageView IV_SHARE=findViewById(R.id.IV_SHARE);
            IV_SHARE.setVisibility(View.VISIBLE);
            final idiomas IDIO = new idiomas(activity);
            IV_SHARE.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_SUBJECT, "file");

                    Uri uri;
                    String file = data.getStringExtra("xml");
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        share.setType("text/xml");
                        uri=Uri.fromFile(FMR.SUPERRUTA("/userfiles/"+file,true));
                    }else{
                        share.setType("text/xml");
                        File archivo = FMR.SUPERRUTA("/userfiles/"+file,true);
                        uri = FileProvider.getUriForFile(WebViewActivity.this, "com.be.mobile.locktonx.provider", archivo);
                    }
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(share, IDIO.Traduce(R.string.compartir_archivo)));
                }
            });
            // Overrides the wide-viewport setting enabled above, so a shown file renders at device
            // width.
            webView.getSettings().setUseWideViewPort(false);
        }

        if (data.hasExtra("xml2")){
            ImageView IV_SHARE=findViewById(R.id.IV_SHARE);
            IV_SHARE.setVisibility(View.VISIBLE);
            final idiomas IDIO = new idiomas(activity);
            IV_SHARE.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_SUBJECT, "file");

                    Uri uri;
                    String file = data.getStringExtra("xml2");
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        share.setType("text/xml");
                        uri=Uri.fromFile(FMR.SUPERRUTA("/"+file,true));
                    }else{
                        share.setType("text/xml");
                        File archivo = FMR.SUPERRUTA("/"+file,true);
                        uri = FileProvider.getUriForFile(WebViewActivity.this, "com.be.mobile.locktonx.provider", archivo);
                    }
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(share, IDIO.Traduce(R.string.compartir_archivo)));
                }
            });
            webView.getSettings().setUseWideViewPort(false);
        }

        // The erase button starts hidden and appears only when "erase" is present; its value is
        // passed to Alertas.BorrarPoliza on tap.
        ImageView IV_ERASE=findViewById(R.id.IV_Erase);
        IV_ERASE.setVisibility(View.GONE);
        if (data.hasExtra("erase")){
            IV_ERASE.setVisibility(View.VISIBLE);
            IV_ERASE.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Alertas.BorrarPoliza(WebViewActivity.this,data.getStringExtra("erase"));
                }
            });
        }


        // Every link is loaded inside this WebView rather than handed to another app, and the
        // progress bar is shown on each navigation and hidden when that page finishes.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                PB.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e("WEB_VIEW_TEST", "error code:" + errorCode);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                PB.setVisibility(View.VISIBLE);
                view.loadUrl(url);
                return true;
            }
        });

        // "url" wins over the other sources. Without it, "contenido" renders at once, and if
        // "idcontenido" is also present, the fetched notification replaces that HTML when the
        // reply arrives.
        if (data.hasExtra("url")){
            String url = extras.getString("url");
            webView.loadUrl(url);
        }else{
            if (data.hasExtra("contenido")){
                String contenido = data.getStringExtra("contenido");
                String mime = "text/html; charset=UTF-8";
                webView.loadDataWithBaseURL(null, contenido, mime, "UTF-8", null);
            }
            if (data.hasExtra("idcontenido")) {
                sendRequest(Constants.NOTIFICACIONES);
            }
        }


        // The close button's label comes from idiomas, so it follows the app's language setting
        // rather than the layout text.
        Button B_CERRAR = findViewById(R.id.button8);
        B_CERRAR.setText(IDIO.Traduce(R.string.Cerrar));
        B_CERRAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // WebView.onPause is invoked through reflection, and the four reflection exceptions
            // are swallowed, so a failure there does not stop the activity from pausing.
            Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webView, (Object[]) null);
        } catch (ClassNotFoundException cnfe) {

        } catch (NoSuchMethodException nsme) {

        } catch (InvocationTargetException ite) {

        } catch (IllegalAccessException iae) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the pause in onPause so the WebView resumes its work when the screen returns.
        webView.onResume();
    }

}
