package com.be.mobile.lockton.idioma;

import android.app.Dialog;
import android.view.View;

import com.be.mobile.lockton.widgets.LabelView;

import java.util.HashMap;

/**
 * Helpers of the language dialog (idiomas).
 */
public class idiomasAyuda {

    /**
     * A header map holding the one header given.
     */
    public static HashMap<String, String> headerUnico(String nombre, String valor) {
        // A new map on each call, so the caller may add further headers to it.
        HashMap<String, String> header = new HashMap<String, String>();
        header.put(nombre, valor);
        return header;
    }

    /**
     * Sets the dialog's title label to the translated string and returns the dialog's view of the
     * given id.
     */
    public static View tituloYVista(idiomas idioma, int texto, LabelView titulo, Dialog dialog, int id) {
        titulo.setText(idioma.Traduce(texto));
        // Null when the dialog's layout has no view with this id.
        return dialog.findViewById(id);
    }
}
