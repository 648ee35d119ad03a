package com.syladex.user.activity

import com.shreyaspatil.MaterialDialog.AbstractDialog
import com.shreyaspatil.MaterialDialog.interfaces.DialogInterface

internal class EventDetailsActivityOnCreateMBottomSheetDialogClosure1x3(
    private val outer: EnrollClickListener
) : AbstractDialog.OnClickListener {
    override fun onClick(di: DialogInterface, which: Int) {
        outer.activity.cancelEvent(outer.activity.id)
        di.dismiss()
    }
}
