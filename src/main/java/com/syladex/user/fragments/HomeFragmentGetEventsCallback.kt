/*
 * Turns the home screen's events reply into rows in the fragment's eventList and switches between
 * the list, an empty view and an error dialog. On a 200 reply each entry is copied, with defaults
 * for missing fields, and appended; then the list is shown, or the linearLayout if eventList is
 * empty. A non-200 reply or an uncanceled failure hides the list and shows a non-cancelable dialog
 * whose retry calls getEvents and shows the progress bar again. Canceled calls are ignored.
 */
package com.syladex.user.fragments

import android.view.View
import com.syladex.user.R
import com.syladex.user.response.EventsResponse
import com.syladex.user.setter_getter.HomeEventsSetterGetter
import dev.shreyaspatil.MaterialDialog.AbstractDialog
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomeFragmentGetEventsCallback internal constructor(private val homeFragment: HomeFragment) : Callback<EventsResponse> {

    override fun onResponse(call: Call<EventsResponse>, response: Response<EventsResponse>) {

        val eventsResponse = response.body()

        // Success is judged on the status code alone; the body is assumed non-null, and a null one
        // throws.
        if (response.code() == 200) {

            val result = eventsResponse!!.errors
            val message = eventsResponse.message
            val responseList = eventsResponse.data

            // Missing fields get placeholders, so these values are never null: text becomes "- -
            // -", ids and counts become 0, coordinates become the string "0.0" and distance
            // becomes 0.0.
            for (service in responseList) {
                val id = service.id ?: 0
                val catId = service.cat_id ?: "- - -"
                val locationId = service.location_id ?: 0
                val managerId = service.manager_id ?: 0
                val name = service.name ?: "- - -"
                val reqVolunteer = service.req_volunteer ?: 0
                val place = service.place ?: "- - -"
                val latitude = service.latitude ?: "0.0"
                val longitude = service.longitude ?: "0.0"
                val eventDate = service.event_date ?: "- - -"
                val eventTime = service.event_time ?: "- - -"
                val price = service.price ?: "- - -"
                val shortDesc = service.short_desc ?: "- - -"
                val description = service.description ?: "- - -"
                // Images are handled differently: null stays null, an empty path stays empty, and
                // only a non-empty path gets the MASTER_URL prefix; for example "b.png" becomes
                // MASTER_URL followed by "b.png".
                var image11 = service.image11
                if (image11 != null) {
                    if (image11.isNotEmpty()) {
                        image11 = homeFragment.retrofitClient.MASTER_URL + service.image11
                    }
                }
                var image12 = service.image12
                if (image12 != null) {
                    if (image12.isNotEmpty()) {
                        image12 = homeFragment.retrofitClient.MASTER_URL + service.image12
                    }
                }
                var image13 = service.image13
                if (image13 != null) {
                    if (image13.isNotEmpty()) {
                        image13 = homeFragment.retrofitClient.MASTER_URL + service.image13
                    }
                }
                var image14 = service.image14
                if (image14 != null) {
                    if (image14.isNotEmpty()) {
                        image14 = homeFragment.retrofitClient.MASTER_URL + service.image14
                    }
                }
                val status = service.status ?: 0
                val distance = service.distance?: 0.0
                val data_days = service.data_days ?: "- - -"
                val category_name = service.category_name ?: "- - -"


                // Arguments go in the order the HomeEventsSetterGetter constructor expects; all
                // four image fields are passed even when null.
                val homeEventsListModel =
                    HomeEventsSetterGetter(id, catId, locationId, managerId, name, reqVolunteer, place,
                        latitude, longitude, eventDate, eventTime, price, shortDesc, description,
                        image11, image12, image13, image14, status, distance, data_days, category_name)
                // Entries are appended to whatever eventList already holds; this method does not
                // clear it.
                homeFragment.eventList.add(homeEventsListModel)
            }


            // The empty check counts the whole eventList, so earlier entries keep the list visible
            // even if this reply had none.
            if (homeFragment.eventList.size == 0) {

                // With no events the linearLayout is shown in place of the list, and the progress
                // bar is removed from layout.
                homeFragment.linearLayout.visibility = View.VISIBLE
                homeFragment.recyclerView.visibility = View.INVISIBLE
                homeFragment.progressBar.hideProgressBar()
                homeFragment.progressBar.visibility = View.GONE
            } else {
                // The adapter is told about the new rows before the list becomes visible.
                homeFragment.eventAdapter.notifyDataSetChanged()
                homeFragment.recyclerView.visibility = View.VISIBLE
                homeFragment.progressBar.hideProgressBar()
                homeFragment.progressBar.visibility = View.GONE
            }
        } else {
            // Unlike the banner error path, the linearLayout is hidden here, so only the dialog
            // reports the failure.
            homeFragment.linearLayout.visibility = View.GONE
            homeFragment.progressBar.visibility = View.INVISIBLE
            homeFragment.recyclerView.visibility = View.INVISIBLE
            homeFragment.progressBar.hideProgressBar()
            BottomSheetMaterialDialog.Builder(homeFragment.activity!!)
                    .setTitle(homeFragment.getString(R.string.oh_no), )
                    .setMessage(homeFragment.getString(R.string.something_went_wrong), )
                    .setCancelable(false)
                    .setPositiveButton(homeFragment.getString(R.string.retry), object : AbstractDialog.OnClickListener {
                        // The request is started again and the progress bar shown, with the list
                        // kept hidden until the reply arrives.
                        override fun onClick(dialogInterface: DialogInterface, which: Int) {
                            dialogInterface.dismiss()
                            homeFragment.getEvents()
                            homeFragment.progressBar.visibility = View.VISIBLE
                            homeFragment.recyclerView.visibility = View.INVISIBLE
                            homeFragment.progressBar.showProgressBar()
                        }
                    })

                    .build().show()
        }
    }

    override fun onFailure(call: Call<EventsResponse>, t: Throwable) {
        // A canceled call is skipped; otherwise the list ends up INVISIBLE and the progress bar
        // hidden, while linearLayout is left as it is.
        if (!call.isCanceled) {
            homeFragment.recyclerView.visibility = View.GONE
            homeFragment.progressBar.visibility = View.INVISIBLE
            homeFragment.recyclerView.visibility = View.INVISIBLE
            homeFragment.progressBar.hideProgressBar()
            BottomSheetMaterialDialog.Builder(homeFragment.activity!!)
                    .setTitle(homeFragment.getString(R.string.oh_no), )
                    .setMessage(homeFragment.getString(R.string.something_went_wrong), )
                    .setCancelable(false)
                    .setPositiveButton(homeFragment.getString(R.string.retry), object : AbstractDialog.OnClickListener {
                        override fun onClick(dialogInterface: DialogInterface, which: Int) {
                            dialogInterface.dismiss()
                            homeFragment.getEvents()
                            homeFragment.progressBar.visibility = View.VISIBLE
                            homeFragment.recyclerView.visibility = View.INVISIBLE
                            homeFragment.progressBar.showProgressBar()
                        }
                    })

                    .build().show()
        }
    }
}
