package ro.ui.pttdroid;

import aacnet.eu.Broadnet.R;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Assigns the user button that was long-pressed in Main: button 1 (Main.secondUserFlag false) is
 * stored as prefs Rpackage/Rclass/Rname, button 2 as Rpackage1/Rclass1/Rname1. The built-in
 * actions that func1/func2 know come first, then every launchable app.
 */
public class ButtonActivity extends Activity {
	public final ArrayList<String> names = new ArrayList<>();
	public final ArrayList<String> packages = new ArrayList<>();
	public final ArrayList<String> classes = new ArrayList<>();

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String[] actions = { "RAW", "VOL+", "VOL-", "CALL", "CALLP", "SOS" };
		for (String action : actions) {
			names.add(action);
			packages.add(action);
			classes.add("None");
		}
		Intent launcher = new Intent(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		PackageManager pm = getPackageManager();
		for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
			names.add(info.loadLabel(pm).toString());
			packages.add(info.activityInfo.packageName);
			classes.add(info.activityInfo.name);
		}

		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.list_layout, R.id.list_content, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String suffix = Main.secondUserFlag ? "1" : "";
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ButtonActivity.this).edit();
				editor.putString("Rpackage" + suffix, packages.get(position));
				editor.putString("Rclass" + suffix, classes.get(position));
				editor.putString("Rname" + suffix, names.get(position));
				editor.apply();
				Button button = Main.secondUserFlag ? Main.secondUserButton : Main.firstUserButton;
				if (button != null)
					button.setText(names.get(position));
				finish();
			}
		});
		setContentView(listView);
	}
}
