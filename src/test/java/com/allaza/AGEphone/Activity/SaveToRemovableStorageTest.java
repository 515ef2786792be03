/*
 * Runs the sharing target activity under Robolectric with the app's external files folder marked
 * as removable, and checks what the activity writes there. One test shares a local file as a Uri
 * list through ACTION_SEND_MULTIPLE. The other shares a single content Uri whose bytes come from
 * the shadow content resolver. The assertions run right after create(), so the copy, the result
 * code and the finish must all be done by the time create() returns.
 */
package com.allaza.AGEphone.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SaveToRemovableStorageTest {

    @Test
    public void sharedLogFilesAreCopiedToTheRemovableStorage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File removableDir = context.getExternalFilesDir(null);
        // Marking the app's own external files folder as removable gives the test a known folder
        // in which to expect the copy.
        ShadowEnvironment.setExternalStorageRemovable(removableDir, true);

        File log = new File(context.getCacheDir(), "logs.zip");
        Files.write(log.toPath(), "log lines".getBytes(StandardCharsets.UTF_8));
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Uri.fromFile(log));
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("text/plain")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        // Only create() is driven; start and resume never run, so anything done later in the
        // lifecycle would not be seen by the asserts below.
        SaveToRemovableStorage activity = Robolectric.buildActivity(SaveToRemovableStorage.class, share).create().get();

        File saved = new File(removableDir, "logs.zip");
        assertTrue(saved.exists());
        // The copy is compared byte for byte with the source, so a partial or altered copy fails
        // here even though the file exists.
        assertArrayEquals(Files.readAllBytes(log.toPath()), Files.readAllBytes(saved.toPath()));
        // RESULT_OK together with isFinishing shows that the activity ends itself after saving and
        // shows nothing further.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSharedStreamIsSavedUnderItsOwnNameInTheRemovableStorageFolder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File removableDir = context.getExternalFilesDir(null);
        ShadowEnvironment.setExternalStorageRemovable(removableDir, true);

        // the last path segment decodes to "sub/notes.txt"
        Uri stream = Uri.parse("content://com.example.notes/files/sub%2Fnotes.txt");
        // Registering the stream lets the activity read the content Uri through the content
        // resolver; the shadow would otherwise have no data for it.
        shadowOf(context.getContentResolver()).registerInputStream(stream,
                new ByteArrayInputStream("notes".getBytes(StandardCharsets.UTF_8)));
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, stream);

        SaveToRemovableStorage activity = Robolectric.buildActivity(SaveToRemovableStorage.class, share).create().get();

        // Only "notes.txt" is expected, directly in the removable folder, so the "sub/" part of
        // the decoded segment must not become a subfolder or part of the name.
        File saved = new File(removableDir, "notes.txt");
        assertTrue(saved.exists());
        assertEquals("notes", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
