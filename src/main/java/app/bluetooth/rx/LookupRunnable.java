/*
 * Performs one HTTP text fetch on whatever thread runs it: the constructor fixes the timeout and
 * URL, and run() puts the HttpHelper.fetchTextIfNonEmpty result into the shared HttpHelper.result,
 * then clears HttpHelper.busy to signal completion.
 */
package app.bluetooth.rx;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import javax.net.ssl.SSLException;

import ro.ui.pttdroid.Main;

public final class LookupRunnable implements Runnable {
    public final String url;
    public final int timeout;

    public LookupRunnable(final int timeout, final String url) {
        this.url = url;
        this.timeout = timeout;
    }

    @Override
    public final void run() {
        try {
            HttpHelper.result = HttpHelper.fetchTextIfNonEmpty(this.timeout, this.url);
        } catch (SSLException unused) {
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(Main.appContext).edit();
            edit.commit();
        } catch (Exception unused2) {
        }
        // Also reached after a caught Exception, in which case result keeps its old value.
        HttpHelper.busy = false;
    }
}
