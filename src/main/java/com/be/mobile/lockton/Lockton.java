/*
 * Application subclass that initializes Firebase when the process starts and holds a few public
 * app-wide fields.
 */
package com.be.mobile.lockton;

import android.app.Application;

import com.google.firebase.FirebaseApp;

public class Lockton extends  Application  {



    public String someVariable;

    public boolean APPnotification=false;
    public boolean APP_login_fuera=false;


    public int helper_like_com=0;



    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);

    }
}
