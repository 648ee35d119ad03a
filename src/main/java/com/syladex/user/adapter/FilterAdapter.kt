/*
 * Binds a list of FilterSetterGetter items to rows inflated from list_item_events2, one row per
 * list entry. Each bind loads the item's image with Glide, fills the title, days, category and
 * description texts, and wires the select button to open EventDetailsActivity with the item's id.
 * The adapter reads the list it was given by position and size, so whoever changes that list has
 * to notify the adapter.
 */
package com.syladex.user.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.syladex.user.R
import com.syladex.user.activity.EventDetailsActivity
import com.syladex.user.setter_getter.FilterSetterGetter

class FilterAdapter(val context: Context, val eventList: ArrayList<FilterSetterGetter>) : RecyclerView.Adapter<FilterAdapter.EventsHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventsHolder {
        // attachToRoot is false so the row takes layout params from the parent, while the
        // RecyclerView does the attaching itself.
        return EventsHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_events2, parent, false))
    }

    override fun onBindViewHolder(holder: EventsHolder, position: Int) {
        val filterSetterGetter = eventList[position]

        // Glide shows ic_loading while the image loads and ic_no_image_found if it fails; because
        // holders are reused, each bind starts a fresh request into the same image view.
        Glide.with(context).load(filterSetterGetter.image11).centerCrop().placeholder(R.drawable.ic_loading).error(R.drawable.ic_no_image_found).into(holder.imgEvent);
        holder.lblDaysLeft.text = filterSetterGetter.data_days
        holder.lblEventTitle.text = filterSetterGetter.name
        // data_days is written to both lblDaysLeft and lblDaysToGo, so the two views always show
        // the same text.
        holder.DataDays.text= filterSetterGetter.data_days
        holder.CategoryName.text= filterSetterGetter.category_name
        holder.lblEventDescription.text = filterSetterGetter.description
        holder.btnSelect.setOnClickListener {
            val intent = Intent(context,EventDetailsActivity::class.java)
            // Prefixing with "" makes the extra a String; a null id would be sent as the text
            // "null".
            intent.putExtra("EventId","" + filterSetterGetter.id)
            context.startActivity(intent)
        }
    }

    override fun getItemCount(): Int {
        return eventList.size
    }

    /**
     * Looks up the row's views once per inflated row, so binds only set values.
     */
    class EventsHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        var imgEvent = itemView.findViewById<AppCompatImageView>(R.id.imgImage)
        var lblEventTitle = itemView.findViewById<AppCompatTextView>(R.id.lblEventTitle)
        var lblEventDistance = itemView.findViewById<AppCompatTextView>(R.id.lblDistance)
        var lblEventDescription = itemView.findViewById<AppCompatTextView>(R.id.lblDescription)
        var btnSelect = itemView.findViewById<AppCompatButton>(R.id.btnSelect)
        val DataDays=itemView.findViewById<AppCompatTextView>(R.id.lblDaysToGo)
        val CategoryName=itemView.findViewById<AppCompatTextView>(R.id.lblCategory)
        var lblDaysLeft = itemView.findViewById<AppCompatTextView>(R.id.lblDaysLeft)
    }
}
