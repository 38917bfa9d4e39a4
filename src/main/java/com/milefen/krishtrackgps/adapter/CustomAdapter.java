/*
 * Binds a list of device models to a spinner, showing each model's getDname text. The closed
 * spinner reuses the superclass TextView, restyled black and padded. Dropdown rows are inflated
 * from the spinnerwhite layout.
 */
package com.milefen.krishtrackgps.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.milefen.krishtrackgps.R;
import com.milefen.krishtrackgps.model.ModelClassDeviceNameAll;

import java.util.List;

public class CustomAdapter extends ArrayAdapter<ModelClassDeviceNameAll> {
  private Context context;
  private List<ModelClassDeviceNameAll> data;
  LayoutInflater inflater;

  public CustomAdapter(Context context, int resource, List<ModelClassDeviceNameAll> objects) {
    super(context, resource, objects);
    this.context = context;
    this.data = objects;
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }


  // Row View
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }


    // selected row view
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast requires the resource given to the constructor to be a TextView. The text set
        // here replaces the superclass's toString-based label.
        TextView textView = (TextView) super.getView(position, convertView, parent);
        textView.setMaxWidth(110);
        textView.setPadding(0, 5, 0, 5);
        textView.setTextColor(Color.parseColor("#000000"));
        textView.setText(data.get(position).getDname());
        return textView;
    }



    public View getCustomView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call, and convertView is not reused.
        View row = inflater.inflate(R.layout.spinnerwhite, parent, false);
        String name = data.get(position).getDname();
        TextView tx = row.findViewById(R.id.spinnerTarget);
        tx.setText(name);
        return row;
    }


}
