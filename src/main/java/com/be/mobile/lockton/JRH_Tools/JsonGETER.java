/*
 * Reads typed values from the JSONObject set through setJson. Each getter returns a fallback
 * instead of throwing when the key is missing, the value has the wrong type, or no object has been
 * set yet.
 */
package com.be.mobile.lockton.JRH_Tools;

import org.json.JSONObject;

public class JsonGETER {

    public JSONObject MainJson;

    public JsonGETER(){

    }

    public String GETTER(String Etiqueta)
    {
        // The fallback is a single space rather than an empty string.
        String Valor=" ";
        try {
            Valor = MainJson.getString(Etiqueta);
        }catch(Exception l){/* no hacer nada */}
        return Valor;
    }

    public String GETTER(String Etiqueta,String DefaultValor)
    {
        String Valor=DefaultValor;
        try {
            Valor = MainJson.getString(Etiqueta);
        }catch(Exception l){/* no hacer nada */}
        return Valor;
    }
    public boolean GETTERB(String Etiqueta)
    {
        boolean Valor=false;
        try {
            Valor = MainJson.getBoolean(Etiqueta);
        }catch(Exception l){/* no hacer nada */}
        return Valor;
    }
    public int GETTERI(String Etiqueta)
    {
        // Failures give 0 here and false in GETTERB, so they cannot be told apart from stored
        // zeros or false.
        int Valor=0;
        try {
            Valor = MainJson.getInt(Etiqueta);
        }catch(Exception l){/* no hacer nada */}
        return Valor;
    }

    public void setJson(JSONObject MainJson) {
        this.MainJson = MainJson;
    }
}
