package ro.ui.pttdroid;

import aacnet.eu.Broadnet.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import ro.ui.pttdroid.settings.CommSettings;

/**
 * Lists the files in the app's external files directory. A tap opens the file in a video player,
 * and a long press offers upload or delete. The screen closes itself 70 s after creation.
 */
public class VideoDirActivity extends Activity {
	private final String uploadUrl = "https://videohost.example/test/testupload.php";
    String uploadName = "";
    volatile boolean waiting = false;
    ByteArrayOutputStream buffer = null;
	static ListView listView;
	VideoDirActivity context;
	String selectedName;
	File[] videoFiles;
	/**
	 * Backing list of the adapter. Entry i always describes videoFiles[i], because every file adds
	 * exactly one entry, so list positions can index videoFiles directly.
	 */
	final ArrayList<String> fileNames = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
    private String videoPath;
    String encodedVideo;
    Timer timeoutTimer;
	
	 public void Back(View v) { 
			Main.menuPending = true;
			this.finish();
	}
	 
	 @Override
	 public void onBackPressed() {
		 Main.menuPending = true;
		 timeoutTimer.cancel();
		 this.finish();
	 }
	 
	   public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        context = this;
	        adapter=new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, fileNames);
	        buffer = new ByteArrayOutputStream();
	        Main.menuPending = false;
	        
	        if (CommSettings.orientation)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        setContentView(R.layout.info);
			listView=(ListView)findViewById(R.id.listView1);
			String path = getExternalFilesDir(null).toString();	
			File f = new File(path);
			videoFiles = f.listFiles();
		    for (int i = 0; i < videoFiles.length; ++i) {
		    	// Matches ".mp4" anywhere in the name, not only as the extension. Other files
		    	// still get a placeholder row so positions stay aligned.
		    	if (videoFiles[i].getName().contains(".mp4"))
		    		fileNames.add(videoFiles[i].getName());
		    	else
		    		fileNames.add("Not a video file");
		    }
			
			listView.setAdapter(adapter);
			
			listView.setOnItemClickListener(itemClickListener);
			listView.setOnItemLongClickListener(new ItemLongClickListener(this));
			
			// Fires after 70000 ms (70 s) on the Timer's own thread. onBackPressed cancels it.
			timeoutTimer = new Timer();
			timeoutTimer.schedule(new TimerTask() { 
				  public void run() {  
				   finish();
				  }
				 }, 70000);
		
	   }
	   
	   @Override
	    public void onDestroy() {
			Main.menuPending = true;
		 super.onDestroy();
	   }
	   
	   @Override
		public void onStop(){
		   	Main.menuPending = true;
			super.onStop();
		}	
	   
		private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView listView, View view, int itemPosition,long itemId) {
						
						// Relies on list position equalling the index in videoFiles.
						selectedName = videoFiles[itemPosition].getName();
						if (fileNames.get(itemPosition).contains("Not a video file"))
							finish();
						else {
							Intent intent = new Intent();
							intent.setAction(android.content.Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(videoFiles[itemPosition]), "video/mp4");
							startActivity(intent);
							finish();
						}
					}
					
		};
		
		private class UploadDeleteListener implements DialogInterface.OnClickListener {
			ItemLongClickListener listener;
			
			UploadDeleteListener(ItemLongClickListener listener) {
				this.listener = listener;
			}

			@Override
			public void onClick(DialogInterface dialog,
					int which) {
				
				// which is the index in the item array given to setItems: 0 is UPLOAD, 1 is
				// DELETE.
				switch (which){
				case 0:
					if (selectedName.contains("Not a video file"))
						break;
					uploadName = selectedName;
					videoPath = new File(getExternalFilesDir(null), uploadName).getAbsolutePath();
					try {
						copyFile(new File(videoPath));
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					// Base64.DEFAULT wraps lines. The text is about 4/3 of the
					// file, so a 3,000,000-byte clip becomes roughly 4,000,000 characters before
					// URL encoding.
					encodedVideo = Base64.encodeToString(buffer.toByteArray(), Base64.DEFAULT);
				    // copyFile appends to the shared buffer, so it is cleared here or the next
				    // upload would carry this file's bytes too.
				    buffer.reset();
					// Set before the task so onPostExecute hands off to VideoDirUploadRunnable.
					Main.uploadActive = true;
					new UploadTask().execute();
					break;
				case 1:
					uploadName = selectedName;
					if (uploadName.contains("Not a video file"))
						break;
					videoPath = new File(getExternalFilesDir(null), uploadName).getAbsolutePath();
					File f = new File(videoPath);
					f.delete();
					finish();
					break;
				default:break;
				}
			} 
			/**
			 * Appends the whole file to buffer in memory. The buffer is not cleared first; the
			 * caller resets it after encoding.
			 */
			private void copyFile(File file) throws IOException {
			    InputStream in = new FileInputStream(file);
			    try {
			        // Read the file into the buffer
			        byte[] buf = new byte[1024];
			        int len;
			        while ((len = in.read(buf)) > 0) {
			            buffer.write(buf, 0, len);
			        }
			    } finally {
			        in.close();
			    }
			}
		}
		
		private class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
			VideoDirActivity activity;
			
			ItemLongClickListener(VideoDirActivity context) {
				activity = context;
			}

			@Override
			public boolean onItemLongClick(AdapterView<?> listView,
					View view, int itemPosition, long itemId) {
				selectedName = videoFiles[itemPosition].getName();
				if (fileNames.get(itemPosition).contains("Not a video file"))
					return true;
				AlertDialog.Builder builder = new AlertDialog.Builder(activity.context);
				builder.setTitle("Action:");
				builder.setItems(new CharSequence[]{"UPLOAD","DELETE"},new UploadDeleteListener(this));
				AlertDialog dialog = builder.create();
				dialog.show();	
				return true;
			}
		}
		
		/**
		 * POSTs the encoded video as a form body with the fields base64, netid and ImageName.
		 */
		class UploadTask extends AsyncTask<Void, Void, String> {	
			public final VideoDirActivity outer = VideoDirActivity.this;
			private final ProgressDialog progressDialog = new ProgressDialog(VideoDirActivity.this);

    		// can use UI thread here
    		protected void onPreExecute() {
    			super.onPreExecute();
    			Main.sosCountdown = 60;
    			this.progressDialog.setMessage("Video uploading!");
    			this.progressDialog.show();
    		}

			@Override
			protected String doInBackground(Void... params) {
				try{
			        URL url = new URL(uploadUrl);
			        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			        conn.setRequestMethod("POST");
			        
			        conn.setReadTimeout(5000);
			        conn.setConnectTimeout(5000);
			        
			        conn.setDoOutput(true);
			        conn.setDoInput(true);
			        
			        OutputStream os = conn.getOutputStream();
			        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			         
			        // URL encoding also escapes the '+', '/', '=' and line breaks of the Base64
			        // text.
			        String data = URLEncoder.encode("base64", "UTF-8") + "=" + URLEncoder.encode(encodedVideo, "UTF-8");
			        data += "&" + URLEncoder.encode("netid", "UTF-8") + "=" + URLEncoder.encode(CommSettings.network, "UTF-8");
			        data += "&" + URLEncoder.encode("ImageName", "UTF-8") + "=" + URLEncoder.encode(uploadName, "UTF-8");
			        writer.write(data);
			        writer.flush();
			        writer.close();
			        os.close();
			        
			        // For a 4xx or 5xx status, getInputStream throws, and the catch below handles
			        // it.
			        InputStream inputStream = conn.getInputStream();
	                BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
			        String decodedString;
			        StringBuffer buffer = new StringBuffer();
			        while ((decodedString = in.readLine()) != null) {
	                    buffer.append(decodedString);
	                    buffer.append('\r');
	                }
			        in.close();
			    } catch (Exception e) {
			        Log.v("log_tag", "Error in http connection " + e.toString());
			        Main.errorLog += "Image-upload ex<br/>";
			        return "Failed";
			    }
				Main.errorLog += "Image upload ok<br/>";
				return "Success";
			}
	
			// can use UI thread here
			protected void onPostExecute(final String result) {
				super.onPostExecute(result);
	
				// Dismissed before finish() so the dialog's window does not outlive the activity.
				this.progressDialog.hide();
				this.progressDialog.dismiss();
				
				// onPostExecute runs on the UI thread, so this loop holds that thread, checking
				// every 30 ms, until waiting turns false. A failed upload is not reported to CAD.
				if (Main.cadsAvailable && Main.uploadActive && "Success".equals(result)) {
					waiting = true;
					Thread thread = new Thread(new VideoDirUploadRunnable(this));
					thread.start();
					
					while (waiting) {
						try {
							Thread.sleep(30);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				finish();
			}
		}
}
