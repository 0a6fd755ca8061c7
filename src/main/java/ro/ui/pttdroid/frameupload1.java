/*
 * Records a camera stream: each preview update is copied from the TextureView, scaled to a fixed
 * size and compressed to JPEG. The JPEG is then handed to background savers and, when no upload is
 * in flight, to an AsyncTask that posts it to the server. onCreate reloads the stream list from
 * the "dates" preferences, takes a wake lock, puts a fresh VoiceRecorder in Main.pttHandler and
 * may prune the oldest stream. Only then does it start a 33 ms main-thread loop, and the camera is
 * opened once the view's surface texture exists. The loop and the frame callback coordinate
 * through Main flags: keyTonePending, set in onDestroy, stops recorder starts and frame saving,
 * while finishRequested, set by stop, is consumed by the next frame callback.
 */
package ro.ui.pttdroid;

import aacnet.eu.Broadnet.R;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import util.Helpers;

import ro.ui.pttdroid.settings.CommSettings;

import app.bluetooth.rx.FrameSaver;
import app.bluetooth.rx.TimecodeWriter;
import app.bluetooth.rx.VoiceRecorder;

/**
 * Shows the camera preview on a TextureView and turns each preview update into a JPEG. When
 * alternateKeyMode or tx1Enabled is set, every frame is also saved under streamName. About every
 * fourth frame is posted as base64 to frameupload.php. A 33 ms loop drives Main.pttHandler through
 * Main.pttState.
 */
public class frameupload1 extends Activity implements TextureView.SurfaceTextureListener {
    public SurfaceTexture surfaceTexture;
    /**
     * JPEG of the most recent preview frame; a new stream replaces it on every update, and both
     * the upload encoding and the frame savers read it from this field.
     */
    public ByteArrayOutputStream byteArrayOutputStream;
    /**
     * Frames seen since the last upload started: it counts 1, 2, 3, 4, and on the fourth with no
     * upload running it resets to 0 and an upload begins; while an upload runs it keeps growing,
     * so the first frame after it ends starts the next one.
     */
    public static int frameCount = 0;
    /**
     * Set to 30 in onCreate and lowered by one per loop tick down to 0; the stop keys in onKeyUp
     * act only at 0, so 30 ticks of 33 ms is about one second after start.
     */
    public static int stopCountdown = 0;
    /**
     * True from UploadFrameTask.onPreExecute until the end of its onPostExecute, so at most one
     * upload task is started at a time.
     */
    public boolean uploading = false;
    public Display display = null;
    public Handler handler;
    public Camera camera;
    public static Application app;
    public String base64Image, imageName, frameName;
    public TextureView textureView;
    public Bitmap bitmap, scaledBitmap;
    /**
     * The loop delay is 1000/fps in integer math, 1000/30 = 33 ms.
     */
    public final int fps = 30;
    /**
     * The network name, a hyphen and a yyyy-MM-dd_HH-mm-ss timestamp, built in onCreate; it names
     * the folder frames are saved to and is the entry added to Main.statusList.
     */
    public static String streamName = "";

    /**
     * Volatile so that a clear made on another thread is seen by the polling loop in
     * onPostExecute, which runs on the main thread.
     */
    public volatile boolean waitingForCad = true;
    /**
     * Only acts when alternateKeyMode or tx1Enabled is set. notify() must be called while holding
     * the pttHandler monitor, otherwise it throws IllegalMonitorStateException.
     */
    public static void wakeStreamer() {
        if ((Main.alternateKeyMode || Main.tx1Enabled)) {
            synchronized (Main.pttHandler) {
                Main.pttHandler.recording = true;
                Main.pttHandler.notify();
            }
        }
    }

