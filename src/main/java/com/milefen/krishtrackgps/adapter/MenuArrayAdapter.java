/*
 * Shows each ModelClassSMSMsgList command's name in a gridview_row layout for a grid or list of
 * commands.
 */
package com.milefen.krishtrackgps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.milefen.krishtrackgps.R;
import com.milefen.krishtrackgps.model.ModelClassSMSMsgList;

import java.util.List;

public class MenuArrayAdapter extends ArrayAdapter<ModelClassSMSMsgList> {
    private final Context context;
    private final List<ModelClassSMSMsgList> commands;


    public MenuArrayAdapter(Context context, List<ModelClassSMSMsgList> objects) {
        super(context, R.layout.gridview_row, objects);
        this.context = context;
        this.commands = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.gridview_row, parent, false);

        TextView textView = rowView.findViewById(R.id.textViewgrid);
        textView.setText(commands.get(position).getCommandname());

        return rowView;
    }
}
