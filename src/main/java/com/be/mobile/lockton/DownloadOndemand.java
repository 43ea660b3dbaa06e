/*
 * Downloads a list of files for an activity, saves them under the folder that FMR.SUPERRUTA
 * resolves, marks each saved entry as downloaded in the local database, and then opens the file
 * named by Link in a viewer. RUN stores the link and the saved name, then starts one of two
 * background tasks: a plain HTTP download, or a SOAP call whose reply carries the file as base64
 * text. Both tasks write into the same folder, check every target name with archivoEnCarpeta, and
 * end by calling laucher on the UI thread. Link and urlx are shared fields, so RUN must set them
 * before a task finishes.
 */
package com.be.mobile.lockton;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.be.mobile.lockton.DataBase.DataBase;
import com.be.mobile.lockton.Framework.Alertas;
import com.be.mobile.lockton.Framework.Utils;
import com.be.mobile.lockton.Framework.fileManajer;
import com.be.mobile.lockton.JRH_Tools.JsonGETER;
import com.be.mobile.lockton.idioma.idiomas;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DownloadOndemand {
    public String Link;
    /**
     * Read buffer size for the HTTP download, 1,048,576 bytes.
     */
    public int MEGABYTE = 1024 * 1024;
    public Activity actividad;
    public fileManajer FMR;
    public idiomas IDIO;
    public DataBase DB;
    /**
     * Saved file name passed to RUN; laucher uses it as the "pdf_android" extra and as the file
     * path in the XML branch.
     */
    public String urlx = "";

    /**
     * Sets "para_descarga" to "0" and "redescarga" to "1" in the "LocktonUser" preferences, then
     * picks a viewer from the text from the last dot of Link onward. Link must contain a dot, or
     * substring(-1) throws. For "docs/report.pdf", tmp is ".pdf" and pdfviewActivity starts with
     * tipo "pdf". Any extension that matches no branch starts nothing.
     */
    private void laucher(){
        SharedPreferences preferences = actividad.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("para_descarga", "0");
        editor.commit();

        preferences = actividad.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.putString("redescarga", "1");
        editor.commit();

        String tmp = Link.substring(Link.lastIndexOf("."));
        Intent i = new Intent(actividad, pdfviewActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("pdf", Link);
        i.putExtra("pdf_android", urlx);

        if(tmp.equals(".pdf") || tmp.equals(".PDF")) {
            i.putExtra("tipo", "pdf");
            actividad.startActivity(i);
        }else if(tmp.equals("imagen") || tmp.equals("png") || tmp.equals("jpg") || tmp.equals(".png") || tmp.equals(".jpg")){
            i.putExtra("tipo", tmp);
            actividad.startActivity(i);
        }else if(tmp.equals(".xml") || tmp.equals(".XML")){
            // xml holds the part of Link from its last slash onward, slash included.
            String xml = Link.substring(Link.lastIndexOf("/"));
            String tmps = "systemloc/" + urlx;
            File ff = new File(tmps);

            // First tries the relative path "systemloc/" + urlx. If FileProvider rejects it, it
            // falls back to the full path from FMR.SUPERRUTA and replaces "/ystemloc" with
            // "/systemloc" in the URI text.
            try{
                Uri url = FileProvider.getUriForFile(actividad, "com.be.mobile.locktonx.provider", ff);
                Intent pp = new Intent(actividad, WebViewActivity.class);
                pp.putExtra("url", url.toString());
                pp.putExtra("xml", xml);
                actividad.startActivity(pp);
            }catch (Exception e){
                ff = FMR.SUPERRUTA(tmps, false);
                Uri uri = FileProvider.getUriForFile(actividad, "com.be.mobile.locktonx.provider", ff);
                i = new Intent(actividad, WebViewActivity.class);
                i.putExtra("url", uri.toString().replace("/ystemloc", "/systemloc"));
                i.putExtra("xml", xml);
                actividad.startActivity(i);
            }
        }
    }

    /**
     * Resolves nombre inside base and throws IOException unless the canonical result stays inside
     * base. For base /data/app/files and nombre "../x.pdf", the canonical path /data/app/x.pdf
     * lacks the prefix /data/app/files/ and is rejected. Adding the separator keeps a sibling such
     * as /data/app/files2 from matching.
     */
    private File archivoEnCarpeta(File base, String nombre) throws IOException {
        File file = new File(base, nombre);
        String raiz = base.getCanonicalPath();
        String ruta = file.getCanonicalPath();
        String prefijo = raiz.endsWith(File.separator) ? raiz : raiz + File.separator;
        if (!ruta.startsWith(prefijo)) {
            throw new IOException("Invalid file name: " + nombre);
        }
        return file;
    }

    public DownloadOndemand(Activity activity){
        actividad = activity;
        FMR = new fileManajer(activity, null);
        IDIO = new idiomas(activity);
        DB = new DataBase(activity);
    }

    /**
     * Does nothing but show an alert when Utils.checarConexion reports no connection. A "special"
     * value of exactly "0" selects the HTTP task; any other value selects the SOAP task.
     */
    public void RUN(JsonGETER jsG, JSONArray jsos, String link, String nombre){
        urlx = nombre; Link = link;
        if (Utils.checarConexion(actividad)) {
            if(jsG.GETTER("special").equals("0")){
                new DownloadFile().execute(jsos);
            }else{
                new DownloadProvate().execute(jsos);
            }
        } else {
            Alertas.Internet(actividad, actividad.getString(R.string.ERROR), actividad.getString(R.string.nointernet_login), false);
        }
    }

    /**
     * SOAP download task. It returns the input array unchanged, and onPostExecute ignores it.
     */
    private class DownloadProvate extends AsyncTask<JSONArray, Void, JSONArray> {
        public ProgressDialog barProgressDialog;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            barProgressDialog = new ProgressDialog(actividad);
            barProgressDialog.setMessage(IDIO.Traduce(R.string.Descargando) + " . . .");
            barProgressDialog.setMax(100);
            barProgressDialog.setProgress(5);
            barProgressDialog.setCanceledOnTouchOutside(false);
            barProgressDialog.setCancelable(false);
            barProgressDialog.show();
        }

        @Override
        public JSONArray doInBackground(JSONArray... URL) {
            // Root folder for all saved files; mkdir has no effect if the folder already exists.
            File SDCardRoot = FMR.SUPERRUTA("", true);
            SDCardRoot.mkdir();
            JSONArray jsA = URL[0];
            String link = "";

            // Each entry is handled on its own: any exception skips to the next entry, so one
            // failure never stops the loop.
            for(int x = 0, l = jsA.length(); x < l; x = x + 1){
                try{
                    JSONObject js = jsA.getJSONObject(x);
                    link = js.getString("archivo");

                    String data = actividad.getString(R.string.fullName);
                    String webmethod = actividad.getString(R.string.ObtenerArchivoOpera);
                    SoapObject request = new SoapObject("http://tempuri.org/", webmethod);
                    // The file path from "archivo" is sent as the only request property, whose
                    // name comes from a string resource.
                    request.addProperty(data, link);
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    envelope.setOutputSoapObject(request);
                    envelope.dotNet = true;

                    try{
                        HttpTransportSE httpTransportSE = new HttpTransportSE("https://files.example/ServiceArchivos/Archivos.svc?wsdl");
                        // ksoap2 fills responseDump only when debug is on, and the raw XML below
                        // is read from it.
                        httpTransportSE.debug = true;
                        httpTransportSE.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                        String SOAP_ACTION = "http://tempuri.org/IArchivos/ObtenerArchivoOpera";
                        httpTransportSE.call(SOAP_ACTION, envelope);

                        String xml = httpTransportSE.responseDump;
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        // Turns off DOCTYPE declarations when the parser supports the feature;
                        // otherwise parsing goes on without it.
                        try {
                            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                        } catch (ParserConfigurationException pce) {
                            // parser does not support this feature
                        }
                        factory.setExpandEntityReferences(false);
                        DocumentBuilder builder       = factory.newDocumentBuilder();
                        InputSource is                = new InputSource( new StringReader( xml ) );
                        Document xmlDoc = builder.parse(is);
                        // Selects the elements by their prefixed tag name, as the parser here does
                        // not process namespaces.
                        NodeList nodos  = xmlDoc.getElementsByTagName( "a:Binario" );

                        for(int i = 0; i < nodos.getLength(); i++){
                            Node node = nodos.item(i);
                            String Binario = node.getTextContent();
                            // Each matching node decodes into the same file, opened without
                            // append, so when several match, the last one is what stays on disk.
                            File file = archivoEnCarpeta(SDCardRoot, js.getString("nameAndroid"));
                            byte[] pdfAsBytes = Base64.decode(Binario, Base64.DEFAULT);
                            try (FileOutputStream os = new FileOutputStream(file, false)) {
                                os.write(pdfAsBytes);
                                os.flush();
                            }

                            // The database update is tried once for each decoded node, and any
                            // failure there is ignored.
                            try {
                                ContentValues data1 = new ContentValues();
                                data1.put("descarga", 1);
                                DB.UpdateData("Descarga", js.getInt("_id"), data1);
                            } catch (Exception ee) {
                            }
                        }
                    }catch (Exception qq){
                        qq.printStackTrace();
                    }
                }catch (Exception ik){

                }
            }

            return jsA;
        }

        @Override
        public void onPostExecute(JSONArray result) {
            barProgressDialog.setMax(100);
            barProgressDialog.dismiss();
            laucher();
        }
    }


    /**
     * HTTP download task that reports percent progress to a horizontal dialog.
     */
    private class DownloadFile extends AsyncTask<JSONArray, Integer, Void> {
        public ProgressDialog barProgressDialog;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            barProgressDialog = new ProgressDialog(actividad);
            barProgressDialog.setMessage(IDIO.Traduce(R.string.Descargando) + " . . .");
            barProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            barProgressDialog.setProgress(0);
            barProgressDialog.setCanceledOnTouchOutside(false);
            barProgressDialog.setCancelable(false);
            barProgressDialog.show();
        }

        @Override
        public Void doInBackground(JSONArray... URL) {
            File SDCardRoot = FMR.SUPERRUTA("", true);
            SDCardRoot.mkdir();
            JSONArray jsA = URL[0];
            barProgressDialog.setMax(100);
            String link = "";

            for(int x = 0, l = jsA.length(); x < l; x = x + 1){
                try{
                    JSONObject js = jsA.getJSONObject(x);
                    link = URLEncoder.encode(js.getString("archivo"), "UTF-8").replace("%3A", ":").replace("%2F", "/").replace("+", "%20");
                    File file = archivoEnCarpeta(SDCardRoot, js.getString("nameAndroid"));

                    // If the target file cannot be created, the entry is skipped and its record is
                    // left unchanged.
                    try {
                        file.createNewFile();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        continue;
                    }

                    try {
                        // Appends a "v" query value from 20 to 2280, so the request URL changes
                        // from call to call.
                        int X = new Random().nextInt(2261);
                        int P = X + 20;
                        link = link + "?v=" + P;

                        URL url = new URL(link);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.connect();
                        // Both streams close and the connection disconnects even when the copy
                        // fails partway.
                        try (InputStream is = connection.getInputStream(); FileOutputStream fos = new FileOutputStream(file)) {
                            int lenghtOfFile = connection.getContentLength();
                            byte[] buffer = new byte[MEGABYTE];
                            int l2 = 0;
                            long total = 0;

                            while ((l2 = is.read(buffer)) > 0) {
                                total += l2;
                                // Percent of the reported length received so far. With a length of
                                // 2,000,000, one full 1,048,576-byte read gives 52.
                                int p = (int) ((total * 100) / lenghtOfFile);
                                fos.write(buffer, 0, l2);
                                publishProgress(p);
                            }
                        } finally {
                            connection.disconnect();
                        }
                        Log.e("kionia33x", js.toString());
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        continue;
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        continue;
                    } catch (IOException e) {
                        e.printStackTrace();
                        continue;
                    }

                    ContentValues data = new ContentValues();
                    data.put("descarga", 1);
                    DB.UpdateData("Descarga", js.getInt("_id"), data);
                }catch (Exception k){

                }
            }

            return null;
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            barProgressDialog.setProgress(values[0]);
        }

        /**
         * Runs after every entry has been tried, whether or not it was saved, so the viewer opens
         * even if all downloads failed.
         */
        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            barProgressDialog.dismiss();
            laucher();
        }
    }
}
