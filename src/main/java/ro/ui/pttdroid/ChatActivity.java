/*
 * Shows a text chat screen over the link held by ServerConnector. Typed text, fixed keypad codes
 * and canned replies go out as CRLF-terminated lines, and only while ServerConnector.connectState
 * is 0. onCreate binds the two static views and calls refreshChat, which re-arms itself through
 * RefreshHandler every 750 ms until onDestroy removes the pending message. Each tick trims the
 * shared transcript in Main.savedText, copies it into the output view once after creation, applies
 * setting keywords typed into the input field, and sends input that contains a newline. The screen
 * and Main share state through static fields such as menuPending, savedText and pendingMessage.
 */
package ro.ui.pttdroid;

import aacnet.eu.Broadnet.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import app.bluetooth.rx.ServerConnector;

import ro.ui.pttdroid.settings.CommSettings;

public class ChatActivity extends Activity {
    /**
     * Both views are static so the static sendPrivateCad can reach them. They are reassigned by
     * every onCreate, so they point at the most recently created screen.
     */
    public static TextView outputView;
    public static  EditText inputView;

    /**
     * Carries the 750 ms refresh message. It is created with the activity on the main thread, so
     * refreshChat always runs there.
     */
    public final RefreshHandler messageHandler = new RefreshHandler();

    /**
     * Layout click handler for the back button. It does the same as the system back key: it flags
     * Main.menuPending and closes the screen.
     */
    public void back(@SuppressWarnings("unused") View v) {
        Main.menuPending = true;

        this.finish();
    }

    /**
     * Keypad button handlers do0 to dos each send one fixed "xdtmf" line ending in the key's
     * character. When connectState is anything but 0 the tap is silently dropped.
     */
    public void do0(@SuppressWarnings("unused") View v) {

        if (ServerConnector.connectState == 0) {

            ServerConnector.sendMessage("xdtmf0\r\n");
        }

    }

    public void do1(@SuppressWarnings("unused") View v) {

        if (ServerConnector.connectState == 0) {

            ServerConnector.sendMessage("xdtmf1\r\n");
        }

    }

    public void do2(@SuppressWarnings("unused") View v) {

        if (ServerConnector.connectState == 0) {

            ServerConnector.sendMessage("xdtmf2\r\n");
        }

    }

    public void do3(@SuppressWarnings("unused") View v) {

        if (ServerConnector.connectState == 0) {

            ServerConnector.sendMessage("xdtmf3\r\n");
        }

    }

    public void do4(@SuppressWarnings("unused") View v) {

        if (ServerConnector.connectState == 0) {

            ServerConnector.sendMessage("xdtmf4\r\n");
        }
    }

    public void do5(@SuppressWarnings("unused") View v) {

        if (ServerConnector.connectState == 0) {

            ServerConnector.sendMessage("xdtmf5\r\n");
        }

    }

    public void do6(@SuppressWarnings("unused") View v) {

        if (ServerConnector.connectState == 0) {

            ServerConnector.sendMessage("xdtmf6\r\n");
        }

    }

    public void do7(@SuppressWarnings("unused") View v) {

        if (ServerConnector.connectState == 0) {

            ServerConnector.sendMessage("xdtmf7\r\n");
        }

    }

    public void do8(@SuppressWarnings("unused") View v) {

        if (ServerConnector.connectState == 0) {

            ServerConnector.sendMessage("xdtmf8\r\n");
        }

    }

    public void do9(@SuppressWarnings("unused") View v) {

        if (ServerConnector.connectState == 0) {

            ServerConnector.sendMessage("xdtmf9\r\n");
        }

    }