    /**
     * Same guard as wakeStreamer, but it first starts pttHandler and calls stopRecording before
     * setting recording and notifying; onCreate puts a new VoiceRecorder in pttHandler each time,
     * so start runs on a fresh instance.
     */
    public static void startStreamer() {
        if ((Main.alternateKeyMode || Main.tx1Enabled)) {
            Main.pttHandler.start();
            Main.pttHandler.stopRecording();
            synchronized (Main.pttHandler) {
                Main.pttHandler.recording = true;
                Main.pttHandler.notify();
            }
        }
    }

    /**
     * finish() does not end onCreate, so apart from the send status 1 case the code keeps running
     * after it; doContinue is what keeps the preview, the loop and the new stream entry from being
     * set up.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Main.menuPending = false;
        long freeBytes = 0;
        // Resetting these makes a new stream start with frame 000000, a fresh elapsed time and a
        // one-second key lockout.
        stopCountdown = 30;
        startTime = 0;
        frameIndex = 0;
        Main.running = true;

        // Send status 1 leaves before anything below runs: no wake lock, no recorder and no
        // stream entry.
        if (Main.getSendStatus() == 1) {
            finish();
            return;
        }
        try {
            // The list is rebuilt from Status_size followed by Status_0 to Status_(size-1); any
            // exception leaves whatever was read so far and setup goes on.
            Main.statusList.clear();
            SharedPreferences settings = getSharedPreferences("dates", Context.MODE_PRIVATE);
            int statusCount = settings.getInt("Status_size", 0);
            for(int i=0;i<statusCount;i++) {
                Main.statusList.add(settings.getString("Status_" + i, null));
                Log.e("BTRX", settings.getString("Status_" + i, null));
            }
        } catch (Exception e8) {

        }

        app = getApplication();

        Main.pttState = 0;
        Main.finishRequested = false;
        Main.appInForeground = true;

        boolean doContinue = true;
        if(Main.isActive && Main.defaultModel) {
            finish();
            doContinue = false;
        }
        if(Main.isActive && Main.inCall) {
            finish();
            doContinue = false;
        }

        // The timeout releases the wake lock by itself after 30 seconds; it is acquired again when
        // the surface texture becomes available.
        Main.wakeLock.acquire(30000);

        Main.pttHandler = new VoiceRecorder();

        // StatFs long getters need API 18. Below that freeBytes stays 0, which is always
        // under the threshold below.
        File path = Environment.getDataDirectory();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            StatFs stat = new StatFs(path.getAbsolutePath());
            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            freeBytes = availableBlocks * blockSize;
        }

        // Low on storage: delete the oldest recorded stream
        if((freeBytes<9000000000l) && !Main.keyTonePending && !Main.statusList.isEmpty() && Main.statusList.get(0).length()>2) {
            String[] children;
            File dir;
            // With alternateKeyMode the stream folder is under internal files, otherwise under
            // external files.
            dir = new File(!Main.alternateKeyMode ? (getApplication().getExternalFilesDir(null).getAbsolutePath() +
                    File.separator + Main.statusList.get(0)) : (getApplication().getFilesDir().getAbsolutePath() +
                    File.separator + Main.statusList.get(0)));

            if (dir == null) {
                dir = new File((getApplication().getFilesDir().getAbsolutePath() +
                        File.separator + Main.statusList.get(0)));
            }
            // Only plain files inside the stream folder are deleted; File.delete removes a
            // directory only when it is empty, so a folder that holds subfolders stays on disk.
            if (dir.isDirectory()) {
                children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    File child = new File(dir, children[i]);
                    if(!child.isDirectory()) {
                        child.delete();
                    }
                }
            }
            dir.delete();
            // The entry is dropped from the list and saved whether or not the folder was removed.
            Main.statusList.remove(0);
            saveStatus();

        }

        setContentView(R.layout.stream);

        if(CommSettings.orientation) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        if(doContinue){
        textureView = (TextureView) findViewById(R.id.textureView);
        textureView.setKeepScreenOn(true);
        textureView.setSurfaceTextureListener(this);
         handler = new Handler();
        // Each tick runs on the main thread and moves pttState from 0 to 10 by starting the
        // recorder, or from 2 to 10 by waking it; both only happen while keyTonePending is clear.
        // Each check also needs its own flag. Because the first matching branch sets 10, a second
        // branch in the same tick no longer matches, so with both flags set the recorder is
        // started once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reopens the gate for one frame; a second preview update within the same 33 ms
                // tick finds it false and logs a dropped frame.
                frameAvailable = true;
                if(stopCountdown>0) stopCountdown--;
                if (Main.alternateKeyMode && Main.pttState == 0 && !Main.keyTonePending) {
                    Main.pttState = 10;
                    if (Main.alternateKeyMode || Main.tx1Enabled) {
                        Main.pttHandler.start();
                        Main.pttHandler.stopRecording();
                        synchronized (Main.pttHandler) {
                            Main.pttHandler.recording = true;
                            Main.pttHandler.notify();
                        }
                    }
                    Log.e("BTRX", "STARTED");
                }
                if (Main.tx1Enabled && Main.pttState == 0 && !Main.keyTonePending) {
                    Main.pttState = 10;
                    startStreamer();
                    Log.e("BTRX", "STARTED");
                }

                if (Main.alternateKeyMode && Main.pttState == 2 && !Main.keyTonePending) {
                    Main.pttState = 10;
                    wakeStreamer();
                    Log.e("BTRX", "RESTART");
                }
                if (Main.tx1Enabled && Main.pttState == 2 && !Main.keyTonePending) {
                    Main.pttState = 10;
                    wakeStreamer();
                    Log.e("BTRX", "RESTART");
                }
                // Reschedules itself until onDestroy removes all callbacks from this handler.
                handler.postDelayed(this, 1000/fps);
            }
        }, 0);

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        Date now = new Date();
        streamName = CommSettings.network+"-"+dateFormat.format(now);
        // The contains check keeps a stream restarted within the same second from being listed
        // twice.
        if(!Main.statusList.contains(streamName)) Main.statusList.add(streamName);
        saveStatus();
        new Thread(new StreamStartedNotifier()).start();
        }

    }
    public boolean frameAvailable = true;
    /**
     * Writes Status_size and each Status_i; keys left over from a longer earlier list stay stored
     * but are never read, since loading stops at Status_size.
     */
    public final void saveStatus() {
        try {
            SharedPreferences.Editor editor = getSharedPreferences("dates", Context.MODE_PRIVATE).edit();
            editor.putInt("Status_size", Main.statusList.size());
            for(int i=0;i<Main.statusList.size();i++) {
                editor.remove("Status_" + i);
                editor.putString("Status_" + i, Main.statusList.get(i));
                Log.e("BTRX", Main.statusList.get(i));
            }
            editor.apply();
        } catch (Exception e7) {

        }
    }

