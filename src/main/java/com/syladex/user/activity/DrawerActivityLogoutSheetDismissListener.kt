/*
 * Dialog button listener that only dismisses the dialog it was pressed in; as an object, one
 * stateless instance serves every use.
 */
package com.syladex.user.activity

import dev.shreyaspatil.MaterialDialog.AbstractDialog
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface

object DrawerActivityLogoutSheetDismissListener : AbstractDialog.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        dialogInterface.dismiss()
    }
}
