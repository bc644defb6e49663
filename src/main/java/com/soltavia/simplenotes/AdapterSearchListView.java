/*
 * Renders search results, each a DataSearchList that pairs a matched item with the name of the
 * list holding it. A row shows the item's title, description and date plus the list name, hiding
 * any that are empty. It shows a bell when the item has notification ids, and it strikes the text
 * through when the item's isCompleted is 1. The count and row data come straight from
 * dataSearchLists, and no click listener is attached to the rows.
 */
package com.soltavia.simplenotes;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterSearchListView extends ArrayAdapter<String> {
    private ArrayList<DataSearchList> dataSearchLists;
    private Activity context;
    OnItemClick oic;
    private final String PrefName = "myNotesPref";

    public AdapterSearchListView(Activity context, ArrayList<DataSearchList> dataSearchLists) {
        // The superclass's own storage is not used for rows, because getCount and getView read
        // dataSearchLists directly.
        super(context, R.layout.layout_home_list_view, dataSearchLists.size());
        this.context = context;
        this.dataSearchLists = dataSearchLists;
    }

    @Override
    public int getViewTypeCount () {
        return getCount();
    }

    @Override
    public int getCount () {
        return dataSearchLists.size();
    }

    @Override
    public View getView (final int position, View convertView, ViewGroup parent){
        ViewHolder holder;

        if (convertView == null)
        {
            holder = new ViewHolder();
            LayoutInflater l=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = l.inflate(R.layout.layout_search_list_view,null,true);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // The views are found on every bind instead of being cached at inflation, so the holder
        // always refers to this convertView's children.
        holder.tv_title = convertView.findViewById(R.id.slv_tv_value);
        holder.tv_desc = convertView.findViewById(R.id.slv_tv_value_desc);
        holder.tv_date = convertView.findViewById(R.id.slv_tv_value_date);
        holder.tv_listname = convertView.findViewById(R.id.slv_tv_value_listname);

        holder.iv_notifs_exist = convertView.findViewById(R.id.slv_iv_notifs_exists);


        holder.tv_title.setText(dataSearchLists.get(position).item.title);
        holder.tv_desc.setText(dataSearchLists.get(position).item.description);
        holder.tv_date.setText(dataSearchLists.get(position).item.date);
        holder.tv_listname.setText(dataSearchLists.get(position).listName);

        // Each empty field is hidden with GONE so it takes no space. The else branches make the
        // field visible again when a row is reused.
        if (dataSearchLists.get(position).item.title.equals(""))
            holder.tv_title.setVisibility(View.GONE);
        else
            holder.tv_title.setVisibility(View.VISIBLE);

        if (dataSearchLists.get(position).item.description.equals(""))
            holder.tv_desc.setVisibility(View.GONE);
        else
            holder.tv_desc.setVisibility(View.VISIBLE);

        if (dataSearchLists.get(position).item.date.equals(""))
            holder.tv_date.setVisibility(View.GONE);
        else
            holder.tv_date.setVisibility(View.VISIBLE);

        if (dataSearchLists.get(position).listName.equals(""))
            holder.tv_listname.setVisibility(View.GONE);
        else
            holder.tv_listname.setVisibility(View.VISIBLE);

        // notifsId holds the item's notification ids. Any entry at all shows the bell.
        if (dataSearchLists.get(position).item.notifsId.size() > 0){
            holder.iv_notifs_exist.setVisibility(View.VISIBLE);
        } else {
            holder.iv_notifs_exist.setVisibility(View.GONE);
        }

        // Only a value of exactly 1 counts as completed. Strike-through is ORed into each field's
        // own existing flags, and the bell switches to the muted icon.
        if (dataSearchLists.get(position).item.isCompleted == 1) {
            holder.tv_title.setPaintFlags(holder.tv_title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.tv_desc.setPaintFlags(holder.tv_desc.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.tv_date.setPaintFlags(holder.tv_date.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.iv_notifs_exist.setImageResource(R.drawable.baseline_notifications_off_black_18);
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    private class ViewHolder{
        private TextView tv_title;
        private TextView tv_desc;
        private TextView tv_date;
        private TextView tv_listname;
        private ImageView iv_notifs_exist;
    }
}
