package com.pelrorex.schedules.library.utils

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import com.pelrorex.scores.football.schedule.buffalo.bills.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

// A plain Application until SportsApp, the manifest's application class, is in the build.
@Config(application = Application::class)
@RunWith(RobolectricTestRunner::class)
class BitmapFileWriterTest {

    @Test
    fun savesTheShareImageAsPngInTheExternalCache() {
        val context = RuntimeEnvironment.getApplication()
        // The app's own resource apk is loaded.
        assertEquals("Buffalo Football Schedule", context.getString(R.string.app_name))

        val bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        val file = BitmapFileWriter.saveBitmapToFile("game", bitmap, context)!!

        assertEquals(context.externalCacheDir, file.parentFile)
        assertTrue(file.name.startsWith("game") && file.name.endsWith(".png"))
        val read = BitmapFactory.decodeFile(file.path)
        assertEquals(4, read.width)
        assertEquals(Color.RED, read.getPixel(1, 1))
    }
}
