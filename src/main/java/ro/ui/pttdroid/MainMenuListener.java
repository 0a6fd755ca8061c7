/*
 * Dispatches clicks on the main menu list to actions for CAD status, emergency, dialogs,
 * activities and settings. The clicked index is remapped first: menu type 2 swaps entries 0 and
 * 12, then emergency mode adds 2. Status entries set Main.statusCode, restyle cadButton, then
 * store a new TerminalTask(0) in owner.activeThread and start it. Cases that break close the menu
 * at the end; cases that return skip that closing and leave it to their own code or to nothing.
 */
package ro.ui.pttdroid;

import aacnet.eu.Broadnet.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.bluetooth.rx.ServerConnector;
import app.bluetooth.rx.TerminalTask;

/**
 * Dialog listeners created here receive this instance and reach Main through its owner field.
 */
public final class MainMenuListener implements DialogInterface.OnClickListener {

    /**
     * Activity whose methods and views the handlers use; Main's static state is used directly.
     */
    public final Main owner;

    public MainMenuListener(Main owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Menu type 2 swaps the first and the thirteenth entry
        if (Main.menuType == 2) {
            // E.g. with menu type 2 and no emergency, tapping the first item runs case 12 and
            // opens WhatWords.
            if (which == 0) {
                which = 12;
            } else if (which == 12) {
                which = 0;
            }
        }
        // The emergency menu starts two entries further down the list
        int code = Main.emergencyActive ? which + 2 : which;
        // E.g. during emergency the first item gives code 2, and code 23 needs index 21; any code
        // above 23 falls to default and does nothing.
        switch (code) {
            // Opens a text dialog for a CAD title whose OK and Cancel handlers continue the
            // self-deploy flow; returns before the final dialog.cancel.
            case 0: {
                if (!Main.emergencyActive) {
                    AlertDialog.Builder ad = new AlertDialog.Builder(Main.instance);
                    ad.setTitle("CAD TITLE:");
                    EditText editText = new EditText(Main.instance);
                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
                    ad.setView(editText);
                    ad.setPositiveButton("OK", new SelfDeployTitleListener(this, editText));
                    ad.setNegativeButton("Cancel", new SelfDeployCancelListener());
                    ad.setCancelable(true);
                    ad.show();
                }
                return;
            }
            case 1: {
                Intent i;
                if (!Main.emergencyActive) {
                    i = new Intent(Main.instance, UserdefActivity.class);
                } else {
                    i = new Intent(Main.instance, VideoUpload.class);
                }
                owner.startActivity(i);
                break;
            }
            // Clears the panic and emergency-ack flags. Only when a panic state was set does it
            // play the rx sound, toast and restore the Cads button, and then status 0 is shown as
            // AVL.
            case 2: {
                owner.resetState();
                Main.panicActive = false;
                Main.emergencyAcked = false;
                if (Main.panicState != 0) {
                    Main.soundPlayer.play(R.raw.rx);
                    owner.showToast("PANIC", "PANIC CANCELLED!");
                    owner.cadsButton.setBackgroundResource(R.drawable.mybutton);
                    owner.cadsButton.setText("Cads");
                    Main.panicState = 0;
                }
                Main.statusCode = 0;
                Main.cadButton.setBackgroundResource(R.drawable.mystatus0);
                Main.cadButton.setText("AVL");
                // Status entries end the same way: a fresh TerminalTask(0) replaces
                // owner.activeThread and starts, then updateButtonAlphas(1).
                owner.activeThread = new TerminalTask(0);
                owner.activeThread.start();
                owner.updateButtonAlphas(1);
                break;
            }
            // Busy: status 1 labelled BSY, with mutedPtt cleared and pttReleased set after
            // resetState.
            case 3: {
                owner.resetState();
                Main.mutedPtt = false;
                Main.pttReleased = true;
                Main.statusCode = 1;
                Main.cadButton.setBackgroundResource(R.drawable.mystatus1);
                Main.cadButton.setText("BSY");
                owner.activeThread = new TerminalTask(0);
                owner.activeThread.start();
                owner.updateButtonAlphas(1);
                break;
            }
            // Status 5 uses the same drawable in both modes; only the label differs, ASN outside
            // emergency and ACC inside.
            case 4: {
                Main.mutedPtt = false;
                Main.pttReleased = true;
                owner.resetState();
                Main.statusCode = 5;
                if (!Main.emergencyActive) {
                    Main.cadButton.setBackgroundResource(R.drawable.mystatus0);
                    Main.cadButton.setText("ASN");
                } else {
                    Main.cadButton.setBackgroundResource(R.drawable.mystatus0);
                    Main.cadButton.setText("ACC");
                }
                owner.activeThread = new TerminalTask(0);
                owner.activeThread.start();
                owner.updateButtonAlphas(1);
                break;
            }
            // In emergency sends status 6 as REJ; otherwise it closes to 0 as CLS only from status
            // 5, so e.g. from status 1 this entry only closes the menu. Neither branch calls
            // updateButtonAlphas.
            case 5: {
                if (Main.emergencyActive) {
                    Main.mutedPtt = false;
                    Main.pttReleased = true;
                    owner.resetState();
                    Main.statusCode = 6;
                    Main.cadButton.setBackgroundResource(R.drawable.mystatus0);
                    Main.cadButton.setText("REJ");
                    owner.activeThread = new TerminalTask(0);
                    owner.activeThread.start();
                } else if (Main.statusCode == 5) {
                    Main.mutedPtt = false;
                    Main.pttReleased = true;
                    owner.resetState();
                    Main.statusCode = 0;
                    Main.cadButton.setBackgroundResource(R.drawable.mystatus0);
                    Main.cadButton.setText("CLS");
                    owner.activeThread = new TerminalTask(0);
                    owner.activeThread.start();
                }
                break;
            }
            // Status 4 shown as RST with the mystatus3 drawable.
            case 6: {
                Main.mutedPtt = false;
                Main.pttReleased = true;
                owner.resetState();
                Main.statusCode = 4;
                Main.cadButton.setBackgroundResource(R.drawable.mystatus3);
                Main.cadButton.setText("RST");
                owner.activeThread = new TerminalTask(0);
                // Latitude and longitude are reassigned to their own values before the task
                // starts; longitude is read with doubleValue, so a null longitude throws here
                // before the task starts.
                double lat = Main.latitude;
                Main.longitude = Main.longitude.doubleValue();
                Main.latitude = lat;
                owner.activeThread.start();
                owner.updateButtonAlphas(1);
                break;
            }
            // Outside emergency clears cadsPending, restores the Cads button and opens
            // cadlistActivity; in emergency it returns without closing the menu.
            case 7: {
                if (!Main.emergencyActive) {
                    owner.resetState();
                    Main.cadsPending = false;
                    owner.cadsButton.setBackgroundResource(R.drawable.mybutton);
                    Intent intent = new Intent(Main.instance, cadlistActivity.class);
                    owner.startActivity(intent);
                    break;
                }
                return;
            }
            // Requests a callback through Main, then the menu closes.
            case 8:
                Main.requestCallback();
                break;
            case 9: {
                // Asks for a priority call outside emergency and streams to CAD during emergency.
                if (!Main.emergencyActive) {
                    Main.requestCallbackWithToast();
                } else {
                    owner.sendFrameToCad();
                }
                break;
            }
            // Clears menuPending before showing the picture dialog and returns, leaving the rest
            // to that dialog.
            case 10: {
                Main.menuPending = false;
                owner.showSendPicDialog();
                return;
            }
            // Sends a fixed command line through ServerConnector, closes the menu itself and
            // confirms with a toast.
            case 11: {
                ServerConnector.sendMessage("PvTm x3@@\r\n");
                dialog.cancel();
                owner.showToast("TX OFF", "SENT TX OFF TO ALL");
                return;
            }
            case 12: {
                Intent it = new Intent(Main.instance, WhatWords.class);
                owner.startActivity(it);
                break;
            }
            // Outside emergency opens a numeric BNN dialog, closes the menu and forces the
            // keyboard open; BnnLookupListener toggles it back on OK.
            case 13: {
                if (!Main.emergencyActive) {
                    AlertDialog.Builder ad = new AlertDialog.Builder(Main.instance);
                    ad.setTitle("BNN No:");
                    EditText editText = new EditText(Main.instance);
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    ad.setView(editText);
                    ad.setPositiveButton("OK", new BnnLookupListener(this, editText));
                    ad.setNegativeButton("Cancel", new BnnCancelListener());
                    ad.setCancelable(true);
                    ad.show();
                    dialog.cancel();
                    ((InputMethodManager) owner.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
                return;
            }
            // Contacts opens only outside emergency; either way this returns.
            case 14: {
                if (!Main.emergencyActive) {
                    dialog.cancel();
                    owner.startActivity(new Intent(Main.instance, Contacts.class));
                }
                return;
            }
            // Phone number dialog handled by DialNumberListener and DialCancelListener; the menu
            // itself closes through the final cancel.
            case 15: {
                AlertDialog.Builder ad = new AlertDialog.Builder(Main.instance);
                ad.setTitle("Tel No:");
                EditText editText = new EditText(Main.instance);
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
                ad.setView(editText);
                ad.setPositiveButton("OK", new DialNumberListener(this, editText));
                ad.setNegativeButton("Cancel", new DialCancelListener());
                ad.setCancelable(true);
                ad.show();
                break;
            }
            // Only when defaultModel is false: sets Broadnet.active and starts the home screen in
            // a new task, which moves this app to the background.
            case 16: {
                if (!Main.defaultModel) {
                    Broadnet.active = true;
                    Intent home = new Intent(Intent.ACTION_MAIN);
                    home.addCategory(Intent.CATEGORY_HOME);
                    home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    owner.startActivity(home);
                }
                return;
            }
            case 17: {
                if (!Main.defaultModel) {
                    // A list longer than 3 characters is split on commas; each shown label is the
                    // part before the first hyphen, while the listener gets full entries. E.g.
                    // "a-1,b-2" shows a and b, and PicSelectListener receives "a-1" or "b-2".
                    if (Main.photoList.length() > 3) {
                        AlertDialog.Builder b = new AlertDialog.Builder(Main.instance);
                        b.setTitle("Select pic:");
                        String[] types = Main.photoList.split(",");
                        // An entry made only of hyphens splits into an empty array and throws, so
                        // that entry and the later ones keep their full text as labels.
                        try {
                            int i = 0;
                            while (i < types.length) {
                                String[] p = types[i].split("-");
                                types[i] = p[0];
                                i++;
                            }
                        } catch (Exception ignored) {
                        }
                        // Split again because types was changed in place, so the listener gets the
                        // entries before stripping.
                        final String[] entries = Main.photoList.split(",");
                        b.setItems(types, new PicSelectListener(entries));
                        AlertDialog alert = b.create();
                        alert.show();
                    }
                }
                return;
            }
            case 18: {
                // Toggles dimming: text becomes #c00000 when dimmed and #ffffff otherwise, applied
                // to the CAD and PTT buttons only when buttons are enabled and each exists;
                // mapup(null) runs either way.
                Main.dimmed = !Main.dimmed;
                int clr = Color.parseColor(Main.dimmed ? "#c00000" : "#ffffff");
                if (Main.buttonsEnabled) {
                    if (Main.cadButton != null) {
                        Main.cadButton.setTextColor(clr);
                    }
                    if (owner.pttButton != null) {
                        owner.pttButton.setTextColor(clr);
                    }
                }
                owner.mapup(null);
                return;
            }
            case 19: {
                // Opens ChannelPriority with a hint toast only when linking is allowed; the menu
                // closes in both cases.
                if (Main.allowLinkingMenu) {
                    owner.showToast("LINK TALKGROUPS", "Hold down a channel to toggle link status");
                    Intent lm = new Intent(Main.instance, ChannelPriority.class);
                    owner.startActivity(lm);
                }
                break;
            }
            case 20: {
                Intent nfcIntent = new Intent(Main.instance, NfcActivity.class);
                owner.startActivity(nfcIntent);
                break;
            }
            // A stored tag longer than 2 characters counts as logged on: it queues a LOGOFF CAD
            // message stamped in dd/MM/yyyy_HHmmss form, clears the tag and sets the lock fields
            // with loggedIn false. Otherwise it only sets the lock fields with NOT LOGGED IN.
            case 21: {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.instance);
                String tag = prefs.getString("tagloggedon", "");
                if (tag.length() > 2) {
                    String logoffTime = new SimpleDateFormat("dd/MM/yyyy_HHmmss", Locale.getDefault()).format(new Date());
                    Main.pendingMessage = "PvTmCAD " + logoffTime + " LOGOFF: " + tag;
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putString("tagloggedon", "");
                    edit.apply();
                    Main.lockMessage = "LOGGED OFF";
                    Main.lockTitle = "RFID TAG";
                    Main.lockActive = true;
                    Main.loggedIn = false;
                } else {
                    Main.lockMessage = "NOT LOGGED IN";
                    Main.lockTitle = "RFID TAG";
                    Main.lockActive = true;
                }
                break;
            }
            // Starts a stream with an empty argument and returns before the menu is cancelled.
            case 22:
                Main.startStream(Main.instance, "");
                return;
            case 23: {
                // Sets keyTonePending, then streams to CAD; returns without cancelling the menu.
                Main.keyTonePending = true;
                owner.sendFrameToCad();
                return;
            }
            // Unknown codes, e.g. index 22 during emergency giving 24, do nothing.
            default:
                return;
        }
        // Reached only by cases that break.
        dialog.cancel();
    }
}
