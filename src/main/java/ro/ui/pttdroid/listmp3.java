/*
 * Lists the titles of audio files on external storage, and a tap on a row shows its title in a
 * toast. On API 23 and later, onCreate asks for READ_EXTERNAL_STORAGE with request code 7. If the
 * system reports that a rationale is due, an explanation dialog is shown before the request. The
 * button queries the MediaStore audio table and appends each title to items. Only after that does
 * it attach the adapter to the list view, so the list stays blank until the button has been
 * pressed once.
 */
package ro.ui.pttdroid;

import aacnet.eu.Broadnet.R;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;

import androidx.core.app.ActivityCompat;

public class listmp3 extends Activity {
    public Button button;
    public ListView listView;
    /**
     * Raw list backing the adapter. Nothing in this class clears it, so each press of the button
     * appends the full set of titles again.
     */
    public ArrayList items;
    /**
     * An empty initial array, so items starts with no rows.
     */
    public final String[] itemsBuffer = { };

    public Cursor cursor;

    public ArrayAdapter<String> adapter;

    public Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.listmp3l);

        listView = (ListView) findViewById(R.id.listView1cv);

        button = (Button) findViewById(R.id.buttoncv);

        // The application context is kept so the button's click handler can reach the content
        // resolver.
        context = getApplicationContext();

        items = new ArrayList<>(Arrays.asList(itemsBuffer));

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items);

        // Runtime permission checks apply only from Android 6.0 (M). Older versions grant the
        // permission at install time.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // This is true after an earlier denial that did not select "don't ask again". In
                // that case the dialog explains first, and Cancel closes it without requesting.
                if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setMessage("External Storage Permission is Required.");
                    dialog.setTitle("Please Grant Permission.");
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Request code 7 is the value onRequestPermissionsResult switches on.
                            requestPermissions(new String[]{
                                            Manifest.permission.READ_EXTERNAL_STORAGE},
                                    7);
                        }
                    });
                    dialog.setNeutralButton("Cancel", null);
                    AlertDialog alertDialog = dialog.create();
                    alertDialog.show();

                } else {
                    String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
                    ActivityCompat.requestPermissions(this, permissions, 7);

                }
            }

        }

        button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // A null projection returns all columns, a null selection returns all rows, and a
                // null sort order leaves the provider's default order.
                cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);

                if( cursor == null ) {

                    Toast.makeText(listmp3.this, "Something Went Wrong.", Toast.LENGTH_LONG).show();

                } else if( !cursor.moveToFirst() ) {

                    Toast.makeText(listmp3.this, "No Music Found on SD Card.", Toast.LENGTH_LONG).show();

                } else {

                    // The column indexes are looked up once, then the loop reads the title from
                    // every row until moveToNext returns false.
                    int titleColumn = cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.TITLE);
                    int idColumn = cursor.getColumnIndex(android.provider.MediaStore.Audio.Media._ID);

                    do {
                        cursor.getLong(idColumn);
                        String thisTitle = cursor.getString(titleColumn);
                        items.add(thisTitle);

                    } while (cursor.moveToNext());

                }

                // The adapter is attached in all three branches, so even after an error the list
                // shows whatever items already holds.
                listView.setAdapter(adapter);

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                // The title is read back from the list view's own adapter at the tapped position,
                // so it matches the row shown.
                String value = adapter.getAdapter().getItem(position).toString();

                Toast.makeText(listmp3.this, value, Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        // Only request code 7, the one used in onCreate, is handled.
        switch (requestCode) {
            case 7: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    int result = grantResults[0];
                }
                return;
            }

        }
    }

}
