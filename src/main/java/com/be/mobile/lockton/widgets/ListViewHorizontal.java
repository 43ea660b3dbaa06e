/*
 * Lays out all of a ListAdapter's views side by side in one horizontal LinearLayout inside a
 * HorizontalScrollView. setAdapter moves the DataSetObserver from the old adapter to the new one
 * and fills the row at once. Any later change or invalidation the adapter reports clears the row
 * and asks for every view again, passing null as convertView, so no view is reused.
 */
package com.be.mobile.lockton.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Horizontal list: the adapter's rows stand side by side in a row that scrolls sideways. The rows
 * are rebuilt each time the adapter reports a change.
 */
public class ListViewHorizontal extends HorizontalScrollView {

    /**
     * The scroll view's single child; rows are added here, never to this view itself.
     */
    private LinearLayout fila;
    private ListAdapter adaptador;
    private AdapterView.OnItemClickListener listener;
    private final DataSetObserver observador = new DataSetObserver() {
        @Override
        public void onChanged() {
            llenar();
        }

        @Override
        public void onInvalidated() {
            llenar();
        }
    };

    public ListViewHorizontal(Context context) {
        super(context);
        init();
    }

    public ListViewHorizontal(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ListViewHorizontal(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        fila = new LinearLayout(getContext());
        fila.setOrientation(LinearLayout.HORIZONTAL);
        addView(fila);
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregistering keeps a replaced adapter from refilling this row.
        if (adaptador != null) {
            adaptador.unregisterDataSetObserver(observador);
        }
        adaptador = adapter;
        if (adaptador != null) {
            adaptador.registerDataSetObserver(observador);
        }
        llenar();
    }

    public ListAdapter getAdapter() {
        return adaptador;
    }

    /**
     * A tap on a row calls the listener with its position; this view is no AdapterView, so the
     * listener's parent argument is null.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
    }

    private void llenar() {
        // Cleared first so a refill replaces the rows instead of adding to them; a null adapter
        // leaves the row empty.
        fila.removeAllViews();
        if (adaptador == null) {
            return;
        }
        for (int i = 0; i < adaptador.getCount(); i++) {
            final int position = i;
            final View row = adaptador.getView(i, null, fila);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The listener is read at tap time, so one set after filling still
                        // receives taps.
                        listener.onItemClick(null, row, position, adaptador.getItemId(position));
                    }
                }
            });
            fila.addView(row);
        }
    }
}
