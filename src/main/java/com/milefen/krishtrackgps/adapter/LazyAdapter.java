/*
 * Binds a list of FcmMessage objects to rows of R.layout.list_row and turns embedded "{img: name
 * ,data: base64}" blocks in a message into inline pictures. getView finds the blocks with a regex
 * and replaces each with a numbered placeholder. It then attaches an ImageSpan at that
 * placeholder, using a saved copy from FleetMonitoring/DownloadImages on external storage when one
 * exists and the decoded base64 otherwise. A long press opens a dialog whose actions delete the
 * message or share the row picture, the saved images or the text with image markers. showProgress
 * must run before downloadFile, because downloadFile and showError update the dialog, progress bar
 * and label that showProgress stores in fields.
 */
package com.milefen.krishtrackgps.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.milefen.krishtrackgps.R;
import com.milefen.krishtrackgps.activity.FCMmessageActivity;
import com.milefen.krishtrackgps.model.FcmMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LazyAdapter extends BaseAdapter {

	private Context activity;

	private List<FcmMessage> data;
	/**
	 * Static, so every adapter instance shares one inflater, and each constructor call replaces
	 * it.
	 */
	private static LayoutInflater inflater = null;
	private String adaptview;
	/**
	 * dialog, pb and cur_val are set only by showProgress and are then used by downloadFile and
	 * showError.
	 */
	Dialog dialog;
	ProgressBar pb;
	private int width = 500;//maximum size for the image
	/**
	 * Both counters are written by downloadFile and read by the Runnables it posts to the UI
	 * thread, so the text shows whatever value the field holds when each Runnable runs.
	 */
	int downloadedSize = 0;
	int totalSize = 0;
	TextView cur_val;
	String inp3232 = "";

	/**
	 * The inpadaptview mode decides which dialog actions appear: "M" shows delete, while "H" and
	 * "N" hide it.
	 */
	public LazyAdapter(Context a, LinkedList<FcmMessage> d, String inpadaptview) {
		
		activity = a;
		data = d;
		adaptview = inpadaptview;
		// The context also has to be an Activity whenever downloadFile or showError runs, because
		// both cast it to post work to the UI thread.
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the position itself rather than the message, so callers look the message up in their
	 * own list.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns a one-element list holding the bare name when a file with exactly that name exists
	 * in DownloadImages, and an empty list when none exists or storage isn't mounted. Both folders
	 * are created as a side effect.
	 */
	private List<String> listValidFiles(final String filename) {
		final List<String> filearray = new ArrayList<String>();
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
		} else {
			File sdCard = Environment.getExternalStorageDirectory();
			File dir3 = new File(sdCard.toString() + "/FleetMonitoring");
			dir3.mkdir();

			// mkdir creates only one level, so the parent folder above must already exist before
			// this call.
			File dir = new File(Environment.getExternalStorageDirectory()
					.toString() + "/FleetMonitoring/DownloadImages");
			dir.mkdir();

			File f = new File(Environment.getExternalStorageDirectory()
					.toString() + "/FleetMonitoring/DownloadImages");
			@SuppressWarnings("unused")
			String[] names = f.list(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					if (name.equals(filename))
						filearray.add(name);
					// Returning false keeps list() from collecting anything; matches are recorded
					// only through filearray.
					return false;
				}
			});
		}
		return filearray;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// A recycled row is rebound in full, including a new long-click listener, so no state from
		// its previous message survives.
		if (convertView == null)
			vi = inflater.inflate(R.layout.list_row, null);

		LinearLayout relativeLayout = vi
				.findViewById(R.id.rellay_listrow);
		TextView title = vi.findViewById(R.id.titleTxt);
		TextView message = vi.findViewById(R.id.messageTxt);
		final TextView arrivedTime = vi.findViewById(R.id.arrivedTime);
		final FcmMessage gcmMessage = data.get(position);

		// Odd positions get the second selector, so rows alternate backgrounds.
		if((position % 2) == 1) {
			relativeLayout.setBackgroundResource(R.drawable.list_selectortwo);
		} else {
			relativeLayout.setBackgroundResource(R.drawable.list_selector);
		}

		title.setText(gcmMessage.getTitle());
        //From here we will check weather will image inside
		//{img: File Name ,data:Base64String}
		if(gcmMessage.getMessage().contains(",data:")) {
			String strNew = "";
			try {
				try {
					// The target width is recomputed on every bind as display width minus 100. If
					// that fails, the field keeps its previous value, which starts at 500.
					width = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth()-100;

				}catch (Exception e){
					e.printStackTrace();
					System.out.println("width screen error");
				}


				strNew = gcmMessage.getMessage();
				// Without DOTALL a match stays within one line, and the lazy .*? ends it at the
				// block's own '}', so two blocks on one line are two matches.
				Pattern p = Pattern.compile("\\{img:.*?,data:.*?\\}");
				Matcher m = p.matcher(strNew);
				List<String> imgBaseData = new ArrayList<String>();
				List<String> imgName = new ArrayList<String>();
				int imageIndex = 0;
				while (m.find()) {
					String singleimgbase64data = m.group();
					// The data runs from just after "data:" to the block's last "}". For example,
					// "{img: a.jpg ,data:XYZ}" gives "XYZ" here and, after trim, the name "a.jpg"
					// below.
					String base64string = singleimgbase64data.substring(singleimgbase64data.indexOf("data:")+5
							, singleimgbase64data.lastIndexOf("}"));

					String placeholder = "__"+(imageIndex);
					// String.replace swaps every identical copy of the block for "\n__0\n",
					// "\n__1\n" and so on, in match order. The index i in the next loop relies on
					// that order.
					strNew = strNew.replace(singleimgbase64data, new StringBuilder().append('\n').append(placeholder).append('\n').toString());
					imgBaseData.add(base64string);
					String fname = singleimgbase64data.substring(singleimgbase64data.indexOf("{img:")+5
							, singleimgbase64data.lastIndexOf(",data:")).trim();
					imgName.add(fname);
					imageIndex = imageIndex + 1;
				}
				// Decoded once per row and drawn over every embedded image that has no saved copy.
				Bitmap bmpdown = BitmapFactory.decodeResource(activity.getResources(),
						R.drawable.downimg);
				final SpannableStringBuilder mSpannableBuilder = new SpannableStringBuilder(strNew);


				for (int i = 0; i < imgBaseData.size(); i++) {
					Bitmap mutableBitmap = null;
					String f2name = imgName.get(i);
					final  List<String> imgfilepath = listValidFiles(f2name);
					String placeholder = "__"+i;
					// A saved file with the exact block name wins over the embedded data and is
					// shown without the icon overlay.
					if(imgfilepath.size() > 0) {
						File imgFile2 = new File(Environment.getExternalStorageDirectory().toString() + "/FleetMonitoring/DownloadImages/" + f2name);
						mutableBitmap = BitmapFactory.decodeFile(imgFile2.toString());

						//get Image height and Width
						float imgwidth =  mutableBitmap.getWidth();
						float imgheight =  mutableBitmap.getHeight();



						// Float scaling lets a saved image shrink as well as grow. With width 980,
						// an image 490 wide gets factor 2.0 and shows at 980, and one 1960 wide
						// gets 0.5 and also shows at 980.
						float widthh = width/imgwidth;

						int afterheight = (int) (imgheight*widthh);
						int afterwidth = (int) (imgwidth*widthh);



						BitmapDrawable bd = new BitmapDrawable(mutableBitmap);
						bd.setBounds(0, 0, afterwidth, afterheight);
						// Put the bitmap in place of the placeholder
						mSpannableBuilder.setSpan(new ImageSpan(bd , ImageSpan.ALIGN_BASELINE), strNew.indexOf(placeholder),
								strNew.indexOf(placeholder)+3, SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
					} else {
						// No saved copy, so the embedded base64 is shown instead. The factor uses
						// integer division, at least 1. For example, width 980 and an image 400 wide
						// give a factor of 2 and a width of 800; an image wider than 980 keeps its size.
						byte[] decodedString = Base64.decode(imgBaseData.get(i), Base64.DEFAULT);
						mutableBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

						//get Image height and Width
						int imgwidth = mutableBitmap.getWidth();
						int imgheight = mutableBitmap.getHeight();
						int widthh = Math.max(1, width / imgwidth);
						int afterwidth = widthh * imgwidth;
						// The icon is placed 80 pixels up and left of the scaled image's centre.
						// An 800x600 result puts it at (320, 220).
						int afterwidth2 = afterwidth/2;
						int afterheight = (widthh * imgheight);
						int afterheight2 = afterheight/2;
						int afterheight3 = afterheight2-80;

						//resize image
						mutableBitmap = Bitmap.createScaledBitmap(mutableBitmap, afterwidth, afterheight, true);
						// The scaled picture and the icon are painted onto a fresh ARGB bitmap so
						// that the span shows both as one drawable.
						Bitmap overlay = Bitmap.createBitmap(afterwidth, afterheight, Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(overlay);
						canvas.drawBitmap(mutableBitmap, 0, 0, null);
						canvas.drawBitmap(bmpdown, afterwidth2-80, afterheight3, null);
						BitmapDrawable bd = new BitmapDrawable(overlay);
						bd.setBounds(0, 0, overlay.getWidth(), overlay.getHeight());
						// Put the bitmap with the download icon in place of the placeholder
						mSpannableBuilder.setSpan(new ImageSpan(bd , ImageSpan.ALIGN_BASELINE), strNew.indexOf(placeholder),
								strNew.indexOf(placeholder)+3, SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);

					}
				}

				ImageSpan[] spans = mSpannableBuilder.getSpans(0, mSpannableBuilder.length(), ImageSpan.class);
				message.setText(mSpannableBuilder);
				// Lets the TextView pass touches to any clickable spans in its text.
				message.setMovementMethod(LinkMovementMethod.getInstance());
			} catch(Exception e) {
				System.out.println("error exception set image in text");
				// strNew holds whatever stage was reached: the raw message, or the message with
				// some blocks already replaced by placeholders.
				message.setText("Error to encoding message." + "\n" + strNew);
				e.printStackTrace();
			}

		} else {
			message.setText(gcmMessage.getMessage());
		}

		arrivedTime.setText(""+ gcmMessage.getDateTime());



		// The listener is attached to the row layout, so the view v it receives is the row that
		// gets rendered by the share-all action.
		relativeLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				final Dialog optionsDialog = new Dialog(activity);
				// The dialog's window flags are set before show(), and the inflated layout's views
				// are looked up afterwards.
				optionsDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
						WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				optionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				final LayoutInflater infls = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final View layout = infls.inflate(R.layout.deletesharedialog,null);
				optionsDialog.setContentView(layout);
				optionsDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.WRAP_CONTENT);
				optionsDialog.show();

				ImageView iconShare = layout.findViewById(R.id.imagewhatsapp);
				ImageView iconShareall = layout.findViewById(R.id.imagewhatsappall);
				ImageView iconShareimg = layout.findViewById(R.id.imagewhatsappimg);
				ImageView iconImage = layout.findViewById(R.id.imagedelete);
				TextView textViewDelete = layout.findViewById(R.id.textViewdelete);

				// Any mode other than M, H or N leaves the delete controls as the layout defines
				// them.
				if(adaptview.equalsIgnoreCase("M")){
					textViewDelete.setVisibility(View.VISIBLE);
					iconImage.setVisibility(View.VISIBLE);
				} else if(adaptview.equalsIgnoreCase("H")){
					textViewDelete.setVisibility(View.GONE);
					iconImage.setVisibility(View.GONE);
				} else if(adaptview.equalsIgnoreCase("N")){
					textViewDelete.setVisibility(View.GONE);
					iconImage.setVisibility(View.GONE);
				}

				iconImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int id = gcmMessage.getId();
						// The message is deleted from storage through the activity's static data
						// source by its id. It is then removed from this list by index, and the
						// activity's static adapter is told to redraw.
						FCMmessageActivity.gcmMessageDataSource.deletemsg(id);
						data.remove(position);
						FCMmessageActivity.adaptermsg.notifyDataSetChanged();
						optionsDialog.dismiss();
					}
				});

				iconShareall.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Draws the long-pressed row into a JPEG named chart.jpg at the external
						// storage root. It then sends that file through the FileProvider authority
						// "<package>.provider" with read permission granted.
						Bitmap overlay = getBitmapFromView(v);

						try {
							FileOutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory() + "/chart.jpg");
							overlay.compress(Bitmap.CompressFormat.JPEG, 100, out);
							out.close();
						}
						catch (Exception e) {
							System.out.println("error in cpmpress bitmap");
							e.printStackTrace();
						}


						v.setDrawingCacheEnabled(false);
						Intent i = new Intent();
						i.setAction(Intent.ACTION_SEND);
						Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider",
								new File(Environment.getExternalStorageDirectory() + "/chart.jpg"));
						i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						i.setData(uri);
						i.setType("image/*");
						i.putExtra(Intent.EXTRA_STREAM, uri);
						activity.startActivity(i);
						optionsDialog.dismiss();
					}
					private Bitmap getBitmapFromView(View v) {
						// Adds 50 pixels to each dimension. The background is painted at the
						// origin, and the row is then drawn shifted 25 pixels, which leaves a
						// 25-pixel margin on each side.
						Bitmap returnedBitmap = Bitmap.createBitmap(v.getWidth()+50,v.getHeight()+50, Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(returnedBitmap);
						Drawable bgDrawable =v.getBackground();
						if (bgDrawable!=null)
							bgDrawable.draw(canvas);
						else
							canvas.drawColor(Color.WHITE);
						canvas.translate(25, 25);
						v.draw(canvas);
						return returnedBitmap;
					}


				});

				iconShareimg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						String strNew = gcmMessage.getMessage();
						// File names are collected from each block and matched against saved
						// downloads. Only images that have been saved are shared, and an empty
						// result shows a prompt to download first.
						if(strNew.contains(",data:")) {
							Pattern p = Pattern.compile("\\{img:.*?,data:.*?\\}");
							Matcher m = p.matcher(strNew);
							List<String> f2name = new ArrayList<String>();


							while (m.find()) {
								String singleimgbase64data = m.group();
								String fname = singleimgbase64data.substring(singleimgbase64data.indexOf("{img:")+5
										, singleimgbase64data.lastIndexOf(",data:")).trim();
								f2name.add(fname);
							}


							ArrayList<Uri> uris = new ArrayList<Uri>();

							for(int ix = 0; ix < f2name.size(); ix++) {
								List<String> alluris = listValidFiles(f2name.get(ix));
								for (int iu = 0; iu < alluris.size(); iu++) {
									uris.add(FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(alluris.get(iu))));
								}
							}
							optionsDialog.dismiss();
							if(uris.size() > 0) {
								Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
								shareIntent.setType("image/*");
								shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								// The intent is limited to one fixed target package, and the
								// chooser still wraps it.
								shareIntent.setPackage("com.whatsapp");
								shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
								activity.startActivity(Intent.createChooser(shareIntent, "Send Image"));


							}else {
								Toast.makeText(
										activity,
										"First download image then you can share.",
										Toast.LENGTH_SHORT).show();

							}



						}else {
							optionsDialog.dismiss();
							Toast.makeText(activity,
									"There is no any Image to Share.",
									Toast.LENGTH_SHORT).show();
						}


					}

					// Returns the full paths of downloaded images with the given name
					private List<String> listValidFiles(final String imgname) {
						final List<String> filearray = new ArrayList<String>();
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							File sdCard = Environment.getExternalStorageDirectory();
							File dir3 = new File(sdCard.toString() + "/FleetMonitoring");
							dir3.mkdir();

							File dir = new File(Environment.getExternalStorageDirectory()
									.toString() + "/FleetMonitoring/DownloadImages");
							dir.mkdir();

							File f = new File(Environment.getExternalStorageDirectory()
									.toString() + "/FleetMonitoring/DownloadImages");
							@SuppressWarnings("unused")
							String[] names = f.list(new FilenameFilter() {
								public boolean accept(File dir, String name) {
									if (name.equals(imgname))
										filearray.add(Environment.getExternalStorageDirectory()
												.toString() + "/FleetMonitoring/DownloadImages/" + name);
									return false;
								}
							});
						}
						return filearray;
					}
				});
				iconShare.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						String strNew = gcmMessage.getMessage();

						if(strNew.contains(",data:")) {
							Pattern p = Pattern.compile("\\{img:.*?,data:.*?\\}");
							Matcher m = p.matcher(strNew);
							int imageIndex = 0;
							while (m.find()) {
								String singleimgbase64data = m.group();
								// Each block becomes "<Image n>" on its own line, so the shared
								// text keeps the image positions without the base64 data.
								String marker = "<Image "+imageIndex+">";
								strNew = strNew.replace(singleimgbase64data, new StringBuilder().append('\n').append(marker).append('\n').toString());

								imageIndex = imageIndex + 1;
							}
							optionsDialog.dismiss();
							// A message made only of whitespace and blocks still has marker text
							// left, so this check passes unless strNew is blank.
							if(strNew.trim().length() > 0) {


								Intent sendIntent = new Intent(Intent.ACTION_SEND);
								sendIntent.setType("text/plain");
								sendIntent.setPackage("com.whatsapp");
								sendIntent.putExtra(Intent.EXTRA_TEXT, strNew);
								activity.startActivity(Intent.createChooser(sendIntent, "Send Message"));
							}else{
								optionsDialog.dismiss();
								Toast.makeText(activity,
										"There is no any text to Share.",
										Toast.LENGTH_SHORT).show();
							}
						}else {
							// don't have any image in message so just share
							//we will check msg is not empty
							if(strNew.trim().length() > 0) {
								optionsDialog.dismiss();

								Intent sendIntent = new Intent(Intent.ACTION_SEND);
								sendIntent.setType("text/plain");
								sendIntent.setPackage("com.whatsapp");
								sendIntent.putExtra(Intent.EXTRA_TEXT, strNew);
								activity.startActivity(Intent.createChooser(sendIntent, "Send Message"));
							}else {
								optionsDialog.dismiss();
								 Toast.makeText(activity,
											"There is no any text to Share.",
											Toast.LENGTH_SHORT).show();
							}
						}
						

					}
				});

				// Returning false leaves the long click unconsumed, so the row's other long-press
				// handling still runs.
				return false;
			}
		});
		return vi;
	}


	protected void showProgress(String fileURl,String inpname) {
		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Not cancelable, so the dialog stays until downloadFile or showError dismisses it.
		dialog.setCancelable(false);//if want can cancelable
		dialog.setContentView(R.layout.myprogressdialog);
		dialog.setTitle("Download Progress");

		TextView text = dialog.findViewById(R.id.tv1);
		text.setText("Downloading file... " + inpname);
		cur_val = dialog.findViewById(R.id.cur_pg_tv);
		cur_val.setText("Starting download...");
		dialog.show();
		pb = dialog.findViewById(R.id.progress_bar);
		pb.setProgress(0);
		pb.setProgressDrawable(activity.getResources().getDrawable(
				R.drawable.green_progress));
	}

	/**
	 * Download file
	 */
	private void downloadFile(String dwnload_file_path,String filename) {
		// Declared outside the try so that every catch can delete a partly written file.
		File outputFile = null;

		try {
			// Counters reset so that a new download doesn't start from the previous one's totals.
			downloadedSize = 0;
			totalSize = 0;

			URL url = new URL(dwnload_file_path);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoOutput(true);

			//connect
			urlConnection.connect();

			File dir = new File(Environment.getExternalStorageDirectory()
					.toString() + "/FleetMonitoring/DownloadImages");
			outputFile = new File(dir,filename);

			FileOutputStream fos = new FileOutputStream(outputFile);
			InputStream is = urlConnection.getInputStream();

			// This content length becomes the progress bar maximum and the divisor for the
			// percentage.
			totalSize = urlConnection.getContentLength();

			((Activity) activity).runOnUiThread(new Runnable() {
				public void run() {
					pb.setMax(totalSize);
				}
			});

			byte[] buffer = new byte[1024];
			int len1 = 0;

			while ((len1 = is.read(buffer)) > 0) {
				fos.write(buffer, 0, len1);
				downloadedSize =downloadedSize + len1;

				((Activity) activity).runOnUiThread(new Runnable() {
					public void run() {
						pb.setProgress(downloadedSize);
						// The cast to float avoids integer division. For example, 512 of 2048
						// gives 25%.
						float per = ((float) downloadedSize / totalSize) * 100;
						cur_val.setText("Downloaded " + downloadedSize + "KB / " + totalSize + "KB (" + (int) per + "%)" );
					}
				});
			}
			fos.close();
			dialog.dismiss(); // if you want close it..
			((Activity) activity).runOnUiThread(new Runnable() {
				public void run() {
					if(adaptview.equalsIgnoreCase("M")) {
						FCMmessageActivity.adaptermsg.notifyDataSetChanged();
					}

				}
			});
		}
		catch (final MalformedURLException e) {
			showError("Error : " + e);
			if(outputFile != null && outputFile.exists())
				outputFile.delete();
			e.printStackTrace();
		}
		catch (final IOException e) {
			showError("Error : " + e);
			if(outputFile != null && outputFile.exists())
				outputFile.delete();
			e.printStackTrace();
		}
		catch (final Exception e) {
			// Any other failure gets the connection hint, and like the other catches it removes
			// the partial file.
			showError("Error : Please check your internet connection " + e);
			if(outputFile != null && outputFile.exists())
				outputFile.delete();
			e.printStackTrace();
		}
	}

	/**
	 * Posts to the UI thread, where it closes the progress dialog and shows the message as a long
	 * toast.
	 */
	void showError(final String err){
		((Activity) activity).runOnUiThread(new Runnable() {
			public void run() {
				dialog.dismiss();
				Toast.makeText(activity, err, Toast.LENGTH_LONG).show();
			}
		});
	}

}
