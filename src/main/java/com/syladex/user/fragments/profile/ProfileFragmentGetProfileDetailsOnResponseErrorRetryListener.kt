package com.syladex.user.fragments.profile

import dev.shreyaspatil.MaterialDialog.AbstractDialog
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface

// Button of a dialog shown on a profile response; reloads the profile
internal class ProfileFragmentGetProfileDetailsOnResponseErrorRetryListener(
    private val fragment: ProfileFragment
) : AbstractDialog.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
        fragment.getProfileDetails()
    }
}
