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

  public static boolean applyBooleanSetting(JSONObject jasonObject, String key, String prefName) {
    boolean anyChange = false;
    try {
      if (jasonObject.getString(key).contains("true")) {
        anyChange = true;
        Log.v("BTRX", "SET-" + key + " T");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(prefName, true);
        editor.commit();
      }

      if (jasonObject.getString(key).contains("false")) {
        anyChange = true;
        Log.v("BTRX", "SET-" + key + " F");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(prefName, false);
        editor.commit();
      }
    } catch (Exception ex) {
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
      String source_url = Helpers.join(new StringBuilder("https://portal.handsets.example/api/v1/handsets/"),
              CommSettings.network, "/settings");
      try {
        Log.v("BTRX", "getsettings1");
        String source = HttpHelper.fetchTextIfNonEmpty(14000, source_url);
        if (source.length() > 0) {
          source.replaceAll("[{} ]", "");
          String text2 = "[" + source + "]";
          Object obj = new JSONArray(text2);
          for (int k = 0; k < ((JSONArray) obj).length(); k++) {
            JSONObject jasonObject = ((JSONArray) obj).getJSONObject(k);
            if (applyBooleanSetting(jasonObject, "autoboot", "boot")) anyChange = true;
            if (applyBooleanSetting(jasonObject, "hideinfotext", "hideinfotext")) anyChange = true;
            if (applyBooleanSetting(jasonObject, "vumeter", "vumeter")) anyChange = true;
            if (applyBooleanSetting(jasonObject, "sirenalert", "loud")) anyChange = true;
            if (applyBooleanSetting(jasonObject, "orientation", "orient")) anyChange = true;
            if (applyBooleanSetting(jasonObject, "micamp", "micamp")) anyChange = true;
            if (applyBooleanSetting(jasonObject, "micampmore", "maxamp")) anyChange = true;
            if (applyBooleanSetting(jasonObject, "emgchannels", "emgchannels")) anyChange = true;
            if (applyBooleanSetting(jasonObject, "emgscan", "emgsummon")) anyChange = true;
            if (applyBooleanSetting(jasonObject, "remoteptt", "remoteptt")) anyChange = true;
            if (applyBooleanSetting(jasonObject, "kioskmode", "kioskm")) anyChange = true;
            if (applyBooleanSetting(jasonObject, "mobileunit", "screenonperm")) anyChange = true;
            if (applyBooleanSetting(jasonObject, "enablesos", "sos")) anyChange = true;
            if (applyBooleanSetting(jasonObject, "sendsostohandsets", "sostohandsets")) anyChange = true;
            if (applyBooleanSetting(jasonObject, "locktouchscreen", "lockptt")) anyChange = true;
            if (applyBooleanSetting(jasonObject, "screenonwhenrx", "screenon")) anyChange = true;
            if (applyBooleanSetting(jasonObject, "bringapptofront", "tofront")) anyChange = true;
            if (applyBooleanSetting(jasonObject, "emgsummon", "emgsummon")) anyChange = true;
            if (applyBooleanSetting(jasonObject, "enablepostcode", "enablepostcode")) anyChange = true;
            if (applyBooleanSetting(jasonObject, "vox1", "vox1")) anyChange = true;
            if (applyBooleanSetting(jasonObject, "beep", "startbeep")) anyChange = true;
            if (applyBooleanSetting(jasonObject, "roger", "roger")) anyChange = true;
            if (applyBooleanSetting(jasonObject, "cuckoo", "cuckoo")) anyChange = true;
            if (applyBooleanSetting(jasonObject, "subtone", "subtone")) anyChange = true;
            if (applyBooleanSetting(jasonObject, "bn220", "bn220")) anyChange = true;
            if (applyBooleanSetting(jasonObject, "conbeep", "conbeep")) anyChange = true;
            if (applyBooleanSetting(jasonObject, "usegps", "usegps")) anyChange = true;
            if (applyBooleanSetting(jasonObject, "usebn220lights", "usebn220lights")) anyChange = true;
            if (applyBooleanSetting(jasonObject, "telolights", "telolights")) anyChange = true;
            if (applyBooleanSetting(jasonObject, "speaktext", "speaktext")) anyChange = true;
            if (applyBooleanSetting(jasonObject, "rotate", "rotate")) anyChange = true;
            if (applyBooleanSetting(jasonObject, "record", "record")) anyChange = true;
            if (applyBooleanSetting(jasonObject, "pttinsosmode", "pttinsosmode")) anyChange = true;
            if (applyBooleanSetting(jasonObject, "useagc", "useagc")) anyChange = true;
            if (applyBooleanSetting(jasonObject, "lowbatteryshout", "lowbatteryshout")) anyChange = true;
            if (applyBooleanSetting(jasonObject, "halfvolume", "halfvolume")) anyChange = true;
            if (applyBooleanSetting(jasonObject, "holdgps", "holdgps")) anyChange = true;
            if (applyBooleanSetting(jasonObject, "batterysaver", "batterysaver")) anyChange = true;
            if (applyBooleanSetting(jasonObject, "usealttxtone", "usealttxtone")) anyChange = true;
            if (applyBooleanSetting(jasonObject, "rail", "rail")) anyChange = true;
            if (applyBooleanSetting(jasonObject, "walking", "walking")) anyChange = true;
            if (applyBooleanSetting(jasonObject, "rotary", "rotary")) anyChange = true;
            if (applyBooleanSetting(jasonObject, "teloside", "teloside")) anyChange = true;
            if (applyBooleanSetting(jasonObject, "repeater", "repeater")) anyChange = true;
            if (applyBooleanSetting(jasonObject, "bn28allowreview", "bn28allowreview")) anyChange = true;
            if (applyBooleanSetting(jasonObject, "messagewhenon", "messagewhenon")) anyChange = true;
            if (applyBooleanSetting(jasonObject, "btmic", "bt_mic")) anyChange = true;
            if (applyBooleanSetting(jasonObject, "bluetooth", "bluetooth")) anyChange = true;
            if (applyBooleanSetting(jasonObject, "recbiquad", "recbiquad")) anyChange = true;
            if (applyBooleanSetting(jasonObject, "playbiquad", "playbiquad")) anyChange = true;
            if (applyBooleanSetting(jasonObject, "mdtradiomode", "mdtradiomode")) anyChange = true;
            if (applyBooleanSetting(jasonObject, "lights590", "lights590")) anyChange = true;
            if (applyBooleanSetting(jasonObject, "sospausemethod", "sospausemethod")) anyChange = true;
            if (applyBooleanSetting(jasonObject, "featuresensor", "featuresensor")) anyChange = true;
            if (applyBooleanSetting(jasonObject, "detectwhilstonbody", "detectwhilstonbody")) anyChange = true;
            if (applyBooleanSetting(jasonObject, "allowlinkingmenu", "allowlinkingmenu")) anyChange = true;
            if (applyBooleanSetting(jasonObject, "t8launch", "t8launch")) anyChange = true;
            if (applyBooleanSetting(jasonObject, "t8showvideo", "t8showvideo")) anyChange = true;
            if (applyBooleanSetting(jasonObject, "forceto895", "forceto895")) anyChange = true;
            if (applyBooleanSetting(jasonObject, "allowdmrandbn", "allowdmrandbn")) anyChange = true;

            try {
              if (jasonObject.getString("taglocked").length()>0) {
                  Log.v("BTRX","SET-taglocked");
                  anyChange = true;
                  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
                  SharedPreferences.Editor editor=prefs.edit();
                  editor.putString("taglocked", jasonObject.getString("taglocked"));
                  editor.commit();
              }
            } catch (JSONException ex) {
            }

            try {
              if (jasonObject.getString("contacts").length()>0) {
                  Log.v("BTRX","SET-contacts");
                  anyChange = false;
                  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
                  SharedPreferences.Editor editor=prefs.edit();
                  editor.putString("contacts", jasonObject.getString("contacts"));
                  editor.commit();
                  Main.contacts = jasonObject.getString("contacts");
              }
            } catch (JSONException ex) {
            }

            try {
              if (jasonObject.getString("primaryserver").length()>0) {
                  Log.v("BTRX","SET-primaryserver");
                  anyChange = false;
                  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
                  SharedPreferences.Editor editor=prefs.edit();
                  editor.putString("myprimaryserver", jasonObject.getString("primaryserver"));
                  editor.commit();
                  Main.probeAddress = jasonObject.getString("primaryserver");
                }
            } catch (JSONException ex) {
            }

            try {
              if (jasonObject.getString("backupserver").length()>0) {
                  Log.v("BTRX","SET-backupserver");
                  anyChange = false;
                  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
                  SharedPreferences.Editor editor=prefs.edit();
                  editor.putString("backupserver", jasonObject.getString("backupserver"));
                  editor.commit();
                  Main.serverUrl = jasonObject.getString("backupserver");
                }
            } catch (JSONException ex) {
            }

            try {
              if (jasonObject.getString("ptttimeout").length()>0) {
                  Log.v("BTRX","SET-ptttimeout");
                  anyChange = true;
                  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
                  SharedPreferences.Editor editor=prefs.edit();
                  editor.putString("defvox", jasonObject.getString("ptttimeout"));
                  editor.commit();
                }
            } catch (JSONException ex) {
            }

            try {
              if (jasonObject.getString("filterf").length()>0) {
                  Log.v("BTRX","SET-filterfreq");
                  anyChange = true;
                  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
                  SharedPreferences.Editor editor=prefs.edit();
                  editor.putString("filterfreq", jasonObject.getString("filterf"));
                  editor.commit();
                }
            } catch (JSONException ex) {
            }

            try {
              if (jasonObject.getString("voxaudiothresh").length()>0) {
                  Log.v("BTRX","SET-voxaudthr");
                  anyChange = true;
                  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
                  SharedPreferences.Editor editor=prefs.edit();
                  editor.putString("voxaudiothresh", jasonObject.getString("voxaudiothresh"));
                  editor.commit();
                }
            } catch (JSONException ex) {
            }

            try {
              if (jasonObject.getString("resumedefault").length()>0) {
                  Log.v("BTRX","SET-RESUMEDEF :" + jasonObject.getString("resumedefault"));
                  anyChange = true;
                  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
                  SharedPreferences.Editor editor=prefs.edit();
                  editor.putString("resumedefault", jasonObject.getString("resumedefault"));
                  editor.commit();
                }
            } catch (JSONException ex) {
            }

            try {
              if (jasonObject.getString("emgsmsno").length()>3) {
                  Log.v("BTRX","SET-Emgsms no :" + jasonObject.getString("emgsmsno"));
                  anyChange = true;
                  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
                  SharedPreferences.Editor editor=prefs.edit();
                  editor.putString("smsno", jasonObject.getString("emgsmsno"));
                  editor.commit();
                }
            } catch (JSONException ex) {
            }

            try {
              if (jasonObject.getString("tpin").length()>3) {
                  Log.v("BTRX","SET-tpin");
                  anyChange = true;
                  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
                  SharedPreferences.Editor editor=prefs.edit();
                  editor.putString("codeword", jasonObject.getString("tpin"));
                  editor.commit();
                }
            } catch (JSONException ex) {
            }

            try {
              if (jasonObject.getString("mutedusers").length()>3) {
                  Log.v("BTRX","SET-muted");
                  anyChange = true;
                  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
                  SharedPreferences.Editor editor=prefs.edit();
                  editor.putString("mutedusers", jasonObject.getString("mutedusers"));
                  editor.commit();
                }
            } catch (JSONException ex) {
            }
          }

          if (anyChange == true) {
            ServerConnector.connectState = 3;
            Main.logBuffer2 = Main.logBuffer2 + "Server settings completed OK<br/>";
          }
        }
        Log.v("BTRX", "getsettings-Complete!");
        Main.logBuffer2 = Main.logBuffer2 + "Server settings Exit.<br/>";
      } catch (Exception ex) {
        Log.v("BTRX", "getsettings-Exception");
        Main.logBuffer2 = Main.logBuffer2 + "Server settings ex<br/>";
      }
    }
  }
}
