/*
 * Receives the category list for FilterActivity and copies it into two of the activity's lists:
 * categoryItemList for names and categoryItemsIds for ids. CategoryClickListener later reads the
 * names. A 200 response refills both lists and reveals constraintViews, while a non-200 code or a
 * transport failure hides those views. Every path stops the progress bar, and both failure paths
 * show a non-cancelable retry sheet. Results for a finishing activity are ignored.
 */
package com.syladex.user.activity

import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.syladex.user.R
import com.syladex.user.response.CategoryResponse
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog

import ir.alirezabdn.wp7progress.WP10ProgressBar

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CategoryApiCallback(val activity: FilterActivity) : Callback<CategoryResponse> {

    override fun onResponse(
        call: Call<CategoryResponse>,
        response: Response<CategoryResponse>
    ) {
        // Drops late results so a closing FilterActivity gets no view changes or dialog.
        if (activity.isFinishing) return

        // Only exactly 200 is success; a 200 with no body throws at the !! below.
        if (response.code() == 200) {

            val categories = response.body()!!
            categories.errors
            categories.message
            val datas = categories.data

            // Clearing first makes a repeat load replace the lists instead of appending to them.
            // Names and ids are added independently, and each list receives only non-null values.
            activity.categoryItemList.clear()
            activity.categoryItemsIds.clear()

            for (data in datas) {
                val name = data.name
                if (name != null) {
                    activity.categoryItemList.add(name)
                }
                val id = data.id
                if (id != null) {
                    activity.categoryItemsIds.add(id)
                }
            }

            //constraintViews
            activity.findViewById<ConstraintLayout>(R.id.constraintViews).visibility = View.VISIBLE

            //stop show progress bar
            activity.findViewById<WP10ProgressBar>(R.id.Filterwp10progressBar).hideProgressBar()

        } else {
            //constraintViews
            activity.findViewById<ConstraintLayout>(R.id.constraintViews).visibility = View.GONE

            //stop show progress bar
            activity.findViewById<WP10ProgressBar>(R.id.Filterwp10progressBar).hideProgressBar()


            // On a non-200 code the retry button is handled by
            // CategoryApiCallOnResponseDialogListener, which is given this callback.
            BottomSheetMaterialDialog.Builder(activity)
                .setTitle(activity.getString(R.string.oh_no))
                .setMessage(activity.getString(R.string.something_went_wrong))
                .setCancelable(false)
                .setPositiveButton(
                    activity.getString(R.string.retry),
                    CategoryApiCallOnResponseDialogListener(this)
                )
                .build()
                .show()

        }
    }

    override fun onFailure(call: Call<CategoryResponse>, t: Throwable) {
        // Same early exit for failures, so no dialog opens on a finishing activity.
        if (activity.isFinishing) return
        //constraintViews
        activity.findViewById<ConstraintLayout>(R.id.constraintViews).visibility = View.GONE

        //stop show progress bar
        activity.findViewById<WP10ProgressBar>(R.id.Filterwp10progressBar).hideProgressBar()


        // A transport failure uses a separate listener class,
        // CategoryApiCallOnFailureDialogListener, for its retry button.
        BottomSheetMaterialDialog.Builder(activity)
            .setTitle(activity.getString(R.string.oh_no))
            .setMessage(activity.getString(R.string.something_went_wrong))
            .setCancelable(false)
            .setPositiveButton(
                activity.getString(R.string.retry),
                CategoryApiCallOnFailureDialogListener(this)
            )
            .build()
            .show()

    }

}
