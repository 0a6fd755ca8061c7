/*
 * Defines the communication settings screen and a static loader that copies the stored default
 * preferences into static fields of this class, Main and AudioRecorderThread. loadSettings reads
 * each key with a fallback, then applies clamps and overrides driven by Main's device and mode
 * flags, so the result depends on flags already set in Main before the call. The activity saves
 * ServerConnector.connectState when it opens and restores it on back or destroy. It also sets
 * Main.menuPending to false while open, and on close sets it to true and raises
 * Main.reloadRequested.
 */
package ro.ui.pttdroid.settings;

import aacnet.eu.Broadnet.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import java.util.Random;

import ro.ui.pttdroid.Main;

import app.bluetooth.rx.ServerConnector;
import app.bluetooth.rx.AudioRecorderThread;

public class CommSettings extends PreferenceActivity {

	/**
	 * Filled by loadSettings from the "network" key; empty until the first load.
	 */
	public static String		network						= "";
	/**
	 * Set to true by loadSettings when the channel 2 name carries the "locked8" marker; nothing
	 * here resets it to false.
	 */
	public static boolean		pa2Locked					= false;
	
	public static boolean		crashed						= false;
	
	public static boolean		connectBeep					= false;
	
	/**
	 * The default used for the "kioskm" key depends on Main.isActive and Main.hy380Flag; see the
	 * three checks near the end of loadSettings.
	 */
	public static boolean		kioskMode					= false;

	public static boolean		upVolume					= true;

	/**
	 * Holds the "mac" key, or "None" when the stored text is shorter than 2 or longer than 17
	 * characters.
	 */
	public static String		macAddress;
	
	/**
	 * Always stored lowercased with a capital first letter, and written back to the
	 * "broadcast_addr" key in that form.
	 */
	public static String		broadcastAddress;
	/**
	 * Read from the "multicast_addr" key, defaulting to "user".
	 */
	public static String		password;
	/**
	 * Read from the "unicast_addr" key, defaulting to "user"; separate from Main.talkgroup, which
	 * follows the channel 1 name.
	 */
	public static String		talkgroup;

	public static String		serverAddress				= "";
	public static String		imcKey						= "";

	/**
	 * Starts at 6000, but after a load it holds the stored value clamped to 20..240 and then
	 * multiplied by 40, so it ranges over 800..9600.
	 */
	public static int			defaultVox					= 6000;
	
	public static boolean		btMic						= false;
	public static boolean		orientation					= false;

	public static boolean		btKeepAlive					= false;
	
	/**
	 * After a load this is 1 without repeater mode and 2 with it.
	 */
	public static int			boopCount					= 2;	

	/**
	 * After a load this is 2 or a value in 5..9.
	 */
	public static int			jitter						= 2;

