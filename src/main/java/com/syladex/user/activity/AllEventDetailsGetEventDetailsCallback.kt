/*
 * Handles the result of the event-details request made for AllEventDetails and writes it into that
 * activity's views. Every path first returns early if the activity is finishing. A transport
 * failure, a non-200 code or a true errors flag each hide the progress bar and show a
 * non-cancelable bottom sheet. That sheet's retry button, one of three listener classes, calls
 * activity.getEventDetails() again. On success the callback clears and refills
 * activity.slideAdapter and fills the labels from each event. Only after that does it reveal the
 * scroll view and stop the progress bar.
 */
package com.syladex.user.activity

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import com.syladex.user.R
import com.syladex.user.response.EventsResponse
import com.syladex.user.slider.SliderItem
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog
import ir.alirezabdn.wp7progress.WP10ProgressBar
import java.text.SimpleDateFormat
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * activity is public so the three retry listeners can reach activity.getEventDetails() through the
 * callback they are given.
 */
class AllEventDetailsGetEventDetailsCallback(val activity: AllEventDetails) : Callback<EventsResponse> {
    override fun onFailure(call: Call<EventsResponse>, t: Throwable) {
        // Results that arrive after the screen starts closing are dropped, so no views are touched
        // and no dialog is opened for a finishing activity.
        if (activity.isFinishing) return
        activity.findViewById<WP10ProgressBar>(R.id.DetailWp10progressBar).hideProgressBar()

        // setCancelable(false) leaves the retry button as the only way out of the sheet; that
        // button dismisses it and requests the details again.
        val mDialog = BottomSheetMaterialDialog.Builder(activity)
            .setTitle(activity.getString(R.string.oh_no))
            .setMessage(activity.getString(R.string.something_went_wrong))
            .setCancelable(false)
            .setPositiveButton(activity.getString(R.string.retry), AllEventDetailsGetEventDetailsOnFailureRetryListener(this))
            .build()

        // Show Dialog
        mDialog.show()
    }

