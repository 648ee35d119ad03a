/*
 * Keeps every value from one name and social media update, so that retry can send the very same
 * values again through fragment.UpdateNameAndMedia. Success is decided by the HTTP code alone, and
 * the reply body is not inspected. On success the profile is reloaded, so the labels reflect what
 * the server stored, and a confirmation sheet is shown. Any other code or a transport failure
 * shows a non-cancelable retry sheet.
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

// Callback for the name and social media update request; offers a retry on failure
class ProfileFragmentUpdateNameAndMediaCallback internal constructor(
    private val fragment: ProfileFragment,
    private val firstname: String?,
    private val lastname: String?,
    private val dateofbirth: String?,
    private val facebook: String?,
    private val instagram: String?,
    private val twitter: String?,
    private val youtube: String?,
    private val bio: String?,
    private val categoryName: String?
) : Callback<AddUpdateProfileResponse> {

    override fun onResponse(
        call: Call<AddUpdateProfileResponse>,
        response: Response<AddUpdateProfileResponse>
    ) {
        // Returns without touching the UI once the fragment is detached.
        if (!fragment.isAdded) return
        // Exactly 200 counts as success. Any other code, such as 422 or 500, gets the retry sheet.
        if (response.code() == 200) {
            fragment.profilewp7progressBar.hideProgressBar()
            // The reload starts before the confirmation sheet opens, so labels refresh from the
            // server even while the sheet is still showing.
            fragment.getProfileDetails()
            val mBottomSheetDialog = BottomSheetMaterialDialog.Builder(
                fragment.activity!!
            )
                .setTitle(fragment.getString(R.string.successful))
                .setMessage(fragment.getString(R.string.name_updated))
                .setCancelable(false)
                .setPositiveButton(
                    fragment.getString(R.string.ok),
                    object : AbstractDialog.OnClickListener {
                        // The acknowledgement button only closes the sheet.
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
                            // Retry resends the values captured when this callback was created,
                            // not whatever the edit fields now contain.
                            fragment.UpdateNameAndMedia(
                                firstname,
                                lastname,
                                dateofbirth,
                                facebook,
                                instagram,
                                twitter,
                                youtube,
                                bio,
                                categoryName
                            )
                        }
                    }
                )
                .build()
            mBottomSheetDialog.show()
        }
    }

    /**
     * A transport failure gets the same retry path as a non-200 reply, again resending the
     * captured values.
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
                        fragment.UpdateNameAndMedia(
                            firstname,
                            lastname,
                            dateofbirth,
                            facebook,
                            instagram,
                            twitter,
                            youtube,
                            bio,
                            categoryName
                        )
                    }
                }
            )
            .build()
        mBottomSheetDialog.show()
    }
}
