/*
 * Turns a server sync payload into local database rows and preferences, and turns the files it
 * names into base64 downloads saved under an app storage folder. ProcesaDatos sends each module of
 * the "result" array to a section handler. Each handler inserts display rows and queues files in
 * the "Descarga" table with descarga 0, using generated local names that carry the per-instance
 * RAND suffix. iniciaDescarga or iniciaDescargaONDEMAND picks one queued row and records its id,
 * name and table in idDescarga, NombreDescarga and TablaDescarga before calling DOWN_FILE.
 * ProcesaArchivo relies on those three fields to save the response, fix the stored names and set
 * the row's state. Only one download at a time can be tracked per instance, because those fields
 * are shared.
 */
package com.be.mobile.lockton.Framework;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.android.volley.Request;
import com.be.mobile.lockton.Conections.InternetResources;
import com.be.mobile.lockton.DataBase.DataBase;
import com.be.mobile.lockton.JRH_Tools.JsonGETER;
import com.be.mobile.lockton.LocktonActivity;
import com.be.mobile.lockton.R;
import com.be.mobile.lockton.killerfiles;
import com.be.mobile.lockton.pdfviewActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the activity, the network helper and the preference store used by every method; the
 * constructor runs two one-time schema upgrades and fixes RAND for the life of the instance.
 */
public class fileManajer {
    /**
     * Remote URL of the terms document; ProcesaGeneral sets it, and ProcesaDatos downloads it on
     * first use, so module 0 must have been processed earlier in the same sync.
     */
    public String terminos = "";
    public Activity MACTIVIDAD;
    public InternetResources MIRS;
    public UserLog ULO;

    /**
     * Database _id of the Descarga row being downloaded; ProcesaArchivo updates that row's state
     * through it.
     */
    public int idDescarga = 0;
    /**
     * Local file name planned for the current download; ProcesaArchivo rewrites its extension and
     * looks it up in the owning table.
     */
    public String NombreDescarga = "";
    /**
     * Owning table of the current download; it decides which columns or preferences ProcesaArchivo
     * updates and is passed to the viewers.
     */
    public String TablaDescarga = "";

    /**
     * Sends an authenticated GET to the ObtenerArchivo endpoint with the remote file URL as the
     * urlArchivo query value; the bearer token comes from the "AT_" preference, and
     * DescargaArchivo is the request tag that identifies the response type.
     */
    private void DOWN_FILE(String url, int DescargaArchivo, boolean SOMETHINGINPICTURE) {
        HashMap<String, String> encabezado = new HashMap<>();
        encabezado.put("accept", "application/json");
        String valor = ULO.geter("AT_", "");
        encabezado.put("Authorization", "Bearer " + valor);
        // showdialog is a field on the shared InternetResources object, so it must be set just
        // before the request it should apply to.
        MIRS.showdialog = SOMETHINGINPICTURE;
        // The URL is percent-encoded first, because raw '&' or '?' characters in it would
        // otherwise split or end the query string.
        MIRS.JSONREQUEST_SSL(Utils.MURL(MACTIVIDAD, R.string.ObtenerArchivo) + "?urlArchivo=" + modificaurl(url), encabezado, null, Request.Method.GET, DescargaArchivo, false);
    }

