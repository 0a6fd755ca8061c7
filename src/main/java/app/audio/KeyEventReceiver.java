package app.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import ro.ui.pttdroid.Main;

public final class KeyEventReceiver extends BroadcastReceiver {

  // 0 = key down, 1 = key up
  public int keyAction;

  @Override
  public final void onReceive(final Context ctx, final Intent intent) {
    // With the flag off, the broadcast is dropped before keyAction is updated.
    if (!Main.meigKeyFlag){
      return;
    }

    // Only this action updates keyAction. Other broadcasts reuse the last mode, and a missing extra
    // gives -1, which matches neither case.
    if ("com.meigsmart.meigkeyaccessibility.onkeyevent".equals(intent.getAction())) {
      keyAction = intent.getIntExtra("action", -1);
    }

    int keyCode = intent.getIntExtra("keycode", -1);
    switch (keyAction) {
      case KeyEvent.ACTION_DOWN:
        Log.v("BTRX", "HYT KC:" + keyCode);
        if (keyCode == KeyEvent.KEYCODE_F12) {
          Main.pttPressed = true;
        }
        if (keyCode == KeyEvent.KEYCODE_F2) {
          Main.bringToFront();
          // The wake lock is held for 30 seconds per key-down event.
          Main.screenWakeLock.acquire(30 * 1000L);
          // Counts repeated down events while F2 is held; F2 key up resets it to 0.
          Main.hardKeyState++;
        }
        break;
      case KeyEvent.ACTION_UP:
        Log.v("BTRX", "HYT KC:" + keyCode);
        if (keyCode == KeyEvent.KEYCODE_F12) {
          Main.pttReleased = true;
        }
        if (keyCode == KeyEvent.KEYCODE_F2) {
          Main.hardKeyState = 0;
        }
        break;
    }
  }
}
