/*
 * Creates temporary files in the app's external files area, saves bitmaps to the device media
 * store, and looks up a file path for a content URI. createEmptyFile and getRealPathFromURI return
 * null or an empty string rather than throwing for the failure cases they handle.
 */
package com.dalnenex.inkworks.util

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.util.Date

object FileUtils {
    private const val DEFAULT_QUALITY = 80

    /**
     * The filename is the temp-file prefix and format its suffix; a null directory means the root
     * of the app's external files directory, and an IOException yields null.
     */
    fun createEmptyFile(context: Context, filename: String, format: String,
                         directory: String? = null): File? = try {
        File.createTempFile(filename, format, context.getExternalFilesDir(directory))
    } catch (e: IOException) {
        null
    }

    fun getImageURI(context: Context, image: Bitmap): Uri {
        val bytes = ByteArrayOutputStream()
        image.compress(Bitmap.CompressFormat.PNG, DEFAULT_QUALITY, bytes)
        // The image is saved with the current time in milliseconds as its title.
        val path = MediaStore.Images.Media.insertImage(
                context.contentResolver, image, getDefaultFileName(), null
        )
        return Uri.parse(path)
    }

    /**
     * Returns an empty string when the URI is null, the query gives no cursor or no rows, or the
     * DATA column is absent or null.
     */
    fun getRealPathFromURI(context: Context, uri: Uri?): String {
        context.contentResolver?.let { contentResolver ->
            uri ?: return ""
            val cursor = contentResolver.query(uri, null, null, null, null)
            cursor?.let {
                val index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
                val realPath = if (cursor.moveToFirst() && index >= 0) cursor.getString(index) ?: "" else ""
                cursor.close()
                return realPath
            }
        }
        return ""
    }

    private fun getDefaultFileName(): String = Date().time.toString()
}
