/*
 * Renders Comment items into R.layout.list_element rows for a card's content list, and lets a tap
 * on a row's icon remove that comment from the adapter.
 */
package com.be.mobile.lockton.pojo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.be.mobile.lockton.R;
import com.ramotion.expandingcollection.ECCardContentListItemAdapter;

import java.util.List;

@SuppressLint({"SetTextI18n", "InflateParams"})
public class CommentArrayAdapter extends ECCardContentListItemAdapter<Comment> {


    public CommentArrayAdapter(@NonNull Context context,  @NonNull List<Comment> objects) {
        super(context, R.layout.list_element, objects);
    }

    @NonNull
    @Override
    public View getView(int position,  @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are looked up once per inflated row and cached in the tag as a ViewHolder, so a
        // recycled row reuses those lookups.
        if (convertView == null) {
            convertView = LayoutInflater
                    .from(getContext())
                    .inflate(R.layout.list_element, null);
            viewHolder = new ViewHolder();
            viewHolder.date = convertView.findViewById(R.id.firstLineDate);
            viewHolder.line1 = convertView.findViewById(R.id.firstLine);
            viewHolder.line2 = convertView.findViewById(R.id.secondLine);
            viewHolder.icon = convertView.findViewById(R.id.icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final Comment objectItem = getItem(position);
        if (objectItem != null) {
            // The name gets a trailing colon, so it reads as a label before the text on the second
            // line.
            viewHolder.line1.setText(objectItem.getCommentPersonName() + ":");
            viewHolder.line2.setText(objectItem.getCommentText());
            viewHolder.date.setText(objectItem.getCommentDate());
            viewHolder.icon.setImageResource(objectItem.getCommentPersonPictureRes());
        }
        // The listener is set again on every bind, so a recycled row removes its current item and
        // not the one it first showed. The list is refreshed after the removal.
        viewHolder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                remove(objectItem);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    // Holds the four views of one row so getView does not have to search for them again.
    static class ViewHolder {
        public TextView date;
        public TextView line1;
        public TextView line2;
        public ImageView icon;
    }
}
