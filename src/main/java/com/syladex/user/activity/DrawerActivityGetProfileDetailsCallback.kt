/*
 * Fills DrawerActivity's profile header from the profile response: the full name, the email and a
 * photo loaded with Glide. A transport failure, a non-200 code or a true errors flag each show a
 * non-cancelable bottom sheet. Its inline retry listener dismisses the sheet and calls
 * activity.getProfileDetails() again. Unlike the event-detail callbacks, it manages no progress
 * bar or container visibility. It returns early when the activity is finishing.
 */
package com.syladex.user.activity

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.syladex.user.R
import com.syladex.user.response.GetProfileResponse
import dev.shreyaspatil.MaterialDialog.AbstractDialog
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * activity is private; the retry listeners are anonymous objects that close over it instead of
 * separate classes.
 */
class DrawerActivityGetProfileDetailsCallback(private val activity: DrawerActivity) : Callback<GetProfileResponse> {

    override fun onFailure(call: Call<GetProfileResponse>, t: Throwable) {
        // A finishing drawer gets no dialog for a late failure.
        if (activity.isFinishing) return
        val mDialog = BottomSheetMaterialDialog.Builder(activity)
            .setTitle(activity.getString(R.string.oh_no))
            .setMessage(activity.getString(R.string.something_went_wrong))
            .setCancelable(false)
            .setPositiveButton(
                activity.getString(R.string.retry),
                object : AbstractDialog.OnClickListener {
                    override fun onClick(dialogInterface: DialogInterface, which: Int) {
                        dialogInterface.dismiss()
                        // The sheet is dismissed before the profile is requested again, so a
                        // second failure opens a fresh sheet instead of stacking on this one.
                        activity.getProfileDetails()
                    }
                })
            .build()
        // Show Dialog
        mDialog.show()
    }

    override fun onResponse(call: Call<GetProfileResponse>, response: Response<GetProfileResponse>) {
        if (activity.isFinishing) return
        // For non-2xx codes Retrofit returns null here; the body is only read inside the 200
        // branch.
        val apiResponse = response.body()

        // Only exactly 200 is success; a 200 with no body throws at the !! below.
        if (response.code() == 200) {

            val errors = apiResponse!!.errors
            val message = apiResponse.message
            val data = apiResponse.data

            // A true errors flag shows the same retry sheet as a failed request, and the header
            // keeps its old values.
            if (errors) {
                val mDialog = BottomSheetMaterialDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.oh_no))
                    .setMessage(activity.getString(R.string.something_went_wrong))
                    .setCancelable(false)
                    .setPositiveButton(
                        activity.getString(R.string.retry),
                        object : AbstractDialog.OnClickListener {
                            override fun onClick(dialogInterface: DialogInterface, which: Int) {
                                dialogInterface.dismiss()
                                // This retry re-runs getProfileDetails(), which should route its
                                // result back through a callback like this one.
                                activity.getProfileDetails()
                            }
                        })
                    .build()
                // Show Dialog
                mDialog.show()

            } else {

                val email = data.email
                val firstName = data.first_name
                val lastName = data.last_name
                val photo = data.photo

                // First and last names are joined with one space.
                activity.lblName.text = "$firstName $lastName"
                activity.lblEmail.text = email

                // The stored photo value is appended to MASTER_URL to form the address Glide
                // loads.
                val fullPhotoUrl = activity.retrofitClient.MASTER_URL + photo
                // Glide shows ic_loading while fetching and ic_no_image_found if the load fails.
                // It center-crops into imgProfilePhoto and lets its AUTOMATIC strategy decide disk
                // caching.
                Glide.with(activity.context)
                    .load(fullPhotoUrl)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(R.drawable.ic_loading)
                    .error(R.drawable.ic_no_image_found)
                    .into(activity.imgProfilePhoto)
            }

        } else {
            // Any non-200 code shows the same sheet, and its retry also calls getProfileDetails().
            val mDialog = BottomSheetMaterialDialog.Builder(activity)
                .setTitle(activity.getString(R.string.oh_no))
                .setMessage(activity.getString(R.string.something_went_wrong))
                .setCancelable(false)
                .setPositiveButton(
                    activity.getString(R.string.retry),
                    object : AbstractDialog.OnClickListener {
                        override fun onClick(dialogInterface: DialogInterface, which: Int) {
                            dialogInterface.dismiss()
                            activity.getProfileDetails()
                        }
                    })
                .build()
            // Show Dialog
            mDialog.show()
        }
    }
}
