/*
 * Turns an XML reply into local database rows. Run parses the text and passes every child of each
 * NewDataSet element to ProcesaTables as a table. ProcesaTables copies the recognised child
 * elements into a row of a table named after the element plus "x". It also records the user id,
 * name and privacy terms from the table named Table, and queues the row's file references in the
 * Descarga table through procesaDESCARGAS. fallologin is shared across calls: once a Table element
 * carries Entrada "0" it stays true, and that table and every later one on this instance are no
 * longer stored.
 */
package com.be.mobile.lockton.Framework;

import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.be.mobile.lockton.DataBase.DataBase;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.Random;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class xmlReader {

    public JSONArray JA;
    public Activity actividad;
    public UserLog ULL;
    public DataBase DB;
    /**
     * Set only by ProcesaTables and never cleared, so a fresh instance is needed to store data
     * again after a failed login.
     */
    public boolean fallologin=false;
    /**
     * Holds the last AvisoPrivacidad value seen in Table, and stays null until one is read.
     */
    public String terminospdf;
    public xmlReader(Activity actividad, DataBase DB)
    {
        this.actividad = actividad;
        this.DB = DB;
        this.ULL=new UserLog(actividad);
        JA = new JSONArray();
    }
    public JSONArray Run(String xml)
    {
        try {

            // External entity resolution is switched off before parsing, and a parser that rejects
            // either feature still parses with its default settings.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
                // el parser no soporta estas opciones
            }
            Document doc = factory
                    .newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));

            NodeList dataSets = doc.getElementsByTagName("NewDataSet");
            for (int p = 0; p < dataSets.getLength(); p++) {
                Node dataSet = dataSets.item(p);
                NodeList tables = dataSet.getChildNodes();
                // Whitespace text nodes between table elements are passed along as well, under the
                // node name #text.
                for (int i = 0; i < tables.getLength(); i++) {
                    Node table = tables.item(i);

                    String TableName = table.getNodeName();



                    ProcesaTables(table, TableName);

                }
            }



        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        // Parse and I/O failures are only printed, and the caller still receives the JA array made
        // in the constructor.
        return JA;
    }

    private void ProcesaTables(Node table, String TableName) {

        NodeList nodosTable = table.getChildNodes();
        UserLog LOG = new UserLog(actividad);
        ContentValues CV = new ContentValues();
        // Matched with indexOf, so a node name that is only part of this list, such as Tel, is
        // accepted along with the full field names.
        String Campos = "IdEmpleado Nombre AvisoPrivacidad ImagenHome NombreProducto NombreProveedor SitioWeb " +
                "TelEmergencia TelServicio Urlicono DocumentoEspecificacion gpOrden URLTarjetaEmergencia " +
                "ColorEncabezado NombreContacto Telefono Celular CorreoElectronico ColorRenglon Puesto NombreDocumento Link";
        int ID=0;
        // Counts accepted fields, and a table with none queues no download for its main URL field.
        int ENTROURL=0;
        for (int j = 0; j < nodosTable.getLength(); j++) {
            Node Nodo = nodosTable.item(j);
            String cuatro = Nodo.getNodeName().toString();
            String rs = Nodo.getTextContent();
            rs = rs.trim();
            // Plus signs become spaces, so "Juan+Perez" is stored as "Juan Perez".
            rs = rs.trim().replace("+", " ");

            if(Campos.indexOf(cuatro)>-1) { CV.put(cuatro, rs.trim());ENTROURL++;}

            // The check runs per element but storing is decided after the loop, so a failing
            // Entrada blocks this whole table even when it is the last child.
            if (TableName.equals("Table") && (cuatro).equals("Entrada") && rs.equals("0")) {
                fallologin = true;
            }

            if (TableName.equals("Table") && (cuatro).equals("AvisoPrivacidad")) {
                terminospdf = rs;
                // commit writes synchronously, so the terms are saved before parsing continues.
                SharedPreferences credenciales = actividad.getSharedPreferences("LocktonUser", 0);
                SharedPreferences.Editor credenciales_editor = credenciales.edit();
                credenciales_editor.putString("terminos", rs);
                credenciales_editor.commit();
            }

            if (TableName.equals("Table") && (cuatro).equals("IdEmpleado")) {
                String idUser = rs.trim();
                LOG.setIdUser(idUser);
            }
            if (TableName.equals("Table") && (cuatro).equals("Nombre")) {
                String name = rs.trim();
                LOG.setName(name);
            }
        }

        if (!fallologin) {
            try {
                // A failed insert is swallowed and ID stays 0, so any download queued below then
                // refers to row 0.
                ID = DB.Add(TableName+"x", CV);
            } catch (Exception us) {
            }
            String ulrLINK="";
            String url="";
            // The URL field depends on the table: Urlicono for Table1, URLTarjetaEmergencia for
            // Table2, Link for Table4 and Table5, ImagenHome for Table. Other tables queue nothing
            // here.
            if (TableName.equals("Table1")) {url = CV.getAsString("Urlicono");}
            else if (TableName.equals("Table2")) {url = CV.getAsString("URLTarjetaEmergencia");}
            else if (TableName.equals("Table4")||TableName.equals("Table5")) {ulrLINK = CV.getAsString("Link");url=ulrLINK;}
            else if (TableName.equals("Table")) {url = CV.getAsString("ImagenHome");}
            else if (TableName.equals("Table")) {url = CV.getAsString("logoEmpresaURL");}

            // getAsString gives null when the field never appeared, which skips the download.
            if (url != null) {
                if (!url.equals("")&&ENTROURL>0) {
                    procesaDESCARGAS(ID,TableName+"x",url);
                }

            }
            // Table1 can queue a second download for its specification document, linked to the
            // same row.
            if (TableName.equals("Table1")) {url = CV.getAsString("DocumentoEspecificacion");}
            else {url = "";}

            if (url != null) {
                if (!url.equals("")) {
                    procesaDESCARGAS(ID,TableName+"x",url);
                }

            }

        }
    }

    private String GETLASTURL(String url)
    {
        return url.substring(url.lastIndexOf('/') + 1);
    }
    private void procesaDESCARGAS(int ID,String Tabla,String url)
    {
        ContentValues CV = new ContentValues();
        JSONObject Recorrido = new JSONObject();

        // Turning the text into a file Uri gives a string from which MimeTypeMap takes the
        // extension, for example "pdf".
        String urlEXT= ((Uri.fromFile(new File(url))).toString());
        String TYPE=MimeTypeMap.getFileExtensionFromUrl(urlEXT);
        // Needs a url of at least two characters, because a shorter one throws here.
        String dos = url.substring(0, 2);
        String especial="0";



        // A url that opens with two backslashes, a network share path, is flagged special "1".
        if(dos.equals("\\\\")){especial="1";}else{especial="0";}
        Random r = new Random();
        // p1 lies between 20 and 2280. For PDFs it goes into the local name, so user 7, p1 345 and
        // ".../a.pdf" give "file_7345__a.pdf".
        int p1 = r.nextInt(2261) + (20);
        String parche="";
        if (TYPE.equals("PDF")||TYPE.equals("pdf")) {parche=""+p1+"__";}
        try {
            Recorrido.put("archivo", url);
            Recorrido.put("nameAndroid", "file_" + ULL.GetIdUser() +parche+ GETLASTURL(url));
            Recorrido.put("tipo", TYPE);
            Recorrido.put("dos", dos);
            Recorrido.put("special",especial);
            Recorrido.put("selectivo", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Each queued row points back to its source row by id and table name, and selectivo always
        // starts at "0".
        CV.put("id",ID);
        CV.put("tipo", TYPE);
        CV.put("archivo", url);
        CV.put("nameAndroid", "file_" + ULL.GetIdUser() +parche+ GETLASTURL(url));
        CV.put("tabla",Tabla);
        CV.put("special",especial);
        CV.put("selectivo", "0");
        CV.put("dos", dos);
        DB.Add("Descarga",CV);
    }

    public String getTerminos() {
        return terminospdf;
    }
}
