/*
 * Exposes recording files to other apps through content URIs under an authority built from the
 * application package name. The companion builds these URIs, and the Path enum's UriMatcher
 * resolves them back to an entry. getRequestedFile then checks that the last segment is a single
 * file name inside the recording directory. Only openFile and delete act on files; query, insert
 * and update always throw, and getType maps the URI's extension to a MIME type.
 */
package com.allaza.agephonelibrary.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.webkit.MimeTypeMap
import com.allaza.AGEphone.ApplicationBase
import com.allaza.AGEphone.Helper.FileUtils
import com.allaza.AGEphone.Helper.ManagedLog
import java.io.File
import java.io.FileNotFoundException

class SharedFileProvider: ContentProvider() {
    companion object {
        private const val LOG_TAG = "SharedFileProvider"
        /**
         * The URI builders and the matcher both use this value, so they always agree.
         */
        internal val AUTHORITY = ApplicationBase.getApplicationPackageName() + ".provider.sharedfile"

        /**
         * Keeps only the file name and drops the directory, so "/a/b/rec1.wav" becomes
         * ".../recording_file/rec1.wav".
         */
        fun getRecordingFileUri(path: String) = getRecordingFileUri(File(path))
        fun getRecordingFileUri(file: File): Uri {
            return Uri.parse("content://" + AUTHORITY + "/recording_file/" + file.name)
        }
    }

    /**
     * Each entry pairs a matcher pattern with a code and resolves a name to a file; codes must
     * differ for match to pick the right entry.
     */
    internal enum class Path(val path: String, val code: Int) {
        RECORDING_FILE("recording_file/*", 1) {
            override fun getFile(fileName: String) = File(FileUtils.getRecordFileDir(), fileName)
        };

        abstract fun getFile(fileName: String): File

        companion object {
            /**
             * Built on the first match rather than at class load.
             */
            private val matcher by lazy {
                UriMatcher(UriMatcher.NO_MATCH).also { matcher ->
                    values().forEach { path ->
                        matcher.addURI(AUTHORITY, path.path, path.code)
                    }
                }
            }

            /**
             * Matches uri to a Path
             * @return Path or null if no match
             */
            fun match(uri: Uri): Path? {
                // Unknown URIs yield NO_MATCH (-1), which no entry uses, so find returns null.
                val code = matcher.match(uri)

                return values().find { code == it.code }.also {
                    if (it == null)
                        ManagedLog.w(LOG_TAG, "Unsupported Uri(${uri})")
                }
            }
        }
    }

    /**
     * There is nothing to initialize; returning true reports a successful start.
     */
    override fun onCreate(): Boolean {
        return true
    }

    override fun getType(uri: Uri): String? {
        // The extension comes from the URL string, so ".../rec1.wav" gives "wav"; an unknown
        // extension gives a null type.
        val extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
        return if (extension == null) {
            null
        } else {
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        }
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?,
    ): Cursor? {
        throw UnsupportedOperationException("No external queries")
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        throw UnsupportedOperationException("No external inserts")
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?,
    ): Int {
        throw UnsupportedOperationException("No external updates")
    }

    /**
     * Returns 1 only when the file existed and was removed, and 0 for unmatched URIs, rejected
     * names or missing files.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        Path.match(uri)?.let { path ->
            val file = getRequestedFile(path, uri) ?: return 0
            return if (FileUtils.deleteFileIfExists(file)) 1 else 0
        }

        return 0
    }

    @Throws(FileNotFoundException::class)
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? {
        Path.match(uri)?.let { path ->
            val file = getRequestedFile(path, uri) ?: throw FileNotFoundException("Invalid file name: $uri")
            return ParcelFileDescriptor.open(file, modeStringToModeBits(mode))
        }

        return null
    }

    private fun getRequestedFile(path: Path, uri: Uri): File? {
        val fileName = uri.lastPathSegment ?: return null
        // Rejects empty, current-directory and parent-directory names.
        if (fileName.isEmpty() || fileName == "." || fileName == "..") return null
        val file = path.getFile(fileName)
        // A name containing a separator, such as "sub/x.wav", gives File.name "x.wav", which
        // differs from the segment, so it is rejected.
        return if (file.name == fileName) file else null
    }

    /**
     * Maps the mode strings to ParcelFileDescriptor flags: every write mode creates a missing
     * file, "w" and "wt" truncate, "wa" appends, and any other string throws.
     */
    private fun modeStringToModeBits(mode: String): Int {
        return when (mode) {
            "r" -> ParcelFileDescriptor.MODE_READ_ONLY
            "w", "wt" -> ParcelFileDescriptor.MODE_WRITE_ONLY or ParcelFileDescriptor.MODE_CREATE or ParcelFileDescriptor.MODE_TRUNCATE
            "wa" -> ParcelFileDescriptor.MODE_WRITE_ONLY or ParcelFileDescriptor.MODE_CREATE or ParcelFileDescriptor.MODE_APPEND
            "rw" -> ParcelFileDescriptor.MODE_READ_WRITE or ParcelFileDescriptor.MODE_CREATE
            "rwt" -> ParcelFileDescriptor.MODE_READ_WRITE or ParcelFileDescriptor.MODE_CREATE or ParcelFileDescriptor.MODE_TRUNCATE
            else -> throw IllegalArgumentException("Invalid mode: $mode")
        }
    }
}
