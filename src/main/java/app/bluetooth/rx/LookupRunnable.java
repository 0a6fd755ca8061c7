package app.bluetooth.rx;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import javax.net.ssl.SSLException;

import ro.ui.pttdroid.Main;

public final class LookupRunnable implements Runnable {
    public final String host;
    public final int lookupMode;

    public LookupRunnable(final int i, final String str) {
        this.host = str;
        this.lookupMode = i;
    }

    @Override
    public final void run() {
        try {
            HttpHelper.result = HttpHelper.fetchTextIfNonEmpty(this.lookupMode, this.host);
        } catch (SSLException unused) {
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(Main.appContext).edit();
            edit.commit();
        } catch (Exception unused2) {
        }
        HttpHelper.busy = false;
    }
}
