/*
 * Fills the registration screen's category list from the category request and reveals the form
 * once the list arrives. On HTTP 200 it replaces categoryItemList with the names in the reply,
 * shows the scroll container and hides the loading bar. On any other code, or a transport failure,
 * it shows a non-cancelable retry sheet; that sheet's listener hides the form and calls
 * CategoryApiCall again.
 */
package com.syladex.user.activity

import android.view.View
import androidx.core.widget.NestedScrollView
import com.syladex.user.R
import com.syladex.user.response.CategoryResponse
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog
import ir.alirezabdn.wp7progress.WP10ProgressBar
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The activity is internal so the retry listeners can reach it through this callback.
 */
class RegistrationActivityCategoryApiCallback (internal val activity: RegistrationActivity): Callback<CategoryResponse> {
    override fun onResponse(call: Call<CategoryResponse>, response: Response<CategoryResponse>) {
        // All UI work is skipped when the reply arrives after the activity has started finishing.
        if (activity.isFinishing) return
        if (response.code() == 200) {
            val body = response.body()
            val error = body?.errors!!
            val message = body.message
            val data = body.data
            // Clearing before the loop keeps a retried request from duplicating names.
            activity.categoryItemList.clear()
            for (item in data) {
                // Items with a null name are skipped, so categoryItemList can be shorter than
                // data.
                item.name?.let { activity.categoryItemList.add(it) }
            }
            // The form is shown only after a successful reply; the retry listeners set it back to
            // GONE before requesting again.
            activity.findViewById<NestedScrollView>(R.id.scroll).visibility = View.VISIBLE
            activity.findViewById<WP10ProgressBar>(R.id.wp10progressBar).visibility = View.GONE

        } else {
            val mDialog = BottomSheetMaterialDialog.Builder(activity)
                .setTitle(activity.getString(R.string.oh_no))
                .setMessage(activity.getString(R.string.something_went_wrong)).setCancelable(false)
                .setPositiveButton(activity.getString(R.string.retry),
                    RegistrationActivityCategoryApiCallOnResponseRetryListener(this)
                )
                .build()
            mDialog.show()

        }
    }

    override fun onFailure(call: Call<CategoryResponse>, t: Throwable) {
        if (activity.isFinishing) return
        val mDialog = BottomSheetMaterialDialog.Builder(activity)
            .setTitle(activity.getString(R.string.oh_no))
            .setMessage(activity.getString(R.string.something_went_wrong)).setCancelable(false)
            .setPositiveButton(activity.getString(R.string.retry),
                RegistrationActivityCategoryApiCallOnFailureRetryListener(this)
            )
            .build()
        mDialog.show()
    }
}
