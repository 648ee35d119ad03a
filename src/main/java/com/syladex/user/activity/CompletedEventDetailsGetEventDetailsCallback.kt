/*
 * Handles the event-details response for CompletedEventDetails and writes it into that activity's
 * views. A finishing activity ignores the result. A transport failure, a non-200 code or a true
 * errors flag each stop the progress bar and show a non-cancelable sheet, and that sheet's retry
 * listener calls activity.getEventDetails() again. On success it clears and refills
 * activity.slideAdapter with the event images and sets labels for title, distance, volunteers,
 * manager, dates, times and price. It then reveals the scroll view. Manager name and phone come
 * from fields the activity already holds, not from the response.
 */
package com.syladex.user.activity

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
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

class CompletedEventDetailsGetEventDetailsCallback(val activity: CompletedEventDetails) : Callback<EventsResponse> {

    override fun onFailure(call: Call<EventsResponse>, t: Throwable) {
        // Late failures for a closing screen are dropped before any view is touched.
        if (activity.isFinishing) return

        activity.findViewById<WP10ProgressBar>(R.id.DetailWp10progressBar).hideProgressBar()
        val mDialog = BottomSheetMaterialDialog.Builder(activity)
            .setTitle(activity.getString(R.string.oh_no))
            .setMessage(activity.getString(R.string.something_went_wrong))
            .setCancelable(false)
            .setPositiveButton(
                activity.getString(R.string.retry),
                CompletedEventDetailsGetEventDetailsOnFailureRetryListener(this)
            )
            .build()
        // Show Dialog
        mDialog.show()
    }

