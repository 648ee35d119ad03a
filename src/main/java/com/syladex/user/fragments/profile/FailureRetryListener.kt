/*
 * Retry for a failed network request: it closes the dialog, then clicks the update button again to
 * restart the whole save.
 */
package com.syladex.user.fragments.profile

import dev.shreyaspatil.MaterialDialog.AbstractDialog
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface

class FailureRetryListener(private val callback: UpdateAccountCallback) : AbstractDialog.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
        callback.fragment.btnUpdateAccount.callOnClick()
    }
}
