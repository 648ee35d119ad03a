package com.syladex.user.fragments.profile

import com.shreyaspatil.MaterialDialog.AbstractDialog
import com.shreyaspatil.MaterialDialog.interfaces.DialogInterface

internal object UPIDetailsFragmentUploadFileToServerOnResponseMBottomSheetDialogClosure1x2 : AbstractDialog.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        dialogInterface.dismiss()
    }
}
