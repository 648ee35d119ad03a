/*
 * Click listener that dismisses the BottomSheetDialog passed in at construction, whichever view
 * was clicked.
 */
package com.syladex.user.fragments.profile

import android.view.View

import com.google.android.material.bottomsheet.BottomSheetDialog

internal class UPIDetailsFragmentCancelUpdateNumberClickListener(private val bottomSheetDialog: BottomSheetDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        bottomSheetDialog.dismiss()
    }
}
