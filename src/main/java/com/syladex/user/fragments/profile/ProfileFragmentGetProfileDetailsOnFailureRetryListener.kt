package com.syladex.user.fragments.profile

import dev.shreyaspatil.MaterialDialog.AbstractDialog
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface

// Retry button of the dialog shown when loading the profile fails
internal class ProfileFragmentGetProfileDetailsOnFailureRetryListener(
    private val fragment: ProfileFragment
) : AbstractDialog.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
        fragment.getProfileDetails()
    }
}
