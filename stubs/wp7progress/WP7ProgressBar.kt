// Stands in for ir.alirezabdn.wp7progress.WP7ProgressBar (the library is not served): the project's
// own minimal replacement. Dots run left to right across the view while it is shown.
package ir.alirezabdn.wp7progress

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet

class WP7ProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    DotsProgressBar(context, attrs) {
    override val wantedWidth: Float get() = 60 * dotRadius
    override val wantedHeight: Float get() = 4 * dotRadius

    override fun drawDot(canvas: Canvas, position: Float) {
        canvas.drawCircle(dotRadius + position * (width - 2 * dotRadius), height / 2f, dotRadius, paint)
    }
}
