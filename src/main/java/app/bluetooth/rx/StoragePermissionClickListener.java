/*
 * Dialog button handler that asks the system for read access to external storage for the listmp3
 * activity, with request code 7. The answer arrives in that activity's permission callback, which
 * can match it by that code.
 */
package app.bluetooth.rx;

import android.Manifest;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;
import ro.ui.pttdroid.listmp3;

public final class StoragePermissionClickListener
        implements DialogInterface.OnClickListener {
  public final listmp3 listActivity;

  public StoragePermissionClickListener(listmp3 activity) {
    super();
    this.listActivity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE};
    ActivityCompat.requestPermissions(this.listActivity, permissions, 7);
  }
}
