/*
 * Shows a live preview from the legacy Camera API on a SurfaceView and offers three buttons:
 * capture a JPEG through PhotoCaptureCallback, toggle a 90-degree preview rotation, and switch to
 * the next camera. The chosen camera id and rotation are saved in the default shared preferences
 * so the next launch reopens the same setup. The camera is released in onPause and reopened in
 * onResume, and any failure to open it resets the saved id to 0 and closes the activity.
 * PhotoUploadTask posts base64Image and imageName as form data. It then either runs
 * VideoClipUploadRunnable while polling waitingForResult, or leaves a message in
 * Main.pendingCadCommand.
 */
package ro.ui.pttdroid;

import aacnet.eu.Broadnet.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;

import ro.ui.pttdroid.settings.CommSettings;

public class ImageUpload1 extends Activity implements SurfaceHolder.Callback {

    /**
     * Null after onPause; onResume reopens the camera only when it is null.
     */
    public Camera camera;
    public String imageName;
    public SurfaceHolder surfaceHolder;
    public String base64Image;
    public static final int DEFAULT_INDEX = 0;
    /**
     * Volatile so a write from another thread is seen by the polling loop in
     * PhotoUploadTask.onPostExecute.
     */
    public volatile boolean waitingForResult=true;
/**
 * Legacy Camera id; it is reset to 0 and saved whenever opening a camera fails.
 */
public int cameraId=0;
public Button cameraButton;
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (CommSettings.orientation) this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.imageupload1);
        // Reads the default preferences file that the buttons write to, via Main.instance, under
        // the key "camerano".
        cameraId=(PreferenceManager.getDefaultSharedPreferences(Main.instance)).getInt("camerano",0);



        Button cameraCaptureButton = (Button) findViewById(R.id.capture_image);

        cameraCaptureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                    // Only the JPEG callback is given; shutter, raw and postview are null.
                    // takePicture needs a running preview, which the open paths start.
                    camera.takePicture(null, null,
                            null, new PhotoCaptureCallback(ImageUpload1.this));

            }
        });



        Button cameraRotateButton = (Button) findViewById(R.id.rotate_image);

        cameraRotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                    {Main.rotatePhotos=!Main.rotatePhotos;
                    // apply() writes the preference in the background, so the flag in Main is what
                    // this session uses at once.
                    SharedPreferences.Editor editor = (PreferenceManager.getDefaultSharedPreferences(Main.instance)).edit();
                    editor.putBoolean("rotate", Main.rotatePhotos);
                    editor.apply();
                        try {
                            camera.stopPreview();
                            // The old camera must be released before it can be opened again.
                            camera.release();

                            camera=null;
                            // A newly opened camera has display orientation 0, so reopening is
                            // what clears the 90 degrees when the toggle turns rotation off.
                            camera=Camera.open(cameraId);
                            camera.setPreviewDisplay(surfaceHolder);
                            camera.startPreview();
                            if (Main.rotatePhotos) camera.setDisplayOrientation(90);
                            camera.setPreviewDisplay(surfaceHolder);
                            camera.startPreview();

                        } catch (IOException e) {
                            e.printStackTrace();
                        }                    }

            }
        });



        cameraButton = (Button) findViewById(R.id.cam);

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Example with two cameras: id 1 becomes 2, equals the count and wraps to 0. If
                // the count stays 0 (before Lollipop, or when the query fails) nothing wraps, and
                // opening a nonexistent id throws into the catch below.
                cameraId++;
                int numberOfCameras = 0; //number of cameras on device
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    CameraManager manager = (CameraManager) Main.instance.getSystemService(Context.CAMERA_SERVICE);
                    if(manager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        try {
                            numberOfCameras = manager.getCameraIdList().length;
                        }catch (Exception e){
                        }

                    }

                }
                if(cameraId==numberOfCameras)cameraId=0;
                cameraButton.setText("CAM:"+cameraId);
                try {
                    camera.stopPreview();
                    camera.release();

                    camera=null;
                    camera=Camera.open(cameraId);
                    camera.setPreviewDisplay(surfaceHolder);
                    camera.startPreview();
                    if (Main.rotatePhotos) camera.setDisplayOrientation(90);
                    camera.setPreviewDisplay(surfaceHolder);
                    camera.startPreview();
                    SharedPreferences.Editor editor = (PreferenceManager.getDefaultSharedPreferences(Main.instance)).edit();
                    // The new id is saved only after the camera opened and the preview started.
                    editor.putInt("camerano", cameraId);
                    editor.apply();

                } catch (Exception e) {
                    // Saves id 0 so the next launch starts from the first camera, then releases
                    // whatever is held and closes the activity.
                    cameraId=0;
                    SharedPreferences.Editor editor = (PreferenceManager.getDefaultSharedPreferences(Main.instance)).edit();
                    editor.putInt("camerano", cameraId);
                    editor.apply();
                    if(camera!=null)
                    {
                        camera.stopPreview();
                        camera.release();
                    }

                    ImageUpload1.this.finish();
                }
            }
        });
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
        surfaceHolder = surfaceView.getHolder();
        // Registers for surface events; surfaceChanged binds the preview again once the surface
        // has a size.
        surfaceHolder.addCallback(this);
        try {
            // The surface may not exist yet here; surfaceChanged repeats setPreviewDisplay and
            // startPreview when it does.
            camera = Camera.open(cameraId);

            cameraButton.setText("CAM:"+cameraId);
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            if (Main.rotatePhotos) camera.setDisplayOrientation(90);
        } catch (Exception e) {
            // Saves id 0 so the next launch tries the first camera, then closes the activity.
            cameraId=0;
            SharedPreferences.Editor editor = (PreferenceManager.getDefaultSharedPreferences(Main.instance)).edit();
            editor.putInt("camerano", cameraId);
            editor.apply();
            if (camera!=null){
            camera.stopPreview();
            camera.release();}
            ImageUpload1.this.finish();
        }

    }



    @Override
    public final void onPause() {
        super.onPause();
        // Releasing lets other apps use the camera while paused; null marks it to be reopened in
        // onResume.
        if (camera!=null){
        camera.stopPreview();
        camera.release();
        camera=null;
        }

    }

    /**
     * Opens the camera again that onPause released.
     */
    @Override
    public final void onResume() {
        super.onResume();
        // On first start the camera was already opened in onCreate and is not null, so this runs
        // only after a pause has released it.
        if (camera==null) try {
            camera = Camera.open(cameraId);
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            if (Main.rotatePhotos) camera.setDisplayOrientation(90);
        } catch (Exception e) {
            ImageUpload1.this.finish();
        }
    }

    @Override
    public final void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        Log.e("BTRX", "format   ==   " + format + ",   width  ===  " + width + ", height   ===    " + height);

        try {
            // surfaceChanged can fire more than once; each call binds the preview to the holder
            // again and restarts it.
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            if (Main.rotatePhotos) camera.setDisplayOrientation(90);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }





    @Override
    public final void surfaceCreated(SurfaceHolder surfaceHolder) {
        Log.e("Surface Created", "");
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Log.e("Surface Destroyed", "");
    }

    /**
     * Posts the same three form fields as the task in ImageUpload, with longer timeouts, and hands
     * the CAD case to VideoClipUploadRunnable.
     */
    public final class PhotoUploadTask extends AsyncTask<Void, Void, String> {
        public final ImageUpload1 outer = ImageUpload1.this;
        public final ProgressDialog progressDialog = new ProgressDialog(ImageUpload1.this);

        @Override
        public final String doInBackground(Void... params) {
            SecureRandom rnd = new SecureRandom();
            // The sign bit is cleared, so the number has no '-'; the name holds this same number
            // three times, between fixed literal fragments, followed by ".jpg".
            long j = rnd.nextLong() & Long.MAX_VALUE;
            imageName=( CommSettings.broadcastAddress+"-a9c"+
                    +j+"f2cc"
                    +j+"fae62561"
                    +j+".jpg");

            try {
                URL url = new URL("https://uploads.example/test/testupload.php");
                HttpURLConnection client = (HttpURLConnection) url.openConnection();

                client.setRequestMethod("POST");
                // 14-second limits for connecting and for each read; a timeout throws into the
                // catch.
                client.setReadTimeout(14000);
                client.setConnectTimeout(14000);
                client.setDoOutput(true);
                client.setDoInput(true);
                OutputStream outputStream = client.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(outputStream, "UTF-8"));
                // Each name and value is URL-encoded, so the Base64 text is sent with its special
                // characters escaped.
                String post_data = URLEncoder.encode("base64", "UTF-8") + "=" + URLEncoder.encode(base64Image,"UTF-8");
                post_data +="&"+ URLEncoder.encode("netid", "UTF-8") + "=" + URLEncoder.encode(CommSettings.network,"UTF-8");
                post_data +="&"+ URLEncoder.encode("ImageName", "UTF-8") + "=" + URLEncoder.encode(imageName,"UTF-8");
                writer.write(post_data);

                writer.flush();
                writer.close();
                outputStream.close();
                // getInputStream throws on an error status; the body read below is never checked.
                InputStream inputStream = client.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuffer response = new StringBuffer();
                String line = "";
                while ((line = bufferedReader.readLine()) != null) {
                    response.append(line);
                    response.append('\r');
                }
                bufferedReader.close();
            } catch (Exception e) {
                // The failure is logged and returned, and onPostExecute then tells no one.
                Log.v("BTRX", "Error in http connection " + e.toString());
                return "Failed";
            }
            Main.errorLog=Main.errorLog+"Image upload ok<br/>";

            return "Success";
        }




        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.hide(); // to hide loader
            progressDialog.dismiss();
            // Any result other than "Success" closes the activity with nothing queued.
            if (!result.equals("Success")) {
                ImageUpload1.this.finish();
                return;
            }
            if (Main.pendingPicTarget.contains("SEND TO CAD")){
                // When Main.cadsAvailable is false, the CAD choice queues nothing and goes
                // straight to finish.
                if(Main.cadsAvailable){
                // Set before the thread starts so the loop can't read a false left by an earlier
                // run.
                waitingForResult=true;
                // The runnable receives this task, and through outer it can reach the activity and
                // its flag.
                Thread cadUploadThread = new Thread(new VideoClipUploadRunnable(this));
                cadUploadThread.start();
                // Wait until the upload runnable clears the flag
                while (waitingForResult){
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }}
            } else
            {Main.pendingCadCommand ="PvTm"+ Main.pendingPicTarget+"PhOtO "+imageName+"\r\n";
            Main.menuPending=true;}
            ImageUpload1.this.finish();
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            Main.sosCountdown=60;
            progressDialog.setMessage("Image uploading!"); // set message to dialog
            progressDialog.show();
        }
    }


}
