package com.syladex.user.fragments

import com.shreyaspatil.MaterialDialog.AbstractDialog
import com.shreyaspatil.MaterialDialog.interfaces.DialogInterface

object WalletFragmentRequestAmountOnResponseMBottomSheetDialogClosure1x2 : AbstractDialog.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        dialogInterface.dismiss()
    }
}
