/*
 * A dialog button listener that dismisses its dialog and reloads the upcoming events of the given
 * UpcomingFragment, whichever button was pressed.
 */
package com.syladex.user.fragments.events_tab

import dev.shreyaspatil.MaterialDialog.AbstractDialog
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface

class OnFailureDialogClickListener(private val fragment: UpcomingFragment) : AbstractDialog.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        dialogInterface.dismiss()
        fragment.getUpcomingData()
    }
}
