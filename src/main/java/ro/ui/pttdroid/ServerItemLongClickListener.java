package ro.ui.pttdroid;

import android.view.View;
import android.widget.AdapterView;

public final class ServerItemLongClickListener implements AdapterView.OnItemLongClickListener {
    @Override
    public final boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        return false;
    }
}
