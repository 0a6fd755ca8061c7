package ro.ui.pttdroid.settings;

import aacnet.eu.Broadnet.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import ro.ui.pttdroid.AudioControl;

/* Audio Settings hold the audio related settings.
 */
public class AudioSettings
    extends PreferenceActivity
{
    /* Local variables to save the settings */
    private static boolean bluetoothEnabled;
    private static int audioMode;
    private static boolean echoEnabled;

    /**
     * Load PreferenceManager and get The audio settings out
     */
    static public void loadSettings( Context context )
    {
        /* Get the shared preferences resource */
        SharedPreferences settings =
            PreferenceManager.getDefaultSharedPreferences( context );

        /* Get the resources */
        context.getResources();

        // Bluetooth defaults to on and echo to off when no preference was saved.
        bluetoothEnabled = settings.getBoolean( "bluetooth", true );
        // Audio mode is always 4, whatever is stored in preferences.
        audioMode = 4;
        echoEnabled = settings.getBoolean("echo",false) ;
    }

    /**
     * These static values stay at Java defaults, false and 0, until loadSettings has run.
     */
    public static boolean isBluetoothEnabled()
    {
        return bluetoothEnabled;
    }

    public static int getAudioMode() {

		return audioMode;
	}

	/**
     * Get the preferences resource to show
     */
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        // The screen writes to the default shared preferences, which loadSettings reads back.
        super.onCreate( savedInstanceState );
        /* Get the shared preferences resource */
        addPreferencesFromResource( R.xml.settings_audio );
    }

    /**
     * Destroy method, signals the audio back end
     */
    @Override
    public void onDestroy()
    {
    	// signal the audio back end that the settings changed
    	AudioControl.pendingUpdate = 10;
        super.onDestroy();
    }

}
