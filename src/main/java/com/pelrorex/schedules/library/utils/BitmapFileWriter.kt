/*
 * Writes a bitmap as a PNG into a new temp file under the app's external cache directory. It
 * returns that file, or null if compressing or writing throws.
 */
package com.pelrorex.schedules.library.utils

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import java.io.File
import java.io.FileOutputStream

object BitmapFileWriter {

    fun saveBitmapToFile(fileName:String, bitmap:Bitmap, context: Context):File? {
        val outputFile = File.createTempFile(fileName, ".png", context.externalCacheDir)
        var fos:FileOutputStream?= null
        try {
            fos = FileOutputStream(outputFile)
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
            return outputFile
        } catch (e:Exception) {
            Log.e("FileUtil", "writeFile", e)
        } finally {
            // Closing in finally releases the stream on both the success return and the failure
            // path.
            fos?.close()
        }
        return null
    }
}
