package com.syladex.user.activity

import com.shreyaspatil.MaterialDialog.AbstractDialog
import com.shreyaspatil.MaterialDialog.interfaces.DialogInterface

class EventDetailsActivityGetEventDetailsOnResponseMBottomSheetDialogClosure1x2(private val owner: EventDetailsActivityGetEventDetailsClosure) : AbstractDialog.OnClickListener{
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
        owner.activity.getEventDetails()
    }
}
