/*
 * Shows the current user's notes from the local "notas" table and lets the user filter, share,
 * delete and add them. generaLista queries rows for the id_us stored in the LocktonUser
 * preferences, optionally narrowed by the search text, and tags each row with "selecto" and
 * "selecionado" flags. It then passes the rows to CM, or a single no-notes row when nothing
 * matches. IV_MENU toggles a selection mode by swapping LL_MENUNOTAS and LL_ACCION. In that mode
 * the share, delete and select-all options act on the rows in CM.Scontrolador.mData whose
 * "selecionado" is "1".
 */
package com.be.mobile.lockton;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.be.mobile.lockton.DataBase.DataBase;
import com.be.mobile.lockton.Framework.Alertas;
import com.be.mobile.lockton.Framework.Constants;
import com.be.mobile.lockton.Framework.ContentManager;
import com.be.mobile.lockton.Framework.RunnerActivitie;
import com.be.mobile.lockton.Framework.Utils;
import com.be.mobile.lockton.idioma.idiomas;
import com.be.mobile.lockton.widgets.LabelView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotasActivity extends AppCompatActivity
{


    public String datosx="";
    public EditText ET_BUSQUEDA;
    public DataBase DB;
    public ListView LV_content;
    public ImageView IV_back;
    public ImageView IV_MENU;
    public Activity actividad;
    public ContentManager CM;
    public LabelView LV_TITULO;

    public LinearLayout LL_ACCION;
    public LinearLayout LL_OP1;
    public LinearLayout LL_OP2; public LinearLayout LL_MENUNOTAS; public LinearLayout LL_OP3;
    public idiomas IDIO;
    public Button B_new_poliza;

    /**
     * todas becomes every row's "selecto" value ("1" when true, "0" otherwise), and selecionado_x
     * becomes every row's "selecionado", so one call sets the same flags on all rows. For example,
     * generaLista(true,"1") marks every row selected, while generaLista(false,"0") clears all
     * marks.
     */
    public void generaLista(boolean todas,String selecionado_x)
    {
        String adi="";
        if(ET_BUSQUEDA.getText().toString().length() > 0)
        {
            // single quotes are doubled so the search text stays inside the SQL literal
            adi=" and nota LIKE '%"+ET_BUSQUEDA.getText().toString().replace("'", "''")+"%'";
        }
        // With no stored id_us the default "0" is used, so the query then matches only rows whose
        // iduser is "0".
        String id_us = getApplicationContext().getSharedPreferences("LocktonUser", MODE_PRIVATE).getString("id_us", "0");
        JSONArray local_data =  DB.GetDatabyCondition("notas", "iduser='"+id_us+"'"+adi);
        JSONObject aviso = new JSONObject();
        try
        {
            String esta="0";
            if(todas) esta="1";
            for(int q = 0;  q  < local_data.length(); q++)
            {
                local_data.getJSONObject(q).put("selecto",esta);
                local_data.getJSONObject(q).put("selecionado",selecionado_x);
            }
            aviso.put("texto",  IDIO.Traduce(R.string.NONOTAS));
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        // An empty result replaces the list with one row of type Constants.TYPE_ROW_NO_ITEMS
        // carrying the translated NONOTAS text, so the previous rows do not stay on screen.
        if(local_data.length()>0)
        {

            CM.Clear();
            CM.setData(local_data.toString());
            CM.Run();
        }
        else
        {
            CM.Clear();
            CM.Scontrolador.add_element(aviso,Constants.TYPE_ROW_NO_ITEMS);
        }
    }

    /**
     * Must run after setContentView, because every findViewById here reads from activity_notas.
     * DB, IDIO and CM are created first because the labels, listeners and generaLista use them.
     */
    private void init()
    {
        DB = new DataBase(actividad);
        IDIO = new idiomas(actividad);
        LV_content = findViewById(R.id.LV_generica);
        CM = new ContentManager(LV_content, getApplicationContext(),null, actividad,new RunnerActivitie(actividad),null);


        IV_back = findViewById(R.id.IV_back);
        IV_MENU = findViewById(R.id.IV_MENU);
        LV_TITULO = findViewById(R.id.TV_titulo);
        LL_MENUNOTAS= findViewById(R.id.LL_MENUNOTAS);
        LL_ACCION= findViewById(R.id.LL_ACCION);


        // The selection menu starts hidden. Several handlers use the visibility of LL_MENUNOTAS as
        // the only record of whether selection mode is on.
        LL_MENUNOTAS.setVisibility(View.GONE);
        LL_OP1= findViewById(R.id.LL_OP1);
        LL_OP2= findViewById(R.id.LL_OP2);
        LL_OP3= findViewById(R.id.LL_OP3);
        TextView LV_OP1= findViewById(R.id.LV_OP1);
        TextView LV_OP2= findViewById(R.id.LV_OP2);
        TextView LV_OP3= findViewById(R.id.LV_OP3);
        LV_OP1.setText(IDIO.Traduce(R.string.Compartir));
        LV_OP2.setText(IDIO.Traduce(R.string.Eliminar));
        LV_OP3.setText(IDIO.Traduce(R.string.Seleccionar_todo));

        ET_BUSQUEDA=findViewById(R.id.ET_BUSQUEDA);
        ET_BUSQUEDA.setHint(IDIO.Traduce(R.string.BN));
        ET_BUSQUEDA.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void afterTextChanged(Editable s)
            {
                // Every edit reloads with selecionado "0", so typing in the search box clears any
                // marks. todas follows the menu state, so "selecto" stays "1" while selection mode
                // is open.
                Boolean todas=false;
                if(LL_MENUNOTAS.getVisibility() == View.GONE)   todas=false;
                else    todas=true;




                generaLista(todas,"0");

            }
        });
        LL_OP1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String datos="";
                boolean seselecionaron=false;
                // Builds one text from each marked note's "nota", each followed by a separator
                // line. A missing "selecionado" counts as unmarked, and a missing "nota" adds a
                // single space. The share chooser opens only if at least one row is marked.
                for(int q = 0; CM.Scontrolador.mData.size()  > q; q++)
                {
                    JSONObject nota = CM.Scontrolador.mData.get(q);
                    String eli="0";
                    try {
                        eli=nota.getString("selecionado") ;
                    } catch (Exception e) { }
                    if(eli.equals("1"))
                    {
                        String texto=" ";
                        try {
                            texto=nota.getString("nota");
                        } catch (Exception e) { }
                        datos+=texto+" \n\n------\n\n ";
                        seselecionaron=true;
                    }
                }
                if(seselecionaron)
                {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, datos );
                    startActivity(Intent.createChooser(sendIntent, "Share via"));
                }
            }
        });





        LL_OP2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                JSONArray notas = new JSONArray();
                boolean seselecionaron=false;
                // Collects the marked note objects themselves for Alertas.BorrarNota. With no
                // marked rows, no call is made.
                for(int q = 0; CM.Scontrolador.mData.size()  > q; q++)
                {
                    JSONObject nota = CM.Scontrolador.mData.get(q);
                    String eli="0";
                    try {
                        eli=nota.getString("selecionado") ;
                    } catch (Exception e) { }
                    if(eli.equals("1"))
                    {
                        notas.put(nota);
                        seselecionaron=true;
                    }
                }
                if(seselecionaron)
                {
                    Alertas.BorrarNota(actividad,NotasActivity.this,notas );
                }
            }
        });
        LL_OP3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Reloads with both flags set to "1", so every row matching the current search
                // text is marked.
                generaLista(true,"1");
            }
        });
        B_new_poliza= findViewById(R.id.B_add);
        B_new_poliza.setText(IDIO.Traduce(R.string.agregar_nota));
        LV_TITULO.setText(IDIO.Traduce(R.string.Notas));
        B_new_poliza.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens newNotasActivity with the translated title and the table name "notas"
                // under request code 777. On return, onResume rebuilds the list while selection
                // mode is off.
                Intent nota = new Intent(getApplicationContext(), newNotasActivity.class);
                nota.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                nota.putExtra("titulo",IDIO.Traduce(R.string.agregar_nota));
                nota.putExtra("tabla","notas");
                startActivityForResult(nota, 777);

            }
        });

        IV_MENU.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Boolean todas=false;
                // Entering selection mode hides LL_ACCION and reloads with "selecto" set to "1"
                // and nothing marked. Leaving it restores LL_ACCION and reloads with both flags
                // set to "0". IV_MENU is restyled with Constants.CPRIMARIO on entry and with 777
                // on exit.
                if(LL_MENUNOTAS.getVisibility() == View.GONE)
                {
                    LL_MENUNOTAS.setVisibility(View.VISIBLE);
                    LL_ACCION.setVisibility(View.GONE);
                    todas=true;
                    generaLista(todas,"0");
                    Utils.personaliza(IV_MENU,null,null,null,actividad,Constants.CPRIMARIO);
                }
                else
                {
                    LL_MENUNOTAS.setVisibility(View.GONE);
                    LL_ACCION.setVisibility(View.VISIBLE);
                    todas=false;
                    generaLista(todas,"0");
                    Utils.personaliza(IV_MENU,null,null,null,actividad,777);
                }


            }
        });
        IV_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notas);
        actividad = this;
        init();
    }


    @Override
    public void onResume()
    {
        super.onResume();
        // While selection mode is on, the list is not reloaded, so marks already set on rows in
        // mData survive leaving and returning. With the mode off, the list is rebuilt from the
        // database.
        if(LL_MENUNOTAS.getVisibility() == View.GONE)
            generaLista(false,"0");
    }
}
