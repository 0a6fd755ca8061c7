/*
 * Injects one right D-pad key press and release through Instrumentation when run.
 */
package ro.ui.pttdroid;

import android.app.Instrumentation;
import android.view.KeyEvent;

public final class DpadRightKeyRunnable implements Runnable {
    @Override
    public void run() {
        Instrumentation m_Instrumentation = new Instrumentation();

        m_Instrumentation.sendKeyDownUpSync(KeyEvent.KEYCODE_DPAD_RIGHT );
    }
}
