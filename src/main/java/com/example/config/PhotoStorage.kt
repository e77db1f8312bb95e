/*
 * Static file helpers for photos. They build a timestamped JPEG path under a camera directory,
 * copy a content Uri into a new file, find or register a file in MediaStore's external images
 * table, sum the size of a file tree, and take the path part of a URL. The camera directory is
 * looked up once through DirectoryUtils and kept in savePath. The other helpers catch their own
 * failures and return null, zero or the input, while copyUriToFile can throw FileNotFoundException
 * when either stream cannot be opened.
 */
package com.example.config

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date

class PhotoStorage {
    companion object {
        fun createImageFile(folderName: String): File? {
            return try {
                // Create an image file name
                if (savePath == null) savePath = DirectoryUtils.getDirectory("Camera")
                // folderName is appended to savePath with no separator in between, so callers must
                // supply any leading separator themselves.
                val storageDir = File(savePath + folderName)
                if (!storageDir.exists()) storageDir.mkdirs()
                // The name is IMG_ plus a yyyyMMdd_HHmmss stamp, so two calls within the same
                // second return the same path. Only the directory is created here, not the file.
                val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
                val imageFileName = "IMG_$timeStamp.jpg"
                File(storageDir.absolutePath + File.separator + imageFileName)
            } catch (ex: Exception) {
                ex.printStackTrace()
                null
            }
        }

        @Throws(FileNotFoundException::class)
        fun copyUriToFile(context: Context, uri: Uri): String {
            val path =
                DirectoryUtils.getDirectory("IMAGESRC") + File.separator
            val filePath = path + "im" + System.currentTimeMillis() + ".bat"

            // If the resolver gives a null stream, the output file is still created and left
            // empty, and its path is still returned.
            val inputStream: InputStream? = context.contentResolver?.openInputStream(uri)
            // If the output file cannot be opened, the input stream is closed before the exception
            // is rethrown.
            val fileOutputStream = try {
                FileOutputStream(filePath)
            } catch (e: FileNotFoundException) {
                inputStream?.close()
                throw e
            }
            try {
                val buffer = ByteArray(1024)
                var byteCount: Int
                if (inputStream != null) while (true) {
                    byteCount = inputStream.read(buffer)
                    if (byteCount == -1) break
                    fileOutputStream.write(buffer, 0, byteCount)
                }
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                try {
                    inputStream?.close()
                    fileOutputStream.close()
                } catch (e: Exception) {
                }
            }
            return filePath
        }

        fun getImageUri(context: Context, videoFile: File): Uri? {
            try {
                val filePath = videoFile.absolutePath
                // The existing MediaStore row is found by matching its DATA column against the
                // file's absolute path.
                val cursor = context.contentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media._ID),
                    MediaStore.Images.Media.DATA + "=? ", arrayOf(filePath), null
                )
                return try {
                    if (cursor != null && cursor.moveToFirst()) {
                    val id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID))
                    val baseUri = Uri.parse("content://media/external/images/media")
                    Uri.withAppendedPath(baseUri, "" + id)
                } else {
                    // With no matching row, an existing file is inserted with only its path, and
                    // the Uri from the insert is returned. A missing file, or any exception, gives
                    // null.
                    if (videoFile.exists()) {
                        val values = ContentValues()
                        values.put(MediaStore.Images.Media.DATA, filePath)
                        context.contentResolver.insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values
                        )
                    } else {
                        null
                    }
                }
                } finally {
                    cursor?.close()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        fun getFolderSize(path: String): Long {
            return if (TextUtils.isEmpty(path)) {
                0
            } else {
                val file = File(path)
                if (!file.exists()) {
                    0
                } else {
                    // A directory's own length is counted, then each child is added recursively.
                    // An empty or missing path gives 0.
                    var size = file.length()
                    if (file.isDirectory) {
                        val files = file.listFiles()
                        if (files != null) {
                            for (f in files) {
                                try {
                                    size += getFolderSize(f.absolutePath)
                                } catch (e: StackOverflowError) {
                                    e.printStackTrace()
                                    return 0
                                } catch (e: OutOfMemoryError) {
                                    e.printStackTrace()
                                    return 0
                                }
                            }
                        }
                    }
                    size
                }
            }
        }

        fun getUrlPath(url: String?): String? {
            try {
                // A URL with path /a/b.jpg and query x=1 gives "/a/b.jpg". Input that cannot be
                // parsed, including null, is returned unchanged.
                val url1 = URL(url)
                return url1.path
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            return url
        }

        /**
         * Cached camera directory, set on the first createImageFile call and not reset afterwards.
         */
        private var savePath: String? = null
    }
}
