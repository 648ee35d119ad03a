/*
 * Retry action for the details dialog shown when a 200 reply reports errors: it closes the dialog,
 * then requests the details again.
 */
package com.syladex.user.activity

import dev.shreyaspatil.MaterialDialog.AbstractDialog
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface

internal class UpcomingEventDetailsGetEventDetailsOnResponseRetryListener(private val callback: UpcomingEventDetailsGetEventDetailsCallback) :
    AbstractDialog.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        dialogInterface.dismiss()
        callback.details.getEventDetails()
    }
}
