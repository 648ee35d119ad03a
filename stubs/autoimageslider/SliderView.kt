// Stands in for com.smarteist.autoimageslider.SliderView (the library is not served): the project's
// own minimal replacement. A ViewPager of the SliderViewAdapter's pages, a row of indicator dots at
// the bottom, and an auto cycle that turns the page every scrollTimeInSec seconds.
package com.smarteist.autoimageslider

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

class SliderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    companion object {
        const val AUTO_CYCLE_DIRECTION_BACK_AND_FORTH = 2
    }

    var scrollTimeInSec = 2

    private var sliderAdapter: SliderViewAdapter<*>? = null
    private var autoCycleDirection = 0
    private var step = 1
    private var cycling = false
    private var selectedColor = Color.WHITE
    private var unselectedColor = Color.GRAY
    private val cycleHandler = Handler(Looper.getMainLooper())
    private val pages = Pages()
    private val pager = ViewPager(context)
    private val indicator = Indicator(context)

    private val cycle = object : Runnable {
        override fun run() {
            val count = pages.count
            if (count > 1) {
                var next = pager.currentItem + step
                if (autoCycleDirection == AUTO_CYCLE_DIRECTION_BACK_AND_FORTH) {
                    if (next < 0 || next >= count) {
                        step = -step
                        next = pager.currentItem + step
                    }
                } else if (next >= count) {
                    next = 0
                }
                pager.currentItem = next
            }
            cycleHandler.postDelayed(this, scrollTimeInSec * 1000L)
        }
    }

    init {
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(
            indicator,
            LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        )
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                indicator.invalidate()
            }
        })
    }

    fun setSliderAdapter(adapter: SliderViewAdapter<*>) {
        sliderAdapter = adapter
        adapter.observer = {
            pages.notifyDataSetChanged()
            indicator.requestLayout()
            indicator.invalidate()
        }
        pager.adapter = pages
        indicator.requestLayout()
        indicator.invalidate()
    }

    // This replacement slides plainly and moves the selected dot; the kind of animation is not used.
    fun setIndicatorAnimation(animation: IndicatorAnimations) {}

    /**
     * The chosen animation is ignored in this stub, unlike the library's SliderView, which sets a
     * matching page transformer on its pager.
     */
    fun setSliderTransformAnimation(animation: SliderAnimations) {}

    fun setAutoCycleDirection(direction: Int) {
        autoCycleDirection = direction
        step = 1
    }

    fun setIndicatorSelectedColor(color: Int) {
        selectedColor = color
        indicator.invalidate()
    }

    fun setIndicatorUnselectedColor(color: Int) {
        unselectedColor = color
        indicator.invalidate()
    }

    fun startAutoCycle() {
        cycling = true
        cycleHandler.removeCallbacks(cycle)
        cycleHandler.postDelayed(cycle, scrollTimeInSec * 1000L)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (cycling) startAutoCycle()
    }

    override fun onDetachedFromWindow() {
        cycleHandler.removeCallbacks(cycle)
        super.onDetachedFromWindow()
    }

    private inner class Pages : PagerAdapter() {
        override fun getCount(): Int = sliderAdapter?.getCount() ?: 0

        override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val page = sliderAdapter!!.createPage(container, position)
            container.addView(page)
            return page
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        override fun getItemPosition(`object`: Any): Int = POSITION_NONE
    }

    private inner class Indicator(context: Context) : View(context) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        private val radius = 3 * resources.displayMetrics.density

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            setMeasuredDimension((pages.count * 4 * radius).toInt(), (6 * radius).toInt())
        }

        override fun onDraw(canvas: Canvas) {
            for (i in 0 until pages.count) {
                paint.color = if (i == pager.currentItem) selectedColor else unselectedColor
                canvas.drawCircle(radius * (4 * i + 2), height / 2f, radius, paint)
            }
        }
    }
}
