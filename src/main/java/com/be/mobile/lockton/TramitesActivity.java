/*
 * Runs a screen with two tabs: a form for filing a claim for the titular or one of their
 * dependents, and a list of the user's submitted folios. init() wires every view, picks
 * reimbursement and an initial claim as the defaults, and loads the dependent picker and titular
 * contact data from the local "Tablexdep" rows. sendRequest picks which request to build, and each
 * reply returns through onResponse or onERROR, keyed by the same code, to update the pickers, the
 * list or an alert. getVAL and DATOS_TITULAR2021 write the afectado and titular fields that
 * SendTramite later copies into the claim form. A dependent is therefore always in place before
 * submission, because picker index 0 is applied as soon as the list loads.
 */
package com.be.mobile.lockton;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.be.mobile.lockton.Conections.InternetResources;
import com.be.mobile.lockton.DataBase.DataBase;
import com.be.mobile.lockton.Framework.Alertas;
import com.be.mobile.lockton.Framework.Constants;
import com.be.mobile.lockton.Framework.ContentManager;
import com.be.mobile.lockton.Framework.UserLog;
import com.be.mobile.lockton.Framework.Utils;
import com.be.mobile.lockton.JRH_Tools.interprete;
import com.be.mobile.lockton.idioma.idiomas;
import com.be.mobile.lockton.widgets.LabelView;
import com.be.mobile.lockton.widgets.LocktonButton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form screen for filing a claim (tab LV_IT) and list of submitted folios (tab LV_ET). Every
 * network result comes back through onResponse/onERROR keyed by request code: DEPENDIENTES dependents, CONSULTARFOLIOS
 * folio list, INFORMACION local dependents and titular data, SINIESTRO claim submission, ENDTRAMITE end of
 * registration.
 */
public class TramitesActivity extends AppCompatActivity implements InternetResources.OnListener {
    /**
     * Session store. The bearer token is read from key "AT_" and the user id from GetIdUser, and
     * the per-folio keys "archviosfolio" and "MisNotasfolio" are reset to "{}" at several points.
     */
    public UserLog ULL;
    public Activity actividad;
    public idiomas IDIO;
    public LabelView LV_NO, LV_SI;
    public ImageView IV_back, IV_HELP1, IV_HELP2, IV_HELP3;
    /**
     * IRRR carries this screen's own requests. IRRRBITA is only handed to FB.
     */
    public InternetResources IRRR, IRRRBITA;
    public NumberPicker NP_personas, NP_OFICINA;
    public Intent datos;
    /**
     * dependiente is the array that backs NP_personas, and getVAL indexes it by picker position.
     * depeJA keeps the raw local rows that info() read.
     */
    public JSONArray depeJA, dependiente;
    public JSONObject personales;
    public LabelView LV_IT, LV_ET, LV_ree, LV_CIRU, LV_INGRE, LV_PARENTESCO, LV_hospital;
    public LinearLayout LL_IT, LL_ET, LL_reembolso, LL_cp, LL_ih, LL_NS, LL_ALL_HOS;
    public ScrollView SV_todo, constraintLayout;
    public ListView LV_content;
    public ContentManager CM;
    public EditText ET_hospital, ET_medico, ET_habitacion, ET_padecimiento, ET_telefono, ET_NSINIESTRO, ET_email, ET_POLIZA, ET_observaciones;
    public boolean hospital = false;
    /**
     * Per the click handlers, tipoSiniestro is 1 for reimbursement, 2 for surgery and 3 for
     * hospital admission. tipoNuevo is 1 for an initial claim and 2 for a complementary one.
     */
    public int tipoSiniestro = 1, tipoNuevo = 1;
    public LocktonButton B_add;
    /**
     * NOMBRE, GENERO, FNACIMIENTO, PARENTESCO and IDPOLIZA describe the affected person and are
     * set by getVAL. TELEFONO and EMAIL are captured from the inputs in SendTramite.
     */
    public String GENERO = "", FNACIMIENTO = "", NOMBRE = "", EMAIL = "", NEMPLEADO = "", PARENTESCO = "", TELEFONO = "", IDPOLIZA = "";
    /**
     * Holds the office id, not the picker index. It stays at 1 unless OFICINAS or the office
     * picker changes it.
     */
    public int OFICINA = 1;
    public String Afectado = "", tamiteid = "";
    public FireBase FB;
    /**
     * Titular identity, filled by DATOS_TITULAR2021 and sent in the titular keys of the claim.
     */
    public String emnumeroEmpleado = "", emfechaNacimiento = "", emidSexo = "", titular = "";
    /**
     * Each array runs parallel to its picker. personasCompleto holds the untruncated names and
     * oficinasCompleto the idOficina for each row.
     */
    public String[] personasCompleto, oficinasCompleto;
    public String tipotramite;

