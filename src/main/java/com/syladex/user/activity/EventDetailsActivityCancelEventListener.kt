/*
 * Positive button of the cancel confirmation sheet: it starts cancelEvent with the activity's
 * current id, then dismisses the sheet.
 */
package com.syladex.user.activity

import dev.shreyaspatil.MaterialDialog.AbstractDialog
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface

internal class EventDetailsActivityCancelEventListener(
    private val outer: EventDetailsActivityEnrollOrCancelClickListener
) : AbstractDialog.OnClickListener {
    override fun onClick(di: DialogInterface, which: Int) {
        outer.activity.cancelEvent(outer.activity.id)
        di.dismiss()
    }
}
