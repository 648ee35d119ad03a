package com.syladex.user.activity

import dev.shreyaspatil.MaterialDialog.AbstractDialog
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface

internal class EventDetailsActivityOnCreateMBottomSheetDialogClosure1x3(
    private val outer: EventDetailsActivityOnCreateClosure
) : AbstractDialog.OnClickListener {
    override fun onClick(di: DialogInterface, which: Int) {
        outer.activity.cancelEvent(outer.activity.id)
        di.dismiss()
    }
}