    public void doa(@SuppressWarnings("unused") View v) {

        if (ServerConnector.connectState == 0) {

            ServerConnector.sendMessage("xdtmfa\r\n");
        }

    }
    public void dob(@SuppressWarnings("unused") View v) {

        if (ServerConnector.connectState == 0) {

            ServerConnector.sendMessage("xdtmfb\r\n");
        }

    }
    public void doc(@SuppressWarnings("unused") View v) {

        if (ServerConnector.connectState == 0) {

            ServerConnector.sendMessage("xdtmfc\r\n");
        }

    }
    public void dod(@SuppressWarnings("unused") View v) {

        if (ServerConnector.connectState == 0) {

            ServerConnector.sendMessage("xdtmfd\r\n");
        }

    }
    /**
     * Like the digit and letter keys, but for the keys whose code ends in "h".
     */
    public void doh(@SuppressWarnings("unused") View v) {

        if (ServerConnector.connectState == 0) {

            ServerConnector.sendMessage("xdtmfh\r\n");
        }

    }
    /**
     * Last keypad handler, sending the code ending in "s" under the same connectState guard.
     */
    public void dos(@SuppressWarnings("unused") View v){

        if (ServerConnector.connectState == 0) {

            ServerConnector.sendMessage("xdtmfs\r\n");
        }
    }

    /**
     * Sends the input field as one line. Input of zero or one character is ignored, so "ok" is
     * sent but "k" is not.
     */
    public void send(@SuppressWarnings("unused") View v) {

        if (inputView.getText().length() < 2) {
            return;
        }
        // Returning early here means a disconnected send leaves the input text, pendingMessage and
        // savedText untouched.
        if (ServerConnector.connectState != 0) {
            return;
        }
        if (ServerConnector.connectState == 0) {

            ServerConnector.sendMessage(inputView.getText().toString() + "\r\n");
        }

        // Records what was just sent and snapshots the transcript, so the refresh loop and Main
        // work from the same text.
        Main.pendingMessage = inputView.getText().toString();
        Main.savedText = outputView.getText().toString();

        if (ServerConnector.connectState == 0) {
            inputView.setText("");
        }

    }

    /**
     * Sends the input with a "PvTmCAD " prefix and records it in Main.pendingMessage. It uses the
     * same two-character minimum as send. Unlike send, it has no early return when disconnected:
     * pendingMessage and savedText are still updated, and only the network send and the clearing
     * of the input are skipped.
     */
    public static void sendPrivateCad(){

        if (inputView.getText().length() < 2) {
            return;
        }
        if (ServerConnector.connectState == 0) {

            ServerConnector.sendMessage("PvTmCAD " + inputView.getText().toString() + "\r\n");
        }

        Main.pendingMessage = "PvTmCAD " + inputView.getText().toString();
        inputView.getText().toString();
        Color.rgb(255, 0, 0);
        Main.savedText = outputView.getText().toString();

        if (ServerConnector.connectState == 0) {
            inputView.setText("");
        }
    }

