/*
 * Dismisses the clicked dialog, then calls getUpcomingData on the held UpcomingFragment, so the
 * connectivity check and the load run again.
 */
package com.syladex.user.fragments.events_tab

import dev.shreyaspatil.MaterialDialog.AbstractDialog
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface

class OnResponseDialogClickListener(private val fragment: UpcomingFragment) : AbstractDialog.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        dialogInterface.dismiss()
        fragment.getUpcomingData()
    }
}
