/*
 * Handles the OK button of the BNN dialog that MainMenuListener builds. It reads the typed number,
 * queries the portal and waits for the reply. A usable reply becomes the peer address for a
 * point-to-point call.
 */
package ro.ui.pttdroid;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import ro.ui.pttdroid.settings.CommSettings;

import app.bluetooth.rx.HttpHelper;

/** Confirm-callback for the BNN lookup dialog.
 *
 *  Looks the entered number up on the portal and stores the reply in {@link Main#bnnResponse};
 *  a reply containing {@code "none"} means there is no such user. */
public final class BnnLookupListener implements android.content.DialogInterface.OnClickListener {
    /**
     * MainMenuListener that built the dialog; its owner supplies the system service and the
     * toasts.
     */
    public final MainMenuListener outer;
    public final EditText editText;

    public BnnLookupListener(MainMenuListener outer, EditText editText) {
        this.outer = outer;
        this.editText = editText;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String bnn = editText.getText().toString();
        // Four or more characters are needed; shorter input, including empty, only sets
        // menuPending and does no lookup.
        if (bnn.length() > 3) {
            try {
                InputMethodManager imm = (android.view.inputmethod.InputMethodManager) outer.owner.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Toggles the soft keyboard, which the menu forced open when it showed this
                // dialog.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                Main.bnnResponse = "";
                String requestList = CommSettings.network;
                // Blocks the calling thread until the reply arrives or the 16000 timeout ends;
                // e.g. bnn 1234 requests .../bnn_lookup?bnn=1234 for the current network.
                Main.bnnResponse = HttpHelper.fetchTextBlocking(16000, Main.portalUrl + "/api/v1/handsets/" + CommSettings.network + "/bnn_lookup?bnn=" + bnn);

                if (Main.bnnResponse.contains("none")) {
                    outer.owner.showToast("Error", "NO SUCH USER!");
                } else {
                    // Any other reply, trimmed, becomes the peer address, and hasButtonHook and
                    // issiPending are set for the code that reads them.
                    Main.p2pAddress = Main.bnnResponse.trim();
                    Main.hasButtonHook = true;
                    Main.issiPending = true;
                }

                dialog.cancel();
            } catch (Exception e) {
                // Any failure, including a failed fetch, closes the dialog and shows an ISSI error
                // toast.
                dialog.cancel();
                outer.owner.showToast("Error", "ISSI ERROR");
            }
        } else {
            Main.menuPending = true;
        }
    }
}