    /**
     * Offers canned replies and sends the chosen one through sendPrivateCad. The dialog is not
     * shown unless connectState is 0.
     */
    public void sendtocad(@SuppressWarnings("unused") View v) {

        if (ServerConnector.connectState != 0) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Reply:");
        builder.setItems(new CharSequence[]
                        {"[ENTERED]", "YES", "NO", "BUSY", "CHECK IN", "DELAYED"},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            // "[ENTERED]" keeps whatever is typed in the input field. With an
                            // empty or one-character field, sendPrivateCad then sends nothing.
                            case 0:

                                break;
                            case 1:
                                inputView.setText("YES");
                                break;
                            case 2:
                                inputView.setText("NO");
                                break;
                            case 3:
                                inputView.setText("BUSY");
                                break;
                            case 4:
                                inputView.setText("CHECK IN");
                                break;
                            case 5:
                                inputView.setText("DELAYED");
                                break;

                            // An index outside the six items returns before sending.
                            default:
                                return;
                        }

                        // Every reply reaches this call. "NO" is exactly two characters, so it
                        // passes sendPrivateCad's length check.
                        sendPrivateCad();

                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Sets Main.menuPending before closing, as the back button does.
     */
    public void onBackPressed() {
        Main.menuPending = true;

        this.finish();
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public void onCreate(Bundle savedInstanceState) {
        // Portrait is locked only when Main.bn890Flag is false and the orientation setting is on.
        if (!Main.bn890Flag) {
            if (CommSettings.orientation)
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Cleared while this screen is open. onBackPressed, onStop and onDestroy set it back to
        // true.
        Main.menuPending = false;

        Main.sessionCount = 0;

        super.onCreate(savedInstanceState);

        // Main.defaultModel selects the alternative chat layout. Both layouts must provide textout
        // and textin, or the lookups below return null.
        if(!Main.defaultModel) this.setContentView(R.layout.activity_chat);
        else this.setContentView(R.layout.chatqqt);

        // Makes the first refreshChat copy Main.savedText into the new output view.
        Main.restorePending = true;

        outputView = (TextView) this.findViewById(R.id.textout);
        inputView = (EditText) findViewById(R.id.textin);

        outputView.setMovementMethod(new ScrollingMovementMethod());

        Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/osbn.ttf");
        outputView.setTypeface(tf);

        inputView.setTypeface(tf);

        // Starts the self-rearming refresh loop. The following scroll acts only if the output view
        // has already been laid out.
        refreshChat();
        scrollToBottom();
    }

    /**
     * Runs once from onCreate and then every 750 ms from RefreshHandler. The steps are: trim the
     * transcript, restore it into the view once, handle setting keywords, send newline-terminated
     * input, then schedule the next tick.
     */
    public final void refreshChat() {

        // finish only requests closing. The rest of this tick still runs, and the tick reschedules
        // itself until onDestroy removes the message.
        if (Main.scanning) {

            Main.menuPending = true;
            this.finish();
        }

        // Counts lines on any of CRLF, CR or LF, only to decide whether trimming is needed.
        String[] lines = Main.savedText.split("\r\n|\r|\n");

        int lineCount = lines.length;

        // Drops at most one leading line per tick. A transcript of 65 lines shrinks to 60 over
        // five ticks, about 3.75 s.
        if (lineCount > 60) {
            Main.savedText = Main.savedText.substring(Main.savedText.indexOf('\n') + 1);
        }

        // Runs only until the transcript is longer than 3 characters. After the copy succeeds, the
        // flag is cleared and later ticks leave the view alone.
        if (Main.restorePending) {

            if (Main.savedText.length() > 3) {

                outputView.setText(Main.savedText);
                scrollToBottom();

                Main.restorePending = false;

                // Persists the restored transcript under "savedtext". apply writes it in the
                // background.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Main.instance).edit();
                editor.putString("savedtext", Main.savedText);
                editor.apply();

            }

        }

        // Configuration commands typed into the input field
        if (inputView.getText().toString().contains("bnsetserail")) {

            // Each keyword below is matched anywhere in the input. The match sets a Main field and
            // clears the input, so later checks in the same tick see empty text. The rail, altmenu
            // and bnchannels settings are persisted with commit, which writes synchronously.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Main.instance).edit();

            Main.railMode = true;
            editor.putBoolean("rail", true);
            editor.commit();

            inputView.setText("");
        }
        if (inputView.getText().toString().contains("bnsetaltmenu1")) {

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Main.instance).edit();

            Main.menuType = 1;
            editor.putInt("altmenu", 1);
            editor.commit();

            inputView.setText("");
        }

        if (inputView.getText().toString().contains("bnsetaltmenu2")) {

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Main.instance).edit();

            Main.menuType = 2;
            editor.putInt("altmenu", 2);
            editor.commit();

            inputView.setText("");

        }

        // The keywords from here to bnsetext only change Main fields in memory. Nothing is written
        // to preferences.
        if (inputView.getText().toString().contains("bnsetupd")) {

            Main.updateRequested = true;

            inputView.setText("");
        }

        if (inputView.getText().toString().contains("bnsetbod")) {

            Main.fileSaveEnabled = true;

            inputView.setText("");
        }

        // bnsetint and bnsetext switch Main.updateMode between 1 and 2.
        if (inputView.getText().toString().contains("bnsetint")) {

            Main.updateMode = 1;

            inputView.setText("");
        }

        if (inputView.getText().toString().contains("bnsetext")) {

            Main.updateMode = 2;

            inputView.setText("");
        }

        if (inputView.getText().toString().contains("bnsetstd")) {

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Main.instance).edit();

            Main.railMode = false;
            editor.putBoolean("rail", false);
            editor.commit();

            inputView.setText("");
        }

        if (inputView.getText().toString().contains("bnsetpub")) {

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Main.instance).edit();

            Main.bnChannels = true;
            editor.putBoolean("bnchannels", Main.bnChannels);
            editor.commit();

            inputView.setText("");
        }

