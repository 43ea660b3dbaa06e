/*
 * Turns timeline items and menu actions into screens, file viewers, calls, browser links, chats
 * and emails, all started from the stored host activity. Executor reads "tipotimeline" from an
 * item and branches on it. Document items go to PDFER, IMAGER or OTER, which each look up a
 * "Descarga" row by table and android name. When that row's "descarga" value is "3" the file is
 * opened on the device. Otherwise, if the device is online, storage permission is requested or an
 * on-demand download is started through GA. The constructor builds every helper except GA and IRR,
 * so seTAct must be called before any path that touches GA.
 */
package com.be.mobile.lockton.Framework;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.be.mobile.lockton.Conections.InternetResources;
import com.be.mobile.lockton.DataBase.DataBase;
import com.be.mobile.lockton.DetalleListaActivity;
import com.be.mobile.lockton.DownloadOndemand;
import com.be.mobile.lockton.FireBase;
import com.be.mobile.lockton.GenericaActivity;
import com.be.mobile.lockton.JRH_Tools.JsonGETER;
import com.be.mobile.lockton.R;
import com.be.mobile.lockton.WebViewActivity;
import com.be.mobile.lockton.detallefotoActivity;
import com.be.mobile.lockton.idioma.idiomas;
import com.be.mobile.lockton.pdfviewActivity;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RunnerActivitie {
    /**
     * Context for every intent, database query, FileProvider URI and string lookup in this class.
     */
    public Activity activity;
    /**
     * Checked before the storage-dependent download paths and before placing phone calls.
     */
    public PermisosMarshallow Permisos;
    public DataBase DB;
    public DownloadOndemand DOWNO;
    /**
     * Supplies the user id for image names and stores the pending phone number when call
     * permission is missing.
     */
    public UserLog ULO ;
    public  static int TAKE_PICTURE=1;
    /**
     * Assigned only through seTAct; the download, storage-permission and call-permission paths
     * dereference it, so it must be set before they run.
     */
    public GenericaActivity GA;
    /**
     * Used only by the "texto" item's language dialog; the constructor does not assign it.
     */
    public InternetResources IRR;
    public idiomas IDIO;
    /**
     * Each type is tested with a separate if, and only Table4x and Table5x return early; an
     * unknown tipotimeline value matches nothing and no action runs.
     */
    public void Executor(JSONObject item) {
        JsonGETER GETTER = new JsonGETER();

        GETTER.setJson(item);

        String tipo=GETTER.GETTER("tipotimeline");
        if(tipo.equals("item_menu")) {
            Intent intent = new Intent(activity, GenericaActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("titulo" ,GETTER.GETTER("titulo") );
            intent.putExtra("tabla", GETTER.GETTER("tabla"));
            activity.startActivity(intent);
        }
        if(tipo.equals("lista_redmedica")) {
            Intent intent = new Intent(activity, DetalleListaActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
        // The title is read straight from the JSON "stitulo" key; a missing key falls back to an
        // empty title, and the whole item travels as the "row" extra.
        if(tipo.equals("Table1x")) {
            Intent intent = new Intent(activity, GenericaActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                intent.putExtra("titulo" ,item.getString("stitulo") );
            } catch (JSONException e) {
                intent.putExtra("titulo" ,"" );
                e.printStackTrace();
            }
            intent.putExtra("tabla", "detalle_coberturas");
            intent.putExtra("row", item.toString());
            activity.startActivity(intent);
        }
        if(tipo.equals("imagen")) {

            Intent intent = new Intent(activity, detallefotoActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The user id and image field are joined with a "file_" prefix, so user id 12 and
            // image "a.png" give "file_12a.png".
            String imagen="file_"+ULO.GetIdUser()+GETTER.GETTER("imagen");
            intent.putExtra("imagen", imagen);
            intent.putExtra("tipo","system");
            activity.startActivity(intent);
        }
        if(tipo.equals("Table2x")) {
            Intent intent = new Intent(activity, detallefotoActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Unlike the "imagen" branch, the image value is passed as is, with no prefix.
            String imagen=GETTER.GETTER("imagen");
            intent.putExtra("imagen", imagen);
            intent.putExtra("tipo","system");
            activity.startActivity(intent);
        }
        if(tipo.equals("Table4x")) {
            String NOMBRE=GETTER.GETTER("Link");
            PDFER(NOMBRE,"Table4x",GETTER.GETTER("NombreDocumento"));
            return;
        }
        if(tipo.equals("Table5x")) {

            // Only the link is escaped with sqlEscapeString, so a quote inside a file name cannot
            // break the condition; the table name is a literal.
            JSONArray result=DB.GetDatabyCondition("Descarga","tabla='Table5x' and nameAndroid="+DatabaseUtils.sqlEscapeString(GETTER.GETTER("Link")));
            JSONObject jsonObject = null;
            // Starting with a single space makes a row without a "tipo" key fall through to OTER.
            String tipo2=" ";
            try {
                // An empty query result makes getJSONObject(0) throw JSONException, which is
                // caught below, so nothing opens.
                jsonObject = result.getJSONObject(0);

                try{
                    tipo2 = jsonObject.getString("tipo");
                } catch (Exception e1){}

                // Each target method runs its own query on the same table, and PDFER further
                // restricts that query to pdf or PDF rows.
                if(tipo2.equals("pdf")){
                    PDFER(GETTER.GETTER("Link"),"Table5x",GETTER.GETTER("NombreDocumento"));
                    return;
                }else if(tipo2.equals("png") || tipo2.equals("jpg")){
                    IMAGER(GETTER.GETTER("Link"),"Table5x");
                    return;
                }else{
                    OTER(GETTER.GETTER("Link"),"Table5x");
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        if(tipo.equals("Table5xuser")) {

            String archivo =GETTER.GETTER("Link");

            // The extension keeps its dot, so "docs/poliza.pdf" gives ".pdf". A link without any
            // "." makes lastIndexOf return -1, and substring then throws.
            String tipoarchivo =GETTER.GETTER("Link").substring(GETTER.GETTER("Link").lastIndexOf("."));
            // The name is the text after the last slash, so "docs/poliza.pdf" gives "poliza.pdf".
            // A link without "/" makes substring(-1) throw.
            String nombre =GETTER.GETTER("Link").substring(GETTER.GETTER("Link").lastIndexOf("/")).replace("/","");

            // Because the extension always begins with a dot, this branch is taken for ".pdf",
            // ".PDF", ".png" and ".jpg".
            if(tipoarchivo.equals(".pdf")||
                    tipoarchivo.equals(".PDF")||
                    tipoarchivo.equals("imagen")||
                    tipoarchivo.equals("png")||
                    tipoarchivo.equals("jpg")||
                    tipoarchivo.equals(".png")||
                    tipoarchivo.equals(".jpg")
            ){
                // The viewer gets the raw link as "pdf" and the "userfiles/" relative name as
                // "pdf_android".
                Intent intent = new Intent(activity, pdfviewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("pdf", archivo);
                intent.putExtra("pdf_android","userfiles/"+nombre);
                // Only an "eliminar" value of "0" adds the "delete" extra; any other value leaves
                // it absent.
                if(GETTER.GETTER("eliminar").equals("0")) {
                    intent.putExtra("delete", "si");
                }
                intent.putExtra("id",GETTER.GETTER("_id"));
                intent.putExtra("tipo","imagen");
                intent.putExtra("extra","userfiles/");
                activity.startActivity(intent);
            }else{
                // Extensions outside the four mapped below keep an empty MIME type.
                String type = "";

                Uri uri;
                Intent intent = new Intent();
                intent.setAction(intent.ACTION_VIEW);
                // ".docx" shares the ".doc" MIME type, and ".xlsx" shares the ".xls" type.
                if (tipoarchivo.equals(".doc")) type="application/msword";
                if (tipoarchivo.equals(".docx")) type="application/msword";
                if (tipoarchivo.equals(".xls")) type="application/vnd.ms-excel";
                if (tipoarchivo.equals(".xlsx")) type="application/vnd.ms-excel";

                if(tipoarchivo.equals(".xml")){

                    // The link is first taken as a path as given; if building a provider URI for
                    // it throws, the catch retries with the path under the app's files folder.
                    try {
                        File file = new File(archivo);
                        // The authority must match a provider declared in the manifest;
                        // getUriForFile throws IllegalArgumentException for a path outside that
                        // provider's configured roots, which sends control to the catch.
                        Uri archivoUri = FileProvider.getUriForFile(activity,"com.be.mobile.locktonx.provider",file);
                        Intent export = new Intent(activity, WebViewActivity.class);
                        export.putExtra("url", archivoUri.toString() );
                        export.putExtra("xml",nombre);
                        // The "erase" extra carries the row id, but only when "eliminar" is "0".
                        if(GETTER.GETTER("eliminar").equals("0")) {
                            export.putExtra("erase", GETTER.GETTER("_id"));
                        }
                        activity.startActivity(export);


                    }catch(Exception e){
                        File file = DOWNO.FMR.SUPERRUTA(archivo, false);
                        Uri archivoUri = FileProvider.getUriForFile(activity,"com.be.mobile.locktonx.provider",file);

                        Intent export = new Intent(activity, WebViewActivity.class);
                        // Only the URI text for the files-folder retry gets "/ystemloc"
                        // rewritten to "/systemloc"; the first attempt's URI is passed unchanged.
                        export.putExtra("url", archivoUri.toString().replace("/ystemloc" , "/systemloc") );
                        if(GETTER.GETTER("eliminar").equals("0")) {
                            export.putExtra("erase", GETTER.GETTER("_id"));
                        }
                        export.putExtra("xml",nombre);
                        activity.startActivity(export);
                    }

                }else {

                    if( Build.VERSION.SDK_INT < 24 ){

                        uri = Uri.fromFile(DOWNO.FMR.SUPERRUTA(archivo, false));
                        intent.setDataAndType(uri, type);
                        // This chooser title is a fixed string, while the API 24+ branch uses the
                        // translated one.
                        activity.startActivity(Intent.createChooser(intent, "Abrir archivo"));
                    }else {

                        try {
                            File file = DOWNO.FMR.SUPERRUTA(archivo, false);
                            Uri archivoUri = FileProvider.getUriForFile(activity,"com.be.mobile.locktonx.provider",file);
                            intent.setDataAndType(archivoUri, type);
                            // The read grant lets whichever app the user picks open the content
                            // URI.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            activity.startActivity(Intent.createChooser(intent, IDIO.Traduce(R.string.abrirarchivo)));
                        }catch(Exception e){
                            // A failure is only logged; the user gets no message.
                            Log.e("fallo",e.toString());
                        }

                    }
                }




            }
        }
        // A text item can trigger up to three independent actions: opening a link, showing the
        // bundled terms PDF and opening the language dialog. A url of a single space means no
        // link.
        if(tipo.equals("texto")){
            if(!GETTER.GETTER("url").equals(" ")){
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(GETTER.GETTER("url")));
                activity.startActivity(intent);
            }
            if(GETTER.GETTER("legal").equals("si")){
                Intent intent = new Intent(activity, pdfviewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The same bundled name is used for both extras, and "noshare" is set on the
                // viewer.
                intent.putExtra("pdf", "Terminos.pdf");
                intent.putExtra("pdf_android","Terminos.pdf");
                intent.putExtra("noshare","no");
                intent.putExtra("tipo","pdf");
                activity.startActivity(intent);
            }
            if(GETTER.GETTER("accc").equals("idioma")){
            // Relies on IRR having been assigned by the caller.
            IDIO.DialogoIdioma(IRR);
            }
        }
    }
    /**
     * Opens a non-image, non-PDF document that is already on the device, or starts its download.
     * Returns silently when no matching row exists.
     */
    public void OTER(String NOMBRE,String TBL){
        JSONArray result=DB.GetDatabyCondition("Descarga","tabla="+DatabaseUtils.sqlEscapeString(TBL)+" and nameAndroid="+DatabaseUtils.sqlEscapeString(NOMBRE));
        JSONObject jsonObject = null;
        // Keeping a single space when "tipo" is absent leaves the MIME type empty and skips the
        // xml branch.
        String tipo= " ";

        String nameAN= " ";
        String DESCARGARA="";

        try {
            jsonObject = result.getJSONObject(0);
            try{
                tipo = jsonObject.getString("tipo");
            } catch (Exception e1){}
            try{
                DESCARGARA = jsonObject.getString("descarga");
            } catch (Exception e1){}
            // A "descarga" value of "3" takes the open-on-device path; any other value, including
            // a missing key, falls through to the download logic after the try.
            if(DESCARGARA.equals("3")) {
                // Downloaded office files are looked up as "systemloc/" plus the stored android
                // name, relative first and then under the app's files folder.
                String OFFFICEFILES = "systemloc/";
                try {
                    nameAN = jsonObject.getString("nameAndroid");
                } catch (Exception e1) {
                }
                OFFFICEFILES = OFFFICEFILES + nameAN;
                Intent intent = new Intent();
                Uri uri;
                intent.setAction(intent.ACTION_VIEW);

                String type = "";
                // The stored type has no dot ("doc"), unlike the extensions compared in Executor
                // (".doc").
                if (tipo.equals("doc")) type = "application/msword";
                if (tipo.equals("docx")) type = "application/msword";
                if (tipo.equals("xls")) type = "application/vnd.ms-excel";
                if (tipo.equals("xlsx")) type = "application/vnd.ms-excel";

                // An xml file is shown in WebViewActivity instead of being handed to an external
                // app.
                if (tipo.equals("xml")) {
                    try {
                        nameAN = jsonObject.getString("nameAndroid");
                    } catch (Exception e1) {
                    }
                    try {
                        File file = new File(OFFFICEFILES);
                        Uri archivoUri = FileProvider.getUriForFile(activity, "com.be.mobile.locktonx.provider", file);

                        Intent export = new Intent(activity, WebViewActivity.class);
                        export.putExtra("url", archivoUri.toString());
                        export.putExtra("xml", nameAN);
                        activity.startActivity(export);
                    } catch (Exception e) {
                        File file = DOWNO.FMR.SUPERRUTA(OFFFICEFILES, false);
                        Uri archivoUri = FileProvider.getUriForFile(activity, "com.be.mobile.locktonx.provider", file);

                        Intent export2 = new Intent(activity, WebViewActivity.class);
                        export2.putExtra("url", archivoUri.toString().replace("/ystemloc", "/systemloc"));

                        // The retry sends the name under "xml2", while the first attempt uses
                        // "xml".
                        export2.putExtra("xml2", nameAN);
                        activity.startActivity(export2);
                    }

                } else {

                    if (Build.VERSION.SDK_INT < 24) {
                        uri = Uri.fromFile(DOWNO.FMR.SUPERRUTA(OFFFICEFILES, false));
                        intent.setDataAndType(uri, type);
                        activity.startActivity(Intent.createChooser(intent, "Abrir archivo"));
                    } else {
                        try {

                            File file = DOWNO.FMR.SUPERRUTA(OFFFICEFILES, false);
                            Uri archivoUri = FileProvider.getUriForFile(activity, "com.be.mobile.locktonx.provider", file);
                            intent.setDataAndType(archivoUri, type);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            activity.startActivity(Intent.createChooser(intent, IDIO.Traduce(R.string.abrirarchivo)));
                        } catch (Exception e) {
                        }

                    }
                }

                // Returning here keeps an opened file from also being downloaded.
                return;
                
            }
        } catch (JSONException e1) {
            // No matching row means there is nothing to open or download.
            return;
        }

        // Without a connection only an alert is shown.
        if(Utils.checarConexion(activity)) {
            // On devices where the permission check applies and storage is not granted,
            // GA.CALL_STORAGE runs and the download is not started in this call.
            if(Permisos.IsMarshmallow()){
                if(!Permisos.Permitido(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    GA.CALL_STORAGE();
                }else{
                    GA.FMR.iniciaDescargaONDEMAND(NOMBRE,TBL);    
                }
            }else{
                GA.FMR.iniciaDescargaONDEMAND(NOMBRE,TBL);
            }
            
        }else{
            Alertas.Internet(activity,activity.getString(R.string.ERROR),activity.getString(R.string.nointernet_login),false);
        }
    }

    /**
     * Same flow as OTER for images, but a file on the device opens in pdfviewActivity, with the
     * row's "tipo" passed as the viewer type.
     */
    public void IMAGER(String NOMBRE,String TBL){

        // Table and name are both escaped before they are joined into the condition.
        JSONArray result=DB.GetDatabyCondition("Descarga","tabla="+DatabaseUtils.sqlEscapeString(TBL)+" and nameAndroid="+DatabaseUtils.sqlEscapeString(NOMBRE));
        JSONObject jsonObject = null;
        String DESCARGARA="";
        try {
            jsonObject = result.getJSONObject(0);
        } catch (JSONException e1) {
            // An empty result ends the call with no message.
            return;
        }
        try{
            DESCARGARA = jsonObject.getString("descarga");
        } catch (Exception e1){}
        if(DESCARGARA.equals("3")){
            Intent intent = new Intent(activity, pdfviewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("pdf", NOMBRE);
            // A missing "nameAndroid" sends a single space as the android path.
            String nameAN=" ";
            try{
                nameAN = jsonObject.getString("nameAndroid");
            } catch (Exception e1){}
            intent.putExtra("pdf_android",nameAN);
            String tipo= " ";
            try{
                tipo = jsonObject.getString("tipo");
            } catch (Exception e1){}
            intent.putExtra("tipo",tipo);
            activity.startActivity(intent);
            return;
        }else{
            if(Utils.checarConexion(activity)){
                if(Permisos.IsMarshmallow()){
                    if(!Permisos.Permitido(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                        GA.CALL_STORAGE();
                    }else{
                        GA.FMR.iniciaDescargaONDEMAND(NOMBRE,TBL);    
                    }
                    
                }else{
                    GA.FMR.iniciaDescargaONDEMAND(NOMBRE,TBL);
                }
                
            }else {
                Alertas.Internet(activity,activity.getString(R.string.ERROR),activity.getString(R.string.nointernet_login),false);
            }
        }
    }
    /**
     * The condition only matches rows whose tipo is "pdf" or "PDF", so a Table5x row reaches here
     * only when its type was pdf.
     */
    public void PDFER(String NOMBRE,String TBL,String bitanombre){
        JSONArray result=DB.GetDatabyCondition("Descarga","tabla="+DatabaseUtils.sqlEscapeString(TBL)+" and nameAndroid="+DatabaseUtils.sqlEscapeString(NOMBRE)+" and (tipo='pdf' or tipo='PDF')");
        // The query result is logged before it is used.
        Log.e("table4",result.toString());
        JSONObject jsonObject = null;
        String DESCARGARA="";
        try {
            jsonObject = result.getJSONObject(0);
        } catch (JSONException e1) {
            return;
        }
        try{
            DESCARGARA = jsonObject.getString("descarga");
        } catch (Exception e1){}
        if(DESCARGARA.equals("3")){
            Intent intent = new Intent(activity, pdfviewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("pdf", NOMBRE);
            // The display name and source table go to the viewer together with the file.
            intent.putExtra("bitanombre", bitanombre);
            intent.putExtra("bitanombreTabla", TBL);
            String nameAN=" ";
            try{
                nameAN = jsonObject.getString("nameAndroid");
            } catch (Exception e1){}
            intent.putExtra("pdf_android",nameAN);
            intent.putExtra("tipo","pdf");
            activity.startActivity(intent);
            return;
        }else{
            if(Utils.checarConexion(activity)){
                if(Permisos.IsMarshmallow()){
                    if(!Permisos.Permitido(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                        GA.CALL_STORAGE();
                    }else{
                        GA.FMR.iniciaDescargaONDEMAND(NOMBRE,TBL);    
                    }
                    
                }else{
                    GA.FMR.iniciaDescargaONDEMAND(NOMBRE,TBL);
                }
                
            }else {
                Alertas.Internet(activity,activity.getString(R.string.ERROR),activity.getString(R.string.nointernet_login),false);
            }
        }

    }
    /**
     * Builds the permission, database, download, user and language helpers from one activity; GA
     * and IRR stay unset until assigned.
     */
    public RunnerActivitie(Activity activity_1) {
        activity=activity_1;
        Permisos=new PermisosMarshallow(activity);
        DB=new DataBase(activity);
        DOWNO=new DownloadOndemand(activity);
        ULO=new UserLog( activity);
        IDIO =new idiomas(activity);
    }
    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which maps
     * to false.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = activity.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed ;
    }
    /**
     * Opens GenericaActivity with a fixed title and the "acerca" table.
     */
    public void ACERCA(){
        Intent intent = new Intent(activity, GenericaActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("titulo" ,"Acerca de" );
        intent.putExtra("tabla", "acerca");
        activity.startActivity(intent);
    }

    /**
     * Same screen as ACERCA, but with the "notas" table.
     */
    public void NOTAS(){
        Intent intent = new Intent(activity, GenericaActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("titulo" ,"Agregar nota" );
        intent.putExtra("tabla", "notas");
        activity.startActivity(intent);
    }

    /**
     * ACTION_CALL needs CALL_PHONE. When the permission is missing, the number is saved under
     * "llamaTEL" and GA.CALL_PERMISION is asked, so no call is placed in this call.
     */
    public void CALLER(String PHONE) {
        String telefono= formato_telefono(PHONE);
        if(Permisos.IsMarshmallow()){
            if(!Permisos.Permitido(Manifest.permission.CALL_PHONE)){
                ULO.seter("llamaTEL",telefono);
                GA.CALL_PERMISION();
            }else{
                Intent callintent=new Intent(Intent.ACTION_CALL);
                callintent.setData(Uri.parse("tel:"+telefono));
                activity.startActivity(callintent);
            }
        }else{
            Intent callintent=new Intent(Intent.ACTION_CALL);
            callintent.setData(Uri.parse("tel:"+telefono));
            activity.startActivity(callintent);
        }
    }
    /**
     * Spaces are removed only for the checks below. A null input throws, and fewer than two
     * characters after space removal makes substring(0,2) throw.
     */
    public String formato_telefono(String PHONE){
        // se devuelve el numero tal como llego; el formato calculado no se usa
        String retorno=PHONE;
        PHONE=PHONE.replace(" " , "");
        String pre = PHONE.substring(0,2);



        if(pre.equals("01")){
            //Numero 01 800
            return retorno;
        }

        if(pre.equals("52") && (PHONE.length() > 10) ){
            //Numero con prefijo
            PHONE = "+"+PHONE;
            return retorno;
        }
        if(PHONE.length() == 10  ){
            //Numero normal
            PHONE = "+52"+PHONE;
        }
        return retorno;
    }
    /**
     * Must run before any action that uses GA (downloads, storage or call permission requests).
     */
    public void seTAct(GenericaActivity GA_1) {
        GA=GA_1;
    }

    /**
     * Logs the link opening through FB.BITACORA only when the item JSON has "titulo"; invalid JSON
     * is printed and ignored, and the browser opens either way.
     */
    public void RunWeb(String url_1,int ancho,String item,InternetResources.OnListener listener) {

        Log.e("itemitem",item.toString());
        try {
            JSONObject json = new JSONObject(item);
            if(json.has("titulo")){
                String TITLE = json.getString("titulo");
                // A fresh InternetResources is built with the caller's listener just for this log
                // call; the IRR field is not used.
                InternetResources IRR = new InternetResources(activity,listener);
                FireBase FB = new FireBase(activity,IRR);
                FB.BITACORA(R.string.TB_INFORMACION, R.string.TB_M_ENLACES, R.string.TB_P_INI, "Apertura de enlace", TITLE);

                }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The url and width go to Utils.openWebBrowser unchanged.
        Utils.openWebBrowser( url_1,activity,ancho);
    }
    /**
     * Opens GenericaActivity with the "nada" table and a fixed title.
     */
    public void RECORDATORIOS() {
        Intent intent = new Intent(activity, GenericaActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("titulo" ,"Recordatorios" );
        intent.putExtra("tabla", "nada");
        activity.startActivity(intent);

    }
    public void WAPP(String phone_1) {
        // The chat link is opened only when that package is installed; otherwise Alertas.WAPP is
        // shown.
        if(appInstalledOrNot("com.whatsapp")){
            String smsNumber = phone_1;
            // The number is joined into the URL without encoding, and the message text is fixed.
            Uri uri=Uri.parse("https://api.whatsapp.com/send?phone="+smsNumber+"&text="+"texto");
            Intent i = new Intent(Intent.ACTION_VIEW,uri);
            activity.startActivity(i);
        }else {
            Alertas.WAPP(activity);
        }

    }
    /**
     * Builds a plain-text send intent for one recipient and lets the user pick the app.
     */
    public void sendEmail(String email,String subject, String cuerpo) {

        String[] TO = {email};
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setData(Uri.parse("mailto:"));

        // setType clears the data set just above, so the intent carries only the text/plain type
        // and the extras.
        intent.setType("text/plain");

        intent.putExtra(Intent.EXTRA_EMAIL, TO);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, cuerpo);

        try {
            activity.startActivity(Intent.createChooser(intent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            // If no app can handle the send, a long toast shows the R.string.nopdfs message.
            Toast.makeText(activity, activity.getString(R.string.nopdfs), Toast.LENGTH_LONG).show();
        }
    }
}
