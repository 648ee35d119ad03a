/*
 * Retry handler for the sheet shown on a non-200 response: it closes the sheet before calling
 * activity.getEventDetails() through the owning callback.
 */
package com.syladex.user.activity

import dev.shreyaspatil.MaterialDialog.AbstractDialog
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface

class AllEventDetailsGetEventDetailsOnResponseFailureRetryListener(private val outer: AllEventDetailsGetEventDetailsCallback) : AbstractDialog.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
        outer.activity.getEventDetails()
    }
}