        if (inputView.getText().toString().contains("bnsetnopub")) {

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Main.instance).edit();

            Main.bnChannels = false;
            editor.putBoolean("bnchannels", Main.bnChannels);
            editor.commit();

            inputView.setText("");
        }

        // Sets two flags at once: a QQT setup request and the general update request.
        if (inputView.getText().toString().contains("bnqqtsetup")) {

            Main.qqtSetupPending = true;
            Main.updateRequested = true;

            inputView.setText("");

        }

        // Pressing Enter in the input field puts a newline in its text, which this tick detects.
        // The whole text, newline included, is then sent with an extra CRLF. Input of two or fewer
        // characters is not sent, nor is any input while Main.scanning is true.
        if (inputView.getText().toString().contains("\n") && inputView.length() > 2 && !Main.scanning) {

            if (ServerConnector.connectState == 0) {

                ServerConnector.sendMessage(inputView.getText().toString() + "\r\n");
            }

            Main.pendingMessage = inputView.getText().toString();
            inputView.getText().toString();
            Color.rgb(255, 0, 0);
            Main.savedText = outputView.getText().toString();

            // The input is kept when disconnected, so it is sent again on the next tick.
            if (ServerConnector.connectState == 0) {

                inputView.setText("");
            }

        }

        // Removing first keeps exactly one refresh pending, even when refreshChat was called from
        // onCreate rather than from the handler.
        messageHandler.removeMessages(0);
        messageHandler.sendMessageDelayed(messageHandler.obtainMessage(0), 750);

    }

    /**
     * Scrolls the output view so its last line sits at the bottom edge. Like refreshChat, it
     * requests closing while Main.scanning is true.
     */
    public final void scrollToBottom() {

        Layout layout;

        if (Main.scanning) {

            Main.menuPending = true;
            this.finish();
        }

        if (outputView !=null){
            if ((layout = outputView.getLayout()) != null) {

                // Distance from the visible bottom to the last line's bottom. For example, a last
                // line ending at 900 px, scrollY 200 and height 500 gives a scroll of 200.
                int scrollAmount = layout.getLineBottom(outputView.getLineCount() - 1) - outputView.getScrollY() - outputView.getHeight();

                // Zero or negative means the end is already visible, so the view never scrolls
                // upward here.
                if (scrollAmount > 0) {
                    outputView.scrollBy(0, scrollAmount);
                }
            }
        } else return;
    }

    /**
     * Returning true with no items means the activity adds nothing to the options menu.
     */
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    public void onDestroy() {

        Main.menuPending = true;
        // Ends the 750 ms refresh loop, so it no longer runs for this closed screen.
        messageHandler.removeMessages(0);

        super.onDestroy();
    }

    /**
     * Resets Main.sessionCount whenever the screen leaves the foreground, not only when it is
     * destroyed.
     */
    public void onStop() {

        Main.sessionCount = 0;
        Main.menuPending = true;
        super.onStop();
    }

    /**
     * Every message calls refreshChat, which posts the next message. This makes the refresh a
     * continuous loop rather than a single call.
     */
    public final class RefreshHandler extends Handler {
        public void handleMessage(Message msg) {
            ChatActivity.this.refreshChat();
        }
    }

    /**
     * Consumes every menu selection without acting on it.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        return true;
    }


}
