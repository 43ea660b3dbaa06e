/*
 * Lists medical-network entries and gives the user a list/map tab switch plus four filter toggles
 * above the list. init_components builds the screen in one pass. It wires the tab and filter rows
 * to swap icons and text colours and flip per-filter booleans. It builds a fixed JSON array of
 * timeline items and hands it to ContentManager, which fills the ListView. A tap on a list row
 * passes that row's JSON object to RunnerActivitie.Executor.
 */
package com.be.mobile.lockton;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.be.mobile.lockton.DataBase.DataBase;
import com.be.mobile.lockton.Framework.ContentManager;
import com.be.mobile.lockton.Framework.RunnerActivitie;
import com.be.mobile.lockton.Framework.UserLog;
import com.be.mobile.lockton.JRH_Tools.Logan;
import com.be.mobile.lockton.enums.TypeLogan;
import com.be.mobile.lockton.widgets.LabelView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedMedicaActivity extends AppCompatActivity {
    public Activity actividad;
    public DataBase DB;
    public Logan Loo;
    public UserLog ULL;
    /**
     * Starts as "LISTA"; the list and map tab handlers compare against this value before their
     * (empty) branch.
     */
    public String TBUSQUEDA ="LISTA";
    public LabelView LV_LISTA, LV_MAPA;
    public ImageView IV_back, IV_HOS, IV_MED, IV_SER, IV_UBI, IV_LISTA, IV_MAPA;
    public LinearLayout LL_hospitales, LL_medicos, LL_servicio, LL_cerca, LL_LISTA, LL_MAPA;
    public ListView LV_content;
    public RunnerActivitie RUNER;
    public ContentManager CM;
    public RunnerActivitie RA;
    /**
     * The four *_sel flags each mirror one filter row's toggle state: false at start, flipped on
     * every tap, with the row icon switched to match.
     */
    public boolean hos_sel = false;
    public boolean med_sel = false;
    public boolean ser_sel = false;
    public boolean ubi_sel = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // FLAG_SECURE is set before the content view exists, so screenshots and recent-apps
        // thumbnails of this screen are blocked from the first frame.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_medica);
        actividad=this;
        ULL = new UserLog(actividad);
        init_components();
    }

    /**
     * Must run after setContentView, because every findViewById here looks up views in
     * activity_red_medica.
     */
    private void init_components() {
        Loo = new Logan(TypeLogan.ERROR);
        DB = new DataBase(getApplicationContext());

        IV_back=findViewById(R.id.IV_back);

        IV_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        LL_hospitales = findViewById(R.id.LL_hospitales);
        LL_medicos = findViewById(R.id.LL_medicos);
        LL_servicio = findViewById(R.id.LL_servicio);
        LL_cerca = findViewById(R.id.LL_cerca);
        LL_LISTA = findViewById(R.id.LL_LISTA);
        LL_MAPA = findViewById(R.id.LL_MAPA);

        IV_HOS = findViewById(R.id.IV_HOS);
        IV_MED = findViewById(R.id.IV_MED);
        IV_SER = findViewById(R.id.IV_SER);
        IV_UBI = findViewById(R.id.IV_UBI);
        IV_LISTA = findViewById(R.id.IV_LISTA);
        IV_MAPA = findViewById(R.id.IV_MAPA);

        LV_MAPA = findViewById(R.id.LV_MAPA);
        LV_LISTA = findViewById(R.id.LV_LISTA);

        // Selecting the list tab highlights the list label and icon and greys the map ones; the
        // map handler below does the exact inverse, so only one tab looks active at a time.
        LL_LISTA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LV_LISTA.setTextColor(Color.parseColor("#4D82C1"));
                LV_MAPA.setTextColor(Color.parseColor("#BEC6CC"));

                IV_LISTA.setImageResource(R.drawable.ic_lista1);
                IV_MAPA.setImageResource(R.drawable.ic_mapa0);

                if (TBUSQUEDA.equals("MAPA")){

                }

            }
        });

        LL_MAPA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LV_LISTA.setTextColor(Color.parseColor("#BEC6CC"));
                LV_MAPA.setTextColor(Color.parseColor("#4D82C1"));

                IV_LISTA.setImageResource(R.drawable.ic_lista);
                IV_MAPA.setImageResource(R.drawable.ic_mapa);

                if (TBUSQUEDA.equals("LISTA")){

                }

            }
        });


        // Each filter row toggles independently, so any combination of the four can be on: tap
        // once to show ic_selecto and set true, tap again to restore ic_okg and set false.
        LL_hospitales.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hos_sel) {
                    IV_HOS.setImageResource(R.drawable.ic_okg);
                    hos_sel = false;
                }else{
                    IV_HOS.setImageResource(R.drawable.ic_selecto);
                    hos_sel = true;
                }
            }
        });

        LL_medicos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (med_sel) {
                    IV_MED.setImageResource(R.drawable.ic_okg);
                    med_sel = false;
                }else{
                    IV_MED.setImageResource(R.drawable.ic_selecto);
                    med_sel = true;
                }
            }
        });


        LL_servicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ser_sel) {
                    IV_SER.setImageResource(R.drawable.ic_okg);
                    ser_sel = false;
                }else{
                    IV_SER.setImageResource(R.drawable.ic_selecto);
                    ser_sel = true;
                }
            }
        });


        LL_cerca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ubi_sel) {
                    IV_UBI.setImageResource(R.drawable.ic_okg);
                    ubi_sel = false;
                }else{
                    IV_UBI.setImageResource(R.drawable.ic_selecto);
                    ubi_sel = true;
                }
            }
        });


        // The runner is created before the item-click listener and ContentManager, which both hold
        // a reference to it.
        RUNER = new RunnerActivitie(actividad);
        LV_content = findViewById(R.id.LV_generica);

        LV_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast relies on the adapter installed by ContentManager returning a
                // JSONObject from getItem; any other item type would throw ClassCastException on
                // tap.
                JSONObject Click = (JSONObject)LV_content.getAdapter().getItem(position);
                RUNER.Executor(Click);
            }
        });
        CM = new ContentManager(LV_content,getApplicationContext(),null, actividad,RUNER,null);


        // Each item's "tipotimeline" selects how ContentManager renders it: "espacio" entries
        // frame the list at top and bottom, and "lista_redmedica" entries carry title, subtitle,
        // address text, coordinates, phones, web and email.
        JSONArray incoming = new JSONArray();
                JSONObject obj = new JSONObject();
        try {
            obj.put("tipotimeline", "espacio");
            incoming.put(obj);

            JSONObject obj2  = new JSONObject();
            obj2.put("tipotimeline", "lista_redmedica");

            obj2.put("titulo", "");
            obj2.put("subtitulo", "");
            obj2.put("texto", "AV. MEXICO 3217, VALLARTA SAN JORGE 44650,GUADALAJARA, GUADALAJARA, JALISCO");
            obj2.put("coordenada", "0,0");
            obj2.put("tel", "000000");
            obj2.put("tel_casa", "000000");
            obj2.put("web", "datoweb");
            obj2.put("email", "contacto@correo.example");

            incoming.put(obj2);

            JSONObject obj3  = new JSONObject();
            obj3.put("tipotimeline", "lista_redmedica");

            obj3.put("titulo", "CENTRO MEDICO DALINDE");
            obj3.put("subtitulo", "PLAN BASICO");
            obj3.put("texto", "AV. MEXICO 3217, VALLARTA SAN JORGE 44650,GUADALAJARA, GUADALAJARA, JALISCO");
            obj3.put("coordenada", "0,0");
            obj3.put("tel", "000000");
            obj3.put("tel_casa", "000000");
            obj3.put("web", "datoweb");
            obj3.put("email", "contacto@correo.example");

            incoming.put(obj3);

                    // The same obj2 and obj3 instances are appended again; JSONArray keeps
                    // references, so the serialized array holds 8 entries in the order espacio,
                    // obj2, obj3, obj2, obj3, obj2, obj3, espacio.
                    incoming.put(obj2);
            incoming.put(obj3);
                    incoming.put(obj2);
            incoming.put(obj3);

            incoming.put(obj);

        } catch (JSONException e) {
        }

        // The data goes over as a string, so ContentManager works from a serialized snapshot;
        // editing obj2 or obj3 after this line would not change the list.
        CM.setData(incoming.toString());
        CM.Run();

    }
}
