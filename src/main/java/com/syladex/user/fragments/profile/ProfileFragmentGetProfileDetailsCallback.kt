/*
 * Handles the reply to the profile details request for ProfileFragment. On a 200 reply without the
 * errors flag, it copies name, social links, birth date, bio, category and bank and payment fields
 * into fragment properties. It then fills the labels, using a dash placeholder for null or empty
 * values, and loads the photo with Glide. It enables the account info and logout buttons and
 * refills categoryList, which the category picker reads. A 200 reply flagged as errors, any other
 * code, or a transport failure hides the progress bar and opens a non-cancelable dialog with its
 * own retry listener.
 */
package com.syladex.user.fragments.profile

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.syladex.user.R
import com.syladex.user.response.GetProfileResponse
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class ProfileFragmentGetProfileDetailsCallback(private val fragment: ProfileFragment) : Callback<GetProfileResponse> {
    override fun onResponse(call: Call<GetProfileResponse>, response: Response<GetProfileResponse>) {
        // Detached fragments are skipped, since getString and activity!! need an attached
        // fragment.
        if (!fragment.isAdded) return
        val getProfileResponse: GetProfileResponse? = response.body()
        val code = response.code()
        // Only exactly 200 is read. Any other code, such as 201 or 404, goes to the retry dialog
        // at the bottom of onResponse.
        if (code == 200) {
            val errors = getProfileResponse!!.errors
            val message = getProfileResponse.message
            val data = getProfileResponse.data
            // A 200 reply can still report failure through errors. In that case the fragment's
            // fields and labels keep their earlier values.
            if (errors) {
                fragment.profilewp7progressBar.hideProgressBar()
                val bottomSheetMaterialDialog = BottomSheetMaterialDialog.Builder(fragment.activity!!)
                        .setTitle(fragment.getString(R.string.oh_no))
                        .setMessage(fragment.getString(R.string.something_went_wrong))
                        .setCancelable(false)
                        .setPositiveButton(fragment.getString(R.string.retry), ProfileFragmentGetProfileDetailsOnResponseErrorRetryListener(fragment))
                        .build()
                bottomSheetMaterialDialog.show()
            } else {
                // Values stored on the fragment outlive this call and can be read by other
                // fragment code. Values kept in locals are used only for the labels below, or not
                // at all.
                fragment.accountHolderName = data.account_holder_name
                fragment.accountNumber = data.account_number
                fragment.bhimNumber = data.bhim
                fragment.branch = data.branch
                fragment.pan = data.pan
                fragment.cheque_image = data.cheque_image
                fragment.category = data.category
                val created_at = data.created_at
                val email = data.email
                val findus = data.findus
                fragment.first_name = data.first_name
                val gender = data.gender
                fragment.gpayNumber = data.google_pay
                val id = data.id
                val member_id = data.member_id
                fragment.ifsc = data.ifsc_code
                fragment.last_name = data.last_name
                val phone = data.phone
                fragment.phonePeNumber = data.phone_pe
                val photo = data.photo
                val place = data.place
                val referalcode = data.referalcode
                val status = data.status
                val translations = data.translations
                val updated_at = data.updated_at
                val user_id = data.user_id
                fragment.facebook = data.facebook
                fragment.instagram = data.instagram
                fragment.twitter = data.twitter
                fragment.youtube = data.youtube
                fragment.dateofbirth = data.dob
                fragment.bio = data.bio
                fragment.lblName.text = fragment.first_name + " " + fragment.last_name

                // A fixed country prefix is added. For example, a phone value of 12345 shows as
                // +91 - 12345.
                fragment.lblPhone.text = "+91 - $phone"
                fragment.lblEmail.text = email
                // Shows the personal_details string followed by the member id in parentheses.
                fragment.lblPersonalDetails.text = fragment.getString(R.string.personal_details) + " (" + member_id + ")"
                // Null and empty values both show - - -, while the fragment property keeps the raw
                // value. The !! after the null check is needed because a mutable property cannot
                // be smart cast.
                if (fragment.category == null || fragment.category!!.isEmpty()) {
                    fragment.lblCategory.text = "- - -"
                } else {
                    fragment.lblCategory.text = fragment.category
                }
                if (fragment.dateofbirth == null || fragment.dateofbirth!!.isEmpty()) {
                    fragment.lblDateOfBirth.text = "- - -"
                } else {
                    fragment.lblDateOfBirth.text = fragment.dateofbirth
                }
                if (fragment.facebook == null || fragment.facebook!!.isEmpty()) {
                    fragment.lblFacebook.text = "- - -"
                } else {
                    fragment.lblFacebook.text = fragment.facebook
                }
                if (fragment.instagram == null || fragment.instagram!!.isEmpty()) {
                    fragment.lblInstagram.text = "- - -"
                } else {
                    fragment.lblInstagram.text = fragment.instagram
                }
                if (fragment.twitter == null || fragment.twitter!!.isEmpty()) {
                    fragment.lblTwitter.text = "- - -"
                } else {
                    fragment.lblTwitter.text = fragment.twitter
                }
                if (fragment.youtube == null || fragment.youtube!!.isEmpty()) {
                    fragment.lblYoutube.text = "- - -"
                } else {
                    fragment.lblYoutube.text = fragment.youtube
                }
                if (fragment.bio == null || fragment.bio!!.isEmpty()) {
                    fragment.lblBio.text = "- - -"
                } else {
                    fragment.lblBio.text = fragment.bio
                }

                // Unlike event images, the base URL is prefixed without checking photo. The
                // placeholder drawable shows while loading, and the error drawable shows if the
                // load fails.
                val profileImage = fragment.retrofitClient.MASTER_URL + photo
                Glide.with(fragment.contextProfile)
                        .load(profileImage)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .placeholder(R.drawable.ic_loading)
                        .error(R.drawable.ic_no_image_found)
                        .into(fragment.imgProfilePhoto)
                fragment.profilewp7progressBar.hideProgressBar()
                // These buttons are enabled only on this successful path. The error paths leave
                // them in whatever state they were already in.
                fragment.btnAccountInfo.isEnabled = true
                fragment.btnLogout.isEnabled = true
                // Clearing first keeps repeated loads from piling up names. A profile with three
                // categories, reloaded after an update, still lists three.
                fragment.categoryList.clear()
                for (categories in data.categories) {
                    fragment.categoryList.add(categories.name)
                }
            }
        } else {
            // A non-200 reply gets the same dialog but a different retry listener class.
            fragment.profilewp7progressBar.hideProgressBar()
            val bottomSheetMaterialDialog = BottomSheetMaterialDialog.Builder(fragment.activity!!)
                    .setTitle(fragment.getString(R.string.oh_no))
                    .setMessage(fragment.getString(R.string.something_went_wrong))
                    .setCancelable(false)
                    .setPositiveButton(fragment.getString(R.string.retry), ProfileFragmentGetProfileDetailsOnResponseFailureRetryListener(fragment))
                    .build()
            bottomSheetMaterialDialog.show()
        }
    }

    /**
     * A transport failure also hides the progress bar and offers a retry, through a third listener
     * class.
     */
    override fun onFailure(call: Call<GetProfileResponse>, t: Throwable) {
        if (!fragment.isAdded) return
        fragment.profilewp7progressBar.hideProgressBar()
        val bottomSheetMaterialDialog = BottomSheetMaterialDialog.Builder(fragment.activity!!)
                .setTitle(fragment.getString(R.string.oh_no))
                .setMessage(fragment.getString(R.string.something_went_wrong))
                .setCancelable(false)
                .setPositiveButton(fragment.getString(R.string.retry), ProfileFragmentGetProfileDetailsOnFailureRetryListener(fragment))
                .build()
        bottomSheetMaterialDialog.show()
    }
}
