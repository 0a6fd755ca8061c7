/*
 * Downloads an image named by Main.lastPhotoName from a fixed host and shows it in an ImageView,
 * with the decoding done on an AsyncTask background thread. openinweb builds a display-page URL
 * that carries the network id. It opens that page in a browser only when buttonsEnabled is false;
 * otherwise it stores the URL in Main.mapUrl.
 */
package ro.ui.pttdroid;

import aacnet.eu.Broadnet.R;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

import ro.ui.pttdroid.settings.CommSettings;

/**
 * Shows Main.lastPhotoName fetched from the image host. Every exit path sets menuPending, and onCreate
 * clears it.
 */
public class imageActivity extends Activity {

    /**
     * Returns null when the download or decoding fails; onPostExecute then passes null to
     * setImageBitmap, which leaves the view without an image.
     */
    public final class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
        public final ImageView imageView;

        @Override
        public final Bitmap doInBackground(String... urls) {
            String urlOfImage = urls[0];
            Bitmap photo = null;
            try {
                URL url = new URL(urlOfImage);
                InputStream is = url.openStream();
                photo = BitmapFactory.decodeStream(is);
            } catch (Exception e) {
                Log.v("BTRX", "Image dl error");
            }
            return photo;
        }

        @Override
        public final void onPostExecute(Bitmap result) {
            imageView.setImageBitmap(result);
        }

        public ImageDownloadTask(ImageView imageView) {
            this.imageView = imageView;
        }
    }

    public void back(View srcView) {
        Main.menuPending = true;
        finish();
    }

    @Override
    public final void onBackPressed() {
        Main.menuPending = true;
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Main.menuPending = false;
        setContentView(R.layout.imagev);
        ImageView imageView = ((ImageView) findViewById(R.id.imageView001));

        Log.v("BTRX","ImgShow="+Main.lastPhotoName);
        // The scheme follows !useHttp: false selects the https base and true the http base.
        // openinweb makes the same choice.
        String base = !Main.useHttp
                ? "https://imagehost.example/test/"
                : "http://imagehost.example/test/";
        String url = base + Main.lastPhotoName;
        new ImageDownloadTask(imageView).execute(url);
    }

    @Override
    public final void onDestroy() {
        Main.menuPending = true;
        super.onDestroy();
    }

    /**
     * Any failure to start a viewer is ignored, so the click then has no effect.
     */
    public void openinweb(View srcView) {
        String base = !Main.useHttp
                ? "https://imagehost.example/test/disp.php?img="
                : "http://imagehost.example/test/disp.php?img=";
        String url = base + Main.lastPhotoName
                + "&netid="
                + CommSettings.network;
        if (!Main.buttonsEnabled) {
            try {
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(viewIntent);
            } catch (Exception e) {
            }
        } else {
            // With buttonsEnabled set, nothing is opened here; the URL is only stored for other
            // code to use.
            Main.mapUrl = url;
        }
    }
}
