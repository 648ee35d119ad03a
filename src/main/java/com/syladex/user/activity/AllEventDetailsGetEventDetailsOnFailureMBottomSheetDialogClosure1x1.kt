package com.syladex.user.activity

import com.shreyaspatil.MaterialDialog.AbstractDialog
import com.shreyaspatil.MaterialDialog.interfaces.DialogInterface

class AllEventDetailsGetEventDetailsOnFailureMBottomSheetDialogClosure1x1(private val outer: AllEventDetailsGetEventDetailsClosure) : AbstractDialog.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
        outer.activity.getEventDetails()
    }
}
