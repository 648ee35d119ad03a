/*
 * A stateless singleton whose click only dismisses the dialog it belongs to. Because it keeps no
 * state, any dialog can share the one instance.
 */
package com.syladex.user.fragments

import dev.shreyaspatil.MaterialDialog.AbstractDialog
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface

object WalletFragmentRequestAmountOnResponseOkListener : AbstractDialog.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        dialogInterface.dismiss()
    }
}
