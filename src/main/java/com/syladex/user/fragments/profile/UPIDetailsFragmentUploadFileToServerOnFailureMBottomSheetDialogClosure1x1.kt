package com.syladex.user.fragments.profile

import com.shreyaspatil.MaterialDialog.AbstractDialog
import com.shreyaspatil.MaterialDialog.interfaces.DialogInterface

internal object UPIDetailsFragmentUploadFileToServerOnFailureMBottomSheetDialogClosure1x1 : AbstractDialog.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        dialogInterface.dismiss()
    }
}
