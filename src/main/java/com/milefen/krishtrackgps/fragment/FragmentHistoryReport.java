/*
 * Lets the user pick a tracked device, a date range and a reporting interval, fetches that
 * device's position history from the server, lists it, and can write it to a PDF with a
 * notification that opens the file. onCreateView wires the views and fills the device spinner
 * either from the shared Apputils.alldevicelist or, when that is empty, through AsyncTaskDevice.
 * The apply button checks the inputs, records dtfrom, dtto and dtdevice, and starts
 * getDashboardDetailTask, which refills deviceList and the list view. generatePdf reads deviceList
 * and those three fields, so a PDF reflects the last fetch, and the Print button is shown after a
 * fetch returns rows.
 */
package com.milefen.krishtrackgps.fragment;

import android.app.DatePickerDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Geocoder;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.milefen.krishtrackgps.R;
import com.milefen.krishtrackgps.activity.HomeActivity;
import com.milefen.krishtrackgps.adapter.CustomAdapter;
import com.milefen.krishtrackgps.api.CustomHttpClient;
import com.milefen.krishtrackgps.model.ModelClassDeviceNameAll;
import com.milefen.krishtrackgps.model.ModelClassHistory;
import com.milefen.krishtrackgps.util.Apputils;
import com.milefen.krishtrackgps.util.CommonUtilities;
import com.milefen.krishtrackgps.util.CustomProgressDialog;
import com.milefen.krishtrackgps.util.NetworkCheck;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own SeekBar listener, but only onStopTrackingTouch does work: it relabels the
 * interval once the user lets go of the bar.
 */
