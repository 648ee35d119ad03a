/*
 * Retry handler for CompletedEventDetailsGetEventDetailsCallback's transport-failure sheet: it
 * dismisses the sheet, then calls getEventDetails() on the callback's activity.
 */
package com.syladex.user.activity

import dev.shreyaspatil.MaterialDialog.AbstractDialog
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface

class CompletedEventDetailsGetEventDetailsOnFailureRetryListener(private val callback: CompletedEventDetailsGetEventDetailsCallback) : AbstractDialog.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
        this.callback.activity.getEventDetails()
    }
}
