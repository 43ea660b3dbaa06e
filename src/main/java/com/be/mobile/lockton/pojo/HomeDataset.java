package com.be.mobile.lockton.pojo;

import android.app.Activity;
import android.util.Log;

import com.be.mobile.lockton.R;
import com.ramotion.expandingcollection.ECCardData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the home cards from the JSON array stored under "nmenu" in the "LocktonUser" preferences.
 */
public class HomeDataset {

    public List<ECCardData> dataset;

    public HomeDataset(Activity act) {
        JSONArray JA=new JSONArray();
        try {
            // Missing preferences give "[]", and unparsable JSON keeps the empty array, so the
            // dataset stays empty.
            JA = new JSONArray(
                    act.getSharedPreferences("LocktonUser",
                            Activity.MODE_PRIVATE).getString("nmenu",
                            "[]"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        dataset = new ArrayList<>(JA.length());
        for (int i = 0; i < JA.length(); i++) {
            JSONObject JAE;
            try {
                JAE = JA.getJSONObject(i);
            } catch (JSONException e) {
                // an entry that is not an object stops the whole load
                e.printStackTrace();
                return;
            }
            try {
                // Each branch below fills and adds its own card and imagen object.
                CardData c = new CardData();
                JSONObject imagen = new JSONObject();

                // A local menu card is made only for "menux" entries whose moduloID is below 11
                // and not 6. For example, 5 passes while 6 and 11 do not. A missing key skips the
                // rest of the entry.
                if(JAE.getString("tipotimeline").equals("menux")&&JAE.getInt("moduloID")<11&& JAE.getInt("moduloID")!=6) {

                    imagen.put("imagenFinal", JAE.getInt("icono")); //aqui la foto cuando es local
                    imagen.put("imagenFinal_tipo", "local");//local sd
                    c.setHeadDESC(JAE.getString("descripcion")); //este es el mensaje principal que sale sobre la imagen
                    c.setModulo(JAE.getInt("moduloID"));
                    c.setImagen(imagen);
                    c.setHeadTitle(JAE.getString("nombre")); //este es el titilo grande de cada tarjeta
                    c.setListItems(prepareCommentsArray()); //comentarios se pasan como el ejemplo
                    c.setIdreal("0");  //id real de la transacion
                    dataset.add(c);
                }
                // An entry passing both tests adds a local card and a link card, module 100.
                if(JAE.has("enlaceID")) {
                    c = new CardData();
                    imagen = new JSONObject();

                    imagen.put("imagenFinal", JAE.getString("icono"));
                    imagen.put("imagenFinal_tipo", "SD");//local sd
                    c.setHeadDESC(JAE.getString("descripcion")); //este es el mensaje principal que sale sobre la imagen
                    c.setHeadURL(JAE.getString("url"));
                    c.setModulo(100);
                    c.setImagen(imagen);
                    c.setHeadTitle(JAE.getString("nombre")); //este es el titilo grande de cada tarjeta
                    c.setListItems(prepareCommentsArray()); //comentarios se pasan como el ejemplo
                    c.setIdreal("0");  //id real de la transacion
                    dataset.add(c);
                }

            } catch (JSONException e) {
                Log.e("xxxx fallo",e.toString());
                e.printStackTrace();
            }
        }
    }

    public List<ECCardData> getDataset() {
        return dataset;
    }

    /**
     * Returns both sample comments in random order.
     */
    private List<Comment> prepareCommentsArray() {  //aqui se injecta cualquier array para aumentar la lista look comment
        Random r = new Random();
        List<Comment> list = new ArrayList<>();

        Comment[] comments = {
                new Comment(R.drawable.ic_alerta, "Lena Ortiz", "When the sensor experiments for deep space, all mermaids accelerate mysterious, vital moons.", "jan 12, 2014"),
                new Comment(R.drawable.ic_amarillo, "Tomas Reyes", "Friendship at the bridge that is when quirky green people yell.", "dec 24, 1989")
        };

        list.addAll(Arrays.asList(comments));
        Collections.shuffle(list);
        // subList needs at least two comments and returns a view backed by the shuffled list.
        return list.subList(0, 2);
    }
}
