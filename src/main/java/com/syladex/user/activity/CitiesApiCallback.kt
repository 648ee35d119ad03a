/*
 * First step of FilterActivity's loading chain. On a 200 response it rebuilds the activity's city
 * objects and city-name list, then starts activity.CategoryApiCall() without hiding the progress
 * bar or showing constraintViews. CategoryApiCallback does both of those when its own request
 * succeeds. A non-200 code or a transport failure hides constraintViews, stops the progress bar
 * and shows a non-cancelable sheet. That sheet's retry restarts the chain at
 * activity.CitiesApiCall(). Results for a finishing activity are dropped.
 */
package com.syladex.user.activity

import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.syladex.user.R
import com.syladex.user.response.CitiesResponse
import com.syladex.user.setter_getter.CitySetterGetter
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog

import ir.alirezabdn.wp7progress.WP10ProgressBar

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CitiesApiCallback(private val activity: FilterActivity) : Callback<CitiesResponse> {

    override fun onResponse(
        call: Call<CitiesResponse>,
        response: Response<CitiesResponse>
    ) {
        if (activity.isFinishing) return
        // Only exactly 200 is success; a 200 with no body throws at the !! below.
        if (response.code() == 200) {

            val cities = response.body()!!
            cities.errors
            cities.message
            val datas = cities.data

            // Both lists are cleared together, and each item then adds exactly one entry to each,
            // so index i refers to the same city in both.
            activity.citiesItemList.clear()
            activity.citynameList.clear()

            for (data in datas) {
                val cId = data.c_id
                val createdAt = data.created_at
                val id = data.id
                val name = data.name
                val status = data.status
                val translations = data.translations
                val updatedAt = data.updated_at
                val cities =
                    CitySetterGetter(cId, createdAt, id, name, status, translations, updatedAt)
                activity.citiesItemList.add(cities)
                // toString() turns a null name into the text "null" instead of skipping it, which
                // keeps both lists the same length.
                activity.citynameList.add(name.toString())
            }


            // Categories are requested only after cities succeed, so a failure here never reaches
            // the category step.
            activity.CategoryApiCall()

        } else {
            //constraintViews
            activity.findViewById<ConstraintLayout>(R.id.constraintViews).visibility = View.GONE

            //stop show progress bar
            activity.findViewById<WP10ProgressBar>(R.id.Filterwp10progressBar).hideProgressBar()


            // Retry starts a new cities request first and only then dismisses the sheet; the
            // inline lambda captures activity directly.
            BottomSheetMaterialDialog.Builder(activity)
                .setTitle(activity.getString(R.string.oh_no))
                .setMessage(activity.getString(R.string.something_went_wrong))
                .setCancelable(false)
                .setPositiveButton(
                    activity.getString(R.string.retry)
                ) { di, i ->
                    activity.CitiesApiCall()
                    di.dismiss()
                }
                .build()
                .show()
        }
    }

    override fun onFailure(call: Call<CitiesResponse>, t: Throwable) {
        if (activity.isFinishing) return
        //constraintViews
        activity.findViewById<ConstraintLayout>(R.id.constraintViews).visibility = View.GONE

        //stop show progress bar
        activity.findViewById<WP10ProgressBar>(R.id.Filterwp10progressBar).hideProgressBar()


        // The failure path repeats the same sheet and retry, restarting from the cities request.
        BottomSheetMaterialDialog.Builder(activity)
            .setTitle(activity.getString(R.string.oh_no))
            .setMessage(activity.getString(R.string.something_went_wrong))
            .setCancelable(false)
            .setPositiveButton(
                activity.getString(R.string.retry)
            ) { di, i ->
                activity.CitiesApiCall()
                di.dismiss()
            }
            .build()
            .show()
    }
}
