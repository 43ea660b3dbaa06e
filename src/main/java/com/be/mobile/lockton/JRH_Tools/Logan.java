/*
 * Sends each message to Android's Log at the level fixed in the constructor; show_console starts
 * true, and setting it to false silences every message.
 */
package com.be.mobile.lockton.JRH_Tools;

import android.util.Log;

import com.be.mobile.lockton.enums.TypeLogan;

public class Logan {

    public TypeLogan TL;
    public boolean show_console;

    public Logan(TypeLogan _TL){
        this.TL =_TL;
        this.show_console=true;
    }

    public void MSG(String TAG,String MENSAJE)
    {
        if(this.show_console) {
            // A TL of null, or of any value other than these four, logs nothing.
            if (this.TL == TypeLogan.ERROR) {
                Log.e(TAG, MENSAJE);
            } else if (this.TL == TypeLogan.INFO) {
                Log.i(TAG, MENSAJE);
            } else if (this.TL == TypeLogan.VERBOSE) {
                Log.v(TAG, MENSAJE);
            } else if (this.TL == TypeLogan.DEBUG) {
                Log.d(TAG, MENSAJE);
            }
        }
    }

}
