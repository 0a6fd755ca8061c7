/*
 * Downloads an application update in the background and hands it to the system package installer.
 * doInBackground fetches the first URL into update.apk, builds a URI for that file, and starts an
 * ACTION_VIEW activity with the package-archive MIME type. Progress and outcome are reported only
 * through Main.updating, Main.updateDownloading and Main.updateError, and the context field must
 * be set before the task executes.
 */
package app.bluetooth.rx;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ro.ui.pttdroid.Main;

public final class UpdateDownloader extends AsyncTask<String, Object, Object> {
    /**
     * Used for the files directory, the FileProvider URI and starting the installer; a null
     * context ends in the catch block with Main.updateError set.
     */
    public Context context;

    @Override
    public final Object doInBackground(String... urls) {
        try {
            URL url = new URL(urls[0]);
            Main.errorLog += "File:" + urls[0] + "<br/>";
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setDoInput(true);
            httpURLConnection.connect();
            // External app storage is preferred; getExternalFilesDir returns null when it is
            // unavailable, so internal storage is used instead.
            File externalFilesDir = this.context.getExternalFilesDir(null);
            if (externalFilesDir == null) {
                externalFilesDir = this.context.getFilesDir();
                Log.e("BTRX", "UPDATED FILES DIR2! ");
            }
            File file = new File(externalFilesDir, "update.apk");
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            InputStream inputStream = httpURLConnection.getInputStream();
            Log.e("BTRX", "UPDATED ISREAM! ");
            // Copies in 1 KiB chunks until read returns -1 at the end of the stream.
            byte[] chunk = new byte[1024];
            while (true) {
                int read = inputStream.read(chunk);
                if (read != -1) {
                    fileOutputStream.write(chunk, 0, read);
                } else {
                    fileOutputStream.close();
                    inputStream.close();
                    Main.updating = false;
                    Log.v("BTRX", "Downloaded file...");
                    File updateFile = new File(externalFilesDir, "update.apk");
                    Uri uriForFile = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        try {
                            uriForFile = FileProvider.getUriForFile(this.context, "aacnet.eu.fileprovider", updateFile);
                            if (uriForFile == null) {
                                Log.v("BTRX", "fileuri null");
                                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                                uriForFile = Uri.fromFile(updateFile);
                            }
                        } catch (Exception e1) {
                            Log.v("BTRX", "foruri ex " + e1.getMessage());
                            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                        }
                    }
                    // older devices, or no content URI could be made
                    if (uriForFile == null) {
                        uriForFile = Uri.fromFile(updateFile);
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, uriForFile);
                    intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                    intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
                    // FLAG_ACTIVITY_NEW_TASK is required because the context may not be an
                    // activity, and the read grant lets the installer open a content URI.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    this.context.startActivity(intent);
                    Log.e("BTRX", "UPDATED COMPLETED! ");
                    Log.e("BTRX", "UPDATED METHOD 1 OK! ");
                    Main.updateDownloading = false;
                    Main.updating = false;
                    return null;
                }
            }
        } catch (Exception e) {
            // Any failure, including a missing URL argument, sets Main.updateError and then falls
            // through to clear the download flags below.
            Log.e("BTRX", "Update error! " + e.getMessage());
            Main.updateError = true;
        }
        Log.e("BTRX", "UPDATED METHOD 1 OK! ");
        Main.updateDownloading = false;
        Main.updating = false;
        return null;
    }
}
