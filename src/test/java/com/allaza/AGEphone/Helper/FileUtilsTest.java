/*
 * Checks how a recording path kept in the call history is resolved to a file. The plain existence
 * check takes the path as given. The similar-type lookup also tries other extensions and the
 * record folder, and writes the path it found back into the StringReturnParameter.
 */
package com.allaza.AGEphone.Helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Test
    public void aRecordingIsFoundUnderItsNewTypeOrFolderAndTheCallerGetsThatPath() throws Exception {
        File recordDir = FileUtils.getRecordFileDir();
        File ogg = new File(recordDir, "Recording_1.ogg");
        assertTrue(ogg.createNewFile());
        String wavPath = new File(recordDir, "Recording_1.wav").getAbsolutePath();

        // the history entry still names the .wav file: only the similar-type lookup finds it
        assertFalse(FileUtils.doesRecordingFileExist(wavPath));
        ReturnParameters.StringReturnParameter fileName = new ReturnParameters.StringReturnParameter(wavPath);
        assertTrue(FileUtils.doesRecordingExistIncludingSimilarFileTypes(fileName));
        assertEquals(ogg.getAbsolutePath(), fileName.get());

        // a recording named in the legacy folder on external storage is looked up in the record folder
        File moved = new File(recordDir, "Recording_2.ogg");
        assertTrue(moved.createNewFile());
        // A path in the legacy base directory resolves to the same file name in the record folder.
        fileName.set(new File(FileUtils.getLegacyApplicationBaseDir(), "Recording_2.ogg").getAbsolutePath());
        assertTrue(FileUtils.doesRecordingExistIncludingSimilarFileTypes(fileName));
        assertEquals(moved.getAbsolutePath(), fileName.get());

        // No file named Recording_3 exists with any extension, so the lookup returns false.
        fileName.set(new File(recordDir, "Recording_3.wav").getAbsolutePath());
        assertFalse(FileUtils.doesRecordingExistIncludingSimilarFileTypes(fileName));
    }
}
