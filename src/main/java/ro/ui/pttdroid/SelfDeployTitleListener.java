/*
 * OK handler for the title dialog opened from menu code 0. A non-empty title goes to
 * Main.deployTitle, and a new TerminalTask is started and kept as the owner's active thread.
 */
package ro.ui.pttdroid;

import aacnet.eu.Broadnet.R;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

import app.bluetooth.rx.TerminalTask;

/** Self-deploy title-confirm click. Stores the title and starts a {@link TerminalTask};
 *  an empty title is rejected. */
public final class SelfDeployTitleListener implements android.content.DialogInterface.OnClickListener {

    public final MainMenuListener outer;
    public final EditText editText;

    public SelfDeployTitleListener(MainMenuListener outer, EditText editText) {
        this.outer = outer;
        this.editText = editText;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String title = editText.getText().toString();
        // Any character counts, so a single space is accepted; only an empty string takes the
        // error path with a sound, a toast and menuPending.
        if (title.length() > 0) {
            Main.deployTitle = title;
            outer.owner.resetState();
            Log.v("BTRX", "CL:Self deploy");
            // pendingAudio is set and the task stored in owner.activeThread before start, the same
            // order the menu's status entries follow.
            Main.pendingAudio = true;
            TerminalTask deployTask = new TerminalTask(0);
            outer.owner.activeThread = deployTask;
            deployTask.start();
        } else {
            Main.soundPlayer.play(R.raw.rx);
            outer.owner.showToast("Error","Not sent. No title.");
            Main.menuPending = true;
        }
        // Both paths close the dialog.
        dialog.cancel();
    }
}
