/*
 * Renders the home list of notes. Each row reads the title, description, date and notification-id
 * lists at the same position, so every list must have at least as many entries as values, whose
 * size drives getCount. The adapter-wide isCompleted flag strikes the text through and swaps the
 * icons on all rows, and it is passed back with the position when a check icon is tapped. The
 * isTasklist flag decides whether check icons show at all.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class AdapterHomeListView extends ArrayAdapter<String> {

    private final Activity context;
    private ArrayList<String> values;
    private ArrayList<String> values_desc;
    private ArrayList<Integer> values_rowid;
    private ArrayList<String> values_date;
    private ArrayList<String> values_date_edited;
    private ArrayList<String> values_date_created;
    private ArrayList<ArrayList<Integer>> values_notifs_id;
    OnItemClick oic;
    /**
     * This is public and is replaced with a new empty list whenever a row is inflated. Only the
     * icon branch at the end of getView reads it.
     */
    public ArrayList<Integer> alSelected;
    private final String sp_tasklist = "KEY_TASKLIST";
    private final String PrefName = "myNotesPref";

    /**
     * This holds for the whole adapter, not per row. When it is true, every row is struck through
     * and shows the done and muted-bell icons, and check taps report true.
     */
    private boolean isCompleted;
    /**
     * A value of 0 hides the check icon on every row. Any other value shows it.
     */
    private int isTasklist;

    public AdapterHomeListView(OnItemClick oic, Activity context, ArrayList<String> values,
                               ArrayList<String> values_desc, ArrayList<String> values_date, ArrayList<Integer> values_rowid, ArrayList<String> date_created, ArrayList<String> date_edited, ArrayList<ArrayList<Integer>> notifs_id, boolean isCompleted, int isTasklist) {
        super(context, R.layout.layout_home_list_view, values);
        this.oic = oic;
        this.context = context;
        this.values = values;
        this.values_desc = values_desc;
        this.values_date = values_date;
        this.values_rowid = values_rowid;
        this.values_date_edited = date_edited;
        this.values_date_created = date_created;
        this.values_notifs_id = notifs_id;

        this.isCompleted = isCompleted;
        this.isTasklist = isTasklist;
    }

    @Override
    public int getViewTypeCount() {
        return getCount();
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            // Resetting here means any entries put in alSelected by other code are lost as soon as
            // a new row is inflated.
            alSelected = new ArrayList<>();
            holder = new ViewHolder();
            LayoutInflater l = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = l.inflate(R.layout.layout_home_list_view, null, true);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // The child views are looked up on every bind rather than cached once at inflation, so the
        // holder always points at this convertView's own views.
        holder.iv_check = convertView.findViewById(R.id.hlv_iv_check);

        holder.tv_value = convertView.findViewById(R.id.hlv_tv_value);
        holder.tv_value_desc = convertView.findViewById(R.id.hlv_tv_value_desc);
        holder.tv_value_date = convertView.findViewById(R.id.hlv_tv_value_date);

        holder.ll_value = convertView.findViewById(R.id.hlv_ll_value);

        holder.iv_notifs_exist = convertView.findViewById(R.id.hlv_iv_notifs_exists);


        holder.tv_value.setText(values.get(position));
        holder.tv_value_desc.setText(values_desc.get(position));
        holder.tv_value_date.setText(values_date.get(position));

        // An empty string collapses its field with GONE, so the row keeps no blank space for it.
        // The else branches restore visibility on a reused row.
        if (values.get(position).equals(""))
            holder.tv_value.setVisibility(View.GONE);
        else
            holder.tv_value.setVisibility(View.VISIBLE);

        if (values_desc.get(position).equals(""))
            holder.tv_value_desc.setVisibility(View.GONE);
        else
            holder.tv_value_desc.setVisibility(View.VISIBLE);

        if (values_date.get(position).equals(""))
            holder.tv_value_date.setVisibility(View.GONE);
        else
            holder.tv_value_date.setVisibility(View.VISIBLE);

        if (isTasklist == 0)
            holder.iv_check.setVisibility(View.GONE);
        else
            holder.iv_check.setVisibility(View.VISIBLE);

        // Each entry is the list of notification ids for that note. A non-empty list shows the
        // bell icon and an empty one hides it.
        if (values_notifs_id.get(position).size() > 0) {
            holder.iv_notifs_exist.setVisibility(View.VISIBLE);
        } else {
            holder.iv_notifs_exist.setVisibility(View.GONE);
        }


        // The listener is rebound each time, so position and the adapter's isCompleted value match
        // the row now shown.
        holder.iv_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oic.onCheckClick(position,isCompleted);
            }
        });

        if (isCompleted) {
            // Strike-through is ORed into the paint flags, so any flags already on the view are
            // kept. The description and date flags are built from tv_value's flags.
            holder.tv_value.setPaintFlags(holder.tv_value.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.tv_value_desc.setPaintFlags(holder.tv_value.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.tv_value_date.setPaintFlags(holder.tv_value.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.iv_check.setImageResource(R.drawable.ic_round_yes);
            holder.iv_notifs_exist.setImageResource(R.drawable.baseline_notifications_off_black_18);
            int colorAccent = ContextCompat.getColor(getContext(), R.color.colorAccent);
            holder.iv_check.setColorFilter(colorAccent);
        }


        // When alSelected is empty, the icons set above stay as they are. Otherwise every row's
        // check icon becomes ic_check_no, tinted accent in a completed list and gray otherwise.
        if (alSelected.size() == 0) {
        } else {
            if (isCompleted) {
                holder.iv_check.setImageResource(R.drawable.ic_check_no);
                int colorAccent = ContextCompat.getColor(getContext(), R.color.colorAccent);
                holder.iv_check.setColorFilter(colorAccent);
            } else {
                holder.iv_check.setImageResource(R.drawable.ic_check_no);
                int gray = ContextCompat.getColor(getContext(), R.color.Gray);
                holder.iv_check.setColorFilter(gray);
            }
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    private class ViewHolder {
        private ImageView iv_check;
        private ImageView iv_notifs_exist;
        private LinearLayout ll_value;
        private TextView tv_value;
        private TextView tv_value_desc;
        private TextView tv_value_date;
    }
}
