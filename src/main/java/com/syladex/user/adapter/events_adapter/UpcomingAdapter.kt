/*
 * Lists upcoming events as cards and starts UpcomingEventDetails when a card's button is pressed.
 * It uses the same list_item_events2 layout and view ids as the all-events list.
 * onCreateViewHolder builds a holder that caches the views, and onBindViewHolder fills them from
 * the item at the given position. The button hands over the event id and the item's ver_code as
 * string extras.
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
import com.syladex.user.activity.UpcomingEventDetails
import com.syladex.user.setter_getter.UpcomingEventsSetterGetter
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

class UpcomingAdapter(val context: Context, val upcomingEventList: ArrayList<UpcomingEventsSetterGetter>) :
    RecyclerView.Adapter<UpcomingAdapter.UpcomingViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UpcomingViewHolder {
        return UpcomingViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_events2, parent, false)
        )
    }

    @SuppressLint("SimpleDateFormat")
    override fun onBindViewHolder(holder: UpcomingViewHolder, position: Int) {
        // RecyclerView only asks for positions below the size returned by getItemCount, so this
        // lookup stays in range.
        val upcomingListData = upcomingEventList[position]

        // Glide loads Eventimage11 with centre cropping, shows ic_loading meanwhile, and shows
        // ic_no_image_found on error.
        Glide.with(context).load(upcomingListData.Eventimage11)
            .centerCrop()
            .placeholder(R.drawable.ic_loading)
            .error(R.drawable.ic_no_image_found)
            .into(holder.imgEvent)

        holder.lblEventTitle.text = upcomingListData.Eventname

        // Any exception from parsing or formatting is caught by the inner block, which shows the
        // dash text, so a bad date never stops the rest of the row from binding.
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
            val date: Date

            try {
                // Leniency means an impossible month or day is carried over rather than rejected,
                // and only text not starting with the yyyy-MM-dd shape throws.
                date = sdf.parse(upcomingListData.Eventevent_date)
                // This renders as a two-digit day, a comma, an abbreviated English month and a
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

        holder.lblEventDescription.text = upcomingListData.Eventplace

        // A fresh listener per bind captures the current item, keeping clicks matched to what a
        // recycled row displays.
        holder.btnSelect.setOnClickListener(View.OnClickListener {
            // The context is cast to Activity to call startActivityForResult with request code 1,
            // which throws if the adapter was given a non-Activity context.
            val i = Intent(context, UpcomingEventDetails::class.java)
            i.putExtra("EventId", "" + upcomingListData.event_id)
            // The string concatenation means a null ver_code is sent as the text "null".
            i.putExtra("VerificationCode", "" + upcomingListData.ver_code)
            (context as Activity).startActivityForResult(i, 1)
        })
    }

    override fun getItemCount(): Int {
        return upcomingEventList.size
    }

    class UpcomingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgEvent: AppCompatImageView = itemView.findViewById(R.id.imgImage)
        var lblEventTitle: AppCompatTextView = itemView.findViewById(R.id.lblEventTitle)
        /**
         * The date text lands in the view with id lblDistance, and the place in lblDescription.
         */
        var lblEventDate: AppCompatTextView = itemView.findViewById(R.id.lblDistance)
        var lblEventDescription: AppCompatTextView = itemView.findViewById(R.id.lblDescription)
        var btnSelect: AppCompatButton = itemView.findViewById(R.id.btnSelect)
    }
}
