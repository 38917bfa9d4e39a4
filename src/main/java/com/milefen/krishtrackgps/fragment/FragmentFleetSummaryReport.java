/*
 * Lets the user pick devices, a date range and start and end times, fetches a fleet summary for
 * them, lists one row per device, and can write those rows into a PDF table with a notification
 * that opens the file. onCreateView wires every control. The device choice lives in the static
 * Apputils.alldevicelist: AsyncTaskDevice fills it when it is empty, and the checkboxes in
 * LoadDeviceAdapter set each item's tick flag. The apply button reads those ticks, checks the
 * dates and starts getDashboardDetailTask, which refills deviceList and the on-screen adapter. The
 * print button reads that same deviceList, so it only produces a file after a fetch has returned
 * rows.
 */
package com.milefen.krishtrackgps.fragment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.milefen.krishtrackgps.R;
import com.milefen.krishtrackgps.activity.HomeActivity;
import com.milefen.krishtrackgps.api.CustomHttpClient;
import com.milefen.krishtrackgps.model.ModelClassDeviceNameAll;
import com.milefen.krishtrackgps.model.ModelClassFleetSummary;
import com.milefen.krishtrackgps.util.Apputils;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows from the latest fetch are kept in deviceList, which both the list adapter and the PDF table
 * read. Device selection is not held here but in Apputils.alldevicelist.
 */
public class FragmentFleetSummaryReport extends BaseFragment {

    private View rootView;
    private Button btndtapply, btnPrint;
    private ListView lvDD;
    private ImageView imgAnimation;
    private EditText edtfrmdt, edttodt;
    /**
     * Index is the day of month minus one, so day 5 maps to "05"; the date listeners use it to
     * zero-pad the day.
     */
    private String[] arrDay = {"01", "02", "03", "04", "05", "06", "07",
            "08", "09", "10", "11", "12", "13", "14", "15", "16", "17", "18",
            "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29",
            "30", "31"};

    /**
     * Index is the 0-based month from Calendar and DatePicker, so index 0 gives "01" and index 11
     * gives "12".
     */
    private String[] arrMonth = {"01", "02", "03", "04", "05", "06", "07",
            "08", "09", "10", "11", "12"};
    /**
     * The plain set seeds the From picker and the set ending in 1 seeds the To picker. The date
     * listeners overwrite them, so a picker reopens at the last date chosen in it.
     */
    private int mYear, mMonth, mDay, mYear1, mMonth1, mDay1;
    private Context context;
    private EditText spindevice;
    /**
     * Reassigned each time the device dialog opens, so it always points at the list in the newest
     * dialog.
     */
    protected ListView lvVehiclerpt;
    private CustomProgressDialog pdDetail;
    private TextView tv_stime, tv_etime;
    private ProgressBar pb_status;

