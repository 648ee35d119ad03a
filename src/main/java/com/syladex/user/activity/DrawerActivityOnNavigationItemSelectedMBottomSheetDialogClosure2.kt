package com.syladex.user.activity

import com.shreyaspatil.MaterialDialog.AbstractDialog
import com.shreyaspatil.MaterialDialog.interfaces.DialogInterface

object DrawerActivityOnNavigationItemSelectedMBottomSheetDialogClosure2 : AbstractDialog.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        dialogInterface.dismiss()
    }
}
