// Stand-in for the expanding collection list adapter: the ArrayAdapter of the list under a card's head.
package com.ramotion.expandingcollection;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class ECCardContentListItemAdapter<T> extends ArrayAdapter<T> {

    public ECCardContentListItemAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }
}
