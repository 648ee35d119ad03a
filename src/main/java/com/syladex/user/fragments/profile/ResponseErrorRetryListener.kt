/*
 * Retry for a 200 reply with errors set: it closes the dialog, then clicks the update button again
 * so validation and sending repeat.
 */
package com.syladex.user.fragments.profile

import dev.shreyaspatil.MaterialDialog.AbstractDialog
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface

class ResponseErrorRetryListener(private val callback: UpdateAccountCallback) : AbstractDialog.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
        callback.fragment.btnUpdateAccount.callOnClick()
    }
}
