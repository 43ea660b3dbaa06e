/*
 * Runs a consent screen. onCreate requests style settings, shows a notice alert, colours and
 * labels the buttons from stored preferences, and loads the terms. The terms come from a local
 * Terminos.pdf unless the "web" extra is "si"; in that case, or if the PDF load throws, the "url"
 * extra is shown in a WebView. Style replies land in onResponse and store logo settings. Both
 * buttons record their choice through a second InternetResources instance. Back does nothing, so
 * finish is called only on accept or on a SALIR reply or error.
 */
package com.be.mobile.lockton;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.be.mobile.lockton.Conections.InternetResources;
import com.be.mobile.lockton.DataBase.DataBase;
import com.be.mobile.lockton.Framework.Alertas;
import com.be.mobile.lockton.Framework.Constants;
import com.be.mobile.lockton.Framework.UserLog;
import com.be.mobile.lockton.Framework.Utils;
import com.be.mobile.lockton.Framework.fileManajer;
import com.be.mobile.lockton.idioma.idiomas;
import com.be.mobile.lockton.widgets.LabelView;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Shows the privacy terms and returns result 1 with "si" when accepted. Declining logs the event
 * and logs the user out. A SALIR response returns result 0 with "no".
 */
public class privacidadActivity extends AppCompatActivity implements InternetResources.OnListener {

    public idiomas IDIO;
    /**
     * B_cerrar is the decline button and button the accept button, going by the texts SETIDIOMA
     * gives them.
     */
    public LabelView B_cerrar, button, LB_ACEPTAR3;
    public LinearLayout LL_BACK, LL_BACK2;
    public Activity activity;
    public UserLog ULL;
    public PDFView pdfer;
    /**
     * Both instances report to this activity, so replies to the style request and to the button
     * logging arrive in the same callbacks and are told apart only by id.
     */
    public InternetResources IRRR;
    public InternetResources IRRR2;
    public WebView webView;

    /**
     * Swallowing back leaves accept or decline as the only way forward.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacidad);

        Intent intent = getIntent();

        // The extras bundle must exist and "web" must be non-null, since it is compared with
        // equals below.
        Bundle parametros = intent.getExtras();
        String url = parametros.getString("url");
        String web = parametros.getString("web");

        activity = this;
        IDIO = new idiomas(activity);
        ULL = new UserLog(activity);
        IRRR = new InternetResources(activity, this);
        IRRR2 = new InternetResources(activity, this);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        // The bearer token comes from the AT_ user setting. The reply is tagged Constants.ESTILOS
        // but is handled by the catch-all branch of onResponse.
        headers.put("Authorization", "Bearer " + ULL.geter("AT_", ""));
        IRRR.JSONREQUEST_SSL(Utils.MURL(activity, R.string.ObtenerEstilo), headers, new JSONObject(), Request.Method.GET, Constants.ESTILOS, false);
        Alertas.Errror(activity, IDIO.Traduce(R.string.aviso_priva), IDIO.Traduce(R.string.aviso_privacidades), false);
        INITWIDGETS();
        pdfer = findViewById(R.id.pdfView);
        webView = findViewById(R.id.webView);
        // Non-cancellable. It is dismissed when the local PDF load returns without throwing, or
        // when the WebView finishes a page.
        final ProgressDialog ringProgressDialog = ProgressDialog.show(activity, "", IDIO.Traduce(R.string.cargandoterminos), true);
        ringProgressDialog.setCancelable(false);
        ringProgressDialog.setCanceledOnTouchOutside(false);

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                ringProgressDialog.dismiss();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

        });
        // Local PDF first; falls back to the web page if it cannot be loaded
        boolean internoexterno = false;
        if (!web.equals("si")) {
            pdfer.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            fileManajer FM = new fileManajer(this, IRRR);
            File mFile = FM.SUPERRUTA("systemloc/Terminos.pdf", false);
            try {
                pdfer.fromFile(mFile).defaultPage(0).swipeHorizontal(false).enableSwipe(true).load();
                // Success means load() returned without throwing. Rendering errors reported later
                // do not trigger the web fallback.
                ringProgressDialog.dismiss();
                internoexterno = true;
            } catch (Exception e) {
                internoexterno = false;
            }

        }


        // Reached when "web" is "si" or the local PDF load threw.
        if (internoexterno == false) {
            ringProgressDialog.show();
            pdfer.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(url);
        }


        B_cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets C_botonPrincipal_Fondo to its default, records the refusal and calls
                // LogOut. No result is set here, so the result depends on whether a SALIR reply or
                // error follows.
                String color = ULL.geter("C_principal", "#0090df");
                ULL.seter("C_botonPrincipal_Fondo", "#0090DF");
                FireBase FB = new FireBase(activity,IRRR2);
                FB. BITACORA(R.string.TB_INFORMACION, R.string.TB_M_ACCESO, R.string.TB_P_AP, "Aviso de privacidad No Aceptado", "");
                FB.LogOut();
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FireBase FB = new FireBase(activity,IRRR2);
                FB. BITACORA(R.string.TB_INFORMACION, R.string.TB_M_ACCESO, R.string.TB_P_AP, "Aviso de privacidad Aceptado", "");

                // Result code 1 with param_result "si" tells the caller that consent was given.
                Bundle conData = new Bundle();
                conData.putString("param_result", "si");
                Intent intent = new Intent();
                intent.putExtras(conData);
                setResult(1, intent);
                finish();
            }
        });
    }

    @Override
    public void onResponse(JSONObject response, int id) {
        // SALIR is treated as a rejection and closes with result 0. Every other id but the
        // activity-log reply (BITACORA) is read as the style response.
        if (id == Constants.SALIR) {
            Bundle conData = new Bundle();
            conData.putString("param_result", "no");
            Intent intent = new Intent();
            intent.putExtras(conData);
            setResult(0, intent);
            finish();
        } else if (id != Constants.BITACORA) {
            // exito stays empty when "success" is missing, so such replies change nothing.
            String exito="";
            try {
                exito = response.getString("success");
            } catch (Exception e) {
            }
            if (exito.equals("true")) {
                DataBase db = new DataBase(activity);
                String logoEmpresaURL = "";
                try {
                    // Example: a result of {"logoEmpresaURL":"img/logo.png"} stores that path and
                    // sets logoEmpresa to "file_" plus the user id plus "logo.png". An empty
                    // result stores "xxx", so HAYLOGO becomes "si". A parse failure leaves an
                    // empty value and HAYLOGO "no".
                    String r = response.optString("result");
                    if (r.length() > 0) {
                        JSONObject joo = new JSONObject(r);
                        logoEmpresaURL = joo.optString("logoEmpresaURL");
                    } else {
                        logoEmpresaURL = "xxx";
                    }
                } catch (Exception e) {
                }
                ULL.seter("logoEmpresaURL",logoEmpresaURL);
                ULL.seter("logoEmpresa","file_"+ULL.GetIdUser()+GETLASTURL(logoEmpresaURL));
                if (!logoEmpresaURL.equals("")) {
                    ULL.seter("HAYLOGO","si");
                } else {
                    ULL.seter("HAYLOGO","no");
                }
            }
        }
    }

    /**
     * Returns the text after the last '/', or the whole string when there is none, because
     * lastIndexOf gives -1 and the start index becomes 0.
     */
    private String GETLASTURL(String s) {
        return s.substring(s.lastIndexOf('/') + 1);
    }

