/*
 * Connects the dialog's button to the fragment's update flow.
 */
package com.syladex.user.fragments.profile

import dev.shreyaspatil.MaterialDialog.AbstractDialog
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface

// Retry action of the bottom sheet dialog: closes it and clicks the update button again
internal class BottomSheetDialogListener
internal constructor(private val fragment: AccountDetailsFragment) : AbstractDialog.OnClickListener {

  override fun onClick(di: DialogInterface, i: Int) {
    di.dismiss()
    // This goes through the button's click listener, so progress and field reading happen as on a
    // user tap.
    fragment.btnUpdateAccount.callOnClick()
  }
}
