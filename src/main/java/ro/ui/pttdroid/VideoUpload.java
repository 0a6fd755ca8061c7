package ro.ui.pttdroid;

import aacnet.eu.Broadnet.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import ro.ui.pttdroid.settings.CommSettings;

/**
 * Records a front-camera clip that starts 1.5 s after creation. When recording stops, the clip is
 * copied, Base64-encoded and uploaded, but only while Main.uploadActive is true.
 */
public class VideoUpload extends Activity implements SurfaceHolder.Callback {

	private String encodedVideo;
	private final static int defaultValue = 0;
	ByteArrayOutputStream buffer = null;
	private double startTime = 0;
	private int viewWidth = 0;
	private String recordedPath;
	private String copyPath;
	private String fileStamp;
    public String uploadName;
	private SurfaceView surfaceView = null;
	private SurfaceHolder holder = null;
	private boolean tookMenuPending = false;
	private Camera camera = null;
	private MediaRecorder recorder;
	private int previewWidth;
	private int previewHeight;
	private boolean recording = false;
	volatile boolean uploadWaiting = true;
	private Button recordButton = null;
	private TextView statusText = null;

	public void showfiles(View v) {
		startActivity(new Intent(this, VideoDirActivity.class));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.videoupload);
		buffer = new ByteArrayOutputStream();
		startTime = Calendar.getInstance().getTimeInMillis();
		// Takes over a pending menu flag; onDestroy sets it back only when this screen took it.
		if (Main.menuPending) {
			Main.menuPending = false;
			tookMenuPending = true;
		}

		recordButton = (Button) findViewById(R.id.btnRecord);
		statusText = (TextView) findViewById(R.id.status);

