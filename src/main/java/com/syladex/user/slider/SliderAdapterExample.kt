/*
 * Supplies image pages to an auto image slider from an in-memory list of SliderItem. The list
 * starts empty and changes only through addItem and clearItems, and each change tells the slider
 * to rebuild its pages. Each page inflates one layout and loads the item's imageUrl into it with
 * Glide.
 */
package com.syladex.user.slider

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.syladex.user.R
import com.smarteist.autoimageslider.SliderViewAdapter

class SliderAdapterExample(val context: Context) : SliderViewAdapter<SliderAdapterExample.SliderAdapterVH>() {
    private val mSliderItems: ArrayList<SliderItem> = ArrayList()

    fun addItem(sliderItem: SliderItem) {
        mSliderItems.add(sliderItem)
        // This notifies once per added item, so adding n items one by one rebuilds the pages n
        // times.
        notifyDataSetChanged()
    }

    fun clearItems() {
        mSliderItems.clear()
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return mSliderItems.size
    }

    override fun onCreateViewHolder(parent: ViewGroup): SliderAdapterVH {
        // attachToRoot is false because the slider adds the returned view to the parent itself.
        return SliderAdapterVH(LayoutInflater.from(parent.context).inflate(R.layout.image_slider_layout_item, parent, false))
    }

    override fun onBindViewHolder(viewHolder: SliderAdapterVH, position: Int) {
        val sliderItem = mSliderItems[position]
        // The load is tied to the adapter's context. The loading drawable shows until the image
        // arrives, and the error drawable shows if loading fails.
        Glide.with(context).load(sliderItem.imageUrl).centerCrop().placeholder(R.drawable.ic_loading).error(R.drawable.ic_no_image_found).into(viewHolder.imageViewBackground)
    }

    /**
     * Holds the image view of one slider page.
     */
    class SliderAdapterVH(itemView: View) : SliderViewAdapter.ViewHolder(itemView) {
        val imageViewBackground = itemView.findViewById<AppCompatImageView>(R.id.iv_auto_image_slider)
    }
}
