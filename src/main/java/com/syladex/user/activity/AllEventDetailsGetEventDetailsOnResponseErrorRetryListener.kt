/*
 * Retry handler for the sheet shown when a 200 response carries a true errors flag: it closes the
 * sheet, then calls activity.getEventDetails() through its callback.
 */
package com.syladex.user.activity

import dev.shreyaspatil.MaterialDialog.AbstractDialog
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface

class AllEventDetailsGetEventDetailsOnResponseErrorRetryListener(private val outer: AllEventDetailsGetEventDetailsCallback) : AbstractDialog.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
        outer.activity.getEventDetails()
    }
}
