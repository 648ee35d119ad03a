package com.syladex.user.fragments

import com.shreyaspatil.MaterialDialog.AbstractDialog
import com.shreyaspatil.MaterialDialog.interfaces.DialogInterface

class WalletFragmentRequestAmountOnResponseMBottomSheetDialogClosure1x3(private val callback: RequestAmountCallback) : AbstractDialog.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        dialogInterface.dismiss()
        callback.fragment.btnRequest.callOnClick()
    }
}
