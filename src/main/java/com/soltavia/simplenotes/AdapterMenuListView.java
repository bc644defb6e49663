/*
 * Shows a menu as one text row per string in values. A tap anywhere on a row's container reports
 * its position to OnMenuItemClick. Each row is inflated once, and its text and container views are
 * cached in a ViewHolder kept as the view's tag, then rebound for each position.
 */
package com.soltavia.simplenotes;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterMenuListView extends ArrayAdapter<String> {
    private final Activity context;
    private ArrayList<String> values;
    private OnMenuItemClick omic;

    public AdapterMenuListView(OnMenuItemClick omic, Activity context, ArrayList<String> values) {
        super(context, R.layout.layout_menu_list_view, values);
        this.omic = omic;
        this.context = context;
        this.values = values;
    }

    /**
     * Paired with getItemViewType returning the position, this gives every row its own view type,
     * so recycled views are never shared between positions.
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
        ViewHolder holder;

        if (convertView == null)
        {
            holder = new ViewHolder();
            LayoutInflater l=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = l.inflate(R.layout.layout_menu_list_view,null,true);


            holder.tv_value = convertView.findViewById(R.id.tv_menu_list);
            holder.rl_view = convertView.findViewById(R.id.rl_menu_list);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_value.setText(values.get(position));

        // A fresh listener on each bind keeps the captured position in step with the item
        // displayed.
        holder.rl_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                omic.onMenuClick(position);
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
        private RelativeLayout rl_view;
    }
}
