package com.syladex.user.activity

import dev.shreyaspatil.MaterialDialog.AbstractDialog
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface

internal class UpcomingEventDetailsGetEventDetailsOnFailureMBottomSheetDialogClosure1x1(private val callback: UpcomingEventDetailsGetEventDetailsClosure, ) :
    AbstractDialog.OnClickListener {
    override fun onClick(
        dialogInterface: DialogInterface,
        which: Int
    ) {
        dialogInterface.dismiss()
        callback.details.getEventDetails()
    }
}
