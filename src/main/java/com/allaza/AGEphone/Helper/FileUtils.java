package com.allaza.AGEphone.Helper;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.allaza.AGEphone.Activity.SipStatus.SipTypes;
import com.allaza.AGEphone.ApplicationBase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class FileUtils {
    private static final String LOG_TAG = "FileUtils";

    public static final String PATH_DELIMITER = "/";

    /**
     * Authority passed to FileProvider.getUriForFile; it is derived from the package name.
     */
    private static final String FILE_PROVIDER_AUTHORITIES = ApplicationBase.getApplicationPackageName() + ".fileprovider";

    private static File tempDir = null;

    public static final String CUSTOM_ANSWERING_MACHINE_ANNOUNCE_FILE_NAME = "answering_machine_announce.wav";

    /**
     * Extensions accepted by isRecordingFile, together with the name prefixes checked there.
     */
    private static final ArrayList<String> recordingFileExtensionsList = new ArrayList<>();

    static {
        recordingFileExtensionsList.add(".wav");
        recordingFileExtensionsList.add(".ogg");
    }

    /**
     * @param filePath Contains the full path to the filename.
     */
    public static void createFileIfItDoesNotExist(String filePath) {
        // createNewFile throws when the parent folder is missing. The error is only logged, and
        // the caller cannot tell that it failed.
        try {
            // Check if file exists
            File file = new File(filePath);


            if (file.exists()) {
                // File exists
                ManagedLog.i(LOG_TAG, "createFileIfItDoesNotExist() File \"" + filePath + "\" does already exist");
            } else {
                // File does not exist
                ManagedLog.i(LOG_TAG, "createFileIfItDoesNotExist() Creating file \"" + filePath + "\"");

                // Create file
                file.createNewFile();
            }
        } catch (Exception e) {
            ManagedLog.e(LOG_TAG, "createFileIfItDoesNotExist() Error creating file \""
                    + filePath + "\": " + e.getMessage());
        }
    }

    /**
     * @param folderPath Contains the full path to the folder that should be created.
     */
    public static void createFolderIfItDoesNotExist(String folderPath) {
        try {
            // Check if folder exists
            File folder = new File(folderPath);

            if (folder.exists()) {
                // An Error is not caught by the catch block below
                if (!folder.isDirectory()) {
                    // The caller receives this Error when the path names an existing regular file.
                    throw new Error("File already exists");
                }
            } else {
                // Folder does not exist
                ManagedLog.i(LOG_TAG, "createFolderIfItDoesNotExist() Creating folder \"" + folderPath + "\"");

                // Create folder
                folder.mkdirs();
            }
        } catch (Exception e) {
            ManagedLog.e(LOG_TAG, "createFolderIfItDoesNotExist() Error creating folder \""
                    + folderPath + "\": " + e.getMessage());
        }
    }

    //This method checks if any record file size limit has been reached and delete the oldest file.
    public static boolean ifOverRecordFileSizeLimitDelete(SipTypes.FileSizeLimit limitSize) {
        // Returns false when the limit is UNLIMITED or not exceeded. Returns true once any
        // deletion pass ran, whether or not the limit was met.
        File folder = FileUtils.getRecordFileDir();
        long currentSize = getDirectorySize(folder, new RecordFileFilter());
        long fileSizeLimitInByte = limitSize.getFileSizeLimitationInBytes();

        ManagedLog.d(LOG_TAG, "ifOverRecordFileSizeLimitDelete() currentSize: %s", currentSize);
        ManagedLog.d(LOG_TAG, "ifOverRecordFileSizeLimitDelete() limitSize: %s", limitSize);
        ManagedLog.d(LOG_TAG, "ifOverRecordFileSizeLimitDelete() limitSize: %s", fileSizeLimitInByte);

        // UNLIMITED is tested by identity, not by its byte value. A total exactly at the limit
        // counts as within it.
        if (limitSize.equals(SipTypes.FileSizeLimit.UNLIMITED) || currentSize <= fileSizeLimitInByte) {
            ManagedLog.d(LOG_TAG, "ifOverRecordFileSizeLimitDelete() file size limit not reached");
            return false;
        }

        // delete files that individually break the file size limit
        File[] filesExceedingSizeLimit = folder.listFiles(new RecordFileSizeFilter(limitSize));
        // listFiles returns null on an I/O error or when the folder is not a directory. The first
        // pass is then skipped and only the oldest-first pass runs.
        if (filesExceedingSizeLimit != null) {
            ManagedLog.d(LOG_TAG, "deleting files that individually break the file size limit");
            for (File f : filesExceedingSizeLimit) {
                ManagedLog.d(LOG_TAG, "deleting file %s (size: %d)", f.getName(), f.length());
                FileUtils.deleteFileIfExists(f);
            }

            // Measured again from disk, because some deletes may have failed.
            currentSize = getDirectorySize(folder, new RecordFileFilter());
            ManagedLog.d(LOG_TAG, "ifOverRecordFileSizeLimitDelete() currentSize: %s", currentSize);
            ManagedLog.d(LOG_TAG, "ifOverRecordFileSizeLimitDelete() limitSize: %s", fileSizeLimitInByte);
            if (currentSize <= fileSizeLimitInByte) {
                ManagedLog.d(LOG_TAG, "ifOverRecordFileSizeLimitDelete() file size limit not reached anymore");
                return true;
            }
        } else {
            ManagedLog.w(LOG_TAG, "ifOverRecordFileSizeLimitDelete() filesExceedingSizeLimit is null");
        }

        // delete files till size limit is reached
        ManagedLog.d(LOG_TAG, "ifOverRecordFileSizeLimitDelete() deleting oldest files till file size limit is fulfilled");
        // Lists the record files left after the first pass. Arrays.asList gives a fixed-size list,
        // which can still be sorted in place.
        List<File> orderedFileList = getAllRecordFiles();
        // sort list. index 0 is oldest
        Collections.sort(orderedFileList, (fileA, fileB) -> Long.compare(fileA.lastModified(), fileB.lastModified()));
        // Deletes oldest first until the running estimate is at or under the limit. Example: limit
        // 100 MB, remaining files of 60, 50 and 40 MB oldest first (150 MB): deleting the 60 MB
        // file gives 90 MB and the loop stops.
        for (File f : orderedFileList) {
            ManagedLog.d(LOG_TAG, "deleting file %s (size: %d)", f.getName(), f.length());
            // Size is read before deleting because length() returns 0 once the file is gone. It is
            // subtracted even if the delete fails, so currentSize is an estimate.
            currentSize -= FileUtils.getFileSize(f);
            FileUtils.deleteFileIfExists(f);

            ManagedLog.d(LOG_TAG, "ifOverRecordFileSizeLimitDelete() delete currentSize: %s", currentSize);
            if (currentSize <= fileSizeLimitInByte) {
                break;
            }
        }

        // Also true when every record file was tried and the estimate is still over the limit.
        return true;
    }

    //This method checks for age limitations and deletes files if they exceed the limit.
    public static void ifOverRecordFileAgeLimitDelete(SipTypes.FileAgeLimit limitAge) {
        // Returns early for UNLIMITED. The age filter would also reject every file in that case.
        if (limitAge == SipTypes.FileAgeLimit.UNLIMITED) {
            return;
        }

        // Deletes every record file whose last-modified age has reached the limit. Deletion
        // results are ignored.
        File[] filesToDelete = getRecordFileDir().listFiles(new RecordFileAgeFilter(limitAge));

        if (null != filesToDelete) {
            for (File fileToDelete : filesToDelete) {
                FileUtils.deleteFileIfExists(fileToDelete);
            }
        } else {
            ManagedLog.w(LOG_TAG, "ifOverRecordFileAgeLimitDelete() fileToDelete is null");
        }
    }

    public static File getCustomAnsweringMachineAnnounceFile() {
        // The announce file sits in the record directory. Its name starts with neither "Recording"
        // nor "Message", so record cleanup and size totals never include it.
        return new File(FileUtils.getRecordFileDir(), CUSTOM_ANSWERING_MACHINE_ANNOUNCE_FILE_NAME);
    }

    public static File getRecordFileDir() {
        // The record directory is the root of internal storage. Non-recursive size totals
        // therefore ignore subfolders such as "tmp".
        return FileUtils.getInternalFilesDir();
    }

    public static List<File> getAllRecordFiles() {
        File[] recordFiles = getRecordFileDir().listFiles(new RecordFileFilter());
        if (null != recordFiles) {
            return Arrays.asList(recordFiles);
        }

        return Collections.emptyList();
    }

    public static void deleteAllRecordFiles() {
        for (File f : getAllRecordFiles()) {
            FileUtils.deleteFileIfExists(f);
        }
    }

    /**
     * Case-sensitive: a name must start with "Recording" or "Message" and end with ".wav" or
     * ".ogg". "Recording_1.ogg" matches, "recording_1.wav" does not. A null name throws.
     */
    public static boolean isRecordingFile(String filename) {
        for (String fileExtension : recordingFileExtensionsList) {
            if ((filename.startsWith("Recording") || filename.startsWith("Message"))
                    && filename.endsWith(fileExtension)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isInternalFile(File file) {
        return file.getAbsolutePath().startsWith(ApplicationBase.getContext().getFilesDir().getAbsolutePath());
    }

    public static long getDirectorySize(File folder) {
        return getDirectorySize(folder, null, false);
    }

    public static long getDirectorySize(File folder, FileFilter fileFilter) {
        return getDirectorySize(folder, fileFilter, false);
    }

    /**
     * With recursive set, the same filter is applied to directory entries, so a directory the
     * filter rejects is never entered. A null listing counts as 0.
     */
    public static long getDirectorySize(File folder, FileFilter fileFilter, boolean recursive) {
        long length = 0;
        File[] files = folder.listFiles(fileFilter);
        if (files == null) {
            return 0L;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                if (!recursive) {
                    continue;
                }
                length += getDirectorySize(file, fileFilter, true);
            } else {
                length += getFileSize(file);
            }
        }
        return length;
    }

    public static long getFileSize(File file) {
        return file.length();
    }

    /**
     * Returns the application specific folder on the external memory storage.
     * @return The folder on the external memory storage.
     * @deprecated Use {@link #getInternalFilesDir()}
     */
    @Deprecated
    public static File getLegacyApplicationBaseDir() {
        // Get base path
        String baseDir = ApplicationBase.getApplicationName();

        // Append base path, to external memory storage directory
        // Memory type: SD_CARD
        return new File(Environment.getExternalStorageDirectory(), baseDir);
    }

    /**
     * Returns the files directory of the application on the internal memory storage.
     * @return The files directory of the application on the internal memory storage.
     */
    public static File getInternalFilesDir() {
        // Memory type: INTERNAL
        return ApplicationBase.getContext().getFilesDir();
    }

    /**
     * Returns the files folder with the specific type (will create it if not existing) of the
     * application on the internal memory storage.
     * @param type The specific type.
     * @return The files folder of the application on the internal memory storage.
     */
    public static File getInternalFilesDir(String type) {
        // Memory type: INTERNAL
        File file = new File(ApplicationBase.getContext().getFilesDir(), type);
        // A failed mkdirs is only logged; the returned folder may not exist.
        if(!file.exists()) {
            if(!file.mkdirs()) {
                ManagedLog.w(LOG_TAG, "Could not create directory(%s)", file);
            }
        }
        return file;
    }

    /**
     * Returns the files directory of the application on the external memory storage.
     * @return The files directory of the application on the external memory storage.
     */
    public static File getExternalFilesDir() {
        // Memory type: SD_CARD
        return ApplicationBase.getContext().getExternalFilesDir(null);
    }

    /**
     * Returns the files folder with the specific type of the application on the external memory storage.
     * @param type The specific type.
     * @return The files folder of the application on the external memory storage.
     */
    public static File getExternalFilesDir(String type) {
        // Memory type: SD_CARD
        return ApplicationBase.getContext().getExternalFilesDir(type);
    }

    /**
     * Returns the temporary directory of this application.
     * @return The folder for temporary files of this application (tmp).
     */
    public static File getTempDir() {
        // Rebuilt and recreated whenever the cached folder has been deleted since the last call.
        if(tempDir == null || !tempDir.exists()) {
            // Set folder
            tempDir = new File(ApplicationBase.getContext().getFilesDir(), getTempDirName());

            // Check if folder exists
            if(!tempDir.exists()) {
                // Create folder
                tempDir.mkdirs();
            }
            tempDir = tempDir;
        }
        return tempDir;
    }

    /**
     * Returns the name of the (internal) temporary directory of this application.
     * @return The name of the folder for temporary files of this application (tmp).
     */
    private static String getTempDirName() {
        return "tmp";
    }

    /**
     * Appends a new destination onto a directory, file path, or file name.
     * Checks if the path already ends with PATH_DELIMITER and does not append another PATH_DELIMITER in this case.
     * @param homeDirectory The path to the source.
     * @param destinationDirectoryOrName The new destination that has to be appended to the source path.
     * @return A merged path that has the new destination appended to the source
     */
    public static String appendToPath(String homeDirectory, String destinationDirectoryOrName) {
        // If either part is empty, the parts are joined without a delimiter: ("", "a") gives "a".
        // A leading "/" on the destination is not stripped: "/d/" + "/a" gives "/d//a".
        if(homeDirectory.length() > 0 && destinationDirectoryOrName.length() > 0) {
            if(!homeDirectory.endsWith(PATH_DELIMITER)) {
                return homeDirectory + PATH_DELIMITER + destinationDirectoryOrName;
            } else {
                return homeDirectory + destinationDirectoryOrName;
            }
        }

        return homeDirectory + destinationDirectoryOrName;
    }

    /**
     * Checks if the file (filePath) exists.
     * @param filePath The path to the file.
     * @return true: If the file (filePath) exists.
     */
    public static boolean doesFileExist(String filePath) {
        boolean result = false;

        // A null path makes new File throw; the catch turns that into "does not exist".
        try {
            File file = new File(filePath);
            result = file.exists();
        } catch (Exception e) {
            ManagedLog.w(LOG_TAG, "doesFileExist() Could not check if file exists, assuming it does not exist: "
                    + e.getMessage());
        }

        return result;
    }

    public static boolean doesRecordingExistIncludingSimilarFileTypes(String filePath) {
        // The possibly updated path is dropped; only the boolean reaches the caller.
        return doesRecordingExistIncludingSimilarFileTypes(new ReturnParameters.StringReturnParameter(filePath));
    }

    /**
     * Checks if the recording file (filePath) exists, without accepting files at other locations or with similar file types.
     * @param filePath The path to the recording file.
     * @return true: If the recording file (filePath) exists.
     */
    public static boolean doesRecordingFileExist(String filePath) {
        // Only the exact path counts here; an alternative is just logged.
        ReturnParameters.BooleanReturnParameter doSimilarFileTypeFound = new ReturnParameters.BooleanReturnParameter(false);
        ReturnParameters.StringReturnParameter alternativeFilename = new ReturnParameters.StringReturnParameter(filePath);
        if (!doesRecordingFileExist(filePath, doSimilarFileTypeFound, alternativeFilename)) {
            if (doSimilarFileTypeFound.isTrue()) {
                ManagedLog.d(LOG_TAG, "doesRecordingFileExist() File \"" + filePath + "\" does not exist (but found file "
                        + alternativeFilename.get() + ")");
            }
            return false;
        }
        return true;
    }

    /**
     * Checks if the recording file (filePath) exists.
     * If the original file was provided and does not exist, the file will be as well searched in other locations.
     * Various file extensions of the provided file will be checked as well.
     * If another file with similar file type is found, inAndOutFilename will be updated with its path.
     * It will no longer point to the input file path, but to the location of the new found file.
     * @param inAndOutFilename In/Out: The path to the recording file. Will be updated if a file with similar file type was found.
     * @return true: If the recording file (filePath) or a file that has a similar file type exists.
     */
    public static boolean doesRecordingExistIncludingSimilarFileTypes(ReturnParameters.StringReturnParameter inAndOutFilename) {
        String filePath = inAndOutFilename.get();

        ReturnParameters.BooleanReturnParameter doSimilarFileTypeFound = new ReturnParameters.BooleanReturnParameter(false);
        // True for the exact file or an alternative. inAndOutFilename changes only in the
        // alternative case.
        return (doesRecordingFileExist(filePath, doSimilarFileTypeFound, inAndOutFilename) || doSimilarFileTypeFound.get());
    }

    /**
     * Checks if the recording file (filePath) exists.
     * If the original file was provided and does not exist, the file will be as well searched in other locations.
     * Various file extensions of the provided file will be checked as well.
     * In case another file with similar file type is found, alternativeFilename will be updated with its path
     * and doSimilarFileTypeFound will be set to true.
     * @param filePath The path to the recording file.
     * @param doSimilarFileTypeFound Out: Will be set to true if a file with similar file type was found
     * @param alternativeFilename Out: Will contain the path to the alternative recording file, if one has been found.
     * @return true: If the recording file (filePath) exists.
     */
    public static boolean doesRecordingFileExist(String filePath, ReturnParameters.BooleanReturnParameter doSimilarFileTypeFound, ReturnParameters.StringReturnParameter alternativeFilename) {
        Objects.requireNonNull(doSimilarFileTypeFound);
        Objects.requireNonNull(alternativeFilename);
        // Reset first so a true left in a reused parameter from an earlier call is not reported
        // again.
        doSimilarFileTypeFound.setToFalse();

        if (!FileUtils.doesFileExist(filePath)) {
            ManagedLog.d(LOG_TAG, "doesRecordingFileExist() File \"" + filePath + "\" does not exist.");
            // File does not exist

            // Special case: paths in the legacy external storage folder are mapped to the
            //               record file directory in the internal storage and searched again.
            String oldPath     = getLegacyApplicationBaseDir().getAbsolutePath();
            if (filePath.startsWith(oldPath)) {
                // replaceFirst treats oldPath as a regular expression and the new path as a
                // replacement string, so '.', '$' or '\' in them are not literal.
                filePath = filePath.replaceFirst(oldPath, getRecordFileDir().getAbsolutePath());

                if (FileUtils.doesFileExist(filePath)) {
                    ManagedLog.d(LOG_TAG, "doesRecordingFileExist() Found file " + filePath + " instead");
                    // Found file at new location

                    // Set parameters and return
                    doSimilarFileTypeFound.setToTrue();
                    alternativeFilename.set(filePath);
                    // Returns false even though an alternative exists; callers must read
                    // doSimilarFileTypeFound and alternativeFilename.
                    return false;
                } else {
                    ManagedLog.d(LOG_TAG, "doesRecordingFileExist() File \"" + filePath + "\" does not exist.");
                }
            }

            // Check if there is a file with similar file type, when the extension is ".wav" (We now change this to ".ogg")
            final String wavFileExt = ".wav";
            // Uses the possibly remapped path, so a legacy ".wav" path can resolve to an ".ogg"
            // file in the record directory.
            if(filePath.endsWith(wavFileExt)) {
                final String oggFileExt = ".ogg";
                // replace() swaps every ".wav" in the path, not only the suffix: "/a.wav.d/x.wav"
                // becomes "/a.ogg.d/x.ogg".
                String oggFilePath = filePath.replace(wavFileExt, oggFileExt);
                if (FileUtils.doesFileExist(oggFilePath)) {
                    ManagedLog.d(LOG_TAG, "doesRecordingFileExist() Found file " + oggFilePath + " instead");
                    // Found file of similar type

                    // Set parameters and return
                    doSimilarFileTypeFound.setToTrue();
                    alternativeFilename.set(oggFilePath);
                    return false;
                } else {
                    ManagedLog.d(LOG_TAG, "doesRecordingFileExist() File \"" + oggFilePath + "\" does not exist.");
                }
            }

            // File does not exist
            return false;
        } else {
            // File does exist

            ManagedLog.d(LOG_TAG, "doesRecordingFileExist() Found file " + filePath);
            return true;
        }
    }

    public static Uri getShareUriForFile(Context context, String filePath) {
        return getShareUriForFile(context, new File(filePath));
    }

    /**
     * Generates a URI for the file that can be handled by other applications, to share the recording.
     * @param context The context.
     * @param file The file that should be shared.
     * @return The URI of the file that can be handled by other applications.
     */
    public static Uri getShareUriForFile(Context context, File file) {
        Uri result;

        try {
            // Throws IllegalArgumentException when no path configured for this authority covers
            // the file.
            result = FileProvider.getUriForFile(
                    context,
                    FILE_PROVIDER_AUTHORITIES,
                    file);
        }  catch (IllegalArgumentException e) {
            ManagedLog.d(LOG_TAG, "getUriForFile() File is not covered by file provider (%s)", file);
            // Uri.EMPTY stays the result if Uri.fromFile also fails, so this method never returns
            // null.
            result = Uri.EMPTY;

            try {
                // Fall back to a plain file Uri
                result = Uri.fromFile(file);
            } catch (Exception ex) {
                ManagedLog.w(LOG_TAG, "getUriForFile() Could not retrieve Uri for File " + file + ": " + ex.getMessage());
            }
        }
        return result;
    }

    /**
     * Deletes a file if it exists
     * @param file The file.
     */
    public static boolean deleteFileIfExists(String file) {
        // A null or empty path returns false without touching the file system. Exceptions are
        // reported as warnings, never thrown.
        if (!TextUtils.isEmpty(file)) {
            try {
                return deleteFileIfExists(new File(file));
            } catch (Exception e) {
                ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, LOG_TAG, e,
                        "deleteFile() Could not delete file: %s", file);
            }
        }

        return false;
    }

    public static boolean deleteFileIfExists(File file) {
        if (file.exists()) {
            ManagedLog.d(LOG_TAG, "deleteFileIfExists() filename: %s", file.getName());
            // False when the file is absent or the delete fails. This overload needs a non-null
            // File.
            return file.delete();
        }
        return false;
    }

    /**
     * Looks for all files that have the given file extension in the given folder.
     * Files are returned in no specific order.
     * @param sourceFolder      The folder where the files have to be searched.
     * @param fileExtension     The file extension that must be fulfilled in order to
     *                          retrieve the file.
     * @return A list of all files found in the folder that have the given file extension.
     */
    public static List<FileInfo> getAllFilesOfExtensionInFolder(String sourceFolder,
                                                                String fileExtension) {
        // Instantiate result
        ArrayList<FileInfo> result = new ArrayList<>();

        try {
            // Check file extension
            if (!fileExtension.startsWith(".")) {
                // An extension given without a dot, such as "wav", becomes ".wav".
                fileExtension = "." + fileExtension;
            }

            // Log
            ManagedLog.i(LOG_TAG, "getAllFilesOfExtensionInFolder() Retrieving all files of extension \""
                    + fileExtension + "\" in folder \"" + sourceFolder + "\"");

            // Check if the parent folder is a directory
            File parentFolder = new File(sourceFolder);
            if (!parentFolder.isDirectory()) {
                // No directory, exit
                ManagedLog.e(LOG_TAG, "getAllFilesOfExtensionInFolder() \"" + sourceFolder
                        + "\" is not a directory.");
                return result;
            }

            // Navigate all files in parent folder
            File[] allFiles = parentFolder.listFiles();
            // A null listing throws a NullPointerException. The outer catch turns it into a return
            // of the files collected so far.
            for (File child : allFiles) {
                // Check if filename ends with fileExtension or we want all files
                if (child.getName().endsWith(fileExtension)
                        || fileExtension.endsWith(".*")) {
                    // Add file
                    FileInfo fileInfo = new FileInfo(child.getName(), child.length());

                    // Debug
                    ManagedLog.i(LOG_TAG, "getAllFilesOfExtensionInFolder() Found file \""
                            + fileInfo.getName() + "\" with size " + fileInfo.getSizeInByte());

                    // Add to result
                    result.add(fileInfo);
                }
            }
        } catch (Exception e) {
            ManagedLog.w(LOG_TAG, "getAllFilesOfExtensionInFolder() Could not retrieve files: "
                    + e.getMessage());
        }

        // Exit
        return result;
    }

    /**
     * Deletes all files that have the given file extension in the given folder.
     * @param sourceFolder      The folder where the files have to be deleted.
     * @param fileExtension     The file extension that must be fulfilled in order to
     *                          delete the file.
     * @param excludeFilenames  The excluded files. This function will not delete the excluded
     *                          files.
     */
    public static void deleteAllFilesOfExtensionInFolder(String sourceFolder,
                                                         String fileExtension,
                                                         String[] excludeFilenames) {
        try {
            // Check file extension
            if (!fileExtension.startsWith(".")) {
                fileExtension = "." + fileExtension;
            }

            // Log
            ManagedLog.i(LOG_TAG, "deleteAllFilesOfExtensionInFolder() Deleting all files of extension \""
                    + fileExtension + "\" in folder \"" + sourceFolder + "\"");
            ManagedLog.i(LOG_TAG, "deleteAllFilesOfExtensionInFolder() Excluded files:");
            // A null excludeFilenames throws here; the outer catch logs it, and nothing is
            // deleted.
            for (String exclude : excludeFilenames) {
                ManagedLog.i(LOG_TAG, "deleteAllFilesOfExtensionInFolder() " + exclude);
            }

            // Check if the parent folder is a directory
            File parentFolder = new File(sourceFolder);
            if (!parentFolder.isDirectory()) {
                // No directory, exit
                ManagedLog.e(LOG_TAG, "deleteAllFilesOfExtensionInFolder() \"" + sourceFolder
                        + "\" is not a directory.");
                return;
            }

            // Navigate all files in parent folder
            File[] allFiles = parentFolder.listFiles();
            for (File child : allFiles) {
                // Check if filename ends with fileExtension or we want to delete all files
                if (child.getName().endsWith(fileExtension)
                        || fileExtension.endsWith(".*")) {
                    // Check for exclude
                    boolean deleteFile = true;
                    for (String exclude : excludeFilenames) {
                        // Exclusion is a suffix match: excluding "a.wav" also keeps "data.wav".
                        if (child.getName().endsWith(exclude)) {
                            // This file is excluded, do not delete
                            deleteFile = false;
                            break;
                        }
                    }

                    if (deleteFile) {
                        // Delete
                        ManagedLog.i(LOG_TAG, "deleteAllFilesOfExtensionInFolder() Deleting file \"" + child.getName() + "\"...");
                        // The delete result is ignored, and a non-empty directory is never
                        // removed.
                        child.delete();
                    } else {
                        // Do not delete File
                        ManagedLog.i(LOG_TAG, "deleteAllFilesOfExtensionInFolder() Excluded file \"" + child.getName() + "\" from deletion.");
                    }
                }
            }
        } catch (Exception e) {
            ManagedLog.w(LOG_TAG, "deleteAllFilesOfExtensionInFolder() Could not delete file: " + e.getMessage());
        }
    }

    /**
     * Returns the content of the provided file as byte array
     * @param file The file (it must exist) which buffer content to be returned.
     * @return The content of the file if the operation succeeded otherwise an empty buffer will be returned.
     */
    public static byte[] readFileIntoBuffer(File file) {
        InputStream is = null;
        // Stays empty on any failure, so an empty file and a failed read return the same result.
        byte[] buffer = new byte[0];
        try {
            is = new FileInputStream(file);
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
            int nRead;
            // read may fill less than the 1024-byte chunk, so only nRead bytes are copied.
            byte[] data = new byte[1024];
            while ((nRead = is.read(data)) != -1) {
                byteBuffer.write(data, 0, nRead);
            }
            buffer = byteBuffer.toByteArray();
        } catch (Exception e) {
            ManagedLog.w(LOG_TAG, "readFileIntoBuffer() Could not read file into buffer: " + e.getMessage());
        } finally {
            try {
                if (null != is) {
                    is.close();
                }
            } catch (IOException e) {
                ManagedLog.w(LOG_TAG, "readFileIntoBuffer() Could not close file stream: " + e.getMessage());
            }
        }
        return buffer;
    }

    /**
     * Name and size as seen when the folder was listed; later changes on disk are not reflected.
     */
    public static class FileInfo {
        final String name;
        final long sizeInByte;

        public FileInfo(String name, long sizeInByte) {
            this.name = name;
            this.sizeInByte = sizeInByte;
        }

        public String getName() {
            return name;
        }

        public long getSizeInByte() {
            return sizeInByte;
        }
    }

    public static class RecordFileFilter implements FileFilter {
        @Override
        public boolean accept(File file) {
            return FileUtils.isRecordingFile(file.getName());
        }
    }

    /**
     * The constructor is package-private, so only this package can create size filters.
     */
    public static class RecordFileSizeFilter implements FileFilter {
        private SipTypes.FileSizeLimit fileSizeLimit;

        RecordFileSizeFilter(SipTypes.FileSizeLimit fileSizeLimit) {
            this.fileSizeLimit = fileSizeLimit;
        }

        @Override
        public boolean accept(File file) {
            // Rejects everything under UNLIMITED, so listFiles with this filter returns an empty
            // array.
            if(fileSizeLimit == SipTypes.FileSizeLimit.UNLIMITED) {
                return false;
            }

            if(!FileUtils.isRecordingFile(file.getName())) {
                return false;
            }

            long currentFileSize = FileUtils.getFileSize(file);
            // Strictly greater: a single file of exactly the limit size is kept.
            return currentFileSize > fileSizeLimit.getFileSizeLimitationInBytes();
        }
    }

    public static class RecordFileAgeFilter implements FileFilter {
        private SipTypes.FileAgeLimit fileAgeLimit;

        public RecordFileAgeFilter(SipTypes.FileAgeLimit fileAgeLimit) {
            this.fileAgeLimit = fileAgeLimit;
        }

        @Override
        public boolean accept(File file) {
            if(fileAgeLimit == SipTypes.FileAgeLimit.UNLIMITED) {
                return false;
            }

            if(!FileUtils.isRecordingFile(file.getName())) {
                return false;
            }

            ManagedLog.d(LOG_TAG, "accept() filename : %s", file.getName());

            // Formatter used only for the log lines below, created per call.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.US);
            long currentDate = System.currentTimeMillis();
            long modifiedDate = file.lastModified();

            // A lastModified later than now gives a negative diff, so the file is never accepted.
            // lastModified returns 0 for a missing file, which gives a huge diff.
            long diff = currentDate - modifiedDate;

            ManagedLog.d(LOG_TAG, "accept() currentDate : %s", sdf.format(new Date(currentDate)));
            ManagedLog.d(LOG_TAG, "accept() modifiedDate : %s", sdf.format(new Date(modifiedDate)));
            // Divides by 86,400,000 ms per day. A diff of 129,600,000 ms logs as 1.50.
            ManagedLog.d(LOG_TAG, "accept() diffDays : %.2f", (float) diff / (1000 * 60 * 60 * 24));

            // A file exactly at the age limit is accepted for deletion.
            return diff >= fileAgeLimit.getAgeLimitationInMS();
        }
    }
}
