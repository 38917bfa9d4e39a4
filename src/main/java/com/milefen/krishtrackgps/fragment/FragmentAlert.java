/*
 * Shows locally stored push alerts in a searchable list and lets the user expand, locate, look up
 * an address for, or delete them. onCreateView opens the local data source and asks it to delete
 * alerts older than 30 days. It then loads the remaining alerts into one static list, which the
 * adapter receives as both its shown list and its filter source. Typing in the search box runs
 * RecordFilter, which swaps only the adapter's shown list. Clear-all and the per-row delete remove
 * alerts from the database first and then from the in-memory lists.
 */
package com.milefen.krishtrackgps.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.milefen.krishtrackgps.R;
import com.milefen.krishtrackgps.activity.HomeActivity;
import com.milefen.krishtrackgps.api.CustomHttpClient;
import com.milefen.krishtrackgps.model.FcmAlert;
import com.milefen.krishtrackgps.sqlite.GcmMessageDataSource;
import com.milefen.krishtrackgps.util.Apputils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentAlert extends BaseFragment {

    /**
     * Opened in onCreateView and used later by the clear-all dialog and the row delete handler;
     * each new view replaces it with a freshly opened source.
     */
    public static GcmMessageDataSource gcmMessageDataSource;
    static ListView listmsg;
    public static LazyAdapterAlert adaptermsg;
    public static LinearLayout linearLayout;
    private Button buttonclearall;
    private EditText edDD;
    /**
     * One list shared by every instance of this fragment; onCreateView clears and refills it, and
     * it goes to the adapter as both data and allItems, so the two start as the same object.
     */
    static LinkedList<FcmAlert> notificationListmsg = new LinkedList<>();


    /**
     * The cutoff handed to deleteAlert is formatted with this pattern; the US locale keeps the
     * digits independent of the device language.
     */
    private static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * Age limit for pruning: with 30, the cutoff is the current time moved back 30 days.
     */
    private int olderDeleteDays = 30;
    static AsyncTask<Void, Void, Void> mRegisterTask;

    private View rootView;
    private String TAG= "FragmentAlert";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragmentalert, container, false);
        Apputils.pagepos = 25;
        ((HomeActivity) getActivity()).textViewToolBarTitle.setText("Alert");
        listmsg = rootView.findViewById(R.id.msg);
        linearLayout = rootView.findViewById(R.id.line);
        buttonclearall = rootView.findViewById(R.id.buttonclearall);
        edDD = rootView.findViewById(R.id.edDD);
        Context ctx = getActivity();
        gcmMessageDataSource = new GcmMessageDataSource(ctx);
        gcmMessageDataSource.open();

        //The following code is used to delete messages older than olderDeleteDays
        Calendar newCal = Calendar.getInstance();

        // Calendar.add with a negative amount rolls back across month and year boundaries, so a
        // day early in a month lands in the previous month.
        newCal.add(Calendar.DATE, -olderDeleteDays);
        gcmMessageDataSource.deleteAlert(simpleDateFormat.format(
                newCal.getTime()));
        List<FcmAlert> gMessagesList = gcmMessageDataSource.getAlert("1000");
        // Clearing first matters because the list is static: without it, recreating the view would
        // append a second copy of every alert.
        notificationListmsg.clear();
        Log.e(TAG, "gMessagesList   "+gMessagesList);
        notificationListmsg.addAll(gMessagesList);

        // The same list is passed as items and allItems; filtering later replaces only the
        // adapter's data reference, so allItems keeps the full set.
        adaptermsg = new LazyAdapterAlert(getActivity(), notificationListmsg, notificationListmsg, "M");
        listmsg.setAdapter(adaptermsg);
        adaptermsg.notifyDataSetChanged();

        buttonclearall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearInbox();
            }
        });
        // Each keystroke refilters from the full list; emptying the box restores every alert.
        edDD.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                adaptermsg.getFilter().filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
        });
       return rootView;
    }
    /**
     * Asks for confirmation before wiping every stored alert; Cancel only closes the dialog.
     */
    private void clearInbox() {
        AlertDialog.Builder builderDialog = new AlertDialog.Builder(getActivity());
        builderDialog.setTitle("Clear Message!!!");
        builderDialog.setMessage("Are you sure want to clear all Messages?.");

        builderDialog.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Database rows are deleted first, then the shared list and the shown one
                        // (a filtered copy while a search is typed) are cleared so the adapter
                        // shows nothing without a reload.
                        gcmMessageDataSource.deleteallAlert();
                        notificationListmsg.clear();
                        adaptermsg.data.clear();
                        adaptermsg.notifyDataSetChanged();


                        dialog.dismiss();
                    }
                });

        builderDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builderDialog.show();
    }
    /**
     * Binds alerts to list_rownew rows. data is what is shown and may be a filtered copy, while
     * allItems is the full list the filter searches; the mode string decides whether the
     * long-press dialog offers delete.
     */
    public class LazyAdapterAlert extends BaseAdapter {
        private String adaptview;
        private String TAG = "LazyAdapterAlert";
        public LazyAdapterAlert(Context mContext, List<FcmAlert> items, List<FcmAlert> allItems, String mode) {
            this.activity = mContext;
            this.data = items;
            this.allItems = allItems;
            this.adaptview = mode;
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        List<FcmAlert> allItems;
        private Context activity;

        private LayoutInflater inflater = null;
        private List<FcmAlert> data;


        /**
         * Counts data, so the row count follows the current filter.
         */
        public int getCount() {
            return data.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, final ViewGroup parent)
        {
            // Rows are recycled, so every text, visibility and listener below is set again on each
            // bind, not only when the row is inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_rownew, null);
            }
            RelativeLayout rellay_listrow = convertView.findViewById(R.id.rellay_listrow);
            TextView titleTxt = convertView.findViewById(R.id.titleTxt);
            TextView devicetitleTxt = convertView.findViewById(R.id.devicetitleTxt);
            TextView datetitleTxt = convertView.findViewById(R.id.datetitleTxt);
            final TextView seemoreTV = convertView.findViewById(R.id.seemoreTxt);
            final TextView msgTV = convertView.findViewById(R.id.msgTxt);
            final TextView addressTxt = convertView.findViewById(R.id.addressTxt);
            final ImageView iv_address = convertView.findViewById(R.id.iv_address);
            ImageView imageView1 = convertView.findViewById(R.id.imageView1);
            ImageView imageViewmap = convertView.findViewById(R.id.iv_map);


            final FcmAlert gcmMessage = data.get(position);

            // Odd positions (1, 3, 5, ...) get the second selector, giving alternating backgrounds
            // by position in the current list.
            if (position % 2 == 1) {
                rellay_listrow.setBackgroundResource(R.drawable.list_selectortwo);
            } else {
                rellay_listrow.setBackgroundResource(R.drawable.list_selector);
            }
            // For a title of Overspeed and a hilight of 80 this shows Overspeed(80).
            titleTxt.setText(gcmMessage.getTitle() + "(" + gcmMessage.getHilight() + ")");

            devicetitleTxt.setText(gcmMessage.getDname());
            datetitleTxt.setText(gcmMessage.getDateTime());
            // The icon field is appended to a fixed base address; the info drawable shows while
            // the image loads.
            String url = "http://tracking.example/" + gcmMessage.getIcon();
            Glide.with(activity)
                    .load(url)
                    .placeholder(R.drawable.info)
                    .into(imageView1);
            // The message starts hidden on every bind, so a recycled row never keeps another
            // alert's expanded state.
            msgTV.setVisibility(View.GONE);
            msgTV.setText(gcmMessage.getMessage());
            addressTxt.setText(gcmMessage.getAddress());
            iv_address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String add = addressTxt.getText().toString().trim();
                    // A lookup starts only while the row still shows the placeholder text; once an
                    // address has been written, further taps do nothing.
                    if (add.equalsIgnoreCase("Click Refresh To Get Address")) {
                        String url1 = Apputils.getAddressUrl.replace("<did>", gcmMessage.getDid());
                        try {
                            // Any exception from starting the task is caught and ignored, leaving
                            // the placeholder in place.
                            new getDashboardAddress(addressTxt).execute(url1);
                        } catch (Exception e) {
                        }
                    }

                }
            });

            Log.e(TAG, "did  " + gcmMessage.getDid());
            seemoreTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Visibility is the toggle state: a shown message is collapsed, otherwise it
                    // is expanded, and the label switches to match.
                    if(msgTV.isShown()) {
                        seemoreTV.setText("See more");
                        msgTV.setVisibility(View.GONE);
                    } else {
                        seemoreTV.setText("See less");
                        msgTV.setVisibility(View.VISIBLE);
                    }
                }
            });
            imageViewmap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the single-alert tracking fragment with this alert's device id,
                    // coordinates, device name and address as arguments.
                    FragmentTrackingSingleAlert fragmentlast = new FragmentTrackingSingleAlert();
                    Bundle bundle = new Bundle();
                    bundle.putString("did", gcmMessage.getDid());
                    bundle.putString("latlong", gcmMessage.getLatlong());
                    bundle.putString("dname", gcmMessage.getDname());
                    bundle.putString("address", gcmMessage.getAddress());

                    fragmentlast.setArguments(bundle);
                    // activity is cast to FragmentActivity, so the adapter must be built with one;
                    // the transaction replaces content_frame and adds no back-stack entry.
                    FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, fragmentlast);

                    fragmentTransaction.commit();

                }
            });

            // A long press opens a full-width dialog with no title over a dimmed screen, offering
            // the actions from deletesharedialogalert.
            rellay_listrow.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    final Dialog dialogview = new Dialog(activity);
                    dialogview.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                            WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    dialogview.requestWindowFeature( Window.FEATURE_NO_TITLE );
                    LayoutInflater factoryactivity = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View deleteDialogViewactivity = factoryactivity.inflate(R.layout.deletesharedialogalert, null);
                    dialogview.setContentView(deleteDialogViewactivity);
                    dialogview.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    dialogview.show();
                    final ImageView imagedelete = deleteDialogViewactivity.findViewById(R.id.imagedelete);
                    final TextView textViewdelete = deleteDialogViewactivity.findViewById(R.id.textViewdelete);
                    final ImageView imagewhatsapp = deleteDialogViewactivity.findViewById(R.id.imagewhatsapp);
                    final ImageView imagewhatsappimg = deleteDialogViewactivity.findViewById(R.id.imagewhatsappimg);
                    final ImageView imagewhatsappall = deleteDialogViewactivity.findViewById(R.id.imagewhatsappall);

                    // Only mode M shows the delete option; H and N hide it, and any other mode
                    // leaves the layout's default visibility.
                    if(adaptview.equalsIgnoreCase("M")){
                        textViewdelete.setVisibility(View.VISIBLE);
                        imagedelete.setVisibility(View.VISIBLE);
                    }else if (adaptview.equalsIgnoreCase("H")){
                        textViewdelete.setVisibility(View.GONE);
                        imagedelete.setVisibility(View.GONE);
                    }
                    else if (adaptview.equalsIgnoreCase("N")){
                        textViewdelete.setVisibility(View.GONE);
                        imagedelete.setVisibility(View.GONE);
                    }


                    imagedelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // The alert is deleted from the database by its id before it is
                            // removed from the in-memory lists.
                            int id = gcmMessage.getId();
                            gcmMessageDataSource.deletemsgalert(id);
                            // position is the one captured at bind time; when a filter is active,
                            // data is the filtered list, so the alert is also removed from the
                            // shared source list.
                            data.remove(position);
                            allItems.remove(gcmMessage);
                            adaptermsg.notifyDataSetChanged();
                            dialogview.dismiss();
                        }
                    });

                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
            return convertView;
        }

        private Filter fRecords;

        /**
         * Created once and reused, so all typing goes through one filter instance.
         */
        public Filter getFilter() {
            if (fRecords == null)
                fRecords = new RecordFilter();
            return fRecords;
        }

        private class RecordFilter extends Filter {

            /**
             * Runs on a background thread; it only reads allItems and builds a new
             * list, never changing the source.
             */
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                System.out.println("filter text====" + constraint);
                // With no text the result is allItems itself, not a copy, so publishResults makes
                // data and allItems the same list again.
                if (constraint == null || constraint.length() == 0) {
                    // No filter implemented we return all the list
                    System.out.println("---------No need for filter--------");
                    List<FcmAlert> list = allItems;
                    results.values = list;
                    results.count = list.size();
                } else {
                    List<FcmAlert> FilteredArrayNames = new ArrayList<>();

                    for (FcmAlert b : allItems) {

                        // Case-insensitive substring match on device name or title: typing bus
                        // matches a device named School BUS 1.
                        if (b.getDname().toUpperCase().contains(constraint.toString().toUpperCase()) || b.getTitle().toUpperCase().contains(constraint.toString().toUpperCase())) {

                            FilteredArrayNames.add(b);
                        }
                    }
                    results.values = FilteredArrayNames;
                    results.count = FilteredArrayNames.size();
                }
                return results;
            }

            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Both branches replace data with the result list and redraw; a search with no
                // match leaves the list empty rather than keeping the old rows.
                if (results.count == 0){
                    System.out.println("if results.count == 0");
                    data = (List<FcmAlert>) results.values;
                    notifyDataSetChanged();
                }else{
                    System.out.println("else results.count == 0");
                    data = (List<FcmAlert>) results.values;
                    notifyDataSetChanged();
                }
            }

        }
    }

    /**
     * Fetches an address for one row on a background thread and writes it into the TextView given
     * at construction.
     */
    public class getDashboardAddress extends AsyncTask<String, Integer, String> {
        private TextView tvaddrs;

        public getDashboardAddress(TextView tvaddrs){
            this.tvaddrs=tvaddrs;
        }


        @Override
        protected String doInBackground(String... uri) {
            // Stays empty if the request throws; parsing the empty string then fails in
            // onPostExecute, and the text is left unchanged.
            String response = "";
            try {
                response = CustomHttpClient.executeHttpGet(uri[0]);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // Expects a JSON array of objects that each carry a location string.
                JSONArray parentArray = new JSONArray(result);

                // Each element overwrites the text, so with several elements the last location is
                // the one shown.
                for (int i = 0; i < parentArray.length(); i++) {
                    final JSONObject jObject = parentArray.getJSONObject(i);

                    String location = jObject.getString("location");

                    tvaddrs.setText(location);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

}
