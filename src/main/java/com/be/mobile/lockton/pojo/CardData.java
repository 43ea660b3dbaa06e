/*
 * Holds one card of the expanding card collection: head title, description, URL, module number, an
 * image description as a JSONObject and a list of Comment items. Callers fill it through setters,
 * and the three overridden getters serve the ECCardData interface.
 */
package com.be.mobile.lockton.pojo;

import com.ramotion.expandingcollection.ECCardData;

import java.util.List;
import java.util.Random;

import org.json.JSONObject;

@SuppressWarnings("ALL")
public class CardData implements ECCardData<Comment> {

    /**
     * Filled only by direct field access; no setter here sets it, so getHeadBackgroundResource
     * returns null unless a caller assigns it.
     */
    public Integer headBackgroundResource;

    public String idreal;
    public String headTitle;
    public String URL;
    public String descripcion;
    public Integer mainBackgroundResource;
    public Integer personPictureResource;
    public String personName;
    public String personMessage;
    public int personViewsCount;
    public int personLikesCount;
    public int personCommentsCount;
    public JSONObject imagen;

    public List<Comment> listItems;
    /**
     * Module number read through getModulo; link cards built in HomeDataset use 100.
     */
    public int modulo;

    public CardData() {
        Random r = new Random();
        // nextInt(950) gives 0 to 949, so views fall in 50 to 999. Likewise, comments fall in 35
        // to 204 and likes in 10 to 1009, with new values drawn for every card.
        this.personViewsCount = r.nextInt(1000 - 50) + 50;
        this.personCommentsCount = r.nextInt(205 - 35) + 35;
        this.personLikesCount = r.nextInt(1010 - 10) + 10;
    }

    public String getHeadDESC() {
        return descripcion;
    }

    public String getHeadURL() {
        return URL;
    }
    public int getModulo() {
        return modulo;
    }
    public JSONObject getImagenx() {
        return imagen;
    }
    public void setHeadDESC(String headDESC) {
        this.descripcion = headDESC;
    }
    public void setModulo(int modulo) {
        this.modulo = modulo;
    }
    public void setHeadURL(String headURL) {
        this.URL = headURL;
    }
    public void setImagen(JSONObject headimagen) {
        this.imagen = headimagen;
    }
    public void setIdreal(String idreal) {
        this.idreal = idreal;
    }

    public void setHeadTitle(String headTitle) {
        this.headTitle = headTitle;
    }
    @Override
    public Integer getHeadBackgroundResource() {
        return  headBackgroundResource;
    }




    public String getHeadTitle() {
        return headTitle;
    }



    @Override
    public Integer getMainBackgroundResource() {
        return mainBackgroundResource;
    }



    @Override
    public List<Comment> getListItems() {
        return listItems;
    }


    public void setListItems(List<Comment> listItems) {
        this.listItems = listItems;
    }


}
