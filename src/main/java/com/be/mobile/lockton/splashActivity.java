/*
 * Opens the app and decides where to go next. It runs the database updater, creates a
 * high-importance notification channel on Android 8.0 and later, and clears the cache directory.
 * locotoninit then checks the stored session: a user who has accepted the terms sees two chained
 * animations whose end opens the main screen, while every other case clears the session and goes
 * to the login screen. On either route the notification extras that launched this activity, if
 * any, are copied onto the next intent and the splash finishes itself.
 */
package com.be.mobile.lockton;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.be.mobile.lockton.Conections.InternetResources;
import com.be.mobile.lockton.DataBase.DataBase;
import com.be.mobile.lockton.Framework.UserLog;

import java.io.File;

import org.json.JSONObject;

/**
 * Both listener callbacks are empty, so any reply to the request GOLOGIN starts is dropped;
 * navigation does not wait for it.
 */
public class splashActivity extends AppCompatActivity implements InternetResources.OnListener {


    public static int SPLASH_TIME_OUT = 200;
    public UserLog UL ;
    /**
     * Extras of the launching intent, null when there are none; both navigation methods check for
     * null before copying notification fields from it.
     */
    public Bundle bundle;
    public Activity actividad;
    public ImageView IV_ima;
    public LinearLayout LL_LINEA;
    //SERVICIOS WEB.
    public InternetResources IRRR;
    public AlphaAnimation animation1,animation2;

    @Override
    public void onCreate(Bundle saveInstanceState)
    {
        // Lets the system wallpaper show behind this window wherever the layout is transparent.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER,WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
        super.onCreate(saveInstanceState);
        //setting the view to our xml file
        setContentView(R.layout.activity_splash);
        actividad= this;

        DataBase DBBS=new DataBase(actividad);
        //INICIAR BASEDATOS.
        DBBS.updater();
        //fin de las incializacion de base de datos.

        bundle =getIntent().getExtras();

        // Notification channels exist only from API 26. Creating a channel whose id already exists
        // updates it rather than adding another, so repeating this on every launch does not pile
        // up channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager notificationManager = ((NotificationManager) getSystemService(getApplicationContext().NOTIFICATION_SERVICE));
            String id = getString(R.string.default_notification_channel_id);
            String name = getString(R.string.default_notification_channel_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            // Configure the notification channel.
            mChannel.setDescription("Canal de notificaciones para bemobile");
            mChannel.setShowBadge(true);
            mChannel.canShowBadge();
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});
            notificationManager.createNotificationChannel(mChannel);
        }


        deleteCache(actividad);

        UL =new UserLog(getApplicationContext());
        locotoninit();
    }





    /**
     * Swallows any exception from the walk, so a cache that cannot be cleared does not stop
     * start-up. deleteDir also removes the cache directory itself.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works depth-first, because File.delete fails on a directory that still has entries. The
     * first child that cannot be removed stops the walk and returns false, leaving the rest in
     * place. A null or non-existent path also returns false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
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
     * Any stored user id other than "0" counts as signed in. Of those, only get_AceptoTerminos()
     * == 1 takes the animated route and returns early; otherwise the session is cleared and
     * control falls through to GOLOGIN, as it does for id "0".
     */
    private void locotoninit(){

        if(!UL.GetIdUser().equals("0")) {
            if (UL.get_AceptoTerminos() == 1) {
                animatorx();
                return;}
            else
                UL.kill_session();

        }
        GOLOGIN(bundle);

    }


    /**
     * Chains two 1000 ms animations. The end of animation1 on IV_ima reveals LL_LINEA and starts
     * animation2, and the end of animation2 calls GOLOCKTON, so the main screen opens about two
     * seconds after this starts. setFillAfter keeps each view in its final animated state.
     */
    private void animatorx(){
        IV_ima=findViewById(R.id.IV_ima);
        LL_LINEA=findViewById(R.id.LL_LINEA);

        animation1 = new AlphaAnimation(1f, 1f);
        animation1.setDuration(1000);
        animation1.setFillAfter(true);
        IV_ima.startAnimation(animation1);

        animation2 = new AlphaAnimation(0f, 0f);
        animation2.setDuration(1000);
        animation2.setFillAfter(true);


        animation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                IV_ima.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                LL_LINEA.setVisibility(View.VISIBLE);
                LL_LINEA.startAnimation(animation2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        animation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                GOLOCKTON(bundle);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }



    /**
     * FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing instance of the target in
     * the task. Title and message are copied even when absent; id, type and section only when
     * non-empty. The url is passed under the new key "urlnoti". An exception while copying is
     * logged, and navigation still goes ahead.
     */
    private void GOLOCKTON(Bundle extras) {
        Intent intent = new Intent(getApplicationContext(), LocktonActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if(extras!=null){
        try {
            String seccion=extras.getString("seccion");
            String idnoti=extras.getString("idNotificacion");
            String tipo=extras.getString("tipo");

            intent.putExtra("titulo",extras.getString("titulo"));
            intent.putExtra("mensaje",extras.getString("mensaje"));

            if(idnoti!=null){
                if(!idnoti.equals("")){
                    intent.putExtra("idNotificacion",extras.getString("idNotificacion"));
                }
            }

            if(tipo!=null){
                if(!tipo.equals("")){
                    intent.putExtra("tipo",extras.getString("tipo"));
                }
            }

            if(seccion!=null){
                if(!seccion.equals("")){
                    intent.putExtra("seccion", seccion);
                }
            }

            String dat=extras.getString("url");
            if(dat!=null){
                if(!dat.equals("")){
                    intent.putExtra("urlnoti",dat);
                }
            }


        }catch (Exception eq){Log.e("error url2","___"+eq);}
        }
        startActivity(intent);
        finish();

    }

    /**
     * A non-empty notification id is passed with "true" to FB.NOTIFICACION_VISTA before the login
     * screen opens. When the id is absent, the exception from equals ends in the empty catch and
     * login still opens.
     */
    private void GOLOGIN(Bundle extras) {
        if(extras!=null){
            try {
                String idnoti = extras.getString("idNotificacion");
                if (!idnoti.equals("")) {
                    InternetResources resources = new InternetResources(actividad, this);
                    FireBase FB = new FireBase(actividad, resources);
                    FB.NOTIFICACION_VISTA(idnoti, "true");
                }
            }catch (Exception cx){}
        }

            // The session is cleared here even when locotoninit already did so, so every route to
            // the login screen starts without a session.
            UL.kill_session();
            Intent intent = new Intent(getApplicationContext(), LoginPrefijoActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Unlike GOLOCKTON, the url keeps its key "url", any non-null value is copied even if
            // empty, and idNotificacion is put in every case, null included.
            if(extras!=null){

                String ti=extras.getString("tipo");
                String ur=extras.getString("url");
                String tituloo=extras.getString("titulo");
                String mensajec=extras.getString("mensaje");

                if(ti!=null)
                    intent.putExtra("tipo",ti);
                if(ur!=null)
                    intent.putExtra("url",ur);
                if(tituloo!=null)
                    intent.putExtra("titulo",tituloo);
                if(mensajec!=null)
                    intent.putExtra("mensaje",mensajec);
                intent.putExtra("idNotificacion",extras.getString("idNotificacion"));
            }
            startActivity(intent);
            finish();

    }

    @Override
    public void onERROR(JSONObject RESPONSE,int CODE) {

    }

    @Override
    public void onResponse(JSONObject jsonObject, int Code) {

    }
}
