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
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.RelativeSizeSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;


import java.util.Timer;
import java.util.TimerTask;

import ro.ui.pttdroid.settings.CommSettings;

public class NewsActivityP500 extends Activity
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

		setContentView(R.layout.activity_news_p500);

		TextView newsText = (TextView) findViewById(R.id.webView1x);

		String html = "<html><body><big><b>" + Main.statusMessage + "</b><hr><br/>";
		html = html + "<br/><b>Diagnostics:</b><br/>";

		html = html + "Ver: 1.329 35.0.541<br/>Srv: [1.07.061]<br/>";
		html = html + "File: 1.430<br/>";

		html = html + "Conn: " + Main.connectionInfo + "<br/>";
		html = html + "IMEI: " + Main.imei + "<br/>";
		html = html + "TEL: " + Main.telNumber + "<br/>";
		html = html + "EMG TEL: " + Main.emergencyRecipient + "<br/>";
		html = html + "<br/>ARRIVAL TEL: " + Main.assignedCallSign + "<br/>";
		html = html + "ARRIVAL MSG: " + Main.destinationName + "<br/>";
		html = html + "<br/>Ping: " + Main.pingElapsedMs  + " (" + Main.linkQuality +")" + "<br/>";
		html = html + "Status: " + Main.handsetStatus + "<br/>";
		html = html + "Cad: " + Main.cadsAvailable + "<br/>";
		html = html + "Current Cad: " + Main.selectedCad + "<br/>";

		html = html + "Lookups: " + Main.resolveCount + "<br/>";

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
		if ((!Main.defaultModel && !Main.isActive && Main.buttonsEnabled && !Main.fileSaveEnabled))
		{
			html = html +"Type: Medicad<br/>";
		}
		if ((!Main.defaultModel && !Main.isActive && !Main.buttonsEnabled && Main.fileSaveEnabled))
		{
			html = html +"Type: BWV<br/>";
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

		html = html + "</big></body></html>";
		CharSequence styledHtml;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			styledHtml = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);

		}
		else
		{
			styledHtml = Html.fromHtml(html);
		}
		SpannableString spannableString = new SpannableString(styledHtml);
		spannableString.setSpan(new RelativeSizeSpan(0.8f), 0, styledHtml.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		newsText.setText(spannableString);
		newsText.setMovementMethod(LinkMovementMethod.getInstance());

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
		final AlertDialog.Builder builder = new AlertDialog.Builder(NewsActivityP500.this);
		builder.setCancelable(true);
		builder.setPositiveButton("YES", (dialog, which) -> {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			settings.edit().clear().commit();
			Main.dataCleared = true;
			finish();
		});

		builder.setNegativeButton("NO", new NewsP500CancelClickListener());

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
