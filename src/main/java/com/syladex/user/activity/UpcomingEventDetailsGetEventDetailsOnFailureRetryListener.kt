/*
 * Retry action for the dialog shown after a details request fails in transport: it closes the
 * dialog, then requests the event details again.
 */
package com.syladex.user.activity

import dev.shreyaspatil.MaterialDialog.AbstractDialog
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface

internal class UpcomingEventDetailsGetEventDetailsOnFailureRetryListener(private val callback: UpcomingEventDetailsGetEventDetailsCallback, ) :
    AbstractDialog.OnClickListener {
    override fun onClick(
        dialogInterface: DialogInterface,
        which: Int
    ) {
        dialogInterface.dismiss()
        callback.details.getEventDetails()
    }
}