    /**
     * keyTonePending is set first so that later loop ticks and frame callbacks stop starting the
     * recorder or saving frames. The recorder is then stopped and notified while its monitor is
     * held.
     */
    @Override
    public final void onDestroy() {
        Main.keyTonePending = true;

        if((Main.alternateKeyMode || Main.tx1Enabled)) {
            try {
                Main.running = false;
                Main.pttHandler.recording = false;
                Main.pttHandler.stopped = true;
                synchronized (Main.pttHandler) {
                    Main.pttHandler.stopRecording();
                    Main.pttHandler.stopped = true;
                    Main.pttHandler.notify();
                }
            } catch (Exception e9) {

            }
        }
        if (handler != null) handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public final void onBackPressed() {
        Main.running = false;
        Main.appInForeground = false;
        super.onBackPressed();
    }

    /**
     * The SOS key is checked first, so if it shares a code with the PTT key and SOS is enabled,
     * the press only raises hardKeyState; each key-down event adds one.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == Main.sosKeyCode && Main.sosKeyEnabled) {
            Main.hardKeyState = Main.hardKeyState + 1;
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_F12 && Main.isActive && !Main.defaultModel && !Main.hy380Flag) {
            Main.pttPressed = true;
            return true;
        }
        if (keyCode == Main.pttKeyCode) {
            Main.pttPressed = true;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The SOS release resets hardKeyState even when SOS is disabled. The two stop keys do not
     * return, so their events still reach the PTT checks and the default handling below.
     */
    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == Main.sosKeyCode) {
            Main.hardKeyState = 0;
            return true;
        }
        if (keyCode == 305 && Main.alternateKeyMode && (stopCountdown == 0)) {
            Main.running = false;
            Main.soundPlayer.play(R.raw.error);
            // stop only sets flags; the activity actually finishes on the next preview update.
            stop(null);
        }