    @Override
    public void onERROR(JSONObject error, int id) {
        // Any error resets the logo settings to defaults. Only id SALIR also closes the screen.
        ULL.seter("logoEmpresa","no");
        ULL.seter("franjaColorVertical","#255aa5");
        ULL.seter("HAYLOGO","no");

        if (id == Constants.SALIR) {
            Bundle conData = new Bundle();
            conData.putString("param_result", "no");
            Intent intent = new Intent();
            intent.putExtras(conData);
            setResult(0, intent);
            finish();
        }
    }

    /**
     * Must run after ULL is created and before the click listeners are attached, since it assigns
     * B_cerrar and button. C_fondoP and C_fuenteP must hold strings Color.parseColor accepts, or
     * it throws.
     */
    private void INITWIDGETS() {
        B_cerrar = findViewById(R.id.LB_ACEPTAR4);
        button = findViewById(R.id.LB_ACEPTAR5);
        LB_ACEPTAR3 = findViewById(R.id.LB_ACEPTAR3);
        LL_BACK = findViewById(R.id.LL_BACK);
        LL_BACK2 = findViewById(R.id.LL_BACK2);

        LL_BACK.setBackgroundColor(Color.parseColor(ULL.geter("C_fondoP", "")));
        LL_BACK2.setBackgroundColor(Color.parseColor(ULL.geter("C_fondoP", "")));
        B_cerrar.setTextColor(Color.parseColor(ULL.geter("C_fuenteP", "")));
        LB_ACEPTAR3.setTextColor(Color.parseColor(ULL.geter("C_fuenteP", "")));
        button.setTextColor(Color.parseColor(ULL.geter("C_fuenteP", "")));
        SETIDIOMA();
    }

    private void SETIDIOMA() {
        button.setText(IDIO.Traduce(R.string.Aceptar));
        B_cerrar.setText(IDIO.Traduce(R.string.No_acepto));
        LB_ACEPTAR3.setText(IDIO.Traduce(R.string.AvisoPivado));
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // WebView.onPause is looked up and invoked by reflection. The four checked reflection
            // exceptions are caught and ignored.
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
        // Pairs with the reflective pause in onPause, but is called directly.
        webView.onResume();
    }


}
