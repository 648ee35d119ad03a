/*
 * Dialog button handler tied to a CategoryApiCallback: it runs CategoryApiCall again on that
 * callback's activity and then dismisses the dialog, leaving every view unchanged.
 */
package com.syladex.user.activity

import dev.shreyaspatil.MaterialDialog.AbstractDialog
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface

internal class CategoryApiCallOnResponseDialogListener internal constructor(private val categoryApiCallCallback: CategoryApiCallback) :
    AbstractDialog.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        categoryApiCallCallback.activity.CategoryApiCall()
        dialogInterface.dismiss()
    }
}
