/*
 * Shows a list of events as cards in a RecyclerView and opens AllEventDetails for the card whose
 * button is pressed. onCreateViewHolder inflates list_item_events2, and the holder looks up its
 * views once. onBindViewHolder then writes one list item into those views each time a row appears
 * or is reused. The list is held by reference, and getItemCount reads its current size.
 */
package com.syladex.user.adapter.events_adapter

import android.annotation.SuppressLint
import android.app.Activity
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
import com.syladex.user.activity.AllEventDetails
import com.syladex.user.setter_getter.AllEventsSetterGetter
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

class AllEventAdapter(val context: Context, val allEventList: ArrayList<AllEventsSetterGetter>) :
    RecyclerView.Adapter<AllEventAdapter.AllEventViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AllEventViewHolder {
        return AllEventViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_events2, parent, false)
        )
    }

    @SuppressLint("SimpleDateFormat")
    override fun onBindViewHolder(holder: AllEventViewHolder, position: Int) {
        // The position comes from RecyclerView and stays within 0 until allEventList.size because
        // getItemCount reports that size.
        val allListData = allEventList[position]

        // Glide shows ic_loading while the image loads and ic_no_image_found if loading fails,
        // cropping the image to fill the view.
        Glide.with(context).load(allListData.Eventimage11)
            .centerCrop()
            .placeholder(R.drawable.ic_loading)
            .error(R.drawable.ic_no_image_found)
            .into(holder.imgEvent)

        holder.lblEventTitle.text = allListData.Eventname

        // The inner catch handles any parse or format failure by showing the dash text, while the
        // outer catch only logs.
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
            val date: Date

            try {
                // The parser is lenient, so an out-of-range month or day rolls over instead of
                // throwing, and any text after the leading year-month-day is ignored.
                date = sdf.parse(allListData.Eventevent_date)
                // The output is a two-digit day, a comma, a three-letter English month and a
                // four-digit year.
                val formattedDateNew = SimpleDateFormat("dd, MMM yyyy", Locale.ENGLISH)
                    .format(date)
                holder.lblEventDate.text = formattedDateNew
            } catch (e: Exception) {
                holder.lblEventDate.text = "- - -"
                e.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        holder.lblEventDescription.text = allListData.Eventplace

        // The listener is replaced on every bind and captures this row's item, so a recycled
        // holder opens the event it now shows.
        holder.btnSelect.setOnClickListener(View.OnClickListener {
            // The context must be an Activity, because it is cast to one to start the details
            // screen with request code 1, and any other Context throws ClassCastException on
            // click.
            val i = Intent(context, AllEventDetails::class.java)
            // Concatenating with an empty string turns each value into text, so a null field
            // arrives as "null".
            i.putExtra("EventId", "" + allListData.event_id)
            i.putExtra("Status", "" + allListData.status)
            i.putExtra("Event_Status", "" + allListData.Eventstatus)
            (context as Activity).startActivityForResult(i, 1)

        })
    }

    override fun getItemCount(): Int {
        return allEventList.size
    }

    class AllEventViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgEvent: AppCompatImageView = itemView.findViewById(R.id.imgImage)
        var lblEventTitle: AppCompatTextView = itemView.findViewById(R.id.lblEventTitle)
        /**
         * The date goes into the view with id lblDistance, and the place goes into lblDescription.
         */
        var lblEventDate: AppCompatTextView = itemView.findViewById(R.id.lblDistance)
        var lblEventDescription: AppCompatTextView = itemView.findViewById(R.id.lblDescription)
        var btnSelect: AppCompatButton = itemView.findViewById(R.id.btnSelect)
    }
}
