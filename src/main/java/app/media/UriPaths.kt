/*
 * Converts content and file Uris into filesystem path strings where the platform still exposes
 * one. getPath checks whether the Uri is a document Uri and then dispatches on its provider
 * authority. External storage ids are rebuilt into paths directly, download and media ids are
 * looked up through getDataColumn's query of the _data column, and file Uris go to
 * getPathFromFileUri. From API 29 the download-document and plain content branches return null
 * without querying. Lookup failures are printed and become null rather than being thrown.
 */
package app.media

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import java.io.File
import java.util.regex.Pattern

object UriPaths {
    /**
     * Returns the first row's _data value for the given Uri and selection, or null when the cursor
     * is empty or any exception occurs; a null uri fails at the !! inside the try and so also
     * gives null.
     */
    fun getDataColumn(
        context: Context,
        uri: Uri?,
        selection: String?,
        selectionArgs: Array<String>?
    ): String? {

        var cursor: Cursor? = null
        val column = "_data"
        val projection = arrayOf(column)

        try {
            cursor = context.contentResolver.query(
                uri!!,
                projection,
                selection,
                selectionArgs,
                null
            )
            // Only the first matching row is read; any later rows are ignored.
            if (null != cursor && cursor.moveToFirst()) {
                val columnIndex = cursor.getColumnIndexOrThrow(column)
                val path = cursor.getString(columnIndex)
                cursor.close()
                return path
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }

        return null
    }

    fun getPath(context: Context, uri: Uri): String? {
        val isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT

        // DocumentProvider
        if (isKitKat && DocumentsContract.isDocumentUri(context, uri)) {

            // ExternalStorageProvider
            when (uri.authority) {
                "com.android.externalstorage.documents" -> {
                    // An id such as "primary:DCIM/a.jpg" splits into "primary" and "DCIM/a.jpg",
                    // giving the external storage root plus "/DCIM/a.jpg"; any other volume yields
                    // null.
                    val docId = DocumentsContract.getDocumentId(uri)
                    val split = docId.split(":".toRegex())
                        .dropLastWhile { it.isEmpty() }.toTypedArray()
                    val type = split[0]
                    return if ("primary".equals(type, ignoreCase = true))
                        Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                    else
                        null
                }
                "com.android.providers.downloads.documents" -> {
                    // From API 29, download documents are not resolved to a path at all.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                        //noinspection UnnecessaryReturnStatement
                        return null
                    }
                    else {
                        var id = DocumentsContract.getDocumentId(uri)
                        // The pattern accepts an optional sign, digits and an optional decimal
                        // point, so "42" passes, and an id that fails it is treated as a prefix, a
                        // colon and a remainder.
                        val pattern = Pattern.compile("[-+]?\\d*\\.?\\d+")
                        val matcher = pattern.matcher(id)
                        if (!matcher.matches()) {
                            // For "prefix:/storage/x.pdf" the part after the first colon is an
                            // absolute path and is returned only if that file exists; for
                            // "prefix:42" the numeric part replaces the id.
                            val idPart = id.split(":")[1]
                            if (idPart.startsWith("/")) {
                                return if (!File(idPart).exists()) {
                                    null
                                } else
                                    idPart
                            }
                            val partPattern = Pattern.compile("[-+]?\\d*\\.?\\d+")
                            val partMatcher = partPattern.matcher(idPart)
                            if (partMatcher.matches()) {
                                id = idPart
                            }
                        }
                        val contentUriPrefixesToTry = arrayOf(
                            "content://downloads/public_downloads",
                            "content://downloads/my_downloads",
                            "content://downloads/all_downloads"
                        )
                        var path: String? = null
                        for (contentUriPrefix in contentUriPrefixesToTry) {
                            val idPattern = Pattern.compile("[-+]?\\d*\\.?\\d+")
                            val idMatcher = idPattern.matcher(id)
                            // A non-numeric id skips every prefix and leaves path null for the
                            // fallback below.
                            if (idMatcher.matches()) {
                                val contentUri = Uri.parse(contentUriPrefix)
                                val ctUri =
                                    ContentUris.withAppendedId(contentUri, java.lang.Long.parseLong(id))
                                path = getDataColumn(context, ctUri, null, null)
                                if (path != null)
                                    break
                            }
                        }
                        // Fallback: read the document's display name and look for a file of that
                        // name directly in the public Downloads folder.
                        if (path == null) {
                            val uriString = uri.toString()
                            if (uriString.contains("providers.downloads")) {
                                // A failed query leaves the path unresolved
                                val c = try {
                                    context.contentResolver.query(uri, null, null, null, null)
                                } catch (e: Exception) {
                                    null
                                }
                                var displayName: String? = null
                                if (c != null) {
                                    try {
                                        val nameIndex = c.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                                        // If the cursor has no row or no name column, the failing
                                        // call throws, the exception is printed and displayName
                                        // stays null.
                                        c.moveToFirst()
                                        displayName = c.getString(nameIndex)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    } finally {
                                        c.close()
                                    }

                                }
                                val fileName = displayName
                                val folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                                if (fileName != null) {
                                    val file = File(folder, fileName)
                                    if (file.exists()) {
                                        path = file.absolutePath
                                    }
                                }
                            }

                        }
                        // When nothing resolves, the Uri's own string is returned instead of null,
                        // unlike the other branches.
                        return path ?: uri.toString()
                    }
                }

                "com.android.providers.media.documents" -> {
                    // An id such as "image:17" selects the image collection and queries it with
                    // _id = 17; any type other than image, video or audio leaves contentUri null,
                    // which getDataColumn turns into null.
                    val docId = DocumentsContract.getDocumentId(uri)
                    val split = docId.split(":".toRegex())
                        .dropLastWhile { it.isEmpty() }.toTypedArray()
                    val type = split[0]

                    var contentUri: Uri? = null
                    when (type) {
                        "image" -> contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        "video" -> contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        "audio" -> contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    }

                    val selection = "_id=?"
                    val selectionArgs = arrayOf<String>(split[1])

                    return getDataColumn(context, contentUri, selection, selectionArgs)
                }
                else -> if ("file".equals(uri.scheme, true)) {
                    return getPathFromFileUri(uri)
                }
            }
        }
        else if ("content".equals(uri.scheme, true)) {

            // Non-document content Uris are queried directly for _data only up to API 28.
            return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                //noinspection UnnecessaryReturnStatement
                null
            } else
                getDataColumn(context, uri, null, null)
        }
        else if ("file".equals(
                uri.scheme,
                true
            )
        ) {
            return getPathFromFileUri(uri)
        }
        return null
    }

    /**
     * A Uri string containing "%" returns the encoded path with its escapes kept, such as
     * "/a%20b.png"; otherwise the decoded path is returned.
     */
    fun getPathFromFileUri(uri: Uri): String? {
        val uriString = uri.toString()
        return if (uriString.contains("%"))
            uri.encodedPath
        else
            uri.path
    }
}
