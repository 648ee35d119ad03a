/*
 * Fills EventDetailsActivity from the event details response. On a 200 body without errors, it
 * rebuilds the image slider and writes each event's fields into the activity's shared fields and
 * labels. It then sets the status label and enroll button from req_volunteer and enroll_status,
 * shows the scroll view and hides the large progress bar. An errors flag, a non-200 status or a
 * network failure each hide the progress bar and show a non-cancellable sheet whose positive
 * button gets a listener built with this callback. The fields set here, enroll_status and
 * managerPhone among them, are read later by the click listeners.
 */
package com.syladex.user.activity

import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import com.syladex.user.R
import com.syladex.user.response.EventsResponse
import com.syladex.user.slider.SliderItem
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog
import ir.alirezabdn.wp7progress.WP10ProgressBar
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Exposes the activity internally so the listeners built with this callback can reach it.
 */
class EventDetailsActivityGetEventDetailsCallback internal constructor(internal val activity: EventDetailsActivity) : Callback<EventsResponse> {

    override fun onResponse(call: Call<EventsResponse>, response: Response<EventsResponse>) {
        // Returns early if the activity is finishing, so no views or adapter are touched after the
        // screen closes.
        if (activity.isFinishing) return
        val resource = response.body()
        // Only HTTP 200 is read as a body; any other code goes to the sheet at the end of this
        // method.
        if (response.code() == 200) {
            val errors = resource!!.errors
            val message = resource.message
            val event = resource.data
            // A 200 body may still set errors, which takes the else branch with its own retry
            // sheet.
            if (!errors) {
                // Clearing first means a repeated load replaces the slides instead of adding a
                // second copy of each image.
                activity.slideAdapter.clearItems()
                // Every entry writes into the same activity fields and labels, so with several
                // entries the last one wins for text while slides from all entries accumulate. For
                // example, entries with two images and one image give three slides and the second
                // entry's title. If the list is empty, nothing here runs and the checks below see
                // the fields' earlier values.
                for (model in event) {
                    val id = model.id
                    val catId = model.cat_id
                    val locationId = model.location_id
                    val managerId = model.manager_id
                    val name = model.name
                    // These three fields are kept on the activity because the status block below
                    // and the enroll button listener read them after this loop.
                    activity.req_volunteer = model.req_volunteer
                    activity.alloted_slots = model.alloted_vol
                    activity.enroll_status = model.enroll_status
                    val place = model.place
                    val latitude = model.latitude
                    val longitude = model.longitude
                    val eventDate = model.event_date
                    val eventTime = model.event_time
                    val todate = model.todate
                    val totime = model.totime
                    // The price gains a per-day suffix here and a currency sign prefix below, so a
                    // price of 500 becomes "500 / day" before that prefix is added.
                    val price = model.price + " / day"
                    val shortDesc = model.short_desc
                    val description = model.description
                    val image11 = model.image11
                    // Only non-null, non-empty paths become slides, and the URL is MASTER_URL with
                    // the path appended as is, so no separator is inserted between them.
                    if (image11 != null && image11.length > 0) {
                        val image11Url = activity.retrofitClient.MASTER_URL + model.image11
                        activity.slideAdapter.addItem(SliderItem("", image11Url))
                    }
                    val image12 = model.image12
                    if (image12 != null && image12.length > 0) {
                        val image12Url = activity.retrofitClient.MASTER_URL + model.image12
                        activity.slideAdapter.addItem(SliderItem("", image12Url))
                    }
                    val image13 = model.image13
                    if (image13 != null && image13.length > 0) {
                        val image13Url = activity.retrofitClient.MASTER_URL + model.image13
                        activity.slideAdapter.addItem(SliderItem("", image13Url))
                    }
                    val image14 = model.image14
                    if (image14 != null && image14.length > 0) {
                        val image14Url = activity.retrofitClient.MASTER_URL + model.image14
                        activity.slideAdapter.addItem(SliderItem("", image14Url))
                    }
                    // The adapter is rebound on each pass, after this entry's images have been
                    // added.
                    activity.imageSwitcher.setSliderAdapter(activity.slideAdapter)
                    val distance = model.distance!!.toDouble()
                    val roundedDistance = String.format(Locale.ENGLISH, "%.2f", distance).toDouble()
                    activity.status = model.status
                    activity.findViewById<AppCompatTextView>(R.id.lblEventTitle).text = name
                    activity.findViewById<AppCompatTextView>(R.id.lblDescription).text = description
                    // Uses the parsed Double, so trailing zeros are dropped, e.g. "2.5 KMs.".
                    activity.findViewById<AppCompatTextView>(R.id.lblDistance).text = "$roundedDistance KMs."
                    // Total volunteers is the sum of req_volunteer and alloted_slots, so 5
                    // required plus 3 allotted shows 8, while the available slots label below
                    // shows req_volunteer alone, 5.
                    activity.findViewById<AppCompatTextView>(R.id.lblTotalVolunteerAnswer)
                        .setText((activity.req_volunteer!! + activity.alloted_slots!!).toString())
                    activity.findViewById<AppCompatTextView>(R.id.lblAvailableSlotsAnswer)
                        .setText(activity.req_volunteer.toString())
                    // Days left, hours and address each fall back to the "- - -" placeholder when
                    // the response leaves them null.
                    var daysLeft = model.no_of_days
                    if (daysLeft == null) {
                        daysLeft = "- - -"
                    }
                    activity.findViewById<AppCompatTextView>(R.id.lblDaysLeftAnswer).setText(daysLeft)
                    var hours = model.hours
                    if (hours == null) {
                        hours = "- - -"
                    }
                    activity.findViewById<AppCompatTextView>(R.id.lblHoursAnswer).setText(hours)
                    var address = model.address
                    if (address == null) {
                        address = "- - -"
                    }
                    activity.findViewById<AppCompatTextView>(R.id.lblAddressAnswer).setText(address)
                    // The event date is read as year-month-day and shown as day, short month name
                    // and year. A null or unparsable value is caught by the inner handler, and the
                    // label keeps its previous text.
                    try {
                        val date: Date
                        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                        try {
                            date = dateFormat.parse(eventDate)
                            val convertDate = SimpleDateFormat("dd, MMM yyyy", Locale.ENGLISH)
                                .format(date)
                            activity.findViewById<AppCompatTextView>(R.id.lblEventDateAnswer)
                                .setText(convertDate)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // Same conversion for the end date; a failure here leaves only the to-date
                    // label unchanged and does not stop the labels set after it.
                    try {
                        val date: Date
                        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                        try {
                            date = dateFormat.parse(todate)
                            val convertDate = SimpleDateFormat("dd, MMM yyyy", Locale.ENGLISH)
                                .format(date)
                            activity.findViewById<AppCompatTextView>(R.id.lblToDateAnswer)
                                .setText(convertDate)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // End and start times are shown exactly as the response sends them, without
                    // formatting.
                    activity.findViewById<AppCompatTextView>(R.id.lblToTimeAnswer).setText(totime)
                    activity.findViewById<AppCompatTextView>(R.id.lblEventTimeAnswer)
                        .setText(eventTime)
                    activity.findViewById<AppCompatTextView>(R.id.lblPriceAnswer)
                        .setText("\u20b9 " + price)
                    val category = model.category
                    // Without a category, the label shows the placeholder.
                    if (category != null) {
                        val categoryName = category.name
                        activity.findViewById<AppCompatTextView>(R.id.lblCategoryNameAnswer)
                            .setText(categoryName)
                    } else {
                        activity.findViewById<AppCompatTextView>(R.id.lblCategoryNameAnswer)
                            .setText("- - -")
                    }
                    val manager = model.manager
                    // With a manager, the name is the first and last name joined by a space, and
                    // the phone is stored on the activity for the call button, which is made
                    // visible. Without a manager, both labels show the placeholder and the button
                    // is hidden.
                    if (manager != null) {
                        val managerName =
                            manager.first_name + " " + manager.last_name
                        activity.managerPhone = manager.phone
                        activity.findViewById<AppCompatTextView>(R.id.lblManagerNameAnswer)
                            .setText(managerName)
                        activity.findViewById<AppCompatTextView>(R.id.lblManagePhoneAnswer)
                            .setText(activity.managerPhone)
                        activity.findViewById<AppCompatButton>(R.id.btnCallManager)
                            .setVisibility(View.VISIBLE)
                    } else {
                        activity.findViewById<AppCompatTextView>(R.id.lblManagerNameAnswer)
                            .setText("- - -")
                        activity.findViewById<AppCompatTextView>(R.id.lblManagePhoneAnswer)
                            .setText("- - -")
                        activity.findViewById<AppCompatButton>(R.id.btnCallManager)
                            .setVisibility(View.GONE)
                    }
                }
                // Zero required volunteers hides the enroll button whatever the enroll status;
                // otherwise the status decides the label, its color and the button.
                if (activity.req_volunteer != null && activity.req_volunteer == 0) {
                    activity.findViewById<AppCompatButton>(R.id.btnEnrollNow).setVisibility(View.GONE)
                } else {
                    // Status 0 invites enrolment with a blue button, 1 shows pending approval and
                    // 2 shows enrolled, both with a crimson cancel button, and 4 shows rejected
                    // and hides the button. Any other value leaves the label and button unchanged.
                    if (activity.enroll_status == 0) {
                        activity.findViewById<AppCompatTextView>(R.id.lblStatusAnswer)
                            .setText(activity.getString(R.string.would_you_like_to_enroll))
                        activity.findViewById<AppCompatTextView>(R.id.lblStatusAnswer)
                            .setTextColor(
                                ContextCompat.getColor(
                                    activity.context,
                                    R.color.colorPrimary
                                )
                            )
                        activity.findViewById<AppCompatButton>(R.id.btnEnrollNow)
                            .setText(activity.getString(R.string.enroll_now))
                        activity.findViewById<AppCompatButton>(R.id.btnEnrollNow)
                            .setBackground(
                                ContextCompat.getDrawable(
                                    activity.context,
                                    R.drawable.ripple_blue
                                )
                            )
                    } else if (activity.enroll_status == 1) {
                        activity.findViewById<AppCompatTextView>(R.id.lblStatusAnswer)
                            .setText(activity.getString(R.string.pending_approval))
                        activity.findViewById<AppCompatTextView>(R.id.lblStatusAnswer)
                            .setTextColor(
                                ContextCompat.getColor(
                                    activity.context,
                                    R.color.DarkGreen
                                )
                            )
                        activity.findViewById<AppCompatButton>(R.id.btnEnrollNow)
                            .setText(activity.getString(R.string.cancel_event))
                        activity.findViewById<AppCompatButton>(R.id.btnEnrollNow)
                            .setBackground(
                                ContextCompat.getDrawable(
                                    activity.context,
                                    R.drawable.ripple_crimson
                                )
                            )
                    } else if (activity.enroll_status == 2) {
                        activity.findViewById<AppCompatTextView>(R.id.lblStatusAnswer)
                            .setText(activity.getString(R.string.you_have_enrolled_successfully))
                        activity.findViewById<AppCompatTextView>(R.id.lblStatusAnswer)
                            .setTextColor(
                                ContextCompat.getColor(
                                    activity.context,
                                    R.color.DarkGreen
                                )
                            )
                        activity.findViewById<AppCompatButton>(R.id.btnEnrollNow)
                            .setText(activity.getString(R.string.cancel_event))
                        activity.findViewById<AppCompatButton>(R.id.btnEnrollNow)
                            .setBackground(
                                ContextCompat.getDrawable(
                                    activity.context,
                                    R.drawable.ripple_crimson
                                )
                            )
                    } else if (activity.enroll_status == 4) {
                        activity.findViewById<AppCompatTextView>(R.id.lblStatusAnswer)
                            .setText(activity.getString(R.string.event_enrollment_rejected))
                        activity.findViewById<AppCompatTextView>(R.id.lblStatusAnswer)
                            .setTextColor(
                                ContextCompat.getColor(
                                    activity.context,
                                    R.color.DarkRed
                                )
                            )
                        activity.findViewById<AppCompatButton>(R.id.btnEnrollNow)
                            .setVisibility(View.GONE)
                    }
                }
                // The content is made visible only on this success path.
                activity.findViewById<NestedScrollView>(R.id.scrollViews).setVisibility(View.VISIBLE)
                activity.findViewById<WP10ProgressBar>(R.id.DetailWp10progressBar)
                    .hideProgressBar()
            } else {
                // Errors branch: the progress bar is hidden and the positive button gets a
                // listener built with this callback.
                activity.findViewById<WP10ProgressBar>(R.id.DetailWp10progressBar)
                    .hideProgressBar()
                val mDialog = BottomSheetMaterialDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.oh_no))
                    .setMessage(activity.getString(R.string.something_went_wrong))
                    .setCancelable(false)
                    .setPositiveButton(
                        activity.getString(R.string.retry),
                        EventDetailsActivityGetEventDetailsOnResponseErrorRetryListener(this)
                    )
                    .build()

                // Show Dialog
                mDialog.show()
            }
        } else {
            // A non-200 status gets the same sheet with its own listener.
            activity.findViewById<WP10ProgressBar>(R.id.DetailWp10progressBar)
                .hideProgressBar()
            val mDialog = BottomSheetMaterialDialog.Builder(activity)
                .setTitle(activity.getString(R.string.oh_no))
                .setMessage(activity.getString(R.string.something_went_wrong))
                .setCancelable(false)
                .setPositiveButton(
                    activity.getString(R.string.retry),
                    EventDetailsActivityGetEventDetailsOnResponseFailureRetryListener(this)
                )
                .build()

            // Show Dialog
            mDialog.show()
        }
    }

    /**
     * On network failure it returns early if the activity is finishing; otherwise it hides the
     * progress bar and shows the same non-cancellable sheet with a third listener.
     */
    override fun onFailure(call: Call<EventsResponse>, t: Throwable) {
        if (activity.isFinishing) return
        activity.findViewById<WP10ProgressBar>(R.id.DetailWp10progressBar).hideProgressBar()

        val mDialog = BottomSheetMaterialDialog.Builder(activity)
            .setTitle(activity.getString(R.string.oh_no))
            .setMessage(activity.getString(R.string.something_went_wrong))
            .setCancelable(false)
            .setPositiveButton(
                activity.getString(R.string.retry),
                EventDetailsActivityGetEventDetailsOnFailureRetryListener(this)
            )
            .build()

        // Show Dialog
        mDialog.show()
    }
}
