/*
 * Lists the destinations an item can be moved to. list_names supplies the row labels, and
 * list_ids, indexed by the same position, identifies each list. The row whose id equals
 * current_list_id is drawn in the accent color with its marker icon visible. A tap passes the
 * position to OnMoveToListItemClick, which resolves it against its own lists.
 */
package com.soltavia.simplenotes;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterMoveToListView extends ArrayAdapter<String> {
    private final Activity context;
    private ArrayList<Integer> list_ids;
    private ArrayList<String> list_names;
    /**
     * This is boxed from the int constructor argument so that equals can compare its value with
     * the Integer entries of list_ids, rather than comparing object identity.
     */
    private Integer current_list_id;
    OnMoveToListItemClick omtlic;

    public AdapterMoveToListView(Activity context, OnMoveToListItemClick omtlic, ArrayList<Integer> list_ids, ArrayList<String> list_names, int current_list_id) {
        super(context, R.layout.layout_move_to_list_view, list_names);
        this.context = context;
        this.omtlic = omtlic;
        this.list_ids = list_ids;
        this.list_names = list_names;
        this.current_list_id = current_list_id;
    }

    @Override
    public int getViewTypeCount () {
        return getCount();
    }

    @Override
    public int getCount () {
        return list_names.size();
    }

    @Override
    public View getView (final int position, View convertView, ViewGroup parent){
        ViewHolder holder;

        if (convertView == null)
        {
            holder = new ViewHolder();
            LayoutInflater l=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = l.inflate(R.layout.layout_move_to_list_view,null,true);


            holder.rl_view = convertView.findViewById(R.id.mtl_rl);
            holder.iv_view = convertView.findViewById(R.id.mtl_iv);
            holder.tv_value = convertView.findViewById(R.id.mtl_tv);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_value.setText(list_names.get(position));

        // For example, with list_ids 3, 7, 9 and current_list_id 7, only position 1 gets the
        // accent text and the visible marker.
        if (current_list_id.equals(list_ids.get(position))){
            holder.tv_value.setTextColor(context.getResources().getColor(R.color.colorAccent));
            holder.iv_view.setVisibility(View.VISIBLE);
        }
        else {
            // INVISIBLE rather than GONE keeps the marker's space, so labels line up across rows.
            // The text color is not reset here.
            holder.iv_view.setVisibility(View.INVISIBLE);
        }


        holder.rl_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                omtlic.onMoveToListClick(position);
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
        private ImageView iv_view;
    }
}
