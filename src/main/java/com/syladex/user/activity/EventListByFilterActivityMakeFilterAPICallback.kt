/*
 * Receives the filter request's result for an EventListByFilterActivity, rebuilds the activity's
 * eventList from it, and switches the screen between an empty-state layout, the result list and an
 * error state. On an HTTP 200 reply each FilterData item is copied into a FilterSetterGetter, with
 * a price suffix added and image paths prefixed by the client's MASTER_URL. Any other status code,
 * or a transport failure, shows a non-cancelable bottom sheet. Its retry listener holds this
 * callback only to reach the activity and call getFilterData, which starts the cycle again.
 */
package com.syladex.user.activity

import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.syladex.user.R
import com.syladex.user.response.FilterData
import com.syladex.user.response.FilterResponse
import com.syladex.user.setter_getter.FilterSetterGetter
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog

import ir.alirezabdn.wp7progress.WP10ProgressBar

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The activity is exposed as internal so the two retry listeners can reach it through this
 * callback; the callbacks also use it for the list, the views and the adapter.
 */
class EventListByFilterActivityMakeFilterAPICallback(internal val activity: EventListByFilterActivity): Callback<FilterResponse>{
    override fun onResponse(call: Call<FilterResponse>, response: Response<FilterResponse>) {
        // A reply can arrive after the user has left the screen, so returning early keeps views
        // and dialogs of a finishing activity from being touched.
        if (activity.isFinishing) return
        val filterResponse= response.body()

        // Only status 200 takes this path; every other code, including other 2xx codes, goes to
        // the error sheet in the else branch.
        if (response.code()==200){
            val errors = filterResponse!!.errors
            val message = filterResponse.message
            val filterArray: ArrayList<FilterData> = filterResponse.data


                // Clearing first means a repeated or retried request replaces the earlier results
                // instead of appending to them.
                activity.eventList.clear()


            for (item in filterArray) {

                val id = item.id
                val cat_id = item.cat_id
                val location_id = item.location_id
                val manager_id = item.manager_id
                val name = item.name
                val req_volunteer = item.req_volunteer
                val alloted_vol = item.alloted_vol
                val place = item.place
                val latitude = item.latitude
                val longitude = item.longitude
                val event_date = item.event_date
                val event_time = item.event_time
                val todate = item.todate
                val totime = item.totime
                // The price is kept as display text; for example, an item.price of 500 becomes
                // "500 / day".
                val price = "${item.price} / day"
                val short_description = item.short_desc
                val description = item.description

                // Each image field is appended to MASTER_URL by plain string concatenation, with
                // no separator added or checked, so any slash between them must already be in one
                // of the two parts.
                val imageURL11 = activity.retrofitClient.MASTER_URL + item.image11
                val imageURL12 = activity.retrofitClient.MASTER_URL + item.image12
                val imageURL13 = activity.retrofitClient.MASTER_URL + item.image13
                val imageURL14 = activity.retrofitClient.MASTER_URL + item.image14

                val status = item.status
                val data_days = item.data_days
                val category_name = item.category_name

                // The arguments are positional, so their order must match FilterSetterGetter's
                // constructor exactly; swapping two values of the same type, such as latitude and
                // longitude, would still compile.
                val filterSetterGetter = FilterSetterGetter(
                    id,
                    cat_id,
                    location_id,
                    manager_id,
                    name,
                    req_volunteer,
                    alloted_vol,
                    place,
                    latitude,
                    longitude,
                    event_date,
                    event_time,
                    todate,
                    totime,
                    price,
                    short_description,
                    description,
                    imageURL11,
                    imageURL12,
                    imageURL13,
                    imageURL14,
                    status,
                    data_days,
                    category_name
                )

                activity.eventList.add(filterSetterGetter)


            }
            // An empty result shows the linearFilterAct layout instead of the list; the
            // RecyclerView is made INVISIBLE rather than GONE, so it keeps its place in the
            // layout.
            if (activity.eventList.size == 0) {
                activity.findViewById<LinearLayout>(R.id.linearFilterAct).visibility = View.VISIBLE
                activity.findViewById<WP10ProgressBar>(R.id.FilterActWp10progressBar).visibility =
                    View.GONE
                activity.findViewById<RecyclerView>(R.id.recyclerViewFilterAct).visibility =
                    View.INVISIBLE
                activity.findViewById<WP10ProgressBar>(R.id.FilterActWp10progressBar)
                    .hideProgressBar()
            } else {
                // The whole data set is reported as changed because the list was cleared and
                // refilled rather than edited item by item.
                activity.eventFilterAdapter.notifyDataSetChanged()
                activity.findViewById<WP10ProgressBar>(R.id.FilterActWp10progressBar).visibility =
                    View.GONE
                activity.findViewById<RecyclerView>(R.id.recyclerViewFilterAct).visibility =
                    View.VISIBLE
                activity.findViewById<WP10ProgressBar>(R.id.FilterActWp10progressBar)
                    .hideProgressBar()
            }

        }else{

            // For a non-200 reply the empty-state layout, the progress bar and the list are all
            // hidden, leaving only the sheet; eventList keeps whatever it held before.
            activity.findViewById<LinearLayout>(R.id.linearFilterAct).visibility =View.GONE
            activity.findViewById<WP10ProgressBar>(R.id.FilterActWp10progressBar).visibility =View.INVISIBLE
            activity.findViewById<RecyclerView>(R.id.recyclerViewFilterAct).visibility =View.INVISIBLE
            activity.findViewById<WP10ProgressBar>(R.id.FilterActWp10progressBar).hideProgressBar()

            // setCancelable(false) leaves the retry button as the way out of the sheet; its
            // listener reloads through this callback's activity.
            val mBottomSheetDialog = BottomSheetMaterialDialog.Builder(activity)
                .setTitle(activity.getString(R.string.oh_no))
                .setMessage(activity.getString(R.string.something_went_wrong))
                .setCancelable(false)
                .setPositiveButton(
                    activity.getString(R.string.retry),
                    EventListByFilterActivityMakeFilterAPICallOnResponseRetryListener(this)
                )
                .build()

                // Show Dialog
                mBottomSheetDialog.show()
        }
    }

    /**
     * Transport-level problems, such as no connection or a reply that cannot be converted, arrive
     * here instead of onResponse, and they get the same hidden views and retry sheet.
     */
    override fun onFailure(call: Call<FilterResponse>, t: Throwable) {
        if (activity.isFinishing) return
        activity.findViewById<LinearLayout>(R.id.linearFilterAct).visibility =View.GONE
        activity.findViewById<WP10ProgressBar>(R.id.FilterActWp10progressBar).visibility =View.INVISIBLE
        activity.findViewById<RecyclerView>(R.id.recyclerViewFilterAct).visibility =View.INVISIBLE
        activity.findViewById<WP10ProgressBar>(R.id.FilterActWp10progressBar).hideProgressBar()
        // A separate failure listener is passed here, but it behaves like the response one: it
        // calls getFilterData and then dismisses the sheet.
        val mBottomSheetDialog = BottomSheetMaterialDialog.Builder(activity)
            .setTitle(activity.getString(R.string.oh_no))
            .setMessage(activity.getString(R.string.something_went_wrong))
            .setCancelable(false)
            .setPositiveButton(
                activity.getString(R.string.retry),
                EventListByFilterActivityMakeFilterAPICallOnFailureRetryListener(this)
            ).build()

        // Show Dialog
        mBottomSheetDialog.show()
    }
}
