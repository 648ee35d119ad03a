package com.syladex.user.activity

import com.shreyaspatil.MaterialDialog.AbstractDialog
import com.shreyaspatil.MaterialDialog.interfaces.DialogInterface

class CompletedEventDetailsGetEventDetailsOnResponseMBottomSheetDialogClosure1x2(private val callback: CompletedEventDetailsGetEventDetailsClosure) : AbstractDialog.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
        this.callback.activity.getEventDetails()
    }
}
