package app.bluetooth.rx;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import ro.ui.pttdroid.Contacts;
import ro.ui.pttdroid.Main;
import ro.ui.pttdroid.settings.CommSettings;

/**
 * Contact row menu {"BNN", "CALL PHONE"}. Row 0 is the header, so the row's number and extra are
 * at position - 1. BNN looks the extra up as a BNN number (as the menu's BNN CALL does); CALL
 * PHONE opens the dialer with the number.
 */
public final class ContactsMenuListener implements DialogInterface.OnClickListener {
	public final Contacts activity;
	public final int position;

	public ContactsMenuListener(Contacts activity, int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		try {
			if (which == 0) {
				Main.bnnResponse = "";
				Main.bnnResponse = HttpHelper.fetchTextBlocking(16000, Main.portalUrl + "/api/v1/handsets/" + CommSettings.network + "/bnn_lookup?bnn=" + activity.contactExtras.get(position - 1));
				if (Main.bnnResponse.contains("none")) {
					Toast.makeText(activity, "NO SUCH USER!", Toast.LENGTH_SHORT).show();
				} else {
					Main.p2pAddress = Main.bnnResponse.trim();
					Main.hasButtonHook = true;
					Main.issiPending = true;
				}
			} else {
				Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
				phoneIntent.setData(Uri.parse("tel:" + activity.contactNumbers.get(position - 1)));
				activity.startActivity(phoneIntent);
			}
		} catch (Exception e) {
		}
	}
}