        if (keyCode == KeyEvent.KEYCODE_F1 && Main.tx1Enabled && (stopCountdown == 0)) {
            Main.running = false;
            Main.soundPlayer.play(R.raw.error);
            stop(null);
        }

        if (keyCode == KeyEvent.KEYCODE_F12 && Main.isActive && !Main.defaultModel && !Main.hy380Flag) {
            Main.pttReleased = true;
            return true;
        }
        if (keyCode == Main.pttKeyCode) {
            Main.pttReleased = true;
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
    /**
     * Camera.open gives the first back-facing camera, or null when there is none. If it throws,
     * camera stays null, so after finish() the null check below also logs and returns.
     */
    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        surfaceTexture = surface;
        Main.wakeLock.acquire(30000);
        try {
            camera = Camera.open();
        } catch (Exception e1) {
            Main.errorLog = Main.errorLog + "Cant open camera<br/>";
            finish();
        }
        if(camera==null) {
            Main.errorLog = Main.errorLog + "No Camera<br/>";
            finish();
            return;
        }
        try {

            Camera.Parameters parameters = camera.getParameters();

            camera.setPreviewTexture(surface);
            display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // With alternateKeyMode the rotation is fixed at 180. Otherwise ROTATION_0 gives 90,
            // ROTATION_270 gives 180, and other rotations keep the camera default.
            if(Main.alternateKeyMode) {
                camera.setDisplayOrientation(180);
            }else {
                if (display.getRotation() == Surface.ROTATION_0) {
                    camera.setDisplayOrientation(90);
                }
                if (display.getRotation() == Surface.ROTATION_270) {
                    camera.setDisplayOrientation(180);
                }
            }
            List<int[]> fpsRanges = parameters.getSupportedPreviewFpsRange();
        if(fpsRanges.size()==1) {
            Log.e("BTRX","Fpsf: "+fpsRanges.get(0)[0]+"x"+fpsRanges.get(0)[1]);
            parameters.setPreviewFpsRange(fpsRanges.get(0)[0], fpsRanges.get(0)[1]);
        }else{
            // Range 0 is the default. alternateKeyMode selects entry 3 and tx1Enabled entry 5;
            // tx1Enabled wins when both are set because it is applied last.
            // Each applies only when the camera lists that many ranges.
            parameters.setPreviewFpsRange(fpsRanges.get(0)[0], fpsRanges.get(0)[1]);
           if(Main.alternateKeyMode && fpsRanges.size() > 3) parameters.setPreviewFpsRange(fpsRanges.get(3)[0], fpsRanges.get(3)[1]);
            if(Main.tx1Enabled && fpsRanges.size() > 5) parameters.setPreviewFpsRange(fpsRanges.get(5)[0], fpsRanges.get(5)[1]);
        }
            // Every listed size is logged; the two flags record whether the exact sizes this
            // method may request are available.
            List<Camera.Size> supportedSizes = parameters.getSupportedPreviewSizes();
            boolean has1280x960 = false;
            boolean has720x480 = false;
            for (Camera.Size s: supportedSizes) {
                if(s.width==1280 && s.height==960){
                    has1280x960 = true;
                }
                if(s.width==720 && s.height==480){
                    has720x480 = true;
                }
                Log.e("BTRX","Size: "+s.width+" "+s.height);
            }
            // 1280x960 is applied only if listed as supported. tx1Enabled then sets 720x480, also
            // only if listed.
            if(has1280x960) {
                parameters.setPreviewSize(1280,960);
                Log.e("BTRX", "Size ok<br/>");
            }
            if(Main.tx1Enabled && has720x480) parameters.setPreviewSize(720,480);
            camera.setParameters(parameters);

         camera.startPreview();

        } catch (IOException ioe) {
            Main.errorLog = Main.errorLog + "Cameraa init ex<br/>";
            finish();
        }

    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }
    public int frameIndex = 0;
    /**
     * Returning true lets the view release the surface texture; the camera preview is stopped and
     * the camera released here because no frames can arrive after this.
     */
    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (camera == null) return true;
        camera.stopPreview();
        camera.release();
        return true;
    }
    public long timestamp, startTime = 0, elapsed = 0;
    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // The flag is consumed here, but the current frame is still processed after finish() is
        // called.
        if(Main.finishRequested) {
            Main.finishRequested = false;
            finish();
        }
        if(!frameAvailable) {
            Log.e("BTRX", "Dropped frame");
        }
        frameAvailable = false;
        timestamp = surface.getTimestamp();

        bitmap = textureView.getBitmap();

        // In either stream mode frames are 1280x960. Otherwise any rotation other than ROTATION_0
        // gives 960x1280, and ROTATION_0 gives 1280x960.
        if(Main.alternateKeyMode || Main.tx1Enabled) {
            scaledBitmap = Bitmap.createScaledBitmap(bitmap, 1280, 960, true);
        }else {
            if (display.getRotation() != Surface.ROTATION_0) {
                scaledBitmap = Bitmap.createScaledBitmap(bitmap, 960, 1280, true);
            } else {
                scaledBitmap = Bitmap.createScaledBitmap(bitmap, 1280, 960, true);
            }
        }
        bitmap.recycle();
        byteArrayOutputStream = new ByteArrayOutputStream();
        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream);
        scaledBitmap.recycle();

        // Frames with a zero timestamp are not saved. The worker takes the activity's monitor, so
        // frame numbers stay unique across workers: the first saved frame is frame_000000.jpg, the
        // next frame_000001.jpg. With both flags set, each frame starts two workers and uses two
        // numbers.
        if(Main.alternateKeyMode && timestamp>0 && !Main.keyTonePending) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        synchronized (frameupload1.this) {
                        frameName = String.format("%06d", frameIndex);
                        frameIndex++;
                        if (startTime == 0) {
                            startTime = System.currentTimeMillis();
                        }
                        elapsed = System.currentTimeMillis() - startTime;
                        new Thread(new TimecodeWriter(frameupload1.this, streamName)).start();
                        new Thread(new FrameSaver(frameupload1.this, streamName, "frame_" + frameName + ".jpg", byteArrayOutputStream)).start();
                        }
                    } catch (Exception e5) {
                        Log.v("BTRX", "bc write ex");
                    }
                }
            }).start();
        }
        if(Main.tx1Enabled && timestamp>0 && !Main.keyTonePending) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        synchronized (frameupload1.this) {
                        frameName = String.format("%06d", frameIndex);
                        frameIndex++;
                        if (startTime == 0) {
                            startTime = System.currentTimeMillis();
                        }
                        elapsed = System.currentTimeMillis() - startTime;
                        new Thread(new TimecodeWriter(frameupload1.this, streamName)).start();
                        new Thread(new FrameSaver(frameupload1.this, streamName, "frame_" + frameName + ".jpg", byteArrayOutputStream)).start();
                        }
                    } catch (Exception e5) {
                        Log.v("BTRX", "bc write ex");
                    }
                }
            }).start();
        }
        frameCount++;
        // Uploads reuse the JPEG just compressed; Base64.DEFAULT output contains line breaks,
        // which URLEncoder later encodes.
        if (!uploading) {
            if (frameCount > 3) {
                frameCount = 0;
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                base64Image = Base64.encodeToString(byteArray, Base64.DEFAULT);
                new UploadFrameTask().execute();
            }
        }
    }



    /**
     * onPreExecute and onPostExecute run on the main thread around the background post, so the
     * uploading flag and the CAD wait are set and read there.
     */
    public final class UploadFrameTask extends AsyncTask<Void, Void, String> {
        public final frameupload1 outer = frameupload1.this;

        @Override
        public final String doInBackground(Void... voids) {
            String baseUrl = !Main.useSecondaryApi
                    ? Main.serverBaseUrl : Main.secondaryBaseUrl;
            // The port is appended to the chosen base, so both base URLs are used without a port
            // or path.
            String url = baseUrl + ":8080/frameupload.php";
            Random r = new Random(System.currentTimeMillis());
            int mainNr = r.nextInt(2);
            int imNr = r.nextInt(Short.MAX_VALUE);
            // Every upload sends the same name, the broadcast address followed by frame.jpg, and
            // the field keeps it for the line sent in onPostExecute.
            imageName = CommSettings.broadcastAddress + "frame.jpg";



            try {
                URL uploadUrl = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) uploadUrl.openConnection();
                conn.setRequestMethod("POST");
                conn.setReadTimeout(2000);
                conn.setConnectTimeout(2000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                // The body is form-encoded with three fields (base64, netid and ImageName), each
                // value URL-encoded as UTF-8.
                String data = URLEncoder.encode("base64", "UTF-8") + "=" + URLEncoder.encode(base64Image, "UTF-8") + "&"
                        + URLEncoder.encode("netid", "UTF-8") + "=" + URLEncoder.encode(CommSettings.network, "UTF-8") + "&"
                        + URLEncoder.encode("ImageName", "UTF-8") + "=" + URLEncoder.encode(imageName, "UTF-8");

                writer.write(data);

                writer.flush();
                writer.close();
                os.close();
                // The response is read to the end and then discarded; connection errors are only
                // logged, and the task returns "Success" in every case.
                InputStream inputStream = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String line = "";
                StringBuffer sb = new StringBuffer();
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append('\r');
                }
                reader.close();
            } catch (Exception e) {
                Log.v("BTRX", "Error in http connection " + e.toString());
            }
            return "Success";
        }

        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);
            // With a CAD target and CADs available, the main thread waits in 30 ms steps until
            // waitingForCad is cleared; any other target sends a PvTm line carrying the target and
            // the image name.
            if (Main.pendingPicTarget.contains("SEND TO CAD")) {
                if (Main.cadsAvailable==true) {
                    waitingForCad = true;
                    new Thread(new FrameUploadRunnable(this)).start();
                    // Block until the CAD upload thread clears waitingForCad
                    while(waitingForCad) {
                        try {
                            Thread.sleep(30);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            } else Helpers.sendLine(new StringBuilder().append("PvTm").append(Main.pendingPicTarget).append("PhOtO "), imageName, "\r\n");
            // Cleared only after the CAD wait, so no new upload starts while it is pending.
            uploading = false;
        }


        @Override
        public final void onPreExecute() {
            uploading = true;
            super.onPreExecute();
        // Each upload start sets Main.sosCountdown back to 60.
        Main.sosCountdown = 60;
        }

    }

    /**
     * Used as the view click handler and by the stop keys; the activity finishes in
     * onSurfaceTextureUpdated when it next sees finishRequested.
     */
    public void stop(View srcView) {
        Main.appInForeground = false;
        Main.finishRequested = true;
    }


}
