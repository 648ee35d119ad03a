/*
 * Fills event rows from HomeEventsSetterGetter items, using the same list_item_events2 layout with
 * a different mapping of fields to views. Each bind rounds the item's distance to two decimals and
 * shows it as "<n> KMs.". The select button opens EventDetailsActivity with the item's id and the
 * rounded distance as String extras, so the details screen receives the same number the row
 * displays.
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
import com.syladex.user.setter_getter.HomeEventsSetterGetter
import java.util.Locale

class HomeEventsAdapter(val context: Context, val eventList: ArrayList<HomeEventsSetterGetter>) : RecyclerView.Adapter<HomeEventsAdapter.EventsHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventsHolder {
        return EventsHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_events2, parent, false))
    }

    override fun onBindViewHolder(holder: EventsHolder, position: Int) {
        val homeEventsSetterGetter = eventList[position]

        Glide.with(context).load(homeEventsSetterGetter.image11).centerCrop().placeholder(R.drawable.ic_loading).error(R.drawable.ic_no_image_found).into(holder.imgEvent);
        holder.lblEventTitle.text = homeEventsSetterGetter.name
        // Round the distance to two decimals
        val roundedDistance:Double=String.format(Locale.US, "%.2f", homeEventsSetterGetter.distance!!).toDouble()
        holder.lblCategory.text = homeEventsSetterGetter.categoryName
        holder.lblDataDays.text=homeEventsSetterGetter.data_days
        // lblDistance is bound to the lblDaysToGo view, so the distance appears there.
        holder.lblDistance.text= ""+roundedDistance+" KMs."
        holder.lblEventDescription.text = homeEventsSetterGetter.description
        holder.btnSelect.setOnClickListener {
            val intent = Intent(context,EventDetailsActivity::class.java)
            intent.putExtra("EventId","" + homeEventsSetterGetter.id)
            // Sent as text, e.g. "3.14", taken from the same rounded value shown in the row.
            intent.putExtra("Distance","" +roundedDistance)
            context.startActivity(intent)
        }
    }

    override fun getItemCount(): Int {
        return eventList.size
    }

    /**
     * Field names differ from the layout ids: lblDistance holds lblDaysToGo and lblDataDays holds
     * lblDaysLeft.
     */
    class EventsHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        var imgEvent = itemView.findViewById<AppCompatImageView>(R.id.imgImage)
        var lblEventTitle = itemView.findViewById<AppCompatTextView>(R.id.lblEventTitle)
        var lblEventDescription = itemView.findViewById<AppCompatTextView>(R.id.lblDescription)
        var btnSelect = itemView.findViewById<AppCompatButton>(R.id.btnSelect)
        var lblDistance = itemView.findViewById<AppCompatTextView>(R.id.lblDaysToGo)
        var lblDataDays = itemView.findViewById<AppCompatTextView>(R.id.lblDaysLeft)
        val lblCategory=itemView.findViewById<AppCompatTextView>(R.id.lblCategory)
    }
}
