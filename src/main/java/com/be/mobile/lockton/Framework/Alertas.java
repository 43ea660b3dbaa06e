/*
 * Builds the app's modal dialogs on top of a caller's Activity and turns each button tap into the
 * next step: finishing the activity, starting another screen, deleting local rows, sending a
 * delete request, requesting a permission or opening a file. Every dialog here is created the same
 * way, as a title-less, non-cancelable Dialog with a transparent window background. Button labels
 * come from idiomas.Traduce or, in three of the notices, from an "idioma" table lookup that falls
 * back to the resource text. Shared file helpers decode a Base64 payload into a per-user file and
 * choose a viewer by extension, open an already stored file by its declared type, and build
 * ACTION_GET_CONTENT chooser intents. Content URIs come from FileProvider from API 24 on and plain
 * file URIs below it, and no state is kept between calls.
 */
package com.be.mobile.lockton.Framework;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.be.mobile.lockton.CertificadosActivity;
import com.be.mobile.lockton.Conections.InternetResources;
import com.be.mobile.lockton.DataBase.DataBase;
import com.be.mobile.lockton.DownloadOndemand;
import com.be.mobile.lockton.GenericaActivity;
import com.be.mobile.lockton.JRH_Tools.JsonGETER;
import com.be.mobile.lockton.LocktonActivity;
import com.be.mobile.lockton.LoginPrefijoActivity;
import com.be.mobile.lockton.NotasActivity;
import com.be.mobile.lockton.NotificacionesActivity;
import com.be.mobile.lockton.R;
import com.be.mobile.lockton.TramitesActivity;
import com.be.mobile.lockton.WebViewActivity;
import com.be.mobile.lockton.archivosActivity;
import com.be.mobile.lockton.detallefotoActivity;
import com.be.mobile.lockton.idioma.idiomas;
import com.be.mobile.lockton.killerfiles;
import com.be.mobile.lockton.pdfviewActivity;
import com.be.mobile.lockton.superCamera;
import com.be.mobile.lockton.widgets.LabelView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so every call builds its own Dialog, DataBase and
 * idiomas objects and nothing is shared from one call to the next.
 */
public class Alertas {
    /**
     * Shows a one-button error notice with caller text. Because the dialog is non-cancelable, the
     * button is the way out: it dismisses the dialog and, when cerrar is true, also finishes the
     * activity.
     */
    public static void Errror(final Activity miactividad,String titulo, String texto,final boolean cerrar){
        final Dialog dialog=new Dialog(miactividad);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // setCancelable(false) blocks Back and outside taps, so the dialog closes only through its
        // button handlers; every dialog in this class repeats this setup.
        dialog.setCancelable(false);
        // The alerta layout has to supply LB_TITULO, LB_TEXTO, LB_ACEPTAR and imageView9; a
        // missing id makes findViewById return null and the following setText call fails with a
        // NullPointerException.
        dialog.setContentView(R.layout.alerta);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        LabelView LB_TITULO =dialog.findViewById(R.id.LB_TITULO);
        LB_TITULO.setText(titulo);
        LabelView LB_TEXTO =dialog.findViewById(R.id.LB_TEXTO);
        LB_TEXTO.setText(texto);


        // Assigning the LabelView cast to a TextView variable compiles only because LabelView is a
        // TextView subclass, so setText and setOnClickListener work on it directly.
        TextView LB_ACEPTAR =(LabelView) dialog.findViewById(R.id.LB_ACEPTAR);
        JSONArray lista = new JSONArray();
        try {
            lista.put(new JSONObject("{nombe:esapaniol,iden:ES-MX}"));
            lista.put(new JSONObject("{nombe:ingles,iden:EN-US}"));
            lista.put(new JSONObject("{nombe:,portuges:PT-PT}"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Utils.personaliza((ImageView)dialog.findViewById(R.id.imageView9),null,null,null,miactividad,Constants.CPRIMARIO);


        DataBase Mydb= new DataBase(miactividad);

        // Translates the Accept label: GetData0 is asked for the "idioma" entry whose label equals
        // the resource text, and an empty result falls back to that text. Example: if the resource
        // text were "Aceptar" and no row matched, GetData0 would give "" and the button would read
        // "Aceptar"; a matching row's value replaces it.
        String idioma0= miactividad.getString(R.string.Aceptar);
        String TX3=Mydb.GetData0("idioma","label='"+idioma0+"'");
        LB_ACEPTAR.setText(TX3.equals("") ? idioma0:TX3);
        LB_ACEPTAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dismiss runs before finish(), so the dialog window is gone before the
                // activity closes.
                if(cerrar){
                    miactividad.finish();
                }
            }
        });
        // Any exception from show() is caught and dropped, for example the window-token error
        // raised when the activity is already finishing; the caller keeps running and the notice
        // simply does not appear.
        try {
            dialog.show();
        }catch (Exception e){

        }
    }

