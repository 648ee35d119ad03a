/*
 * Same behaviour as the other retry handlers: it closes the dialog, then calls callOnClick on
 * btnRequest so the amount entry starts over.
 */
package com.syladex.user.fragments

import dev.shreyaspatil.MaterialDialog.AbstractDialog
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface

class WalletFragmentRequestAmountOnResponseFailureRetryListener(private val callback: RequestAmountCallback) : AbstractDialog.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        dialogInterface.dismiss()
        callback.fragment.btnRequest.callOnClick()
    }
}
