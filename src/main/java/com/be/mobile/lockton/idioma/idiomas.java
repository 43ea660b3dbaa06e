/*
 * Keeps the app's chosen language and its translated labels. The chosen code is stored under
 * I_IDIOMA in the LocktonUser preferences. Picking an option in DialogoIdioma saves the code and
 * then requests that language's texts through InternetResources. procesaidioma replaces every row
 * of the local idioma table with the entries of a JSON array. Traduce, TraduceS and TraduceBloque
 * look labels up in that table and fall back to other text when nothing is found. creartabla has
 * to have created the table before these lookups and writes run.
 */
package com.be.mobile.lockton.idioma;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;

import com.android.volley.Request;
import com.be.mobile.lockton.Conections.InternetResources;
import com.be.mobile.lockton.DataBase.DataBase;
import com.be.mobile.lockton.Framework.Constants;
import com.be.mobile.lockton.Framework.Utils;
import com.be.mobile.lockton.R;
import com.be.mobile.lockton.widgets.LabelView;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class idiomas  {


    public Activity act;
    public String I_IDIOMA="I_IDIOMA";
    public String idiomaselecionado="";
    public JSONArray losIdiomas;
    public String QueIdioma() {
        // Returns an empty string when no language has been saved yet.
        return act.getSharedPreferences("LocktonUser",
                Context.MODE_PRIVATE).getString(I_IDIOMA,"");

    }
    public void saveIDIOMA(String i_idioma) {
        SharedPreferences.Editor editor = act
                .getSharedPreferences("LocktonUser",
                        Context.MODE_PRIVATE).edit();
        editor.putString(I_IDIOMA, i_idioma);
        // commit writes synchronously, so QueIdioma sees the new code as soon as this returns.
        editor.commit();
    }

public idiomas(Activity a) {
    act=a;

    // Three choices, each with a display name and the code that saveIDIOMA and CARGAIDIOMA use.
    losIdiomas=new JSONArray();
    try {
        losIdiomas.put(new JSONObject("{nombe:esapaniol,iden:ES-MX}"));
        losIdiomas.put(new JSONObject("{nombe:ingles,iden:EN-US}"));
        losIdiomas.put(new JSONObject("{nombe:portuges,iden:PT-PT}"));
    } catch (JSONException e) {
        e.printStackTrace();
    }
}


    private void CARGAIDIOMA(InternetResources IR_BOTTON,String idioma) {
        HashMap<String, String> audioHeader =idiomasAyuda.headerUnico("accept","text/plain");
        IR_BOTTON.showdialog=true;
        IR_BOTTON.ShowAlert=true;
        // The language code is appended straight to the idioma URL, so ES-MX ends up at its end.
        // The request is a GET with an empty JSON body and passes Constants.IDIOMAS along.
        IR_BOTTON.JSONREQUEST_SSL(Utils.MURL(act, R.string.idioma)+idioma
                , audioHeader, new JSONObject(), Request.Method.GET, Constants.IDIOMAS, true);
    }
    public void DialogoIdioma(final InternetResources IR_BOTTON) {
        final Dialog dialog = new Dialog(act);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog can't be cancelled, so only the three options and the cancel label close it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.alerta_idioma);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        dialog.show();



        final LabelView LB_es = (LabelView) idiomasAyuda.tituloYVista(this, R.string.Selecciona_una_opcion, (LabelView) dialog.findViewById(R.id.LB_TITULO), dialog, R.id.LB_es);


        final LabelView LB_in =dialog
                .findViewById(R.id.LB_in);

        final LabelView LB_por =dialog
                .findViewById(R.id.LB_por);

        LB_es.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The code is saved before the request, so the choice stays stored even if loading
                // fails.
                saveIDIOMA("ES-MX");
                CARGAIDIOMA(IR_BOTTON,"ES-MX");


            }
        });

        LB_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                saveIDIOMA("EN-US");
                CARGAIDIOMA(IR_BOTTON, "EN-US");

            }
        });
        LB_por.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                saveIDIOMA("PT-PT");
                CARGAIDIOMA(IR_BOTTON, "PT-PT");

            }
        });


        final LabelView LB_DOSOP = dialog
                .findViewById(R.id.LB_ACEPTAR);
        LB_DOSOP.setText(Traduce(R.string.Cancelar));

        LB_DOSOP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

    }

public String Traduce(int q) {
    DataBase db=new DataBase(act);
    String txq=act.getString(q);
    // Single quotes are doubled for the SQL literal, so Don't becomes Don''t. An empty result
    // means no row matched, and the resource text itself is returned instead.
    String regrso=db.GetData0("idioma", "label='" + txq.replace("'", "''") + "'");
    regrso=regrso.equals("")?txq:regrso;
    return  regrso;
}


    public String TraduceBloque(String q,String REPLACE) {
        DataBase db=new DataBase(act);
        String txq=q;
        String regrso=db.GetData0("idioma","label='" + txq.replace("'", "''") + "'");
        // Unlike Traduce, the fallback here is REPLACE. A text that is found has each literal
        // backslash-r-backslash-n sequence turned into <br>.
        regrso=regrso.equals("")?REPLACE:regrso.replace("\\r\\n","<br>");
        return  regrso;
    }

public String TraduceS(String q) {
    DataBase db=new DataBase(act);
    String txq=q;
    String regrso=db.GetData0("idioma","label='" + txq.replace("'", "''") + "'");
    regrso=regrso.equals("")?txq:regrso;
    return  regrso;
}

public void creartabla() {
    DataBase db=new DataBase(act);
    // IF NOT EXISTS lets this run on every start without losing stored rows.
    db.executeTable("CREATE TABLE IF NOT EXISTS idioma(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE,idLabel TEXT,label TEXT,translation TEXT)");
}

public String getLenguage() {

    String IDIOMA="ES-MX";
    String Language = Locale.getDefault().getLanguage();
    Language.equals("es");
    // Each test overrides only on a match, so any other device language, such as fr, keeps the
    // ES-MX default.
    IDIOMA=Language.equals("es")?"ES-MX":IDIOMA;
    IDIOMA=Language.equals("en")?"EN-US":IDIOMA;
    IDIOMA=Language.equals("pt")?"PT-PT":IDIOMA;
    return  IDIOMA;

}

public void procesaidioma(JSONArray datos){

    DataBase db=new DataBase(act);
    // Every row is deleted first, so the table holds only this array's entries; an empty array
    // leaves the table empty.
    db.erase("idioma","1=1");
    for(int i=0;i<datos.length();i++) {
        try {
            JSONObject idioma=datos.getJSONObject(i);
            ContentValues v=new ContentValues();
            v.put("idLabel",idioma.getString("idLabel"));
            v.put("label", idioma.getString("label"));
            v.put("translation",idioma.getString("translation"));

            db.Add0("idioma", v);

        } catch (JSONException e) {
            // A malformed entry is skipped, and the loop goes on with the next one.
            e.printStackTrace();
        }
    }



}

}
