/*
 * Handles a tap on the event-cancel control by first checking the connection through the
 * activity's isOnline and then showing one of two non-cancelable bottom-sheet dialogs. When
 * online, the dialog asks for confirmation: only its positive button calls the activity's
 * cancelEvent, and the negative button just closes it. When offline, the dialog offers a retry
 * that replays a click on btnCancel, so the connection check runs again.
 */
package com.syladex.user.activity

import android.view.View
import androidx.appcompat.widget.AppCompatButton
import com.syladex.user.R
import dev.shreyaspatil.MaterialDialog.AbstractDialog
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface

// Asks for confirmation before cancelling when online, otherwise offers a retry
class UpcomingEventDetailsCancelClickListener internal constructor(val details: UpcomingEventDetails) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The check runs on every tap, so the dialog shown depends on the connection at that
        // moment.
        if (details.isOnline(details.context)) {
            val dialog: BottomSheetMaterialDialog = BottomSheetMaterialDialog.Builder(details)
                .setTitle(details.getString(R.string.please_confirm))
                .setMessage(details.getString(R.string.cancel_event_confirmation))
                .setCancelable(false)
                .setPositiveButton(details.getString(R.string.cancel_event), object : AbstractDialog.OnClickListener {
                    override fun onClick(dialogInterface: DialogInterface, id: Int) {
                        // cancelEvent runs before the dialog is dismissed; the cancellation work
                        // itself happens in the activity.
                        details.cancelEvent()
                        dialogInterface.dismiss()
                    }
                })
                .setNegativeButton(details.getString(R.string.dismiss), object : AbstractDialog.OnClickListener {
                    override fun onClick(dialogInterface: DialogInterface, id: Int) {
                        dialogInterface.dismiss()
                    }
                })
                .build()
            dialog.show()
        } else {
            val dialog: BottomSheetMaterialDialog = BottomSheetMaterialDialog.Builder(details)
                .setTitle(details.getString(R.string.oh_no))
                .setMessage(details.getString(R.string.no_internet_found_please_check_your_connection_and_try_again))
                .setCancelable(false)
                .setPositiveButton(details.getString(R.string.retry), object : AbstractDialog.OnClickListener {
                    override fun onClick(dialogInterface: DialogInterface, i: Int) {
                        // callOnClick fires whatever listener btnCancel has; when that listener is
                        // this one, onClick runs again and tests the connection again.
                        details.findViewById<AppCompatButton>(R.id.btnCancel).callOnClick()
                        dialogInterface.dismiss()
                    }
                })
                .build()
            dialog.show()
        }
    }
}
