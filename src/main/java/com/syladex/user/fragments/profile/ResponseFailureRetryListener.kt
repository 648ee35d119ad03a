/*
 * Retry for a non-200 reply: it closes the dialog and triggers the update button's click handler,
 * restarting the save.
 */
package com.syladex.user.fragments.profile

import dev.shreyaspatil.MaterialDialog.AbstractDialog
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface

class ResponseFailureRetryListener(private val callback: UpdateAccountCallback) : AbstractDialog.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
        callback.fragment.btnUpdateAccount.callOnClick()
    }
}