public class FragmentHistoryReport extends BaseFragment implements SeekBar.OnSeekBarChangeListener {
    private View rootView;
    private Context context;
    private ProgressBar pb_status;
    private Spinner spindevice;
    /**
     * Indexed by day-of-month minus one to give a two-digit day; the first entry joins "" and "01"
     * into "01", so there are 31 entries and day 31 maps to index 30.
     */
    private String[] arrDay = {""
            + "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15",
            "16", "17", "18", "19", "20", "21", "22", "23", "24",
            "25", "26", "27", "28", "29", "30", "31"};
    /**
     * Indexed directly by the zero-based month the picker and Calendar use, so month 0 gives "01"
     * and month 11 gives "12".
     */
    private String[] arrMonth = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
    private EditText edtfrmdt, edttodt;
    private Button btndtapply;
    private Button btnPrint;
    private CustomProgressDialog pdDetail;
    /**
     * Set only when the apply handler's checks pass, then read by addTitlePage and createTable, so
     * the PDF describes the query that produced deviceList even if the inputs change afterwards.
     */
    private String dtfrom, dtto, dtdevice;
    private DashboardDetaiAdapter adapter;
    protected ListView lvVehiclerpt;
    /**
     * Rows of the most recent history fetch; the list adapter is given this same list, and
     * onPostExecute clears and refills it in place.
     */
    private List<ModelClassHistory> deviceList = new ArrayList<ModelClassHistory>();
    // date picker
    private int mYear, mMonth, mDay, mYear1, mMonth1, mDay1;
    /**
     * Being static, this field is shared by every instance of the fragment and holds the bar from
     * the most recent onCreateView.
     */
    private static SeekBar seekBar;
    private TextView txtSpeedX;
    private ListView lvDD;
    private ImageView imgAnimation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.report_history, container, false);
        context = HomeActivity.contMain;
        Apputils.pagepos = 7;
        (((HomeActivity) getActivity()).textViewToolBarTitle)
                .setText(("History Report"));
        pdDetail = new CustomProgressDialog(context);
        edtfrmdt = rootView.findViewById(R.id.edtfrmdt);
        edttodt = rootView.findViewById(R.id.edttodt);
        btndtapply = rootView.findViewById(R.id.btndtapply);
        btnPrint = rootView.findViewById(R.id.btnPrint);
        spindevice = rootView.findViewById(R.id.spindevice);
        lvDD = rootView.findViewById(R.id.lvspeeddistance);
        lvDD.setTextFilterEnabled(true);
        pb_status = rootView.findViewById(R.id.pb_status);
        seekBar = rootView.findViewById(R.id.speed);
        txtSpeedX = rootView.findViewById(R.id.txtSpeedX);
        // onProgressChanged does nothing, so setting the default progress of 1 does not update the
        // label; the ladder below writes it by hand, giving "30 Minute".
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setProgress(1);
        // Same mapping as onStopTrackingTouch and the apply handler: 0 is 15 minutes, 1 is 30, 2
        // is one hour, 3 is two hours, and anything else falls back to 30 minutes.
        if (seekBar.getProgress() == 0) {
            txtSpeedX.setText("15 Minute");
        } else if (seekBar.getProgress() == 1) {
            txtSpeedX.setText("30 Minute");
        } else if (seekBar.getProgress() == 2) {
            txtSpeedX.setText("1 Hour");
        } else if (seekBar.getProgress() == 3) {
            txtSpeedX.setText("2 Hour");
        } else {
            txtSpeedX.setText("30 Minute");
        }

        // Both fields start at today in yyyy-MM-dd, the same pattern the date listeners write and
        // the apply handler parses back.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        String formattedDate = df.format(c.getTime());

        // Separate picker state for each field, with a zero-based month, so each dialog reopens on
        // the date last chosen for its own field.
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mYear1 = c.get(Calendar.YEAR);
        mMonth1 = c.get(Calendar.MONTH);
        mDay1 = c.get(Calendar.DAY_OF_MONTH);
        edtfrmdt.setText(formattedDate);
        edttodt.setText(formattedDate);

        // A missing connection only shows the NetworkCheck dialog; setup goes on either way and
        // later requests simply return no data.
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {

        } else {
            NetworkCheck.onCreateDialog(context);
        }

        // The device list lives in Apputils and outlives this screen, so the network fetch runs
        // only while it is empty; otherwise the spinner is built straight from the cached entries.
        if (Apputils.alldevicelist.size() <= 0) {
            new AsyncTaskDevice().execute("");
        } else {
            CustomAdapter customAdapter = new CustomAdapter(context, R.layout.spinnersimple, Apputils.alldevicelist);
            spindevice.setAdapter(customAdapter);
        }

        edtfrmdt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(context, datePickerListener,
                        mYear, mMonth, mDay).show();
            }
        });

        edttodt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(context, datePickerListener1,
                        mYear1, mMonth1, mDay1).show();
            }
        });

        btndtapply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Turns the bar position into the minutes value sent as <min>: 0 gives "15", 1
                    // "30", 2 "60", 3 "120", and any other position "30".
                    int objNumberProgress = seekBar.getProgress();
                    String speedValue = "30";
                    if (objNumberProgress == 0) {
                        speedValue = "15";
                    } else if (objNumberProgress == 1) {
                        speedValue = "30";
                    } else if (objNumberProgress == 2) {
                        speedValue = "60";
                    } else if (objNumberProgress == 3) {
                        speedValue = "120";
                    } else {
                        speedValue = "30";
                    }
                    // Every value chosen above has at least two characters, so this check keeps
                    // the chosen value.
                    if (speedValue.length() > 1) {

                    } else {
                        speedValue = "30";
                    }
                    if (Apputils.alldevicelist.size() > 0) {
                        // The spinner adapter is built on Apputils.alldevicelist, so the selected
                        // position indexes that list directly.
                        int pos = spindevice.getSelectedItemPosition();
                        String did = Apputils.alldevicelist.get(pos).getDid() + "";
                        if (did.length() <= 0) {
                            Toast.makeText(context, "Please Select Any Device.", Toast.LENGTH_LONG).show();
                        } else {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            // Formatting and reparsing today's time drops the clock part, so today
                            // compares equal to a field holding today's date rather than falling
                            // after it.
                            Date currentD = simpleDateFormat.parse(simpleDateFormat.format(Calendar.getInstance().getTime()));
                            String strdate = edtfrmdt.getText().toString().trim();
                            String strdate1 = edttodt.getText().toString().trim();
                            Date dateFrom = simpleDateFormat.parse(strdate);
                            Date dateTo = simpleDateFormat.parse(strdate1);
                            // Both dates must be today or earlier, and from must not be after to.
                            if ((dateFrom.before(currentD) || dateFrom.equals(currentD)) && (dateTo.before(currentD) || dateTo.equals(currentD))) {
                                if (dateFrom.before(dateTo) || dateFrom.equals(dateTo)) {
                                    long diff = dateTo.getTime() - dateFrom.getTime();
                                    // Whole days between the two midnights: a one-day gap gives
                                    // 86,400,000 ms and dDay 1, which passes; a two-day gap gives
                                    // 2, which is refused, so at most two calendar days are
                                    // covered.
                                    long dDay = diff / 86400000;
                                    if (dDay < 2) {
                                        // These are stored only after every check passes, so a
                                        // refused attempt leaves the values behind the current
                                        // list and PDF untouched.
                                        dtfrom = edtfrmdt.getText().toString().trim();
                                        dtto = edttodt.getText().toString().trim();
                                        dtdevice = Apputils.alldevicelist.get(pos).getDname();
                                        String address = Apputils.history_report;
                                        // Each placeholder in the URL template is swapped for its
                                        // URL-encoded value; replaceAll reads the first argument
                                        // as a regex, which matches these plain tokens literally.
                                        address = address
                                                .replaceAll("<sdt>", URLEncoder.encode(dtfrom))
                                                .replaceAll("<edt>", URLEncoder.encode(dtto))
                                                .replaceAll("<did>", URLEncoder.encode(did))
                                                .replaceAll("<min>", URLEncoder.encode(speedValue));
                                        System.out.println(address);
                                        new FragmentHistoryReport.getDashboardDetailTask().execute(address);
                                    } else {
                                        Toast.makeText(context, "Date diffrence not allowed more then 1 Days.", Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(context, "From Date should be less then To Date.", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(context, "Date should not be greater then Current Date.", Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        Toast.makeText(context, "Please Select Any Device.", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(context, "Invalid Date.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generatePdf();
            }
        });

        // Replaces the main thread's StrictMode policy with one that permits everything, so the
        // file writing generatePdf does on the UI thread is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);


        return rootView;
    }

    /**
     * Writes deviceList to a PDF named from the current time in ddMMyyyy_hhmmss form (hh is the
     * 12-hour hour) plus ".pdf", inside a Reports folder under the public Documents directory on
     * API 30 and above, or under the external storage root below that. Document parts go in as
     * metadata, title page, then table, and close() must run before the file is complete and the
     * notification is posted. Any exception is logged and nothing is shown to the user.
     */
    private void generatePdf() {

        try {
            if (deviceList.size() > 0) {

            } else {
                Toast.makeText(context, "No data found..", Toast.LENGTH_SHORT).show();
                return;
            }
            SimpleDateFormat sm = new SimpleDateFormat("ddMMyyyy_hhmmss");
            String strDate = sm.format(new Date()).toString() + ".pdf";


            // FOLDER_NAME already starts with "/" and another "/" is added below; java.io.File
            // collapses the repeated separator, so the path still resolves.
            String FOLDER_NAME = "/" + Apputils.FOLDER_NAME;
            String extsdence = Environment.getExternalStorageDirectory().toString();

            File folder;
            if (Build.VERSION.SDK_INT >= 30) {
                folder = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOCUMENTS) + "/" + FOLDER_NAME);

            } else {
                folder = new File(Environment.getExternalStorageDirectory() + "/" + FOLDER_NAME);
            }
            // mkdir creates one level and its result is ignored, so a folder that already exists
            // is fine and the parent must already exist for the Reports folder to be made.
            folder.mkdir();
            File file = new File(folder + "/Reports");
            file.mkdir();

            Document document = new Document();
            // The writer must be attached to the document before open(), and the stream it gets is
            // closed when the document is closed.
            PdfWriter.getInstance(document, new FileOutputStream(folder + "/Reports/" + strDate));
            document.open();
            addMetaData(document);
            addTitlePage(document);
            createTable(document);
            document.close();
            Toast.makeText(context, "print done.", Toast.LENGTH_SHORT).show();
            sendNotification(strDate, folder + "/Reports/" + strDate);

        } catch (Exception e) {
            Log.e("TAG", "print Exception  " + e);
            e.printStackTrace();
        }
    }

    /**
     * Fills the document's information fields, giving all five the same fixed text.
     */
    private void addMetaData(Document document) {
        document.addTitle("KrishTrack");
        document.addSubject("KrishTrack");
        document.addKeywords("KrishTrack");
        document.addAuthor("KrishTrack");
        document.addCreator("KrishTrack");
    }

    /**
     * Builds one outer paragraph holding blank-line spacers, the heading and the date range from
     * dtfrom and dtto, then adds it to the document; setting the alignment twice leaves it
     * centered.
     */
    private void addTitlePage(Document document)
            throws DocumentException {
        Paragraph preface = new Paragraph();

        addEmptyLine(preface, 1);
        preface.add(new Paragraph("History Report", CommonUtilities.catFont));
        preface.setAlignment(Element.ALIGN_CENTER);

        addEmptyLine(preface, 2);
        preface.add(new Paragraph("History Report From : " + dtfrom + " To " + dtto, CommonUtilities.smallBold));
        preface.setAlignment(Element.ALIGN_CENTER);

        addEmptyLine(preface, 2);

        document.add(preface);
    }

    /**
     * Builds a four-column, full-width table: a dark grey header row of device name, start time,
     * speed and location, then one row per deviceList entry. setHeaderRows(1) makes the header
     * repeat on each page the table spans. A DocumentException while adding the table is printed
     * and swallowed, so the caller still closes the document and reports success.
     */
    private void createTable(Document document)
            throws BadElementException {

        PdfPTable table = new PdfPTable(4);

        table.setWidthPercentage(100);
        PdfPCell c4 = new PdfPCell(new Phrase("Device\nName", CommonUtilities.subFont));
        c4.setHorizontalAlignment(Element.ALIGN_CENTER);
        c4.setBackgroundColor(BaseColor.DARK_GRAY);
        table.addCell(c4);
        PdfPCell c5 = new PdfPCell(new Phrase("Start\nTime", CommonUtilities.subFont));
        c5.setHorizontalAlignment(Element.ALIGN_CENTER);
        c5.setBackgroundColor(BaseColor.DARK_GRAY);
        table.addCell(c5);
        PdfPCell c6 = new PdfPCell(new Phrase("Speed\n" + "(km/hr)", CommonUtilities.subFont));
        c6.setHorizontalAlignment(Element.ALIGN_CENTER);
        c6.setBackgroundColor(BaseColor.DARK_GRAY);
        table.addCell(c6);

        PdfPCell c1 = new PdfPCell(new Phrase("Location", CommonUtilities.subFont));
        c1.setHorizontalAlignment(Element.ALIGN_CENTER);
        c1.setBackgroundColor(BaseColor.DARK_GRAY);
        table.addCell(c1);
        table.setHeaderRows(1);
        for (int i = 0; i < deviceList.size(); i++) {
            // The device name is the one the rows were queried for, kept with dtfrom and dtto, so
            // a later change of the spinner does not change it.
            String dname = dtdevice;

            PdfPCell c10 = new PdfPCell(new Phrase(dname, CommonUtilities.smallBold));
            c10.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(c10);

            PdfPCell c11 = new PdfPCell(new Phrase(deviceList.get(i).getDate(), CommonUtilities.smallBold));
            c11.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(c11);

            PdfPCell c12 = new PdfPCell(new Phrase(deviceList.get(i).getSpeed(), CommonUtilities.smallBold));
            c12.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(c12);

            PdfPCell c13 = new PdfPCell(new Phrase(deviceList.get(i).getLocation(), CommonUtilities.smallBold));
            c13.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(c13);

        }
        try {
            document.add(table);
        } catch (DocumentException e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds number paragraphs that each hold a single space; zero or a negative count adds none.
     */
    private static void addEmptyLine(Paragraph paragraph, int number) {
        for (int i = 0; i < number; i++) {
            paragraph.add(new Paragraph(" "));
        }
    }

    /**
     * Posts a notification whose text is the file name m and whose tap opens the PDF at pth. On
     * API 24 and above the file is shared as a content URI from FileProvider, with authority
     * package name plus ".provider", and read and write access is granted to every activity that
     * can handle the view intent. Below that the intent carries a file URI typed as PDF, wrapped
     * in a chooser and marked to start in a new task.
     */
    private void sendNotification(String m, String pth) {
        Intent intent = null;
        if (Build.VERSION.SDK_INT >= 24) {
            File newFile = new File(pth);
            Uri contentUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", newFile);
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(contentUri);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            PackageManager pm = getActivity().getPackageManager();
            List<ResolveInfo> resInfoList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                getActivity().grantUriPermission(packageName, contentUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

        } else {
            intent = new Intent(Intent.ACTION_VIEW);

            // On older versions the file goes as a "file" URI.
            intent.setDataAndType(Uri.fromFile(new File(pth)), "application/pdf");

            intent = Intent.createChooser(intent, "Open File");

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        }
        PendingIntent pendingIntent = null;
        // On API 31 and above a PendingIntent must state its mutability, so FLAG_IMMUTABLE is used
        // there; below, FLAG_ONE_SHOT lets the intent be sent once.
        if (Build.VERSION.SDK_INT >= 31) {
            pendingIntent = PendingIntent.getActivity(getActivity(), 0, intent, PendingIntent.FLAG_IMMUTABLE);

        } else {
            pendingIntent = PendingIntent.getActivity(getActivity(), 0, intent, PendingIntent.FLAG_ONE_SHOT);

        }


        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(getActivity(), channelId)
                        .setSmallIcon(R.drawable.ic_baseline_print_24)
                        .setContentTitle("History Report Download successfull")
                        .setContentText(m)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

// Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 means each new report notification replaces the previous one.
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Stores the picked from-date so the dialog reopens on it, then writes it as yyyy-MM-dd: month
     * 0 and day 5 become "-01-05" through arrMonth[0] and arrDay[4].
     */
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            mYear = year;
            mMonth = month;
            mDay = day;
            if (edtfrmdt != null) {
                edtfrmdt.setText(mYear + "-" + arrMonth[mMonth] + "-" + arrDay[mDay - 1]);
            }
        }
    };


    /**
     * Same as the from-date listener but for the to-date field and its own stored fields.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener1 = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year1, int monthOfYear1,
                              int dayOfMonth1) {
            mYear1 = year1;
            mMonth1 = monthOfYear1;
            mDay1 = dayOfMonth1;
            if (edttodt != null) {
                edttodt.setText(mYear1 + "-" + arrMonth[mMonth1] + "-" + arrDay[mDay1 - 1]);
            }
        }
    };

    /**
     * Reverse-geocodes one point with the device locale, asking for a single result, and joins
     * every address line with a trailing newline. It returns "" when the geocoder gives null or
     * throws; an empty result list makes get(0) throw, which the catch also turns into "". The
     * lookup runs on the calling thread, here the UI thread from a row tap.
     */
    private String getCompleteAddressString(double LATITUDE, double LONGITUDE) {

        String strAdd = "";

        Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());

        try {

            List<Address> addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1);

            if (addresses != null) {

                Address returnedAddress = addresses.get(0);

                StringBuilder strReturnedAddress = new StringBuilder("");

                // getMaxAddressLineIndex is -1 when the address has no lines, so the loop is
                // skipped and the result stays empty.
                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {

                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n");

                }

                strAdd = strReturnedAddress.toString();

                Log.w("My Current loction address", strReturnedAddress.toString());

            } else {

                Log.w("My Current loction address", "No Address returned!");

            }

        } catch (Exception e) {

            e.printStackTrace();

            Log.w("My Current loction address", "Canont get Address!");

        }

        return strAdd;

    }

    /**
     * List adapter over deviceList that shows date, speed and location for each row. Tapping a
     * row's location area swaps the placeholder address for a reverse-geocoded one; the resolved
     * text is stored in the row, so a later tap on that row does not geocode again.
     */
    public class DashboardDetaiAdapter extends BaseAdapter {


        LayoutInflater inflater;
        List<ModelClassHistory> dashboardDetailItems;
        Context context;

        public DashboardDetaiAdapter(Context context, List<ModelClassHistory> dashboardDetailItems) {
            this.context = context;
            this.dashboardDetailItems = dashboardDetailItems;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return dashboardDetailItems.size();
        }

        @Override
        public Object getItem(int position) {
            return dashboardDetailItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no ids of their own, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A fresh view is inflated on every call and convertView is not reused, so no state
            // carries from one row's view to another.
            View vi = inflater.inflate(R.layout.report_history_listitem, null);
            TextView tv_runningValue = vi.findViewById(R.id.tv_runningValue);
            TextView textspeedmax = vi.findViewById(R.id.textspeedmax);
            TextView textdrivernm = vi.findViewById(R.id.textdrivernm);
            TextView textcontact = vi.findViewById(R.id.textcontact);
            LinearLayout linstloc = vi.findViewById(R.id.linstloc);
            final ModelClassHistory row = dashboardDetailItems.get(position);
            // Both the textdrivernm and textcontact views start with the location text; a tap
            // below overwrites textdrivernm only.
            tv_runningValue.setText(""
                    + row.getDate());
            textspeedmax.setText(""
                    + row.getSpeed() + " speed");
            textdrivernm.setText(""
                    + row.getLocation());
            textcontact.setText(""
                    + row.getLocation());

            linstloc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //check address
                    String address = row.getAddress();
                    System.out.println(address);
                    // onPostExecute sets every row's address to a placeholder containing "Click",
                    // so this passes only until the row's address has been replaced by a lookup.
                    if(address.contains("Click")){
                        System.out.println("click start");
                        String lat=row.getLatitute();
                        String lng=row.getLangitude();
                        try {
                            double latitude = Double.parseDouble(lat);
                            double longitude = Double.parseDouble(lng);
                            String laddress = getCompleteAddressString(latitude, longitude); // address
                            row.setAddress(laddress);
                            textdrivernm.setText("" + laddress);
                        }catch(Exception e){
                            // A coordinate that does not parse shows "Unknown" and leaves the
                            // stored address as the placeholder, so a later tap tries again.
                            textdrivernm.setText("Unknown");
                        }

                    }


                }
            });
            return vi;
        }

    }

    /**
     * Runs one GET for the history URL built by the apply handler. A failed request yields "",
     * which fails JSON parsing, so the list ends up empty. The UI steps run on the main thread
     * around the background fetch.
     */
    public class getDashboardDetailTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(final String... args) {
            String result = "";
            try {
                result = CustomHttpClient.executeHttpGet(args[0].toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The image view is looked up here and the field is read again in onPostExecute, so
            // this step must run first.
            imgAnimation = rootView.findViewById(R.id.imgAnimation);
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.dashboard_loading);
            imgAnimation.setVisibility(View.VISIBLE);
            imgAnimation.setAnimation(animation);
            animation.setFillAfter(true);
            animation.startNow();
            animation.start();
            try {
                pb_status.setVisibility(View.VISIBLE);
                pdDetail.setCancelable(false);
                pdDetail.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            imgAnimation.clearAnimation();
            imgAnimation.setVisibility(View.GONE);

            try {
                pdDetail.dismiss();
                pb_status.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Clearing before parsing means a failed or empty response leaves no stale rows for
            // the list or the PDF; on a JSON error, rows parsed before the bad element stay in the
            // list.
            deviceList.clear();
            try {
                JSONArray JArray = new JSONArray(result);
                for (int i = 0; i < JArray.length(); i++) {
                    JSONObject json = JArray.getJSONObject(i);
                    ModelClassHistory message = new ModelClassHistory();
                    String date = json.getString("date");
                    // Strips the "GMT" marker and every ".0", then trims, so a time such as
                    // "10:15:00.0 GMT" is shown as "10:15:00".
                    date = date.replace("GMT", "");
                    date = date.replace(".0", "");
                    date = date.trim();
                    message.setAddress("Click Here To Get Location");
                    message.setDate(date);
                    message.setLatitute(json.getString("latitute"));
                    message.setLangitude(json.getString("Langitude"));
                    message.setSpeed(json.getString("speed"));
                    // Inserts a space after each "From", so "FromGate" becomes "From Gate".
                    message.setLocation(json.getString("Location").replace("From", "From "));
                    deviceList.add(message);

                }
                // Print stays hidden when no rows came back, so generatePdf is reached only after
                // a fetch that returned data.
                if (deviceList.size() <= 0) {
                    Toast.makeText(context, "Data Not Available", Toast.LENGTH_LONG).show();
                    btnPrint.setVisibility(View.GONE);
                } else {
                    btnPrint.setVisibility(View.VISIBLE);
                }

                adapter = new DashboardDetaiAdapter(context, deviceList);
                lvDD.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            } catch (JSONException e) {
                e.printStackTrace();
                // Rebinding on a parse error lets the list show whatever rows were added before
                // the error, or none.
                adapter = new DashboardDetaiAdapter(context, deviceList);
                lvDD.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Fetches every device for the manager id in default SharedPreferences, sending "" when none
     * is stored, and fills the shared Apputils.alldevicelist and the spinner from the reply. The
     * progress dialog is created when the task object is built, so context must already be set by
     * then.
     */
    private class AsyncTaskDevice extends AsyncTask<String, Void, String> {
        final ProgressDialog progressDialog = new ProgressDialog(context, R.style.MyTheme);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Getting Devices.");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(final String... args) {
            String result = "";

            try {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                String mid = sharedPreferences.getString("managerid", "");
                String address = Apputils.getdevice_name_all;
                address = address
                        .replaceAll("<mid>", URLEncoder.encode(mid));
                System.out.println(address);
                result = CustomHttpClient.executeHttpGet(address);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            try {
                JSONArray JArray = new JSONArray(result);
                System.out.println("JArray===>" + JArray);
                // The shared list is cleared only when the reply has at least one device, so an
                // empty array keeps whatever entries were there.
                if (JArray.length() > 0) {
                    Apputils.alldevicelist.clear();
                }
                for (int i = 0; i < JArray.length(); i++) {
                    ModelClassDeviceNameAll modelClassDeviceNameAll = new ModelClassDeviceNameAll();
                    JSONObject json = JArray.getJSONObject(i);
                    String dname = json.getString("dname");
                    int did = json.getInt("did");

                    // Each device's name is trimmed and its tick flag reset to false before it is
                    // added to the shared list.
                    dname = dname.trim();
                    modelClassDeviceNameAll.setTick(false);
                    modelClassDeviceNameAll.setDname(dname);
                    modelClassDeviceNameAll.setDid(did);

                    Apputils.alldevicelist.add(modelClassDeviceNameAll);

                }
                // The spinner adapter is built on the shared list itself, so the apply handler's
                // position lookup lines up with what the spinner shows.
                CustomAdapter customAdapter = new CustomAdapter(context, R.layout.spinnersimple, Apputils.alldevicelist);
                spindevice.setAdapter(customAdapter);

                progressDialog.dismiss();

            } catch (Exception e) {
                // Any parse failure empties the shared list and closes the dialog. The next visit
                // to this screen will then fetch the devices again.
                Apputils.alldevicelist.clear();
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Progress changes are ignored here, including those set from code, so the label follows the
     * bar only when a drag ends.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Relabels the interval with the same mapping the apply handler turns into minutes: 0 "15
     * Minute", 1 "30 Minute", 2 "1 Hour", 3 "2 Hour", otherwise "30 Minute".
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.getProgress() == 0) {
            txtSpeedX.setText("15 Minute");
        } else if (seekBar.getProgress() == 1) {
            txtSpeedX.setText("30 Minute");
        } else if (seekBar.getProgress() == 2) {
            txtSpeedX.setText("1 Hour");
        } else if (seekBar.getProgress() == 3) {
            txtSpeedX.setText("2 Hour");
        } else {
            txtSpeedX.setText("30 Minute");
        }
    }

}
