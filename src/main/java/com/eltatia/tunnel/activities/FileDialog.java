/*
 * A folder browser activity: onCreate reads the title and the start folder from its intent,
 * showFolder fills the list from one folder, and the click listener either opens a clicked folder
 * or returns the clicked file's path to the caller. The files field and the list's rows are built
 * from the same array in the same order, so a click position indexes files directly.
 */
package com.eltatia.tunnel.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.sh.lite.R;

import java.io.File;
import java.util.Arrays;

import w4.a_2;

/**
 * Lists a folder: a folder opens, a file ends the activity with RESULT_OK and its path under the
 * extra "path"; back ends it with RESULT_CANCELED.
 */
public class FileDialog extends AppCompatActivity {
    private ListView list;
    /**
     * The children of the folder now shown, sorted; row i of the list is files[i], and each
     * showFolder call replaces the array.
     */
    private File[] files;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.file_dialog);
        this.list = this.findViewById(R.id.list);
        // The start folder and the title come under the extras that openFileDialog sets.
        this.setTitle(this.getIntent().getStringExtra(a_2.a(4369280880742068868L)));
        this.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // The position indexes files directly because showFolder built the adapter's rows
                // from this array in this order.
                final File file = files[position];
                if (file.isDirectory()) {
                    showFolder(file);
                } else {
                    setResult(RESULT_OK, new Intent().putExtra("path", file.getPath()));
                    finish();
                }
            }
        });
        // The start folder extra must be present, since new File throws NullPointerException on a
        // null path; the listener is already set when the first folder is shown.
        this.showFolder(new File(this.getIntent().getStringExtra(a_2.a(4369281159914943108L))));
    }

    private void showFolder(final File folder) {
        final File[] listed = folder.listFiles();
        // listFiles gives null for a path that is not a readable folder; an empty array then shows
        // an empty list instead of failing.
        this.files = listed == null ? new File[0] : listed;
        // File compares by path string, so rows come in name order within the folder: for a folder
        // b and a file a.txt the rows are a.txt, then b/.
        Arrays.sort(this.files);
        final String[] names = new String[this.files.length];
        for (int i = 0; i < names.length; i++) {
            // The trailing slash marks folders in the row text only; the stored File keeps its
            // plain path.
            names[i] = this.files[i].getName() + (this.files[i].isDirectory() ? "/" : "");
        }
        this.list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }
}