    /**
     * Encodes the value as a form-style query value: for example "a b/c.pdf" becomes
     * "a+b%2Fc.pdf", since URLEncoder writes spaces as '+'. If encoding throws, the raw string is
     * returned.
     */
    private String modificaurl(String cadena) {
        String _return = cadena;

        try {
            _return = URLEncoder.encode(cadena, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return _return;
    }

    /**
     * The preference store is created before the upgrades because both upgrades read and write
     * their done flags through it.
     */
    public fileManajer(Activity Mactivity, InternetResources mr) {
        MACTIVIDAD = Mactivity;
        ULO = new UserLog(MACTIVIDAD);
        MIRS = mr;
        // The upgrades run on every construction but do work only the first time; each is guarded
        // by its own preference flag.
        UPDATE2021();
        UPDATE2021_2();
        // nextInt(8591) gives 0..8590, so RAND falls in 290..8880; it is appended to every
        // generated file name in this instance.
        RAND = new Random().nextInt(8591) + 290;
    }

    /**
     * Creates the newer tables once, then stores "1" under UPDATE2021 so later instances skip the
     * work.
     */
    private void UPDATE2021() {
        if (ULO.geter("UPDATE2021", "0").equals("0")) {
            DataBase db = new DataBase(MACTIVIDAD);
            db.tablas2021();
            ULO.seter("UPDATE2021", "1");
        }
    }

    /**
     * Declared after the constructor but assigned inside it, so its 0 default is never seen by the
     * handlers.
     */
    public int RAND = 0;

    /**
     * Saves the terms PDF from a response and returns true only when result.file exists and was
     * written as Terminos.pdf.
     */
    public boolean ProcesaTerminos(JSONObject JO) {
        boolean _return = false;
        String archi = " ";
        String automovilStringJSON = " ";
        try {
            // getString also succeeds when "result" is an object, returning its JSON text. If the
            // key is missing, the " " default stays, the check below passes, and getJSONObject
            // then throws, which ends in false.
            automovilStringJSON = JO.getString("result");
        } catch (Exception e) {
        }


        // Only an explicitly empty "result" string skips parsing.
        if (!automovilStringJSON.equals("")) {
            try {
                JSONObject JO2 = null;
                JO2 = JO.getJSONObject("result");

                try {
                    archi = JO2.getString("file");
                } catch (Exception e) {
                }
                // If "file" is missing, archi stays " " and nothing is saved.
                _return = !archi.equals(" ") && guardaArchivo("Terminos.pdf", archi);
            } catch (Exception e) {
            }
        }

        return _return;
    }

    /**
     * Handles one downloaded file for the row in idDescarga. On success it writes the file, marks
     * the row descarga 3, points the owning table or preference at the saved name, and opens a
     * viewer when the download was requested on demand. On any failure it marks the row descarga 1
     * and, on demand, shows a localized error.
     */
    public void ProcesaArchivo(JSONObject JO, boolean DATAPROCESADAPORDEMAND) {

        DataBase db = new DataBase(MACTIVIDAD);

////////////////////////////////// PROCESA IMAGENES  webserviceResultados/result
        String automovilStringJSON = " ";
        try {
            automovilStringJSON = JO.getString("result");
        } catch (Exception e) {
        }

        if (!automovilStringJSON.equals("")) {
            try {
                JSONObject JO2 = null;
                JO2 = JO.getJSONObject("result");

                try {
                    // The value is not used; a missing "fileType" only throws and is ignored.
                    JO2.getString("fileType");
                } catch (Exception e) {
                }

                String XTIPOXX = " ";
                try {
                    // Missing "extension" leaves " ", which later yields a name ending in ". ".
                    XTIPOXX = JO2.getString("extension");
                } catch (Exception e) {
                }

                String xxntipo = XTIPOXX;
                // The server's "jpeg" is stored as "jpg", so names and the viewer dispatch below
                // only need to handle "jpg".
                if (xxntipo.equals("jpeg")) {
                    xxntipo = "jpg";
                }
                // Swaps the planned extension for the real one: for example
                // "ICONO_COBERTURA_01234.jpg" with extension "png" becomes
                // "ICONO_COBERTURA_01234.png". Names without .jpg or .pdf keep their form.
                String WORKFILE = NombreDescarga.replace(".jpg", "." + xxntipo).replace(".pdf", "." + xxntipo);

                String imagenSTRING64 = " ";
                try {
                    imagenSTRING64 = JO2.getString("file");
                } catch (Exception e) {
                }
                // The && short-circuits, so guardaArchivo is not called when "file" is absent.
                if (!imagenSTRING64.equals(" ") && guardaArchivo(WORKFILE, imagenSTRING64)) {
                    ContentValues asigna = new ContentValues();
                    asigna.put("tipo", xxntipo);
                    // Row states used here and by the handlers: 0 pending, 1 failed, 3 saved.
                    // iniciaDescarga only selects 0, so saved and failed rows are not picked again
                    // by it.
                    asigna.put("descarga", "3");
                    asigna.put("nameAndroid", WORKFILE);

                    db.UpdateData("Descarga", idDescarga, asigna);


                    // Coverage rows hold both an icon name and a document name; both columns are
                    // passed the old name, so only the column that held NombreDescarga is meant to
                    // take the new name.
                    if (TablaDescarga.equals("Table1x")) {
                        ContentValues yo0 = new ContentValues();
                        yo0.put("Urlicono", WORKFILE);
                        db.UpdateDataEspecial(TablaDescarga, "Urlicono", NombreDescarga, yo0);

                        ContentValues yo = new ContentValues();
                        yo.put("DocumentoEspecificacion", WORKFILE);
                        db.UpdateDataEspecial(TablaDescarga, "DocumentoEspecificacion", NombreDescarga, yo);

                    } else if (TablaDescarga.equals("Table4x") || TablaDescarga.equals("Table5x")) {
                        ContentValues yo = new ContentValues();
                        yo.put("Link", WORKFILE);
                        db.UpdateDataEspecial(TablaDescarga, "Link", NombreDescarga, yo);
                    } else {

                        // logoEmpresa2 and TARJETAEMERGENCIA hold the planned names set by
                        // ProcesaGeneral; a match is replaced so readers find the file under its
                        // real extension.
                        if (NombreDescarga.equals(ULO.geter("logoEmpresa2", ""))) {
                           ULO.seter("logoEmpresa2",WORKFILE);
                        }

                        if (NombreDescarga.equals(ULO.geter("TARJETAEMERGENCIA", ""))) {
                            ULO.seter("TARJETAEMERGENCIA",WORKFILE);
                        }

                    }


                    // Only on-demand downloads open a viewer: "pdf" goes to the PDF activity, and
                    // "png" and "jpg" go to IMAGER. Any other extension goes to OTER, which
                    // receives the owning table as well.
                    if (DATAPROCESADAPORDEMAND) {
                        RunnerActivitie ra = new RunnerActivitie(MACTIVIDAD);
                        if (xxntipo.equals("pdf")) {
                            Intent i = new Intent(MACTIVIDAD, pdfviewActivity.class);
                            // NEW_TASK is set because the intent may be started from a context
                            // outside the current task.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.putExtra("pdf", WORKFILE);
                            i.putExtra("pdf_android", WORKFILE);
                            i.putExtra("tipo", "pdf");
                            MACTIVIDAD.startActivity(i);
                        } else if (xxntipo.equals("png") || xxntipo.equals("jpg")) {
                            ra.IMAGER(WORKFILE, TablaDescarga);
                        } else {
                            ra.OTER(WORKFILE, TablaDescarga);
                        }
                    }
                    // The early return keeps control from reaching the generic failure handling at
                    // the end of the method.
                    return;
                } else {//descarga = 1 error
                    ContentValues asigna = new ContentValues();
                    asigna.put("descarga", "1");
                    db.UpdateData("Descarga", idDescarga, asigna);
                    if (DATAPROCESADAPORDEMAND) {
                        Activity acti = MACTIVIDAD;
                        JSONArray LENGUAJES = new JSONArray();
                        try {
                            LENGUAJES.put(new JSONObject("{nombe:esapaniol,iden:ES-MX}"));
                            LENGUAJES.put(new JSONObject("{nombe:ingles,iden:EN-US}"));
                            LENGUAJES.put(new JSONObject("{nombe:,portuges:PT-PT}"));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                        DataBase bdx = new DataBase(acti);
                        String _its = acti.getString(R.string.ERROR);
                        String X = "";
                        // The translated text is looked up in the "idioma" table by a label equal
                        // to the resource string; an empty result keeps the resource text itself.
                        X = bdx.GetData0("idioma", "label='" + _its + "'");
                        if (!X.equals("")) {
                            _its = X;
                        }

                        bdx = new DataBase(acti);
                        String _itsW = acti.getString(R.string.EE_DD);
                        X = bdx.GetData0("idioma", "label='" + _itsW + "'");
                        if (!X.equals("")) {
                            _itsW = X;
                        }

                        Alertas.Errror(acti, _its, _itsW, false);
                    }
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ContentValues asigna = new ContentValues();
                asigna.put("descarga", "1");
                db.UpdateData("Descarga", idDescarga, asigna);

                if (!DATAPROCESADAPORDEMAND) {
                    return;
                }

                Activity acti = MACTIVIDAD;
                JSONArray LENGUAJES = new JSONArray();
                try {
                    LENGUAJES.put(new JSONObject("{nombe:esapaniol,iden:ES-MX}"));
                    LENGUAJES.put(new JSONObject("{nombe:ingles,iden:EN-US}"));
                    LENGUAJES.put(new JSONObject("{nombe:,portuges:PT-PT}"));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                DataBase bdx = new DataBase(acti);
                String _its = acti.getString(R.string.ERROR);
                String X = "";
                X = bdx.GetData0("idioma", "label='" + _its + "'");
                if (!X.equals("")) {
                    _its = X;
                }

                bdx = new DataBase(acti);
                String _itsW = acti.getString(R.string.EE_DD);
                X = bdx.GetData0("idioma", "label='" + _itsW + "'");
                if (!X.equals("")) {
                    _itsW = X;
                }

                Alertas.Errror(acti, _its, _itsW, false);
                return;
            }
        }
        // Reached only when "result" is exactly the empty string, because every path inside the
        // block above returns.
        ContentValues asigna = new ContentValues();
        asigna.put("descarga", "1");
        db.UpdateData("Descarga", idDescarga, asigna);

        if (!DATAPROCESADAPORDEMAND) {
            return;
        }

        Activity acti = MACTIVIDAD;
        JSONArray LENGUAJES = new JSONArray();
        try {
            LENGUAJES.put(new JSONObject("{nombe:esapaniol,iden:ES-MX}"));
            LENGUAJES.put(new JSONObject("{nombe:ingles,iden:EN-US}"));
            LENGUAJES.put(new JSONObject("{nombe:,portuges:PT-PT}"));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        DataBase bdx = new DataBase(acti);
        String _its = acti.getString(R.string.ERROR);
        String X = "";
        X = bdx.GetData0("idioma", "label='" + _its + "'");
        if (!X.equals("")) {
            _its = X;
        }

        bdx = new DataBase(acti);
        String _itsW = acti.getString(R.string.EE_DD);
        X = bdx.GetData0("idioma", "label='" + _itsW + "'");
        if (!X.equals("")) {
            _itsW = X;
        }

        Alertas.Errror(acti, _its, _itsW, false);
    }

    /**
     * Maps a MIME type to a file extension, for example "image/jpeg" to "jpg"; an unlisted type
     * yields "".
     */
    private String Procesaipo(String NOMBRETIPO) {
        String type = "";
        if (NOMBRETIPO.equals("image/png")) {
            type = "png";
        } else if (NOMBRETIPO.equals("image/jpg")) {
            type = "jpg";
        } else if (NOMBRETIPO.equals("image/jpeg")) {
            type = "jpg";
        } else if (NOMBRETIPO.equals("application/pdf")) {
            type = "pdf";
        } else if (NOMBRETIPO.equals("text/xml")) {
            type = "xml";
        } else if (NOMBRETIPO.equals("aplication/xml")) {
            type = "xml";
        }
        return type;
    }

    /**
     * Adds the WhatsApp column once, guarded by the WHATS flag, then inserts one Table3x contact
     * row per array element; a missing field is stored as "".
     */
    private void ProcesaContactanos(JSONArray JA) {
        Log.e("datoxxx", JA.toString());

        DataBase db = new DataBase(MACTIVIDAD);

        //AGREGAMOS NOTIFICACIONES WHATSAPP
        if (ULO.geter("WHATS", "0").equals("0")) {
            db.UpdateWHATSAPP();
            ULO.seter("WHATS", "1");
        }


        // A JSONException on one element is caught inside the loop, so only that contact is
        // skipped.
        for (int i = 0; i < JA.length(); i++) {
            JSONObject JO = null;
            try {
                JO = JA.getJSONObject(i);
                ContentValues asig = new ContentValues();

                String hacc = "";
                try {
                    hacc = JO.getString("nombreContacto");
                } catch (Exception e) {
                }
                asig.put("NombreContacto", hacc);

                hacc = "";
                try {
                    hacc = JO.getString("telefono");
                } catch (Exception e) {
                }
                asig.put("Telefono", hacc);


                hacc = "";
                try {
                    hacc = JO.getString("celular");
                } catch (Exception e) {
                }
                asig.put("Celular", hacc);

                hacc = "";
                try {
                    hacc = JO.getString("correoElectronico");
                } catch (Exception e) {
                }
                asig.put("CorreoElectronico", hacc);

                hacc = "";
                try {
                    hacc = JO.getString("ColorRenglon");
                } catch (Exception e) {
                }
                asig.put("ColorRenglon", hacc);

                hacc = "";
                try {
                    hacc = JO.getString("puesto");
                } catch (Exception e) {
                }
                asig.put("Puesto", hacc);

                //AGREGAMOS NOTIFICACIONES WHATSAPP
                hacc = "";
                try {
                    hacc = JO.getString("whatsApp");
                } catch (Exception e) {
                }
                asig.put("wapp", hacc);


                db.Add("Table3x", asig);
                db.close();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inserts one Table4x row per format and queues its PDF. The local name is built as prefix,
     * index and RAND with no separator; for example i=2 and RAND=4471 give "FORMATO_24471.pdf".
     */
    private void ProcesaFormatos(JSONArray JA) {
        /*(`Id`,`NombreDocumento`, `Link`)*/
        DataBase db = new DataBase(MACTIVIDAD);
        String NOMBRE = "FORMATO";
        int COLUMNAEXTRA = 0;

        for (int i = 0; i < JA.length(); i++) {
            JSONObject JO = null;
            try {
                JO = JA.getJSONObject(i);
                String URLICON = NOMBRE + "_" + i + RAND + ".pdf";
                ContentValues asig = new ContentValues();

                String hacc = "";
                try {
                    hacc = JO.getString("nombreDocumento");
                } catch (Exception e) {
                }

                asig.put("NombreDocumento", hacc);

                // Link stores the local name, not the remote URL; the remote URL goes only into
                // the queue row below.
                asig.put("Link", URLICON);
                db.Add("Table4x", asig);

                //GUARDAR ARCHIVO EN AREA DESCARGA-------------------------------------------

                String link = "";
                try {
                    link = JO.getString("link");
                } catch (Exception e) {
                }
                // In the queue row, archivo is the remote URL, nameAndroid the planned local name
                // and tabla the owner. dos is the priority: "0" for documents and "1" for images,
                // which are fetched first. descarga 0 marks the row pending.
                ContentValues asigna = new ContentValues();
                asigna.put("archivo", link);
                asigna.put("nameAndroid", URLICON);
                asigna.put("special", COLUMNAEXTRA);
                asigna.put("tabla", "Table4x");
                asigna.put("selectivo", COLUMNAEXTRA);
                asigna.put("id", COLUMNAEXTRA);
                asigna.put("dos", "0");
                asigna.put("tipo", "pdf");
                asigna.put("descarga", COLUMNAEXTRA);

                db.Add("Descarga", asigna);


                db.close();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as ProcesaFormatos, but rows go to Table5x, names use the POLIZA prefix, and the
     * queue rows name Table5x as owner.
     */
    private void ProcesaPolizas(JSONArray JA) {
        /*(`Id`,`NombreDocumento`, `Link`)*/
        DataBase db = new DataBase(MACTIVIDAD);
        String NOMBRE = "POLIZA";
        int COLUMNAEXTRA = 0;

        for (int i = 0; i < JA.length(); i++) {
            JSONObject JO = null;
            try {
                JO = JA.getJSONObject(i);
                String URLICON = NOMBRE + "_" + i + RAND + ".pdf";
                ContentValues asig = new ContentValues();

                String hacc = "";
                try {
                    hacc = JO.getString("nombreDocumento");
                } catch (Exception e) {
                }

                asig.put("NombreDocumento", hacc);

                asig.put("Link", URLICON);
                db.Add("Table5x", asig);

                //GUARDAR ARCHIVO EN AREA DESCARGA-------------------------------------------

                String link = "";
                try {
                    link = JO.getString("link");
                } catch (Exception e) {
                }
                ContentValues asigna = new ContentValues();
                asigna.put("archivo", link);
                asigna.put("nameAndroid", URLICON);
                asigna.put("special", COLUMNAEXTRA);
                asigna.put("tabla", "Table5x");
                asigna.put("selectivo", COLUMNAEXTRA);
                asigna.put("id", COLUMNAEXTRA);
                asigna.put("dos", "0");
                asigna.put("tipo", "pdf");
                asigna.put("descarga", COLUMNAEXTRA);

                db.Add("Descarga", asigna);


                db.close();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores each dependent as a Tablexdep row without queuing any file; JsonGETER supplies "" for
     * any missing key.
     */
    private void ProcesaTramites(JSONArray JA) {
        DataBase db = new DataBase(MACTIVIDAD);
        for (int i = 0; i < JA.length(); i++) {
            JSONObject JO = null;
            try {
                JO = JA.getJSONObject(i);
                JsonGETER jet = new JsonGETER();
                jet.setJson(JO);
                ContentValues asig = new ContentValues();
                asig.put("emNumeroEmpleado", jet.GETTER("emNumeroEmpleado", ""));
                asig.put("idEmpleado", jet.GETTER("idEmpleado", ""));
                asig.put("idSolicitud", jet.GETTER("idSolicitud", ""));
                asig.put("grupo", jet.GETTER("grupo", ""));
                asig.put("idPoliza", jet.GETTER("idPoliza", ""));
                asig.put("poliza", jet.GETTER("poliza", ""));
                asig.put("ot", jet.GETTER("ot", ""));
                asig.put("nombre", jet.GETTER("nombre", ""));
                asig.put("apellido_Paterno", jet.GETTER("apellido_Paterno", ""));
                asig.put("apellido_Materno", jet.GETTER("apellido_Materno", ""));
                asig.put("parentesco", jet.GETTER("parentesco", ""));
                asig.put("fechaNacimiento", jet.GETTER("fechaNacimiento", ""));
                asig.put("genero", jet.GETTER("genero", ""));
                asig.put("telefono", jet.GETTER("telefono", ""));
                asig.put("correoElectronico", jet.GETTER("correoElectronico", ""));
                asig.put("esTitular", jet.GETTER("esTitular", ""));
                db.Add("Tablexdep", asig);
                db.close();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For each coverage, inserts a Table1x row and queues two files that share the index and RAND:
     * a PDF document with dos "0" and an icon with dos "1".
     */
    private void ProcesaCoberturas(JSONArray JA) {
        DataBase db = new DataBase(MACTIVIDAD);
        int COLUMNAEXTRA = 0;
        for (int i = 0; i < JA.length(); i++) {
            JSONObject JO = null;
            try {
                JO = JA.getJSONObject(i);
                // For example, i=0 and RAND=1234 give the icon "ICONO_COBERTURA_01234.jpg" and the
                // document "COBERTURA_01234.pdf".
                String URLICON = "ICONO_COBERTURA" + "_" + i + RAND + ".jpg";
                String DOCUMENTO = "COBERTURA" + "_" + i + RAND + ".pdf";
                ContentValues asig = new ContentValues();

                String hacc = "";
                try {
                    hacc = JO.getString("nombreProducto");
                } catch (Exception e) {
                }
                asig.put("NombreProducto", hacc);

                hacc = "";
                try {
                    hacc = JO.getString("nombreProveedor");
                } catch (Exception e) {
                }
                asig.put("NombreProveedor", hacc);

                hacc = "";
                try {
                    hacc = JO.getString("sitioWeb");
                } catch (Exception e) {
                }
                asig.put("SitioWeb", hacc);

                hacc = "";
                try {
                    hacc = JO.getString("telEmergencia");
                } catch (Exception e) {
                }
                asig.put("TelEmergencia", hacc);

                hacc = "";

                try {
                    hacc = JO.getString("telServicio");
                } catch (Exception e) {
                }
                asig.put("TelServicio", hacc);
                //ahora la urllokal
                asig.put("Urlicono", URLICON);
                asig.put("DocumentoEspecificacion", DOCUMENTO);

                // A missing or non-integer gpOrden is stored as 0.
                int ops = 0;
                try {
                    ops = JO.getInt("gpOrden");
                } catch (Exception e) {
                }
                asig.put("gpOrden", ops);

                // The display row is inserted before its downloads are queued, so ProcesaArchivo
                // can later find it by the planned names.
                db.Add("Table1x", asig);
                //GUARDAR ARCHIVO EN AREA DESCARGA-------------------------------------------

                hacc = "";

                try {
                    hacc = JO.getString("documentoEspecificacion");
                } catch (Exception e) {
                }

                ContentValues asigna = new ContentValues();
                asigna.put("archivo", hacc);
                asigna.put("nameAndroid", DOCUMENTO);
                asigna.put("special", COLUMNAEXTRA);
                asigna.put("tabla", "Table1x");
                asigna.put("selectivo", COLUMNAEXTRA);
                asigna.put("id", COLUMNAEXTRA);
                asigna.put("dos", "0");
                asigna.put("tipo", "pdf");
                asigna.put("descarga", COLUMNAEXTRA);

                db.Add("Descarga", asigna);


                hacc = "";

                try {
                    hacc = JO.getString("urlicono");
                } catch (Exception e) {
                }

                asigna = new ContentValues();
                asigna.put("archivo", hacc);
                asigna.put("nameAndroid", URLICON);
                asigna.put("special", COLUMNAEXTRA);
                asigna.put("tabla", "Table1x");
                asigna.put("selectivo", COLUMNAEXTRA);
                asigna.put("id", COLUMNAEXTRA);
                // Icons get priority "1", so iniciaDescarga fetches them before any "0" document.
                asigna.put("dos", "1");
                asigna.put("tipo", "jpg");
                asigna.put("descarga", COLUMNAEXTRA);

                db.Add("Descarga", asigna);


                db.close();


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Entry point for a full sync. It clears local data, stores the sync time, rebuilds the menu
     * and runs each module through its handler. On first use it then downloads the terms;
     * otherwise it opens the main screen.
     */
    public void ProcesaDatos(JSONObject MIRVOLLER, boolean PrimerUso, boolean noTiempoDeActualizar) {
        DataBase db = new DataBase(MACTIVIDAD);
        // Clearing happens before "result" is inspected, so even an empty result leaves the tables
        // empty.
        db.eraseData();
        db.close();

        String automovilStringJSON = " ";
        try {
            automovilStringJSON = MIRVOLLER.getString("result");
        } catch (Exception e) {
        }

        // As in the other processors, only an explicitly empty "result" string skips the sync.
        if (!automovilStringJSON.equals("")) {

            // fecha de sincronizacion
            try {
                // The timestamp uses the pattern year-month-day, an underscore, then 24-hour time;
                // if formatting fails, an empty value is stored instead.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                        "yyyy-MM-dd_HH:mm:ss", Locale.getDefault());
                String currentDateandTime = simpleDateFormat.format(new Date());
                ULO.seter("fechasincronizada", currentDateandTime);
            } catch (Exception e) {
                ULO.seter("fechasincronizada", "");
            }
            // Later syncs also run killerfiles and erase the data a second time before the new
            // rows are written.
            if (!PrimerUso) {
                try {
                    killerfiles killcrushermurakami = new killerfiles();
                    killcrushermurakami.kill(MACTIVIDAD);
                } catch (Exception e) {
                }
                db.eraseData();
            }
            try {
                Log.e("menusico", MIRVOLLER.getString("result"));
                // The menu is built from the whole result text, separately from the per-module
                // handling below.
                Utils.ProcesaMenu(MIRVOLLER.getString("result"), MACTIVIDAD);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // AQUI SE PROCESAN LOS DATOS: cada moduloID trae su propia seccion
            JSONObject JO;

            // Each element carries a moduloID and its data. Ids 0, 2, 3, 4, 5 and 6 are handled
            // and any other id is ignored. A JSONException in one module skips only that module.
            for (int i = 0; i < MIRVOLLER.optJSONArray("result").length(); i++) {
                JO = null;
                try {
                    JO = MIRVOLLER.getJSONArray("result").getJSONObject(i);

                    if (JO.getInt("moduloID") == 0) {
                        ProcesaGeneral(JO.getJSONObject("data"));
                    }
                    else if (JO.getInt("moduloID") == 2) {
                        ProcesaCoberturas(JO.getJSONArray("data"));
                    }
                    else if (JO.getInt("moduloID") == 3) {
                        ProcesaFormatos(JO.getJSONArray("data"));
                    }
                    else if (JO.getInt("moduloID") == 4) {
                        ProcesaPolizas(JO.getJSONArray("data"));
                    }
                    else if (JO.getInt("moduloID") == 5) {
                        // Module 5 wraps its array in an object under "dependientes", unlike the
                        // other array modules.
                        ProcesaTramites(JO.getJSONObject("data").getJSONArray("dependientes"));
                    }
                    else if (JO.getInt("moduloID") == 6) {
                        ProcesaContactanos(JO.getJSONArray("data"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The terms download uses terminos, so its value comes from the module 0 processed in
            // this call, or stays "" if module 0 was absent.
            if (PrimerUso == true) {
                //JA QUE ES ASI AHORA SE BAJARAN LOS TERMINOS
                DOWN_FILE(terminos, Constants.TERMINOS, true);
            } else {
                //YA TENEMOS TODO ES HORA DE MANDARNOS AL MENU PRINCIPAL
                Intent vamos = new Intent(MACTIVIDAD, LocktonActivity.class);
                vamos.putExtra("descarga", "si");
                vamos.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                MACTIVIDAD.startActivity(vamos);
                MACTIVIDAD.finish();
            }

            // Runs after either branch above; it restarts this activity with its own intent.
            if (noTiempoDeActualizar) {
                MACTIVIDAD.finish();
                MACTIVIDAD.startActivity(MACTIVIDAD.getIntent());
            }
        }
    }

    /**
     * Stores the general row, colours and user preferences, then queues three files: the terms
     * PDF, the logo and the emergency card. The two images get priority "1".
     */
    private void ProcesaGeneral(JSONObject JO) {
        DataBase db = new DataBase(MACTIVIDAD);
        ContentValues asig = new ContentValues();
        String fxxxx = "";
        try {
            fxxxx = JO.getString("colorFondo");
        } catch (Exception e) {
        }

        asig.put("colorFondo",fxxxx);

        String colores = "";
        try {
            colores = JO.getString("colores");
        } catch (Exception e) {
        }
        try {
            // An empty or invalid "colores" string makes new JSONObject throw, which also skips
            // the usuario preferences in the same try.
            Procesacolores(new JSONObject(colores));
            JSONObject JOO = JO.getJSONObject("usuario");
            ULO.seter("puedeCambiarContrasenia",JOO.getString("puedeCambiarContrasenia"));
            ULO.seter("supernombre",JOO.getString("nombre"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String hacc = "";
        try {
            hacc = JO.getString("urlLogo");
        } catch (Exception e) {
        }
        asig.put("urlLogo", hacc);

        hacc = "";
        try {
            hacc = JO.getString("urlAvisoPrivacidad");
        } catch (Exception e) {
        }
        asig.put("urlAvisoPrivacidad", hacc);

        hacc = "";
        try {
            hacc = JO.getString("urlTarjetaEmergencia");
        } catch (Exception e) {
        }

        asig.put("urlTarjetaEmergencia", hacc);
        db.Add("Tablex_general", asig);

        //GUARDAR LOS TERMINOS----------------------------------------

        //BAJA TERMINOS DE ENTRADA
        hacc = "";
        try {
            hacc = JO.getString("urlAvisoPrivacidad");
        } catch (Exception e) {
        }
        // The privacy notice URL is read a second time and kept in terminos for the first-use
        // download in ProcesaDatos.
        terminos = hacc;
        String logotipo = "LOGO_" + RAND + ".jpg";
        ContentValues asigna = new ContentValues();
        asigna.put("archivo", terminos);
        // The fixed name "Terminos.pdf" matches the name ProcesaTerminos writes, so both paths
        // produce the same file.
        asigna.put("nameAndroid", "Terminos.pdf");
        asigna.put("special", 0);
        asigna.put("tabla", "terminos");
        asigna.put("selectivo", 0);
        asigna.put("id", 0);
        asigna.put("dos", "0");
        asigna.put("tipo", "pdf");
        asigna.put("descarga", 0);

        db.Add("Descarga", asigna);

        ///LOGO ---------------------------------------------------
        ULO.seter("logoEmpresa2", logotipo);
        hacc = "";
        try {
            hacc = JO.getString("urlLogo");
        } catch (Exception e) {
        }
        asigna = new ContentValues();
        asigna.put("archivo", hacc);
        asigna.put("nameAndroid", logotipo);
        asigna.put("special", 0);
        asigna.put("tabla", "Tablex_general");
        asigna.put("selectivo", 0);
        asigna.put("id", 0);
        asigna.put("dos", "1");
        asigna.put("tipo", "jpg");
        asigna.put("descarga", 0);

        db.Add("Descarga", asigna);
        ///LOGO ---------------------------------------------------
        //IMAGEN EMERGENCIA
        String emerge = "TarjetaEmergencia_" + RAND + ".jpg";
        // Like the logo, the planned emergency-card name is stored first, so ProcesaArchivo can
        // match NombreDescarga against it.
        ULO.seter("TARJETAEMERGENCIA", emerge);
        hacc = "";
        try {
            hacc = JO.getString("urlTarjetaEmergencia");
        } catch (Exception e) {
        }
        asigna = new ContentValues();
        asigna.put("archivo", hacc);
        asigna.put("nameAndroid", emerge);
        asigna.put("special", 0);
        asigna.put("tabla", "Tablex_general");
        asigna.put("selectivo", 0);
        asigna.put("id", 0);
        asigna.put("dos", "1");
        asigna.put("tipo", "jpg");
        asigna.put("descarga", 0);

        db.Add("Descarga", asigna);

        db.close();
    }

    /**
     * Copies the server palette into preferences, using a default colour for each key that is
     * missing; the profile slide colours C_fondoP and C_fuenteP reuse fondo and fuente.
     */
    public void Procesacolores(JSONObject JO) {
        Log.e("colitos", JO.toString());
        JsonGETER jet = new JsonGETER();
        jet.setJson(JO);
        ULO.seter("C_fondo",jet.GETTER("fondo", "#000000"));
        ULO.seter("C_fuente",jet.GETTER("fuente", "#FFFFFF"));
        //<--------fONDO PROFILE SLIDE

        ULO.seter("C_fondoP",jet.GETTER("fondo", "#000000"));
        ULO.seter("C_fuenteP",jet.GETTER("fuente", "#FFFFFF"));

        //<--------PRINCIPALES
        ULO.seter("C_principal",jet.GETTER("principal", "#0090df"));
        ULO.seter("C_principal_fuente",jet.GETTER("principalFuente", "#000000"));
        // If the server sends an empty string, the stored value is reset to the default, so an
        // empty colour never reaches the preferences.
        if (jet.GETTER("principalFuente", "#000000").equals("")) {
            ULO.seter("C_principal_fuente","#000000");
        }

        //<--------ESECUNDARIO
        ULO.seter("C_secundario",jet.GETTER("secundario", "#000000"));
        ULO.seter("C_secundario_fuente",jet.GETTER("secundarioFuente", "#FFFFFF"));
        if (jet.GETTER("secundarioFuente", "#FFFFFF").equals("")) {
            ULO.seter("C_secundario_fuente","#FFFFFF");
        }
        ULO.seter("C_secundario1",jet.GETTER("secundario1","#009FE3"));
        ULO.seter("C_secundario2",jet.GETTER("secundario2", "#009FE3"));

        //<----------BOTON PRINCIPAL
        ULO.seter("C_botonPrincipal_Fondo",jet.GETTER("botonPrincipal_Fondo", "#0090DF"));
        ULO.seter("C_botonPrincipal_Fondo2",jet.GETTER("botonPrincipal_Fondo2", "#0072B8"));
        ULO.seter("C_botonPrincipal_Fondo3",jet.GETTER("botonPrincipal_Fondo3", "#0072B8"));
        ULO.seter("C_botonPrincipal_Fuente",jet.GETTER("botonPrincipal_Fuente", "#FFFFFF"));


        //<----------BOTON SECUNDARIO
        ULO.seter("C_botonSecundario_Fondo",jet.GETTER("botonSecundario_Fondo", "#000000"));
        ULO.seter("C_botonSecundario_Fuente",jet.GETTER("botonSecundario_Fuente", "#FFFFFF"));

        //<----------BOTON CANCELAR
        ULO.seter("C_botonCancelar_Fondo",jet.GETTER("botonCancelar_Fondo", "#000000"));
        ULO.seter("C_botonCancelar_Fuente",jet.GETTER("botonCancelar_Fuente", "#FFFFFF"));


        ULO.seter("botonBarraInferior_Fondo",jet.GETTER("botonBarraInferior_Fondo", "#000000"));
        ULO.seter("botonBarraInferior_Fuente",jet.GETTER("botonBarraInferior_Fuente", "#FFFFFF"));
    }

    /**
     * Decodes the base64 text and overwrites the named file in the "systemloc" folder. It returns
     * false when the name resolves outside that folder or when the file cannot be opened or
     * written.
     */
    public boolean guardaArchivo(String archivox, String contentFileString64) {
        boolean _return = false;

        // The folder is not created here; if it is missing, opening the stream throws
        // FileNotFoundException and the method returns false.
        File MYRIZE = SUPERRUTA("", true);
        File file = new File(MYRIZE, archivox);
        // Names such as "../x.pdf" resolve outside the folder and are rejected before anything is
        // written.
        if (!dentroDeCarpeta(MYRIZE, file)) {
            return _return;
        }
        byte[] fileData = Base64.decode(contentFileString64, Base64.DEFAULT);
        FileOutputStream fos = null;
        try {
            // false opens in truncate mode, so a shorter new file fully replaces an older one.
            fos = new FileOutputStream(file, false);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return _return;
        }
        try {
            fos.write(fileData);
            fos.flush();
            fos.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // The stream is closed even when the write fails, and an error during that close is
            // ignored.
            try { fos.close(); } catch (IOException e2) { }
            return _return;
        }


    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. A separator is appended to
     * the base so that "/x/systemloc2/a" does not pass as inside "/x/systemloc".
     */
    private boolean dentroDeCarpeta(File carpeta, File archivo) {
        try {
            String base = carpeta.getCanonicalPath();
            String destino = archivo.getCanonicalPath();
            return destino.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds the storage path: an empty RUTAFIJA gives "systemloc", a non-empty one with kompa
     * gives "systemloc/RUTAFIJA", and otherwise RUTAFIJA is used alone.
     */
    public File SUPERRUTA(String RUTAFIJA, boolean kompa) {
        String ruta = RUTAFIJA;
        if (!RUTAFIJA.equals("")) {
            if (kompa) {
                ruta = "systemloc" + "/" + RUTAFIJA;
            }
        } else {
            ruta = "systemloc";
        }

        File rutaOK;
        rutaOK = new File(Environment.getExternalStorageDirectory().toString(),
                ruta);
        // On Android 11 (API 30) and later, the path is placed under the app's own external
        // Pictures directory instead of the shared storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            rutaOK = new File(MACTIVIDAD.getExternalFilesDir(
                    Environment.DIRECTORY_PICTURES), ruta);
        }

        return rutaOK;
    }

    /**
     * Runs the UpdateSQL3 schema change once and stores "1" under UPDATE2021_2 so later
     * constructions skip it.
     */
    public void UPDATE2021_2() {
        if (ULO.geter("UPDATE2021_2", "0").equals("0")) {
            DataBase db = new DataBase(MACTIVIDAD);
            db.UpdateSQL3();
            ULO.seter("UPDATE2021_2", "1");
        }
    }

    /**
     * Starts one download: it picks a single pending row, images first because "1" sorts above "0"
     * in dos DESC, and sends it without a dialog. The next file needs another call.
     */
    public void iniciaDescarga() {
        DataBase db = new DataBase(MACTIVIDAD);
        //(`archivo`,`tipo`,`nameAndroid`, `special`,`tabla` ,`selectivo` VARCHAR,  `id`, `descarga`)
        //BUSCA DESCARGA DATABASE TABLEX
        JSONArray datos = db.GetDatabyCondition("Descarga", "descarga=0  order by dos DESC limit 1");
        if (datos.length() > 0) {
            JSONObject jso;
            try {
                jso = datos.getJSONObject(0);
                idDescarga = jso.getInt("_id");
                //iniciamos variables de descarga
                NombreDescarga = jso.getString("nameAndroid");
                TablaDescarga = jso.getString("tabla");
                DOWN_FILE(jso.getString("archivo"), Constants.SUPERDESCARGA, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches one file named by a caller and shows the progress dialog. The row is matched by name
     * and table whatever its descarga state, so saved or failed files can be downloaded again.
     */
    public void iniciaDescargaONDEMAND(String NOMBRE, String TABLA) {
        DataBase db = new DataBase(MACTIVIDAD);
        //(`archivo`,`tipo`,`nameAndroid`, `special`,`tabla` ,`selectivo` VARCHAR,  `id`, `descarga`)
        //BUSCA DESCARGA DATABASE TABLEX
        // comillas duplicadas para no romper la condicion SQL
        String nombreSeguro = String.valueOf(NOMBRE).replace("'", "''");
        String tablaSegura = String.valueOf(TABLA).replace("'", "''");
        JSONArray datos = db.GetDatabyCondition("Descarga", "nameAndroid='" + nombreSeguro + "' and tabla='" + tablaSegura + "' limit 1");
        if (datos.length() > 0) {
            JSONObject jso;
            try {
                jso = datos.getJSONObject(0);
                idDescarga = jso.getInt("_id");
                //iniciamos variables de descarga
                NombreDescarga = jso.getString("nameAndroid");
                TablaDescarga = jso.getString("tabla");
                DOWN_FILE(jso.getString("archivo"), Constants.DESCARGAONDEMAND, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


}
