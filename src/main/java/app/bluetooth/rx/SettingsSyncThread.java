/*
 * Runs on its own thread to fetch this handset's settings for CommSettings.network and copy them
 * into the default SharedPreferences. The reply is wrapped in brackets and parsed as a JSON array.
 * For each object, applyBooleanSetting maps a remote key to a local preference, and string
 * settings are copied after a length check, some also into Main statics. Progress notes are
 * appended to Main.errorLog with HTML line breaks. Nothing is fetched unless Main.settingsSynced
 * is set and Main.useSecondaryApi is not.
 */
package app.bluetooth.rx;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.Helpers;
import ro.ui.pttdroid.Main;
import ro.ui.pttdroid.settings.CommSettings;

public final class SettingsSyncThread extends Thread {
  public static int linkState;
  public static boolean remoteTalking;
  public static String remoteTalker = "";

  /**
   * Reads key as text and writes prefName as true when it contains "true", or as false when it
   * contains "false". Returns whether anything was written; a value containing neither word leaves
   * the preference alone and returns false.
   */
  public static boolean applyBooleanSetting(JSONObject settings, String key, String prefName) {
    boolean anyChange = false;
    try {
      // These are substring checks. "true" writes true, "1" writes nothing, and a value holding
      // both words is written twice, ending as false.
      if (settings.getString(key).contains("true")) {
        anyChange = true;
        Log.v("BTRX", "SET-" + key + " T");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(prefName, true);
        // commit() blocks until the value is stored; run() calls this from its worker thread.
        editor.commit();
      }

      if (settings.getString(key).contains("false")) {
        anyChange = true;
        Log.v("BTRX", "SET-" + key + " F");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(prefName, false);
        editor.commit();
      }
    } catch (Exception ex) {
      // A missing key makes getString throw; the catch logs this and reports no change.
      Log.v("BTRX", "SET-" + key + "- no value");
    }
    return anyChange;
  }

