/*
 * The same crop-view helpers in another form. getAspectRatio rejects a present attribute that is
 * not positive, and returns null when the attribute is absent. The rotation property reads the
 * matrix's first column into a fresh array on each access and returns radians, which toDegrees can
 * convert. crop maps a rect of fractions onto pixel coordinates and copies that region into a new
 * bitmap. None of these keeps state between calls.
 */
package com.belverel.cropimageview

import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Matrix.MSCALE_X
import android.graphics.Matrix.MSKEW_Y
import android.graphics.RectF
import android.support.annotation.StyleableRes
import kotlin.math.acos
import kotlin.math.asin
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * The name is nullable. A null name is written into the exception message as the text "null".
 */
internal fun TypedArray.getAspectRatio(@StyleableRes id: Int, name: String?): Float? = if (hasValue(id)) {
    val aspectRatio = getFloat(id, -1f)
    // Zero is rejected as well, while an absent attribute yields null instead.
    if (aspectRatio <= 0) {
        throw IllegalArgumentException("$name must be a positive number.")
    }
    aspectRatio
} else {
    null
}

internal fun Float.toDegrees() = Math.toDegrees(this.toDouble()).toFloat()

/**
 * Example: setRotate(30f) then postScale(2f, 2f) gives a cosine of 1.732 / 2 and a positive sine,
 * so the result is π/6. Scale does not affect the angle.
 */
internal val Matrix.rotation: Float
    get() {
        val values = FloatArray(9)
        this.getValues(values)
        // Length of the first matrix column, so dividing by it leaves the angle's cosine and sine;
        // a zero scale yields NaN.
        val sx = sqrt((values[MSCALE_X] * values[MSCALE_X] + values[MSKEW_Y] * values[MSKEW_Y]).toDouble()).toFloat()

        val angleFromCos = acos((values[MSCALE_X] / sx).toDouble()).toFloat()
        val angleFromSin = asin((values[MSKEW_Y] / sx).toDouble()).toFloat()
        // A negative sine means the angle lies in the lower half, so it is mirrored into [0, 2π)
        return if (angleFromSin >= 0f) {
            angleFromCos
        } else {
            6.2831855f - angleFromCos
        }
    }

/**
 * Each edge is scaled on its own. createBitmap throws when the rounded region reaches outside this
 * bitmap, so rect values should stay within 0..1.
 */
internal fun Bitmap.crop(rect: RectF): Bitmap {
    val bitmapWidth = width
    val bitmapHeight = height
    val cropRectLeft = rect.left * bitmapWidth
    val cropRectTop = rect.top * bitmapHeight
    val cropRectRight = rect.right * bitmapWidth
    val cropRectBottom = rect.bottom * bitmapHeight
    // Rect coordinates are fractions of the bitmap size: on a 1000-px-wide bitmap, left 0.25 and
    // right 0.75 give x 250 and width 500.
    return Bitmap.createBitmap(this, cropRectLeft.roundToInt(), cropRectTop.roundToInt(), (cropRectRight - cropRectLeft).roundToInt(), (cropRectBottom - cropRectTop).roundToInt())
}
