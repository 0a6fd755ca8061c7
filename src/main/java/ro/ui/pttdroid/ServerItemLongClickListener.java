package ro.ui.pttdroid;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

public final class ServerItemLongClickListener implements AdapterView.OnItemLongClickListener {
    // A long press makes the server the backup, stored as the short press stores it, and closes the list
    @Override
    public final boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        PreferenceManager.getDefaultSharedPreferences(Main.appContext).edit().putString("regserv1", adapterView.getItemAtPosition(position) + " Backup").apply();
        ((Activity) adapterView.getContext()).finish();
        return true;
    }
}