    /**
     * Binds views, labels and listeners, and then sets the startup state. The form tab is shown,
     * dependents are loaded from the local database (INFORMACION) and reimbursement is preselected. When
     * the intent carries "lugar", the folio status tab opens first instead.
     */
    private void init() {
        // The intent is read for the "titulo" header text and for the "lugar" flag that opens the
        // status tab first.
        datos = getIntent();
        personalizacion();

        LabelView lv_titulo = findViewById(R.id.TV_titulo);
        lv_titulo.setText(datos.getStringExtra("titulo"));

        IV_back = findViewById(R.id.IV_back);

        IV_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        SV_todo = findViewById(R.id.SV_todo);
        IV_HELP1 = findViewById(R.id.IV_HELP1);
        IV_HELP2 = findViewById(R.id.IV_HELP2);
        IV_HELP3 = findViewById(R.id.IV_HELP3);
        Utils.personaliza(IV_HELP1,IV_HELP2,IV_HELP3,null,actividad,Constants.CPRIMARIO);
        IV_HELP1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(actividad, HelpActivity.class);
                intent.putExtra("tipo","1");
                startActivity(intent);
            }
        });

        IV_HELP2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(actividad, HelpActivity.class);
                intent.putExtra("tipo","2");
                startActivity(intent);
            }
        });

        IV_HELP3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(actividad, HelpActivity.class);
                intent.putExtra("tipo","3");
                startActivity(intent);
            }
        });

        // Dragging the form hides the soft keyboard if it is showing. Returning false leaves the
        // event to the ScrollView, so scrolling still works.
        SV_todo.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event == null)
                    return false;
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (mgr.isAcceptingText()) {
                        mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
                return false;
            }
        });

        LV_content = findViewById(R.id.LV_generica);
        // Only rows tagged "FOLIOS" by the CONSULTARFOLIOS handler open the comments screen. The placeholder
        // row added when there are no folios has no tag and does nothing.
        LV_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject json = null;
                // Adapter items are the JSONObjects that onResponse passed to add_element, so the
                // cast holds for both folio rows and the empty-list row.
                json = (JSONObject) LV_content.getAdapter().getItem(position);

                String tipotimeline = "";

                try {
                    tipotimeline = json.getString("tipotimeline");
                } catch (Exception e) {
                }

                if (tipotimeline.equals("FOLIOS")) {
                    String mensajeAgregarComentario = "no coment";

                    String tipoTramiteID = "";
                    try {
                        tipoTramiteID = json.getString("tipo_Tramite_ID");
                    } catch (Exception e) {
                    }
                    // Rows whose tipo_Tramite_ID is "3" do nothing when tapped. Any other id, a
                    // missing one included, goes on to the comments screen.
                    if (!tipoTramiteID.equals("3")) {

                        if (Utils.checarConexion(actividad)) {
                            Intent comentarios = new Intent(actividad, ComentariosfoliosActivity.class);

                            // If "folio" is missing, the JSONException skips all three putExtra
                            // calls, and the comments screen still starts without them. A missing
                            // permission or message key alone falls back to "" or "no coment".
                            try {
                                comentarios.putExtra("folio", json.getString("folio"));
                                String puede = "";
                                try {
                                    puede = json.getString("puedeAgregarComentarios");
                                } catch (Exception e) {
                                }
                                comentarios.putExtra("puedeAgregarComentarios", puede);

                                try {
                                    mensajeAgregarComentario = json.getString("mensajeAgregarComentario");
                                } catch (Exception e) {
                                }
                                comentarios.putExtra("mensajeAgregarComentario", mensajeAgregarComentario);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            startActivity(comentarios);
                        } else {
                            Alertas.Internet(actividad, IDIO.Traduce(R.string.ERROR), IDIO.Traduce(R.string.nointernet_login), false);
                        }

                    }
                }

            }
        });
        // CM owns the list adapter as CM.Scontrolador. The folio handlers add rows to it and call
        // notifyDataSetChanged on it.
        CM = new ContentManager(LV_content, getApplicationContext(), null, actividad, null, null);

        ET_hospital = findViewById(R.id.ET_hospital);
        ET_medico = findViewById(R.id.ET_medico);
        ET_habitacion = findViewById(R.id.ET_habitacion);
        ET_padecimiento = findViewById(R.id.ET_padecimiento);


        /*HOSPITAL FOCUS Y SCROLL*/
        ET_hospital.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // Gaining focus on the hospital name scrolls the form to a fixed vertical
                    // offset of 670 pixels.
                    SV_todo.scrollTo(0, 670);
                }
            }
        });

        ET_medico.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
            }
        });

        LV_hospital = findViewById(R.id.LV_hospital);
        LL_ALL_HOS = findViewById(R.id.LL_ALL_HOS);
        B_add = findViewById(R.id.B_add);
        LL_reembolso = findViewById(R.id.LL_reembolso);
        LL_cp = findViewById(R.id.LL_cp);
        LL_ih = findViewById(R.id.LL_ih);

        LV_IT = findViewById(R.id.LV_IT);
        LV_ET = findViewById(R.id.LV_ET);

        LL_IT = findViewById(R.id.LL_IT);
        LL_ET = findViewById(R.id.LL_ET);

        LL_IT.setVisibility(View.VISIBLE);
        LL_ET.setVisibility(View.INVISIBLE);

        // Tab colors come from the SharedPreferences file "LocktonUser" under keys C_fuenteP and
        // C_fondoP. The default is an empty string, so Color.parseColor needs these keys set.
        LV_ET.setTextColor(Color.parseColor(actividad.getSharedPreferences("LocktonUser", MODE_PRIVATE).getString("C_fuenteP", "")));
        LV_IT.setTextColor(Color.parseColor(actividad.getSharedPreferences("LocktonUser", MODE_PRIVATE).getString("C_fuenteP", "")));

        LV_ET.setBackgroundColor(Color.parseColor(actividad.getSharedPreferences("LocktonUser", MODE_PRIVATE).getString("C_fondoP", "")));
        LV_IT.setBackgroundColor(Color.parseColor(actividad.getSharedPreferences("LocktonUser", MODE_PRIVATE).getString("C_fondoP", "")));

        LinearLayout ll_fondo = findViewById(R.id.LL_MASCOLOR);

        ll_fondo.setBackgroundColor(Color.parseColor(actividad.getSharedPreferences("LocktonUser", MODE_PRIVATE).getString("C_fondoP", "")));

        Utils.personaliza(LL_IT, LL_ET, actividad, Constants.CPRIMARIO);

        LV_NO = findViewById(R.id.LV_NO);
        LV_SI = findViewById(R.id.LV_SI);
        NP_personas = findViewById(R.id.NP_personas);
        NP_OFICINA = findViewById(R.id.NP_OFICINA);

        ET_telefono = findViewById(R.id.ET_telefono);
        ET_POLIZA = findViewById(R.id.ET_POLIZA);

        LL_NS = findViewById(R.id.LL_NS);
        LL_NS.setVisibility(View.GONE);

        ET_NSINIESTRO = findViewById(R.id.ET_NS);
        ET_email = findViewById(R.id.ET_email);
        ET_observaciones = findViewById(R.id.ET_observaciones);

        LV_PARENTESCO = findViewById(R.id.LV_PARENTESCO);
        LabelView hospital = findViewById(R.id.labelView);
        LV_ree = findViewById(R.id.LV_ree);
        LV_CIRU = findViewById(R.id.LV_CIRU);
        LV_INGRE = findViewById(R.id.LV_INGRE);
        LabelView info = findViewById(R.id.labelView5);

        Utils.personaliza(LV_ree, null, actividad, Constants.CPRIMARIO);

        LV_hospital.setText(IDIO.Traduce(R.string.info_hos));
        ET_hospital.setHint(IDIO.Traduce(R.string.Nombre_del_hospital));
        ET_medico.setHint(IDIO.Traduce(R.string.Nombre_del_medico));
        ET_habitacion.setHint(IDIO.Traduce(R.string.Habitacion));
        ET_padecimiento.setHint(IDIO.Traduce(R.string.Padecimiento));

        LV_IT.setText(IDIO.Traduce(R.string.ingresos));
        LV_ET.setText(IDIO.Traduce(R.string.status));

        hospital.setText(IDIO.Traduce(R.string.tipos));
        LV_ree.setText(IDIO.Traduce(R.string.reembolso));
        LV_CIRU.setText(IDIO.Traduce(R.string.cirugia));
        LV_INGRE.setText(IDIO.Traduce(R.string.insgreso));
        LV_NO.setText(IDIO.Traduce(R.string.Inicial));
        LV_SI.setText(IDIO.Traduce(R.string.Complementario));
        info.setText(IDIO.Traduce(R.string.info));
        LV_PARENTESCO.setText(IDIO.Traduce(R.string.Parentesco));
        ET_POLIZA.setHint(IDIO.Traduce(R.string.Numero_de_poliza));
        ET_NSINIESTRO.setHint(IDIO.Traduce(R.string.NSINIESTRO));
        ET_email.setHint(IDIO.Traduce(R.string.Correo_electronico));
        ET_observaciones.setHint(IDIO.Traduce(R.string.observaciones));
        ET_telefono.setHint(IDIO.Traduce(R.string.Celular));

        B_add.setText(IDIO.Traduce(R.string.siguiente));

        // Both pickers stop at their first and last rows instead of wrapping around.
        NP_personas.setWrapSelectorWheel(false);
        NP_OFICINA.setWrapSelectorWheel(false);

        Utils.setNumberPickerTextColor(NP_personas, Color.parseColor("#000000"));
        // The divider color has alpha 00, so the picker dividers are drawn fully transparent.
        Utils.setDividerColor(NP_personas, Color.parseColor("#00FFFFFF"));

        Utils.setNumberPickerTextColor(NP_OFICINA, Color.parseColor("#000000"));
        Utils.setDividerColor(NP_OFICINA, Color.parseColor("#00FFFFFF"));

        NP_personas.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                // newVal is the new index. It also indexes dependiente, because DEPENDIENTES fills the
                // picker rows in array order starting from 0.
                getVAL(newVal);
            }
        });

        NP_OFICINA.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                // newVal is a picker index, and oficinasCompleto maps it to the office id.
                // OFICINAS must have filled the array first, and each idOficina must be numeric
                // text for parseInt.
                OFICINA = Integer.parseInt(oficinasCompleto[newVal]);
            }
        });


        LV_NO = findViewById(R.id.LV_NO);
        LV_SI = findViewById(R.id.LV_SI);

        // The codes passed to Utils.personaliza (CBSECUNDARIO, CBSECUNDARIOFUENTE, 777, 4321) pick the selected and unselected
        // styling. LV_NO starts selected, which matches tipoNuevo = 1.
        Utils.personaliza(LV_NO, null, actividad, Constants.CBSECUNDARIO);
        // These four calls repeat the styling of the LV_NO click handler, so the starting look
        // matches tipoNuevo = 1 without a click.
        Utils.personaliza(LV_NO, null, null, actividad, Constants.CBSECUNDARIOFUENTE);
        Utils.personaliza(LV_SI, null, actividad, 777);
        Utils.personaliza(LV_SI, null, null, actividad, 4321);

        Utils.personaliza((LinearLayout) findViewById(R.id.LL_TODO_SEL), null, null, actividad, Constants.CBSECUNDARIO);

        LV_NO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Choosing the initial claim hides the claim-number row. SendTramite then sends an
                // empty NumeroSiniestro even if that hidden field has text.
                LV_NO.setBackgroundResource(R.drawable.selector_on);
                LV_SI.setBackgroundResource(R.drawable.selector_ooff);
                LV_SI.setTextColor(Color.parseColor("#000000"));
                LV_NO.setTextColor(Color.parseColor("#ffffff"));
                LL_NS.setVisibility(View.GONE);
                tipoNuevo = 1;

                Utils.personaliza(LV_NO, null, actividad, Constants.CBSECUNDARIO);
                Utils.personaliza(LV_NO, null, null, actividad, Constants.CBSECUNDARIOFUENTE);
                Utils.personaliza(LV_SI, null, actividad, 777);
                Utils.personaliza(LV_SI, null, null, actividad, 4321);
            }
        });

        LV_SI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LV_SI.setBackgroundResource(R.drawable.selector_on);
                LV_NO.setBackgroundResource(R.drawable.selector_ooff);
                LV_NO.setTextColor(Color.parseColor("#000000"));
                LV_SI.setTextColor(Color.parseColor("#ffffff"));
                // Choosing a complementary claim shows the claim-number row and sets tipoNuevo to
                // 2, which is sent as "Nuevo".
                LL_NS.setVisibility(View.VISIBLE);
                tipoNuevo = 2;

                Utils.personaliza(LV_SI, null, actividad, Constants.CBSECUNDARIO);
                Utils.personaliza(LV_SI, null, null, actividad, Constants.CBSECUNDARIOFUENTE);
                Utils.personaliza(LV_NO, null, actividad, 777);
                Utils.personaliza(LV_NO, null, null, actividad, 4321);
            }
        });

        LV_IT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LL_IT.setVisibility(View.VISIBLE);
                LL_ET.setVisibility(View.INVISIBLE);
                // The form tab swaps the folio list out for the scroll view. The status tab does
                // the reverse through sendRequest(CONSULTARFOLIOS).
                SV_todo.setVisibility(View.VISIBLE);
                LV_content.setVisibility(View.GONE);
            }
        });

        // Runs the handler at once so the form tab is the starting view.
        LV_IT.callOnClick();

        LV_ET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the status tab clears the stored "MisNotasfolio" value before the folios
                // reload.
                ULL.seter("MisNotasfolio","{}");
                LL_IT.setVisibility(View.INVISIBLE);
                LL_ET.setVisibility(View.VISIBLE);
                if (Utils.checarConexion(actividad)) {
                    sendRequest(Constants.CONSULTARFOLIOS);
                } else {
                    Alertas.Internet(actividad, IDIO.Traduce(R.string.ERROR), IDIO.Traduce(R.string.nointernet_login), false);
                }

            }
        });

        // This runs after LV_ET's listener is set. callOnClick only runs a listener that already
        // exists, so moving this check above the listener would skip the status tab without any
        // error.
        if (datos.hasExtra("lugar")) {
            LV_ET.callOnClick();
        }
        // Request INFORMACION does not go to the network. It fills the dependent picker and the titular
        // fields from the local table "Tablexdep", synchronously.
        sendRequest(Constants.INFORMACION);

        LL_reembolso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectorTT(LV_ree);
                LL_ALL_HOS.setVisibility(View.GONE);
                LV_hospital.setVisibility(View.GONE);
                tipoSiniestro = 1;
                tipotramite = IDIO.Traduce(R.string.reembolso);
            }
        });

        // Called once so reimbursement is the default: tipoSiniestro becomes 1 and tipotramite
        // gets its label, which OK_ARCHIVO later receives.
        LL_reembolso.callOnClick();

        LL_cp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectorTT(LV_CIRU);
                LL_ALL_HOS.setVisibility(View.GONE);
                LV_hospital.setVisibility(View.GONE);
                tipoSiniestro = 2;
                tipotramite = IDIO.Traduce(R.string.cirugia);
            }
        });

        LL_ih.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectorTT(LV_INGRE);
                // Only hospital admission shows the hospital fields, and with tipoSiniestro = 3
                // SendTramite requires a hospital name.
                LL_ALL_HOS.setVisibility(View.VISIBLE);
                LV_hospital.setVisibility(View.VISIBLE);
                tipoSiniestro = 3;
                tipotramite = IDIO.Traduce(R.string.ingresos);
            }
        });

        B_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked here, before validation. SendTramite makes no check of
                // its own.
                if (Utils.checarConexion(actividad)) {
                    sendRequest(Constants.SINIESTRO);
                } else {
                    Alertas.Internet(actividad, IDIO.Traduce(R.string.ERROR), IDIO.Traduce(R.string.nointernet_login), false);
                }
            }
        });
    }

    @Override
    public void onERROR(JSONObject result, int requestCode) {
        // Request code 9000 only re-enables the submit button and shows no alert.
        if (requestCode == 9000) {
            B_add.setEnabled(true);
        } else if (requestCode == Constants.DEPENDIENTES) {
            Alertas.Errror(actividad, IDIO.Traduce(R.string.ERROR), IDIO.Traduce(R.string.nodependeintes), true);
        } else if (requestCode == Constants.INFORMACION) {
            Alertas.Errror(actividad, IDIO.Traduce(R.string.ERROR), IDIO.Traduce(R.string.nofueposibleobtener), true);
        } else {
            // Every code not matched above, SINIESTRO and CONSULTARFOLIOS included, re-enables the
            // submit button so the user can retry, then builds an alert from the error body.
            B_add.setEnabled(true);
            String info = "";
            try {
                JSONObject jObjectType = null;
                // "error" is expected to be a JSON object encoded as a string. For example,
                // {"error":"{\"message\":\"Invalid policy\"}"} gives info = "Invalid policy". A
                // parse failure is swallowed and info stays "".
                String error = result.optString("error");

                if (error.length() > 0) {
                    jObjectType = new JSONObject(error);
                    info = jObjectType.optString("message");
                } else {
                    // No error body: info stays "", so the generic message is shown below.
                    info = "";
                }

            } catch (Exception exc) {

            }
            // A non-empty info means the body carried a message. The same error string is parsed
            // again and its message becomes the alert text. Otherwise the translated
            // Error_Success_stage text is shown.
            if (!info.equals("")) {
                String titulo = IDIO.Traduce(R.string.ERROR);
                String message = "xxx";
                try {
                    JSONObject jObjectType = null;
                    String error = result.optString("error");

                    if (error.length() > 0) {
                        jObjectType = new JSONObject(error);
                        message = jObjectType.optString("message");
                    }

                } catch (Exception exc) {
                    message = "";
                }

                Alertas.Errror(actividad, titulo, message, false);
            } else {
                Alertas.Errror(actividad, IDIO.Traduce(R.string.ERROR), IDIO.Traduce(R.string.Error_Success_stage), false);
            }

        }

    }


    @Override
    public void onResponse(JSONObject response, int requestCode) {
        // Runs before any branch, so every reply that reaches this listener resets "archviosfolio"
        // to an empty JSON object.
        ULL.seter("archviosfolio","{}");
        if (requestCode == Constants.DEPENDIENTES) {
            try {
                dependiente = response.getJSONArray("result");
                // An empty array leaves the picker untouched and shows the no-dependents alert.
                // Otherwise the picker range is 0 to length-1, one row per dependent.
                if (dependiente.length() > 0) {
                    NP_personas.setMinValue(0);
                    NP_personas.setMaxValue(dependiente.length() - 1);
                    String[] dialog1;
                    dialog1 = new String[dependiente.length()];
                    personasCompleto = new String[dependiente.length()];
                    for (int x = 0; x < dependiente.length(); x++) {
                        String completo = "";
                        JSONObject dep = dependiente.getJSONObject(x);
                        completo = dep.getString("nombre") + " " + dep.getString("apellido_Paterno") + " " + dep.getString("apellido_Materno");
                        personasCompleto[x] = completo;
                        // Display names longer than 28 characters are cut to 25 and given " ...".
                        // A 32-character name therefore shows as 29 characters, while
                        // personasCompleto keeps the full text at the same index.
                        if (completo.length() > 28) {
                            completo = completo.substring(0, 25);
                            completo = completo + " ...";
                        }
                        dialog1[x] = completo;
                    }

                    NP_personas.setDisplayedValues(dialog1);

                    try {
                        JSONObject direccion = dependiente.getJSONObject(0);
                        // Index 0 matches the picker's starting value, so the afectado fields are
                        // filled even if the user never turns the wheel.
                        getVAL(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Alertas.Errror(actividad, IDIO.Traduce(R.string.ERROR), IDIO.Traduce(R.string.nodependeintes), true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (requestCode == Constants.CONSULTARFOLIOS) {
            String estataus = "";

            try {
                estataus = response.getString("success");
            } catch (Exception e) {

            }

            // "success" is compared as the text "true". Any other value, or a missing key, leaves
            // the list as CargaStatusTramites emptied it and shows no alert.
            if (estataus.equals("true")) {
                try {
                    // Entry to the status tab is logged through FB with the ESTRA page code, only
                    // after a successful folio reply.
                    FB.BITACORA(R.string.TB_INFORMACION, R.string.TB_M_TRAMITES, R.string.TB_P_ESTRA, "Ingreso a la pantalla","");
                    JSONArray array = response.getJSONArray("result");
                    if (array.length() > 0) {

                        for (int x = 0; x < array.length(); x++) {
                            JSONObject t_s = array.getJSONObject(x);
                            // The "FOLIOS" tag is what makes the row open comments in the item
                            // listener in init().
                            t_s.put("tipotimeline", "FOLIOS");

                            String origin = t_s.getString("fecha_Solicitud");
                            origin = origin.replace("T", " ");
                            // fecha_Solicitud arrives as a timestamp with a "T" separator.
                            // Replacing T with a space and keeping 16 characters leaves
                            // "yyyy-MM-dd HH:mm", which is parsed and rewritten as "dd-MM-yyyy
                            // h:mm a", so 14:30 becomes 2:30 with the PM marker. A shorter value
                            // throws, and the catch below logs it before notifyDataSetChanged
                            // runs.
                            origin = origin.substring(0, 16);
                            SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            Date fecha = formato.parse(origin);
                            SimpleDateFormat nuevo = new SimpleDateFormat("dd-MM-yyyy h:mm a");
                            origin = nuevo.format(fecha);
                            t_s.put("fecha_Solicitud", origin);
                            CM.Scontrolador.add_element(t_s, Constants.TYPE_ROW_FOLIOS);
                        }

                    } else {
                        // An empty result still adds one TYPE_ROW_NO_ITEMS row with the notramites
                        // text, so a successful reply never leaves the list blank.
                        JSONObject t_s = new JSONObject();
                        t_s.put("texto", IDIO.Traduce(R.string.notramites));
                        CM.Scontrolador.add_element(t_s, Constants.TYPE_ROW_NO_ITEMS);
                    }

                    CM.Scontrolador.notifyDataSetChanged();
                } catch (Exception e) {
                    Log.e("fallo", e.toString());
                }
            }


        } else if (requestCode == Constants.INFORMACION) {

            try {
                personales = new JSONObject();
                String contenido = "";

                try {
                    String error = response.optString("result");

                    // Request INFORMACION expects "result" to hold a JSON object as a string, with
                    // "informacion", "dependientes" and "oficinas" inside.
                    if (error.length() > 0) {
                        JSONObject jObjectType = new JSONObject(error);
                        contenido = jObjectType.optString("informacion");
                    } else {
                        contenido = "xxx";
                    }
                } catch (Exception exc) {
                }
                // personales keeps the raw "informacion" string under "result", and the phone and
                // email blocks below parse it again from there.
                personales.put("result", contenido);
                JSONObject depe = new JSONObject();
                String contenidoDEPE = "";

                try {
                    String final_depe = response.optString("result");

                    if (final_depe.length() > 0) {
                        JSONObject jObjectType = new JSONObject(final_depe);
                        contenidoDEPE = jObjectType.optString("dependientes");
                    } else {
                        contenidoDEPE = "xxx";
                    }
                } catch (Exception exc) {
                }
                // new JSONArray throws JSONException when contenidoDEPE is not an array, for
                // example the "xxx" fallback. The outer catch then skips DEPENDIENTES and
                // OFICINAS, but the phone and email steps below still run.
                depe.put("result", new JSONArray(contenidoDEPE));
                DEPENDIENTES(depe);

                JSONObject ofi = new JSONObject();
                String JJOFI = "";

                try {
                    String final_ofi = response.optString("result");

                    if (final_ofi.length() > 0) {
                        JSONObject jObjectType = new JSONObject(final_ofi);
                        JJOFI = jObjectType.optString("oficinas");
                    } else {
                        JJOFI = "xxx";
                    }
                } catch (Exception exc) {
                }
                // The parsed offices fill the office picker, which sets OFICINA.
                ofi.put("result", new JSONArray(JJOFI));
                OFICINAS(ofi);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // TEL only decides whether to write the phone. The text "null" from the server leaves
            // ET_telefono as it was, and any other value, empty included, is parsed again and
            // written.
            String TEL = "";
            try {
                String error = personales.optString("result");

                if (error.length() > 0) {
                    JSONObject jObjectType = new JSONObject(error);
                    TEL = jObjectType.optString("emtelefono");
                } else {
                    TEL = "xxx";
                }
            } catch (Exception exc) {
            }

            if (!TEL.equals("null")) {
                String telefono = "";
                try {
                    String error = personales.optString("result");
                    telefono = (error.length() > 0) ? new JSONObject(error).optString("emtelefono") : "xxx";
                } catch (Exception exc) {
                }
                ET_telefono.setText(telefono);
            }

            // Email is written even when empty, replacing whatever the field held before.
            String contenido = "xxx";
            try {
                String error = personales.optString("result");

                if (error.length() > 0) {
                    JSONObject jObjectType = new JSONObject(error);
                    contenido = jObjectType.optString("emcorreoElectronico");
                }
            } catch (Exception exc) {
                contenido = "";
            }

            ET_email.setText(contenido);

        } else if (requestCode == Constants.SINIESTRO) {


            interprete sulSU = new interprete(response);
            // interprete wraps the reply. Its getResult("result","result") value is compared with
            // "True" with a capital T, unlike the lowercase "true" checked for CONSULTARFOLIOS.
            String estatus = sulSU.getResult("result","result");

            if (estatus.equals("True")) {

                // A "True" status alone is not success: the reply must also carry a non-empty
                // mensaje. Only then are the four hospital fields cleared. Policy, phone, email
                // and observations keep their text.
                if (!sulSU.getResult("result","mensaje").equals("")) {

                    ET_hospital.setText("");
                    ET_medico.setText("");
                    ET_habitacion.setText("");
                    ET_padecimiento.setText("");

                    FB.BITACORA(R.string.TB_INFORMACION, R.string.TB_M_TRAMITES, R.string.TB_P_ITRA, "Envío de trámite","");
                    // Hospital admissions get OK_TRAMITE, which receives LV_ET. The other types
                    // get OK_ARCHIVO with the server mensaje and the tipotramite label chosen in
                    // the form.
                    if (tipoSiniestro == 3) {
                        Alertas.OK_TRAMITE(actividad, IDIO.Traduce(R.string.Alerta), IDIO.Traduce(R.string.Hospital), LV_ET);
                    } else {
                        Alertas.OK_ARCHIVO(actividad, IDIO.Traduce(R.string.Alerta), IDIO.Traduce(R.string.RCP), sulSU.getResult("result","mensaje"), tipotramite);
                    }
                } else {
                    // A "True" status without a mensaje is logged through FB as an error and shows
                    // the nofolio alert.
                    FB.BITACORA(R.string.TB_ERROR, R.string.TB_M_TRAMITES, R.string.TB_P_ITRA, "Envío de trámite","");
                    B_add.setEnabled(true);
                    Alertas.Errror(actividad, IDIO.Traduce(R.string.ERROR), IDIO.Traduce(R.string.nofolio), false);
                }

            } else {
                // mensaje may come back as the text "null" or as empty. Both fall back to the
                // translated nofueposible text, and anything else is shown as the server sent it.
                if (sulSU.getResult("result","mensaje").equals("null") || sulSU.getResult("result","mensaje").equals("")) {
                    Alertas.Errror(actividad, IDIO.Traduce(R.string.ERROR), IDIO.Traduce(R.string.nofueposible), false);
                } else {
                    Alertas.Errror(actividad, IDIO.Traduce(R.string.ERROR), sulSU.getResult("result","mensaje"), false);
                }
                B_add.setEnabled(true);
            }
        } else if (requestCode == Constants.ENDTRAMITE) {
            // After the registration is closed (ENDTRAMITE), the folio list is reloaded by opening the
            // status tab.
            LV_ET.callOnClick();
        }
    }

    /**
     * Empties the list and shows it right away, then requests the folios (CONSULTARFOLIOS). The list fills
     * again in onResponse.
     */
    private void CargaStatusTramites() {

        if (Utils.checarConexion(actividad)) {
            // KILL and notify run before the request so old folios disappear at once, and rows are
            // not doubled when the tab is opened again.
            CM.Scontrolador.KILL();
            CM.Scontrolador.notifyDataSetChanged();

            HashMap<String, String> CABECERA = new HashMap<>();
            CABECERA.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            // The token is read from "AT_" at call time. If it is absent, the header is "Bearer "
            // with nothing after it.
            CABECERA.put("Authorization", "Bearer " + ULL.geter("AT_", ""));

            String URL = Utils.MURL(actividad, R.string.ConsultarFolios);

            JSONObject json = new JSONObject();
            // A GET with an empty JSON body. The reply comes back through onResponse or onERROR
            // with code CONSULTARFOLIOS.
            IRRR.JSONREQUEST_SSL(URL, CABECERA, json, Request.Method.GET, Constants.CONSULTARFOLIOS, true);
        } else {
            Alertas.Internet(actividad, IDIO.Traduce(R.string.Alerta), IDIO.Traduce(R.string.nointernet_login), false);
        }

    }

    /**
     * Same filling logic as the DEPENDIENTES branch of onResponse, used for the local rows from
     * info(). It replaces dependiente, so getVAL indexes whichever list loaded last. A row missing
     * a name key throws, the exception is logged, and getVAL(0) is skipped.
     */
    private void DEPENDIENTES(JSONObject response) {
        try {

            dependiente = response.getJSONArray("result");

            if (dependiente.length() > 0) {

                NP_personas.setMinValue(0);
                NP_personas.setMaxValue(dependiente.length() - 1);
                String[] dialog1;
                dialog1 = new String[dependiente.length()];
                personasCompleto = new String[dependiente.length()];

                for (int x = 0; x < dependiente.length(); x++) {
                    String completo = "";
                    JSONObject dep = dependiente.getJSONObject(x);
                    completo = dep.getString("nombre") + " " + dep.getString("apellido_Paterno") + " " + dep.getString("apellido_Materno");
                    personasCompleto[x] = completo;
                    if (completo.length() > 28) {
                        completo = completo.substring(0, 25);
                        completo = completo + " ...";
                    }
                    dialog1[x] = completo;
                }
                NP_personas.setDisplayedValues(dialog1);

                try {
                    JSONObject direccion = dependiente.getJSONObject(0);
                    getVAL(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                Alertas.Errror(actividad, IDIO.Traduce(R.string.ERROR), IDIO.Traduce(R.string.nodependeintes), true);
            }
        } catch (JSONException e) {
            Log.e("fallo depe", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Builds the network request for dependents. Its reply goes to the DEPENDIENTES branch of
     * onResponse, not to the DEPENDIENTES method.
     */
    private void dependientes() {
        HashMap<String, String> CABECERA = new HashMap<>();
        CABECERA.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        CABECERA.put("Authorization", "Bearer " + ULL.geter("AT_", ""));
        String URL = Utils.MURL(actividad, R.string.Dependientes);
        JSONObject deps = new JSONObject();
        IRRR.JSONREQUEST_SSL(URL, CABECERA, deps, Request.Method.GET, Constants.DEPENDIENTES, true);
    }


    /**
     * Closes a claim registration by posting the folio held in tamiteid as form fields. The
     * ENDTRAMITE reply makes onResponse reopen the status tab.
     */
    private void END_TRAMITE() {
        Map<String, String> CABECERA_OT_ = new HashMap<>();
        CABECERA_OT_.put("accept", "text/plain");
        CABECERA_OT_.put("Authorization", "Bearer " + ULL.geter("AT_", ""));

        String URL = Utils.MURL(actividad, R.string.TerminarRegistroSiniestro);

        Map<String, String> deps = new HashMap<>();
        deps.put("Folio", tamiteid);
        // The office is sent as the fixed value "1" here, not the picked OFICINA.
        deps.put("IdOficina", "1");
        IRRR.REQUEST_SSL(URL, CABECERA_OT_, deps, Constants.ENDTRAMITE, true);
    }

    /**
     * Fills the office picker from an array of {nombre, idOficina}. Names are displayed, and the
     * ids are kept at the same index in oficinasCompleto.
     */
    private void OFICINAS(JSONObject response) {

        try {
            JSONArray dependiente = response.getJSONArray("result");
            if (dependiente.length() > 0) {
                NP_OFICINA.setMinValue(0);
                NP_OFICINA.setMaxValue(dependiente.length() - 1);
                String[] dialog1;
                oficinasCompleto = new String[dependiente.length()];

                dialog1 = new String[dependiente.length()];
                for (int x = 0; x < dependiente.length(); x++) {
                    String completo = "";
                    JSONObject dep = dependiente.getJSONObject(x);
                    completo = dep.getString("nombre");
                    oficinasCompleto[x] = dep.getString("idOficina");
                    dialog1[x] = completo;
                }

                NP_OFICINA.setDisplayedValues(dialog1);
                // OFICINA starts at the first office's id, matching picker index 0. It must be
                // numeric text for parseInt.
                OFICINA = Integer.parseInt(oficinasCompleto[0]);

            } else {
                Alertas.Errror(actividad, IDIO.Traduce(R.string.ERROR), IDIO.Traduce(R.string.nooficinas), true);
            }
        } catch (JSONException e) {
            Log.e("fallo depe", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Checks the required fields and then posts the claim as form data (SINIESTRO). The checks run in
     * order and each failure overwrites msg, so only the last missing field is reported. The
     * policy number wins over email, email over phone, and phone over hospital.
     */
    private void SendTramite() {

        int resultado = 1;
        String msg = "";

        // A hospital name is required only for type 3, hospital admission.
        if (tipoSiniestro == 3) {
            if (ET_hospital.getText().toString().equals("")) {
                msg = IDIO.Traduce(R.string.DH);
                resultado = 0;
            }
        }

        // TELEFONO and EMAIL are stored into fields before the checks, so they hold the typed
        // values even when validation fails.
        TELEFONO = ET_telefono.getText().toString();

        if (TELEFONO.equals("")) {
            msg = IDIO.Traduce(R.string.DC);
            resultado = 0;
        }
        EMAIL = ET_email.getText().toString();
        if (EMAIL.equals("")) {
            msg = IDIO.Traduce(R.string.DCE);
            resultado = 0;
        }

        if (ET_POLIZA.getText().toString().equals("")) {
            msg = IDIO.Traduce(R.string.DNP);
            resultado = 0;
        }

        // resultado stays 1 only if every check above passed.
        if (resultado != 0) {

            Map<String, String> CABECERA_OT_ = new HashMap<>();
            CABECERA_OT_.put("accept", "text/plain");
            CABECERA_OT_.put("Authorization", "Bearer " + ULL.geter("AT_", ""));

            String URL = Utils.MURL(actividad, R.string.RegistroSiniestro);

            Map<String, String> deps = new HashMap<>();

            // Afectado values come from getVAL for the picked dependent, and titular values come
            // from DATOS_TITULAR2021. A titular filing for a child sends the child's name as
            // Afectado and the titular's birth date and gender in the titular keys.
            deps.put("Afectado", NOMBRE);
            deps.put("Email", EMAIL);

            deps.put("FechaNaciientoTitular", emfechaNacimiento);
            deps.put("FechaNacimientoAfectado", FNACIMIENTO);

            deps.put("GeneroAfectado", GENERO);
            deps.put("GeneroTitular", emidSexo);

            deps.put("Habitacion", ET_habitacion.getText().toString());
            deps.put("Hospital", ET_hospital.getText().toString());
            // IdOficina sends OFICINA, which is 1 unless the office picker or OFICINAS changed it.
            deps.put("IdOficina", String.valueOf(OFICINA));
            deps.put("Medico", ET_medico.getText().toString());

            deps.put("Nuevo", String.valueOf(tipoNuevo));

            deps.put("NumeroEmpleado", emnumeroEmpleado);

            deps.put("Padecimiento", ET_padecimiento.getText().toString());
            deps.put("ParentescoAfectado", PARENTESCO);
            deps.put("Poliza_Id", IDPOLIZA);
            deps.put("Telefono", TELEFONO);
            deps.put("TipoSiniestro", String.valueOf(tipoSiniestro));
            deps.put("Titular", titular);
            deps.put("UsuarioLockton", ULL.GetIdUser());
            deps.put("NumeroPoliza", ET_POLIZA.getText().toString());

            // The claim number is sent only when the complementary choice made LL_NS visible.
            // Otherwise the key is present with an empty value.
            if (LL_NS.getVisibility() == View.VISIBLE) {
                deps.put("NumeroSiniestro", ET_NSINIESTRO.getText().toString());
            } else {
                deps.put("NumeroSiniestro", "");
            }
            deps.put("Observaciones", ET_observaciones.getText().toString());
            Log.e("SINIESTRO", deps.toString());
            // Posted as form fields with a text/plain accept header. The reply arrives as
            // SINIESTRO.
            IRRR.REQUEST_SSL(URL, CABECERA_OT_, deps, Constants.SINIESTRO, true);

        } else {
            B_add.setEnabled(true);
            Alertas.Errror(actividad, IDIO.Traduce(R.string.ERROR), msg, false);
        }

    }

    /**
     * Copies the dependent at index i into the afectado fields and the relationship label. A
     * missing key throws and is printed. Fields assigned before that key keep their new values,
     * and the rest keep the previous dependent's values.
     */
    private void getVAL(int i) {
        try {
            JSONObject direccion = dependiente.getJSONObject(i);//obtenemos el indice de la posicion correcta del usuario
            LV_PARENTESCO.setText(IDIO.Traduce(R.string.Parentesco) + " " + direccion.getString("parentesco"));
            String nombre = direccion.getString("nombre");
            String apellidoPAT = direccion.getString("apellido_Paterno");
            String apellidoMAT = direccion.getString("apellido_Materno");
            nombre = Utils.armanombre(nombre, "", apellidoPAT, apellidoMAT);
            // NOMBRE uses the name built by armanombre, while the picker row shows the plain
            // concatenation made in DEPENDIENTES.
            NOMBRE = nombre;
            GENERO = direccion.getString("genero");
            FNACIMIENTO = direccion.getString("fechaNacimiento");
            NEMPLEADO = direccion.getString("emNumeroEmpleado");
            PARENTESCO = direccion.getString("parentesco");
            // An idPoliza of "0", empty, or the text "null" means no policy: IDPOLIZA becomes "0"
            // and ET_POLIZA is not touched. Otherwise the id is kept and the visible policy number
            // is filled in.
            if (direccion.getString("idPoliza").equals("0") || direccion.getString("idPoliza").equals("") || direccion.getString("idPoliza").equals("null")) {
                IDPOLIZA = "0";
            } else {
                IDPOLIZA = direccion.getString("idPoliza");
                ET_POLIZA.setText( direccion.getString("poliza"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void personalizacion() {
        RelativeLayout miLayout = findViewById(R.id.RL_SUPERBACK);
        if (ULL.geter("HAYLOGO", "no").equals("si")) {

        } else {

        }
    }

    /**
     * All three type tabs are reset to the unselected drawable and black text before the chosen
     * one is styled, so exactly one tab looks selected.
     */
    private void selectorTT(LabelView view) {
        LV_ree.setBackgroundResource(R.drawable.tt_unsel);
        LV_CIRU.setBackgroundResource(R.drawable.tt_unsel);
        LV_INGRE.setBackgroundResource(R.drawable.tt_unsel);

        LV_ree.setTextColor(Color.parseColor("#000000"));
        LV_CIRU.setTextColor(Color.parseColor("#000000"));
        LV_INGRE.setTextColor(Color.parseColor("#000000"));

        view.setBackgroundResource(R.drawable.tt_sel);
        view.setTextColor(Color.parseColor("#ffffff"));

        Utils.personaliza(view, null, actividad, Constants.CPRIMARIO);
    }


    /**
     * Dispatches by request code. Codes DEPENDIENTES and ENDTRAMITE are never passed in from this file.
     */
    private void sendRequest(int t) {
        if (t == Constants.INFORMACION) {
            info(actividad);
        } else if (t == Constants.DEPENDIENTES) {
            dependientes();
        } else if (t == Constants.SINIESTRO) {
            SendTramite();
        } else if (t == Constants.CONSULTARFOLIOS) {
            // The form is hidden and the list shown before loading. The list therefore stays
            // visible even when CargaStatusTramites finds no connection.
            SV_todo.setVisibility(View.GONE);
            LV_content.setVisibility(View.VISIBLE);
            CargaStatusTramites();
        } else if (t == Constants.ENDTRAMITE) {
            END_TRAMITE();
        }
    }


    /**
     * Scans every row for esTitular equal to the text "true" and copies that person into the
     * titular fields and the contact inputs. If several rows match, the last one wins. If none
     * match, the titular fields keep their empty defaults. A row missing a key is dropped at that
     * key through the catch.
     */
    public void DATOS_TITULAR2021(JSONArray DEPENDIENTES) {
        String nombre;
        JSONObject dep;
        for (int x = 0; x < DEPENDIENTES.length(); x++) {
            try {
                dep = DEPENDIENTES.getJSONObject(x);

                if (dep.getString("esTitular").equals("true")) {
                    nombre = Utils.armanombre(dep.getString("nombre"), "", dep.getString("apellido_Paterno"), dep.getString("apellido_Materno"));
                    titular = nombre;
                    emnumeroEmpleado = dep.getString("emNumeroEmpleado");
                    emfechaNacimiento = dep.getString("fechaNacimiento");
                    emidSexo = dep.getString("genero");
                    // A phone stored as the text "null" is not written. Email is written whatever
                    // its value.
                    if (!dep.getString("telefono").equals("null")) {
                        ET_telefono.setText(dep.getString("telefono"));
                    }
                    ET_email.setText(dep.getString("correoElectronico"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads every row of local table "Tablexdep" and runs it through the same path as a network
     * dependents reply. DEPENDIENTES first sets the picker and afectado fields, then
     * DATOS_TITULAR2021 fills the titular data, phone and email.
     */
    public void info(Activity actividad) {
        DataBase base = new DataBase(actividad);
        depeJA = base.GetData("Tablexdep");
        JSONObject SU_EMPLOYEE = new JSONObject();
        try {
            // Wrapping the rows as {"result": array} gives DEPENDIENTES the shape it reads from a
            // server reply.
            SU_EMPLOYEE.put("result", depeJA);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DEPENDIENTES(SU_EMPLOYEE);
        DATOS_TITULAR2021(depeJA);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // FLAG_SECURE is set before any content, so the window is secure from its first frame. It
        // blocks screenshots and display on non-secure screens.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
        );
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tramites);
        // actividad, IDIO, IRRR, FB and ULL must all exist before init(), because init() reads
        // every one of them and fires request INFORMACION on the spot.
        actividad = this;
        IDIO = new idiomas(actividad);
        // Both InternetResources instances take this activity, an InternetResources.OnListener, as
        // their second argument. IRRR serves the screen's requests and IRRRBITA serves only
        // FireBase.
        IRRR = new InternetResources(actividad, this);
        IRRRBITA = new InternetResources(actividad, this);
        FB = new FireBase(actividad, IRRRBITA);
        ULL = new UserLog(actividad);
        // Both per-folio keys are reset to an empty JSON object each time the screen is created.
        ULL.seter("archviosfolio","{}");
        ULL.seter("MisNotasfolio","{}");
        // Screen entry is logged with the ITRA page code. Opening the status tab logs ESTRA
        // separately from the CONSULTARFOLIOS reply.
        FB.BITACORA(R.string.TB_INFORMACION, R.string.TB_M_TRAMITES, R.string.TB_P_ITRA, "Ingreso a la pantalla","");
        init();
        // Utils.colorea runs after init(), once every view has been found and styled.
        Utils.colorea(actividad);
    }
}
