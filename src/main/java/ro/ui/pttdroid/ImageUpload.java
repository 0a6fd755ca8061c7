/*
 * Lets the user pick a recipient from the lines of Main.pendingMessage and has the system camera
 * write a photo into a new temp JPEG. On return it decodes the file, rotates it 90 degrees when
 * needed, recompresses it at JPEG quality 15, Base64-encodes it and posts it as form data from
 * Base64PhotoUploadTask. createImageFile stores the file path for onActivityResult, and
 * base64Image and imageName carry the data into the task. After a successful post, the "SEND TO
 * CAD" choice starts a CadImageUploadRunnable and polls waitingForResult until it turns false; any
 * other choice leaves a message naming the image in Main.pendingMessage.
 */
package ro.ui.pttdroid;

import aacnet.eu.Broadnet.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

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
import java.security.SecureRandom;
import java.util.Date;

import ro.ui.pttdroid.settings.CommSettings;

public class ImageUpload extends Activity {

    /**
     * Set to null in onCreate and again before each capture, so if no file can be created it stays
     * null and the camera is not launched.
     */
    public Uri  imageUri=null;
    /**
     * Set by createImageFile together with absolutePath from the same File; the bounds check reads
     * this one and the full decode reads absolutePath.
     */
    public String imagePath;
    public static final int DEFAULT_INDEX = 0;
    public String imageName;
    /**
     * Looked up at the end of onCreate; onActivityResult reads its size.
     */
    public ImageView previewView;
    /**
     * Written on the main thread in onActivityResult before the task is executed, then read by
     * doInBackground on the worker thread.
     */
    public String base64Image;
    public String absolutePath;
    public boolean rotateImage=false;
    /**
     * Volatile so that a write from another thread is seen by the polling loop in onPostExecute.
     */
    public volatile boolean waitingForResult=true;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 100 is the request code passed to startActivityForResult in the dialog listener; the
        // photo is read from the file given as EXTRA_OUTPUT, so the returned Intent is not used.
        if (requestCode == 100&& resultCode == Activity.RESULT_OK) {
            Log.v("BTRX","Photo onAct OK");
             try {
                 int screenWidth = previewView.getWidth();
                 int screenHeight = previewView.getHeight();
                 BitmapFactory.Options options = new BitmapFactory.Options();
                 // Bounds-only decoding fills outWidth and outHeight without allocating pixels.
                 // For example, a 4000x3000 file gives width > height, so rotateImage becomes
                 // true.
                 options.inJustDecodeBounds = true;

                 BitmapFactory.decodeFile(imagePath, options);
                 int width = options.outWidth;
                 int height = options.outHeight;
                 if (width > height){
                     rotateImage=true;
                     Log.v("BTRX","Rotate?");
                 }
             } catch (Exception e) {
                 // If the bounds can't be read, rotateImage keeps its old value and processing
                 // goes on to the full decode.
                 Main.errorLog=Main.errorLog+"Bitmap error<br/>";

                        }

                    // Trace for a 4000x3000 file: with the device in portrait, rotateImage stays
                    // true and the image is turned; in landscape, the flip below makes it false
                    // and the image is sent as decoded.
                    int orientation = getResources().getConfiguration().orientation;
                    Log.e("BTRX",orientation==Configuration.ORIENTATION_LANDSCAPE?"det land":"det port");
                    // In landscape the rotation decision is inverted
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE){
                        rotateImage= !rotateImage;
                    }
                // Main.rotatePhotos forces rotation, whatever the size and orientation checks
                // decided.
                if (Main.rotatePhotos) rotateImage=true;
                    if (!rotateImage) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = false;

