/*
 * Handles the retry button shown for a non-200 filter reply: it calls getFilterData on the
 * callback's activity, then closes the sheet.
 */
package com.syladex.user.activity

import dev.shreyaspatil.MaterialDialog.AbstractDialog
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface

internal class EventListByFilterActivityMakeFilterAPICallOnResponseRetryListener(
    private val callback: EventListByFilterActivityMakeFilterAPICallback
) : AbstractDialog.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        callback.activity.getFilterData()
        di.dismiss()
    }
}
