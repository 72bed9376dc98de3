/*
 * Turns a captured camera frame, or an existing Bitmap, into a JPEG file for the current form item
 * and returns the file's path, or null on any failure. For raw bytes, prepareOptions reads only
 * the image bounds to choose a power-of-two sample size, and rotate then decodes with those
 * options and turns the image to match the device and screen orientation. saveBitmapToFile writes
 * quality-80 JPEG, and the caller's callbacks run only after the file is written. Errors are
 * logged and end in a null return, and an out-of-memory error also shows a Toast.
 */
package com.dalnenex.inkworks.form

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Point
import android.provider.MediaStore
import android.util.Log
import android.widget.Toast
import com.dalnenex.inkworks.CameraAppActivity
import com.dalnenex.inkworks.core.InkworksService
import com.dalnenex.inkworks.util.FileSystemAPI
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID

object PhotoSaver {
    const val TAG = "PhotoSaver"

    // 设备的方向，分为四个方向
    const val ORIENTATION_PORTRAIT_NORMAL = 1

    const val ORIENTATION_LANDSCAPE_NORMAL = 2

    const val ORIENTATION_PORTRAIT_INVERTED = 3

    const val ORIENTATION_LANDSCAPE_INVERTED = 4


    /**
     * Order matters here: the target file is obtained first, the image is decoded and rotated, the
     * file is written, and only then do the photo listener, the bitmap callback, the camera
     * reconnect and the optional gallery copy run, in that order.
     */
    @JvmStatic
    fun savePicture(
        data: ByteArray, orientation: Int,
        listener: CameraAppActivity.PhotoTakenListener?,
        context: Context,
        saveToGallery: Boolean,
        bitmapCallback: ((Bitmap) -> Unit)?,
        reconnectCamera: Runnable?
    ): String? {
        try {
            val uuid = UUID.randomUUID()
            // The file is named from a fresh UUID under the current list item's form id, and that
            // same UUID is passed to the listener; a null file ends the call before any decoding.
            val pictureFile = FileSystemAPI.getInstance().newFormPhoto(
                context,
                "" + InkworksService.getInstance().currentListItem.formId,
                uuid
            )
            if (pictureFile == null) {
                return null
            }

            val opts = prepareOptions(data)
            System.gc()
            val b = rotate(context, data, opts, orientation)
            saveBitmapToFile(b, pictureFile)

            listener?.photoTaken(uuid)
            bitmapCallback?.invoke(b)
            reconnectCamera?.run()
            if (saveToGallery) {
                saveToGallery(context, pictureFile)
            } else {
                Log.d(
                    CameraAppActivity::class.java.name,
                    "onPictureTaken - ! saveToGallery"
                )
            }

            return pictureFile.path
        } catch (oome: OutOfMemoryError) {
            logOutOfMemory(context, oome)
        } catch (e: Exception) {
            Log.e(TAG, "onPictureTaken - Exception: $e", e)
        }
        return null
    }

    /**
     * Saves an already decoded bitmap as it is, with no scaling or rotation; the file naming,
     * listener call and null-on-failure rules match the byte-array overload.
     */
    @JvmStatic
    fun savePicture(
        bitmap: Bitmap,
        listener: CameraAppActivity.PhotoTakenListener?,
        context: Context
    ): String? {
        try {
            val uuid = UUID.randomUUID()
            val pictureFile = FileSystemAPI.getInstance().newFormPhoto(
                context,
                "" + InkworksService.getInstance().currentListItem.formId,
                uuid
            )
            if (pictureFile == null) {
                return null
            }
            System.gc()
            saveBitmapToFile(bitmap, pictureFile)

            listener?.photoTaken(uuid)

            return pictureFile.path
        } catch (oome: OutOfMemoryError) {
            logOutOfMemory(context, oome)
        } catch (e: Exception) {
            Log.e(TAG, "onPictureTaken - Exception: $e", e)
        }
        return null
    }

