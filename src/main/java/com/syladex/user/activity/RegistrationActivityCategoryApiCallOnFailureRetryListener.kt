/*
 * Handles the retry button on the category request's failure sheet: it dismisses the sheet, hides
 * the scroll container so the form stays hidden until a new reply shows it, and calls
 * CategoryApiCall on the callback's activity.
 */
package com.syladex.user.activity

import android.view.View

import androidx.core.widget.NestedScrollView

import com.syladex.user.R
import dev.shreyaspatil.MaterialDialog.AbstractDialog
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface

internal class RegistrationActivityCategoryApiCallOnFailureRetryListener(
    val callback: RegistrationActivityCategoryApiCallback
) : AbstractDialog.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        dialogInterface.dismiss()
        callback.activity.findViewById<NestedScrollView>(R.id.scroll).visibility = View.GONE
        callback.activity.CategoryApiCall()
    }
}
