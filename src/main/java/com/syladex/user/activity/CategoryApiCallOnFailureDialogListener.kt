/*
 * Retry handler for a dialog tied to a CategoryApiCallback: it runs CategoryApiCall on the
 * callback's activity and then dismisses the dialog.
 */
package com.syladex.user.activity

import android.view.View
import androidx.core.widget.NestedScrollView
import com.syladex.user.R
import dev.shreyaspatil.MaterialDialog.AbstractDialog
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface

internal class CategoryApiCallOnFailureDialogListener internal constructor(private val categoryApiCallCallback: CategoryApiCallback) :
    AbstractDialog.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        categoryApiCallCallback.activity.CategoryApiCall()
        dialogInterface.dismiss()
    }
}
