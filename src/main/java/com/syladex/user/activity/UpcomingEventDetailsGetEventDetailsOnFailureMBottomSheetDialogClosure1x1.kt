package com.syladex.user.activity

import com.shreyaspatil.MaterialDialog.AbstractDialog
import com.shreyaspatil.MaterialDialog.interfaces.DialogInterface

internal class UpcomingEventDetailsGetEventDetailsOnFailureMBottomSheetDialogClosure1x1(private val callback: UpcomingEventDetailsGetEventDetailsClosure, ) :
    AbstractDialog.OnClickListener {
    override fun onClick(
        dialogInterface: DialogInterface,
        which: Int
    ) {
        dialogInterface.dismiss()
        callback.activity.getEventDetails()
    }
}
