/*
 * Fragment for a travel-distance report: the user ticks devices, picks a from/to date and
 * start/end times, and the screen fetches matching rows from a server URL template and lists them.
 * Apputils.alldevicelist is shared state: AsyncTaskDevice fills it, LoadDeviceAdapter's checkboxes
 * tick entries in it, and the apply button reads the ticked ids from it. deviceList is filled by
 * getDashboardDetailTask and read by the list adapter and the PDF methods. Printing therefore
 * needs a report fetch first; it writes a PDF under external storage and posts a notification that
 * opens the file.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.milefen.krishtrackgps.api.CustomHttpClient;
import com.milefen.krishtrackgps.model.ModelClassDeviceNameAll;
import com.milefen.krishtrackgps.model.ModelTravelDistanceLatLng;
import com.milefen.krishtrackgps.util.Apputils;
import com.milefen.krishtrackgps.util.CustomProgressDialog;
import com.milefen.krishtrackgps.util.NetworkCheck;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.milefen.krishtrackgps.util.CommonUtilities.catFont;
import static com.milefen.krishtrackgps.util.CommonUtilities.smallBold;
import static com.milefen.krishtrackgps.util.CommonUtilities.subFont;

public class FragmentTravelDistanceByLatLngReport extends BaseFragment {
    private View rootView;
    private EditText edtfrmdt, edttodt;
    private Button btndtapply, btnPrint;
    private TextView tv_stime, tv_etime;
    /**
     * Report rows for the current result. Cleared and refilled on each fetch, and the list adapter
     * holds this same list object, so printing uses exactly the rows on screen.
     */
    private ArrayList<ModelTravelDistanceLatLng> deviceList = new ArrayList<ModelTravelDistanceLatLng>();
    /**
     * Last date picked for the "from" field (month 0-based, as Calendar gives it). It starts at
     * today so the picker opens where the field's text is.
     */
    private int mYear, mMonth, mDay;
    /**
     * Same as the from-date fields, but for the "to" field and datePickerListener1.
     */
    private int mYear1, mMonth1, mDay1;
    private Context context;
    private ImageView imgAnimation;
    private EditText spindevice;
    private CustomProgressDialog pdDetail;
    protected ListView lvVehiclerpt;
    /**
     * Zero-padded day strings indexed by day minus one, so day 5 maps to arrDay[4] = "05".
     */
    private String arrDay[] = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21",
            "22", "23", "24", "25", "26", "27", "28", "29", "30", "31"};
    /**
     * Zero-padded month strings indexed by Calendar's 0-based month, so month 0 maps to "01".
     */
    private String arrMonth[] = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
    private DashboardDetaiAdapter adapter;
    private ListView lvDD;
    private ProgressBar pb_status;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.report_traveldistancebylatlng, container, false);
        // Context comes from HomeActivity's static field rather than the fragment, and every
        // dialog, toast and adapter below uses it.
        context = HomeActivity.contMain;
        Apputils.pagepos = 7;
        ((HomeActivity) getActivity()).textViewToolBarTitle.setText("Travel Distance By LatLang Report");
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
        // Both date fields start at today in yyyy-MM-dd, the same pattern the apply button parses
        // back.
        final Calendar c = Calendar.getInstance();

        @SuppressLint("SimpleDateFormat") DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String date = dateFormat.format(c.getTime());

        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        mYear1 = c.get(Calendar.YEAR);
        mMonth1 = c.get(Calendar.MONTH);
        mDay1 = c.get(Calendar.DAY_OF_MONTH);

        edtfrmdt.setText(date);
        edttodt.setText(date);

        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        // A missing connection only shows the network dialog; the rest of the setup still runs.
        if (!(activeNetwork != null && activeNetwork.isConnectedOrConnecting())) {
            NetworkCheck.onCreateDialog(context);
        }

        // With no cached devices the list is loaded from the server. Otherwise the field shows the
        // names of the ticked devices joined by commas, e.g. ticked "A" and "B" give "A,B," and
        // then "A,B".
        if (Apputils.alldevicelist.size() <= 0) {
            new AsyncTaskDevice().execute("");
            spindevice.setText("");
        } else {
            String selectdname = "";
            for (int i = 0; i < Apputils.alldevicelist.size(); i++) {
                ModelClassDeviceNameAll mcdr = Apputils.alldevicelist.get(i);
                if (mcdr.isTick()) {
                    selectdname += (mcdr.getDname()) + ",";
                }
            }

            // Only a non-empty join has a trailing comma to cut; with nothing ticked the text
            // stays empty.
            if (selectdname.contains(",")) {
                selectdname = selectdname.substring(0, selectdname.length() - 1).trim();
            }
            spindevice.setText("" + selectdname);
        }

        // Opens a multi-choice list over the shared device list. Each checkbox writes its tick
        // straight into Apputils.alldevicelist, so no confirm step is needed.
        spindevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialog dialog = new Dialog(context);
                dialog.getWindow();
                // requestWindowFeature has to come before setContentView, or Android throws when
                // the content is added.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.spinnerlist);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.show();
                lvVehiclerpt = dialog.findViewById(R.id.lvVehiclerpt);
                LoadDeviceAdapter adpter = new LoadDeviceAdapter(context, Apputils.alldevicelist);
                lvVehiclerpt.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                lvVehiclerpt.setAdapter(adpter);
                adpter.notifyDataSetChanged();
            }
        });

        // Each date picker opens on the date last chosen for its own field.
        edtfrmdt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DatePickerDialog(context, datePickerListener, mYear, mMonth, mDay).show();
            }
        });

        edttodt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DatePickerDialog(context, datePickerListener1, mYear1, mMonth1, mDay1).show();
            }
        });

        // Uses a 24-hour picker. The text is hour and minute with no padding, e.g. 9:05 becomes
        // "9:5", and this string is put into the request URL as typed.
        tv_stime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar c = Calendar.getInstance();
                int mHour = c.get(Calendar.HOUR_OF_DAY);
                int mMinute = c.get(Calendar.MINUTE);

                TimePickerDialog mTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        tv_stime.setText("" + selectedHour + ":" + selectedMinute);
                    }
                }, mHour, mMinute, true);
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();
            }
        });

        tv_etime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar c = Calendar.getInstance();
                int mHour = c.get(Calendar.HOUR_OF_DAY);
                int mMinute = c.get(Calendar.MINUTE);

                TimePickerDialog mTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        tv_etime.setText("" + selectedHour + ":" + selectedMinute);
                    }
                }, mHour, mMinute, true);
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();
            }
        });


        btndtapply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                try {
                    // An empty shared list means the devices never loaded, so there is nothing to
                    // pick.
                    if (Apputils.alldevicelist.size() <= 0) {
                        Toast.makeText(context, "Please Select Any Device.", Toast.LENGTH_LONG).show();
                    } else {

                        // Joins the ids of the ticked devices with commas and cuts the last comma,
                        // e.g. ids 4 and 9 give "4,9".
                        String dids = "";
                        for (int i = 0; i < Apputils.alldevicelist.size(); i++) {
                            ModelClassDeviceNameAll mcdr = Apputils.alldevicelist.get(i);
                            if (mcdr.isTick()) {
                                dids += (mcdr.getDid()) + ",";
                            }
                        }
                        // A join with no comma means no device was ticked.
                        if (!dids.contains(",")) {
                            Toast.makeText(context, "Please Select Any Device.", Toast.LENGTH_LONG).show();
                        } else {
                            dids = dids.substring(0, dids.length() - 1).trim();

                            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            // Today is formatted and parsed back so it carries a midnight time,
                            // like the dates parsed from the fields; equals() then matches the
                            // same day.
                            Date today = sdf.parse(sdf.format(Calendar.getInstance().getTime()));
                            String fromdate = edtfrmdt.getText().toString().trim();
                            String todate = edttodt.getText().toString().trim();
                            Date dateFrom = sdf.parse(fromdate);
                            Date dateTo = sdf.parse(todate);

                            // Neither date may be after today, and from may not be after to.
                            if (((dateFrom.before(today) || dateFrom.equals(today)) && (dateTo.before(today) || dateTo.equals(today)))) {
                                if (((dateFrom.before(dateTo) || dateFrom.equals(dateTo)))) {
                                    // Whole days between the two dates, e.g. day 1 to day 31 of a
                                    // month gives 30, which passes; a gap of 31 days or more is
                                    // rejected.
                                    long sub = (dateTo.getTime() - dateFrom.getTime()) / (1000 * 60 * 60 * 24);

                                    if (sub < 31) {
                                        // "%20" is an already-encoded space between date and time.
                                        // The ids go through URLEncoder, so their commas are sent
                                        // as %2C.
                                        String sdt = edtfrmdt.getText().toString().trim() + "%20" + tv_stime.getText().toString();
                                        String edt = edttodt.getText().toString().trim() + "%20" + tv_etime.getText().toString();
                                        String strurl = Apputils.travel_distance_by_latlng_report.replaceAll("<sdt>", sdt).replaceAll("<edt>", edt).replaceAll("<dids>", URLEncoder.encode(dids));
                                        System.out.println(strurl);
                                        // Only the shown device text is cleared; the ticks in the
                                        // shared list stay set for the next request.
                                        spindevice.setText("");
                                        new getDashboardDetailTask().execute(strurl);

                                    } else {
                                        Toast.makeText(context, "Date diffrence not allowed more then 30 Days.", Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(context, "From Date should be less then To Date.", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(context, "Date should not be greater then Current Date.", Toast.LENGTH_LONG).show();
                            }
                        }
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

        return rootView;
    }

    /**
     * Builds the PDF from deviceList: metadata, then the title with totals, then the table, then
     * close, then the notification. With no rows it stops before creating any file or folder.
     */
    private void generatePdf() {
        if (deviceList.size() <= 0) {
            Toast.makeText(context, "No data found..", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // The file name is the current day, month and year, then hour (12-hour clock), minute
            // and second, plus ".pdf".
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy_hhmmss");
            String fileName = sdf.format(new Date()).toString() + ".pdf";
            String folderName = "/" + Apputils.FOLDER_NAME;
            File folderd;
            // From Android 11 the folder goes under the public Documents directory; earlier
            // versions use the root of external storage.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                File storageLoc = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
                folderd = new File(storageLoc + "/" + folderName);
            } else {
                File storageLoc = Environment.getExternalStorageDirectory();
                folderd = new File(storageLoc + "/" + folderName);
            }
            // mkdir only makes one level and its result is ignored. If a folder can't be made, the
            // FileOutputStream below throws, and the outer catch only logs it with no toast or
            // notification.
            folderd.mkdir();
            File folder = new File(folderd + "/Reports");
            folder.mkdir();
            Log.e("TAG", "Folder Created ");
            // Content can only be added between open() and close(), and close() is what finishes
            // the file before the notification points at it.
            Document document = new Document();
            PdfWriter.getInstance(document, new FileOutputStream(folderd + "/Reports/" + fileName));
            document.open();
            addMetaData(document);
            addTitlePage(document);
            createTable(document);
            document.close();
            Toast.makeText(context, "print done.", Toast.LENGTH_SHORT).show();
            // The notification shows the bare file name and gets the full path to build its open
            // intent.
            sendNotification(fileName, folderd + "/Reports/" + fileName);
        } catch (Exception e) {
            Log.e("TAG", "print Exception  " + e);
            e.printStackTrace();
        }
    }

    private void addMetaData(Document document) {
        document.addTitle("KrishTrack");
        document.addSubject("KrishTrack");
        document.addKeywords("KrishTrack");
        document.addAuthor("KrishTrack");
        document.addCreator("KrishTrack");
    }

    /**
     * Title block: a blank line, the centred heading, a blank line, the totals line when every row
     * parses, then two blank lines.
     */
    private void addTitlePage(Document document) throws DocumentException {
        Paragraph preface = new Paragraph();
        addEmptyLine(preface, 1);
        preface.add(new Paragraph("Distance Travelled Report", catFont));
        preface.setAlignment(Element.ALIGN_CENTER);
        addEmptyLine(preface, 1);

        // totalDistance adds up all distances, totalFuel the rows' fuel (the value the rows
        // show). Any bad number skips the whole summary line and leaves just the title.
        double totalDistance = 0.0, totalFuel = 0.0;
        try {
            for (int i = 0; i < deviceList.size(); i++) {
                totalDistance = totalDistance + Double.parseDouble(deviceList.get(i).getDis());
                totalFuel = totalFuel + Double.parseDouble(deviceList.get(i).getMilage());
            }
            // The distance total is printed unrounded, the fuel total to two decimals.
            String finalText = "Total Distance Travelled: " + (totalDistance) + " kilometers & Total Fuel Consumption: " + (new DecimalFormat("##.##").format(totalFuel)) + " Ltrs";
            preface.add(new Paragraph(finalText, smallBold));
            preface.setAlignment(Element.ALIGN_CENTER);
        }catch (Exception e){
        }

        addEmptyLine(preface, 2);
        document.add(preface);
    }

    /**
     * Four columns whose dark header row is repeated on each page. After it come four cells per
     * row, in deviceList order: name, start date, distance and the computed fuel.
     */
    private void createTable(Document document) throws BadElementException {
        PdfPTable table = new PdfPTable(4);
        //setting table properties
        table.setWidthPercentage(100f);
        //adding cells and data in to table
        PdfPCell cell111 = new PdfPCell(new Phrase("Name", subFont));
        cell111.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell111.setBackgroundColor(BaseColor.DARK_GRAY);
        table.addCell(cell111);//1st Column - Device Name

        PdfPCell cell222 = new PdfPCell(new Phrase("Date", subFont));
        cell222.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell222.setBackgroundColor(BaseColor.DARK_GRAY);
        table.addCell(cell222);//2nd Column - Date

        PdfPCell cell333 = new PdfPCell(new Phrase("Distance Travelled in Kms", subFont));
        cell333.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell333.setBackgroundColor(BaseColor.DARK_GRAY);
        table.addCell(cell333);//3rd Column - Distance

        PdfPCell cell444 = new PdfPCell(new Phrase("Fuel\nConsumption", subFont));
        cell444.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell444.setBackgroundColor(BaseColor.DARK_GRAY);
        table.addCell(cell444);//4th Column - Fuel Consumption

        //just to make sure the header will be repeated in each page
        table.setHeaderRows(1);

        for (int i = 0; i < deviceList.size(); i++) {

            // Every row adds exactly four cells, so each record fills one table row.
            PdfPCell cell1 = new PdfPCell(new Phrase(deviceList.get(i).getName(), smallBold));
            cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell1);

            PdfPCell cell2 = new PdfPCell(new Phrase(deviceList.get(i).getSdate(), smallBold));
            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell2);

            PdfPCell cell3111 = new PdfPCell(new Phrase(deviceList.get(i).getDis(), smallBold));
            cell3111.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell3111);

            PdfPCell cell4 = new PdfPCell(new Phrase(deviceList.get(i).getMilage(), smallBold));
            cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell4);
        }
        // add table contents
        try {
            // If the table can't be added the error is only logged; generatePdf still closes the
            // document and reports success.
            document.add(table);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends `number` single-space paragraphs as vertical spacing; zero or a negative count adds
     * nothing.
     */
    private static void addEmptyLine(Paragraph paragraph, int number) {
        for (int i = 0; i < number; i++) {
            paragraph.add(new Paragraph(" "));
        }
    }

    /**
     * Posts a notification that opens the PDF at filePath when tapped. On Android 7 and later the
     * file is shared through a FileProvider content URI instead of a file URI.
     */
    private void sendNotification(String msg, String filePath) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File outputFile = new File(filePath);
            // The authority is the package name plus ".provider". FileProvider throws
            // IllegalArgumentException when no provider with that authority covers the file's
            // path.
            Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", outputFile);
            Log.e("TAG", "uri " + uri);

            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            // setFlags replaces any earlier flags, leaving only the read grant for whichever app
            // handles the intent.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Also grants read and write on the URI to every app that can handle the view intent,
            // so whichever one the user picks can open the file.
            List<ResolveInfo> resInfoList = getActivity().getPackageManager()
                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                getActivity().grantUriPermission(packageName, uri,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        } else {
            // Before API 24 a "file" URI goes through a chooser; the chooser needs NEW_TASK to be
            // launched from the notification.
            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            viewIntent.setDataAndType(Uri.fromFile(new File(filePath)), "application/pdf");
            intent = Intent.createChooser(viewIntent, "Open File");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        PendingIntent pendingIntent;
        // Android 12 and later require a mutability flag on PendingIntent, so FLAG_IMMUTABLE is
        // used there and FLAG_ONE_SHOT below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(getActivity(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(getActivity(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
        }

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(getActivity(), channelId)
                        .setSmallIcon(R.drawable.ic_baseline_print_24)
                        .setContentTitle("Distance Travelled Report Download successfull")
                        .setContentText(msg)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // createNotificationChannel does nothing for an id that already exists, so calling it
            // on every print is harmless.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        // The fixed id 0 means each new report notification replaces the one before.
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Turns a millisecond count into "hours:minutes" within its day. Whole days are dropped, e.g.
     * 90061000 gives 1 day with 3661000 left over, so 1 hour and 1 minute and the result "1:1".
     * Text that isn't a number returns "0.0".
     */
    public String getTime(String timestamp) {
        String hms = "0.0";
        try {
            long milliseconds = Long.parseLong(timestamp);
            long days = milliseconds / 86400000L;
            long dayRemainder = milliseconds % 86400000L;
            long hours = dayRemainder / 3600000L;
            long hourRemainder = dayRemainder % 3600000L;
            long minutes = hourRemainder / 60000L;
            long seconds = hourRemainder % 60000L / 1000L;
            hms = hours + ":" + minutes;
        } catch (Exception e) {
        }
        return hms;
    }

    /**
     * Stores the picked from-date and writes it as yyyy-MM-dd through the padding arrays, e.g.
     * month 0, day 7 gives "-01-07" after the year.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        // when dialog box is closed, below method will be called.
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {

            mYear = selectedYear;
            mMonth = selectedMonth;
            mDay = selectedDay;

            // Checks that the field exists before writing the picked date into it.
            if (edtfrmdt != null) {
                edtfrmdt.setText(new StringBuilder().append(mYear).append("-")
                        .append(arrMonth[mMonth]).append("-").append(arrDay[mDay - 1]));
            }
        }
    };

    /**
     * Same as datePickerListener, but stores into the to-date fields and writes edttodt.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener1 = new DatePickerDialog.OnDateSetListener() {
        // when dialog box is closed, below method will be called.
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {

            mYear1 = selectedYear;
            mMonth1 = selectedMonth;
            mDay1 = selectedDay;

            if (edttodt != null) {
                edttodt.setText(new StringBuilder().append(mYear1).append("-")
                        .append(arrMonth[mMonth1]).append("-").append(arrDay[mDay1 - 1]));
            }
        }


    };

    /**
     * Shows one report row per item: start and end date, device name, distance and computed fuel.
     * It reads the list it was given, which in use is deviceList itself.
     */
    public class DashboardDetaiAdapter extends BaseAdapter {
        LayoutInflater inflater;
        Context context;
        ArrayList<ModelTravelDistanceLatLng> dashboardDetailItems;

        public DashboardDetaiAdapter(Context context, ArrayList<ModelTravelDistanceLatLng> dashboardDetailItems) {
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call and convertView is not reused.
            View vi = inflater.inflate(R.layout.report_travel_by_latlng_item, null);

            TextView tv_stime_lv = vi.findViewById(R.id.tv_stime);
            TextView tv_etime_lv = vi.findViewById(R.id.tv_etime);
            TextView tv_devicename_lv = vi.findViewById(R.id.tv_devicename);
            TextView tv_distance_lv = vi.findViewById(R.id.tv_distance);
            TextView tv_milage_lv = vi.findViewById(R.id.tv_milage);

            ModelTravelDistanceLatLng row = dashboardDetailItems.get(position);
            // The "" + prefix turns a null field into the text "null" instead of throwing.
            tv_stime_lv.setText("" + row.getSdate());
            tv_etime_lv.setText("" + row.getEdate());
            tv_devicename_lv.setText("" + row.getName());
            tv_distance_lv.setText("" + row.getDis());
            tv_milage_lv.setText("" + row.getMilage());

            return vi;
        }

    }

    /**
     * Fetches the report on a background thread and parses it on the main thread, replacing
     * deviceList and rebinding the list.
     */
    public class getDashboardDetailTask extends android.os.AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... urls) {
            // call CustomHttpClient and get the data and will be received in “response” variable
            String response = "";
            try {
                // If the request throws, the response stays "", and parsing it below throws
                // JSONException, which leaves an empty list on screen.
                response = CustomHttpClient.executeHttpGet(urls[0].toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // imgAnimation is looked up here and onPostExecute uses it. AsyncTask runs
            // onPreExecute first, so the field is set by then.
            imgAnimation = rootView.findViewById(R.id.imgAnimation);
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.dashboard_loading);
            imgAnimation.setVisibility(View.VISIBLE);
            imgAnimation.setAnimation(anim);
            anim.setFillAfter(true);
            anim.startNow();
            anim.start();

            try {
                pb_status.setVisibility(View.VISIBLE);
                pdDetail.setCancelable(false);
                pdDetail.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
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
            // Old rows are cleared before parsing, so a failed parse never shows the previous
            // report.
            deviceList.clear();
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jObj = jsonArray.getJSONObject(i);
                    ModelTravelDistanceLatLng model = new ModelTravelDistanceLatLng();

                    // getString throws when a key is missing. That stops the loop, and the rows
                    // parsed so far are still bound by the catch below.
                    model.setSdate(jObj.getString("sdate"));
                    model.setName(jObj.getString("name"));
                    model.setEdate(jObj.getString("edate"));
                    model.setDis(jObj.getString("dis"));

                    try {
                        // The fuel shown is distance divided by the server's "milage", rounded to
                        // at most two decimals, e.g. 120 / 15 gives "8" and 100 / 3 gives "33.33".
                        // A value that isn't a number gives "0.0".
                        double ff = Double.parseDouble(jObj.getString("dis")) / Double.parseDouble(jObj.getString("milage"));
                        Log.e("TAG", "mm    " + (new DecimalFormat("##.##").format(ff)));
                        model.setMilage((new DecimalFormat("##.##").format(ff)));
                    } catch (Exception e) {
                        model.setMilage("0.0");
                    }

                    deviceList.add(model);
                }
                // The print button is shown only when rows exist, which matches generatePdf's own
                // empty check.
                if (deviceList.size() <= 0) {
                    Toast.makeText(context, "Data Not Available", Toast.LENGTH_LONG).show();
                    btnPrint.setVisibility(View.GONE);
                } else {
                    btnPrint.setVisibility(View.VISIBLE);
                }
                adapter = new DashboardDetaiAdapter(context, deviceList);
                lvDD.setAdapter(adapter);// 2. SET LISTADPTER
                adapter.notifyDataSetChanged();

            } catch (JSONException e) {
                e.printStackTrace();
                adapter = new DashboardDetaiAdapter(context, deviceList);
                lvDD.setAdapter(adapter);// 2. SET LISTADPTER
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Checkbox rows over the device list. In use it is built on Apputils.alldevicelist, so the
     * item at `position` and the shared entry are the same object.
     */
    public class LoadDeviceAdapter extends BaseAdapter {
        LayoutInflater inflater;
        Context context;
        ArrayList<ModelClassDeviceNameAll> dashboardDetailItems;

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
        public Object getItem(int position) {
            return dashboardDetailItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call, so each checkbox gets its own listener tied
            // to its position.
            View vi = inflater.inflate(R.layout.spinnerdevice, null);
            final CheckBox text = vi.findViewById(R.id.spinnerTarget1);
            ModelClassDeviceNameAll device = dashboardDetailItems.get(position);
            final String dname = device.getDname();
            // The saved tick is applied before the listener is attached, so restoring the state
            // doesn't fire the listener.
            text.setChecked(device.isTick());
            text.setText("" + dname);
            text.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean ischecked) {
                    device.setTick(ischecked);
                    Apputils.alldevicelist.get(position).setTick(ischecked);

                    spindevice.setText("");//reset devices

                    // Rebuilds the selected-names text from all ticked devices, not just the one
                    // that changed, so the field stays in list order.
                    String selectdname = "";
                    for (int i = 0; i < Apputils.alldevicelist.size(); i++) {
                        ModelClassDeviceNameAll mcdr = Apputils.alldevicelist.get(i);
                        if (mcdr.isTick()) {
                            selectdname += (mcdr.getDname()) + ",";
                        }
                    }

                    if (selectdname.contains(",")) {
                        selectdname = selectdname.substring(0, selectdname.length() - 1).trim();
                    }

                    spindevice.setText("" + selectdname);
                }
            });
            return vi;
        }
    }

    /**
     * Loads every device for the manager id stored in default preferences and puts them in
     * Apputils.alldevicelist, all unticked.
     */
    @SuppressLint("StaticFieldLeak")
    private class AsyncTaskDevice extends AsyncTask<String, Void, String> {

        /**
         * Built when the task is created, using the fragment's context field, which must already
         * be set.
         */
        final ProgressDialog progressDialog = new ProgressDialog(context, R.style.MyTheme);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Getting Devices.");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String response = "";
            String sharedmanagerId;
            try {
                SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(context);
                // With no stored manager id, an empty string is encoded into the URL.
                sharedmanagerId = sharedpreferences.getString("managerid", "");
                String strurl = Apputils.getdevice_name_all.replaceAll("<mid>", URLEncoder.encode(sharedmanagerId));
                System.out.println(strurl);
                response = CustomHttpClient.executeHttpGet(strurl);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result1) {
            super.onPostExecute(result1);
            try {
                JSONArray jsa = new JSONArray(result1);
                System.out.println("JArray===>" + jsa);//dname, did
                // The shared list is cleared only when the reply has entries, so an empty array
                // leaves the existing list as it is.
                if (jsa.length() > 0) {
                    Apputils.alldevicelist.clear();
                }

                for (int i = 0; i < jsa.length(); i++) {
                    ModelClassDeviceNameAll item = new ModelClassDeviceNameAll();
                    JSONObject jsonobject = jsa.getJSONObject(i);
                    String dname = jsonobject.getString("dname").trim();
                    // A missing key or a did that isn't an int throws, and the catch then empties
                    // the shared list.
                    int did = jsonobject.getInt("did");

                    item.setTick(false);
                    item.setDname(dname);
                    item.setDid(did);
                    Apputils.alldevicelist.add(item);
                }
                progressDialog.dismiss();
            } catch (Exception e) {
                // If parsing fails the dialog closes and the shared list is emptied, so apply
                // reports that no device is selected.
                Apputils.alldevicelist.clear();
                progressDialog.dismiss();
            }
            // Every loaded device starts unticked, so the selection text is cleared to match.
            spindevice.setText("");
        }
    }
}