    override fun onResponse(call: Call<EventsResponse>, response: Response<EventsResponse>) {
        if (activity.isFinishing) return

        // For non-2xx codes Retrofit returns null here; the value is used only inside the 200
        // branch.
        val apiResponse = response.body()

        // Only exactly 200 is success; a 200 with no body throws at the !! below.
        if (response.code() == 200) {

            val errors = apiResponse!!.errors
            val message = apiResponse.message
            val events = apiResponse.data

            // errors is tested directly, so only a true flag shows the retry sheet.
            if (errors) {
                activity.findViewById<WP10ProgressBar>(R.id.DetailWp10progressBar).hideProgressBar()
                val mDialog = BottomSheetMaterialDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.oh_no))
                    .setMessage(activity.getString(R.string.something_went_wrong))
                    .setCancelable(false)
                    .setPositiveButton(
                        activity.getString(R.string.retry),
                        CompletedEventDetailsGetEventDetailsOnResponseErrorRetryListener(this)
                    )
                    .build()
                // Show Dialog
                mDialog.show()

            } else {

                // Clearing first stops a retry from adding duplicate images, because the loop only
                // appends.
                activity.slideAdapter.clearItems()

                // Every event overwrites the same labels, so the last one's text wins, while all
                // events' images collect in the slider. An empty list changes no labels but still
                // reveals the scroll view.
                for (event in events) {

                    val id = event.id
                    val categoryId = event.cat_id
                    val locationId = event.location_id
                    val managerID = event.manager_id
                    val name = event.name
                    val requiredVolunteer = event.req_volunteer
                    val allocatedVolunteer = event.alloted_vol
                    val place = event.place
                    val latitude = event.latitude
                    val longitude = event.longitude
                    val eventDate = event.event_date
                    val eventTime = event.event_time
                    val endDate = event.todate
                    val endTime = event.totime
                    val price = event.price + " / day"
                    val shortDescription = event.short_desc
                    val description = event.description
                    val image11 = event.image11
                    // Each image is added only when its path is non-empty, prefixed with
                    // retrofitClient.MASTER_URL, in the order 11 to 14.
                    if (image11 != null && image11.isNotEmpty()) {
                        activity.slideAdapter.addItem(SliderItem("", activity.retrofitClient.MASTER_URL + event.image11))
                    }
                    val image12 = event.image12
                    if (image12 != null && image12.isNotEmpty()) {
                        activity.slideAdapter.addItem(SliderItem("", activity.retrofitClient.MASTER_URL + event.image12))
                    }
                    val image13 = event.image13
                    if (image13 != null && image13.isNotEmpty()) {
                        activity.slideAdapter.addItem(SliderItem("", activity.retrofitClient.MASTER_URL + event.image13))
                    }
                    val image14 = event.image14
                    if (image14 != null && image14.isNotEmpty()) {
                        activity.slideAdapter.addItem(SliderItem("", activity.retrofitClient.MASTER_URL + event.image14))
                    }
                    val status = event.status

                    val eventLocation = event.location
                    val id1 = eventLocation.id
                    val catId = eventLocation.cat_id
                    val name1 = eventLocation.name
                    val status1 = eventLocation.status

                    // A null distance throws here because of !!.
                    val distance = event.distance!!.toDouble()
                    // Fixed locale so the formatted value always parses back as a double
                    val format = "%.2f".format(Locale.ENGLISH, distance)
                    // Rounding round-trips through text: 7.456 becomes "7.46" and shows 7.46,
                    // while 4.0 becomes "4.00" and then shows "4.0 KMs.".
                    val distanceCalculated = format.toDouble()

                    activity.findViewById<AppCompatTextView>(R.id.lblEventTitle).text = name
                    activity.findViewById<AppCompatTextView>(R.id.lblDescription).text = description
                    activity.findViewById<AppCompatTextView>(R.id.lblDistance).text =
                        "$distanceCalculated KMs."

                    // Both counts must be non-null or !! throws. The total is their sum, and
                    // available slots shows the required count alone, e.g. 6 and 2 show 8 and 6.
                    activity.findViewById<AppCompatTextView>(R.id.lblTotalVolunteerAnswer).text =
                        (requiredVolunteer!! + allocatedVolunteer!!).toString()
                    activity.findViewById<AppCompatTextView>(R.id.lblAvailableSlotsAnswer).text =
                        requiredVolunteer.toString()
                    // Manager details come from activity fields, so they read the same no matter
                    // which event is being shown.
                    activity.findViewById<AppCompatTextView>(R.id.lblManagerNameAnswer).text =
                        "${activity.ManagerFirstName} ${activity.ManagerLastName}"
                    activity.findViewById<AppCompatTextView>(R.id.lblManagePhoneAnswer).text =
                        activity.ManagerPhone

                    // The start date is rewritten from yyyy-MM-dd to "dd, MMM yyyy" with English
                    // month names. Any exception, including a null date, is logged and leaves the
                    // label unchanged.
                    try {
                        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                        val parsedDate = simpleDateFormat.parse(eventDate)
                        val outputFormat = SimpleDateFormat("dd, MMM yyyy", Locale.ENGLISH)
                        val answer = outputFormat.format(parsedDate)

                        activity.findViewById<AppCompatTextView>(R.id.lblEventDateAnswer).text = answer
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // The end date is parsed in its own try, so its failure cannot block the start
                    // date label.
                    try {
                        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                        val parsedDate = simpleDateFormat.parse(endDate)
                        val outputFormat = SimpleDateFormat("dd, MMM yyyy", Locale.ENGLISH)
                        val answer = outputFormat.format(parsedDate)

                        activity.findViewById<AppCompatTextView>(R.id.lblToDateAnswer).text = answer
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    activity.findViewById<AppCompatTextView>(R.id.lblToTimeAnswer).text = endTime
                    activity.findViewById<AppCompatTextView>(R.id.lblEventTimeAnswer).text =
                        eventTime
                    activity.findViewById<AppCompatTextView>(R.id.lblPriceAnswer).text =
                        "₹ $price"

                    // The adapter is re-attached once per event, after that event's images have
                    // been added.
                    activity.imageSwitcher.setSliderAdapter(activity.slideAdapter)
                }

                // The content is shown only after every event has been applied; the progress bar
                // is stopped last.
                activity.findViewById<NestedScrollView>(R.id.scrollViews).visibility = View.VISIBLE
                activity.findViewById<WP10ProgressBar>(R.id.DetailWp10progressBar).hideProgressBar()
            }

        } else {
            // A non-200 code gets its own retry listener class, which also re-requests the
            // details.
            activity.findViewById<WP10ProgressBar>(R.id.DetailWp10progressBar).hideProgressBar()
            val mDialog = BottomSheetMaterialDialog.Builder(activity)
                .setTitle(activity.getString(R.string.oh_no))
                .setMessage(activity.getString(R.string.something_went_wrong))
                .setCancelable(false)
                .setPositiveButton(
                    activity.getString(R.string.retry),
                    CompletedEventDetailsGetEventDetailsOnResponseFailureRetryListener(this)
                )
                .build()
            // Show Dialog
            mDialog.show()
        }
    }
}