    override fun onResponse(call: Call<EventsResponse>, response: Response<EventsResponse>) {
        if (activity.isFinishing) return
        // body() is read before the code check; for non-2xx codes Retrofit returns null here and
        // the value is not used on that path.
        val data = response.body()
        val code = response.code()

        // Only exactly 200 counts as success; every other code, including other 2xx codes, falls
        // through to the dialog branch at the end.
        if (code == 200) {

            // A 200 response with no body throws NullPointerException here, and nothing in this
            // method catches it.
            val error = data!!.errors
            val message = data.message
            val response = data.data

            // Comparing with true means only an explicit true flag takes the error path; any other
            // value goes on to render the data.
            if (error == true) {
                activity.findViewById<WP10ProgressBar>(R.id.DetailWp10progressBar).hideProgressBar()

                val mDialog = BottomSheetMaterialDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.oh_no))
                    .setMessage(activity.getString(R.string.something_went_wrong))
                    .setCancelable(false)
                    .setPositiveButton(
                        activity.getString(R.string.retry),
                        AllEventDetailsGetEventDetailsOnResponseErrorRetryListener(this)
                    )
                    .build()

// Show Dialog
                mDialog.show()
            }
            else {

                // Clearing first keeps images from an earlier load or a retry from piling up,
                // because the loop below only appends to the adapter.
                activity.slideAdapter.clearItems()

                // Every event writes to the same labels, so with several events the last one's
                // text wins, while images from all of them collect in the slider. An empty list
                // leaves the labels as they were but still reveals the scroll view below.
                for(item in response) {

                    val id: Int? = item.id
                    val cat_id: String? = item.cat_id
                    val location_id: Int? = item.location_id
                    val manager_id: Int? = item.manager_id
                    val name: String? = item.name
                    val req_volunteer: Int? = item.req_volunteer
                    val alloted_vol: Int? = item.alloted_vol
                    val place: String? = item.place
                    val latitude: String? = item.latitude
                    val longitude : String? = item.longitude
                    val event_date : String? = item.event_date
                    val event_time: String? = item.event_time
                    val todate: String? = item.todate
                    val totime: String? = item.totime
                    // The suffix is added here and the currency sign at the label, so a price of
                    // "500" shows as "₹ 500 / day".
                    val price: String = item.price + " / day"
                    val short_desc: String? = item.short_desc
                    val description: String? = item.description
                    val image11: String? = item.image11
                    val image12: String? = item.image12
                    val image13: String? = item.image13
                    val image14: String? = item.image14
                    val status: Int? = item.enroll_status

                    val cat11id: Int? = item.location.id
                    val cat11cat_id: String? = item.location.cat_id
                    val cat11name: String? = item.location.name
                    val cat11status : Int? = item.location.status


                    // The cast requires distance to already be a Double at runtime; any other type
                    // throws ClassCastException.
                    val distance: Double = item.distance as Double
                    // Round to two decimals
                    val distanceString = String.format(Locale.ENGLISH, "%.2f", distance)
                    val roundFinalDistance = distanceString.toDouble()


                    val lblEventTitle = activity.findViewById<AppCompatTextView>(R.id.lblEventTitle)
                    lblEventTitle.text = name
                    val lblDescription = activity.findViewById<AppCompatTextView>(R.id.lblDescription)
                    lblDescription.text = description



                    val lblDistance = activity.findViewById<AppCompatTextView>(R.id.lblDistance)
                    lblDistance.setText("" + roundFinalDistance + " KMs.")
                    val lblTotalVolunteerAnswer = activity.findViewById<AppCompatTextView>(R.id.lblTotalVolunteerAnswer)
                    // Both counts must be non-null or !! throws. Total is their sum and available
                    // slots shows req_volunteer alone, so req 5 and alloted 3 show 8 and 5.
                    lblTotalVolunteerAnswer.text = (req_volunteer!! + alloted_vol!!).toString()
                    val lblAvailableSlotsAnswer= activity.findViewById<AppCompatTextView>(R.id.lblAvailableSlotsAnswer)
                    lblAvailableSlotsAnswer.text = req_volunteer.toString()

                    // The start date is converted from yyyy-MM-dd to "dd, MMM yyyy" with English
                    // month abbreviations. Any exception from parsing, including a null string, is
                    // logged and leaves the label's previous text.
                    var oldDateString = event_date
                    var oldDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                    var newDateFormat = SimpleDateFormat("dd, MMM yyyy", Locale.ENGLISH)
                    try {
                        var oldDate = oldDateFormat.parse(oldDateString)
                        var newDate = newDateFormat.format(oldDate)
                        val lblEventDateAnswer = activity.findViewById<AppCompatTextView>(R.id.lblEventDateAnswer)
                        lblEventDateAnswer.text = newDate
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // The end date gets the same conversion in its own try block, so a bad end
                    // date does not stop the start date label from being set.
                    var oldDateString2 = todate
                    var oldDateFormat2 = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                    var newDateFormat2 = SimpleDateFormat("dd, MMM yyyy", Locale.ENGLISH)
                    try {
                        var oldDate2 = oldDateFormat2.parse(oldDateString2)
                        var newDate2 = newDateFormat2.format(oldDate2)
                        val lblToDateAnswer = activity.findViewById<AppCompatTextView>(R.id.lblToDateAnswer)
                        lblToDateAnswer.text = newDate2
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    val lblToTimeAnswer = activity.findViewById<AppCompatTextView>(R.id.lblToTimeAnswer)
                    lblToTimeAnswer.text = totime

                    val lblEventTimeAnswer = activity.findViewById<AppCompatTextView>(R.id.lblEventTimeAnswer)
                    lblEventTimeAnswer.text = event_time

                    val lblPriceAnswer = activity.findViewById<AppCompatTextView>(R.id.lblPriceAnswer)
                    lblPriceAnswer.text = "₹ " + price

                    // Each of the four image paths is added only when non-empty, prefixed with
                    // retrofitClient.MASTER_URL, in the order 11 to 14, so blank slots never
                    // become slider pages.
                    if(image11 != null && image11.length > 0) {
                        activity.slideAdapter.addItem(SliderItem("", activity.retrofitClient.MASTER_URL + image11))
                    }

                    if(image12 != null && image12.length > 0) {
                        activity.slideAdapter.addItem(SliderItem("", activity.retrofitClient.MASTER_URL + image12))
                    }

                    if(image13 != null && image13.length > 0) {
                        activity.slideAdapter.addItem(SliderItem("", activity.retrofitClient.MASTER_URL + image13))
                    }

                    if(image14 != null && image14.length > 0) {
                        activity.slideAdapter.addItem(SliderItem("", activity.retrofitClient.MASTER_URL + image14))
                    }


                    // The adapter is attached once per event, after that event's images have been
                    // added.
                    activity.imageSwitcher.setSliderAdapter(activity.slideAdapter)


                    // Status values 1 to 4 map to new, enrolled, completed and rejected, each with
                    // its own color. Any other value leaves the label's text and color unchanged.
                    if(status == 1) {
                        val lblStatusAnswer = activity.findViewById<AppCompatTextView>(R.id.lblStatusAnswer)
                        lblStatusAnswer.text = activity.getString(R.string.new_status)
                        activity.findViewById<AppCompatTextView>(R.id.lblStatusAnswer).setTextColor(ContextCompat.getColor(activity.context, R.color.Goldenrod))
                    }
                    else if(status == 2) {
                        val lblStatusAnswer = activity.findViewById<AppCompatTextView>(R.id.lblStatusAnswer)
                        lblStatusAnswer.text = activity.getString(R.string.enrolled)
                        activity.findViewById<AppCompatTextView>(R.id.lblStatusAnswer).setTextColor(ContextCompat.getColor(activity.context, R.color.colorPrimary))
                    }
                    else if(status == 3) {
                        val lblStatusAnswer = activity.findViewById<AppCompatTextView>(R.id.lblStatusAnswer)
                        lblStatusAnswer.text = activity.getString(R.string.completed)
                        activity.findViewById<AppCompatTextView>(R.id.lblStatusAnswer).setTextColor(ContextCompat.getColor(activity.context, R.color.DarkGreen))
                    }
                    else if(status == 4) {
                        val lblStatusAnswer = activity.findViewById<AppCompatTextView>(R.id.lblStatusAnswer)
                        lblStatusAnswer.text = activity.getString(R.string.rejected)
                        activity.findViewById<AppCompatTextView>(R.id.lblStatusAnswer).setTextColor(ContextCompat.getColor(activity.context, R.color.DarkRed))
                    }

                }

                // The content becomes visible only after the loop has filled it; the progress bar
                // is stopped last.
                val scrollyViews = activity.findViewById<NestedScrollView>(R.id.scrollViews)
                scrollyViews.visibility = View.VISIBLE
                activity.findViewById<WP10ProgressBar>(R.id.DetailWp10progressBar).hideProgressBar()
            }
        }
        else {
                // A non-200 code gets the same sheet, but with its own listener class; its retry
                // behaves like the other two.
                activity.findViewById<WP10ProgressBar>(R.id.DetailWp10progressBar).hideProgressBar()

                val mDialog = BottomSheetMaterialDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.oh_no))
                    .setMessage(activity.getString(R.string.something_went_wrong))
                    .setCancelable(false)
                    .setPositiveButton(activity.getString(R.string.retry), AllEventDetailsGetEventDetailsOnResponseFailureRetryListener(this))
                    .build()

                // Show Dialog
                mDialog.show()
        }
    }
}
