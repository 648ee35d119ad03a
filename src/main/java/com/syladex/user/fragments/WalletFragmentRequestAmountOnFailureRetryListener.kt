/*
 * Retry handler for a failed amount request. It dismisses its dialog and fires the click listener
 * on btnRequest, so the amount is typed again instead of being resent.
 */
package com.syladex.user.fragments

import dev.shreyaspatil.MaterialDialog.AbstractDialog
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface

class WalletFragmentRequestAmountOnFailureRetryListener(private val callback: RequestAmountCallback) : AbstractDialog.OnClickListener {
    // Retrying reopens the amount request dialog
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        dialogInterface.dismiss()
        callback.fragment.btnRequest.callOnClick()
    }
}
