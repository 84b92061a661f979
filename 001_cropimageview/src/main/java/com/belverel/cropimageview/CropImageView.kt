/*
 * Extension helpers for an image crop view. They read a strictly positive float attribute from a
 * TypedArray, convert radians to degrees, recover the rotation angle and uniform scale from a
 * Matrix, and cut a sub-bitmap out of a rect given in fractions. The helpers share no state. The
 * two Matrix readers only look at the first column, MSCALE_X and MSKEW_Y, and each copies the nine
 * values into a caller-supplied or fresh array.
 */
package com.belverel.cropimageview

import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.RectF
import android.support.annotation.StyleableRes
import kotlin.math.roundToInt

/**
 * The name is used only in the exception message. The -1 default is not returned, because hasValue
 * is checked first.
 */
internal fun TypedArray.getPositiveFloat(
        @StyleableRes id: Int,
        name: String
) = if (hasValue(id)) {
    // A value of zero or below throws. An absent attribute yields null instead.
    getFloat(id, -1f).takeUnless { it <= 0f }
            ?: throw IllegalArgumentException("$name must be a positive number.")
} else {
    null
}

internal fun Float.toDegrees() = Math.toDegrees(toDouble()).toFloat()

/**
 * Returns radians in [0, 2π). For setRotate(-30f) the sine is negative, so the result is 2π − π/6
 * ≈ 5.76 rad, which is 330°.
 */
internal fun Matrix.getRotation(values: FloatArray = FloatArray(9)): Float {
    getValues(values)
    val scaleX = values[Matrix.MSCALE_X]
    val skewY = values[Matrix.MSKEW_Y]
    // This is the length of the first column. Dividing by it gives the cosine and sine, and it
    // returns NaN when both entries are zero.
    val scale = Math.sqrt((scaleX * scaleX + skewY * skewY).toDouble()).toFloat()
    val cosTheta = scaleX / scale
    val sinTheta = skewY / scale
    // 6.2831855f is 2π: angles with a negative sine are mapped into [π, 2π)
    return if (Math.asin(sinTheta.toDouble()).toFloat() >= 0f) Math.acos(cosTheta.toDouble()).toFloat() else 6.2831855f - Math.acos(cosTheta.toDouble()).toFloat()
}

/**
 * For setRotate(30f) then postScale(2f, 2f), scaleX ≈ 1.732 and skewY = 1, so the result is √4 =
 * 2.
 */
internal fun Matrix.getScale(values: FloatArray = FloatArray(9)): Float {
    getValues(values)
    val scaleX = values[Matrix.MSCALE_X]
    val skewY = values[Matrix.MSKEW_Y]

    return Math.sqrt(
            (scaleX * scaleX + skewY * skewY).toDouble()
    ).toFloat()
}

/**
 * Rect edges are fractions of the bitmap size. For example, left 0.25 on a 400 px wide bitmap
 * gives x = 100.
 */
internal fun Bitmap.crop(rect: RectF): Bitmap = with(rect) {
    val width = this@crop.width
    val height = this@crop.height
    val cropLeft = left * width
    val cropTop = top * height
    val cropRight = right * width
    val cropBottom = bottom * height

    // The size is rounded from the unrounded difference of the edges. For 0.25..0.7 on 400 px,
    // that gives x 100 and width 180.
    Bitmap.createBitmap(
            this@crop,
            cropLeft.roundToInt(),
            cropTop.roundToInt(),
            (cropRight - cropLeft).roundToInt(),
            (cropBottom - cropTop).roundToInt()
    )
}
