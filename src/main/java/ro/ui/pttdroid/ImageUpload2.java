/*
 * Shows a live camera preview on a SurfaceView and uses one button to start and stop MediaRecorder
 * video capture into an MP4 file in the external storage root. Two other buttons either flip the
 * shared Main.rotatePhotos flag (saved as "rotate") or step to the next camera index (saved as
 * "camerano"), and both close and reopen the camera. The camera, recorder and recording fields are
 * shared by the lifecycle callbacks and the click handlers. The camera must be unlocked before the
 * recorder takes it and relocked after the recorder is released, and onPause releases the camera
 * so onResume can open it again.
 */
package ro.ui.pttdroid;

import aacnet.eu.Broadnet.R;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import ro.ui.pttdroid.settings.CommSettings;

public class ImageUpload2 extends Activity implements SurfaceHolder.Callback {

    public static final int defaultCode = 0;

	public Camera camera;
	public MediaRecorder recorder;
	/**
	 * True only between a successful recorder.start() and the next stop or pause, and it decides
	 * which branch the record button takes.
	 */
	public boolean recording = false;
	public Button recordButton;
	public Button cameraButton;
	public SurfaceHolder previewHolder;
	/**
	 * Index passed to Camera.open; restored from the "camerano" preference in onCreate and
	 * advanced by the camera button.
	 */
	public int cameraId = 0;

