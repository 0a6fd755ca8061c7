/*
 * OK handler of the phone number dialog built by MainMenuListener. A number of four or more
 * characters goes to the system dialer as a tel: URI, which shows it without placing the call.
 */
package ro.ui.pttdroid;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

public final class DialNumberListener implements android.content.DialogInterface.OnClickListener {
    public final MainMenuListener outer;
    public final EditText editText;

    public DialNumberListener(MainMenuListener outer, EditText editText) {
        this.outer = outer;
        this.editText = editText;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String number = editText.getText().toString();
        // Shorter input only sets menuPending, the same flag the cancel button sets.
        if (number.length() > 3) {
            try {
                Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
                phoneIntent.setData(Uri.parse("tel:" + number));
                outer.owner.startActivity(phoneIntent);
                dialog.cancel();
            } catch (Exception e) {
                // If no activity takes the intent, the dialog still closes and nothing else is
                // reported.
                dialog.cancel();
            }
        } else {
            Main.menuPending = true;
        }
    }
}