		// open the first front-facing camera
		android.hardware.Camera.CameraInfo cameraInfo = new android.hardware.Camera.CameraInfo();
		// Uses the first front-facing camera that opens. If none opens, camera stays null.
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			android.hardware.Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				try {
					this.camera = Camera.open(i);
					break;
				} catch (RuntimeException e) {
					Log.e("cameras", "Camera failed to open: "
							+ e.getLocalizedMessage());
				}
			}
		}
		// SurfaceView
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		// SurfaceHolder
		holder = surfaceView.getHolder();
		// add callback interface
		holder.addCallback(this);
		// get view width !
		viewWidth = surfaceView.getLayoutParams().width;

		Handler handler = new Handler();
		// prepareRecorder reads the preview size set in surfaceChanged and the holder's surface,
		// so recording starts 1.5 s after creation.
		handler.postDelayed(new Runnable() {
			public void run() {
				try {
					if (prepareRecorder()) {
						recordButton.setText("STOP");
						statusText.setText("CCTV RECORDING");
						Main.soundPlayer.play(R.raw.end);
						recorder.start();
						recording = true;
					} else {
						recordButton.setText("START");
						statusText.setText("Video standby");
						Main.soundPlayer.play(R.raw.end);

						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						Main.soundPlayer.play(R.raw.end);
						releaseRecorder();
					}
				} catch (Exception e) {
					;
				}
			}
		}, 1500);

		// The server's {VIDOF} (Main.videoOff) ends this screen: a recording is stopped and sent
		// as F4 does; one from before the screen opened is dropped.
		Main.videoOff = false;
		handler.post(new Runnable() {
			public void run() {
				if (Main.videoOff) {
					Main.videoOff = false;
					if (recording) stopRecording(); else finish();
				} else if (!isFinishing()) handler.postDelayed(this, 500);
			}
		});
	}

	@Override
	public void onDestroy() {
		// Cleared before stopping, so a recording stopped by onDestroy calls finish() instead of
		// starting an upload.
		Main.uploadActive = false;
		if (tookMenuPending) {
			tookMenuPending = false;
			Main.menuPending = true;
		}

		if (recording) {
			stopRecording();
			Main.soundPlayer.play(R.raw.end);

			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			Main.soundPlayer.play(R.raw.end);
		} else {
			releaseRecorder();
			if (camera != null) {
				camera.release();
				camera = null;
			}
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		Main.menuPending = true;
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) && recording) {
			return true;
		} else {
			if (keyCode == KeyEvent.KEYCODE_F4) {
				Calendar calendar = Calendar.getInstance();
				// F4 stops recording only once 3000 ms have passed since onCreate. A press at 2.5
				// s is swallowed and does nothing.
				if ((startTime < (calendar.getTimeInMillis() - 3000))
						&& recording) {	
					stopRecording();
					Main.soundPlayer.play(R.raw.end);
					recordButton.setText("START");
					statusText.setText("Video standby");
				}
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * The recorder is stopped and released before the camera is relocked; releaseRecorder relocks
	 * it as well.
	 */
	private void stopRecording() {
		// stop recording and lock the camera
		recorder.stop(); // stop the recording
		releaseRecorder();
		camera.lock();
		Main.soundPlayer.play(R.raw.end);

		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		Main.soundPlayer.play(R.raw.end);

		Toast.makeText(VideoUpload.this, "Recording complete",
				Toast.LENGTH_SHORT).show();

		recording = false;

		// Rebuilds the name the recorder wrote to from fileStamp, which was set in
		// prepareRecorder.
		recordedPath = new File(getExternalFilesDir(null), "sos-" + fileStamp
				+ ".mp4").getAbsolutePath();

		copyPath = new File(getExternalFilesDir(null), "sos-" + fileStamp
				+ "a.mp4").getAbsolutePath();

		try {
			// The original is deleted only when the copy completes. On IOException it stays, and
			// buffer may hold a partial file.
			copyFile(new File(recordedPath), new File(copyPath));
			new File(recordedPath).delete();
		} catch (IOException e1) {
		}
		encodedVideo = Base64.encodeToString(buffer.toByteArray(), Base64.DEFAULT);
	    buffer.reset();
		if (Main.uploadActive)
			new UploadTask().execute();
		else
			finish();
	}

	/**
	 * Writes dst and mirrors every byte into buffer, which is what gets encoded. encodedVideo is
	 * emptied first.
	 */
	private void copyFile(File src, File dst) throws IOException {
		encodedVideo = "";
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dst);
			try {
				// Transfer bytes from in to out
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
					buffer.write(buf, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		if (camera == null) return;

		// get width and height
		previewHeight = camera.getParameters().getPreviewSize().height;
		previewWidth = camera.getParameters().getPreviewSize().width;
		// The preview is stopped before the display is reattached and started again after.
		camera.stopPreview();

		// set preview display
		try {
			camera.setPreviewDisplay(this.holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// start preview with new settings
		camera.startPreview();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (camera == null) return;

		Camera.Parameters parameters = camera.getParameters();
		parameters.setRecordingHint(true);
		// find the largest supported preview size
		List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
		Camera.Size largestPreview = null;

		// Picks the size with the largest area, e.g. 1280x720 (921600) over 800x600 (480000).
		for (Camera.Size previewSize : previewSizes) {
			if (largestPreview == null
					|| previewSize.width * previewSize.height > largestPreview.width
							* largestPreview.height) {
				largestPreview = previewSize;
			}
		}

		// Only the recording hint is written; largestPreview just sizes the view below.
		camera.setParameters(parameters);
		// Integer division. A 1280x720 preview in a 320-wide view gives a ratio of 4 and a height
		// of 180. A view wider than the preview gives a ratio of 0 and throws ArithmeticException.
		int newHeight = largestPreview.height
				/ (largestPreview.width / viewWidth);
		// change surfaceView's height !
		surfaceView.getLayoutParams().height = newHeight;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

		// Stops recording before the recorder's preview surface goes away.
		if (recording) {
			stopRecording();
		}

		releaseRecorder();
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	private void releaseRecorder() {

		if (recorder != null) {
			recorder.reset();
			recorder.release();
			recorder = null;
			// prepareRecorder unlocked the camera, so it is relocked only when a recorder existed.
			camera.lock();
		}
	}

	private boolean prepareRecorder() {
		String mp4Path;
		if (camera == null) return false;
		recorder = new MediaRecorder();
		// The camera must be unlocked before MediaRecorder.setCamera can use it.
		camera.unlock();
		
		// rotate the output by 270 degrees
		recorder.setOrientationHint(270);
		recorder.setCamera(camera);
		// Sources are set before setProfile, which needs them to apply the output format.
		recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
		recorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);

		// camera id 1, QVGA quality
		CamcorderProfile camcorderProfile = CamcorderProfile.get(1, CamcorderProfile.QUALITY_QVGA);
		recorder.setProfile(camcorderProfile);

		try {
		    Calendar cal = Calendar.getInstance();
		    // Minute resolution: two recordings in the same minute get the same name, and the
		    // second overwrites the first.
		    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy-HH-mm");
		    fileStamp  = sdf.format(cal.getTime()); 
		} catch (Exception e) {
			fileStamp = "last";// fall back to "last" if the date can't be formatted
		}

		mp4Path = new File(getExternalFilesDir(null), "sos-" + fileStamp + ".mp4").getAbsolutePath();
		recorder.setOutputFile(mp4Path);	
		recorder.setMaxDuration(180000); // 3 min max
		recorder.setMaxFileSize(800000000);
		// Set after setProfile, so the preview size from surfaceChanged replaces the profile's
		// frame size.
		recorder.setVideoSize(previewWidth, previewHeight);
		recorder.setPreviewDisplay(holder.getSurface());

		try {
			recorder.prepare();
		} catch (IllegalStateException e) {
			Toast.makeText(getApplicationContext(),
					"exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
			releaseRecorder();
			return false;
		} catch (IOException e) {
			Toast.makeText(getApplicationContext(),
					"exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
			releaseRecorder();
			return false;
		}
		return true;

	}
	
	class UploadTask extends AsyncTask<Void, Void, String> {	
		public final VideoUpload outer = VideoUpload.this;
		private final ProgressDialog progressDialog = new ProgressDialog(VideoUpload.this);

		// can use UI thread here
		protected void onPreExecute() {
			super.onPreExecute();
			Main.sosCountdown = 60;
			this.progressDialog.setMessage("Video uploading!");
			this.progressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
		        
			// Upload name is the broadcast address, fileStamp and ".mp4", e.g.
			// "<address>-<stamp>.mp4".
			uploadName = CommSettings.broadcastAddress + "-" + fileStamp + ".mp4";

			try{
		        URL url = new URL("https://videohost.example/test/testupload.php");
		        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		        conn.setRequestMethod("POST");
		        
		        conn.setReadTimeout(9000);
		        conn.setConnectTimeout(9000);
		        
		        conn.setDoOutput(true);
		        conn.setDoInput(true);
		        
		        OutputStream os = conn.getOutputStream();
		        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
		         
		        String data = URLEncoder.encode("base64", "UTF-8") + "=" + URLEncoder.encode(encodedVideo, "UTF-8");
		        data += "&" + URLEncoder.encode("netid", "UTF-8") + "=" + URLEncoder.encode(CommSettings.network, "UTF-8");
		        data += "&" + URLEncoder.encode("ImageName", "UTF-8") + "=" + URLEncoder.encode(uploadName, "UTF-8");
		        writer.write(data);
		        writer.flush();
		        writer.close();
		        os.close();
		        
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

			this.progressDialog.hide();
			this.progressDialog.dismiss();
			
			// Holds the UI thread, checking every 30 ms, until uploadWaiting turns false. A failed
			// upload is not reported to CAD.
			if (Main.cadsAvailable && Main.uploadActive && "Success".equals(result)) {
				uploadWaiting = true;
				Thread thread = new Thread(new VideoUploadRunnable(this));
				thread.start();
				
				while (uploadWaiting) {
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