    /**
     * Open and compress errors are rethrown after logging, so the savePicture callers turn them
     * into a null result; the stream is closed in every case.
     */
    @Throws(IOException::class)
    private fun saveBitmapToFile(bitmap: Bitmap, pictureFile: File) {
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(pictureFile)
            // Quality 80 JPEG. Open and compress failures are logged and passed on to the
            // caller.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos)
        } catch (e: FileNotFoundException) {
            Log.d(TAG, "File not found: " + e.message)
            throw e
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d(TAG, "Error: " + e.message)
            throw e
        } finally {
            fos?.close()
        }
    }

    /**
     * Reads only the header first (inJustDecodeBounds), then doubles the sample size while both
     * halved dimensions stay above 600 and 800. Example: a 4000x3000 image gives 1500 and 2000;
     * the scale goes 1 to 2 to 4, stopping because 1500/4 = 375 is not above 600, so the image
     * decodes at about 1000x750.
     */
    private fun prepareOptions(data: ByteArray): BitmapFactory.Options {
        val opts = BitmapFactory.Options()
        var scale = 1
        opts.inJustDecodeBounds = true
        BitmapFactory.decodeByteArray(data, 0, data.size, opts)
        var scaleW: Int
        var scaleH: Int
        if (opts.outHeight > 600 || opts.outWidth > 800) {
            scaleW = opts.outHeight / 2
            scaleH = opts.outWidth / 2
            while (scaleW / scale > 600 && scaleH / scale > 800) {
                scale *= 2
            }
        }
        opts.inSampleSize = scale
        // Reset so that the caller's decodeByteArray with these options returns real pixels
        // instead of bounds only.
        opts.inJustDecodeBounds = false
        return opts
    }

    /**
     * Copies the saved file into the system image store; a FileNotFoundException is only logged,
     * so savePicture still returns the path.
     */
    private fun saveToGallery(context: Context, pictureFile: File) {
        try {
            MediaStore.Images.Media.insertImage(
                context.contentResolver, pictureFile.path,
                pictureFile.name, "Inkwrx Photo"
            )
            Log.d(CameraAppActivity::class.java.name, "onPictureTaken - successfully saved image to gallery")
        } catch (e: FileNotFoundException) {
            Log.e(
                CameraAppActivity::class.java.name,
                "onPictureTaken - FileNotFoundException saving image to gallery: $e",
                e
            )
        }
    }

    /**
     * Decodes with the sampled options, then picks a rotation from the reported orientation and
     * whether the display is at least as wide as it is tall; a null display leaves the point at
     * 0x0, which counts as landscape.
     */
    private fun rotate(
        context: Context,
        data: ByteArray,
        opts: BitmapFactory.Options,
        orientation: Int
    ): Bitmap {
        var b = BitmapFactory.decodeByteArray(data, 0, data.size, opts)

        //调整PictureTaken时拍摄图片
        val display = context.display
        val point = Point()
        display?.getSize(point)
        val screenWidth = point.x
        val screenHeight = point.y
        Log.d(TAG, "onPictureTaken - screenWidth: $screenWidth")
        Log.d(TAG, "onPictureTaken - screenHeight: $screenHeight")
        var deg = 0
        val isLandscape = screenWidth >= screenHeight

        // Any orientation other than the four constants leaves deg at 0, so no rotation. Example:
        // ORIENTATION_PORTRAIT_NORMAL on a portrait screen gives 90, and on a landscape screen
        // gives 180.
        when (orientation) {
            ORIENTATION_PORTRAIT_NORMAL -> {
                Log.d(TAG, "onPictureTaken - ORIENTATION_PORTRAIT_NORMAL, 90")
                deg = if (isLandscape) 180 else 90
            }

            ORIENTATION_LANDSCAPE_NORMAL -> {
                Log.d(TAG, "onPictureTaken - ORIENTATION_LANDSCAPE_NORMAL, 0")
                deg = if (isLandscape) 0 else 90
            }

            ORIENTATION_PORTRAIT_INVERTED -> {
                Log.d(TAG, "onPictureTaken - ORIENTATION_PORTRAIT_INVERTED, 270")
                deg = if (isLandscape) 0 else 270
            }

            ORIENTATION_LANDSCAPE_INVERTED -> {
                Log.d(TAG, "onPictureTaken - ORIENTATION_LANDSCAPE_INVERTED, 180")
                deg = if (isLandscape) 180 else 270
            }
        }

        if (deg != 0) {
            val m = Matrix()
            m.postRotate(deg.toFloat())
            System.gc()
            // The full outWidth x outHeight region is used as the source, and filtering is on for
            // a smoother rotated result.
            b = Bitmap.createBitmap(b, 0, 0, opts.outWidth, opts.outHeight, m, true)
        }
        return b
    }

    /**
     * Logs the heap currently in use (total minus free) before telling the user to free memory.
     */
    private fun logOutOfMemory(context: Context, oome: OutOfMemoryError) {
        val usedMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()
        Log.d(TAG, "onPictureTaken - usedMemory(OutOfMemoryError): $usedMemory")
        Log.e(CameraAppActivity::class.java.name, "onPictureTaken - OutOfMemoryError saving image", oome)
        Toast.makeText(
            context,
            "OutOfMemoryError taking picture.\nPlease reduce memory usage and retry.\nIf this percists then your device does not have sufficient memory to use this feature",
            Toast.LENGTH_LONG
        ).show()
    }
}