    /**
     * Same one-button notice as Errror but with the alerta_internet layout; NOTIFICACIONES calls
     * it when the Tramites section is opened without a connection.
     */
    public static void Internet(final Activity miactividad,String titulo, String texto,final boolean cerrar){
        final Dialog dialog=new Dialog(miactividad);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.alerta_internet);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        LabelView LB_TITULO =dialog.findViewById(R.id.LB_TITULO);
        LB_TITULO.setText(titulo);
        LabelView LB_TEXTO =dialog.findViewById(R.id.LB_TEXTO);
        LB_TEXTO.setText(texto);
        JSONArray lista = new JSONArray();
        try {
            lista.put(new JSONObject("{nombe:esapaniol,iden:ES-MX}"));
            lista.put(new JSONObject("{nombe:ingles,iden:EN-US}"));
            lista.put(new JSONObject("{nombe:,portuges:PT-PT}"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The Accept label uses the same "idioma" lookup with resource fallback as Errror.
        TextView LB_ACEPTAR =(LabelView) dialog.findViewById(R.id.LB_ACEPTAR);
        DataBase Mydb= new DataBase(miactividad);

        String idioma0= miactividad.getString(R.string.Aceptar);
        String TX3=Mydb.GetData0("idioma","label='"+idioma0+"'");
        LB_ACEPTAR.setText(TX3.equals("") ? idioma0:TX3);
        Utils.personaliza((ImageView)dialog.findViewById(R.id.imageView9),null,null,null,miactividad,Constants.CPRIMARIO);

        LB_ACEPTAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here finish() runs before dismiss(), the reverse of Errror; both still happen
                // within the same click.
                if(cerrar){
                    miactividad.finish();
                }
                dialog.dismiss();
            }
        });
        // Unlike Errror, show() is not wrapped, so an exception while showing propagates to the
        // caller.
        dialog.show();
    }
    /**
     * Success notice whose button closes the current screen and opens archivosActivity for the
     * same folio and type, passed as extras folio and tt.
     */
    public static void OK_ARCHIVO(final Activity miactividad, String titulo, String texto,final String folio,final String tipotramite){
        final Dialog dialog=new Dialog(miactividad);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.alerta_ok);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Utils.personaliza((ImageView) dialog.findViewById(R.id.IV_OK),null,null,null,miactividad,Constants.CPRIMARIO);

        LabelView LB_TITULO =dialog.findViewById(R.id.LB_TITULO);
        LB_TITULO.setText(titulo);
        LabelView LB_TEXTO =dialog.findViewById(R.id.LB_TEXTO);
        LB_TEXTO.setText(texto);
        TextView LB_ACEPTAR =(LabelView) dialog.findViewById(R.id.LB_ACEPTAR);
        JSONArray lista = new JSONArray();
        try {
            lista.put(new JSONObject("{nombe:esapaniol,iden:ES-MX}"));
            lista.put(new JSONObject("{nombe:ingles,iden:EN-US}"));
            lista.put(new JSONObject("{nombe:,portuges:PT-PT}"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DataBase Mydb= new DataBase(miactividad);

        String idioma0= miactividad.getString(R.string.Aceptar);
        String TX3=Mydb.GetData0("idioma","label='"+idioma0+"'");
        LB_ACEPTAR.setText(TX3.equals("") ? idioma0:TX3);
        LB_ACEPTAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // finish() is called before startActivity; the new screen still starts because the
                // activity object stays usable for the rest of this click handler.
                miactividad.finish();
                Intent  itn =  new Intent(miactividad,archivosActivity.class);
                itn.putExtra("folio",folio);
                itn.putExtra("tt",tipotramite);
                miactividad.startActivity(itn);
            }
        });
        dialog.show();
    }
    /**
     * Opens a file already described by J: tipo_open picks the viewer and url holds the file
     * location. Values are matched exactly and case-sensitively against PDF, xml, Imagen, Word and
     * Excel; any other value, or a missing tipo_open, opens nothing.
     */
    public static void abrir_archivos(JsonGETER J,Activity activity)
    {
        // The PDF test is a separate if, not part of the chain below; a PDF value then fails every
        // test in that chain, so one viewer is started per call.
        if(J.GETTER("tipo_open","").equals("PDF")){
            Intent itn = new Intent(activity, pdfviewActivity.class);
            itn.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The same url is put under both SuperFile and pdf, so it is present under either key.
            itn.putExtra("SuperFile",J.GETTER("url"));
            itn.putExtra("pdf",J.GETTER("url"));
            itn.putExtra("tipo","pdf");

            activity.startActivity(itn);
        }
        if(J.GETTER("tipo_open","").equals("xml")){
            Intent itn = null;
            Uri uri=null;
            try {
                // For xml the url is treated as a local path and turned into a content URI for the
                // app's FileProvider authority; getUriForFile throws IllegalArgumentException when
                // the file lies outside the provider's configured paths, and that, like any other
                // failure in this block, is caught and nothing opens.
                uri = FileProvider.getUriForFile(activity, "com.be.mobile.locktonx.provider",new File( J.GETTER("url")));

                itn = new Intent(activity, WebViewActivity.class);

                // WebViewActivity receives the content URI as a string extra, not as the intent's
                // data.
                itn.putExtra("url", uri.toString());
                activity.startActivity(itn);
            }catch (Exception e){
            }
        }
        else if(J.GETTER("tipo_open","").equals("Imagen")){
            Intent itn = new Intent(activity, detallefotoActivity.class);
            itn.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            itn.putExtra("imagen",J.GETTER("url"));
            itn.putExtra("tipo","espe");
            activity.startActivity(itn);
        }
        else if(J.GETTER("tipo_open","").equals("Word") || J.GETTER("tipo_open","").equals("Excel")) {
            JSONArray lista = new JSONArray();
            try {
                lista.put(new JSONObject("{nombe:esapaniol,iden:ES-MX}"));
                lista.put(new JSONObject("{nombe:ingles,iden:EN-US}"));
                lista.put(new JSONObject("{nombe:,portuges:PT-PT}"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            String type = "";
            // Word and Excel map to the legacy MIME types, so a .docx or .xlsx path is offered to
            // apps registered for application/msword or application/vnd.ms-excel.
            if (J.GETTER("tipo_open","").equals("Word")) {
                type = "application/msword";
            }
            if (J.GETTER("tipo_open","").equals("Excel")) {
                type = "application/vnd.ms-excel";
            }
            File aVppFile = new File(J.GETTER("url"));
            if(Build.VERSION.SDK_INT < 24){
                intent.setDataAndType(Uri.fromFile(aVppFile), type);

                DataBase Mydb= new DataBase(activity);
                // The chooser title uses the same "idioma" lookup as the dialog buttons, falling
                // back to the abrirarchivo resource text when the lookup is empty; the API 24
                // branch repeats it.
                String idioma0= activity.getString(R.string.abrirarchivo);
                String TX3=Mydb.GetData0("idioma","label='"+idioma0+"'");
                String texto=TX3.equals("") ? idioma0:TX3;
                activity.startActivity(Intent.createChooser(intent, texto));
            }else {
                intent.setDataAndType(FileProvider.getUriForFile(activity, "com.be.mobile.locktonx.provider", aVppFile),type);
                // FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read the content URI; without
                // the grant the receiving app cannot open the provider's file.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                DataBase Mydb= new DataBase(activity);
                String idioma0= activity.getString(R.string.abrirarchivo);
                String TX3=Mydb.GetData0("idioma","label='"+idioma0+"'");
                String texto=TX3.equals("") ? idioma0:TX3;
                activity.startActivity(Intent.createChooser(intent, texto));
            }
        }
    }


    /**
     * Writes a Base64-encoded file to app storage and opens it. The payload is decoded, saved as
     * /userfiles/file_<user id><name> through fileManajer, the caller's dialog is dismissed, and a
     * viewer is chosen from the name's extension. Returns the written file, or null when the file
     * cannot be opened for writing or the write fails, in which case an error notice is shown.
     */
    public static File saveImage(final Activity miactividad, String enc, final String bitanombre, final Dialog dialog){
        idiomas idiomas = new idiomas(miactividad);
        // The whole payload is decoded into memory before anything is written;
        // android.util.Base64.decode throws IllegalArgumentException on malformed input, and this
        // method does not catch it.
        final byte[] decodificada= Base64.decode(enc,Base64.DEFAULT);
        // The extension keeps its dot and is taken after the last dot of the full name, e.g.
        // "recibo.final.PDF" gives ".PDF" and tipo "pdf". A name with no dot makes lastIndexOf
        // return -1, and substring(-1) throws StringIndexOutOfBoundsException.
        final String extension = bitanombre.substring(bitanombre.lastIndexOf("."));
        final String tipo;
        // Only all-lowercase or all-uppercase extensions are recognised; a mixed-case ".Pdf" or an
        // unlisted ".csv" falls through to "txt" and is opened as plain text.
        if(extension.equals(".PDF") || extension.equals(".pdf")){
            tipo="pdf";
        }else if(extension.equals(".PNG") || extension.equals(".png")){
            tipo="png";
        }else if(extension.equals(".JPG") || extension.equals(".jpg")){
            tipo="jpg";
        }else if(extension.equals(".XLS") || extension.equals(".xls")){
            tipo="xls";
        }else if(extension.equals(".XLSX") || extension.equals(".xlsx")){
            tipo="xlsx";
        }else if(extension.equals(".DOC") || extension.equals(".doc")){
            tipo="doc";
        }else if(extension.equals(".DOCX") || extension.equals(".docx")){
            tipo="docx";
        }else if(extension.equals(".XML") || extension.equals(".xml")){
            tipo="xml";
        }else{
            tipo="txt";
        }
        // The user id comes from the app's private user preferences under id_us, with "0" when
        // none is stored.
        SharedPreferences usuario = miactividad.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE);

        fileManajer PAP=new fileManajer(miactividad,null);
        // getName drops any directory part of bitanombre, so only its last segment joins the
        // stored path.
        final String nombreArchivo = new File(bitanombre).getName();
        // The stored path prefixes the name with file_ and the user id. Example: id_us "15" and
        // bitanombre "docs/recibo.pdf" give /userfiles/file_15recibo.pdf, and with no stored id
        // the prefix is file_0. An existing file with that path is overwritten by the stream
        // below.
        final File myImageFile = PAP.SUPERRUTA("/userfiles/file_"+usuario.getString("id_us","0")+nombreArchivo,true);

        FileOutputStream fos = null;
        try {
            // If the file cannot be created, the caller's dialog is dismissed before the error
            // notice appears, and null tells the caller nothing was saved.
            fos = new FileOutputStream(myImageFile);
        } catch (FileNotFoundException e) {
            dialog.dismiss();
            Alertas.Errror(miactividad,idiomas.Traduce(R.string.ERROR),idiomas.Traduce(R.string.NORECUPERARARCHIVO),false);
            e.printStackTrace();
            return null;
        }
        BufferedOutputStream bos = new BufferedOutputStream(fos);

        // A failed write returns null from inside the try, but the finally block still closes the
        // stream first, so the file handle is released on both the success and the failure path.
        try {
            bos.write(decodificada);
        } catch (IOException e) {
            Alertas.Errror(miactividad,idiomas.Traduce(R.string.ERROR),idiomas.Traduce(R.string.NORECUPERARARCHIVO),false);
            e.printStackTrace();
            return null;
        } finally {
            // A failure while closing shows the error notice but does not return, so the method
            // goes on to open the file.
            try {
                bos.close();
            } catch (IOException e) {
                Alertas.Errror(miactividad,idiomas.Traduce(R.string.ERROR),idiomas.Traduce(R.string.NORECUPERARARCHIVO),false);
                e.printStackTrace();
            }
        }

        // The caller's dialog is dismissed only after the bytes are written; a null dialog is
        // accepted on this path.
        if(dialog!=null){
            dialog.dismiss();
        }

        // Viewers receive this relative path, the same one passed to SUPERRUTA above, rather than
        // the absolute File.
        final String RUTA_RECALCADA="/userfiles/file_"+usuario.getString("id_us","0")+nombreArchivo;
        final Intent itn;
        // PDF, PNG and JPG all open in pdfviewActivity, and the tipo extra says which kind of
        // content the path holds; the PDF case also passes the bare file name and the table name
        // comentarios.
        if(tipo.equals("pdf")){

            itn = new Intent(miactividad, pdfviewActivity.class);
            itn.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            itn.putExtra("pdf",RUTA_RECALCADA);
            itn.putExtra("extra","/userfiles/");
            itn.putExtra("bitanombreTabla","comentarios");
            itn.putExtra("bitanombre",nombreArchivo);
            itn.putExtra("tipo","pdf");

        }else if(tipo.equals("png")){
            itn = new Intent(miactividad, pdfviewActivity.class);
            itn.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            itn.putExtra("pdf",RUTA_RECALCADA);
            itn.putExtra("extra","/userfiles/");
            itn.putExtra("tipo","png");

        }else if(tipo.equals("jpg")){
            itn = new Intent(miactividad, pdfviewActivity.class);
            itn.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            itn.putExtra("pdf",RUTA_RECALCADA);
            itn.putExtra("extra","/userfiles/");
            itn.putExtra("tipo","jpg");
        }else if(tipo.equals("xml")){
            // XML opens in WebViewActivity through a FileProvider URI and returns here; a failure
            // is only logged, and the written file is still returned.
            Intent itnXml = null;
            Uri uri=null;
            try {
                uri = FileProvider.getUriForFile(miactividad, "com.be.mobile.locktonx.provider",PAP.SUPERRUTA("/"+RUTA_RECALCADA,true));
                itnXml = new Intent(miactividad, WebViewActivity.class);
                itnXml.putExtra("url", uri.toString());
                itnXml.putExtra("xml", RUTA_RECALCADA.replace("/userfiles/",""));
                miactividad.startActivity(itnXml);
                return  myImageFile;
            }catch (Exception e){
                Log.e("filex4444------",RUTA_RECALCADA+e.toString());
                return  myImageFile;
            }
        }else if(tipo.equals("doc") || tipo.equals("docx") || tipo.equals("xls") || tipo.equals("xlsx")){
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            String type = "";
            if (tipo.equals("doc") || tipo.equals("docx")) {
                type = "application/msword";
            }
            if (tipo.equals("xls") || tipo.equals("xlsx")) {
                type = "application/vnd.ms-excel";
            }
            if(Build.VERSION.SDK_INT < 24){
                intent.setDataAndType(Uri.fromFile(myImageFile), type);
                itn = Intent.createChooser(intent,idiomas.Traduce(R.string.abrirarchivo));
            }else {
                intent.setDataAndType(FileProvider.getUriForFile(miactividad, "com.be.mobile.locktonx.provider", myImageFile),type);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                itn = Intent.createChooser(intent,idiomas.Traduce(R.string.abrirarchivo));
            }

        }else{
            try {
                Uri uri=null;
                if (Build.VERSION.SDK_INT >= 24) {
                    uri = FileProvider.getUriForFile(miactividad, "com.be.mobile.locktonx.provider", myImageFile);
                }else {
                    uri = Uri.fromFile(myImageFile);
                }
                itn = new Intent(Intent.ACTION_VIEW);
                itn.setDataAndType(uri, "text/plain");
                itn.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                miactividad.startActivity(itn);
                return  myImageFile;
            }catch (Exception e){
                Alertas.Errror(miactividad,idiomas.Traduce(R.string.ERROR),idiomas.Traduce(R.string.noappview),false);
                return  myImageFile;
            }
        }
        // Reached for pdf, png, jpg and the office types; xml and txt return earlier after
        // starting their own activity.
        miactividad.startActivity(itn);
        return  myImageFile;
    }
    /**
     * Offers an app update with two buttons: the first closes the dialog and the second opens the
     * store listing for the package id in the URI.
     */
    public static void Actualizar(final Activity miactividad,final LocktonActivity LA) {
        idiomas idioma = new idiomas(miactividad);
        final Dialog dialog = new Dialog(miactividad);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.alerta_dos);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // show() runs before the labels are filled; this works because setContentView already
        // created the views, so findViewById finds them and the later setText calls update the
        // visible dialog.
        dialog.show();

        LabelView LB_TITULO = dialog.findViewById(R.id.LB_TITULO);
        LB_TITULO.setText(idioma.Traduce(R.string.Alerta));
        LabelView LB_TEXTO = dialog.findViewById(R.id.LB_TEXTO);
        LB_TEXTO.setText(idioma.Traduce(R.string.ACTUALIZAR));


        final TextView LB_ACEPTAR = (LabelView) dialog.findViewById(R.id.LB_ACEPTAR);
        Utils.personaliza((ImageView) dialog.findViewById(R.id.imageView9), null, null, null, miactividad, Constants.CPRIMARIO);

        LB_ACEPTAR.setText(idioma.Traduce(R.string.Cancelar));

        LB_ACEPTAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        final TextView LB_ACEPTAR2 = (LabelView) dialog.findViewById(R.id.LB_ACEPTAR2);
        LB_ACEPTAR2.setText(idioma.Traduce(R.string.ACTUALIZAR_BOTON));
        LB_ACEPTAR2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    // The market: scheme goes to an installed store app; when none handles it,
                    // ActivityNotFoundException switches to the https store page, which a browser
                    // can open.
                    miactividad.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.be.mobile.locktonx")));
                } catch (ActivityNotFoundException anfe) {
                    miactividad.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.be.mobile.locktonx")));
                }
            }
        });

    }
    /**
     * Asks for confirmation and, on yes, deletes every note in data from the notas table by its
     * _id, then asks NotasActivity to rebuild its list; no just closes the dialog.
     */
    public static void BorrarNota(final Activity miactividad,final NotasActivity notas,final JSONArray data) {
        idiomas idioma = new idiomas(miactividad);
        final DataBase Mydb= new DataBase(miactividad);
        final Dialog dialog = new Dialog(miactividad);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.alerta_dos);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();

        LabelView LB_TITULO = dialog.findViewById(R.id.LB_TITULO);
        LB_TITULO.setText(idioma.Traduce(R.string.Confirmar));
        LabelView LB_TEXTO = dialog.findViewById(R.id.LB_TEXTO);
        LB_TEXTO.setText(idioma.Traduce(R.string.pregunta_nota));


        TextView LB_ACEPTAR = (LabelView) dialog.findViewById(R.id.LB_ACEPTAR);
        LB_ACEPTAR.setText(idioma.Traduce(R.string.NNOO));

        LB_ACEPTAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView LB_ACEPTAR2 = (LabelView) dialog.findViewById(R.id.LB_ACEPTAR2);
        LB_ACEPTAR2.setText(idioma.Traduce(R.string.SSII));
        LB_ACEPTAR2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each element is handled in its own try, so an element that is not an object or
                // lacks _id is skipped and the remaining ones are still removed. An empty array
                // removes nothing but still refreshes the list.
                for (int i = 0; i < data.length(); i++) {
                    try {
                        JSONObject S = data.getJSONObject(i);
                        Mydb.Remove("notas",S.getString("_id"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The list is rebuilt after all removals, so it is generated from the table
                // without the deleted notes.
                notas.generaLista(true,"0");
                dialog.dismiss();
            }
        });

    }

    /**
     * Confirms deleting one row, by id, from Table5xuser; on yes the row is removed and the
     * current activity finishes.
     */
    public static void BorrarPoliza(final Activity miactividad,final String  id) {
        idiomas idioma = new idiomas(miactividad);
        final DataBase Mydb= new DataBase(miactividad);
        final Dialog dialog = new Dialog(miactividad);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.alerta_dos);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        LabelView LB_TITULO = dialog.findViewById(R.id.LB_TITULO);
        LB_TITULO.setText(idioma.Traduce(R.string.Confirmar));
        LabelView LB_TEXTO = dialog.findViewById(R.id.LB_TEXTO);
        LB_TEXTO.setText(idioma.Traduce(R.string.pregunta_poliza));


        TextView LB_ACEPTAR = (LabelView) dialog.findViewById(R.id.LB_ACEPTAR);
        LB_ACEPTAR.setText(idioma.Traduce(R.string.NNOO));

        LB_ACEPTAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView LB_ACEPTAR2 = (LabelView) dialog.findViewById(R.id.LB_ACEPTAR2);
        LB_ACEPTAR2.setText(idioma.Traduce(R.string.SSII));
        LB_ACEPTAR2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal happens before finish(), so the row is already gone when the previous
                // screen resumes.
                Mydb.Remove("Table5xuser",id);
                dialog.dismiss();
                miactividad.finish();
            }
        });

    }


    /**
     * Confirmation with no and yes buttons; yes finishes the current activity and starts
     * TramitesActivity with no extras.
     */
    public static void CannelarTramite(final Activity miactividad) {
        idiomas idioma = new idiomas(miactividad);
        final Dialog dialog = new Dialog(miactividad);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.alerta_dos);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();

        LabelView LB_TITULO = dialog.findViewById(R.id.LB_TITULO);
        LB_TITULO.setText(idioma.Traduce(R.string.Confirmar));
        LabelView LB_TEXTO = dialog.findViewById(R.id.LB_TEXTO);
        LB_TEXTO.setText(idioma.Traduce(R.string.preguntaCancelar));


        TextView LB_ACEPTAR = (LabelView) dialog.findViewById(R.id.LB_ACEPTAR);
        LB_ACEPTAR.setText(idioma.Traduce(R.string.NNOO));

        LB_ACEPTAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView LB_ACEPTAR2 = (LabelView) dialog.findViewById(R.id.LB_ACEPTAR2);
        LB_ACEPTAR2.setText(idioma.Traduce(R.string.SSII));
        LB_ACEPTAR2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                miactividad.finish();
                Intent itn = new Intent(miactividad, TramitesActivity.class);
                miactividad.startActivity(itn);
            }
        });

    }


    /**
     * Tells the user the account is deactivated; its one button ends the session locally, deletes
     * files through killerfiles and then calls LA.sendRequest_logOut, so LA must not be null.
     */
    public static void CuentaDesactivada(final Activity miactividad,final LocktonActivity LA) {
        idiomas idioma = new idiomas(miactividad);
        final Dialog dialog = new Dialog(miactividad);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.alerta);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        LabelView LB_TITULO = dialog.findViewById(R.id.LB_TITULO);
        LB_TITULO.setText(idioma.Traduce(R.string.Cuenta_desactivada));
        LabelView LB_TEXTO = dialog.findViewById(R.id.LB_TEXTO);
        LB_TEXTO.setText(idioma.Traduce(R.string.Porelmomento));
        TextView LB_ACEPTAR = (LabelView) dialog.findViewById(R.id.LB_ACEPTAR);
        // The button text is the translated Alerta string, not an Accept label.
        LB_ACEPTAR.setText(idioma.Traduce(R.string.Alerta));
        LB_ACEPTAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                UserLog log = new UserLog(miactividad);
                log.kill_session();
                // File deletion is best effort: any exception from killerfiles is ignored so the
                // logout request still runs.
                try {
                    killerfiles K = new killerfiles();
                    K.kill(miactividad);
                } catch (Exception e) {
                }
                LA.sendRequest_logOut();
            }
        });

        dialog.show();
    }
    /**
     * Shows the no_permiso_storage_camara text; its button closes the dialog and has
     * PermisosMarshallow request CAMERA with request code 700, so the system permission prompt
     * follows this explanation.
     */
    public static void ErrrorCamara(final Activity miactividad) {
        idiomas idioma = new idiomas(miactividad);
        final Dialog dialog = new Dialog(miactividad);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.alerta_camara);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        LabelView LB_TITULO = dialog.findViewById(R.id.LB_TITULO);
        LB_TITULO.setText(idioma.Traduce(R.string.Permisos));
        LabelView LB_TEXTO = dialog.findViewById(R.id.LB_TEXTO);
        LB_TEXTO.setText(idioma.Traduce(R.string.no_permiso_storage_camara));
        TextView LB_ACEPTAR = (LabelView) dialog.findViewById(R.id.LB_ACEPTAR);
        LB_ACEPTAR.setText(idioma.Traduce(R.string.Aceptar));
        LB_ACEPTAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                PermisosMarshallow PM = new PermisosMarshallow(miactividad);
                PM.DIRECT_permiso(Manifest.permission.CAMERA, 700);
            }
        });
        dialog.show();
    }
    public static void ErrrorLOGIN(final Activity miactividad,String titulo, String texto,final boolean cerrar){
        idiomas idioma=new idiomas(miactividad);
        final Dialog dialog=new Dialog(miactividad);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.alerta);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        LabelView LB_TITULO =dialog.findViewById(R.id.LB_TITULO);
        LB_TITULO.setText(titulo);
        LabelView LB_TEXTO =dialog.findViewById(R.id.LB_TEXTO);
        LB_TEXTO.setText(texto);

        TextView LB_ACEPTAR =(LabelView) dialog.findViewById(R.id.LB_ACEPTAR);
        LB_ACEPTAR.setText(idioma.Traduce(R.string.OK));
        LB_ACEPTAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The local variable Log is a UserLog and hides android.util.Log inside this
                // handler, so a logging call written here would resolve to UserLog instead.
                UserLog Log = new UserLog(miactividad);
                Log.kill_session();
                Intent    itn = new Intent(miactividad, LoginPrefijoActivity.class);
                // CLEAR_TASK together with NEW_TASK empties the task before the login screen
                // starts, so Back cannot return to screens of the ended session; finish()
                // afterwards closes this activity as well.
                itn.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                miactividad.startActivity(itn);
                miactividad.finish();
            }
        });

        dialog.show();

    }
    /**
     * Starts GenericaActivity with titulo and tabla extras; NOTIFICACIONES uses it to map a
     * section name to a table.
     */
    public static void GO(Activity actividad,String t,String ta){
        Intent itn = new Intent(actividad,GenericaActivity.class);
        itn.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        itn.putExtra("titulo",t);
        itn.putExtra("tabla",ta);
        actividad.startActivity(itn);
    }
    /**
     * Shows a received notification and, when its button is tapped, routes on the "tipo" field of
     * o: 0 calls act.NOTIFICACION_N, 1 opens a section named by "seccion", 2 downloads or browses
     * to "urlnoti", 3 opens WebViewActivity for "idNotificacion", and 4 views "urlnoti" directly.
     * The dialog is dismissed after routing.
     */
    public static void NOTIFICACIONES(final Activity actividad, final String titulo, String info, final JSONObject o,final LocktonActivity act){
        idiomas IDIO= new idiomas(actividad);

        final Dialog dialog=new Dialog(actividad);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.alerta_notifica);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        LabelView LB_TITULO =dialog.findViewById(R.id.LB_TITULO);
        LB_TITULO.setText(titulo);
        LabelView LB_TEXTO =dialog.findViewById(R.id.LB_TEXTO);
        LB_TEXTO.setText(info);
        Utils.personaliza((ImageView) dialog.findViewById(R.id.imageView9),null,null,null,actividad,Constants.CPRIMARIO);

        TextView LB_ACEPTAR = (LabelView) dialog.findViewById(R.id.LB_ACEPTAR);
        LB_ACEPTAR.setText(IDIO.Traduce(R.string.Aceptar));
        LB_ACEPTAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both fields start as "0", so a notification without tipo is handled as type 0,
                // and a type 1 notification without seccion matches no section.
                String tipo="0";
                String idNotificacion="0";
                try {
                    tipo=o.getString("tipo");
                }catch (Exception e){}

                // Type 0 needs act; with a null act the tap only dismisses the dialog.
                if(tipo.equals("0")){
                    if(act!=null){
                        act.NOTIFICACION_N();
                    }
                }else if(tipo.equals("1")){
                    try {
                        idNotificacion=o.getString("seccion");
                    }catch (Exception e){}

                    // Section names map to a fixed title and table for GenericaActivity, e.g.
                    // seccion "Polizas" opens title "Mis Pólizas" with table Table5x. These titles
                    // are literal strings, not translated.
                    if(idNotificacion.equals("Coberturas")){
                        GO(actividad,"Coberturas","Table1x");
                    }else if(idNotificacion.equals("Formatos")){
                        GO(actividad,"Formatos","Table4x");
                    }else if(idNotificacion.equals("Polizas")){
                        GO(actividad,"Mis Pólizas","Table5x");
                    }else if(idNotificacion.equals("Contactanos")){
                        GO(actividad,"Contáctanos","Table3x");
                    }else if(idNotificacion.equals("Tramites")){
                        // Tramites needs a connection; offline, the Internet notice is shown with
                        // cerrar false, leaving the current screen open.
                        if (!Utils.checarConexion(actividad)) {
                            Alertas.Internet(actividad,IDIO.Traduce(R.string.Alerta),IDIO.Traduce(R.string.nointernet_login),false);
                        } else {
                            Intent i = new Intent(actividad, TramitesActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            actividad.startActivity(i);
                        }
                    }else if(idNotificacion.equals("Notificaciones")){
                        // The notifications screen opens only when act is non-null, although act
                        // is not used to start it.
                        if(act!=null){
                            Intent itn = new Intent(actividad,NotificacionesActivity.class);
                            itn.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            actividad.startActivity(itn);
                        }
                    }
                    // This second chain is a separate if, but its names differ from those above,
                    // so at most one section action runs per tap.
                    if (idNotificacion.equals("cargarCertificadoDeVida")) {
                        Intent itn = new Intent(actividad, CertificadosActivity.class);
                        itn.putExtra("titulo",titulo);
                        actividad.startActivity(itn);
                    }else if (idNotificacion.equals("abrirTienda")) {
                        try {
                            actividad.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.be.mobile.locktonx")));
                        } catch (ActivityNotFoundException anfe) {
                            actividad.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.be.mobile.locktonx")));
                        }
                    }else if (idNotificacion.equals("sincronizarDocumento")) {
                        if(act!=null){
                            // Sync is triggered by simulating a tap on the refresh view of act,
                            // which reuses that view's own click handler.
                            act.IV_REFRESH.callOnClick();
                        }
                    }
                }else if(tipo.equals("2")){
                    try {
                        String url=o.getString("urlnoti");
                        // a second "http" after the first one means a link wrapped in another link
                        boolean externo=false;
                        if(url.indexOf("http")>-1){
                            String link=url.substring(url.indexOf("http")+5,url.length());
                            if(link.indexOf("http")>0){
                                externo=true;
                            }
                        }

                        // Only a lowercase .pdf after the last dot, with no nested link, is
                        // downloaded in the app; everything else goes to the browser. A URL
                        // without a dot makes substring(-1) throw, which the outer catch swallows,
                        // so nothing opens.
                        if(url.substring(url.lastIndexOf(".")).equals(".pdf") && externo==false){
                            PermisosMarshallow PM = new PermisosMarshallow(actividad);
                            DownloadOndemand O= new DownloadOndemand(actividad);

                            // DownloadOndemand.RUN gets J wrapping {"special":"0"} and a
                            // one-element array whose item carries the URL under archivo and the
                            // name from Utils.nombre under nameAndroid.
                            JSONObject vale=new JSONObject();
                            vale.put("special","0");

                            JsonGETER J= new JsonGETER();
                            J.setJson(vale);

                            JSONArray arrayfile= new JSONArray();
                            // This o is a new JSONObject that hides the notification parameter o
                            // for the rest of the block; the notification is not read again
                            // afterwards.
                            JSONObject o= new JSONObject();
                            o.put("archivo",url);
                            o.put("nameAndroid", Utils.nombre(url));
                            arrayfile.put(o);
                            // On Marshmallow and later the download starts only if
                            // WRITE_EXTERNAL_STORAGE is already granted; otherwise the tap just
                            // closes the dialog, since no permission request is made here.
                            if(PM.IsMarshmallow()){
                                if (PM.Permitido(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                                    O.RUN(J,arrayfile,url, Utils.nombre(url));
                                }
                            }else {
                                O.RUN(J,arrayfile,url, Utils.nombre(url));
                            }
                        }else{
                            // Nested links and non-PDF URLs are handed to Utils.openWebBrowser
                            // with the argument 2.
                            Utils.openWebBrowser(url,actividad,2);
                        }
                    }catch (Exception e){}
                }else if(tipo.equals("3")){
                    try {
                        idNotificacion=o.getString("idNotificacion");
                    }catch (Exception e){}
                    // Type 3 passes idNotificacion as idcontenido; when the key is missing the
                    // value stays "0".
                    Intent itn = new Intent(actividad,WebViewActivity.class);
                    itn.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    itn.putExtra("idcontenido",idNotificacion);
                    actividad.startActivity(itn);
                }else if(tipo.equals("4")){
                    try {
                        String url=o.getString("urlnoti");
                        // Type 4 views urlnoti with whatever app handles its scheme; a missing key
                        // or a URL no app can open is caught and ignored.
                        Intent itn= new Intent("android.intent.action.VIEW",Uri.parse(url));
                        actividad.startActivity(itn);
                    }catch (Exception e){}
                }

                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Explains a denied permission with the caller's text tip; Close just dismisses, and the
     * settings button opens this app's details page in system Settings, where the permission can
     * be granted.
     */
    public static void No_permiso(String tip, final Activity activity){
        idiomas IDIO= new idiomas(activity);
        final Dialog dialog=new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.alerta_dos);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        dialog.show();

        LabelView LB_TITULO =dialog.findViewById(R.id.LB_TITULO);
        LB_TITULO.setText(IDIO.Traduce(R.string.Permisos));
        LabelView LB_TEXTO =dialog.findViewById(R.id.LB_TEXTO);
        LB_TEXTO.setText(tip);

        TextView LB_ACEPTAR =(LabelView) dialog.findViewById(R.id.LB_ACEPTAR);
        LB_ACEPTAR.setText(IDIO.Traduce(R.string.Cerrar));

        LB_ACEPTAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView LB_ACEPTAR2 =(LabelView) dialog.findViewById(R.id.LB_ACEPTAR2);
        LB_ACEPTAR2.setText(IDIO.Traduce(R.string.ajustes));

        LB_ACEPTAR2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The package: URI selects this app's own entry, built from getPackageName().
                i.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(i);
            }
        });

    }


    /**
     * Success notice with an optional title and an Accept button that dismisses it and, when
     * cerrar is true, finishes the activity.
     */
    public static void OK(final Activity miactividad,String titulo, String texto,final boolean cerrar){
        idiomas IDIO= new idiomas(miactividad);
        final Dialog dialog=new Dialog(miactividad);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.alerta_ok);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        LabelView LB_TITULO =dialog.findViewById(R.id.LB_TITULO);
        LB_TITULO.setText(titulo);
        // An empty titulo hides the title view with GONE so it takes no space; titulo must not be
        // null, since equals is called on it.
        if(titulo.equals("")){
            LB_TITULO.setVisibility(View.GONE);
        }
        LabelView LB_TEXTO =dialog.findViewById(R.id.LB_TEXTO);
        LB_TEXTO.setText(texto);

        TextView LB_ACEPTAR = (LabelView) dialog.findViewById(R.id.LB_ACEPTAR);
        LB_ACEPTAR.setText(IDIO.Traduce(R.string.Aceptar));
        LB_ACEPTAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(cerrar){
                    miactividad.finish();
                }
            }
        });

        dialog.show();

    }

    /**
     * Success notice whose button finishes the current activity and opens TramitesActivity with
     * lugar set to status.
     */
    public static void OK_SALIR_TRAMITE(final Activity miactividad,String titulo, String texto){
        idiomas IDIO= new idiomas(miactividad);
        final Dialog dialog=new Dialog(miactividad);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.alerta_ok);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        LabelView LB_TITULO =dialog.findViewById(R.id.LB_TITULO);
        LB_TITULO.setText(titulo);
        LabelView LB_TEXTO =dialog.findViewById(R.id.LB_TEXTO);
        LB_TEXTO.setText(texto);


        TextView LB_ACEPTAR = (LabelView) dialog.findViewById(R.id.LB_ACEPTAR);
        LB_ACEPTAR.setText(IDIO.Traduce(R.string.Aceptar));
        LB_ACEPTAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                miactividad.finish();
                Intent itn = new Intent(miactividad, TramitesActivity.class);
                itn.putExtra("lugar","status");
                miactividad.startActivity(itn);
                miactividad.finish();
            }
        });

        dialog.show();
    }

    /**
     * Success notice that, on Accept, dismisses itself and then runs the click handler of the
     * caller's view lv, so an existing action follows the notice. lv must be non-null; callOnClick
     * does nothing when lv has no listener.
     */
    public static void OK_TRAMITE(final Activity  actividad,String titulo, String texto, final LabelView lv){
        final Dialog dialog=new Dialog(actividad);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.alerta_ok);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        LabelView LB_TITULO =dialog.findViewById(R.id.LB_TITULO);
        LB_TITULO.setText(titulo);
        LabelView LB_TEXTO =dialog.findViewById(R.id.LB_TEXTO);
        LB_TEXTO.setText(texto);

         idiomas IDIO= new idiomas(actividad);
        TextView LB_ACEPTAR = (LabelView) dialog.findViewById(R.id.LB_ACEPTAR);
        LB_ACEPTAR.setText(IDIO.Traduce(R.string.Aceptar));
        LB_ACEPTAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                lv.callOnClick();
            }
        });

        dialog.show();

    }

    /**
     * Menu for one file with View, Delete and Cancel. View opens it through abrir_archivos and
     * Delete moves to the eliminarArchivo confirmation, passing J, InR and tipo unchanged.
     */
    public static void PROCESOARCHIVOS(final Activity miactividad,final JsonGETER J,final InternetResources InR,final int tipo){
        idiomas idioma = new idiomas(miactividad);
        final Dialog dialog=new Dialog(miactividad);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.alerta_ver_borrar);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView LB_TITULO =(LabelView) dialog.findViewById(R.id.LB_TITULO);
        TextView LB_VER =(LabelView) dialog.findViewById(R.id.LB_VER);
        TextView LB_BORRAR =(LabelView) dialog.findViewById(R.id.LB_BORRAR);
        TextView LB_ACEPTAR =(LabelView) dialog.findViewById(R.id.LB_ACEPTAR);

        LB_TITULO.setText(idioma.Traduce(R.string.quehacer));
        LB_VER.setText(idioma.Traduce(R.string.verarchivo));
        LB_BORRAR.setText(idioma.Traduce(R.string.borrararchivo));
        LB_ACEPTAR.setText(idioma.Traduce(R.string.Cancelar));


        LB_ACEPTAR.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        LB_VER.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each choice dismisses this menu before continuing, so the viewer or the
                // confirmation dialog replaces it instead of stacking on it.
                dialog.dismiss();
                abrir_archivos(J,miactividad);
            }
        });

        LB_BORRAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                eliminarArchivo(miactividad,InR,J,tipo);
            }
        });

        dialog.show();

    }
    /**
     * Logout confirmation. On yes it clears local data first, meaning all database data, the
     * stored user name and id, and files through killerfiles, then ends the server session with
     * LA.sendRequest_logOut when online, or goes straight to LoginPrefijoActivity and finishes
     * when offline.
     */
    public static void Salir(final Activity miactividad,final LocktonActivity LA) {
        idiomas idioma = new idiomas(miactividad);
        final Dialog dialog = new Dialog(miactividad);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.alerta_dos);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        LabelView LB_TITULO = dialog.findViewById(R.id.LB_TITULO);
        LB_TITULO.setText(idioma.Traduce(R.string.Confirmar));
        LabelView LB_TEXTO = dialog.findViewById(R.id.LB_TEXTO);
        LB_TEXTO.setText(idioma.Traduce(R.string.pregunta));


        TextView LB_ACEPTAR = (LabelView) dialog.findViewById(R.id.LB_ACEPTAR);
        Utils.personaliza((ImageView) dialog.findViewById(R.id.imageView9), null, null, null, miactividad, Constants.CPRIMARIO);

        LB_ACEPTAR.setText(idioma.Traduce(R.string.NNOO));

        LB_ACEPTAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView LB_ACEPTAR2 = (LabelView) dialog.findViewById(R.id.LB_ACEPTAR2);
        LB_ACEPTAR2.setText(idioma.Traduce(R.string.SSII));
        LB_ACEPTAR2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                DataBase Mydb = new DataBase(miactividad);
                Mydb.eraseData();
                UserLog log = new UserLog(miactividad);
                // The stored name and id are reset before the connection check, so local state is
                // cleared on both the online and the offline path.
                log.setName("");
                log.setIdUser("0");
                try {
                    killerfiles K = new killerfiles();
                    K.kill(miactividad);
                } catch (Exception e) {
                }
                // Offline, no logout request is sent; CLEAR_TOP removes activities above an
                // existing LoginPrefijoActivity in the task, and finish() closes this one.
                if (Utils.checarConexion(miactividad)) {
                    LA.sendRequest_logOut();
                } else {
                    Intent itn = new Intent(miactividad, LoginPrefijoActivity.class);
                    itn.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    miactividad.startActivity(itn);
                    miactividad.finish();
                }
            }
        });

    }

    /**
     * Lets the user pick one of up to ten Base64 files in archivos; button n reads element n-1 and
     * hands its archivo payload and nombre to saveImage together with this dialog, which saveImage
     * dismisses once the file is written.
     */
    public static void SelectorArchivo(final Activity miactividad, final JSONArray archivos) {

        idiomas idioma = new idiomas(miactividad);

       final Dialog dialog = new Dialog(miactividad);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.alerta_archivos);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView LB_1 = (LabelView) dialog.findViewById(R.id.LB_1);
        TextView LB_2 = (LabelView) dialog.findViewById(R.id.LB_2);
        TextView LB_3 = (LabelView) dialog.findViewById(R.id.LB_3);
        TextView LB_4 = (LabelView) dialog.findViewById(R.id.LB_4);
        TextView LB_5 = (LabelView) dialog.findViewById(R.id.LB_5);
        TextView LB_6 = (LabelView) dialog.findViewById(R.id.LB_6);
        TextView LB_7 = (LabelView) dialog.findViewById(R.id.LB_7);
        TextView LB_8 = (LabelView) dialog.findViewById(R.id.LB_8);
        TextView LB_9 = (LabelView) dialog.findViewById(R.id.LB_9);
        TextView LB_10 = (LabelView) dialog.findViewById(R.id.LB_10);


        // Buttons are labelled with the translated Archivo word plus their number, e.g. "Archivo
        // 3" if the translation were "Archivo"; the file names themselves are not shown.
        LB_1.setText(idioma.Traduce(R.string.Archivo) + " 1");
        LB_2.setText(idioma.Traduce(R.string.Archivo) + " 2");
        LB_3.setText(idioma.Traduce(R.string.Archivo) + " 3");
        LB_4.setText(idioma.Traduce(R.string.Archivo) + " 4");
        LB_5.setText(idioma.Traduce(R.string.Archivo) + " 5");
        LB_6.setText(idioma.Traduce(R.string.Archivo) + " 6");
        LB_7.setText(idioma.Traduce(R.string.Archivo) + " 7");
        LB_8.setText(idioma.Traduce(R.string.Archivo) + " 8");
        LB_9.setText(idioma.Traduce(R.string.Archivo) + " 9");
        LB_10.setText(idioma.Traduce(R.string.Archivo) + " 10");

        // Visibility follows the count: for n files LB_2 to LB_n become visible, e.g. length 4
        // shows LB_2, LB_3 and LB_4. LB_1 is left as the layout sets it, and lengths 0 and 1
        // change nothing.
        if (archivos.length() == 2) {
            LB_2.setVisibility(View.VISIBLE);
        }
        if (archivos.length() == 3) {
            LB_2.setVisibility(View.VISIBLE);
            LB_3.setVisibility(View.VISIBLE);
        }
        if (archivos.length() == 4) {
            LB_2.setVisibility(View.VISIBLE);
            LB_3.setVisibility(View.VISIBLE);
            LB_4.setVisibility(View.VISIBLE);
        }
        if (archivos.length() == 5) {
            LB_2.setVisibility(View.VISIBLE);
            LB_3.setVisibility(View.VISIBLE);
            LB_4.setVisibility(View.VISIBLE);
            LB_5.setVisibility(View.VISIBLE);
        }
        if (archivos.length() == 6) {
            LB_2.setVisibility(View.VISIBLE);
            LB_3.setVisibility(View.VISIBLE);
            LB_4.setVisibility(View.VISIBLE);
            LB_5.setVisibility(View.VISIBLE);
            LB_6.setVisibility(View.VISIBLE);
        }
        if (archivos.length() == 7) {
            LB_2.setVisibility(View.VISIBLE);
            LB_3.setVisibility(View.VISIBLE);
            LB_4.setVisibility(View.VISIBLE);
            LB_5.setVisibility(View.VISIBLE);
            LB_6.setVisibility(View.VISIBLE);
            LB_7.setVisibility(View.VISIBLE);
        }
        if (archivos.length() == 8) {
            LB_2.setVisibility(View.VISIBLE);
            LB_3.setVisibility(View.VISIBLE);
            LB_4.setVisibility(View.VISIBLE);
            LB_5.setVisibility(View.VISIBLE);
            LB_6.setVisibility(View.VISIBLE);
            LB_7.setVisibility(View.VISIBLE);
            LB_8.setVisibility(View.VISIBLE);
        }
        if (archivos.length() == 9) {
            LB_2.setVisibility(View.VISIBLE);
            LB_3.setVisibility(View.VISIBLE);
            LB_4.setVisibility(View.VISIBLE);
            LB_5.setVisibility(View.VISIBLE);
            LB_6.setVisibility(View.VISIBLE);
            LB_7.setVisibility(View.VISIBLE);
            LB_8.setVisibility(View.VISIBLE);
            LB_9.setVisibility(View.VISIBLE);
        }
        // Ten or more files show all ten buttons; elements from index 10 on have no button and
        // cannot be chosen.
        if (archivos.length() >= 10) {
            LB_2.setVisibility(View.VISIBLE);
            LB_3.setVisibility(View.VISIBLE);
            LB_4.setVisibility(View.VISIBLE);
            LB_5.setVisibility(View.VISIBLE);
            LB_6.setVisibility(View.VISIBLE);
            LB_7.setVisibility(View.VISIBLE);
            LB_8.setVisibility(View.VISIBLE);
            LB_9.setVisibility(View.VISIBLE);
            LB_10.setVisibility(View.VISIBLE);
        }


        LB_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing element or key throws JSONException, which is printed and leaves the
                // dialog open; every button below behaves the same way.
                try {
                    String enc = archivos.getJSONObject(0).getString("archivo");
                    String nombre = archivos.getJSONObject(0).getString("nombre");
                    Alertas.saveImage(miactividad, enc, nombre, dialog);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        LB_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String enc = archivos.getJSONObject(1).getString("archivo");
                    String nombre = archivos.getJSONObject(1).getString("nombre");
                    Alertas.saveImage(miactividad, enc, nombre, dialog);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        LB_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String enc = archivos.getJSONObject(2).getString("archivo");
                    String nombre = archivos.getJSONObject(2).getString("nombre");
                    Alertas.saveImage(miactividad, enc, nombre, dialog);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        LB_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String enc = archivos.getJSONObject(3).getString("archivo");
                    String nombre = archivos.getJSONObject(3).getString("nombre");
                    Alertas.saveImage(miactividad, enc, nombre, dialog);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        LB_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String enc = archivos.getJSONObject(4).getString("archivo");
                    String nombre = archivos.getJSONObject(4).getString("nombre");
                    Alertas.saveImage(miactividad, enc, nombre, dialog);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        LB_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String enc = archivos.getJSONObject(5).getString("archivo");
                    String nombre = archivos.getJSONObject(5).getString("nombre");
                    Alertas.saveImage(miactividad, enc, nombre, dialog);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        LB_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String enc = archivos.getJSONObject(6).getString("archivo");
                    String nombre = archivos.getJSONObject(6).getString("nombre");
                    Alertas.saveImage(miactividad, enc, nombre, dialog);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        LB_8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String enc = archivos.getJSONObject(7).getString("archivo");
                    String nombre = archivos.getJSONObject(7).getString("nombre");
                    Alertas.saveImage(miactividad, enc, nombre, dialog);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        LB_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String enc = archivos.getJSONObject(8).getString("archivo");
                    String nombre = archivos.getJSONObject(8).getString("nombre");
                    Alertas.saveImage(miactividad, enc, nombre, dialog);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        LB_10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String enc = archivos.getJSONObject(9).getString("archivo");
                    String nombre = archivos.getJSONObject(9).getString("nombre");
                    Alertas.saveImage(miactividad, enc, nombre, dialog);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // The Cancel button uses the LB_ACEPTAR2 id in this layout.
        TextView LB_ACEPTAR = (LabelView) dialog.findViewById(R.id.LB_ACEPTAR2);
        LB_ACEPTAR.setText(idioma.Traduce(R.string.Cancelar));

        LB_ACEPTAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Offers three sources, camera, image picker or document picker, plus Cancel. Results come
     * back to the activity's onActivityResult with request code 322 for the camera and 200 for
     * both pickers, so the code alone does not tell the two pickers apart.
     */
    public static void SelectorArchivo_upload(final Activity miactividad,final int tipotramite,final String tipodocumento) {
        idiomas idioma = new idiomas(miactividad);
        final Dialog dialog = new Dialog(miactividad);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.alerta_selector);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);


        TextView LV_titulo = (LabelView) dialog.findViewById(R.id.LV_titulo);
        TextView LB_1 = (LabelView) dialog.findViewById(R.id.LB_1);
        TextView LB_2 = (LabelView) dialog.findViewById(R.id.LB_2);
        TextView LB_3 = (LabelView) dialog.findViewById(R.id.LB_3);
        TextView LB_4 = (LabelView) dialog.findViewById(R.id.LB_4);

        LV_titulo.setText(idioma.Traduce(R.string.Selecciona_una_opcion));
        LB_1.setText(idioma.Traduce(R.string.tomarfoto));
        LB_2.setText(idioma.Traduce(R.string.selecionarfoto));
        LB_3.setText(idioma.Traduce(R.string.seleccionararchivo));
        LB_4.setText(idioma.Traduce(R.string.Cancelar));


        LB_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermisosMarshallow PM = new PermisosMarshallow(miactividad);
                SharedPreferences sp = miactividad.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE);
                SharedPreferences.Editor user = sp.edit();
                // The fotico preference is emptied with commit(), which writes synchronously, so
                // it is already empty when the camera activity starts.
                user.putString("fotico", "");
                user.commit();
                Intent itn;
                // From Marshmallow on, a missing CAMERA grant closes this dialog and shows
                // ErrrorCamara, whose button then asks for the permission; the camera is not
                // started in that tap.
                if (PM.IsMarshmallow()) {
                    if (!PM.Permitido(Manifest.permission.CAMERA)) {
                        dialog.dismiss();
                        Alertas.ErrrorCamara(miactividad);
                        return;
                    } else {
                        itn = new Intent(miactividad, superCamera.class);
                    }
                } else {
                    itn = new Intent(miactividad, superCamera.class);
                }
                // superCamera receives croper "si", the document type as its title and tipo
                // camara.
                itn.putExtra("croper", "si");
                itn.putExtra("titulo", tipodocumento);
                itn.putExtra("tipo", "camara");
                miactividad.startActivityForResult(itn, 322);


                dialog.dismiss();
            }
        });

        LB_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                miactividad.startActivityForResult(Alertas.getPickImageChooserIntent(miactividad), 200);
            }
        });

        LB_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Document picker from getPickImageChooserIntent2, which accepts PDF, XML, Word
                // and Excel types.
                miactividad.startActivityForResult(Alertas.getPickImageChooserIntent2(miactividad), 200);

            }
        });
        LB_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Same three-source selector as SelectorArchivo_upload, except that tipotramite becomes the
     * camera title and the document option uses getPickImageChooserIntent3, limited to PDF and
     * XML.
     */
    public static void SelectorArchivo_upload2(final Activity miactividad,final String tipotramite) {
        idiomas idioma = new idiomas(miactividad);
        final Dialog dialog = new Dialog(miactividad);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.alerta_selector);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);


        TextView LV_titulo = (LabelView) dialog.findViewById(R.id.LV_titulo);
        TextView LB_1 = (LabelView) dialog.findViewById(R.id.LB_1);
        TextView LB_2 = (LabelView) dialog.findViewById(R.id.LB_2);
        TextView LB_3 = (LabelView) dialog.findViewById(R.id.LB_3);
        TextView LB_4 = (LabelView) dialog.findViewById(R.id.LB_4);

        LV_titulo.setText(idioma.Traduce(R.string.Selecciona_una_opcion));
        LB_1.setText(idioma.Traduce(R.string.tomarfoto));
        LB_2.setText(idioma.Traduce(R.string.selecionarfoto));
        LB_3.setText(idioma.Traduce(R.string.seleccionararchivo));
        LB_4.setText(idioma.Traduce(R.string.Cancelar));


        LB_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermisosMarshallow PM = new PermisosMarshallow(miactividad);
                SharedPreferences sp = miactividad.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE);
                SharedPreferences.Editor user = sp.edit();
                user.putString("fotico", "");
                user.commit();
                Intent itn;
                if (PM.IsMarshmallow()) {
                    if (!PM.Permitido(Manifest.permission.CAMERA)) {
                        dialog.dismiss();
                        Alertas.ErrrorCamara(miactividad);
                        return;
                    } else {
                        itn = new Intent(miactividad, superCamera.class);
                    }
                } else {
                    itn = new Intent(miactividad, superCamera.class);
                }
                itn.putExtra("croper", "si");
                itn.putExtra("titulo", tipotramite);
                itn.putExtra("tipo", "camara");
                miactividad.startActivityForResult(itn, 322);


                dialog.dismiss();
            }
        });

        LB_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                miactividad.startActivityForResult(Alertas.getPickImageChooserIntent(miactividad), 200);
            }
        });

        LB_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                miactividad.startActivityForResult(Alertas.getPickImageChooserIntent3(miactividad), 200);

            }
        });
        LB_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows the NOWASS notice with Cancel and a store button; the store button opens the listing
     * for the package named in the URI, trying the market: scheme first and the https store page
     * when no app handles it.
     */
    public static void WAPP(final Activity  actividad){
        idiomas IDIO= new idiomas(actividad);
        final Dialog dialog=new Dialog(actividad);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.alerta_dos);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        dialog.show();

        LabelView LB_TITULO =dialog.findViewById(R.id.LB_TITULO);
        LB_TITULO.setText(IDIO.Traduce(R.string.Alerta));
        LabelView LB_TEXTO =dialog.findViewById(R.id.LB_TEXTO);
        LB_TEXTO.setText(IDIO.Traduce(R.string.NOWASS));

        TextView LB_ACEPTAR =(LabelView) dialog.findViewById(R.id.LB_ACEPTAR);
        LB_ACEPTAR.setText(IDIO.Traduce(R.string.Cancelar));
        LB_ACEPTAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Utils.personaliza((ImageView)dialog.findViewById(R.id.imageView9),null,null,null,actividad,Constants.CPRIMARIO);

        TextView LB_ACEPTAR2 =(LabelView) dialog.findViewById(R.id.LB_ACEPTAR2);
        LB_ACEPTAR2.setText(IDIO.Traduce(R.string.WAPP));
        LB_ACEPTAR2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    actividad.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.whatsapp")));
                    }catch (ActivityNotFoundException anfe) {
                    actividad.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp")));
                }
            }
        });

    }
    /**
     * Deletes the app's internal cache directory recursively, the directory itself included; a
     * failure part-way leaves the rest in place, and any exception is printed, not thrown.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) { e.printStackTrace();}
    }
    /**
     * Depth-first delete: a directory's children are deleted before the directory, and the first
     * child that fails stops the walk with false. A plain file is deleted directly; null or a path
     * that is neither returns false. Example: dir with a.txt and sub/b.txt deletes a.txt, b.txt,
     * sub and then dir.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            // dir.list() gives names in no guaranteed order, so which children survive a failure
            // depends on that order.
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if(dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }
    /**
     * Confirms deleting an uploaded file. On yes, it posts the folio and file id with the stored
     * bearer token. tipo 1 uses the comment-file endpoint and anything else the procedure-file
     * endpoint. The response arrives under request code BORRARARCHIVOS.
     */
    public static void eliminarArchivo(final Activity actividad,final InternetResources inR,final JsonGETER J,final int tipo) {
        idiomas idioma = new idiomas(actividad);
        final Dialog dialog = new Dialog(actividad);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.alerta_dos);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();

        LabelView LB_TITULO = dialog.findViewById(R.id.LB_TITULO);
        LB_TITULO.setText(idioma.Traduce(R.string.Confirmar));
        LabelView LB_TEXTO = dialog.findViewById(R.id.LB_TEXTO);
        LB_TEXTO.setText(idioma.Traduce(R.string.eliminar_archivo));


        TextView LB_ACEPTAR = (LabelView) dialog.findViewById(R.id.LB_ACEPTAR);
        LB_ACEPTAR.setText(idioma.Traduce(R.string.NNOO));

        LB_ACEPTAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView LB_ACEPTAR2 = (LabelView) dialog.findViewById(R.id.LB_ACEPTAR2);
        LB_ACEPTAR2.setText(idioma.Traduce(R.string.SSII));
        LB_ACEPTAR2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // The request sends accept text/plain and a bearer token read from the preferences
                // key AT_ when yes is tapped, not when the dialog was built.
                Map<String, String> headers = new HashMap<>();
                headers.put("accept", "text/plain");
                SharedPreferences usuario = actividad.getSharedPreferences("LocktonUser", Context.MODE_PRIVATE);
                headers.put("Authorization", "Bearer " + usuario.getString("AT_", ""));
                Map<String, String> params = new HashMap<>();
                // The folio and file id come from J's folio and ider fields.
                params.put("Folio", J.GETTER("folio"));
                params.put("idArchivo", J.GETTER("ider"));
                if (tipo == 1) {
                    inR.REQUEST_SSL(Utils.MURL(actividad, R.string.QuitarArchivoComentario), headers, params, Constants.BORRARARCHIVOS, true);
                } else {
                    inR.REQUEST_SSL(Utils.MURL(actividad, R.string.QuitarArchivoTramite), headers, params, Constants.BORRARARCHIVOS, true);
                }
            }

        });
    }
    public static Uri getCaptureImageOutputUri(final Activity ImforCamera) {
        Uri outputFileUri = null;
        final File getImage = ImforCamera.getExternalCacheDir();
        if (getImage != null) {
            outputFileUri = Uri.fromFile(new File(getImage.getPath(), "pickImageResult.jpeg"));
        }
        return outputFileUri;
    }
    public static Intent getPickImageChooserIntent(Activity activity) {
        List<Intent> allIntents = new ArrayList<>();
        PackageManager packageManager = activity.getPackageManager();
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
        gallery.setType("image/*");
        List<ResolveInfo> listGallery = packageManager.queryIntentActivities(gallery, 0);
        for (ResolveInfo res: listGallery) {
            Intent intent = new Intent(gallery);
            // Each copy is pinned to one app with setComponent and setPackage, so every chooser
            // entry starts that app directly.
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setPackage(res.activityInfo.packageName);
            allIntents.add(intent);
        }
        Intent mainIntent = allIntents.get(allIntents.size() - 1);
        for (Intent intent : allIntents) {
            // The match is on the exact class name, so a documents UI with a different class name
            // is treated like any other app.
            if (intent.getComponent().getClassName().equals("com.android.documentsui.DocumentsActivity")) {
                mainIntent = intent;
                break;
            }
        }


        idiomas idioma = new idiomas(activity);

        mainIntent = Intent.createChooser(mainIntent, idioma.Traduce(R.string.Seleciona_un_elemento));
        // EXTRA_INITIAL_INTENTS adds the per-app intents as extra chooser entries next to the
        // target.
        mainIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toArray(new Parcelable[allIntents.size()]));
        return mainIntent;
    }
    /**
     * Same chooser pattern as getPickImageChooserIntent, for documents. Apps are found by the
     * application/pdf type, while EXTRA_MIME_TYPES widens what the picker accepts to XML, PDF,
     * Word and Excel in legacy and OOXML formats, and EXTRA_ALLOW_MULTIPLE lets it return several
     * files.
     */
    public static Intent getPickImageChooserIntent2(Activity activity) {
        List<Intent> allIntents = new ArrayList<>();
        PackageManager packageManager = activity.getPackageManager();
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
        gallery.setType("application/pdf");
        // Only apps that answer the application/pdf query get an entry, even though more types are
        // accepted once inside the picker.
        List<ResolveInfo> listGallery = packageManager.queryIntentActivities(gallery, 0);
        for (ResolveInfo res: listGallery) {
            Intent intent = new Intent(gallery);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(res.activityInfo.packageName);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{
                    "text/xml",
                    "application/pdf",
                    "application/vnd.ms-excel",
                    "application/msword",
                    "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                    "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
            });
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            allIntents.add(intent);
        }
        Intent mainIntent = allIntents.get(allIntents.size() - 1);
        for (Intent intent : allIntents) {
            if (intent.getComponent().getClassName().equals("com.android.documentsui.DocumentsActivity")) {
                mainIntent = intent;
                break;
            }
        }


        idiomas idioma = new idiomas(activity);

        mainIntent = Intent.createChooser(mainIntent, idioma.Traduce(R.string.Seleciona_un_elemento));
        mainIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toArray(new Parcelable[allIntents.size()]));
        return mainIntent;
    }

    /**
     * Narrower document chooser accepting PDF and XML, with multiple selection allowed. Unlike the
     * other two choosers, no FLAG_GRANT_READ_URI_PERMISSION is added to the per-app intents.
     */
    public static Intent getPickImageChooserIntent3(Activity activity) {
        List<Intent> allIntents = new ArrayList<>();
        PackageManager packageManager = activity.getPackageManager();
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
        gallery.setType("application/pdf");
        List<ResolveInfo> listGallery = packageManager.queryIntentActivities(gallery, 0);
        for (ResolveInfo res: listGallery) {
            Intent intent = new Intent(gallery);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(res.activityInfo.packageName);
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{
                        "application/pdf",
                        "text/xml"
                });

            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            allIntents.add(intent);
        }
        Intent mainIntent = allIntents.get(allIntents.size() - 1);
        for (Intent intent : allIntents) {
            if (intent.getComponent().getClassName().equals("com.android.documentsui.DocumentsActivity")) {
                mainIntent = intent;
                break;
            }
        }


        idiomas idioma = new idiomas(activity);

        mainIntent = Intent.createChooser(mainIntent, idioma.Traduce(R.string.Seleciona_un_elemento));
        mainIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toArray(new Parcelable[allIntents.size()]));
        return mainIntent;
    }



}