    /**
     * Static, so every instance of this fragment shares these fonts. catFont is for the PDF title,
     * subFont (white, bold) is for header cells on a dark gray background, and smallBold (12 pt,
     * normal weight) is for body cells.
     */
    private static Font catFont = new Font(Font.FontFamily.TIMES_ROMAN, 18,
            Font.BOLD);
    private static Font redFont = new Font(Font.FontFamily.TIMES_ROMAN, 12,
            Font.NORMAL, BaseColor.RED);
    private static Font subFont = new Font(Font.FontFamily.TIMES_ROMAN, 16,
            Font.BOLD, BaseColor.WHITE);
    private static Font smallBold = new Font(Font.FontFamily.TIMES_ROMAN, 12,
            Font.NORMAL);
    private DashboardDetaiAdapter adapter;
    /**
     * Cleared and refilled by each fetch result; generatePdf refuses to run while it is empty.
     */
    private ArrayList<ModelClassFleetSummary> deviceList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.report_speeddistance, container, false);
        // Every dialog, toast, inflater and task in this class uses this static activity reference
        // instead of getActivity(); sendNotification and the time pickers are the exceptions.
        context = HomeActivity.contMain;
        Apputils.pagepos = 7;

        ((HomeActivity) getActivity()).textViewToolBarTitle.setText("Fleet Summary Report");

        pdDetail = new CustomProgressDialog(context);
        edtfrmdt = rootView.findViewById(R.id.edtfrmdt);
        edttodt = rootView.findViewById(R.id.edttodt);
        btndtapply = rootView.findViewById(R.id.btndtapply);
        btnPrint = rootView.findViewById(R.id.btnPrint);
        tv_stime = rootView.findViewById(R.id.tv_stime);
        tv_etime = rootView.findViewById(R.id.tv_etime);
        spindevice = rootView.findViewById(R.id.spindevice);
        lvDD = rootView.findViewById(R.id.lvspeeddistance);
        lvDD.setTextFilterEnabled(true);
        pb_status = rootView.findViewById(R.id.pb_status);

        // Both date fields start as today in yyyy-MM-dd, the same format the apply handler parses,
        // and both picker seeds start on today too.
        final Calendar c = Calendar.getInstance();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat df = new SimpleDateFormat(
                "yyyy-MM-dd");
        String frmtdDate = df.format(c.getTime());
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mYear1 = c.get(Calendar.YEAR);
        mMonth1 = c.get(Calendar.MONTH);
        mDay1 = c.get(Calendar.DAY_OF_MONTH);
        edtfrmdt.setText(frmtdDate);
        edttodt.setText(frmtdDate);


        // With no active network only the NetworkCheck dialog is shown; setup goes on, and the
        // device fetch below still starts.
        ConnectivityManager conMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo == null || !netInfo.isConnectedOrConnecting()) {

            NetworkCheck.onCreateDialog(context);
        }
        // An empty shared list triggers a download. Otherwise the names of the ticked devices are
        // joined into the field, so ticked "A" and "C" give "A,C".
        if (Apputils.alldevicelist.size() <= 0) {
            new AsyncTaskDevice().execute("");
            spindevice.setText("");
        } else {
            String dnameall = "";
            for (int i = 0; i < Apputils.alldevicelist.size(); i++) {
                ModelClassDeviceNameAll obj = Apputils.alldevicelist.get(i);
                if (obj.isTick()) {
                    dnameall += obj.getDname() + ",";
                }
            }
            // Drops the trailing comma. When nothing is ticked the string is empty, contains no
            // comma, and is left as it is.
            if (dnameall.contains(",")) {
                dnameall = dnameall.substring(0, dnameall.length() - 1).trim();
            }
            spindevice.setText("" + dnameall);

        }

        // Builds a fresh dialog on every tap. Its adapter wraps the shared list itself, so each
        // checkbox writes straight into Apputils.alldevicelist and the selection outlives the
        // dialog.
        spindevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Device selection list dialog

                final Dialog dialog = new Dialog(context);
                dialog.getWindow();
                // Must come before setContentView, because Android rejects window feature requests
                // once content has been added.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.spinnerlist);
                dialog.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                dialog.show();
                lvVehiclerpt = dialog
                        .findViewById(R.id.lvVehiclerpt);

                // This local adapter is separate from the field of the same name, which holds the
                // report list adapter.
                LoadDeviceAdapter adapter = new LoadDeviceAdapter(context, Apputils.alldevicelist);
                lvVehiclerpt.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                lvVehiclerpt.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        });
        edtfrmdt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens at the last From date chosen; datePickerListener writes the result back to
                // the field.
                new DatePickerDialog(context, datePickerListener, mYear, mMonth,
                        mDay).show();
            }
        });
        edttodt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens at the last To date chosen; datePickerListener1 writes the result back to
                // the field.
                new DatePickerDialog(context, datePickerListener1, mYear1, mMonth1,
                        mDay1).show();
            }
        });
        tv_stime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always opens at the current clock time, not at the last value picked.
                final Calendar c = Calendar.getInstance();
                int mHour = c.get(Calendar.HOUR_OF_DAY);
                int mMinute = c.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(getActivity(),
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker,
                                                  int selectedHour, int selectedMinute) {
                                // Hour and minute are not zero-padded, so 9 and 5 give "9:5"; this
                                // text goes unchanged into the request URL.
                                tv_stime.setText(selectedHour + ":"
                                        + selectedMinute);
                            }
                        }, mHour, mMinute, true);
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();

            }
        });

        tv_etime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                int mHour = c.get(Calendar.HOUR_OF_DAY);
                int mMinute = c.get(Calendar.MINUTE);

                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(getActivity(),
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker,
                                                  int selectedHour, int selectedMinute) {
                                // Same unpadded "hour:minute" form as the start time, and it is
                                // also placed into the URL as it stands.
                                tv_etime.setText(selectedHour + ":"
                                        + selectedMinute);
                            }
                        }, mHour, mMinute, true);
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();
            }
        });

        // Checks run in this order: a device list exists, at least one device is ticked, both
        // dates parse, neither date is after today, From is not after To, and the span is under 31
        // days. Only then is the request built.
        btndtapply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (Apputils.alldevicelist.size() <= 0) {
                        Toast.makeText(context, "Please Select Any Device.",
                                Toast.LENGTH_LONG).show();
                    } else {
                        // Joins the numeric ids of the ticked devices with commas, for example
                        // "12,15". If no comma is present, nothing is ticked.
                        String dids = "";
                        for (int i = 0; i < Apputils.alldevicelist.size(); i++) {
                            ModelClassDeviceNameAll obj = Apputils.alldevicelist.get(i);
                            if (obj.isTick()) {
                                dids += obj.getDid() + ",";
                            }
                        }
                        if (dids.contains(",")) {
                            dids = dids
                                    .substring(0, dids.length() - 1).trim();
                        } else {
                            Toast.makeText(context, "Please Select Any Device.",
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                        @SuppressLint("SimpleDateFormat") SimpleDateFormat df = new SimpleDateFormat(
                                "yyyy-MM-dd");
                        // Formatting and then reparsing cuts today down to midnight, so a field
                        // holding today's date compares equal to it rather than before it.
                        Date today = df.parse(df.format(Calendar
                                .getInstance().getTime()));
                        String frmt = edtfrmdt.getText().toString().trim();
                        String tot = edttodt.getText().toString().trim();
                        // Text that does not match yyyy-MM-dd throws a ParseException, which the
                        // outer catch turns into the "Invalid Date." toast.
                        Date dateFrom = df.parse(frmt);
                        Date dateTo = df.parse(tot);

                        if ((dateFrom.before(today) || dateFrom.equals(today))
                                && (dateTo.before(today) || dateTo
                                .equals(today))) {

                            if ((dateFrom.before(dateTo) || dateFrom.equals(dateTo))) {
                                // Whole days between the two midnights, rounded down. From the 1st
                                // to the 31st of one month gives 30 and is allowed; one more day
                                // gives 31 and is refused.
                                long diff = dateTo.getTime() - dateFrom.getTime();
                                int days = (int) (diff / (1000 * 60 * 60 * 24));
                                if (days >= 31) {
                                    Toast.makeText(
                                            context,
                                            "Date diffrence not allowed more then 30 Days.",
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    // The space between date and time is written already encoded
                                    // as "%20", because these parts are not passed through
                                    // URLEncoder. The result looks like "yyyy-MM-dd%2010:30".
                                    String sdt = edtfrmdt.getText().toString()
                                            .trim() + "%20"+ tv_stime.getText().toString();
                                    String edt = edttodt.getText().toString()
                                            .trim()+ "%20"+ tv_etime.getText().toString();

                                    // replaceAll treats its first argument as a regex and its
                                    // second as a replacement pattern. The ids are URL-encoded, so
                                    // "12,15" becomes "12%2C15".
                                    String strurlall = Apputils.fleet_summary_report
                                            .replaceAll("<sdt>", sdt)
                                            .replaceAll("<edt>", edt)
                                            .replaceAll("<dids>",
                                                    URLEncoder.encode(dids));

                                    System.out.println(strurlall);
                                    // Clears only the displayed names; the tick flags in the
                                    // shared list remain set for the next request.
                                    spindevice.setText("");
                                    // A new task runs on every valid tap, because an AsyncTask
                                    // instance can execute only once.
                                    new getDashboardDetailTask().execute(strurlall);
                                }
                            } else {
                                Toast.makeText(context,
                                        "From Date should be less then To Date.",
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(
                                    context,
                                    "Date should not be greater then Current Date.",
                                    Toast.LENGTH_LONG).show();

                        }
                    }
                } catch (Exception e) {
                    // Any exception from the checks above, including a parse failure, ends here
                    // and shows only "Invalid Date.".
                    Toast.makeText(context, "Invalid Date.", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        btnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generatePdf();
            }
        });

        return rootView;
    }

    /**
     * Needs rows from a fetch. The file name comes from the current time as ddMMyyyy_hhmmss, where
     * hh is the 12-hour clock, and the file is written under <base>/<FOLDER_NAME>/Reports.
     */
    private void generatePdf() {
        if(deviceList.size() <= 0){
            Toast.makeText(context, "No data found..", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy_hhmmss");
            Date now = new Date();
            String date = sdf.format(now).toString();
            String fileName = date + ".pdf";

            String filepath1 = "/" + Apputils.FOLDER_NAME;
            String filepath = Environment.getExternalStorageDirectory().toString();
            File file;
            // On API 30 and above the base folder is the public Documents directory; below that it
            // is the root of external storage.
            if (Build.VERSION.SDK_INT >= 30) {
                file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/" + filepath1);
            } else {
                file = new File(Environment.getExternalStorageDirectory() + "/" + filepath1);
            }
            // mkdir creates only the last folder of a path, so the app folder has to be made
            // before Reports. Each call returns false if the folder already exists, and that
            // result is not checked.
            file.mkdir();
            File file2 = new File(file + "/Reports");
            file2.mkdir();


            Document document = new Document();
            // The writer must be attached before open(). close() finishes the PDF and writes it to
            // the stream.
            PdfWriter.getInstance(document, new FileOutputStream(file + "/Reports/" + fileName));


            document.open();
            addMetaData(document);
            addTitlePage(document);
            createTable(document);
            document.close();
            Toast.makeText(context, "print done.", Toast.LENGTH_SHORT).show();
            // Runs only when every step above succeeded; a failure is only logged, and the user
            // sees no toast or notification.
            sendNotification(fileName, file + "/Reports/" + fileName);

        } catch (Exception e) {
            Log.e("TAG", "print Exception  " + e);
            e.printStackTrace();
        }
    }

    // iText allows to add metadata to the PDF which can be viewed in your Adobe
    // Reader
// under File -> Properties
    private void addMetaData(Document document) {
        document.addTitle("KrishTrack");
        document.addSubject("KrishTrack");
        document.addKeywords("KrishTrack");
        document.addAuthor("KrishTrack");
        document.addCreator("KrishTrack");
    }

    private void addTitlePage(Document document)
            throws DocumentException {
        // Builds the title block: one blank line, the title in catFont, then two blank lines, with
        // the whole block centered.
        Paragraph preface = new Paragraph();
        // We add one empty line
        addEmptyLine(preface, 1);
        // Lets write a big header
        preface.add(new Paragraph("Fleet Summary Report", catFont));
        preface.setAlignment(Element.ALIGN_CENTER);
        addEmptyLine(preface, 2);
        document.add(preface);

    }

    private void createTable(Document document)
            throws BadElementException {
        // Six columns at full page width. Each body row below adds exactly six cells, so a new
        // column needs a header cell and one more cell per row, or the rows shift.
        PdfPTable table = new PdfPTable(6);
        table.setWidthPercentage(100);
        PdfPCell c1 = new PdfPCell(new Phrase("Device\nGroup", subFont));
        c1.setHorizontalAlignment(Element.ALIGN_CENTER);
        c1.setBackgroundColor(BaseColor.DARK_GRAY);
        table.addCell(c1);

        c1 = new PdfPCell(new Phrase("Device\nName", subFont));
        c1.setHorizontalAlignment(Element.ALIGN_CENTER);
        c1.setBackgroundColor(BaseColor.DARK_GRAY);
        table.addCell(c1);

        c1 = new PdfPCell(new Phrase("Distance\nTravelled\n(km)", subFont));
        c1.setHorizontalAlignment(Element.ALIGN_CENTER);
        c1.setBackgroundColor(BaseColor.DARK_GRAY);
        table.addCell(c1);

        c1 = new PdfPCell(new Phrase("Max.\nSpeed\n(km/h)", subFont));
        c1.setHorizontalAlignment(Element.ALIGN_CENTER);
        c1.setBackgroundColor(BaseColor.DARK_GRAY);
        table.addCell(c1);

        c1 = new PdfPCell(new Phrase("Avg.\nSpeed\n(km/h)", subFont));
        c1.setHorizontalAlignment(Element.ALIGN_CENTER);
        c1.setBackgroundColor(BaseColor.DARK_GRAY);
        table.addCell(c1);

        c1 = new PdfPCell(new Phrase("Drive.\nTime\n(hh:mm)", subFont));
        c1.setHorizontalAlignment(Element.ALIGN_CENTER);
        c1.setBackgroundColor(BaseColor.DARK_GRAY);
        table.addCell(c1);

        // The first row is the header, so iText repeats it at the top of each page the table
        // spans.
        table.setHeaderRows(1);

        // Writes one row per entry in deviceList order. Drive time is already in "h:m" form, set
        // by getTime during parsing.
        for (int i = 0; i < deviceList.size(); i++) {
            PdfPCell cellDev = new PdfPCell(new Phrase(deviceList.get(i).getDevicename(), smallBold));
            cellDev.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cellDev);

            cellDev = new PdfPCell(new Phrase(deviceList.get(i).getDevicename(), smallBold));
            cellDev.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cellDev);

            cellDev = new PdfPCell(new Phrase(deviceList.get(i).getDistance(), smallBold));
            cellDev.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cellDev);

            cellDev = new PdfPCell(new Phrase(deviceList.get(i).getMaxSpeed(), smallBold));
            cellDev.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cellDev);

            cellDev = new PdfPCell(new Phrase(deviceList.get(i).getAvgSpeed(), smallBold));
            cellDev.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cellDev);

            cellDev = new PdfPCell(new Phrase(deviceList.get(i).getDriveTime(), smallBold));
            cellDev.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cellDev);
        }

        // A failure here is only printed; generatePdf still closes the document and shows "print
        // done.".
        try {
            document.add(table);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one paragraph holding a single space per line; a count of zero or less adds nothing.
     */
    private static void addEmptyLine(Paragraph paragraph, int number) {
        for (int i = 0; i < number; i++) {
            paragraph.add(new Paragraph(" "));
        }
    }

    /**
     * Posts a notification that opens the PDF at path, with title as its text. It always uses
     * notification id 0, so a new report replaces the previous report's notification.
     */
    private void sendNotification(String title, String path) {

        Intent active = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File file = new File(path);
            Uri photoURI = FileProvider.getUriForFile(getActivity(),
                    getActivity().getPackageName() + ".provider", file);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(photoURI);
            // setFlags replaces any flags already on the intent. In this branch only data is set,
            // with no MIME type.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Also grants the URI explicitly to each app that can handle this intent, on top of
            // the grant flag carried by the intent.
            List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                getActivity().grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            active = intent;

        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Before N the file goes as a "file" URI, and the PDF MIME type is set only on this
            // branch.
            intent.setDataAndType(Uri.fromFile(new File(path)), "application/pdf");
            Intent chooser = Intent.createChooser(intent, "Open File");
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            active = chooser;
        }

        PendingIntent pending = null;
        // API 31 and above requires PendingIntent mutability to be stated, so FLAG_IMMUTABLE is
        // used. Below that FLAG_ONE_SHOT is used, so the pending intent can fire only once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pending = PendingIntent.getActivity(getActivity(), 0 /* Request code */, active, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pending = PendingIntent.getActivity(getActivity(), 0 /* Request code */, active, PendingIntent.FLAG_ONE_SHOT);
        }
        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(getActivity(), channelId)
                        .setSmallIcon(R.drawable.ic_baseline_print_24)
                        .setContentTitle("Fleet Summary Report Download successfull")
                        .setContentText(title)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pending);

        NotificationManager notificationManager =
                (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

// Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            // Creating a channel whose id already exists does not create a new one, so calling
            // this on every print does no harm.
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Downloads every device for the manager id saved in default preferences and replaces the
     * shared device list with the results, all unticked. The progress dialog stays open from
     * onPreExecute until onPostExecute finishes.
     */
    @SuppressLint("SetTextI18n")
    private class AsyncTaskDevice extends AsyncTask<String, Void, String> {
        /**
         * The progress dialog is built together with the task, so it needs context to be set
         * before execute is called.
         */
        final ProgressDialog progressDialog = new ProgressDialog(context, R.style.MyTheme);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Getting Devices.");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays empty when the request throws. An empty string then fails the JSONArray parse
            // in onPostExecute, which clears the list.
            String response = "";
            try {

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                // A missing manager id becomes an empty string and is still sent in the URL.
                String mid = preferences.getString("managerid", "");
                String strurlall = Apputils.getdevice_name_all
                        .replaceAll("<mid>", URLEncoder.encode(mid));

                System.out.println(strurlall);
                response = CustomHttpClient.executeHttpGet(strurlall);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {

                JSONArray jArray = new JSONArray(result);
                System.out.println("JArray===>" + jArray);

                // The list is cleared only when the reply has items, so an empty array leaves the
                // earlier list in place.
                if(jArray.length() > 0){
                    Apputils.alldevicelist.clear();
                }
                for (int i = 0; i < jArray.length(); i++) {
                    ModelClassDeviceNameAll item = new ModelClassDeviceNameAll();
                    JSONObject jobj = jArray.getJSONObject(i);
                    String dname = jobj.getString("dname").trim();
                    int did = jobj.getInt("did");
                    // Every downloaded device starts unticked, so ticks made before a reload are
                    // lost.
                    item.setTick(false);
                    item.setDname(dname);
                    item.setDid(did);
                    Apputils.alldevicelist.add(item);

                }

                progressDialog.dismiss();
            } catch (Exception ex) {
                // A malformed reply or a missing "dname" or "did" field empties the whole list,
                // including items added before the failure, and closes the dialog too.
                Apputils.alldevicelist.clear();
                progressDialog.dismiss();
            }

            // Clears the names field, because no device is ticked after a reload.
            spindevice.setText("");
        }
    }

    /**
     * Lists devices as checkboxes. A new view is inflated for every row and convertView is never
     * reused, so no listener from an earlier row can remain attached.
     */
    @SuppressLint("DefaultLocale")
    public class LoadDeviceAdapter extends BaseAdapter {
        ArrayList<ModelClassDeviceNameAll> dashboardDetailItems;
        Context context;
        LayoutInflater inflater;

        public LoadDeviceAdapter(Context context, ArrayList<ModelClassDeviceNameAll> dashboardDetailItems) {
            this.context = context;
            this.dashboardDetailItems = dashboardDetailItems;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return dashboardDetailItems.size();
        }

        @Override
        public Object getItem(int arg0) {
            return dashboardDetailItems.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = inflater.inflate(R.layout.spinnerdevice, null);
            CheckBox spinnerTarget = convertView.findViewById(R.id.spinnerTarget1);
            ModelClassDeviceNameAll bean = dashboardDetailItems.get(position);
            String dname = bean.getDname();
            boolean tickit = bean.isTick();

            // The checked state is set before the listener is attached, so showing a row does not
            // trigger the update below.
            spinnerTarget.setChecked(tickit);
            spinnerTarget.setText(dname + "");
            spinnerTarget.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    // bean comes from the adapter's own list; position also updates the same index
                    // in the shared list. When the adapter wraps Apputils.alldevicelist, as the
                    // device dialog's does, both are the same object.
                    bean.setTick(isChecked);
                    Apputils.alldevicelist.get(position).setTick(isChecked);
                    spindevice.setText("");
                    // Rebuilds the names field from every ticked device after each change, for
                    // example "A,C"; the trailing comma is trimmed below.
                    String dnameall = "";
                    for (int i = 0; i < Apputils.alldevicelist.size(); i++) {
                        ModelClassDeviceNameAll obj = Apputils.alldevicelist.get(i);
                        if (obj.isTick()) {
                            dnameall += obj.getDname() + ",";
                        }
                    }
                    if (dnameall.contains(",")) {
                        dnameall = dnameall.substring(0, dnameall.length() - 1).trim();
                    }
                    spindevice.setText("" + dnameall);

                }
            });

            return convertView;
        }
    }

    /**
     * Sets the From date. The fields are stored first so the picker reopens at this date, and then
     * the field gets yyyy-MM-dd: month index 2 and day 5 give "-03-05".
     */
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

        // when dialog box is closed, below method will be called.
        @Override
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            mYear = selectedYear;
            mMonth = selectedMonth;
            mDay = selectedDay;

            if (edtfrmdt != null) {

                edtfrmdt
                        .setText(new StringBuilder()
                                // Month is 0 based, arrMonth maps it to two digits
                                .append(mYear).append("-").append(arrMonth[mMonth])
                                .append("-").append(arrDay[mDay - 1]));
            }
        }
    };
    /**
     * Same as the From listener, but it updates the To seeds and the To field, for example month
     * index 11 and day 31 give "-12-31".
     */
    private DatePickerDialog.OnDateSetListener datePickerListener1 = new DatePickerDialog.OnDateSetListener() {

        // when dialog box is closed, below method will be called.
        @Override
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            mYear1 = selectedYear;
            mMonth1 = selectedMonth;
            mDay1 = selectedDay;

            if (edttodt != null) {

                edttodt
                        .setText(new StringBuilder()
                                // Month is 0 based, arrMonth maps it to two digits
                                .append(mYear1).append("-")
                                .append(arrMonth[mMonth1]).append("-")
                                .append(arrDay[mDay1 - 1]));
            }
        }
    };

    /**
     * Runs the report request for the URL given as the first argument. Loading indicators are
     * shown in onPreExecute and hidden in onPostExecute, which parses the reply into deviceList
     * and rebinds the list.
     */
    public class getDashboardDetailTask extends
            AsyncTask<String, Integer, String> {

        protected String doInBackground(String... urls) {
            try {
                String gpsdtaurl = urls[0];

                String response = CustomHttpClient
                        .executeHttpGet(gpsdtaurl);
                return response;
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();

            // The view is looked up again on each run; onPostExecute uses this field to stop and
            // hide it.
            imgAnimation = rootView.findViewById(R.id.imgAnimation);
            final Animation animationRotate = AnimationUtils.loadAnimation(
                    context, R.anim.dashboard_loading);
            imgAnimation.setVisibility(View.VISIBLE);
            imgAnimation.setAnimation(animationRotate);
            animationRotate.setFillAfter(true);
            animationRotate.startNow();
            animationRotate.start();
            // The progress bar and the non-cancelable dialog are shown together and hidden
            // together in onPostExecute.
            try {
                pb_status.setVisibility(View.VISIBLE);
                pdDetail.setCancelable(false);
                pdDetail.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            imgAnimation.clearAnimation();
            imgAnimation.setVisibility(View.GONE);
            try {
                pdDetail.dismiss();
                pb_status.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Old rows are cleared before parsing, so a failed or partial reply never mixes with
            // the earlier report.
            deviceList.clear();
            try {
                // Every key read below is required. If one is missing, JSONException stops the
                // loop, and the rows parsed before it stay in deviceList.
                final JSONArray jArrayemp = new JSONArray(result);
                for (int i = 0; i < jArrayemp.length(); i++) {
                    JSONObject jObjectemp = jArrayemp.getJSONObject(i);
                    ModelClassFleetSummary Item = new ModelClassFleetSummary();

                    // These three fields arrive as millisecond counts and are stored as "h:m"
                    // strings built by getTime.
                    String StoppageTime = getTime(jObjectemp.getString("StoppageTime"));
                    String DriveTime = getTime(jObjectemp.getString("DriveTime"));
                    String idealtime = getTime(jObjectemp.getString("idealtime"));
                    Item.setStoppageTime(StoppageTime);
                    Item.setDriveTime(DriveTime);
                    Item.setIdealtime(idealtime);

                    Item.setDevicename(jObjectemp.getString("devicename"));
                    Item.setDistance(jObjectemp.getString("distance"));
                    Item.setAvgSpeed(jObjectemp.getString("AvgSpeed"));
                    Item.setMaxSpeed(jObjectemp.getString("MaxSpeed"));
                    Item.setDrivername(jObjectemp.getString("drivername"));
                    Item.setDrivermobile(jObjectemp.getString("drivermobile"));
                    deviceList.add(Item);
                }

                // An empty array shows a toast and hides the print button; any rows make the
                // button visible.
                if (deviceList.size() <= 0) {
                    Toast.makeText(context, "Data Not Available", Toast.LENGTH_LONG).show();
                    btnPrint.setVisibility(View.GONE);
                }else {
                    btnPrint.setVisibility(View.VISIBLE);
                }
                adapter = new DashboardDetaiAdapter(context, deviceList);
                lvDD.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
                // After a parse failure the list is rebound with whatever rows were parsed, and
                // the print button keeps its previous visibility.
                adapter = new DashboardDetaiAdapter(context, deviceList);
                lvDD.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Turns a duration in milliseconds into "h:m". Minutes are not zero-padded, so 3 723 000 ms
     * gives "1:2". Hours count on past 24, so 90 000 000 ms (25 h) shows as "25:0". Text that is
     * not a number gives "0.0".
     */
    public String getTime(String timeDuration) {
        String time = "0.0";
        try {
            // Decimal or non-numeric text such as "12.5" throws here and leaves "0.0". Negative
            // values pass through, and Java's % keeps the sign, so -60 000 gives "0:-1".
            long milliseconds = Long.parseLong(timeDuration);

            long second = (milliseconds / 1000) % 60;
            long minute = (milliseconds / (1000 * 60)) % 60;
            // Whole days stay in the hours. The day count is computed but never used in the
            // result.
            long hour = (milliseconds / (1000 * 60 * 60));
            long day = milliseconds / (24 * 60 * 60 * 1000);

            // For example, 5 400 000 ms gives hour 1 and minute 30, so "1:30".
            time = hour+":"+minute;
            
        } catch (Exception ignore) {

        }
        return time;
    }

    /**
     * Shows one fleet summary per row. A new view is inflated on every call, and the "" + value
     * concatenations turn a null field into the text "null".
     */
    @SuppressLint("DefaultLocale")
    public class DashboardDetaiAdapter extends BaseAdapter {
        ArrayList<ModelClassFleetSummary> dashboardDetailItems;
        Context context;
        LayoutInflater inflater;

        public DashboardDetaiAdapter(Context context, ArrayList<ModelClassFleetSummary> dashboardDetailItems) {
            this.context = context;
            this.dashboardDetailItems = dashboardDetailItems;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return dashboardDetailItems.size();
        }

        @Override
        public Object getItem(int arg0) {
            return dashboardDetailItems.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            convertView = inflater.inflate(R.layout.report_fleetsummary_listitem, null);
            TextView textrow1 = convertView.findViewById(R.id.textrow1);
            TextView textrow2 = convertView.findViewById(R.id.textrow2);
            TextView tv_runningValue = convertView.findViewById(R.id.tv_runningValue);
            TextView tv_idleValue = convertView.findViewById(R.id.tv_idleValue);
            TextView tv_stopValue = convertView.findViewById(R.id.tv_stopValue);
            TextView textspeedavg = convertView
                    .findViewById(R.id.textspeedavg);
            TextView textspeedmax = convertView
                    .findViewById(R.id.textspeedmax);
            TextView textdrivernm = convertView
                    .findViewById(R.id.textdrivernm);
            TextView textcontact = convertView
                    .findViewById(R.id.textcontact);
            ModelClassFleetSummary beaninfo = dashboardDetailItems
                    .get(position);

            textrow1.setText("" + beaninfo.getDevicename());
            // Distance is shown as received with " KM" appended; the time fields hold the "h:m"
            // strings built by getTime.
            textrow2.setText(beaninfo.getDistance()+" KM");
            tv_runningValue.setText(""+beaninfo.getDriveTime());
            tv_idleValue.setText(""+beaninfo.getIdealtime());
            tv_stopValue.setText(""+beaninfo.getStoppageTime());
            textspeedavg.setText(beaninfo.getAvgSpeed() + " Avg.");
            textspeedmax.setText("Max. " + beaninfo.getMaxSpeed());
            textdrivernm.setText("" + beaninfo.getDrivername());
            textcontact.setText("" + beaninfo.getDrivermobile());

            return convertView;
        }
    }
}
