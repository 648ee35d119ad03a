// Stands in for ir.alirezabdn.wp7progress.WP10ProgressBar (the library is not served): the project's
// own minimal replacement. Dots run once round a circle while the view is shown.
package ir.alirezabdn.wp7progress

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet

class WP10ProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    DotsProgressBar(context, attrs) {
    override val wantedWidth: Float get() = 16 * dotRadius
    override val wantedHeight: Float get() = 16 * dotRadius

    override fun drawDot(canvas: Canvas, position: Float) {
        val ring = minOf(width, height) / 2f - dotRadius
        val angle = Math.toRadians(90.0 + 360.0 * position)
        canvas.drawCircle(
            width / 2f + ring * Math.cos(angle).toFloat(),
            height / 2f + ring * Math.sin(angle).toFloat(),
            dotRadius, paint
        )
    }
}