	/**
	 * Chooses the reduced preference layout when any of Main.inCall, busyLock, inEmergencyMode,
	 * inSosMode or lte880Flag is set, and the full layout otherwise.
	 */
	public static final class SettingsFragment extends PreferenceFragment {
		@Override
		public final void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
            int prefId;
            if (Main.inCall || Main.busyLock || Main.inEmergencyMode || Main.inSosMode || Main.lte880Flag)
                prefId = R.xml.settings_comm_te320;
            else
                prefId = R.xml.settings_comm;
			addPreferencesFromResource(prefId);
		}

	}
	
	/**
	 * Returns the value from the last loadSettings call, or null if it has never run.
	 */
	public static String getBroadcastAddress() {
		return broadcastAddress;
	}
 
	/**
	 * This method loads the settings from the default set to a number of static
	 * variables held in this class.
	 * 
	 * @param context
	 *            The application context to be used in order to obtain
	 *            references from.
	 */
	public static void loadSettings(final Context context) {

		String buf;

		// This is the default preference store, which is also the store the settings fragment
		// edits, so the screen's changes are read here.
		final SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);

		// Flag that we are synched
		Main.settingsSynced = true;
		// Stored as text. A value that does not parse falls back to 5000, and anything under 1600
		// becomes 2500; for example "1200" gives 2500.
		try {
			Main.voxThreshold = Integer.parseInt(settings.getString("voxaudiothresh", "5000"));

		}catch (Exception ex)
		{
			Main.voxThreshold  = 5000;
		}
		if (Main.voxThreshold<1600)
			Main.voxThreshold = 2500;

		// Captured before "vox1" is read near the end of the method, so the final block can detect
		// a change in muted PTT.
		final boolean prevPTT = Main.mutedPtt;
		
		buf = settings.getString("lastcad", "");
		Main.selectedCad= String.valueOf(buf);
		
		buf = settings.getString("smsno", "NA");
		Main.emergencyRecipient= String.valueOf(buf);
		
		buf = settings.getString("contacts", "");
		Main.contacts= String.valueOf(buf);
		
		buf = settings.getString("orgid", "");
		Main.orgId= String.valueOf(buf);
		
		Main.loudnessEnabled = settings.getBoolean("loud", false);

		Main.sepuraMode = Main.sepuraTones = settings.getBoolean("sepuratones",false);

		Main.is895Model = settings.getBoolean("forceto895", true);

		settings.getBoolean("bn28allowreview", true);

		Main.ledBroadcastMode = settings.getBoolean("lights590",false);

		Main.railMode = settings.getBoolean("rail", false);
		
		Main.bnChannels		= settings.getBoolean("bnchannels", false);
        Main.teloSide		= settings.getBoolean("teloside", false);
		Main.batterySaver		= settings.getBoolean("batterysaver", false);
		Main.batteryAlerts		= settings.getBoolean("lowbatteryshout", true);

		Main.emergencyAutoPtt		= settings.getBoolean("pttinsosmode", false);
		Main.vibrateEnabled		= settings.getBoolean("remoteptt", false);

        Main.recordEnabled	= settings.getBoolean("record", false);
		Main.altPttMode	= settings.getBoolean("usealttxtone",true);

		Main.recBiquad = settings.getBoolean("recbiquad", true);
		Main.playBiquad	= settings.getBoolean("playbiquad", true);

		Main.photoList = String.valueOf(settings.getString("receivedpictures", ""));

        Main.rotatePhotos = settings.getBoolean("rotate", false);

		Main.locationEnabled    = settings.getBoolean("enablepostcode", true);

		Main.halfVolume = settings.getBoolean("halfvolume", false);
		Main.walking = settings.getBoolean("walking", false);

		Main.scanStatusEnabled = settings.getBoolean("speaktext",false);

        Main.sosKeyEnabled = settings.getBoolean("sos",true);

		Main.messageWhenOn		= settings.getBoolean("messagewhenon", false);
		
		Main.gatewayMode		= settings.getBoolean("gatewaymode", false);
		
		// The default for "rotary" is true during a call and false otherwise. Alternate key mode
		// then forces it on, whatever is stored.
		if (Main.inCall)
			Main.rotaryMode		= settings.getBoolean("rotary",true);
		else
			Main.rotaryMode		= settings.getBoolean("rotary",false);

		if (Main.alternateKeyMode == true)
			Main.rotaryMode = true;

		Main.holdGps		= settings.getBoolean("holdgps", false);

		Main.subTone		= settings.getBoolean("subtone", false);

		// The default for the lights key is true only for an active unit that is none of the three
		// listed models. Emergency mode forces the lights on afterwards.
		if (Main.isActive && !Main.hy380Flag && !Main.defaultModel && !Main.meigKeyFlag)
			Main.ledEnabled  = settings.getBoolean("usebn220lights", true);
		else
			Main.ledEnabled  = settings.getBoolean("usebn220lights", false);

		if (Main.inEmergencyMode)
			Main.ledEnabled  = true;

		Main.notifyEnabled = settings.getBoolean("telolights", false);

		if (Main.inEmergencyMode)
			Main.notifyEnabled  = true;

		Main.cadSettings		= settings.getBoolean("cadsettings", true);

		Main.bn220Mode = settings.getBoolean("bn220", false);

		if (Main.inCall)
			Main.bn220Mode = false;

		Main.keepScreenOn = settings.getBoolean("screenonperm", false);

		Main.cuckooEnabled = settings.getBoolean("cuckoo", true);

		Main.sosToHandsets = settings.getBoolean("sostohandsets", false);

		if (Main.alternateKeyMode == true)
			Main.sosToHandsets = true;

		// Both medicadFlag and buttonsEnabled force the VU meter on, and buttonsEnabled also
		// forces medicadFlag itself on.
		Main.medicadFlag = settings.getBoolean("tablet", false);
		Main.vuMeterEnabled = settings.getBoolean("vumeter", true);

		if (Main.medicadFlag)
			Main.vuMeterEnabled=true;

		if (Main.buttonsEnabled) {
			Main.medicadFlag = true;
			Main.vuMeterEnabled=true;

		}

        Main.emergencyEnabled		 = settings.getBoolean("emgchannels", false);

		Main.hideInfoText		= settings.getBoolean("hideinfotext", true);

		Main.rogerBeep		= settings.getBoolean("roger", false);

		Main.micAmp = settings.getBoolean("micamp", false);

		Main.maxAmp = settings.getBoolean("maxamp", false);

		// When mic amplification is forced, micAmp is turned on and maxAmp is turned off,
		// overriding both stored values.
		if (Main.micAmpForced) {
			Main.micAmp = true;
			Main.maxAmp = false;
		}

		Main.gpsEnabled = settings.getBoolean("usegps", true);

		Main.turnOnBt = settings.getBoolean("turnonbt",false);

		// When "turnonbt" is set, micInput keeps its current value rather than being reloaded.
		if (!Main.turnOnBt)
			AudioRecorderThread.micInput = settings.getBoolean("bluetooth", true);

		Main.cadsAvailable = settings.getBoolean("cadon", true);

		// A change in MDT radio mode is flagged only after the first creation, so the initial load
		// never sets mdtModeChanged.
		final boolean lastMd = Main.mdtradioFlag;
		Main.mdtradioFlag = settings.getBoolean("mdtradiomode", false);
		if (lastMd != Main.mdtradioFlag) {
			if (Main.firstCreate==false)
				Main.mdtModeChanged = true;
		}

		settings.getBoolean("micgain", false);

		Main.emergencySummon = settings.getBoolean("emgsummon", false);

		Main.pttDisabled = settings.getBoolean("lockptt", false);

		Main.serverLocked = settings.getBoolean("lockserver", false);

		Main.boostLevel = settings.getInt("ampamt", 0);
		
		// Any nonzero stored int turns emergency mode on. That single value also drives
		// useSecondaryApi and neverDownMode, and it clears both URLs.
		if (settings.getInt("neverdown", 0)==0)
			Main.emergencyActive = false;
		else
			Main.emergencyActive = true;
		Main.useSecondaryApi = Main.neverDownMode = Main.emergencyActive;

		if (Main.emergencyActive == true) {
			Main.portalUrl = "";
			Main.apiUrl = "";
		}

		Main.useKlick = settings.getBoolean(	"useklick", false);

		Main.useKlick = false;

		settings.getBoolean(	"altscreen", false);

		buf = settings.getString(	"myprimaryserver", "Broadnet system server");
		Main.probeAddress= String.valueOf(buf);

		buf = settings.getString(	"network", "");
		CommSettings.network = String.valueOf(buf);

		buf = settings.getString(	"device_num", "0");
		Main.lastMessage = String.valueOf(buf);

		// A stored "0" means no device id has been saved yet. Fifteen random letters are
		// generated: nextFloat is below 1, so the offset stays within 0..25, giving 'a' to 'z'.
		// The id is committed at once, but Main.lastMessage keeps "0" until the next load.
		if (Main.lastMessage.equals("0")) {

			String deviceId = "EXTSJSGHDFAJSH";
			try {

				Random r = new Random();
				StringBuilder sb = new StringBuilder(15);
				for (int i = 0; i < 15; i++) {

					sb.append((char) ('a' + (int) (r.nextFloat() * 26)));
				}
				deviceId = sb.toString();
				
			} catch (Exception ex) {

			}
			SharedPreferences.Editor prefsEditor = settings.edit();
			prefsEditor.putString("device_num", deviceId);
			prefsEditor.commit();
		}

		buf = settings.getString(	"pa1", "Bnet1");
		Main.channel1Name = String.valueOf(buf);
		// Main.talkgroup always follows the channel 1 name.
		Main.talkgroup = Main.channel1Name;

		buf = settings.getString(	"pa2", "Bnet2");
		Main.channel2Name = String.valueOf(buf);

		buf = settings.getString(	"pa3", "Bnet3");
		Main.channel3Name = String.valueOf(buf);

		buf = settings.getString(	"pa4", "Bnet4");
		Main.channel4Name = String.valueOf(buf);

		buf = settings.getString(	"pa5", "Bnet5");
		Main.channel5Name = String.valueOf(buf);

		buf = settings.getString(	"pa6", "");
		Main.channel6Name = String.valueOf(buf);

		buf = settings.getString(	"pa7", "");
		Main.channel7Name = String.valueOf(buf);

		buf = settings.getString(	"pa8", "");
		Main.channel8Name = String.valueOf(buf);

		buf = settings.getString(	"pa9", "");
		Main.channel9Name = String.valueOf(buf);

		buf = settings.getString(	"pa10", "");
		Main.channel10Name = String.valueOf(buf);

		buf = settings.getString(	"pa11", "");
		Main.channel11Name = String.valueOf(buf);

		buf = settings.getString(	"pa12", "");
		Main.channel12Name = String.valueOf(buf);

		buf = settings.getString(	"pa13", "");
		Main.channel13Name = String.valueOf(buf);

		buf = settings.getString(	"pa14", "");
		Main.channel14Name = String.valueOf(buf);

		buf = settings.getString(	"pa15", "");
		Main.channel15Name = String.valueOf(buf);

		buf = settings.getString(	"pa16", "");
		Main.channel16Name = String.valueOf(buf);

		buf = settings.getString(	"pa17", "");
		Main.channel17Name = String.valueOf(buf);

		buf = settings.getString(	"pa18", "");
		Main.channel18Name = String.valueOf(buf);

		// The last seven characters are removed, which is the length of "locked8". For example,
		// "Alphalocked8" becomes "Alpha".
		if (Main.channel2Name.contains("locked8")) {
			pa2Locked = true;
			Main.channel2Name= Main.channel2Name.substring(0, Main.channel2Name.length() - 7);
		}
		
		Main.btMoEnabled = settings.getBoolean("btmo", false);

		// On an active default-model unit, automatic gain is forced off; otherwise the stored
		// value is used.
		if (Main.isActive && Main.defaultModel)
			Main.autoGain = false;
		else
			Main.autoGain = settings.getBoolean("useagc", false);


		Main.pttToneEnabled = settings.getBoolean("startbeep", true);

		buf = settings.getString(	"regserv1", "Broadnet system server Backup");
		Main.backupServer = String.valueOf(buf);

		// A server name shorter than 2 or longer than 70 characters is blanked. The same rule
		// applies to the saved server below.
		if (Main.backupServer.length() > 70 || Main.backupServer.length() < 2)
			Main.backupServer = "";

		buf = settings.getString(	"regserv", "Broadnet system server");
		Main.savedServer = String.valueOf(buf);

		if (Main.savedServer.length() > 70 || Main.savedServer.length() < 2)
			Main.savedServer = "";

		crashed = settings.getBoolean("crashed", false);

		// These tag flags are only ever raised here, when the stored text is longer than 2
		// characters; they are never cleared.
		buf = settings.getString(	"tagloggedon", "");
		if (buf.length()>2)
			Main.tagLoggedOn=true;

		buf = settings.getString(	"taglocked", "");
		if (String.valueOf(buf).length()>2)
			Main.tagLocked=true;

		connectBeep = settings.getBoolean("conbeep", false);
		
		// The three checks cover every case. An inactive unit defaults kiosk mode to false, an
		// active unit that is not the hy380 model defaults it to true, and an active hy380 unit
		// defaults it to false.
		if (Main.isActive!=true)
			kioskMode = settings.getBoolean("kioskm", false);
		
		if (Main.isActive == true && Main.hy380Flag==false)
			kioskMode = settings.getBoolean("kioskm", true);
		
		if (Main.isActive == true && Main.hy380Flag==true)
			kioskMode = settings.getBoolean("kioskm", false);

		upVolume = settings.getBoolean("upvolume", false);

		buf = settings.getString("mac","None");
		CommSettings.macAddress = String.valueOf(buf);
		
		if (CommSettings.macAddress.length() > 17 || CommSettings.macAddress.length() < 2)
			CommSettings.macAddress = "None";
		
		btKeepAlive = settings.getBoolean("btka", false);

		Main.allowDmrAndBn = settings.getBoolean("allowdmrandbn", false);

		Main.useMaps= settings.getBoolean("usemaps", false);
		
		Main.p2pRingEnabled = settings.getBoolean("issiringenabled", false);

		Main.sensorsRegistered = settings.getBoolean("featuresensor", false);
		// periodicCheck knows the drop sensor setting as dropSensorEnabled and registers the
		// sensor when sensorToggle is set.
		Main.dropSensorEnabled = Main.sensorsRegistered;
		Main.sensorToggle = true;

		// Sensor enable flag
		Main.sensorFlag = settings.getBoolean("detectwhilstonbody", false);

		// The microphone is muted on any load after the first creation, or whenever sensors are
		// registered; nothing here unmutes it.
		if ((Main.firstCreate==false) || (Main.sensorsRegistered==true))
			Main.microphoneMuted = true;

		// Later checks override earlier ones. isActive together with defaultModel forces true
		// even after medicadFlag or buttonsEnabled cleared it.
		orientation = settings.getBoolean("orient", false);
		
		if (Main.isActive)
			orientation = false;
		
		if (Main.medicadFlag)
			orientation = false;

		if (Main.buttonsEnabled)
			orientation = false;
		
		if (Main.isActive && Main.defaultModel)
			orientation = true;
			
		btMic = settings.getBoolean("bt_mic", true);

		// The default for "sospausemethod" is true during a call. Both forced mic amplification
		// and alternate key mode then force it to true.
		if (Main.inCall)
			Main.debugLog = settings.getBoolean("sospausemethod", true);
		else
			Main.debugLog = settings.getBoolean("sospausemethod", false);

		if (Main.micAmpForced)
			Main.debugLog =  true;

		if (Main.alternateKeyMode) {
			Main.debugLog =  true;
		}

		Main.allowLinkingMenu = settings.getBoolean("allowlinkingmenu", false);
		
		// The defaults for popping to the front and screen-on are false during a call and true
		// otherwise.
		if (Main.inCall)
		{
			Main.popupEnabled = settings.getBoolean("tofront", false);
			Main.screenOn = settings.getBoolean("screenon", false);
		}
		else {
			Main.popupEnabled = settings.getBoolean("tofront", true);
			Main.screenOn = settings.getBoolean("screenon", true);
		}

		// screenOn implies popupEnabled.
		if (Main.screenOn)
			Main.popupEnabled = true;

		settings.getBoolean("bt_ptt", false);

		buf = settings.getString("imc_key", "None");
		imcKey = String.valueOf(buf);
		
		// The same 2..17 length rule as the MAC address applies, with "None" as the fallback.
		if (imcKey.length() > 17 || imcKey.length() < 2)
			imcKey = "None";
		
		buf = settings.getString("broadcast_addr", "user");
		CommSettings.broadcastAddress = String.valueOf(buf);
		CommSettings.broadcastAddress = CommSettings.broadcastAddress .toLowerCase();
		// Lowercases the value, then capitalises its first letter, so "USER" becomes "User", and
		// writes the result back. An empty stored value is written back empty.
		if (CommSettings.broadcastAddress.length() > 0)
			CommSettings.broadcastAddress =CommSettings.broadcastAddress .substring(0, 1).toUpperCase() + CommSettings.broadcastAddress .substring(1);		
		// apply writes the normalised form back to storage asynchronously, so later reads get the
		// capitalised value.
		settings.edit().putString("broadcast_addr",CommSettings.broadcastAddress).apply();
		
		buf = settings.getString("multicast_addr", "user");
		CommSettings.password = String.valueOf(buf);

		buf = settings.getString("unicast_addr", "user");
		CommSettings.talkgroup = String.valueOf(buf);
		
		// A value of -99 marks a key code that has not been assigned.
		Main.pttKeyCode = settings.getInt("pttkeycode", -99);
		
		Main.menuType = settings.getInt("altmenu", 1);

		Main.sosKeyCode = settings.getInt("soskeycode", -99);

		// An unassigned SOS key on an active default-model unit gets the fixed code 138.
		if (Main.sosKeyCode == -99 &&
			Main.isActive && Main.defaultModel)
			Main.sosKeyCode = 138;

		Main.mutedUsers = String.valueOf(settings.getString("mutedusers", ""));

		buf = settings.getString("server_addr",
				"");
		CommSettings.serverAddress = String.valueOf(buf);

		settings.getString("server_addr1",
				"");

		try {
			CommSettings.boopCount = Integer.parseInt(settings.getString("stboops", "1"));
		}catch(NumberFormatException e)
		{
			CommSettings.boopCount = 1;
		}

		CommSettings.boopCount = 4;
        Main.repeaterMode = settings.getBoolean("repeater", false);
		Main.t8Launch = settings.getBoolean("t8launch", false);
		// The T8 keys' flag (F3 133 stream, com.key.broadcast, BACK held).
		Main.commSettingsFlag = Main.t8Launch;
        Main.videoCallMode = Main.videoMode = settings.getBoolean("t8showvideo", false);

        // When file saving is enabled, both video flags are turned off.
        if (Main.fileSaveEnabled && Main.videoMode)
            Main.videoCallMode = Main.videoMode = false;

		// This decides the final boopCount: 1 without repeater mode and 2 with it.
		if (!Main.repeaterMode)
		{
			CommSettings.boopCount = 1;
		}else{
            CommSettings.boopCount = 2;
        }

		// resumeTicks changes only when the value is 3..70 minutes, at 18 ticks per minute; for
		// example, "10" gives 180. Out-of-range or unparsable input leaves the earlier value.
		int mins = 10;
		try {
			mins = Integer.parseInt(settings.getString("resumedefault", "10"));
		}catch(NumberFormatException e)
		{
			mins = 10;
		}

		if (mins>2 && mins <71)
			Main.resumeTicks = 18*mins;

		
		try {
			 CommSettings.jitter = Integer.parseInt(settings.getString("jitter", "2"));
		}catch(NumberFormatException e)
		{
			CommSettings.jitter = 2;
		}
		
		// The first check keeps jitter in 1..9. The later check turns anything below 5 into 2, so
		// "3" ends as 2 while "7" stays 7.
		if (CommSettings.jitter > 9 || CommSettings.jitter < 1)
			CommSettings.jitter = 2;

		// A value that does not parse becomes 0, and the later check also resets anything outside
		// 0..300 to 0.
		try {
			Main.sspSetting = Integer.parseInt(settings.getString("ssp", "0"));
		}catch(NumberFormatException e)
		{
			Main.sspSetting = 0;
		}

		try {
			CommSettings.defaultVox = Integer.parseInt(settings.getString("defvox", "120"));
		}catch(NumberFormatException e)
		{
			CommSettings.defaultVox = 120;
		}

		// For example, a stored "120" gives 120 × 4 × 10 = 4800, and "500" is clamped to 240,
		// giving 9600.
		if (CommSettings.defaultVox < 20)
			CommSettings.defaultVox = 20;

		if (CommSettings.defaultVox > 240)
			CommSettings.defaultVox = 240;
		
		CommSettings.defaultVox = CommSettings.defaultVox * 4;

		CommSettings.defaultVox = CommSettings.defaultVox * 10;


		try {
			// A value that does not parse gives 3767. The checks further down replace anything
			// below 10 or above 20000 with 3600.
			AudioRecorderThread.maxAmplitude = Double.parseDouble(settings.getString("boopvol", "3767"));
		}catch(NumberFormatException e)
		{
			AudioRecorderThread.maxAmplitude  = 3767.0;
		}
		
		try {
			// Both fields always hold the same value. A value that does not parse, or one outside
			// 100..900, falls back to 400.
			Main.filterCutoffSetting = Main.cutoffFrequency = Double.parseDouble(settings.getString("filterfreq", "400"));
		}catch(NumberFormatException e)
		{
			Main.filterCutoffSetting = Main.cutoffFrequency = 400;
		}

		if (Main.cutoffFrequency<100 || Main.cutoffFrequency > 900)
			Main.filterCutoffSetting = Main.cutoffFrequency = 400;

		// Keys areacheck0..areacheck17 fill indices 0..17, so scanFlags must hold at least 18
		// entries.
		Main.scanFlags[0] = settings.getBoolean("areacheck0", false);
		Main.scanFlags[1] = settings.getBoolean("areacheck1", false);
		Main.scanFlags[2] = settings.getBoolean("areacheck2", false);
		Main.scanFlags[3] = settings.getBoolean("areacheck3", false);
		Main.scanFlags[4] = settings.getBoolean("areacheck4", false);
		Main.scanFlags[5] = settings.getBoolean("areacheck5", false);
		Main.scanFlags[6] = settings.getBoolean("areacheck6", false);
		Main.scanFlags[7] = settings.getBoolean("areacheck7", false);
		Main.scanFlags[8] = settings.getBoolean("areacheck8", false);
		Main.scanFlags[9] = settings.getBoolean("areacheck9", false);
		Main.scanFlags[10] = settings.getBoolean("areacheck10", false);
		Main.scanFlags[11] = settings.getBoolean("areacheck11", false);
		Main.scanFlags[12] = settings.getBoolean("areacheck12", false);
		Main.scanFlags[13] = settings.getBoolean("areacheck13", false);
		Main.scanFlags[14] = settings.getBoolean("areacheck14", false);
		Main.scanFlags[15] = settings.getBoolean("areacheck15", false);
		Main.scanFlags[16] = settings.getBoolean("areacheck16", false);
		Main.scanFlags[17] = settings.getBoolean("areacheck17", false);


		// This is compared with prevPTT in the final block.
		Main.mutedPtt = settings.getBoolean("vox1", false);


		// DO ANY VALIDATION HERE

		if ((Main.sspSetting<0) || (Main.sspSetting>300))
			Main.sspSetting = 0;

		if (AudioRecorderThread.maxAmplitude<10)
			AudioRecorderThread.maxAmplitude = 3600;

		if (AudioRecorderThread.maxAmplitude>20000)
			AudioRecorderThread.maxAmplitude = 3600;

		if (CommSettings.jitter<5)
			CommSettings.jitter=2;

		if (CommSettings.jitter>10)
			CommSettings.jitter=2;

		// Only a change from muted to unmuted PTT, with a controller present, sets pttCounter to
		// 4.
		if (prevPTT!=Main.mutedPtt)
		{
			if (Main.mutedPtt==false)
			{
				if (Main.controller!=null)
					Main.pttCounter = 4;
			}
		}
	}

	/**
	 * This method is called when the back button is pressed. It restores the
	 * connect state and closes the settings screen.
	 */
	@Override
	public final void onBackPressed() {

		// Restores the state saved in onCreate. finish then leads to onDestroy, which restores it
		// again and raises the reload flags.
		ServerConnector.connectState = Main.lastConnectState;

		this.finish();
	}
	/*
	 * Shows the settings fragment.
	 */
	@Override
	public final void onCreate(final Bundle bundle) {

		super.onCreate(bundle);
		// Saved before the settings screen is shown, so that closing it can put the connect state
		// back.
		Main.lastConnectState = ServerConnector.connectState;
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, new SettingsFragment())
				.commit();
		// Stays false while the screen is open, and onDestroy sets it back to true.
		Main.menuPending = false;
	}

	/**
	 * This method is called on the closing event of the activity.
	 */
	@Override
	public final void onDestroy() {

		// Restoring here as well covers closes that do not come through onBackPressed.
		ServerConnector.connectState = Main.lastConnectState;

		Main.menuPending = true;
		// Main's next tick loads what was changed here (MENU > SETTINGS is not started for a result).
		Main.reloadRequested = true;
		super.onDestroy();

	}


}
