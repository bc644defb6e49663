/*
 * Shows a list of notification labels, one string from values per row, each with a remove icon.
 * Tapping the icon passes only the row position to OnNotificationRemoveClick, so the caller maps
 * it back to its own data such as the parallel notif_id list. Each row is inflated once, and its
 * text and icon views are cached in a ViewHolder stored as the view's tag, so a reused row is only
 * rebound.
 */
package com.soltavia.simplenotes;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterEditNotifListView extends ArrayAdapter<String> {
    private final Activity context;
    OnNotificationRemoveClick onrc;
    private ArrayList<String> values;
    private ArrayList<Integer> notif_id;

    public AdapterEditNotifListView(OnNotificationRemoveClick onrc, Activity context, ArrayList<Integer> notif_id, ArrayList<String> values) {
        super(context, R.layout.layout_edit_notif_list_view, values);
        this.onrc = onrc;
        this.context = context;
        this.notif_id = notif_id;
        this.values = values;
    }

    /**
     * The item count is returned as the number of view types, and getItemViewType returns the
     * position, so every row has a type of its own and a recycled view is only handed back for the
     * same position.
     */
    @Override
    public int getViewTypeCount () {
        return getCount();
    }

    @Override
    public int getCount () {
        return values.size();
    }

    @Override
    public View getView (final int position, View convertView, ViewGroup parent){
        ViewHolder holder = null;

        if (convertView == null)
        {
            holder = new ViewHolder();
            LayoutInflater l=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = l.inflate(R.layout.layout_edit_notif_list_view,null,true);


            holder.tv_value = convertView.findViewById(R.id.enlv_tv_value);
            holder.iv_view = convertView.findViewById(R.id.enlv_iv_remove);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_value.setText(values.get(position));

        // The listener is set again on every bind, so the position it captures always belongs to
        // the row now shown.
        holder.iv_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onrc.onNotifRemoveClick(position);
            }
        });

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    private class ViewHolder{
        private TextView tv_value;
        private ImageView iv_view;
    }
}
