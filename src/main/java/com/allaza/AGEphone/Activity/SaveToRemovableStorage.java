/*
 * Collects the shared URIs from a single or multiple send intent and copies each one into the
 * first removable storage directory, named after its last path segment. It reports the outcome
 * with a toast and the activity result, then finishes at once.
 */
package com.allaza.AGEphone.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.RemovableStorageUtils;
import com.allaza.agephonelibrary.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Share target offered next to the other apps while LogManager shares logs, and only when
 * removable storage is present (LogManager enables it for the chooser and disables it again):
 * copies the shared files into this app's folder on the removable storage.
 */
public class SaveToRemovableStorage extends BaseActivityClasses.BaseActivity {

    private static final String LOG_TAG = "SaveToRemovableStorage";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        ArrayList<Uri> uris = new ArrayList<>();
        if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            ArrayList<Uri> streams = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (streams != null) {
                uris.addAll(streams);
            }
        } else {
            Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (stream != null) {
                uris.add(stream);
            }
        }

        List<File> directories = RemovableStorageUtils.getRemovableStorageFilesDirs(this, null);
        // Starts false when there is no storage or nothing to copy. The first failed copy stops
        // the loop, so files copied before it stay while the result reports failure.
        boolean saved = !directories.isEmpty() && !uris.isEmpty();
        for (Uri uri : uris) {
            if (!saved) {
                break;
            }
            // Only the file name of the last segment is used, so "logs/app.txt" gives "app.txt". A
            // file with that name is overwritten.
            saved = copy(uri, new File(directories.get(0), new File(uri.getLastPathSegment()).getName()));
        }

        ManagedLog.i(LOG_TAG, "onCreate() %d file(s), saved = %b", uris.size(), saved);
        Toast.makeText(this, saved ? R.string.save_to_removable_storage_done : R.string.save_to_removable_storage_failed,
                Toast.LENGTH_LONG).show();
        setResult(saved ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    private boolean copy(Uri uri, File target) {
        // Both streams are closed automatically. Any exception, including a null stream from
        // openInputStream, makes the copy return false.
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            // Writes only the bytes actually read into the 8 KB buffer, so the last partial chunk
            // is copied exactly.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (Exception e) {
            ManagedLog.e(LOG_TAG, "copy() Could not save %s: %s", uri, e.getMessage());
            return false;
        }
    }
}