  @Override
  public final void run() {
    if (Main.useSecondaryApi)
      return;

    // fetch
    if (Main.settingsSynced) {
      boolean anyChange = false;
      Log.v("BTRX", "getsettings " + CommSettings.network);
      // The path is the base address, then the network id, then /settings, so each network reads
      // its own document.
      String settingsUrl = Helpers.join(new StringBuilder("https://portal.handsets.example/api/v1/handsets/"),
              CommSettings.network, "/settings");
      try {
        Log.v("BTRX", "getsettings1");
        // An empty reply skips parsing, but the exit note is still logged.
        String source = HttpHelper.fetchTextIfNonEmpty(14000, settingsUrl);
        if (source.length() > 0) {
          source.replaceAll("[{} ]", "");
          // The brackets let a reply holding one object, or several comma-separated objects, parse
          // as an array; for example, {"a":"true"},{"b":"false"} gives two elements.
          JSONArray array = new JSONArray("[" + source + "]");
          for (int k = 0; k < array.length(); k++) {
            JSONObject settings = array.getJSONObject(k);
            // The remote key and the local preference name often differ; for example, autoboot is
            // stored as boot.
            if (applyBooleanSetting(settings, "autoboot", "boot")) anyChange = true;
            if (applyBooleanSetting(settings, "hideinfotext", "hideinfotext")) anyChange = true;
            if (applyBooleanSetting(settings, "vumeter", "vumeter")) anyChange = true;
            if (applyBooleanSetting(settings, "sirenalert", "loud")) anyChange = true;
            if (applyBooleanSetting(settings, "orientation", "orient")) anyChange = true;
            if (applyBooleanSetting(settings, "micamp", "micamp")) anyChange = true;
            if (applyBooleanSetting(settings, "micampmore", "maxamp")) anyChange = true;
            if (applyBooleanSetting(settings, "emgchannels", "emgchannels")) anyChange = true;
            // Both emgscan and emgsummon write the emgsummon preference; when both are present,
            // the later emgsummon call decides the value.
            if (applyBooleanSetting(settings, "emgscan", "emgsummon")) anyChange = true;
            if (applyBooleanSetting(settings, "remoteptt", "remoteptt")) anyChange = true;
            if (applyBooleanSetting(settings, "kioskmode", "kioskm")) anyChange = true;
            if (applyBooleanSetting(settings, "mobileunit", "screenonperm")) anyChange = true;
            if (applyBooleanSetting(settings, "enablesos", "sos")) anyChange = true;
            if (applyBooleanSetting(settings, "sendsostohandsets", "sostohandsets")) anyChange = true;
            if (applyBooleanSetting(settings, "locktouchscreen", "lockptt")) anyChange = true;
            if (applyBooleanSetting(settings, "screenonwhenrx", "screenon")) anyChange = true;
            if (applyBooleanSetting(settings, "bringapptofront", "tofront")) anyChange = true;
            if (applyBooleanSetting(settings, "emgsummon", "emgsummon")) anyChange = true;
            if (applyBooleanSetting(settings, "enablepostcode", "enablepostcode")) anyChange = true;
            if (applyBooleanSetting(settings, "vox1", "vox1")) anyChange = true;
            if (applyBooleanSetting(settings, "beep", "startbeep")) anyChange = true;
            if (applyBooleanSetting(settings, "roger", "roger")) anyChange = true;
            if (applyBooleanSetting(settings, "cuckoo", "cuckoo")) anyChange = true;
            if (applyBooleanSetting(settings, "subtone", "subtone")) anyChange = true;
            if (applyBooleanSetting(settings, "bn220", "bn220")) anyChange = true;
            if (applyBooleanSetting(settings, "conbeep", "conbeep")) anyChange = true;
            if (applyBooleanSetting(settings, "usegps", "usegps")) anyChange = true;
            if (applyBooleanSetting(settings, "usebn220lights", "usebn220lights")) anyChange = true;
            if (applyBooleanSetting(settings, "telolights", "telolights")) anyChange = true;
            if (applyBooleanSetting(settings, "speaktext", "speaktext")) anyChange = true;
            if (applyBooleanSetting(settings, "rotate", "rotate")) anyChange = true;
            if (applyBooleanSetting(settings, "record", "record")) anyChange = true;
            if (applyBooleanSetting(settings, "pttinsosmode", "pttinsosmode")) anyChange = true;
            if (applyBooleanSetting(settings, "useagc", "useagc")) anyChange = true;
            if (applyBooleanSetting(settings, "lowbatteryshout", "lowbatteryshout")) anyChange = true;
            if (applyBooleanSetting(settings, "halfvolume", "halfvolume")) anyChange = true;
            if (applyBooleanSetting(settings, "holdgps", "holdgps")) anyChange = true;
            if (applyBooleanSetting(settings, "batterysaver", "batterysaver")) anyChange = true;
            if (applyBooleanSetting(settings, "usealttxtone", "usealttxtone")) anyChange = true;
            if (applyBooleanSetting(settings, "rail", "rail")) anyChange = true;
            if (applyBooleanSetting(settings, "walking", "walking")) anyChange = true;
            if (applyBooleanSetting(settings, "rotary", "rotary")) anyChange = true;
            if (applyBooleanSetting(settings, "teloside", "teloside")) anyChange = true;
            if (applyBooleanSetting(settings, "repeater", "repeater")) anyChange = true;
            if (applyBooleanSetting(settings, "bn28allowreview", "bn28allowreview")) anyChange = true;
            if (applyBooleanSetting(settings, "messagewhenon", "messagewhenon")) anyChange = true;
            if (applyBooleanSetting(settings, "btmic", "bt_mic")) anyChange = true;
            if (applyBooleanSetting(settings, "bluetooth", "bluetooth")) anyChange = true;
            if (applyBooleanSetting(settings, "recbiquad", "recbiquad")) anyChange = true;
            if (applyBooleanSetting(settings, "playbiquad", "playbiquad")) anyChange = true;
            if (applyBooleanSetting(settings, "mdtradiomode", "mdtradiomode")) anyChange = true;
            if (applyBooleanSetting(settings, "lights590", "lights590")) anyChange = true;
            if (applyBooleanSetting(settings, "sospausemethod", "sospausemethod")) anyChange = true;
            if (applyBooleanSetting(settings, "featuresensor", "featuresensor")) anyChange = true;
            if (applyBooleanSetting(settings, "detectwhilstonbody", "detectwhilstonbody")) anyChange = true;
            if (applyBooleanSetting(settings, "allowlinkingmenu", "allowlinkingmenu")) anyChange = true;
            if (applyBooleanSetting(settings, "t8launch", "t8launch")) anyChange = true;
            if (applyBooleanSetting(settings, "t8showvideo", "t8showvideo")) anyChange = true;
            if (applyBooleanSetting(settings, "forceto895", "forceto895")) anyChange = true;
            if (applyBooleanSetting(settings, "allowdmrandbn", "allowdmrandbn")) anyChange = true;

            try {
              // String settings are copied only when non-empty. A missing key throws, and the
              // empty catch lets the next setting still be tried.
              if (settings.getString("taglocked").length()>0) {
                  Log.v("BTRX","SET-taglocked");
                  anyChange = true;
                  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
                  SharedPreferences.Editor editor=prefs.edit();
                  editor.putString("taglocked", settings.getString("taglocked"));
                  editor.commit();
              }
            } catch (JSONException ex) {
            }

            try {
              if (settings.getString("contacts").length()>0) {
                  Log.v("BTRX","SET-contacts");
                  // contacts, primaryserver and backupserver clear anyChange. connectState then
                  // stays unchanged unless a later setting in this or a following object sets it
                  // again.
                  anyChange = false;
                  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
                  SharedPreferences.Editor editor=prefs.edit();
                  editor.putString("contacts", settings.getString("contacts"));
                  editor.commit();
                  // Main.contacts receives the same value as the stored preference.
                  Main.contacts = settings.getString("contacts");
              }
            } catch (JSONException ex) {
            }

            try {
              if (settings.getString("primaryserver").length()>0) {
                  Log.v("BTRX","SET-primaryserver");
                  anyChange = false;
                  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
                  SharedPreferences.Editor editor=prefs.edit();
                  // Stored under myprimaryserver and copied into Main.probeAddress.
                  editor.putString("myprimaryserver", settings.getString("primaryserver"));
                  editor.commit();
                  Main.probeAddress = settings.getString("primaryserver");
                }
            } catch (JSONException ex) {
            }

            try {
              if (settings.getString("backupserver").length()>0) {
                  Log.v("BTRX","SET-backupserver");
                  anyChange = false;
                  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
                  SharedPreferences.Editor editor=prefs.edit();
                  editor.putString("backupserver", settings.getString("backupserver"));
                  editor.commit();
                  // Copied into Main.serverUrl as well as the preference.
                  Main.serverUrl = settings.getString("backupserver");
                }
            } catch (JSONException ex) {
            }

            try {
              if (settings.getString("ptttimeout").length()>0) {
                  Log.v("BTRX","SET-ptttimeout");
                  anyChange = true;
                  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
                  SharedPreferences.Editor editor=prefs.edit();
                  // ptttimeout is stored under the local key defvox.
                  editor.putString("defvox", settings.getString("ptttimeout"));
                  editor.commit();
                }
            } catch (JSONException ex) {
            }

            try {
              if (settings.getString("filterf").length()>0) {
                  Log.v("BTRX","SET-filterfreq");
                  anyChange = true;
                  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
                  SharedPreferences.Editor editor=prefs.edit();
                  // filterf is stored under filterfreq.
                  editor.putString("filterfreq", settings.getString("filterf"));
                  editor.commit();
                }
            } catch (JSONException ex) {
            }

            try {
              if (settings.getString("voxaudiothresh").length()>0) {
                  Log.v("BTRX","SET-voxaudthr");
                  anyChange = true;
                  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
                  SharedPreferences.Editor editor=prefs.edit();
                  editor.putString("voxaudiothresh", settings.getString("voxaudiothresh"));
                  editor.commit();
                }
            } catch (JSONException ex) {
            }

            try {
              if (settings.getString("resumedefault").length()>0) {
                  Log.v("BTRX","SET-RESUMEDEF :" + settings.getString("resumedefault"));
                  anyChange = true;
                  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
                  SharedPreferences.Editor editor=prefs.edit();
                  editor.putString("resumedefault", settings.getString("resumedefault"));
                  editor.commit();
                }
            } catch (JSONException ex) {
            }

            try {
              // This and the two settings after it need more than 3 characters, so a value of
              // exactly 3 characters is ignored.
              if (settings.getString("emgsmsno").length()>3) {
                  Log.v("BTRX","SET-Emgsms no :" + settings.getString("emgsmsno"));
                  anyChange = true;
                  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
                  SharedPreferences.Editor editor=prefs.edit();
                  editor.putString("smsno", settings.getString("emgsmsno"));
                  editor.commit();
                }
            } catch (JSONException ex) {
            }

            try {
              if (settings.getString("tpin").length()>3) {
                  Log.v("BTRX","SET-tpin");
                  anyChange = true;
                  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
                  SharedPreferences.Editor editor=prefs.edit();
                  // tpin is stored as codeword.
                  editor.putString("codeword", settings.getString("tpin"));
                  editor.commit();
                }
            } catch (JSONException ex) {
            }

            try {
              if (settings.getString("mutedusers").length()>3) {
                  Log.v("BTRX","SET-muted");
                  anyChange = true;
                  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
                  SharedPreferences.Editor editor=prefs.edit();
                  // Only the preference is replaced; unlike in the muted-list menu,
                  // Main.mutedUsers is not updated here.
                  editor.putString("mutedusers", settings.getString("mutedusers"));
                  editor.commit();
                }
            } catch (JSONException ex) {
            }
          }

          // Checked once, after all objects are applied; a final true sets connectState to 3 and
          // logs success.
          if (anyChange == true) {
            ServerConnector.connectState = 3;
            Main.errorLog = Main.errorLog + "Server settings completed OK<br/>";
          }
        }
        Log.v("BTRX", "getsettings-Complete!");
        // Logged whenever fetching and parsing did not throw, even for an empty reply.
        Main.errorLog = Main.errorLog + "Server settings Exit.<br/>";
      } catch (Exception ex) {
        Log.v("BTRX", "getsettings-Exception");
        Main.errorLog = Main.errorLog + "Server settings ex<br/>";
      }
    }
  }
}
