/*
 * Turns a content, file or document Uri into a filesystem path string, or returns null when no
 * path can be found. resolvePath picks a branch by the Uri's authority or scheme. The
 * provider-backed branches end in getDataColumn, which reads the _data column through the
 * ContentResolver. The three is*Document helpers only compare the Uri authority with fixed
 * provider names.
 */
package app.util2

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore

object FilePathResolver {
    fun resolvePath(context: Context, uri: Uri): String? {
        // Below API 19 the document check is skipped, so every Uri goes straight to the scheme
        // checks.
        val needToCheckUri = Build.VERSION.SDK_INT >= 19
        var selection: String?
        var selectionArgs: Array<String>?
        // Document URIs only exist from KITKAT (API 19) on
        if (needToCheckUri && DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {
                val docId = DocumentsContract.getDocumentId(uri)
                // The id has the form volume:relative path, so primary:DCIM/a.jpg yields the
                // external storage root plus /DCIM/a.jpg. Any volume other than primary falls
                // through to the final null.
                val split = docId.split(":")
                val type = split.get(0)
                if ("primary".equals(type, ignoreCase = true)) {
                    return Environment.getExternalStorageDirectory().toString() + "/" + split.get(1)
                }
            } else if (isDownloadsDocument(uri)) {
                val id = DocumentsContract.getDocumentId(uri)
                val contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), id.toLongOrNull() ?: return null)
                return FilePathResolver.getDataColumn(context, contentUri, null, null)
            } else if (FilePathResolver.isMediaDocument(uri)) {
                val docId = DocumentsContract.getDocumentId(uri)
                val split = docId.split(":")
                val type = split.get(0)
                // Stays null for types other than image, video or audio, which then return null.
                var contentUri: Uri? = null
                if ("image" == type) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                } else if ("video" == type) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                } else if ("audio" == type) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                }
                // The part after the colon selects the MediaStore row, so image:42 queries the
                // images table with _id = 42.
                selection = "_id=?"
                selectionArgs = arrayOf(split.get(1))
                return FilePathResolver.getDataColumn(context, contentUri ?: return null, selection, selectionArgs)
            }
        } else if ("content".equals(uri.scheme, ignoreCase = true)) {
            return FilePathResolver.getDataColumn(context, uri, null, null)
        } else if ("file".equals(uri.scheme, ignoreCase = true)) {
            return uri.path
        }
        return null
    }

    fun isExternalStorageDocument(uri: Uri): Boolean {
        return "com.android.externalstorage.documents" == uri.authority
    }

    fun isMediaDocument(uri: Uri): Boolean {
        return "com.android.providers.media.documents" == uri.authority
    }

    fun getDataColumn(context: Context, uri: Uri, selection: String?,
                      selectionArgs: Array<String>?): String? {
        // Returns the _data value of the first row, or null when the query gives no cursor or no
        // rows. The finally block closes the cursor on every exit, including a thrown exception.
        var cursor: Cursor? = null
        val column = "_data"
        val projection = arrayOf(column)
        try {
            cursor = context.contentResolver.query(uri, projection, selection, selectionArgs, null)
            if (cursor != null && cursor.moveToFirst()) {
                val column_index = cursor.getColumnIndexOrThrow(column)
                return cursor.getString(column_index)
            }
        } finally {
            cursor?.close()
        }
        return null
    }

    fun isDownloadsDocument(uri: Uri): Boolean {
        return "com.android.providers.downloads.documents" == uri.authority
    }
}