                        Bitmap bitmap = null;
                        // Decodes at full resolution, with no sample size set.
                        bitmap = BitmapFactory.decodeFile(absolutePath,options);
                        // decodeFile returns null when the file is missing or can't be decoded,
                        // for example if the camera wrote nothing; the activity then closes
                        // without uploading.
                        if (bitmap == null) {
                            finish();
                            return;
                        }
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        // Quality 15 on the 0 to 100 JPEG scale keeps the byte array small before
                        // it is Base64-encoded and URL-encoded.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 15, byteArrayOutputStream);
                        Log.v("BTRX", "Comp");
                        byte[] byteArray = byteArrayOutputStream.toByteArray();
                        // Base64.DEFAULT inserts line breaks into the output; URLEncoder later
                        // escapes them along with '+', '/' and '='.
                        base64Image = Base64.encodeToString(byteArray, Base64.DEFAULT);
                        Log.v("BTRX", "B64 enc");
                        // A new task instance is needed each time, because an AsyncTask can be
                        // executed only once.
                        new Base64PhotoUploadTask().execute();
                    } else {
                        try {
                            Matrix m = new Matrix();
                            // Combined with createBitmap below, this turns the image a quarter
                            // turn and swaps its sides, so 4000x3000 becomes 3000x4000.
                            m.postRotate(90);
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = false;

                            Bitmap bitmap = null;
                            bitmap = BitmapFactory.decodeFile(absolutePath, options);
                            // If decodeFile returned null, getWidth throws here and the catch
                            // below closes the activity.
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 15, byteArrayOutputStream);

                            byte[] byteArray = byteArrayOutputStream.toByteArray();
                            base64Image = Base64.encodeToString(byteArray, Base64.DEFAULT);
                            new Base64PhotoUploadTask().execute();
                        } catch (Exception e) {
                            // Any exception in the rotate path ends the activity with nothing
                            // uploaded.
                            finish();
                        }
                    }

        } else {
            // On a cancelled capture or any other request code, the event is only logged and the
            // activity stays open.
            Log.v("BTRX","Photo onAct error");
            }
        }

    /**
     * createTempFile adds random digits between the "JPEG_<yyyyMMdd_HHmmss>_" prefix and ".jpg"
     * and creates the empty file. Each call overwrites absolutePath and imagePath, so a fallback
     * call in onCreate moves them to the newer file.
     */
    public final File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir;
         // The app-specific external files directory.
         storageDir  = this.getExternalFilesDir(null).getAbsoluteFile();
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

            absolutePath=image.getAbsolutePath();
            imagePath=image.toString();

        Log.e("BTRX",absolutePath);
        return image;
    }

    @Override
    public final void onBackPressed() {
        // onDestroy also sets this flag, so it is set on every destroy; this extra set covers the
        // time before onDestroy runs.
        Main.menuPending=true;
        ImageUpload.this.finish();
    }

    @Override
    public final void onDestroy() {
        Main.menuPending=true;
        super.onDestroy();
    }

    /**
     * Built on the main thread by onActivityResult, so the ProgressDialog is created with the
     * activity as its context; outer exposes the activity to the runnable that receives this task.
     */
    public final class Base64PhotoUploadTask extends AsyncTask<Void, Void, String> {
        public final ImageUpload outer = ImageUpload.this;
        public final ProgressDialog progressDialog = new ProgressDialog(ImageUpload.this);

        @Override
        public final String doInBackground(Void... params) {
            SecureRandom rnd = new SecureRandom();
            // Masking clears the sign bit so the number has no '-': -5 & Long.MAX_VALUE is
            // 9223372036854775803. The name becomes broadcastAddress + "-" + that number + ".jpg".
            long k = rnd.nextLong() & Long.MAX_VALUE;
            imageName=( CommSettings.broadcastAddress+"-"+
                    k +
                    ".jpg");
            try {
                URL url = new URL("https://uploads.example/test/testupload.php");
                HttpURLConnection client = (HttpURLConnection) url.openConnection();

                client.setRequestMethod("POST");
                // On a 5-second connect or read timeout, the exception is logged and execution
                // goes on in the catch below, which returns "Failed".
                client.setReadTimeout(5000);
                client.setConnectTimeout(5000);
                // Output must be enabled before getOutputStream, which makes the request carry the
                // form body.
                client.setDoOutput(true);
                client.setDoInput(true);
                OutputStream outputStream = client.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(outputStream, "UTF-8"));
                // The three fields are base64, netid and ImageName; each name and value is
                // URL-encoded, so the Base64 text is sent with its special characters escaped.
                String post_data = URLEncoder.encode("base64", "UTF-8") + "=" + URLEncoder.encode(base64Image,"UTF-8");
                post_data +="&"+ URLEncoder.encode("netid", "UTF-8") + "=" + URLEncoder.encode(CommSettings.network,"UTF-8");
                post_data +="&"+ URLEncoder.encode("ImageName", "UTF-8") + "=" + URLEncoder.encode(imageName,"UTF-8");
                writer.write(post_data);

                writer.flush();
                // Closing the writer also closes outputStream; getInputStream then completes the
                // exchange and throws on an error status, which lands in the catch.
                writer.close();
                outputStream.close();
                InputStream inputStream = client.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                // The body is read in full, but it is never checked; "Success" only means no
                // exception was thrown.
                StringBuffer response = new StringBuffer();
                String line = "";
                while ((line = bufferedReader.readLine()) != null) {
                    response.append(line);
                    response.append('\r');
                }
                bufferedReader.close();
            } catch (Exception e) {
                Log.v("log_tag", "Error in http connection " + e.toString());
                Main.errorLog=Main.errorLog+"Image-upload ex<br/>";
                return "Failed";


            }
            // Reached only when the whole request and response ran without an exception.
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
                ImageUpload.this.finish();
                return;
            }
            // pendingPicTarget holds the dialog item chosen in onCreate, where "SEND TO CAD" is
            // added as the last entry.
            if (Main.pendingPicTarget.contains("SEND TO CAD")){
                // Set before the thread starts so the loop can't read a false left by an earlier
                // run.
                waitingForResult=true;
                Thread cadUploadThread = new Thread(new CadImageUploadRunnable(this));
                cadUploadThread.start();
                // Wait until the upload runnable clears the flag
                while (waitingForResult){
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else
           {Main.pendingMessage ="PvTm"+ Main.pendingPicTarget+"PhOtO "+imageName+"\r\n";
            Main.menuPending=true;}
            ImageUpload.this.finish();
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            Main.sosCountdown=60;
            progressDialog.setMessage("Image uploading!"); // set message to dialog
            progressDialog.show();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imageupload);
        // When CommSettings.orientation is true the activity is locked to portrait, which also
        // decides the orientation check in onActivityResult.
        if (CommSettings.orientation) this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        imageUri=null;

        // Cleared while this activity is in charge; it is set again on back, on Cancel, on destroy
        // and after a non-CAD upload.
        Main.menuPending=false;
        final Context context = this;
        String temp=Main.pendingMessage;
        temp.replace(" \r\n","");
        // Example: "X\r\nBob\r\nAnn\r\n" becomes [X, Bob, Ann, SEND TO CAD] after the split, and
        // then [All, Bob, Ann, SEND TO CAD] once the first entry is replaced. Trailing empty
        // strings are dropped by split.
        temp=temp.concat("SEND TO CAD\r\n");
        final String[] items= temp.split("\r\n");
        items[0]="All";
        final AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle("Send pic to:");
        alert.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final DialogInterface dialog, int which) {
                // Items of two characters or fewer start no capture.
                if (items[which].length()>2) {
                    Main.pendingPicTarget = items[which];
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    imageUri = null;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        try {
                            File photoFile = createImageFile();
                            imageUri = FileProvider.getUriForFile(context, "aacnet.eu.fileprovider", photoFile);

                            if (imageUri == null) {
                                Log.v("BTRX", "Fprovider error");

                                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                                StrictMode.setVmPolicy(builder.build());
                                imageUri = Uri.fromFile(createImageFile());
                            }
                        } catch (Exception e) {
                            // Same fallback when FileProvider throws; the second createImageFile
                            // call makes a new file and moves the path fields to it.
                            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                            StrictMode.setVmPolicy(builder.build());

                            try {
                                imageUri = Uri.fromFile(createImageFile());
                            } catch (IOException ec) {
                                ec.printStackTrace();
                            }
                        }
                    } else {
                        // Before API 24, a plain file URI can be handed to the camera app.
                        try {
                            imageUri = Uri.fromFile(createImageFile());
                        } catch (IOException ec) {
                            ec.printStackTrace();
                        }
                    }


                    // Without a URI the camera is not launched, but the dialog is still closed.
                    if (imageUri != null) {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        startActivityForResult(intent, 100);
                    }
                    dialog.cancel();
                }
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final DialogInterface dialog, int which) {
                dialog.cancel();

                Main.menuPending=true;
                ImageUpload.this.finish();
            }
        });
        // The dialog can't be dismissed by back or an outside touch, so it only closes through an
        // item or Cancel.
        alert.setCancelable(false);
        alert.show();

        // show() doesn't block, so this lookup finishes before the user can tap an item.
        previewView=findViewById(R.id.Imageprev);
       }


}
