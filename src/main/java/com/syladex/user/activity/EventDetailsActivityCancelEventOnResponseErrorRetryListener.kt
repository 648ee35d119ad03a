/*
 * Retry button shown after a cancel response flagged with errors: it dismisses the sheet, then
 * resends the cancel for the callback's stored id.
 */
package com.syladex.user.activity

import dev.shreyaspatil.MaterialDialog.AbstractDialog
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface

class EventDetailsActivityCancelEventOnResponseErrorRetryListener(private val owner: EventDetailsActivityCancelEventCallback): AbstractDialog.OnClickListener{
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
        owner.activity.cancelEvent(owner.id)
    }
}
