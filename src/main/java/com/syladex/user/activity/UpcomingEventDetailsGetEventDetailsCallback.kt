/*
 * Receives the event-details reply for the details activity and turns it into screen content or an
 * error dialog with a retry. A 200 reply without the errors flag clears the image slider, fills
 * the labels, the slider and the destination coordinates from each data entry, and then reveals
 * the scroll view and the cancel and directions buttons. A transport failure, a set errors flag or
 * a non-200 code each hide the progress bar and show a non-cancelable dialog whose retry dismisses
 * it and calls the activity's getEventDetails again. Both handlers do nothing once the activity is
 * finishing, so no dialog is built on a closing screen.
 */
package com.syladex.user.activity

import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.NestedScrollView
import com.syladex.user.R
import com.syladex.user.response.DataResponse
import com.syladex.user.response.EventsResponse
import com.syladex.user.slider.SliderItem
import dev.shreyaspatil.MaterialDialog.AbstractDialog
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface
import ir.alirezabdn.wp7progress.WP10ProgressBar
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds the activity it updates; every view lookup, string and retry request goes through it.
 */
class UpcomingEventDetailsGetEventDetailsCallback internal constructor(details: UpcomingEventDetails) : Callback<EventsResponse> {
    val details: UpcomingEventDetails

    override fun onFailure(call: Call<EventsResponse>, t: Throwable) {
        // A reply that arrives after the activity has started finishing is dropped, so no view
        // work or dialog happens.
        if (details.isFinishing) return
        details.findViewById<WP10ProgressBar>(R.id.DetailWp10progressBar).hideProgressBar()
        val dialog: BottomSheetMaterialDialog = BottomSheetMaterialDialog.Builder(details)
            .setTitle(details.getString(R.string.oh_no))
            .setMessage(details.getString(R.string.something_went_wrong))
            .setCancelable(false)
            .setPositiveButton(details.getString(R.string.retry), UpcomingEventDetailsGetEventDetailsOnFailureRetryListener(this))
            .build()
        dialog.show()
    }