	@Override
	public final void onPause() {
		super.onPause();
		if (camera != null)
			camera.stopPreview();		
		releaseRecorder();
		if (recording)
			recordButton.setText("No");
		recording = false;
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	/**
	 * Opens the camera again that onPause released.
	 */
	@Override
	public final void onResume() {
		super.onResume();
		// On first start onCreate has already opened the camera, so the null check keeps onResume
		// from opening it a second time; if the open fails the activity closes.
		if (camera == null) try {
			camera = Camera.open(cameraId);
			camera.setPreviewDisplay(previewHolder);
			camera.startPreview();
			if (Main.rotatePhotos)
				camera.setDisplayOrientation(90);
		} catch (Exception e) {
			finish();
		}
	}

	/**
	 * Does nothing when no recorder exists; otherwise resets and releases it, then relocks the
	 * camera so the app owns it again, which needs camera to be non-null.
	 */
	public final void releaseRecorder()
	{
		if (recorder != null) {
			recorder.reset();
			recorder.release();
			recorder = null;
			camera.lock();
		}
	}

	@Override
	public final void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		if (CommSettings.orientation)
	      {  /* Forces the activity to be displayed in portrait mode */
	         setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	      }
		setContentView(R.layout.imageupload1);

		cameraId = PreferenceManager.getDefaultSharedPreferences(Main.appContext).getInt("camerano", 0);

		recordButton = (Button) findViewById(R.id.capture_image);
		recordButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stopping writes out the file; the recorder is then dropped and the label goes
				// back to its idle text.
				if (recording) {
					recorder.stop();
					releaseRecorder();
					camera.lock();
					recordButton.setText("No");
					recording = false;
				} else {

					recorder = new MediaRecorder();

					// Camera access must be handed to MediaRecorder before setCamera; each failure
					// path below relocks it through releaseRecorder or camera.lock().
					camera.unlock();

					recorder.setCamera(camera);
					recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
					recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
					// The profile is applied after the audio and video sources because
					// MediaRecorder expects the sources to be set first.
					recorder.setProfile(CamcorderProfile
							.get(CamcorderProfile.QUALITY_HIGH));
					// An empty child name resolves to the external storage directory itself.
					File mediaDir = new File(Environment.getExternalStorageDirectory(), "");
					
					File videoFile;
			        if (!mediaDir.exists() && !mediaDir.mkdirs()) {
			            Log.d("MyCameraApp", "failed to create directory");
			            videoFile = null;
			        } else {
						// The name takes the form VID_<date>_<hhmmss>.mp4, so it changes once per
						// second.
						String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
				        videoFile = new File(mediaDir.getPath() + File.separator +
				        "VID_"+ timeStamp + ".mp4");
			        }
			        if (videoFile == null) {
			            releaseRecorder();
			            return;
			        }
					
			        recorder.setOutputFile(videoFile.toString());
					
					recorder.setPreviewDisplay(previewHolder.getSurface());

					// Set by either prepare failure, so that start() is skipped and the camera is
					// handed back.
					boolean failed = false;
					try {
						recorder.prepare();
					} catch (IllegalStateException e) {
						Log.d("BTRX",
								"IllegalStateException preparing MediaRecorder: "+ e.getMessage());
						failed = true;
						recorder.release();
						recorder = null;
					} catch (IOException e) {
						Log.d("BTRX",
								"IOException preparing MediaRecorder: " + e.getMessage());
						failed = true;
						recorder.release();
						recorder = null;
					}
					if (!failed) {
						recorder.start();
						recordButton.setText("Rec");
						recording = true;
					} else {
						releaseRecorder();
						// The catch above released the recorder, so the camera is relocked here.
						camera.lock();
					}
				}
			}
		});

		Button rotateButton = (Button)  findViewById(R.id.rotate_image);
		rotateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The new value is stored under "rotate" so it lasts beyond this screen.
				Main.rotatePhotos = !Main.rotatePhotos;
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Main.appContext).edit();
				editor.putBoolean("rotate", Main.rotatePhotos);
				editor.apply();

				// The camera is reopened because a freshly opened camera starts at its default
				// orientation, so turning the flag off takes effect only through this reopen; 90
				// degrees is applied only when the flag is on.
				try {
					camera.stopPreview();
					camera.release();
					camera = null;
					camera = Camera.open(cameraId);
					camera.setPreviewDisplay(previewHolder);
					camera.startPreview();
					if (Main.rotatePhotos)
						camera.setDisplayOrientation(90);
					camera.setPreviewDisplay(previewHolder);
					camera.startPreview();
				} catch (IOException e) {
					e.printStackTrace();
					}
			}
		});

		cameraButton = (Button)  findViewById(R.id.cam);
		cameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: with two cameras the index goes 0→1, then 1→2 matches camCount and
				// wraps to 0. camCount stays 0 below Lollipop or when the query throws, so no wrap
				// happens and an index that cannot be opened lands in the catch below.
				cameraId++;
				int camCount = 0;
				CameraManager manager = null;

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					manager = (CameraManager)Main.appContext.getSystemService(Context.CAMERA_SERVICE);
				}

				if (manager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					try {
						camCount = manager.getCameraIdList().length;
					} catch (Exception e) {
					}
				}

				// wrap around after the last camera
				if (cameraId == camCount) {
					cameraId = 0;
				}

				cameraButton.setText("CAM:" + cameraId);

				try {
					camera.stopPreview();
					camera.release();
					camera = null;
					camera = Camera.open(cameraId);
					camera.setPreviewDisplay(previewHolder);
					camera.startPreview();
					if (Main.rotatePhotos)
						camera.setDisplayOrientation(90);

					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Main.appContext).edit();
					editor.putInt("camerano", cameraId);
					editor.apply();

				} catch (Exception e) {
					// The stored index is reset to 0 so the next launch opens the first camera,
					// and then the activity closes.
					cameraId = 0;
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Main.appContext).edit();
					editor.putInt("camerano", cameraId);
					editor.apply();

					if (camera != null) {
						camera.stopPreview();
						camera.release();
					}
					finish();
				}
			}
		});

		SurfaceView preview = (SurfaceView) findViewById(R.id.surfaceview);
		previewHolder = preview.getHolder();
		// Registering this activity lets surfaceChanged reattach the preview once the surface has
		// its size.
		previewHolder.addCallback(this);

		try {
			camera = Camera.open(cameraId);
			cameraButton.setText("CAM:" + cameraId);
			camera.setPreviewDisplay(previewHolder);
			camera.startPreview();
			if (Main.rotatePhotos)
				camera.setDisplayOrientation(90);
		} catch (Exception e) {
			// An index that cannot be opened is replaced by 0 in preferences before the activity
			// closes, so a bad saved value lasts only one launch.
			cameraId = 0;
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Main.appContext).edit();
			editor.putInt("camerano", cameraId);
			editor.apply();

			if (camera != null) {
				camera.stopPreview();
				camera.release();
			}
			finish();
		}
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.e("BTRX", "format   ==   "+format + ",   width  ===  " + width + ", height   ===    " + height );
		try{
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			if (Main.rotatePhotos)
				camera.setDisplayOrientation(90);
			}catch(IOException e){
				e.printStackTrace();
			}
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {

		// Only logs; camera setup happens in onCreate and surfaceChanged.
		Log.e("Surface Created", "");
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {

		// Only logs; the camera is released in onPause, not here.
		Log.e("Surface Destroyed", "");
	}
}
