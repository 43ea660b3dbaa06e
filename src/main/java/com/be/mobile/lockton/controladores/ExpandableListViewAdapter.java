/*
 * Feeds an ExpandableListView with month groups and message children, both held as JSONObjects.
 * Groups come from listDataGroup by position. Each group's children come from listDataChild,
 * looked up with that same group object, so every group in the list needs a key in the map.
 * getGroupView and getChildView inflate a row only when no recycled view is passed, then rebind
 * its text and styling from the JSON each time. Ids are plain positions and hasStableIds reports
 * false, matching that.
 */
package com.be.mobile.lockton.controladores;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.be.mobile.lockton.Framework.Constants;
import com.be.mobile.lockton.Framework.Utils;
import com.be.mobile.lockton.R;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpandableListViewAdapter extends BaseExpandableListAdapter {

    public Context context;
    public List<JSONObject> listDataGroup;
    /**
     * Keyed by the group objects themselves; getChild and getChildrenCount first fetch the group
     * from listDataGroup by position and then use it as the key.
     */
    public HashMap<JSONObject, List<JSONObject>> listDataChild;
    /**
     * Passed on to the Utils styling calls; context is used only to reach the inflater.
     */
    public Activity act;

    public ExpandableListViewAdapter(Context context,
                                     List<JSONObject> listDataGroup, HashMap<JSONObject, List<JSONObject>> listDataChild,Activity act) {
        super();
        this.context = context;
        this.listDataGroup = listDataGroup;
        this.listDataChild = listDataChild;
        this.act=act;

    }


    public Object getChild(int groupPosition, int childPosition) {
        return listDataChild.get(listDataGroup.get(groupPosition)).get(childPosition);

    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        JSONObject child = (JSONObject) getChild(groupPosition, childPosition);

        // A row is inflated only when the list has no view to recycle; a reused view still shows
        // the previous child until the try block below overwrites it.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_row_child, null);
        }

        TextView Titulo = convertView
                .findViewById(R.id.TV_titulo);
        TextView Texto = convertView
                .findViewById(R.id.TV_texto);

        TextView Fecha = convertView
                .findViewById(R.id.TV_fecha);

        LinearLayout LL_BOLA = convertView
                .findViewById(R.id.LL_BOLA);
        LinearLayout LB_BORDE = convertView
                .findViewById(R.id.LL_borde);

        // Keys are read in the order mensaje, titulo, fecha, leida. A missing key throws at that
        // point, so the later fields keep what the reused view last showed, and the exception is
        // only printed.
        try {
            Texto.setText(child.getString("mensaje"));
            Titulo.setText(child.getString("titulo"));
            Fecha.setText(child.getString("fecha"));
            // Both branches set visibility and colors because rows are reused. A read child hides
            // the dot and grays both the dot and the border; an unread one shows the dot and tints
            // both with Constants.CPRIMARIO.
            if(child.getBoolean("leida")) {
                LL_BOLA.setVisibility(View.INVISIBLE);;
                Utils.personalizaGris(LB_BORDE, null, act);
                Utils.personalizaGris(LL_BOLA, null, act);

            }
            else {
                LL_BOLA.setVisibility(View.VISIBLE);
                Utils.personaliza(LB_BORDE, null, act, Constants.CPRIMARIO);
                Utils.personaliza(LL_BOLA, null, act, Constants.CPRIMARIO);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return convertView;
    }

    public int getChildrenCount(int groupPosition) {
        return listDataChild.get(listDataGroup.get(groupPosition)).size();
    }

    public Object getGroup(int groupPosition) {
        return listDataGroup.get(groupPosition);

    }

    public int getGroupCount() {
        return listDataGroup.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        JSONObject group = (JSONObject) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_row_group, null);
        }
        TextView G_TXtitulo = convertView
                .findViewById(R.id.textViewGroup);
        LinearLayout LL_BOX = convertView
                .findViewById(R.id.LL_borde);
        // Styling runs on every bind before the JSON is read, so it still applies when a key is
        // missing.
        Utils.personaliza(LL_BOX, null, null, act,Constants.CPRIMARIO);
        LinearLayout LL_abajo = convertView
                .findViewById(R.id.LL_abajo);
        Utils.personaliza(LL_abajo, null, null, act,Constants.CPRIMARIO);

        try {
            // The title is mes and anio joined by one space: mes Marzo with anio 2021 gives Marzo
            // 2021.
            G_TXtitulo.setText(group.getString("mes")+" "+group.getString("anio"));
            // Only the exact string 1 shows the bottom strip; any other string hides it with GONE,
            // so it takes no space.
            if(group.getString("abajo").equals("1")) {
                LL_abajo.setVisibility(View.VISIBLE);
            }
            else {
                LL_abajo.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    public boolean hasStableIds() {
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
