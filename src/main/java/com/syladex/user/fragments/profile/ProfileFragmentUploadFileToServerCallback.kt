/*
 * Handles the reply to the profile picture upload that the fragment's UploadFileToServer starts.
 * Every outcome hides the fragment's progress bar first, then shows a bottom sheet on the
 * fragment's activity that cannot be cancelled. A 200 reply deletes the local picture file, asks
 * the fragment for its profile details again and shows a success sheet whose button only dismisses
 * it. Any other status, and any call that gets no reply, shows an error sheet whose button
 * dismisses it and uploads ProfilePicFile again.
 */
package com.syladex.user.fragments.profile

import com.syladex.user.R
import com.syladex.user.response.AddUpdateProfileResponse
import dev.shreyaspatil.MaterialDialog.AbstractDialog
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// Callback for the profile picture upload request; offers a retry on failure
class ProfileFragmentUploadFileToServerCallback internal constructor(
    private val fragment: ProfileFragment
) : Callback<AddUpdateProfileResponse> {

    override fun onResponse(
        call: Call<AddUpdateProfileResponse>,
        response: Response<AddUpdateProfileResponse>
    ) {
        // This check comes first because a reply can arrive after the fragment has left its
        // activity, and getString and activity!! need it attached.
        if (!fragment.isAdded) return
        // Only status 200 counts as success. Any other code, including other 2xx codes, takes the
        // retry branch.
        if (response.code() == 200) {
            // The safe call skips the delete when the fragment holds no file. The file is removed
            // only on success, so a retry after a failure still finds it.
            fragment.ProfilePicFile?.delete()
            fragment.profilewp7progressBar.hideProgressBar()
            fragment.getProfileDetails()
            val mBottomSheetDialog = BottomSheetMaterialDialog.Builder(
                fragment.activity!!
            )
                .setTitle(fragment.getString(R.string.successful))
                .setMessage(fragment.getString(R.string.prof_pic_update_success))
                .setCancelable(false)
                .setPositiveButton(
                    fragment.getString(R.string.ok),
                    object : AbstractDialog.OnClickListener {
                        override fun onClick(di: DialogInterface, i: Int) {
                            di.dismiss()
                        }
                    }
                )
                .build()
            mBottomSheetDialog.show()
        } else {
            fragment.profilewp7progressBar.hideProgressBar()
            val mBottomSheetDialog = BottomSheetMaterialDialog.Builder(
                fragment.activity!!
            )
                .setTitle(fragment.getString(R.string.oh_no))
                .setMessage(fragment.getString(R.string.something_went_wrong))
                .setCancelable(false)
                .setPositiveButton(
                    fragment.getString(R.string.retry),
                    object : AbstractDialog.OnClickListener {
                        override fun onClick(di: DialogInterface, i: Int) {
                            di.dismiss()
                            // A failed retry comes back to this callback and shows a fresh sheet,
                            // so retries can repeat with no limit.
                            fragment.UploadFileToServer(fragment.ProfilePicFile)
                        }
                    }
                )
                .build()
            mBottomSheetDialog.show()
        }
    }

    /**
     * Retrofit calls this when the call produced no HTTP response at all, for example on a network
     * error, so there is no status code to look at.
     */
    override fun onFailure(call: Call<AddUpdateProfileResponse>, t: Throwable) {
        if (!fragment.isAdded) return
        fragment.profilewp7progressBar.hideProgressBar()
        val mBottomSheetDialog = BottomSheetMaterialDialog.Builder(
            fragment.activity!!
        )
            .setTitle(fragment.getString(R.string.oh_no))
            .setMessage(fragment.getString(R.string.something_went_wrong))
            .setCancelable(false)
            .setPositiveButton(
                fragment.getString(R.string.retry),
                object : AbstractDialog.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        di.dismiss()
                        fragment.UploadFileToServer(fragment.ProfilePicFile)
                    }
                }
            )
            .build()
        mBottomSheetDialog.show()
    }
}
