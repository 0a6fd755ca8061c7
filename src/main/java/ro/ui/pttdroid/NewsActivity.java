package ro.ui.pttdroid;

import aacnet.eu.Broadnet.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Timer;
import java.util.TimerTask;

import ro.ui.pttdroid.settings.CommSettings;

import app.bluetooth.rx.HttpHelper;

public class NewsActivity extends Activity
{
	public Timer timer;

	@SuppressLint("SourceLockedOrientationActivity")
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Main.menuPending = false;
		if (!Main.bn890Flag && CommSettings.orientation)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Close the screen automatically after three and a half hours
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public final void run() {
				finish();
			}
		}, 3 * 60 * 60 * 1000 + 30 * 60 * 1000);

		setContentView(R.layout.activity_news);

		WebView newsView = (WebView) findViewById(R.id.webView1);

		newsView.setWebViewClient(new WebViewClient() {
			@Override
			public final boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("p", "Processing url click...");
				timer.cancel();
				view.loadUrl(url);
				return true;
			}
		});

		String html = "<html><body><font size='5'><b>" + Main.statusMessage + "</b><hr><br/>";
		html = html + "<b>Diagnostics:</b><br/>";

		String newsHtml = "";
		try
		{

			newsHtml = HttpHelper.fetchTextBlocking(2500, "https://news.example/news.html");
		}
		catch (Exception e)
		{
		}

		html = html + newsHtml;

		html = html + "Ver: 1.329 35.0.541<br/>Srv: [1.07.061]<br/>";
		html = html + "File: 1.430<br/>";

		html = html + "Conn: " + Main.connectionInfo + "<br/>";
		html = html + "IMEI: " + Main.imei + "<br/>";
		html = html + "TEL: " + Main.telNumber + "<br/>";
		html = html + "SERIAL: ";
		try
		{
			html = html + Main.serialNumber;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			html = html + "Ex";
		}

		html = html + "<br/>";

		if (Main.useSecondaryApi)
		{
			html = html + "EXT: ";
			html = html + Main.secondaryBaseUrl;
			html = html + "<br/>";
		}

		// Device name is cut to 30 characters; shorter names make substring fail and are used whole
		String modelName = "";
		try
		{
			modelName = Main.deviceModel();
			modelName = modelName.substring(0, 30);
		}
		catch (Exception e)
		{
			Log.e("BTRX", "***UNKNOWN device name");
			try
			{
				modelName = Main.deviceModel();
			}
			catch (Exception ee)
			{
				Log.e("BTRX", "***UNKNOWN device Exeption");
				modelName = "";
			}
		}

		if (modelName.length() > 2)
		{
			html = html + "D NAME: " + modelName + "<br/>";
		}
		html = html + "Last key: ";
		html = html + Main.lastKeyCode + "<br/><br/>";

		String contacts = Main.contacts;
		contacts.replace("\n","<nl>");
		try
		{
			html = html + "Contacts:" + contacts + "<br/>";
		}
		catch (Exception x)
		{
		}

		html = html + "EMG TEL: ";
		html = html + Main.emergencyRecipient + "<br/>";
		html = html + "<br/>ARRIVAL TEL: ";
		html = html + Main.assignedCallSign + "<br/>";
		html = html + "ARRIVAL MSG: ";
		html = html + Main.destinationName + "<br/>";

		html = html + "<br/>Ping: ";
		html = html + Main.pingElapsedMs;
		html = html + " (" + Main.linkQuality +")";
		html = html + "<br/>";

		html = html + "Status: ";
		html = html + Main.handsetStatus + "<br/>";
		html = html + "Cad: ";
		html = html + Main.cadsAvailable + "<br/>";
		html = html + "Lookups: ";
		html = html + Main.resolveCount + "<br/>";


		if (!Main.inCall)
		{
			if ((!Main.defaultModel && !Main.isActive && !Main.buttonsEnabled && !Main.fileSaveEnabled))
			{
				html = html + "Type: Base<br/>";
			}
			if ((Main.defaultModel && Main.isActive && !Main.buttonsEnabled && !Main.fileSaveEnabled))
			{
				html = html + "Type: QQT<br/>";
			}
			if ((!Main.defaultModel && Main.isActive && !Main.buttonsEnabled && !Main.fileSaveEnabled))
			{
				if (!Main.hy380Flag)
				{
					html = html + "Type: Hytera<br/>";
				}
				if (Main.hy380Flag)
				{
					html = html + "Type: Hytera PNC 380<br/>";
				}
			}
		}
		if (Main.inCall)
		{
			html = html + "Type: BN895<br/>";
		}
		else
		{


			if ((!Main.defaultModel && !Main.isActive && Main.buttonsEnabled && !Main.fileSaveEnabled))
			{
				html = html +"Type: Medicad<br/>";
			}
			if ((!Main.defaultModel && !Main.isActive && !Main.buttonsEnabled && Main.fileSaveEnabled))
			{
				html = html +"Type: BWV<br/>";
			}

		}
		html = html + "Loc upd:";
		html = html + Main.locUpdate + "<br/>";

		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
				int bucketNumber = usageStatsManager.getAppStandbyBucket();

				if(bucketNumber == UsageStatsManager.STANDBY_BUCKET_ACTIVE)
				{
					html = html + "Bucket: " + "Active<br/>";
				}
				if(bucketNumber == UsageStatsManager.STANDBY_BUCKET_FREQUENT)
				{
					html = html + "Bucket: " + "Frequent<br/>";
				}
				if(bucketNumber == UsageStatsManager.STANDBY_BUCKET_RARE)
				{
					html = html + "Bucket: " + "Rare<br/>";
				}
				if(bucketNumber == UsageStatsManager.STANDBY_BUCKET_WORKING_SET)
				{
					html = html + "Bucket: " + "Working<br/>";
				}
				html = html + "BucketI: " + bucketNumber + "<br/>";
			}
		}
		catch (Exception bex)
		{
			html = html + "Bucket : " + "Ex" + "<br/>";
		}



		html = html + "Recon: ";
		html = html + Main.successCount + "<br/>";
		html =html + "</br>";
		html = html + "Signal: " + Main.signalLevel + " ";
		if (Main.is4G)
		{
			html =html + "(4G)<br/>";
		}
		else
		{
			html =html + "(3G)<br/>";
		}
		html = html + "<br/>User: " + CommSettings.broadcastAddress + "<br/>";
		html = html + "Pcode: " + Main.lastGeoArea + "<br/>";
		html = html + "lat: " + Main.latitude + "<br/>";
		html = html + "lon: " + Main.longitude + "<br/>";




		html = html + "sos key: " + Main.sosKeyCode + "<br/>";


		String scanList = "";
		if (Main.scanFlags[0])
		{
			scanList += Main.talkgroup + " ";
		}
		if (Main.scanFlags[1])
		{
			scanList += Main.channel2Name + " ";
		}
		if (Main.scanFlags[2])
		{
			scanList += Main.channel3Name  + " ";
		}
		if (Main.scanFlags[3])
		{
			scanList += Main.channel4Name  + " ";
		}
		if (Main.scanFlags[4])
		{
			scanList += Main.channel5Name  + " ";
		}
		if (Main.scanFlags[5])
		{
			scanList += Main.channel6Name + " ";
		}
		if (Main.scanFlags[6])
		{
			scanList += Main.channel7Name + " ";
		}
		if (Main.scanFlags[7])
		{
			scanList += Main.channel8Name + " ";
		}
		if (Main.scanFlags[8])
		{
			scanList += Main.channel9Name + " ";
		}
		if (Main.scanFlags[9])
		{
			scanList += Main.channel10Name + " ";
		}
		if (Main.scanFlags[10])
		{
			scanList += Main.channel11Name + " ";
		}
		if (Main.scanFlags[11])
		{
			scanList += Main.channel12Name + " ";
		}
		if (Main.scanFlags[12])
		{
			scanList += Main.channel13Name + " ";
		}
		if (Main.scanFlags[13])
		{
			scanList += Main.channel14Name + " ";
		}
		if (Main.scanFlags[14])
		{
			scanList += Main.channel15Name + " ";
		}
		if (Main.scanFlags[15])
		{
			scanList += Main.channel16Name + " ";
		}
		if (Main.scanFlags[16])
		{
			scanList += Main.channel17Name + " ";
		}
		if (Main.scanFlags[17])
		{
			scanList += Main.channel18Name + " ";
		}
		html = html + "<b>Scan: " + scanList + "</b><br/>";

		html = html + "<br/>Diagnostic:<br/>";
		html = html + Main.errorLog + "<br/>";

		html = html + "</font></body></html>";

		newsView.loadData(html, "text/html", null);

	}

	@Override
	public final void onStop() {
		Main.menuPending = true;
		super.onStop();
	}

	@Override
	public final void onDestroy() {
		Main.menuPending = true;
		super.onDestroy();
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_news, menu);
		return true;
	}

	@Override
	public final void onBackPressed() {
		Main.menuPending = true;
		timer.cancel();
		finish();
	}

	public void Back(View v)
	{
		Main.menuPending = true;
		timer.cancel();
		finish();
	}

	public void cleardata(View v)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(NewsActivity.this);
		builder.setCancelable(true);
		builder.setPositiveButton("YES", (dialog, which) -> {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			settings.edit().clear().commit();
			Main.dataCleared = true;
			finish();
		});

		builder.setNegativeButton("NO", new NewsCancelClickListener());

		builder.setIcon(android.R.drawable.btn_star_big_on);
		builder.setTitle("Delete app data. Sure?");
		builder.show();

	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		item.getItemId();

		return super.onOptionsItemSelected(item);
	}
}
