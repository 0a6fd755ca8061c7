package ro.ui.pttdroid;

import app.bluetooth.rx.HttpHelper;

/** Background worker that pings {@code https://google.com} (or {@code http://google.com}
 *  if {@link Main#useHttp} is set) to verify data connectivity. Sets
 *  {@link Main#statusMessage} with the observed result and flips {@link Main#googleChecked}. */
public final class GoogleCheckRunnable implements Runnable {
    @Override
    public final void run() {
        try {
            String site = "https://google.com";
            if (Main.useHttp) {
                site = "http://google.com";
            }
            Main.statusMessage = HttpHelper.fetchTextIfNonEmpty(10000, site);
            // A reply longer than 900 characters counts as working data, and anything shorter is
            // an error. googleChecked is set on every path, exceptions included.
            if (Main.statusMessage.length() > 900) {
                Main.statusMessage = "Google data OK";
            } else {
                Main.statusMessage = "Google data error";
            }
            Main.googleChecked = true;
        } catch (Exception ex) {
            Main.statusMessage = "Google data EX";
            Main.googleChecked = true;
        }
        // the diag run ends with the news page, which shows statusMessage
        Main.diagRunning = false;
        Main.showNews = true;
    }
}
