package com.be.mobile.lockton;

import android.app.Activity;

import com.be.mobile.lockton.Framework.fileManajer;

import java.io.File;

/**
 * Deletes the files the app saved under its "systemloc" folder (logout, account deactivation,
 * resync). The folders stay, so the screens that made them can still write into them.
 */
public class killerfiles {

    public void kill(Activity activity) {
        borrar(new fileManajer(activity, null).SUPERRUTA("", true));
    }

    private void borrar(File carpeta) {
        // Null when the path is not a folder or cannot be listed; then nothing is deleted.
        File[] archivos = carpeta.listFiles();
        if (archivos == null) {
            return;
        }
        for (File archivo : archivos) {
            if (archivo.isDirectory()) {
                borrar(archivo);
            } else {
                // A file that cannot be deleted stays; the walk goes on.
                archivo.delete();
            }
        }
    }
}