    override fun onResponse(call: Call<EventsResponse>, response: Response<EventsResponse>) {
        if (details.isFinishing) return
        val eventsResponse: EventsResponse? = response.body()
        val code: Int = response.code()
        if (code == 200) {
            // A 200 status is assumed to carry a body; a null body throws here.
            val errors: Boolean = eventsResponse!!.errors
            eventsResponse.message
            val dataArray: ArrayList<DataResponse> = eventsResponse.data
            // The server can report a failure inside a 200 reply through errors, and that case
            // gets the same dialog as a transport failure.
            if (errors) {
                details.findViewById<WP10ProgressBar>(R.id.DetailWp10progressBar).hideProgressBar()
                val dialog: BottomSheetMaterialDialog = BottomSheetMaterialDialog.Builder(details)
                    .setTitle(details.getString(R.string.oh_no))
                    .setMessage(details.getString(R.string.something_went_wrong))
                    .setCancelable(false)
                    .setPositiveButton(details.getString(R.string.retry), UpcomingEventDetailsGetEventDetailsOnResponseRetryListener(this))
                    .build()
                dialog.show()
            } else {
                // Slides are cleared before new ones are added, so a retry or reload does not
                // stack images from earlier replies.
                details.slideAdapter.clearItems()
                var image: String = ""
                for (data: DataResponse in dataArray) {
                    data.id
                    data.cat_id
                    data.location_id
                    data.manager_id
                    val name = data.name
                    val req_volunteer: Int? = data.req_volunteer
                    val alloted_vol: Int? = data.alloted_vol
                    data.place
                    val latitude = data.latitude
                    val longitude = data.longitude
                    val date = data.event_date
                    val time = data.event_time
                    val todate = data.todate
                    val totime = data.totime
                    val price = data.price
                    data.short_desc
                    val description = data.description
                    val image11: String? = data.image11
                    // Only a non-null, non-empty path becomes a slide, prefixed with MASTER_URL;
                    // for example the path "a.jpg" becomes MASTER_URL followed by "a.jpg". The
                    // four image fields are checked in order, so the slides run from image11 to
                    // image14.
                    if (image11 != null && image11.length > 0) {
                        image = details.retrofitClient.MASTER_URL + data.image11
                        details.slideAdapter.addItem(SliderItem("", image))
                    }
                    val image12: String? = data.image12
                    if (image12 != null && image12.length > 0) {
                        image = details.retrofitClient.MASTER_URL + data.image12
                        details.slideAdapter.addItem(SliderItem("", image))
                    }
                    val image13: String? = data.image13
                    if (image13 != null && image13.length > 0) {
                        image = details.retrofitClient.MASTER_URL + data.image13
                        details.slideAdapter.addItem(SliderItem("", image))
                    }
                    val image14: String? = data.image14
                    if (image14 != null && image14.length > 0) {
                        image = details.retrofitClient.MASTER_URL + data.image14
                        details.slideAdapter.addItem(SliderItem("", image))
                    }
                    data.status
                    data.location.id
                    data.location.cat_id
                    data.location.name
                    data.location.status
                    val distance: Double? = data.distance
                    // Rounded with a fixed locale so the text can be parsed back as a number
                    val distanceRounded: String = String.format(Locale.ENGLISH, "%.2f", distance!!)
                    // distance is forced non-null above, so a missing distance throws. Parsing the
                    // two-decimal text back gives a Double whose toString drops trailing zeros:
                    // 2.5 gives "2.50", then 2.5, shown as "2.5 KMs.".
                    val dRounded: Double = distanceRounded.toDouble()
                    details.findViewById<AppCompatTextView>(R.id.lblEventTitle).setText(name)
                    details.findViewById<AppCompatTextView>(R.id.lblDescription).setText(description)
                    details.findViewById<AppCompatTextView>(R.id.lblDistance).setText(dRounded.toString() + " KMs.")
                    // The total is the required plus the allotted volunteers; for example 5 and 3
                    // show "8". Available slots shows the required count alone, and a null in
                    // either count throws.
                    details.findViewById<AppCompatTextView>(R.id.lblTotalVolunteerAnswer).setText("" + (req_volunteer!! + alloted_vol!!))
                    details.findViewById<AppCompatTextView>(R.id.lblAvailableSlotsAnswer).setText("" + req_volunteer)
                    // The date arrives as yyyy-MM-dd and is shown as dd, MMM yyyy with English
                    // month names. Any failure in parsing or formatting is printed, and the label
                    // keeps its previous text.
                    try {
                        val formatter: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                        try {
                            val datesD: Date? = formatter.parse(date)
                            val spf: SimpleDateFormat = SimpleDateFormat("dd, MMM yyyy", Locale.ENGLISH)
                            val eventDate: String = spf.format(datesD)
                            details.findViewById<AppCompatTextView>(R.id.lblEventDateAnswer).setText(eventDate)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // The end date gets the same conversion into lblToDateAnswer.
                    try {
                        val formatter: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                        try {
                            val datesD: Date? = formatter.parse(todate)
                            val spf: SimpleDateFormat = SimpleDateFormat("dd, MMM yyyy", Locale.ENGLISH)
                            val eventDate: String = spf.format(datesD)
                            details.findViewById<AppCompatTextView>(R.id.lblToDateAnswer).setText(eventDate)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    details.findViewById<AppCompatTextView>(R.id.lblToTimeAnswer).setText(totime)
                    details.findViewById<AppCompatTextView>(R.id.lblEventTimeAnswer).setText(time)
                    details.findViewById<AppCompatTextView>(R.id.lblPriceAnswer).setText("\u20b9 $price")
                    // The verification code comes from the activity, not from the reply.
                    details.findViewById<AppCompatTextView>(R.id.lblVerCodeAnswer).setText(details.verification_code)
                    // The coordinates are overwritten for each entry, so with several entries the
                    // last entry's values remain, as with every label set in this loop.
                    details.destLatitude = latitude
                    details.destLongitude = longitude
                    // The adapter is attached on each pass, after that entry's slides have been
                    // added.
                    details.imageSwitcher.setSliderAdapter(details.slideAdapter)
                }
                // The content and the cancel and directions buttons become visible only here,
                // after a successful load; the error paths leave them as they were.
                details.findViewById<NestedScrollView>(R.id.scrollViews).setVisibility(View.VISIBLE)
                details.findViewById<WP10ProgressBar>(R.id.DetailWp10progressBar).hideProgressBar()
                details.findViewById<AppCompatButton>(R.id.btnCancel).setVisibility(View.VISIBLE)
                details.findViewById<AppCompatButton>(R.id.btnDirections).setVisibility(View.VISIBLE)
            }
        } else {
            // Any status other than 200 gets a dialog whose inline retry dismisses it and requests
            // the details again.
            details.findViewById<WP10ProgressBar>(R.id.DetailWp10progressBar).hideProgressBar()
            val dialog: BottomSheetMaterialDialog = BottomSheetMaterialDialog.Builder(details)
                .setTitle(details.getString(R.string.oh_no))
                .setMessage(details.getString(R.string.something_went_wrong))
                .setCancelable(false)
                .setPositiveButton(details.getString(R.string.retry), object : AbstractDialog.OnClickListener {
                    override fun onClick(dialogInterface: DialogInterface, i: Int) {
                        dialogInterface.dismiss()
                        details.getEventDetails()
                    }
                })
                .build()
            dialog.show()
        }
    }

    /**
     * The constructor argument is stored here, before any callback can run.
     */
    init {
        this.details = details
    }
}
