/*
 * Shows an about screen whose labels are filled with translated text and whose rows open a web
 * page, a PDF viewer or a language picker. onCreate stores the activity, runs init to build the
 * helpers and find the views, then runs generaLista to fill and wire the labels. Every server
 * reply arrives through onResponse on the one InternetResources object, keyed by an identifier. A
 * language list is processed off the UI thread and the labels are rebuilt. A token refresh stores
 * the new tokens and then requests the module menu, whose reply goes to Utils.ProcesaMenu;
 * identifier 9090 starts that refresh chain.
 */
package com.be.mobile.lockton;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.be.mobile.lockton.Conections.InternetResources;
import com.be.mobile.lockton.Framework.Constants;
import com.be.mobile.lockton.Framework.RunnerActivitie;
import com.be.mobile.lockton.Framework.UserLog;
import com.be.mobile.lockton.Framework.Utils;
import com.be.mobile.lockton.JRH_Tools.interprete;
import com.be.mobile.lockton.idioma.idiomas;
import com.be.mobile.lockton.widgets.LabelView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class acercaActivity extends AppCompatActivity implements InternetResources.OnListener{
    public idiomas IDIO;
    public Activity actividad;
    public ImageView IV_back;
    public LabelView TV_item5;
    public LabelView TV_item6;
    public LabelView LV_TITULO;
    public LabelView TV_item4;
    /**
     * Created in onResponse just before the language task runs, then shown in onPreExecute and
     * dismissed in onPostExecute.
     */
    public ProgressDialog dialogo;
    public UserLog ULO;
    /**
     * The single request helper, with this activity as its listener; FB2 and the language dialog
     * are handed the same object, so replies to requests made through it come back to onResponse.
     */
    public InternetResources IR_IDIOMA;
    public FireBase FB2;

    public RunnerActivitie RA;
    public LabelView TV_item3;
    public LabelView TV_item1;


    /**
     * Sets every label from IDIO.Traduce and attaches the click handlers, so init must have run
     * first. It runs again after a new language is processed, which re-translates the labels in
     * place and replaces their listeners.
     */
    private void generaLista() {
        String linea = "[{\"tipotimeline\":\"imagen50\"}," +
                "{\"tipotimeline\":\"espacio\"}," +
                "{\"tipotimeline\":\"textoB\",\"texto\":\"Appworks\"}," +
                "{\"tipotimeline\":\"textoB\",\"texto\":\"verrr\"}," +
                "{\"tipotimeline\":\"espacio\"},{\"tipotimeline\":\"texto\",\"texto\":\"LMA\"}," +
                "{\"tipotimeline\":\"espacio\"}," +
                "{\"tipotimeline\":\"texto\",\"texto\":\"SURL\",\"url\":\"http://www.broker.example\"}," +
                "{\"tipotimeline\":\"espacio\"}," +
                "{\"tipotimeline\":\"texto\",\"texto\":\"Avisodeprivacidad\",\"legal\":\"si\"}," +
                "{\"tipotimeline\":\"espacio\"}," +
                "{\"tipotimeline\":\"espacio\"}," +
                "{\"tipotimeline\":\"texto\",\"texto\":\"Cambiar_idiomax\",\"accc\":\"idioma\"}]";

        linea = linea.replace("verrr", IDIO.Traduce(R.string.version) + " " +
                getString(R.string.app_vt));
        linea = linea.replace("Avisodeprivacidad", IDIO.Traduce(R.string.AP));
        linea = linea.replace("Cambiar_idioma", IDIO.Traduce(R.string.Cambiar_idioma));
        linea = linea.replace("CRR", IDIO.Traduce(R.string.CR));
        linea = linea.replace("LMA", IDIO.Traduce(R.string.LMA));
        linea = linea.replace("SURL", IDIO.Traduce(R.string.SURL));

        // The version label joins the translated word for version, a space and the app_vt string
        // resource.
        TV_item1.setText(IDIO.Traduce(R.string.version) + " " + getString(R.string.app_vt));

        TV_item3.setText(IDIO.Traduce(R.string.LMA));

        TV_item4.setText(IDIO.Traduce(R.string.SURL));

        TV_item5.setText(IDIO.Traduce(R.string.AP));

        TV_item6.setText(IDIO.Traduce(R.string.Cambiar_idioma));

        TV_item4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.broker.example"));
                actividad.startActivity(i);
            }
        });

        TV_item5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens pdfviewActivity on the bundled terms file: both pdf keys name the same
                // file, tipo is pdf and noshare is passed as no.
                Intent i = new Intent(actividad, pdfviewActivity.class);
                i.setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("pdf", "Terminos.pdf");
                i.putExtra("pdf_android", "Terminos.pdf");
                i.putExtra("noshare", "no");
                i.putExtra("tipo", "pdf");
                actividad.startActivity(i);
            }
        });


        TV_item6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes IR_IDIOMA, whose listener is this activity, to the language dialog.
                IDIO.DialogoIdioma(IR_IDIOMA);
            }
        });

    }

    /**
     * Must run after actividad is set, since every helper is built with it; FB2 reuses IR_IDIOMA
     * instead of creating its own request helper.
     */
    private void init() {
        ULO = new UserLog(actividad);

        IDIO = new idiomas(actividad);
        IV_back = findViewById(R.id.IV_back);
        LV_TITULO = findViewById(R.id.TV_titulo);
        IR_IDIOMA = new InternetResources(actividad, this);
        FB2 = new FireBase(actividad, IR_IDIOMA);
        IV_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RA = new RunnerActivitie(actividad);
        TV_item1 = findViewById(R.id.TV_item1);
        TV_item3 = findViewById(R.id.TV_item3);
        TV_item4 = findViewById(R.id.TV_item4);
        TV_item5 = findViewById(R.id.TV_item5);
        TV_item6 = findViewById(R.id.TV_item6);
    }


    /**
     * Requests the module list with a GET that carries the token stored under AT_ as a bearer
     * header; mostraralerta only sets whether the helper shows its dialog, and the reply returns
     * as Constants.MODULOS.
     */
    private void loadmenu(boolean mostraralerta) {
        String _URL = Utils.MURL(actividad, R.string.modulos);
        HashMap<String, String> header = new HashMap<>();
        header.put("accept", "application/json");
        header.put("Authorization", "Bearer " + ULO.geter("AT_", ""));
        IR_IDIOMA.showdialog = mostraralerta;
        IR_IDIOMA.JSONREQUEST_SSL(_URL + "?incluirDatos=false", header, null,
                Request.Method.GET, Constants.MODULOS, false);
    }

    /**
     * Posts the refresh token stored under RT_ together with the current language from
     * IDIO.QueIdioma, with no Authorization header; the reply is handled under Constants.REFRESH.
     * A JSONException while building the body is only printed, and the request is still sent.
     */
    private  void refreshidioma(){

        JSONObject parametros = new JSONObject();
        try {

            parametros.put("refreshToken", ULO.geter("RT_", ""));
            parametros.put("language", IDIO.QueIdioma());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String _URL = Utils.MURL(actividad, R.string.RefreshToken);
        HashMap<String, String> header = new HashMap<>();
        header.put("accept", "application/json");
        IR_IDIOMA.showdialog = true;
        IR_IDIOMA.JSONREQUEST_SSL(_URL, header, parametros,
                Request.Method.POST, Constants.REFRESH, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acerca);
        // actividad must be set before init, because init passes it to every helper it builds.
        actividad = this;

        init();

        generaLista();
    }

    @Override
    public void onResponse(JSONObject jsonObject, int identificador) {
        // Built for every reply, but only the REFRESH branch reads from it.
        interprete interprete = new interprete(jsonObject);

        if (identificador == Constants.IDIOMAS) {


            // The dialog must exist before execute, because onPreExecute shows it; the language
            // reply itself is parsed on a worker thread.
            dialogo = Utils.returnDialog(actividad);
            //idiomas
            IDIOMA_ASYNC IM = new IDIOMA_ASYNC();
            IM.execute(jsonObject);
        } else if (identificador == Constants.REFRESH) {
            try {
                // New tokens are stored only when success reads as true and both accessToken and
                // refreshToken under result are non-empty, so a partial reply keeps the old pair.
                if (jsonObject.has("success")) {
                    if (jsonObject.getString("success").equals("true")) {
                        if (!interprete.getResult("result", "accessToken").equals("") &&
                                !interprete.getResult("result", "refreshToken").equals("")) {

                            ULO.seter("AT_", interprete.getResult("result", "accessToken"));
                            ULO.seter("RT_", interprete.getResult("result", "refreshToken"));
                        }
                    }
                }
            } catch (Exception volley) {
                }
            // Any exception above is swallowed, and the menu is reloaded whether or not new tokens
            // were stored; the reload sends whatever AT_ now holds.
            loadmenu(true);
          }
        else if (identificador == Constants.MODULOS) {
             try {
                // recargaidioma is set to 1 only when ProcesaMenu returns without a JSONException;
                // a reply lacking result skips the flag.
                Utils.ProcesaMenu(jsonObject.getString("result"),actividad);
                 ULO.seter("recargaidioma","1");
             } catch (JSONException e) {
                 e.printStackTrace();
             }

         }else if (identificador == 9090) {
         // Identifier 9090 starts the chain: refreshidioma, then loadmenu from the REFRESH reply,
         // then menu processing from the MODULOS reply.
         refreshidioma();

        }


    }



    @Override
    public void onERROR(JSONObject error, int identificador) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Parses the language array off the UI thread, then rebuilds the labels and calls
     * FB2.Authenticate_INICIAL back on the UI thread.
     */
    private class IDIOMA_ASYNC extends AsyncTask<JSONObject, Integer, Void> {


        @Override
        public void onPostExecute(Void aVoid) {
            dialogo.dismiss();
            // generaLista touches views, so it runs here on the UI thread rather than in
            // doInBackground; it runs even when parsing failed, because doInBackground only prints
            // the JSONException.
            generaLista();

            FB2.Authenticate_INICIAL(new JSONObject());

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            dialogo.show();

        }

        @Override
        public Void doInBackground(JSONObject... params) {


            try {
                // Expects the reply's result to be a JSON array; a missing or non-array result
                // raises the JSONException caught below.
                IDIO.procesaidioma(params[0].getJSONArray("result"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

    }

}
