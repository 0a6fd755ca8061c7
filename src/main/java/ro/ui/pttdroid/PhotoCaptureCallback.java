/*
 * Receives the JPEG bytes of a taken picture, frees the camera and turns the picture into a Base64
 * string on the ImageUpload1 instance. It then starts that instance's PhotoUploadTask. The bytes
 * are decoded to a Bitmap and rotated 180 degrees in alternate key mode, or 90 degrees when the
 * image shape disagrees with the screen orientation. The result is recompressed as JPEG at quality
 * 40 and Base64 encoded. base64Image is assigned before each execute call.
 */
package ro.ui.pttdroid;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;

public final class PhotoCaptureCallback implements Camera.PictureCallback {
    public final ImageUpload1 imageUploader;

    /**
     * @param data   {@inheritDoc}
     * @param camera The camera currently in use
     */
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // Stop the camera preview
        camera.stopPreview();
        // Release the camera hardware
        camera.release();
        // The released camera can no longer be used, so the uploader's reference to it is dropped
        // before any decoding starts.
        this.imageUploader.camera = null;

// Decode the image taken and encode it as a Base64 string

        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        // Alternate key mode turns every picture by 180 degrees, whatever the screen orientation
        // or image shape.
        if (Main.alternateKeyMode) {
            Matrix matrix = new Matrix();
            matrix.postRotate(180);
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality 40 gives a smaller JPEG and so a shorter Base64 string; every branch uses
            // the same setting.
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
            Log.v("BTRX", "Comp");
            this.imageUploader.base64Image = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

            this.imageUploader.new PhotoUploadTask().execute();
        } else {
            // A tall or square image on a landscape screen needs turning. The next line replaces
            // this test on a portrait screen, where a wide or square image turns; for example,
            // 1600x1200 on a portrait screen becomes 1200x1600. Under any other orientation value,
            // rotate stays false.
            boolean rotate = this.imageUploader.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && bitmap.getWidth() <= bitmap.getHeight();
            rotate = this.imageUploader.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? bitmap.getWidth() >= bitmap.getHeight() : rotate;
            if (rotate) {
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;

                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
                Log.v("BTRX", "Comp");
                this.imageUploader.base64Image = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            } else {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
                Log.v("BTRX", "Comp");
                this.imageUploader.base64Image = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            }
            Log.v("BTRX", "B64 enc");

            this.imageUploader.new PhotoUploadTask().execute();
        }

    }

    /**
     * Base constructor
     *
     * @param imageUploader The image uploader to be called back
     */
    public PhotoCaptureCallback(ImageUpload1 imageUploader) {
        this.imageUploader = imageUploader;
    }
}
