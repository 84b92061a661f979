/*
 * Robolectric tests for the second helper set. They cover attribute validation against the
 * application theme, radian conversion, the angle of a rotated and scaled matrix, and a fractional
 * crop checked by its size and by a marker pixel.
 */
package com.belverel.cropimageview

import android.R.attr.disabledAlpha
import android.R.attr.maxAspectRatio
import android.R.attr.windowFullscreen
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.RectF
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CropImageViewTest {
    @Test
    fun positiveFloat() {
        // The theme holds a positive disabledAlpha, a false (0) windowFullscreen and no maxAspectRatio.
        val attrs = RuntimeEnvironment.getApplication().theme
                .obtainStyledAttributes(intArrayOf(disabledAlpha, windowFullscreen, maxAspectRatio))
        // A present positive value is returned as is.
        assertEquals(attrs.getFloat(0, 0f), attrs.getAspectRatio(0, "alpha"))
        assertNull(attrs.getAspectRatio(2, "ratio"))
        // The false windowFullscreen reads as zero, so the call throws with the given name.
        val error = runCatching { attrs.getAspectRatio(1, "fullscreen") }.exceptionOrNull()
        assertEquals("fullscreen must be a positive number.", error?.message)
    }

    @Test
    fun degrees() = assertEquals(180f, Math.PI.toFloat().toDegrees(), 1e-4f)

    @Test
    fun rotation() {
        val matrix = Matrix().apply { setRotate(30f); postScale(2f, 2f) }
        // The postScale of 2 must not change the angle.
        assertEquals(30f, matrix.rotation.toDegrees(), 1e-3f)
        // setRotate resets the matrix. The negative sine sends −30° to 330°.
        matrix.setRotate(-30f)
        assertEquals(330f, matrix.rotation.toDegrees(), 1e-3f)
    }

    @Test
    fun crop() {
        // The crop begins at (100, 50) with size 180×50. The red pixel at (150, 60) ends up at
        // (50, 10).
        val bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).apply { setPixel(150, 60, Color.RED) }
        val cropped = bitmap.crop(RectF(0.25f, 0.25f, 0.7f, 0.5f))
        assertEquals(listOf(180, 50), listOf(cropped.width, cropped.height))
        assertEquals(Color.RED, cropped.getPixel(50, 10))
    }
}
