/*
 * Handles the result of the account update request. A reply that comes after the fragment has
 * left its activity is dropped; every other outcome first hides the progress bar, then shows a
 * bottom sheet that can only be left through its button. A network failure, a non-200 reply and a
 * reply with the errors flag set each get a retry dialog. Their retry listeners all
 * click the fragment's update button again. Only a 200 reply tells the activity whether the data
 * was saved: false when errors is set, true otherwise.
 */
package com.syladex.user.fragments.profile

import com.syladex.user.R
import com.syladex.user.activity.AccountInformationActivity
import com.syladex.user.response.AddUpdateProfileResponse
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog
import ir.alirezabdn.wp7progress.WP7ProgressBar
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The fragment is public so the retry listeners can reach its update button through this callback.
 */
class UpdateAccountCallback(val fragment: AccountDetailsFragment) :
    Callback<AddUpdateProfileResponse> {
    /**
     * Covers failures where no HTTP reply arrived at all. The activity's saved flag is left
     * unchanged.
     */
    override fun onFailure(call: Call<AddUpdateProfileResponse>, t: Throwable) {
        if (!fragment.isAdded) return
        fragment.view!!.findViewById<WP7ProgressBar>(R.id.wp7progressBar).hideProgressBar()
        val dialog =
            BottomSheetMaterialDialog.Builder(fragment.activity!!)
                .setTitle(fragment.getString(R.string.oh_no))
                .setMessage(fragment.getString(R.string.something_went_wrong))
                .setCancelable(false)
                .setPositiveButton(
                    fragment.getString(R.string.retry),
                    FailureRetryListener(this)
                )
                .build()
        dialog.show()
    }

    override fun onResponse(
        call: Call<AddUpdateProfileResponse>,
        response: Response<AddUpdateProfileResponse>
    ) {
        if (!fragment.isAdded) return
        val accountDetailsResponse = response.body()
        // Only code 200 counts as success, so 201 or 204 go to the generic error branch. On a 200
        // the body is asserted non-null.
        if (response.code() == 200) {
            val error = accountDetailsResponse!!.errors
            val message = accountDetailsResponse.message
            val data = accountDetailsResponse.data
            // A 200 reply can still report failure through its errors flag. That case shows the
            // retry dialog and marks the data as not saved.
            if (error) {
                fragment.view!!.findViewById<WP7ProgressBar>(R.id.wp7progressBar)
                    .hideProgressBar()
                val dialog =
                    BottomSheetMaterialDialog.Builder(fragment.activity!!)
                        .setTitle(fragment.getString(R.string.oh_no))
                        .setMessage(fragment.getString(R.string.something_went_wrong))
                        .setCancelable(false)
                        .setPositiveButton(
                            fragment.getString(R.string.retry),
                            ResponseErrorRetryListener(this)
                        )
                        .build()
                dialog.show()
                (fragment.activity as AccountInformationActivity).dataSaved = false
            } else {
                // Success shows a confirmation with an OK button that only closes the dialog. It
                // then marks the data as saved on the host activity, which must be an
                // AccountInformationActivity.
                fragment.view!!.findViewById<WP7ProgressBar>(R.id.wp7progressBar)
                    .hideProgressBar()
                val dialog =
                    BottomSheetMaterialDialog.Builder(fragment.activity!!)
                        .setTitle(fragment.getString(R.string.successful))
                        .setMessage(fragment.getString(R.string.acc_info_updated_successfully))
                        .setCancelable(false)
                        .setPositiveButton(fragment.getString(R.string.ok), ResponseOkListener)
                        .build()
                dialog.show()
                (fragment.activity as AccountInformationActivity).dataSaved = true
            }
        } else {
            // A non-200 reply leaves the saved flag untouched, unlike the errors-flag case.
            fragment.view!!.findViewById<WP7ProgressBar>(R.id.wp7progressBar).hideProgressBar()
            val dialog =
                BottomSheetMaterialDialog.Builder(fragment.activity!!)
                    .setTitle(fragment.getString(R.string.oh_no))
                    .setMessage(fragment.getString(R.string.something_went_wrong))
                    .setCancelable(false)
                    .setPositiveButton(
                        fragment.getString(R.string.retry),
                        ResponseFailureRetryListener(this)
                    )
                    .build()
            dialog.show()
        }
    }

}
