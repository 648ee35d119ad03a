package com.syladex.user.activity

import com.shreyaspatil.MaterialDialog.AbstractDialog
import com.shreyaspatil.MaterialDialog.interfaces.DialogInterface

internal object EventDetailsActivityOnCreateMBottomSheetDialogClosure1x2 : AbstractDialog.OnClickListener {

    override fun onClick(di: DialogInterface, which: Int) {
        di.dismiss()
    }
}
