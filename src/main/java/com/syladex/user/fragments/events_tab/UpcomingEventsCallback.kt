/*
 * Handles the reply to the upcoming events request for UpcomingFragment. On a 200 reply with at
 * least one record, eventUpcomingList is rebuilt. Each record's booking fields, nested user fields
 * and nested event fields are flattened into one UpcomingEventsSetterGetter, with image paths made
 * absolute. The adapter is then refreshed and the list view replaces the linearHome placeholder. A
 * 200 reply with no records just shows the placeholder. A non-200 reply or a transport failure
 * shows the placeholder plus a non-cancelable retry dialog, each with its own click listener
 * class.
 */
package com.syladex.user.fragments.events_tab

import android.view.View

import com.syladex.user.R
import com.syladex.user.response.UpcomingEventsResponse
import com.syladex.user.setter_getter.UpcomingEventsSetterGetter
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UpcomingEventsCallback(val fragment: UpcomingFragment) : Callback<UpcomingEventsResponse> {

    override fun onFailure(call: Call<UpcomingEventsResponse?>, t: Throwable) {
        // Skips all work once the fragment is detached, since getString and activity!! need an
        // attached fragment.
        if (!fragment.isAdded) return
        fragment.linearHome.visibility = View.VISIBLE
        fragment.recyclerView.visibility = View.INVISIBLE
        fragment.progressBar.hideProgressBar()
        val mBottomSheetDialog = BottomSheetMaterialDialog.Builder(fragment.activity!!)
                .setTitle(fragment.getString(R.string.oh_no))
                .setMessage(fragment.getString(R.string.something_went_wrong))
                .setCancelable(false)
                .setPositiveButton(fragment.getString(R.string.retry),
                        OnFailureDialogClickListener(fragment))
                .build()
        mBottomSheetDialog.show()
    }

    override fun onResponse(call: Call<UpcomingEventsResponse?>, response: Response<UpcomingEventsResponse?>) {
        if (!fragment.isAdded) return
        val res = response.body()
        // The branch depends only on the HTTP code. A 200 reply is assumed to carry a body, which
        // the !! below asserts.
        if (response.code() == 200) {
            val data = res!!.data
            val status = res.errors
            val message = res.message

            // The list is cleared only inside this branch. On an empty reply, eventUpcomingList
            // keeps its previous items and only the list view is made invisible.
            if (data.size != 0) {
                // Clearing before the loop makes a repeated load replace the rows. For example,
                // three events loaded twice still give three rows, not six.
                fragment.eventUpcomingList.clear()
                for (upcomingData in data) {
                    val created_at = upcomingData.created_at
                    val event_id = upcomingData.event_id
                    val id = upcomingData.id
                    val price = upcomingData.price
                    // This per-record status shadows the response-level status read above, and it
                    // is the value handed to the bean.
                    val status = upcomingData.status
                    val updated_at = upcomingData.updated_at
                    val user_id = upcomingData.user_id
                    val ver_code = upcomingData.ver_code
                    val userCreated_at = upcomingData.user.created_at
                    val userEmail = upcomingData.user.email
                    val userFirstName = upcomingData.user.first_name
                    val userId = upcomingData.user.id
                    val userLastLogin = upcomingData.user.last_login
                    val userLastName = upcomingData.user.last_name
                    val userPhone = upcomingData.user.phone
                    val userRole = upcomingData.user.role
                    val userUpdated_at = upcomingData.user.updated_at
                    // The !! asserts each record has an event. Later reads of upcomingData.event
                    // rely on the resulting smart cast, so no further checks appear.
                    val eventCat_id = upcomingData.event!!.cat_id
                    val eventCreated_at = upcomingData.event.created_at
                    val eventDescription = upcomingData.event.description
                    val eventEvent_date = upcomingData.event.event_date
                    val eventEvent_time = upcomingData.event.event_time
                    val eventId = upcomingData.event.id
                    // Relative image paths are prefixed with the server's base URL
                    var eventImage11 = upcomingData.event.image11
                    // A null or empty path is left as it is, so the bean can receive null or an
                    // empty string. A path such as uploads/a.jpg becomes MASTER_URL followed by
                    // uploads/a.jpg.
                    if (eventImage11 != null && eventImage11.length > 0) {
                        eventImage11 = fragment.retrofitClient.MASTER_URL + upcomingData.event.image11
                    }
                    var eventImage12 = upcomingData.event.image12
                    if (eventImage12 != null && eventImage12.length > 0) {
                        eventImage12 = fragment.retrofitClient.MASTER_URL + upcomingData.event.image12
                    }
                    var eventImage13 = upcomingData.event.image13
                    if (eventImage13 != null && eventImage13.length > 0) {
                        eventImage13 = fragment.retrofitClient.MASTER_URL + upcomingData.event.image13
                    }
                    var eventImage14 = upcomingData.event.image14
                    if (eventImage14 != null && eventImage14.length > 0) {
                        eventImage14 = fragment.retrofitClient.MASTER_URL + upcomingData.event.image14
                    }
                    val eventLatitude = upcomingData.event.latitude
                    val eventLocation_id = upcomingData.event.location_id
                    val eventLongitude = upcomingData.event.longitude
                    val eventManager_id = upcomingData.event.manager_id
                    val eventName = upcomingData.event.name
                    val eventPlace = upcomingData.event.place
                    val eventPrice = upcomingData.event.price
                    val eventReq_volunteer = upcomingData.event.req_volunteer
                    val eventShort_desc = upcomingData.event.short_desc
                    val eventStatus = upcomingData.event.status
                    val eventUpdated_at = upcomingData.event.updated_at
                    // Arguments are positional and many share a type. Their order must match the
                    // UpcomingEventsSetterGetter constructor exactly, or values land in the wrong
                    // fields without a compile error.
                    val eventBean = UpcomingEventsSetterGetter(created_at, event_id, id, price, status, updated_at, user_id, ver_code, userCreated_at, userEmail, userFirstName, userId, userLastLogin, userLastName, userPhone, userRole, userUpdated_at, eventCat_id, eventCreated_at, eventDescription, eventEvent_date, eventEvent_time, eventId, eventImage11, eventImage12, eventImage13, eventImage14, eventLatitude, eventLocation_id, eventLongitude, eventManager_id, eventName, eventPlace, eventPrice, eventReq_volunteer, eventShort_desc, eventStatus, eventUpdated_at)
                    fragment.eventUpcomingList.add(eventBean)
                }
                // A single full refresh runs after every record has been added.
                fragment.upcomingEventAdapter.notifyDataSetChanged()
                // The placeholder is removed and the list shown only when rows exist. The progress
                // bar is hidden last on every path.
                fragment.linearHome.visibility = View.GONE
                fragment.recyclerView.visibility = View.VISIBLE
                fragment.progressBar.hideProgressBar()
            } else {
                fragment.linearHome.visibility = View.VISIBLE
                // INVISIBLE, unlike GONE, keeps the list's layout space while it is hidden.
                fragment.recyclerView.visibility = View.INVISIBLE
                fragment.progressBar.hideProgressBar()
            }
        } else {
            fragment.linearHome.visibility = View.VISIBLE
            fragment.recyclerView.visibility = View.INVISIBLE
            fragment.progressBar.hideProgressBar()
            // Same placeholder state as the empty case, plus a retry dialog that can be closed
            // only through its button.
            val mBottomSheetDialog = BottomSheetMaterialDialog.Builder(fragment.activity!!)
                    .setTitle(fragment.getString(R.string.oh_no))
                    .setMessage(fragment.getString(R.string.something_went_wrong))
                    .setCancelable(false)
                    .setPositiveButton(fragment.getString(R.string.retry),
                            OnResponseDialogClickListener(fragment))
                    .build()
            mBottomSheetDialog.show()
        }
    }
}
