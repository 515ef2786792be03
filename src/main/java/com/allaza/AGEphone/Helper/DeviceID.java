/*
 * Supplies a per-installation identifier: a random UUID stored in a file in the app's no-backup
 * directory, read once and cached in a static field. getOrGenerateDeviceId is synchronized, and
 * the private helpers are called only from it, so concurrent first calls within the process do not
 * race on the file.
 */
package com.allaza.AGEphone.Helper;

import android.text.TextUtils;

import com.allaza.AGEphone.ApplicationBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class DeviceID {
    private static final String LOG_TAG = "DeviceID";

    private static String deviceId = "";
    private static final String FILE_NAME_UUID = ".uuid";

    public synchronized static String getOrGenerateDeviceId() {
        // The cache counts as filled only when non-empty, so after a failure the next call retries
        // the file.
        if (TextUtils.isEmpty(deviceId)) {
            File file = new File(ApplicationBase.getContext().getNoBackupFilesDir(), FILE_NAME_UUID);
            try {
                if (file.exists()) {
                    deviceId = readUUID(file);
                    // Unparseable file contents are replaced by a fresh UUID written over the
                    // file.
                    if (!checkFormatForUUID(deviceId)) {
                        ManagedLog.w(LOG_TAG, "checkFormatForUUID() Invalid UUID from file. will be generate new UUID");
                        deviceId = writeUUID(file);
                    }
                } else {
                    deviceId = writeUUID(file);
                }
            } catch (Exception e) {
                ManagedLog.e(LOG_TAG, "getOrGenerateDeviceId() Failed getUUID message:" + e.getMessage());
                // Any exception yields an empty identifier instead of propagating.
                deviceId = "";
            }
        }

        return deviceId;
    }

    private static String readUUID(File file) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        byte[] bytes;
        try {
            bytes = new byte[(int) raf.length()];
            raf.readFully(bytes);
        } finally {
            raf.close();
        }

        // Decoded with the platform default charset, the same one writeUUID encodes with.
        return new String(bytes);
    }

    private static String writeUUID(File file) throws IOException {
        // FileOutputStream truncates an existing file, so a rewrite fully replaces invalid
        // contents.
        FileOutputStream out = new FileOutputStream(file);
        String uuid = UUID.randomUUID().toString();
        try {
            out.write(uuid.getBytes());
        } finally {
            out.close();
        }

        return uuid;
    }

    private static boolean checkFormatForUUID(String uuid) {
        try {
            UUID.fromString(uuid);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
