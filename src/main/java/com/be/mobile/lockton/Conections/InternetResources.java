/*
 * Sends HTTP requests through Volley for one Activity and reports each outcome to an OnListener
 * under an integer action code. The two *_SSL entry points first send a GET probe on a queue built
 * by cola(). Only when that probe succeeds do they call JSONREQUEST or REQUEST, which send the
 * real call and turn "success" flags, HTTP 401 and 500 replies and transport failures into alerts
 * or onERROR callbacks. On a 401, Refresca posts the stored refresh token, saves the new token
 * pair through UserLog and replays the original call once; the shared retokenizado flag guards
 * that replay. The mutable public fields showdialog, ShowAlert and boton change what every method
 * does.
 */
package com.be.mobile.lockton.Conections;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.widget.Button;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.be.mobile.lockton.FireBase;
import com.be.mobile.lockton.Framework.Alertas;
import com.be.mobile.lockton.Framework.Constants;
import com.be.mobile.lockton.Framework.UserLog;
import com.be.mobile.lockton.Framework.Utils;
import com.be.mobile.lockton.JRH_Tools.interprete;
import com.be.mobile.lockton.R;
import com.be.mobile.lockton.idioma.idiomas;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InternetResources {

    /**
     * Context for every queue, dialog, alert, asset read and resource lookup; the constructor
     * reads a resource from it at once, so it must be non-null.
     */
    public  Activity    Myactividad;
    /**
     * Spinner text; the constructor sets it to app_name, and Refresca overwrites it with the
     * translated Procesando text before showing its own dialog.
     */
    public  String      MensageDialogo;
    /**
     * When false, no progress dialog is shown, but the *_SSL methods and uploadImage still build a
     * ProgressDialog object so that the later dismiss calls have a target.
     */
    public  boolean     showdialog = true;

    /**
     * Translator for every alert title and message, through Traduce with a string resource id.
     */
    public  idiomas     IDIO;
    /**
     * The field has the same name as the interface, and in Java a variable takes precedence over a
     * type, so OnListener.onResponse(...) inside this class calls the stored callback.
     */
    public  OnListener  OnListener;
    /**
     * Optional login button; botonlogin re-enables it after failures, and a null value just skips
     * that step.
     */
    public  Button      boton;

    public  ArrayList<HashMap<String, String>> arraylist;
    public  int         identificador = 0;
    public  final int   GALLERY = 1;
    /**
     * Turns most error alerts off when false. Several paths alert whatever its value: a REFRESH
     * reply without "success", a second 401, JSONREQUEST errors with no HTTP response, the REQUEST
     * 403 and transport alerts, and every Refresca failure.
     */
    public  boolean     ShowAlert = true;
    /**
     * One flag shared by every request on this instance, so a refresh started by one call also
     * changes how a 401 on any other call is handled until the next "success" reply.
     */
    public  boolean     retokenizado = false;
    /**
     * Only uploadImage assigns it, before the upload is queued, so its success handler always
     * finds a queue whose cache it can clear.
     */
    public  RequestQueue rQueue;


    /**
     * Restores the login button to enabled with the translated Ingresar label. JSONREQUEST and the
     * probe failure of JSONREQUEST_SSL call it, but REQUEST and REQUEST_SSL do not.
     */
    private void botonlogin(){
        if(boton!=null){
            boton.setEnabled(true);
            boton.setText(IDIO.Traduce(R.string.Ingresar));
        }
    }

    /**
     * A queue for one request: its HTTPS goes through the pinned socket factory, as the probes'
     * does, and it is stopped once that request has finished, so its threads end with it.
     */
    private RequestQueue cola() {
        // The HurlStack takes no URL rewriter and uses the socket factory that Utils builds from
        // the key returned by GETPUB_KEY_API_2020. Volley.newRequestQueue starts the queue's
        // dispatcher threads right away.
        final RequestQueue queue = Volley.newRequestQueue(Myactividad, new HurlStack(null, Utils.pinnedSSLSocketFactory(Utils.GETPUB_KEY_API_2020(Myactividad))));
        queue.addRequestEventListener(new RequestQueue.RequestEventListener() {
            @Override
            public void onRequestEvent(Request<?> request, int event) {
                // The probes and Refresca start their follow-up calls from inside their listeners,
                // and each follow-up builds its own queue through cola(), so stopping this queue
                // leaves those calls running.
                if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) queue.stop();
            }
        });
        return queue;
    }

    /**
     * onResponse gets the parsed body when "success" is "true", or any JSON body of an upload.
     * onERROR gets an error JSON or null, with either the action code or a replacement code:
     * 9999999 for LOGIN, or 9000 for any 500 in REQUEST.
     */
    public interface OnListener {
        void onResponse(JSONObject Result, int returnAction);
        void onERROR   (JSONObject Result, int returnAction);
    }

    /**
     * ShowAlert starts true through its initializer, and retokenizado starts false, so a new
     * instance alerts and may refresh once.
     */
    public InternetResources(Activity mACTI, OnListener MLISSENER){
        this.Myactividad        = mACTI;
        this.MensageDialogo     = this.Myactividad.getResources().getString(R.string.app_name);
        this.showdialog         = true;
        this.IDIO               = new idiomas(mACTI);
        this.OnListener         = MLISSENER;
    }


    /**
     * Sends jObj as a JSON body with the Volley method code MEtodo and the given headers, then
     * dispatches on the reply. This method only dismisses pDialog and never shows it, so callers
     * show it first. Every dismiss is wrapped in a try block, so a null or already closed dialog
     * is ignored.
     */
    public void JSONREQUEST(final String AUrl, final HashMap<String,String> httpheaders, JSONObject jObj,int MEtodo, final int returnAction, final ProgressDialog pDialog){

        Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(MEtodo, AUrl, jObj ,new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject response) {

                try {if(showdialog){pDialog.dismiss();}}catch(Exception e){}

                // Only a 2xx reply parsed as JSON reaches here. getString turns a boolean true
                // into "true", so both {"success":true} and {"success":"true"} go to onResponse.
                if (response.has("success")){
                    retokenizado = false;
                    String Respuesta = "";
                    // If the lookup fails, Respuesta stays "" and the reply counts as an
                    // application error.
                    try {Respuesta = response.getString("success");}catch (Exception e){}
                    if (Respuesta.equals("true")){
                        OnListener.onResponse(response,returnAction);
                    }else{
                        String suberror = "";
                        // Action BITACORA is silent: a failed "success" neither alerts nor re-enables
                        // the button nor calls back.
                        if(returnAction == Constants.BITACORA){} else{
                            botonlogin();
                            try {
                                // The "error" value is read as text and parsed again. For
                                // {"success":false,"error":{"message":"X"}} suberror becomes "X".
                                // With no "error" key, suberror is "xxx", and that literal text is
                                // shown as the alert message. If the parse throws, suberror stays
                                // "" and the generic Error_Success_stage text is shown.
                                String theError = response.optString("error");
                                if (theError.length() > 0) {
                                    JSONObject completes = new JSONObject(theError);
                                    suberror = completes.optString("message");
                                } else {
                                    suberror = "xxx";
                                }
                            } catch (Exception e) {
                            }
                            if (!suberror.equals("")) {
                                if (ShowAlert) Alertas.Errror(Myactividad, IDIO.Traduce(R.string.ERROR), suberror, false);
                            } else {
                                if (ShowAlert) Alertas.Errror(Myactividad, IDIO.Traduce(R.string.ERROR), IDIO.Traduce(R.string.Error_Success_stage), false);
                            }
                            // Action LOGIN is reported to the listener under the code 9999999 rather
                            // than its own number.
                            if(returnAction == Constants.LOGIN)      OnListener.onERROR(null,9999999);
                        }
                    }
                }else{
                    // A 2xx JSON reply with no "success" key: MODULOS is notified first, before
                    // any alert.
                    botonlogin();
                    if(returnAction==Constants.MODULOS) OnListener.onERROR(null,Constants.MODULOS);
                    // Action REFRESH always alerts through the login error dialog, even when
                    // ShowAlert is false, and stops here.
                    if(returnAction==Constants.REFRESH){Alertas.ErrrorLOGIN(Myactividad,IDIO.Traduce(R.string.ERROR),IDIO.Traduce(R.string.fallo_reto),false); return;}
                    // Here the LOGIN callback with 9999999 fires only when ShowAlert is true,
                    // unlike the failed-"success" branch above, which fires it either way.
                    if(ShowAlert) {if(returnAction==Constants.BITACORA){}else {Alertas.Errror(Myactividad,IDIO.Traduce(R.string.ERROR),IDIO.Traduce(R.string.Error_Success_stage),false);}
                        if(returnAction == Constants.LOGIN){OnListener.onERROR(null,9999999);}
                    }
                }
            }
        }

                ,new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("volillo",error.toString());

                // Action BITACORA ignores every transport error: no dialog dismissal, no button reset,
                // no alert and no callback.
                if(returnAction==Constants.BITACORA){
                }else{

                    botonlogin();
                    try {if(showdialog){pDialog.dismiss();}}catch(Exception e){}
                    // networkResponse is null when no HTTP reply arrived, for example on a timeout
                    // or a failed connection; that case goes to the last else branch.
                    NetworkResponse networkResponse = error.networkResponse;

                    // Actions SALIR and MODULOS are notified before the status is inspected, so they
                    // may also get a second callback or an alert below.
                    if(returnAction == Constants.SALIR) OnListener.onERROR(null,Constants.SALIR);
                    if(returnAction==Constants.MODULOS) OnListener.onERROR(null,Constants.MODULOS);

                    if (networkResponse != null) {

                        Log.e("volillo2",networkResponse+"___"+networkResponse.toString());

                        // On the first 401, Refresca is called with reul 1, so the call is
                        // replayed through JSONREQUEST with the same URL, body, method and action.
                        // The replay uses headers that Refresca builds, not httpheaders.
                        if (networkResponse.statusCode == 401) {
                            if(retokenizado==false) {
                                Refresca(AUrl, httpheaders, jObj, MEtodo, returnAction,null,null,1);
                            }else{Alertas.Errror(Myactividad,IDIO.Traduce(R.string.ERROR),IDIO.Traduce(R.string.fallo_reto),false);}

                        }else if(networkResponse.statusCode == 500){

                            try {
                                // new String(byte[]) decodes the body with the platform default
                                // charset.
                                JSONObject obj = new JSONObject(new String(networkResponse.data));
                                    interprete Jresulinterpretado = new interprete(obj);        // Se genera un interprete

                                // A 500 whose body carries error code "403" goes to the login
                                // error dialog and skips every other handler, including the SUPERDESCARGA
                                // and LOGIN callbacks.
                                if (Jresulinterpretado.getResult("error","code").equals("403")) {
                                    Alertas.ErrrorLOGIN(Myactividad, IDIO.Traduce(R.string.ERROR), Jresulinterpretado.getResult("error", "message"), false);
                                    return;
                                }
                                // SUPERDESCARGA gets the parsed 500 body here, and also gets the
                                // alert and log below while ShowAlert is on.
                                if (returnAction == Constants.SUPERDESCARGA) OnListener.onERROR(obj, Constants.SUPERDESCARGA);
                                // Action 90908 turns ShowAlert off for this instance, so this call
                                // and every later call on the same object run silently until a
                                // caller sets it back.
                                if (returnAction == 90908) {
                                    ShowAlert = false;
                                    OnListener.onERROR(obj, 90908);
                                }
                                // With alerts off, the Firebase log and the LOGIN callback below are
                                // skipped as well.
                                if (!ShowAlert) return;

                                try{
                                    if(returnAction==Constants.BITACORA){
                                    }else{

                                        new FireBase(Myactividad,InternetResources.this).BITACORA(R.string.TB_ERROR,R.string.NADA,AUrl,"Error en API",Jresulinterpretado.getResult("error","message") );
                                    }
                                }catch (Exception e){

                                }

                                // The alert shows the server's message, and LOGIN then receives
                                // the parsed body instead of null.
                                Alertas.Errror(Myactividad, IDIO.Traduce(R.string.ERROR), Jresulinterpretado.getResult("error", "message"), false);
                                if(returnAction == Constants.LOGIN) OnListener.onERROR(obj,9999999);
                                return;

                            }catch (JSONException e ){
                                // Reached when a 500 body is not valid JSON.
                                try {if(showdialog){pDialog.dismiss();}}catch(Exception e1){}
                                if (ShowAlert) {

                                    try{
                                        if(returnAction==Constants.BITACORA){
                                        }else{
                                            new FireBase(Myactividad,InternetResources.this).BITACORA(R.string.TB_ERROR,R.string.NADA,AUrl,"Error en API",Myactividad.getString(R.string.Error_Success_stage));
                                        }
                                    }catch (Exception e2){

                                    }


                                    Alertas.Errror(Myactividad, IDIO.Traduce(R.string.ERROR), IDIO.Traduce(R.string.Error_Success_stage), false);
                                }
                                if(returnAction == Constants.LOGIN) OnListener.onERROR(null,9999999);
                            }

                        }
                        else if (error instanceof ServerError) {
                            try {
                                JSONObject obj = new JSONObject(new String(networkResponse.data));
                                // A body that is not JSON falls to the catch below, which alerts
                                // and maps LOGIN and SUPERDESCARGA as the other branches do.
                                OnListener.onERROR(obj,returnAction);


                            } catch (JSONException e) {
                                try{if(showdialog){pDialog.dismiss();}}catch(Exception eee){}
                                if(ShowAlert) {

                                    try{
                                        if(returnAction==Constants.BITACORA){
                                        }else{
                                            new FireBase(Myactividad,InternetResources.this).BITACORA(R.string.TB_ERROR,R.string.NADA,AUrl,"Error en API",Myactividad.getString(R.string.Error_Success_stage));
                                        }
                                    }catch (Exception a){

                                    }

                                    Alertas.Errror(Myactividad, IDIO.Traduce(R.string.ERROR), IDIO.Traduce(R.string.Error_Success_stage), false);
                                }
                                if(returnAction == Constants.LOGIN) OnListener.onERROR(null,9999999);
                                if(returnAction == Constants.SUPERDESCARGA) OnListener.onERROR(null,Constants.SUPERDESCARGA);
                            }
                        }
                        else {
                            // Errors that carry an HTTP reply but are neither 401, 500 nor a
                            // ServerError end here with the generic error8 message.
                            try{if(showdialog){pDialog.dismiss();}}catch(Exception eee){}
                            if(ShowAlert) {

                                try{
                                    if(returnAction==Constants.BITACORA){
                                    }else{
                                        new FireBase(Myactividad,InternetResources.this).BITACORA(R.string.TB_ERROR,R.string.NADA,AUrl,"Error en API",Myactividad.getString(R.string.error8));
                                    }
                                }catch (Exception a){

                                }

                                Alertas.Errror(Myactividad, IDIO.Traduce(R.string.ERROR), IDIO.Traduce(R.string.error8), false);
                            }
                            if(returnAction == Constants.LOGIN) OnListener.onERROR(null,9999999);
                            if(returnAction == Constants.SUPERDESCARGA) OnListener.onERROR(null,Constants.SUPERDESCARGA);
                        }
                    } else{

                        // No HTTP reply at all: unlike the branches above, the alert below is
                        // shown even when ShowAlert is false.
                        try{
                            if(returnAction==Constants.BITACORA){
                            }else{
                                new FireBase(Myactividad,InternetResources.this).BITACORA(R.string.TB_ERROR,R.string.NADA,AUrl,"Error en API",Myactividad.getString(R.string.error8));
                            }
                        }catch (Exception a){

                        }

                        Alertas.Errror(Myactividad,IDIO.Traduce(R.string.ERROR),IDIO.Traduce(R.string.error8),false);
                        if(returnAction == Constants.LOGIN) OnListener.onERROR(null,9999999);
                        if(returnAction == Constants.SUPERDESCARGA) OnListener.onERROR(null,Constants.SUPERDESCARGA);
                    }
                }

            }
        })
        {
            // The caller's map is returned as it is.
            @Override
            public Map<String, String> getHeaders() {
                return httpheaders;
            }

        };



        // Timeout of 90000 ms, zero retries and backoff multiplier 1: one attempt that may wait up
        // to 90 seconds, and a POST is never resent automatically.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(90000,0,1f));
        // A fresh queue for each request; cola() stops it once this request finishes.
        RequestQueue requestQueue = cola();
        requestQueue.add(jsonObjectRequest);
    }


    /**
     * Shows a spinner if showdialog is on, probes the server, and on success hands off to
     * JSONREQUEST with the same spinner. ERRROR only decides whether a failed probe alerts and
     * logs.
     */
    public void JSONREQUEST_SSL(final String AUrl, final HashMap<String,String> httpheaders, final JSONObject jObj, final int MEtodo, final int returnAction, final boolean ERRROR){

        ProgressDialog pDialog;
        if(showdialog){
            // show() is called with cancelable true, and setCancelable(false) right after
            // overrides that. setContentView after show swaps the default look for the progressnew
            // layout on a transparent window.
            final ProgressDialog progressDialog = ProgressDialog.show(Myactividad, null, null, false, true);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.progressnew);
            progressDialog.setCancelable(false);
            pDialog = progressDialog;
        }else{
            // A dialog that is never shown, so the unguarded dismiss in the probe's error handler
            // has an object to call.
            pDialog = new ProgressDialog(Myactividad);
        }

        final ProgressDialog          pDialog2       = pDialog;
        // Every call builds a fresh queue whose HTTPS connections go through the socket factory
        // built from the app's key, so the probe below only succeeds when the server presents the
        // expected key.
        RequestQueue			      queue			 = cola();

        // This GET is only a probe: its body is ignored, and the real request is sent by
        // JSONREQUEST, over the same pinned TLS, only after the probe succeeds.
        StringRequest                  postRequest    = new StringRequest(Request.Method.GET,"https://www.pinned-api.example",
            new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response) {
                    // The spinner stays up through the real request, and JSONREQUEST's listeners
                    // dismiss it.
                    JSONREQUEST(AUrl,httpheaders,jObj,MEtodo,returnAction,pDialog2);
                }
            },
		            new Response.ErrorListener()
		            {
		                @Override
		                public void onErrorResponse(VolleyError error) {
		                    // SI SALE ERROR ES POR PINNING...

		                    botonlogin();

		                    // This dismiss is not wrapped in a showdialog check, unlike the ones
		                    // in JSONREQUEST.
		                    pDialog2.dismiss();

		                    // With ERRROR false a failed probe shows no alert and logs nothing;
		                    // only action MODULOS still gets an onERROR callback below.
		                    if(ERRROR) {
                                try{
                                    if(returnAction==Constants.BITACORA){
                                    }else{
                                        new FireBase(Myactividad,InternetResources.this).BITACORA(R.string.TB_ERROR,R.string.NADA,AUrl,"Error en PINNING",Myactividad.getString(R.string.ErrorConectividad) );
                                    }
                                }catch (Exception e){

                                }
                                Alertas.Errror(Myactividad,IDIO.Traduce(R.string.ERROR),IDIO.Traduce(R.string.ErrorConectividad),false);
                            }

                            // MODULOS is notified even when ERRROR is false.
                            if(returnAction==Constants.MODULOS) OnListener.onERROR(null,Constants.MODULOS);
		                }
		            }
		    );

	   // The probe runs on its own queue, separate from the one JSONREQUEST builds later.
	   queue.add(postRequest);

}




    /**
     * Reads a whole asset into a String with the platform default charset, or returns "" when the
     * asset cannot be opened or read.
     */
    public  String LoadData(String inFile)
    {
        String tContents = "";

        try
        {
            InputStream stream = Myactividad.getAssets().open(inFile);

            // The buffer size comes from available(), which is taken as the asset's full length,
            // and one read call fills it.
            int size = stream.available();
            byte[] buffer = new byte[size];
            stream.read(buffer);
            stream.close();
            tContents = new String(buffer);
        }
        catch (IOException e)
        {
        }

        return tContents;

    }




    /**
     * POSTs params as form fields with the given headers. Unlike JSONREQUEST, it shows pDialog
     * itself when showdialog is on, so pDialog must be non-null then. A failed "success" only
     * alerts: no listener call and no button reset.
     */
    public void REQUEST(final String AUrl, final Map<String,String> httpheaders, final Map<String,String> params , final int returnAction, final ProgressDialog pDialog){

        if (showdialog) pDialog.show();
        RequestQueue mRequestQueue = cola();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AUrl,new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response) {
                try{if(showdialog){pDialog.dismiss();}}catch(Exception e){}

                try {
                    // The body is parsed by hand here, so a reply that is not JSON goes to the
                    // catch below.
                    JSONObject xLog = new JSONObject(response);
                    if (xLog.has("success")){
                        // As in JSONREQUEST, a round trip allows another token refresh on the next 401.
                        retokenizado = false;
                        String Respuesta = "";
                        try {Respuesta = xLog.getString("success");}catch (Exception e){}
                        if (Respuesta.equals("true")){
                            OnListener.onResponse(xLog,returnAction);
                        }else{

                            String error2 = "";
                            try {
                                String postexto = xLog.optString("error");
                                if (postexto.length() > 0) {
                                    JSONObject errorN = new JSONObject(postexto);
                                    // Same nesting as JSONREQUEST: {"error":{"message":"X"}} gives
                                    // "X", a missing "error" key gives the literal "xxx", and a
                                    // failed parse leaves "", which shows Error_Success_stage.
                                    error2 = errorN.optString("message");
                                } else {
                                    error2 = "xxx";
                                }
                            }catch (Exception e){}
                                if(error2.equals("")){
                                    if (ShowAlert) Alertas.Errror(Myactividad,IDIO.Traduce(R.string.ERROR),IDIO.Traduce(R.string.Error_Success_stage),false);
                                }else{
                                    if (ShowAlert) Alertas.Errror(Myactividad,IDIO.Traduce(R.string.ERROR),error2,false);
                                }
                            }
                        }else {
                            // A JSON reply without "success" calls no listener, whatever the
                            // action.
                            if (ShowAlert) Alertas.Errror(Myactividad,IDIO.Traduce(R.string.ERROR),IDIO.Traduce(R.string.Error_Success_stage),false);
                        }

                } catch (JSONException e) {
                    // Only action ENDTRAMITE learns that the body was not JSON; every other action just
                    // gets the error7 alert.
                    if (returnAction == Constants.ENDTRAMITE)
                        OnListener.onERROR(null, returnAction);

                    else
                        Alertas.Errror(Myactividad,IDIO.Traduce(R.string.ERROR),IDIO.Traduce(R.string.error7),false);

                        // This call is its own statement after the if/else, so the stack trace is
                        // printed for every action, ENDTRAMITE included.
                        e.printStackTrace();
                    }
                }},new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {
                try{if(showdialog){pDialog.dismiss();}}catch(Exception e){}
                NetworkResponse response2 = error.networkResponse;

                // Sin respuesta del servidor (sin conexion, timeout)
                if (response2 == null) {
                    Alertas.Errror(Myactividad, IDIO.Traduce(R.string.ERROR), IDIO.Traduce(R.string.error8), false);
                    return;
                }

                /// /////  REFRESCA TOKEN       ////////   ///////   ///////     //////////   /////////

                    Log.e("response",response2.toString());
                    Log.e("response",error.toString());

                // On the first 401, Refresca is called with reul 2, so the replay goes through
                // REQUEST with params. Refresca builds new headers, with accept text/plain and the
                // new bearer token, and does not reuse httpheaders.
                if (response2.statusCode == 401) {
                    if (retokenizado == false) {
                        Refresca(AUrl, null, new JSONObject(), Request.Method.POST, returnAction, httpheaders, params,2);
                    }else{Alertas.Errror(Myactividad,IDIO.Traduce(R.string.ERROR),IDIO.Traduce(R.string.fallo_reto),false);}

                }else if(response2.statusCode == 500){

                    // Every 500 first calls onERROR(null, 9000), whatever the action, before the
                    // body is read or any alert is shown.
                    OnListener.onERROR(null,9000);



                    try {
                        final String jsonString = new String(response2.data);
                        JSONObject obj = new JSONObject(jsonString);

                        String error2 = "";
                        try {
                            String postexto = obj.optString("error");
                            if (postexto.length() > 0) {
                                JSONObject errorN = new JSONObject(postexto);
                                error2 = errorN.optString("code");
                            } else {
                                error2 = "xxx";
                            }
                        } catch (Exception e) {
                        }
                        // optString turns a number into text, so both {"error":{"code":403}} and
                        // {"error":{"code":"403"}} match. The login error dialog then shows the
                        // nested message, or "" if there is none, and nothing else runs.
                        if (error2.equals("403")) {
                            String error3 = "";
                            try {
                                String postexto = obj.optString("error");
                                if (postexto.length() > 0) {
                                    JSONObject errorN = new JSONObject(postexto);
                                    error3 = errorN.optString("message");
                                }
                            } catch (Exception e) {}
                            Alertas.ErrrorLOGIN(Myactividad,IDIO.Traduce(R.string.ERROR),error3,false);
                            return;
                        }

                        // error ERROR 500
                        String errorMessage = "";
                        try {
                            String postexto = obj.optString("error");
                            if (postexto.length() > 0) {
                                JSONObject errorN = new JSONObject(postexto);
                                errorMessage = errorN.optString("message");
                            } else {
                                errorMessage = "xxx";
                            }
                        } catch (Exception e) {
                        }

                            // With ShowAlert off, a 500 is reported only through the earlier 9000
                            // callback.
                            if (ShowAlert) {
                            Alertas.Errror(Myactividad, IDIO.Traduce(R.string.ERROR),errorMessage, false);
                        }
                        return;

                    } catch (JSONException e2) {
                        // Reached when a 500 body is not JSON; the dialog was already dismissed at
                        // the top of this handler.
                        try{if(showdialog){pDialog.dismiss();}}catch(Exception e){}
                        if (ShowAlert) {
                            Alertas.Errror(Myactividad, IDIO.Traduce(R.string.ERROR),IDIO.Traduce(R.string.error7), false);
                        }
                    }

                }

                else {
                    // For statuses other than 401 and 500, a ServerError hands its parsed body to
                    // onERROR with the original action. A body that is not JSON, or any other
                    // error type, gets an unconditional alert.
                    if (error instanceof ServerError) {
                        try {
                            final String jsonString = new String(response2.data);
                            JSONObject obj = new JSONObject(jsonString);
                            OnListener.onERROR(obj,returnAction);
                        } catch (JSONException e2) {
                        Alertas.Errror(Myactividad,IDIO.Traduce(R.string.ERROR),IDIO.Traduce(R.string.error7),false);
                        e2.printStackTrace();
                        }
                    } else {

                        Alertas.Errror(Myactividad, IDIO.Traduce(R.string.ERROR), IDIO.Traduce(R.string.error8), false);
                    }
                }
            }
        }) {
            // Volley form-encodes this map into the POST body.
            @Override
            public Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                return httpheaders;
            }};

        // One attempt with a 90 second timeout, as in JSONREQUEST.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 0, 1f));
        mRequestQueue.add(stringRequest);

    }




    /**
     * Same probe-then-send pattern as JSONREQUEST_SSL, but it delegates to REQUEST. A failed probe
     * here leaves the button alone, logs nothing and calls no listener.
     */
    public void REQUEST_SSL(final String AUrl, final Map<String,String> httpheaders, final Map<String,String> params , final int returnAction, final boolean ERRROR){

            ProgressDialog pDialog;
            if (showdialog) {
                final ProgressDialog progressDialog = ProgressDialog.show(Myactividad, null, null, false, true);
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                progressDialog.setContentView(R.layout.progressnew);
                progressDialog.setCancelable(false);
                pDialog = progressDialog;
            }else{
                pDialog = new ProgressDialog(Myactividad);
            }

            final ProgressDialog pDialog2        = pDialog;
            RequestQueue			      queue			 = cola();


            StringRequest postRequest = new StringRequest(Request.Method.GET, "https://www.pinned-api.example",
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response) {
                            // REQUEST calls show() on this dialog again when showdialog is on,
                            // while it is already showing.
                            REQUEST(AUrl,httpheaders,params,returnAction,pDialog2);
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // SI SALE ERROR ES POR PINNING...
                            pDialog2.dismiss();
                            if(ERRROR){
                                Alertas.Errror(Myactividad,IDIO.Traduce(R.string.ERROR),IDIO.Traduce(R.string.ErrorConectividad),false);
                            }
                        }
                    }
            );

            queue.add(postRequest);

    }




    /**
     * Posts the stored refresh token. If the reply is good, it saves the new pair and replays the
     * original call: through JSONREQUEST when reul is 1, otherwise through REQUEST with params_in.
     * Every failure ends in the login error dialog, and no listener is called.
     */
    public void Refresca( final String AUrl, final HashMap<String,String> httpheaders, final JSONObject jObj, final int MEtodo, final int returnAction, final Map<String,String> httpheaders_dentro, final Map<String,String> params_in, int reul){

        final UserLog     ULO = new UserLog(Myactividad);
        JSONObject obj3 = new JSONObject();

        try {
            // RT_ defaults to "" when nothing is stored, and the server's reply then decides the
            // outcome. The current language is sent as well.
            obj3.put("refreshToken", ULO.geter("RT_",""));
            obj3.put("language", IDIO.getLenguage());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A plain spinner with the Procesando text, not the transparent layout used by the *_SSL
        // methods. This dialog is later passed to the replay.
        ProgressDialog pDialog = new ProgressDialog(Myactividad);
        MensageDialogo = IDIO.Traduce(R.string.Procesando)+"...";
        pDialog.setMessage(MensageDialogo);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.setCancelable(false);

        if (showdialog) pDialog.show();

        // The refresh goes through a cola() queue as well, with a JSON body and a one-attempt
        // retry policy.
        Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Utils.MURL(Myactividad,R.string.RefreshToken), obj3
                ,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {if(showdialog){pDialog.dismiss();}}catch(Exception e){}
                interprete resultado = new interprete(response);
                try {
                    if (response.has("success")){
                        if (response.getString("success").equals("true")) {
                            // Tokens are stored only when both values are non-empty; otherwise
                            // nothing is stored or replayed and the login error below is shown.
                            if (!resultado.getResult("result", "accessToken").equals("")) {
                                if (!resultado.getResult("result", "refreshToken").equals("")) {
                                    // The access token is written before the replay reads AT_ back
                                    // to build its Bearer header.
                                    ULO.seter("AT_", resultado.getResult("result", "accessToken"));
                                    ULO.seter("RT_", resultado.getResult("result", "refreshToken"));
                                    // Set before the replay, so a second 401 on the replayed call
                                    // shows fallo_reto instead of refreshing again. It is reset to
                                    // false when JSONREQUEST or REQUEST receives a body that has a
                                    // "success" key.
                                    retokenizado = true;

                                    if(reul==1){
                                        HashMap<String, String> headersNuevo = new HashMap<String, String>();
                                        headersNuevo.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                                        headersNuevo.put("Authorization", "Bearer " + ULO.geter("AT_",""));
                                        // pDialog was already dismissed at the top of this
                                        // handler, and JSONREQUEST never shows it, so no spinner
                                        // is visible during a JSON replay.
                                        JSONREQUEST(AUrl, headersNuevo, jObj, MEtodo, returnAction, pDialog);
                                    }else{
                                        Map<String, String> httpheaders = new HashMap<String, String>();
                                        httpheaders.put("accept", "text/plain");
                                        httpheaders.put("Authorization", "Bearer " + ULO.geter("AT_",""));
                                        // REQUEST shows the same pDialog again when showdialog is
                                        // on, so a form replay does show a spinner.
                                        REQUEST(AUrl,httpheaders,params_in , returnAction, pDialog);
                                    }
                                    return;
                                }
                            }
                        }
                    }
                    // Reached when the body has no "success" key, a "success" other than "true" or
                    // an empty token: the session cannot be renewed.
                    Alertas.ErrrorLOGIN(Myactividad,IDIO.Traduce(R.string.ERROR),IDIO.Traduce(R.string.fallo_reto),false);
                } catch (Exception e) {
                    // Catches any exception while reading the reply, including a "success" value
                    // that cannot be read.
                    Alertas.ErrrorLOGIN(Myactividad,IDIO.Traduce(R.string.ERROR),IDIO.Traduce(R.string.fallo_reto),false);
                }
            }
        }

                ,new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                try {if(showdialog){pDialog.dismiss();}}catch(Exception e){}
                NetworkResponse networkResponse = error.networkResponse;
                // Any transport or HTTP error on the refresh call, whatever its status, ends in
                // the login error dialog.
                Alertas.ErrrorLOGIN(Myactividad,IDIO.Traduce(R.string.ERROR),IDIO.Traduce(R.string.fallo_reto),false);
            }
        })
        {
            // The refresh call sends only an accept header, with no Authorization.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> httpheaders = new HashMap<String, String>();
                httpheaders.put("accept", "application/json");
                return httpheaders;
            }
        };



        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(90000,0,1f));
        RequestQueue requestQueue = cola();
        requestQueue.add(jsonObjectRequest);

    }




    /**
     * Encodes the bitmap as PNG. PNG is lossless, so Android ignores the quality value 90.
     */
    public byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 90, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Returns the file's bytes. For a missing path, file.length() is 0, so a zero-length array is
     * allocated. FileInputStream then throws, the trace is printed, and that empty array is
     * returned.
     */
    private byte[] readBytesFromFile(String filePath) {

        FileInputStream fileInputStream = null;
        byte[] bytesArray = null;

        try {

            File file = new File(filePath);
            // The long length is cast to int, which fits only for files under 2 GB.
            bytesArray = new byte[(int) file.length()];

            //read file into bytes[]
            fileInputStream = new FileInputStream(file);
            fileInputStream.read(bytesArray);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed on both success and failure.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return bytesArray;

    }


    /**
     * Replaces MensageDialogo.
     */
    public void set_mensaje(String Mensage){
        MensageDialogo = Mensage;
    }


    /**
     * Sends one multipart POST with a single file part, plus params and headers. The bitmap is
     * used when img is non-null; otherwise the bytes are read from the file path. nombrearchivo
     * and Tipo are passed to the part. There is no probe before the send.
     */
    public void uploadImage(final String AUrl, final Map<String,String> httpheaders, final Map<String,String> params,final  int returnAction, final Bitmap img, final String file, final String nombrearchivo,final String Tipo) {

        ProgressDialog pDialog;
        if(showdialog){
            final ProgressDialog progressDialog = ProgressDialog.show(Myactividad, null, null, false, true);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.progressnew);
            progressDialog.setCancelable(false);
            pDialog = progressDialog;
        }else{
            pDialog = new ProgressDialog(Myactividad);
        }


        final ProgressDialog pDialog2       = pDialog;

        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, AUrl,new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {

                try {if(showdialog){pDialog2.dismiss();}}catch(Exception e){}
                // rQueue is the queue created for this upload at the end of the method.
                rQueue.getCache().clear();
                JSONObject obj;
                try {
                    // Any JSON body goes to onResponse without a "success" check. A body that is
                    // not JSON only prints a stack trace.
                    obj = new JSONObject(new String(response.data));
                    OnListener.onResponse(obj,returnAction);
                } catch (JSONException e) {e.printStackTrace();}

            }} ,new Response.ErrorListener()
        {@Override
        public void onErrorResponse(VolleyError error)
        {
            try {if(showdialog){pDialog2.dismiss();}}catch(Exception e){}

            JSONObject obj;
            String decription = "xxx";
            NetworkResponse networkResponse = error.networkResponse;

            // Errors that are not a ServerError, or that carry no response, are only logged: no
            // alert and no callback.
            if (error instanceof ServerError && networkResponse != null) {



                // A 500 follows the same 403 check as REQUEST, then alerts with the nested message
                // and calls no listener.
                if (networkResponse.statusCode == 500) {

                    try {
                        final String jsonString = new String(networkResponse.data);
                        JSONObject objerror = new JSONObject(jsonString);

                        String error2 = "";
                        try {
                            String postexto = objerror.optString("error");
                            if (postexto.length() > 0) {
                                JSONObject errorN = new JSONObject(postexto);
                                error2 = errorN.optString("code");
                            } else {
                                error2 = "xxx";
                            }
                        } catch (Exception e) {
                        }
                        if (error2.equals("403")) {
                            String error3 = "";
                            try {
                                String postexto = objerror.optString("error");
                                if (postexto.length() > 0) {
                                    JSONObject errorN = new JSONObject(postexto);
                                    error3 = errorN.optString("message");
                                }
                            } catch (Exception e) {
                            }
                            Alertas.ErrrorLOGIN(Myactividad,IDIO.Traduce(R.string.ERROR),error3,false);
                            return;
                        }

                        // error ERROR 500
                        try {
                            String postexto = objerror.optString("error");
                            if (postexto.length() > 0) {
                                JSONObject errorN = new JSONObject(postexto);
                                decription = errorN.optString("message");
                            } else {
                                decription = "xxx";
                            }
                        } catch (Exception e) {
                            // A nested parse failure leaves an empty message instead of "xxx".
                            decription = "";
                        }

                        if (ShowAlert) {
                            Alertas.Errror(Myactividad, IDIO.Traduce(R.string.ERROR), decription, false);
                        }
                        return;

                    } catch (JSONException e2) {
                        try {if(showdialog){pDialog2.dismiss();}}catch(Exception e){}
                        if (ShowAlert) {
                            Alertas.Errror(Myactividad, IDIO.Traduce(R.string.ERROR), IDIO.Traduce(R.string.NOSEAGREGOARCHIVO), false);
                        }
                    }
                }else{
                    // Any other ServerError status always calls onERROR with the original action.
                    // If the body does not parse, an empty JSONObject is sent instead of null.
                    try {
                        String jsonString = new String(networkResponse.data);
                        obj = new JSONObject(jsonString);
                        OnListener.onERROR(obj,returnAction);
                    }catch (JSONException e){
                        OnListener.onERROR(new JSONObject(),returnAction);
                        e.printStackTrace();
                    }

                }

            }else{Log.e("xxfile null","super fallo");}
        }})
        {
            @Override
            public Map<String, String> getParams() {return params;}

            @Override
            public Map<String, String> getHeaders() {
                return httpheaders;
            }

            @Override
            public Map<String, DataPart> getByteData() {

                Map<String, DataPart> params_ = new HashMap<>();
                long imagename = System.currentTimeMillis();
                String keyname = "File";
                // Action CERTIFICADO sends the file under the part name "archivo"; every other action
                // uses "File".
                if(returnAction==Constants.CERTIFICADO) keyname = "archivo";

                // img takes priority, so file is read only when no bitmap is given.
                if (img != null){
                    params_.put(keyname, new DataPart(nombrearchivo,getFileDataFromDrawable(img),Tipo));
                }else{

                    params_.put(keyname, new DataPart(nombrearchivo,readBytesFromFile(file),Tipo));
                }


                return params_;
            }
        };

        //adding the request to volley
        volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(90000,0,1f));
        // rQueue is set before the request is added, so the success handler above sees this queue.
        rQueue = cola();
        rQueue.add(volleyMultipartRequest);
    }

}
