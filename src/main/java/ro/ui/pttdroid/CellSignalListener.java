package ro.ui.pttdroid;

import android.telephony.CellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.List;

/** Phone-state listener that mirrors cellular signal strength into
 *  {@link Main#signalLevel} and {@link Main#cellChanged}. */
public final class CellSignalListener extends PhoneStateListener {
    @Override
    public final void onCallStateChanged(int state, String incomingNumber) {
        // Ringing starts Main's "INCOMMING CALL" alert; the call's end (idle or off-hook) ends one that runs.
        if (state == TelephonyManager.CALL_STATE_RINGING)
            Main.callAlertTimer = 100;
        else if (Main.callAlertTimer > 0)
            Main.callAlertTimer = 1;
    }

    @Override
    public final void onCellInfoChanged(List<CellInfo> cellInfo) {
        // Only logs. A null or empty list returns early, and a non-empty list is not read either.
        super.onCellInfoChanged(cellInfo);
        boolean wasActive = Main.isActive;
        Log.e("BTRX", "Cell info cha");
        if (cellInfo == null)
            return;
        if (cellInfo.isEmpty())
            return;
    }

    @Override
    public final void onSignalStrengthsChanged(SignalStrength signal) {
        try {
            super.onSignalStrengthsChanged(signal);
            // getLevel gives 0 to 4. On any exception the level falls back to 3 without setting
            // cellChanged.
            int level = signal.getLevel();
            Main.signalLevel = level;
            Log.v("BTRX", "onSignalStr " + level);
            Main.cellChanged = true;
        } catch (Exception ex) {
            Main.signalLevel = 3;
            Log.e("BTRX", "signal rtx");
        }
    }
}
