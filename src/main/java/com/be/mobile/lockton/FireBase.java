/*
 * Wraps Firebase instance-ID tokens and topic subscriptions for the app's backend calls. The
 * device and logging methods build a device JSON with getDeviceName and wait asynchronously for
 * the instance ID. On success they add the token as tokenPushNotification and token+"__" as
 * tokenDevice, then hand URL, headers, body and a request code to IR.JSONREQUEST_SSL. ULO holds
 * the state: the token under tokenPushNotification, the bearer under AT_, topic lists under
 * temasFB and temasFBREG, and per-topic flags under T_ keys. The showdialog and ShowAlert flags
 * sit on the one shared IR object, so a value set by one method stays in force for later calls
 * until another method resets it.
 */
package com.be.mobile.lockton;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.volley.Request;
import com.be.mobile.lockton.Conections.InternetResources;
import com.be.mobile.lockton.Framework.Constants;
import com.be.mobile.lockton.Framework.Utils;
import com.be.mobile.lockton.idioma.idiomas;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FireBase {
    public Activity Contexto = null;
    public com.be.mobile.lockton.Framework.UserLog ULO = null;
    public InternetResources IR;

    /**
     * Reconciles the wanted topics in temasFB with the registry in temasFBREG. Each non-empty
     * value v becomes topic name "tema"+v; names already registered are struck from temasREG, new
     * ones go to send_Tema, and whatever is left in temasREG is unsubscribed. Example: temasFB
     * {"a":"5","b":"7"} with temasFBREG {"tema5":"5","tema9":"9"} subscribes tema7, keeps tema5,
     * saves {"tema5":"5","tema7":"7"} and unsubscribes tema9.
     */
    public void send_topics()
    {

        try {
            JSONObject   temas=new JSONObject(ULO.geter("temasFB" , "{}"));
            JSONObject   temasREG=new JSONObject(ULO.geter("temasFBREG" , "{}"));
            JSONObject   temasNUEVOS=new JSONObject();


            Iterator<String> iter1 = new JSONObject(temas.toString()).keys();
            while (iter1.hasNext()) {
                String key = iter1.next();

                String Tema=" ";


                try {
                    Tema = temas.getString(key);
                } catch (Exception e) {
                }
                // An empty-string value is skipped, so it is neither subscribed nor kept in the
                // new registry.
                if(!Tema.equals("") )
                {
                    String TemaValor="";
                    try {
                        TemaValor = temas.getString(key);
                    } catch (Exception e) {
                    }
                    Tema="tema"+TemaValor;
                    // temasNUEVOS collects every wanted topic, whether already registered or newly
                    // subscribed, so it becomes the complete registry; a value repeated under two
                    // keys gives one entry but can reach send_Tema twice.
                    temasNUEVOS.put(Tema, TemaValor);

                    // Removing a matched name leaves temasREG holding only registered topics that
                    // are no longer wanted.
                    if(temasREG.has(Tema))
                    {
                        temasREG.remove(Tema);
                    }
                    else
                    {
                        send_Tema(Tema);
                    }
                }


            }

            // The saved registry is keyed by the "tema" names; the next pass and clear_topics read
            // these keys back as topic names.
            ULO.seter("temasFBREG" ,temasNUEVOS.toString());
            // The registry is written before any subscribe or unsubscribe completes, so it lists
            // intended topics; per-topic outcomes arrive later in the T_ flags set by send_Tema
            // and Remove_Tema.
            Log.e("tema eliminar" ,temasREG.toString());


            Iterator<String> iter2 = new JSONObject(temasREG.toString()).keys();
            while (iter2.hasNext()) {
                String key = iter2.next();
              Remove_Tema(key);
            }


        } catch (JSONException e) {
            // A malformed temasFB or temasFBREG string throws at the first two reads, so nothing
            // is subscribed, removed or saved.
            e.printStackTrace();
        }



    }

    /**
     * Creates its own UserLog on the activity and keeps the given IR, turning both of its flags
     * on; later methods change those same flags on that shared object.
     */
    public FireBase(Activity contexto , InternetResources ir) {
        Contexto=contexto;
        ULO=new com.be.mobile.lockton.Framework.UserLog( Contexto);
        IR=ir;
        IR.showdialog=true;
        IR.ShowAlert=true;
    }

    /**
     * Sends the login body losdatos with a "device" entry added, and sets inicialFB to "1" before
     * the token lookup starts. When the instance ID is unavailable the request still goes out,
     * with "--" as push token and the ANDROID_ID as device token. On success the token is also
     * stored under tokenPushNotification. Neither branch sets the IR flags, so they keep whatever
     * the previous call left.
     */
    public void  Authenticate(final JSONObject losdatos  )
    {

        ULO.seter("inicialFB" , "1");

        final JSONObject datos = getDeviceName();
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {

                if (!task.isSuccessful()) {
                    String deviceid= Settings.Secure.getString(Contexto.getContentResolver(),
                            Settings.Secure.ANDROID_ID);

                    try {
                        datos.put("tokenPushNotification" ,"--" );
                        datos.put("tokenDevice" ,deviceid );
                        losdatos.put("device",datos);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    // The request sits outside the try, so it is sent even if a put above fails.
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("accept" , "application/json");
                    IR.JSONREQUEST_SSL( Utils.MURL(Contexto , R.string.Authenticate  ) , headers , losdatos ,  Request.Method.POST ,Constants.LOGIN , true);
                    return;
                }

                // Get new Instance ID token
                String token = task.getResult().getToken();

                try {
                    ULO.seter("tokenPushNotification" ,token );
                    datos.put("tokenPushNotification" ,token );
                    datos.put("tokenDevice" ,token  + "__");
                    losdatos.put("device",datos);
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("accept" , "application/json");
                    // Here the request is inside the try, so a failed put skips it.
                    IR.JSONREQUEST_SSL( Utils.MURL(Contexto , R.string.Authenticate  ) , headers , losdatos ,Request.Method.POST ,Constants.LOGIN , true);

                } catch (JSONException e) {
                    e.printStackTrace();
                }





            }
        });

    }

    /**
     * Reports the device to UpdateDevice with a bearer from AT_, adding previousTokenDevice and
     * previousTokenPushNotification read from TD and TPN. The body sent is datos itself; losdatos
     * only gains the "device" entry in place, which the caller can see afterwards. Unlike
     * Authenticate, it does not set inicialFB.
     */
    public void  Authenticate_INICIAL(final JSONObject losdatos  )
    {
        final JSONObject datos = getDeviceName();
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {

                if (!task.isSuccessful()) {
                    Log.w("xxx", "getInstanceId failed", task.getException());

                    String deviceid= Settings.Secure.getString(Contexto.getContentResolver(),
                            Settings.Secure.ANDROID_ID);

                    try {
                        datos.put("tokenPushNotification" ,"--" );
                        datos.put("tokenDevice" ,deviceid );


                        String tpn =ULO.geter("TPN","");
                        // TPN and TD are stored on first use with the current values, so then the
                        // "previous" fields equal the current ones.
                        String tdn =ULO.geter("TD","");

                        if(tpn.equals(""))
                        {
                            tpn="--";
                            ULO.seter("TPN","--");
                        }
                        if(tdn.equals(""))
                        {
                            tdn=deviceid;
                            ULO.seter("TD",deviceid);
                        }



                        // previousTokenDevice receives tdn (stored under TD) and
                        // previousTokenPushNotification receives tpn (stored under TPN).
                        datos.put("previousTokenDevice",tdn);
                        datos.put("previousTokenPushNotification",tpn);



                        losdatos.put("device",datos);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    // On this failure path the ANDROID_ID, not a push token, is stored under
                    // tokenPushNotification, and Check_RemoveAnonymousDevice later compares that
                    // value with the real token once one is available.
                    ULO.seter("tokenPushNotification" ,deviceid );

                    //UpdateDevice
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("accept" , "application/json");
                    headers.put("Authorization" , "Bearer "+ULO.geter("AT_",""));
                    // As in Authenticate's failure branch, the request is outside the try and is
                    // sent even if a put fails.
                    IR.JSONREQUEST_SSL( Utils.MURL(Contexto , R.string.UpdateDevice  ) , headers , datos ,  Request.Method.POST ,9090 , true);
                    return;
                }

                // Get new Instance ID token
                String token = task.getResult().getToken();

                try {
                    ULO.seter("tokenPushNotification" ,token );
                    datos.put("tokenPushNotification" ,token );
                    datos.put("tokenDevice" ,token  + "__");



                    // Example: a first run with token "abc" stores TPN "abc" and TD "abc__"; a
                    // later run with token "xyz" sends current "xyz"/"xyz__" and previous
                    // "abc"/"abc__". If the failure branch ran first, TPN and TD keep "--" and the
                    // ANDROID_ID instead.
                    String tpn =ULO.geter("TPN","");
                    String tdn =ULO.geter("TD","");



                    // TPN and TD are only written when they read back empty, so once set they keep
                    // the first value seen; on first use the "previous" fields equal the current ones.
                    if(tpn.equals(""))
                    {
                        tpn=token;
                        ULO.seter("TPN",token);
                    }
                    if(tdn.equals(""))
                    {
                        tdn=token + "__";
                        ULO.seter("TD",token + "__");
                    }



                    datos.put("previousTokenDevice",tdn);
                    datos.put("previousTokenPushNotification",tpn);



                    losdatos.put("device",datos);

                    //UpdateDevice
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("accept" , "application/json");
                    headers.put("Authorization" , "Bearer "+ ULO.geter("AT_","") );
                    IR.JSONREQUEST_SSL( Utils.MURL(Contexto , R.string.UpdateDevice  ) , headers , datos ,  Request.Method.POST ,9090 , true);

                } catch (JSONException e) {
                    e.printStackTrace();
                }





            }
        });

    }

    /**
     * Registers the device without a bearer, asking for text/plain, and sets inicialFB to "1"
     * before the lookup. On failure it only clears tokenPushNotification and sends nothing. On
     * success it stores the token and turns IR.showdialog off, which stays off for later calls on
     * this IR.
     */
    public void RegisterAnonymousDevice()
    {
        final JSONObject datos = getDeviceName();
        ULO.seter("inicialFB" , "1");
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {

                if (!task.isSuccessful()) {
                    Log.w("xxx", "getInstanceId failed", task.getException());

                    ULO.seter("tokenPushNotification" ,"" );

                    return;
                }

                // Get new Instance ID token
                String token = task.getResult().getToken();

                try {
                    datos.put("tokenPushNotification" ,token );
                    datos.put("tokenDevice" ,token  + "__");

                    ULO.seter("tokenPushNotification" ,token );


                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("accept" , "text/plain");
                    IR.showdialog=false;
                    IR.JSONREQUEST_SSL( Utils.MURL(Contexto , R.string.RegisterAnonymousDevice  ) , headers , datos ,Request.Method.POST ,Constants.REGISTERANONYMOUSDEVICE , false);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });







    }

    public void RegisterAnonymousDevice_RETURN()
    {
    }

    /**
     * Reports notification Id as seen, with both IR flags turned off before the lookup. When ui is
     * exactly "false" the accept and bearer headers are added; for any other value the headers map
     * is sent empty, and a null ui throws inside the callback. Nothing is sent if the instance ID
     * fails.
     */
    public void NOTIFICACION_VISTA(String Id , final String ui)
    {


        IR.showdialog=false;
        IR.ShowAlert=false;
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {

                if (!task.isSuccessful()) {

                    return;
                }

                // Get new Instance ID token
                String token = task.getResult().getToken();

                HashMap<String, String> headers = new HashMap<String, String>() ;
                if(ui.equals("false"))
                {
                    headers.put("accept", "application/json");
                    headers.put("Authorization" , "Bearer " + ULO.geter("AT_",""));
                }

                JSONObject losdatos=new JSONObject();
                try {
                    losdatos.put("tokenDispositivo", token + "__");
                    losdatos.put("tokenNotificacionPush", token);
                    losdatos.put("idNotificacion", Id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The request follows the try, so it goes out even when a put fails, carrying
                // whatever fields were set.
                IR.JSONREQUEST_SSL( Utils.MURL(Contexto , R.string.GuardarVisitaNotificacion2  ) , headers , losdatos ,Request.Method.POST , Constants.NOTIFICACIONES_VISTA , true);
            }
        });

    }

    /**
     * Unsubscribes asynchronously and sets T_+Tema to "0" only on success; on failure the flag
     * keeps its previous value.
     */
    public void Remove_Tema(final String Tema)
    {


        FirebaseMessaging.getInstance().unsubscribeFromTopic(Tema)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            ULO.seter("T_"+Tema,"0");
                        }
                    }
                });
    }

    /**
     * Subscribes asynchronously and records the outcome under T_+Tema: "1" on success and "0" on
     * failure, so the flag reflects the latest subscribe attempt.
     */
    public void send_Tema(final String Tema)
    {


        FirebaseMessaging.getInstance().subscribeToTopic(Tema)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (!task.isSuccessful())
                        {
                            ULO.seter("T_"+Tema,"0");
                        }
                        else
                        {
                            ULO.seter("T_"+Tema,"1");
                        }
                    }
                });







    }



    /**
     * Compares the stored push token with the current one. When they differ, the body carries the
     * old token and the bearer from AT_. Example: stored "old" and current "new" sends
     * tokenPushNotification "old" and tokenDevice "old__", after which tokenPushNotification reads
     * "new". A failed lookup changes nothing.
     */
    public void Check_RemoveAnonymousDevice()
    {
        final JSONObject datos = getDeviceName();
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {

                if (!task.isSuccessful()) {

                    return;
                }

                // Get new Instance ID token
                String token = task.getResult().getToken();

                try {
                    String TOKEN=ULO.geter("tokenPushNotification" , "");

                    //si el token guardado es vacio se registra el token actual
                    if(TOKEN.equals(""))
                    {
                        ULO.seter("tokenPushNotification" ,token );
                    }
                    else
                    {
                        //si existe de antemano verificar el tokenAnterior con el actual
                        //si es igual no llamar a remove andonimo
                        if(!TOKEN.equals(token))
                        {
                            datos.put("tokenPushNotification" ,TOKEN );
                            datos.put("tokenDevice" ,TOKEN  + "__");


                            // Because the new token is stored before the request, a later call
                            // finds the tokens equal and does not send the old one again.
                            ULO.seter("tokenPushNotification" ,token );
                            HashMap<String, String> headers = new HashMap<String, String>();
                            headers.put("accept", "application/json");
                            headers.put("Authorization" , "Bearer " + ULO.geter("AT_",""));
                            IR.showdialog=false;
                            IR.JSONREQUEST_SSL( Utils.MURL(Contexto , R.string.RemoveAnonymousDevice  ) , headers , datos , Request.Method.POST ,Constants.REMOVEANONYMOUSDEVICE , false);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });




    }

    /**
     * Logs out in a fixed order: clear_topics unsubscribes and empties the registry,
     * tokenPushNotification is cleared, and a non-cancelable spinner blocks the screen until the
     * instance-ID lookup returns. If the lookup fails it goes straight to salir; otherwise it
     * posts to LogOut with both IR flags on.
     */
    public void LogOut()
    {
        final HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("accept" , "application/json");
        // Headers are built before the callback, so AT_ is read at call time rather than when the
        // token arrives.
        headers.put("Authorization" , "Bearer " + ULO.geter("AT_",""));

        clear_topics();

        ULO.seter("tokenPushNotification" , "" );

        final ProgressDialog pDialog = new ProgressDialog(Contexto);
        pDialog.setMessage("...");
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.setCancelable( false);
        pDialog.show();


        final JSONObject datos = getDeviceName();
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {

                // The spinner is dismissed first so that both outcomes release the screen.
                pDialog.dismiss();

                if (!task.isSuccessful()) {
                    salir();
                    return;
                }

                // Get new Instance ID token
                String token = task.getResult().getToken();

                try {
                    datos.put("tokenPushNotification" ,token );
                    datos.put("tokenDevice" ,token  + "__");


                    //LOGOUT
                    IR.ShowAlert=true;
                    IR.showdialog=true;
                    IR.JSONREQUEST_SSL( Utils.MURL(Contexto , R.string.LogOut  ) , headers , datos , Request.Method.POST ,Constants.SALIR , false);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });









    }

    /**
     * Sends a log record for this device. tipo, modulo and pantalla are string resource ids
     * resolved on the calling thread before the lookup, so an invalid id throws here rather than
     * in the callback. The record is sent only when the instance ID is obtained; otherwise it is
     * dropped without notice. Both IR flags are turned off and stay off for later calls.
     */
    public void BITACORA(int tipo , int modulo , int pantalla , String accion, String detalle  )
    {


        final String TIPOTEXT  =Contexto.getString(tipo);
        final String MODULOTEXT  =Contexto.getString(modulo);
        final String PANTALLATEXT  =Contexto.getString(pantalla);

        final JSONObject datos = getDeviceName();
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {

                if (task.isSuccessful()) {
                    String token = task.getResult().getToken();
                    try {
                        datos.put("tokenPushNotification" ,token );
                        datos.put("tokenDevice" ,token  + "__");

                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("accept" , "application/json");
                        headers.put("Authorization" , "Bearer " + ULO.geter("AT_",""));


                        // fechaHora is taken when the token arrives, not when BITACORA was called,
                        // in the yyyy-MM-dd HH:mm:ss form of the device's default time zone.
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",  Locale.getDefault());
                        String fecha_salida = df.format(new Date());


                        datos.put("fechaHora" ,fecha_salida );
                        datos.put("tipo" , TIPOTEXT );
                        datos.put("platform" , "Android" );
                        datos.put("modulo" , MODULOTEXT );
                        datos.put("pantalla" , PANTALLATEXT );
                        datos.put("accion" , accion );
                        datos.put("detalle" , detalle );

                        IR.showdialog=false;
                        IR.ShowAlert=false;
                        IR.JSONREQUEST_SSL( Utils.MURL(Contexto ,  R.string.BITACORA) , headers , datos , Request.Method.POST , Constants.BITACORA , false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    /**
     * Same as the other BITACORA, except that pantalla is sent as given instead of being looked up
     * as a resource.
     */
    public void BITACORA(int tipo , int modulo , String pantalla , String accion, String detalle  )
    {


        final String TIPOTEXT  =Contexto.getString(tipo);
        final String MODULOTEXT  =Contexto.getString(modulo);

        final JSONObject datos = getDeviceName();
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {

                if (task.isSuccessful()) {
                    String token = task.getResult().getToken();
                    try {
                        datos.put("tokenPushNotification" ,token );
                        datos.put("tokenDevice" ,token  + "__");

                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("accept" , "application/json");
                        headers.put("Authorization" , "Bearer " + ULO.geter("AT_",""));


                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",  Locale.getDefault());
                        String fecha_salida = df.format(new Date());


                        datos.put("fechaHora" ,fecha_salida );
                        datos.put("tipo" , TIPOTEXT );
                        datos.put("platform" , "Android" );
                        datos.put("modulo" , MODULOTEXT );
                        datos.put("pantalla" , pantalla );
                        datos.put("accion" , accion );
                        datos.put("detalle" , detalle );


                        IR.showdialog=false;
                        IR.ShowAlert=false;
                        IR.JSONREQUEST_SSL( Utils.MURL(Contexto ,  R.string.BITACORA) , headers , datos , Request.Method.POST , Constants.BITACORA , false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Returns to LoginPrefijoActivity; FLAG_ACTIVITY_CLEAR_TOP closes activities above it if it is
     * already in the task, and the current activity is finished in either case.
     */
    public void salir()
    {
        Intent LOGINPre = new Intent(Contexto, LoginPrefijoActivity.class);
        LOGINPre.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Contexto.startActivity(LOGINPre);
        Contexto.finish();
    }

    /**
     * Unsubscribes every key stored in temasFBREG, then empties the stored registry.
     */
    public void clear_topics()
    {
        try {
            JSONObject temasREG=new JSONObject(ULO.geter("temasFBREG" , "{}"));


            Iterator<String> iter2 = new JSONObject(temasREG.toString()).keys();
            while (iter2.hasNext()) {
                String key = iter2.next();
                Remove_Tema(key);
            }
            // Emptied immediately, before the unsubscribe callbacks return; their outcomes show
            // only in the T_ flags.
            ULO.seter("temasFBREG" , "{}");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh JSON on each call with platform, brand, model, version, bemobileVersion (the
     * app_vt string) and language from idiomas.QueIdioma, so callers can add token fields without
     * affecting one another. An empty Build value becomes "DESCONOCIDO"; a JSONException in the
     * early steps returns the object filled so far.
     */
    public JSONObject getDeviceName() {

        String APPV=  Contexto.getString(R.string.app_vt);

        String manufacturer = "";
        String model = "";
        String version ="";
        JSONObject datos = new JSONObject();


        try {
            datos.put("platform", "Android");
        } catch (JSONException e) {
            e.printStackTrace();
            return datos;
        }


        try {
            datos.put("brand", Build.BRAND);
            manufacturer=Build.BRAND;
        }
        catch (Exception e) {


            try {
                datos.put("brand", "DESCONOCIDO");
            } catch (JSONException e1) {
                e1.printStackTrace();
                return datos;
            }
        }


        try {
            datos.put("model", Build.MODEL);
            model=Build.MODEL;
        }
        catch (Exception e) {


            try {
                datos.put("model", "DESCONOCIDO");
            } catch (JSONException e1) {
                e1.printStackTrace();
                return datos;
            }
        }


        try {
            datos.put("version", ""+Build.VERSION.RELEASE);
            version=Build.VERSION.RELEASE;

        }
        catch (Exception e) {


            try {
                datos.put("version", "DESCONOCIDO");
            } catch (JSONException e1) {
                e1.printStackTrace();
                return datos;
            }
        }





        // The local copies stay empty both when a Build value is empty and when its read threw, so
        // these checks cover both cases.
        try {
            if(manufacturer .equals(""))
            {
                datos.put("brand", "DESCONOCIDO");
            }
            if(model .equals(""))
            {
                datos.put("model", "DESCONOCIDO");
            }
            if(version .equals(""))
            {
                datos.put("version", "DESCONOCIDO");
            }

            datos.put("bemobileVersion", APPV);
            datos.put("language",  new idiomas(Contexto).QueIdioma());
        } catch (JSONException e) {
            e.printStackTrace();
        }




        return datos;
    }

    public Intent open_app(JSONObject Json)
    {
        return new Intent();

    }
}
