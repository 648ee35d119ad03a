/*
 * Lists completed events as cards and opens CompletedEventDetails for the card whose button is
 * pressed. The holder finds the views of list_item_events_completed once. Each bind then fills
 * them with one item's image, title, formatted date and place, and wires the button. Besides the
 * event id, the button passes the manager's phone number and names, so the details screen gets
 * them from the list item rather than from this adapter.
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
import com.syladex.user.activity.CompletedEventDetails
import com.syladex.user.setter_getter.CompletedEventsSetterGetter
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

class CompletedAdapter(val context: Context, val completedEventList: ArrayList<CompletedEventsSetterGetter>) :
    RecyclerView.Adapter<CompletedAdapter.CompletedViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CompletedViewHolder {
        return CompletedViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_events_completed, parent, false)
        )
    }

    @SuppressLint("SimpleDateFormat")
    override fun onBindViewHolder(holder: CompletedViewHolder, position: Int) {
        // The index is always below completedEventList.size, since that size is what getItemCount
        // reports to RecyclerView.
        val completedListData = completedEventList[position]

        // While the image loads, ic_loading is shown, and on a load failure ic_no_image_found
        // replaces it.
        Glide.with(context).load(completedListData.Eventimage11)
            .centerCrop()
            .placeholder(R.drawable.ic_loading)
            .error(R.drawable.ic_no_image_found)
            .into(holder.imgEvent)

        holder.lblEventTitle.text = completedListData.Eventname

        // Only the inner catch sets the placeholder text, and the outer catch just logs anything
        // thrown outside it.
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
            val date: Date

            try {
                // A value that does not begin with year-month-day digits throws ParseException
                // here. Lenient parsing rolls an out-of-range field into the next unit, and
                // trailing text is dropped.
                date = sdf.parse(completedListData.Eventevent_date)
                // Day, comma, short English month name, then four-digit year; Locale.ENGLISH keeps
                // the month name the same on every device language.
                val formattedDateNew = SimpleDateFormat("dd, MMM yyyy", Locale.ENGLISH)
                    .format(date)
                holder.lblDateAnswer.text = formattedDateNew
            } catch (e: Exception) {
                holder.lblDateAnswer.text = "- - -"
                e.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        holder.lblPlaceAnswer.text = completedListData.Eventplace

        // The listener is set again on each bind, so a reused holder never keeps the previous
        // item's click target.
        holder.btnViewDetails.setOnClickListener(View.OnClickListener {
            // The cast to Activity fails with ClassCastException on click unless the adapter was
            // built with an Activity context. The result comes back to that Activity under request
            // code 1.
            val i = Intent(context, CompletedEventDetails::class.java)
            // Every extra is a String built by concatenation, so a null field is sent as the text
            // "null".
            i.putExtra("EventId", "" + completedListData.event_id)
            i.putExtra("ManagerPhone", "" + completedListData.ManagerPhone)
            i.putExtra("ManagerFirstName", "" + completedListData.Managerfirst_name)
            i.putExtra("ManagerLastName", "" + completedListData.Managerlast_name)
            (context as Activity).startActivityForResult(i, 1)
        })
    }

    override fun getItemCount(): Int {
        return completedEventList.size
    }

    class CompletedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgEvent: AppCompatImageView = itemView.findViewById(R.id.imgImage)
        var lblEventTitle: AppCompatTextView = itemView.findViewById(R.id.lblEventTitle)
        /**
         * These ids belong to list_item_events_completed, not to the shared events2 layout.
         */
        var lblDateAnswer: AppCompatTextView = itemView.findViewById(R.id.lblDateAnswer)
        var lblPlaceAnswer: AppCompatTextView = itemView.findViewById(R.id.lblPlaceAnswer)
        var btnViewDetails: AppCompatButton = itemView.findViewById(R.id.btnViewDetails)
    }
}
