/*
 * Negative button of the enrolment confirmation sheet; it closes the sheet and sends no request.
 */
package com.syladex.user.activity

import dev.shreyaspatil.MaterialDialog.AbstractDialog
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface

internal object EventDetailsActivityEnrollSheetDismissListener : AbstractDialog.OnClickListener {

    override fun onClick(di: DialogInterface, which: Int) {
        di.dismiss()
    }
}
