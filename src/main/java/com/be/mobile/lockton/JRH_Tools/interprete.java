/*
 * Reads values one level down from a JSONObject whose field Base holds another JSON object, stored
 * either as an object or as JSON text.
 */
package com.be.mobile.lockton.JRH_Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class interprete {

    public JSONObject J_objeto;

    public interprete(JSONObject JsonRecibido){this.J_objeto=JsonRecibido;}

    public String getResult(String Base, String Sublevel)
    {
        String Result = "";
        try {
            // optString gives "" for a missing Base, which returns "xxx". A missing Sublevel,
            // unparsable text or a null J_objeto returns "".
            String CERO = J_objeto.optString(Base);
            if(CERO.length()>0) {
                JSONObject json1 = new JSONObject(CERO);
                Result= json1.optString(Sublevel);
            }else{Result="xxx";}
        }catch(Exception g) { }
        return Result;
    }
    /**
     * Sublevel is a comma-separated key list, so "a,b" returns the values of a and b in that
     * order. An empty Base gives null, and bad JSON throws.
     */
    public String[] getResultMasive(String Base, String Sublevel) throws JSONException {
        String[] Result =null;
        String CERO = J_objeto.optString(Base);
        if(CERO.length()>0) {
            JSONObject json1 = new JSONObject(CERO);
            String Pieces[]=Sublevel.split(",");
            Result = new String[Pieces.length];
            for (int s = 0; s <= (Pieces.length - 1); s++) {
                String Info = Pieces[s];
                Result[s] = json1.optString(Info);
            }

        }

        return Result;
    }
}
