/*
 * Retries loading event details from a dialog's button: the dialog is dismissed first, then the
 * owner's activity runs getEventDetails again.
 */
package com.syladex.user.activity

import dev.shreyaspatil.MaterialDialog.AbstractDialog
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface

class EventDetailsActivityGetEventDetailsOnResponseFailureRetryListener(private val owner: EventDetailsActivityGetEventDetailsCallback) : AbstractDialog.OnClickListener{
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
        owner.activity.getEventDetails()
    }
}
