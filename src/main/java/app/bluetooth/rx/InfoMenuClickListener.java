/*
 * Handles a tap in a per-user action menu shown by infoActivity. It acts on the user name in
 * activity.suffixes[0] and on the list position passed in as option. The menu index is shifted by
 * one when Main.useSecondaryApi is set. Each case then does one of these: writes shared statics in
 * Main, BluetoothRxThread or Broadnet; sends a command through ServerConnector; opens navigation
 * or the locate screen; shows a message dialog; or toggles the muted list. Cases 5 to 7 end at the
 * shared dialog.cancel() at the bottom, and the other cases return before reaching it.
 */
package app.bluetooth.rx;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import util.Helpers;
import ro.ui.pttdroid.Broadnet;
import ro.ui.pttdroid.Main;
import ro.ui.pttdroid.infoActivity;
import ro.ui.pttdroid.locateActivity;

public final class InfoMenuClickListener
        implements DialogInterface.OnClickListener {
  /**
   * Activity whose suffixes[0] holds the target user name; it is also finished, or used to start
   * intents.
   */
  public final infoActivity activity;
  /**
   * List position of the chosen user. A value of 0 makes cases 0, 1, 5 and 6 stop early, and case
   * 3 needs it to be between 1 and infoActivity.userCount.
   */
  public final int option;

  public InfoMenuClickListener(infoActivity activity, int option) {
    this.activity = activity;
    this.option = option;
  }

  @Override
  public final void onClick(DialogInterface dialog, int id) {
    // shift the menu index by one in secondary API mode
    int item = Main.useSecondaryApi ? id+1 : id;
    // Example: with useSecondaryApi set, id 0 runs case 1, and id 7 becomes 8, which hits default
    // and returns without cancelling the dialog.
    switch (item) {
      case 0: {
        // savedIndex is written before any check, so it holds option even when the case returns
        // early. Position 0 only closes the dialog and resets sessionState.
        infoActivity.savedIndex = option;
        dialog.cancel();
        Main.sessionState = 0;
        if (infoActivity.savedIndex == 0)
          return;
        String user = activity.suffixes[0];
        // Names longer than 19 characters are ignored and the activity stays open.
        if (user.length() > 19)
          return;
        // On a channel whose name contains Bnet1 nothing is set, but the activity still finishes.
        if (!Main.channel1Name.contains("Bnet1")) {
          BluetoothRxThread.currentUser = user;
          Main.p2pReturn = true;
        }
        activity.finish();
        return;
      }
      case 1: {
        infoActivity.savedIndex = option;
        dialog.cancel();
        // Unlike case 0, this case also stops while Main.activeSessions is above zero.
        if (infoActivity.savedIndex == 0 || Main.activeSessions > 0)
          return;
        String user = activity.suffixes[0];
        if (user.length() > 19)
          return;
        if (!Main.channel1Name.contains("Bnet1")) {
          // Three statics together mark a pending request for this user; nothing is sent from
          // here.
          Main.requestedUser = user;
          Main.userRequested = true;
          Main.requestPending = true;
        }
        activity.finish();
        return;
      }
      case 2: {
        infoActivity.savedIndex = option;
        // Resetting to "0" means that a user with no matching entry leaves no target from an
        // earlier lookup.
        Main.targetLatitude = "0";
        Main.targetLongitude = "0";
        String user = activity.suffixes[0];
        // Case-insensitive search by index. locationEntries supplies the count, so locationNames,
        // locationLatitudes and locationLongitudes must be at least that long.
        for (int k = 0; k < Main.locationEntries.size(); k++) {
          if (Main.locationNames.get(k).equalsIgnoreCase(user)) {
            Main.targetLatitude = Main.locationLatitudes.get(k);
            Main.targetLongitude = Main.locationLongitudes.get(k);
            // A latitude of three characters or fewer, such as the reset "0", counts as no fix and
            // nothing is launched. The loop still returns at the first matching name.
            if (Main.targetLatitude.length() > 3) {
              ((Vibrator) Main.appContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(90L);
              // Example: "51.5,-0.1" encodes to "51.5%2C-0.1", because URLEncoder escapes the
              // comma.
              String position = Main.targetLatitude + "," + Main.targetLongitude;
              try {
                position = URLEncoder.encode(position, "utf-8");
              } catch (UnsupportedEncodingException e) {
                // If encoding fails, the dialog closes but the unencoded position is still used
                // below.
                dialog.cancel();
              }
              // try the preferred navigation app first, then the other one
              try {
                // Main.useWaze picks which of the two navigation URI schemes is tried first. The
                // catch below tries the other scheme by inverting the same condition.
                activity.startActivity(Main.useWaze
                        ? new Intent(Intent.ACTION_VIEW,
                        Uri.parse("waze://ul?ll=" + position + "&navigate=yes"))
                        : new Intent(Intent.ACTION_VIEW,
                        Uri.parse("google.navigation:q=" + position)));
              } catch (ActivityNotFoundException e) {
                try {
                  activity.startActivity(!Main.useWaze
                          ? new Intent(Intent.ACTION_VIEW,
                          Uri.parse("waze://ul?ll=" + position + "&navigate=yes"))
                          : new Intent(Intent.ACTION_VIEW,
                          Uri.parse("google.navigation:q=" + position)));
                } catch (ActivityNotFoundException e1) {
                  // Reached only when neither scheme has an activity to handle it.
                  Helpers.showToast(Main.appContext, "WAZE OR GOOGLE MAPS NOT INSTALLED", Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
                }
              }
              // Set after any launch attempt, including one that ended in the toast.
              Broadnet.active = true;
            }
            return;
          }
        }
        return;
      }
      case 3: {
        infoActivity.savedIndex = option;
        dialog.cancel();
        // Positions past userCount belong to another channel, so only a toast is shown.
        if (infoActivity.savedIndex > infoActivity.userCount) {
          Toast.makeText(activity.getApplicationContext(), "Cant PM to another channel yet.", Toast.LENGTH_LONG).show();
          return;
        }
        activity.selectedUser = activity.suffixes[0];
        if (activity.selectedUser.length() > 19)
          return;
        // savedIndex equals option here, so option must be between 1 and userCount for the message
        // dialog to open.
        activity.selectedPosition = infoActivity.savedIndex;
        if (activity.selectedPosition < 1)
          return;
        // The typed text reaches PmSendListener through the EditText reference. Because the
        // builder is cancelable, the dialog can also be closed with back.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Msg <40chars");
        EditText text = new EditText(activity);
        text.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(text);
        builder.setPositiveButton("OK", new PmSendListener(activity, text));
        builder.setNegativeButton("Cancel", new PmCancelListener(activity));
        builder.setCancelable(true);
        builder.show();
        return;
      }
      case 4: {
        infoActivity.savedIndex = option;
        Main.targetLatitude = "0";
        Main.targetLongitude = "0";
        String user = activity.suffixes[0];
        for (int k = 0; k < Main.locationEntries.size(); k++) {
          if (Main.locationNames.get(k).equalsIgnoreCase(user)) {
            Main.targetLatitude = Main.locationLatitudes.get(k);
            Main.targetLongitude = Main.locationLongitudes.get(k);
            if (Main.targetLatitude.length() > 3) {
              // The intent carries no extras. followAllUsers and the
              // targetLatitude/targetLongitude statics are what this case leaves for
              // locateActivity.
              Main.followAllUsers = false;
              activity.startActivity(new Intent(Main.appContext, locateActivity.class));
              Broadnet.active = true;
              // The menu closes only when the locate screen was started; no match or no fix leaves
              // it open.
              dialog.cancel();
            }
            return;
          }
        }
        return;
      }
      case 5: {
        infoActivity.savedIndex = option;
        // Position 0 skips the command and falls through to the shared dialog.cancel() below.
        if (option == 0)
          break;
        String user = activity.suffixes[0];
        // Page and summon allow up to 15 characters, fewer than the 19 allowed in cases 0 to 3.
        if (user.length() > 15)
          break;
        if (!Main.channel1Name.contains("Bnet1"))
          ServerConnector.sendMessage(".page " + user + "\r\n");
        activity.finish();
        break;
      }
      case 6: {
        infoActivity.savedIndex = option;
        if (option == 0)
          break;
        String user = activity.suffixes[0];
        if (user.length() > 15)
          break;
        if (!Main.channel1Name.contains("Bnet1"))
          ServerConnector.sendMessage(".summon " + user + "\r\n");
        activity.finish();
        break;
      }
      case 7: {
        infoActivity.savedIndex = option;
        String user = activity.suffixes[0];
        String message;
        // Each name is stored padded with a space on both sides, so " ab " matches only the whole
        // name ab and not abc.
        if (Main.mutedUsers.contains(" " + user + " ")) {
          // Removing drops the padded token. Example: " a  b " minus " a " becomes " b ".
          Main.mutedUsers = Main.mutedUsers.replace(" " + user + " ", "");
          // apply() writes in the background; Main.mutedUsers already holds the new value.
          SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Main.appContext).edit();
          editor.putString("mutedusers", Main.mutedUsers);
          editor.apply();
          message = "REMOVED FROM MUTED LIST";
        } else {
          // Adding stops once the string is 65 characters or more. The dialog is still cancelled,
          // but no toast is shown.
          if (Main.mutedUsers.length() >= 65)
            break;
          Main.mutedUsers = Main.mutedUsers + " " + user + " ";
          SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Main.appContext).edit();
          editor.putString("mutedusers", Main.mutedUsers);
          editor.apply();
          message = "ADDED TO MUTED LIST";
        }
        Helpers.showToast(Main.appContext, message, Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
        break;
      }
      default:
        return;
    }
    // Shared exit for cases 5 to 7, including their early breaks.
    dialog.cancel();
  }
}
