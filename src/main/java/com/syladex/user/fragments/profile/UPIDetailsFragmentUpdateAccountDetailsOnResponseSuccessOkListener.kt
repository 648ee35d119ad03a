/*
 * Object-level click listener: dismissing the dialog that was clicked is its whole effect, and it
 * keeps no per-dialog state.
 */
package com.syladex.user.fragments.profile

import dev.shreyaspatil.MaterialDialog.AbstractDialog
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface

internal object UPIDetailsFragmentUpdateAccountDetailsOnResponseSuccessOkListener : AbstractDialog.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        dialogInterface.dismiss()
    }
}
