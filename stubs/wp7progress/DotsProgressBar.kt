// Stands in for the ir.alirezabdn.wp7progress library, which is not served: the project's own
// minimal replacement. Shared base of WP7ProgressBar and WP10ProgressBar: a row of dots that run
// from showProgressBar(), which shows the bar, until hideProgressBar(), which stops and hides it.
package ir.alirezabdn.wp7progress

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View

abstract class DotsProgressBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    protected val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    protected val dotRadius = 3 * resources.displayMetrics.density
    private var running = false

    init {
        val a = context.obtainStyledAttributes(intArrayOf(android.R.attr.colorAccent))
        paint.color = a.getColor(0, Color.DKGRAY)
        a.recycle()
    }

    fun showProgressBar() {
        running = true
        visibility = VISIBLE
        invalidate()
    }

    fun hideProgressBar() {
        running = false
        visibility = GONE
    }

    protected abstract val wantedWidth: Float
    protected abstract val wantedHeight: Float

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            resolveSize(wantedWidth.toInt(), widthMeasureSpec),
            resolveSize(wantedHeight.toInt(), heightMeasureSpec)
        )
    }

    // A bar starts stopped: the dots run only between showProgressBar() and hideProgressBar().
    override fun onDraw(canvas: Canvas) {
        if (!running) return
        val now = SystemClock.uptimeMillis()
        for (i in 0 until DOTS) {
            val p = ((now - i * DELAY) % PERIOD + PERIOD) % PERIOD / TRAVEL.toFloat()
            if (p <= 1f) {
                val u = 2 * p - 1
                drawDot(canvas, (u * u * u + 1) / 2) // fast at the ends, slow in the middle
            }
        }
        postInvalidateOnAnimation()
    }

    /** Draws one dot at [position] along its path, 0 = start, 1 = end. */
    protected abstract fun drawDot(canvas: Canvas, position: Float)

    private companion object {
        const val DOTS = 5
        const val DELAY = 150L
        const val TRAVEL = 1800L
        const val PERIOD = 2600L
    }
}
