/*
 * Click handler for the enroll button that asks for confirmation before enrolling or cancelling.
 * It reads enroll_status from the activity at click time and builds a non-cancellable bottom sheet
 * with the matching message. The positive button's listener holds this object so it can reach the
 * activity and start the request, while the negative button only dismisses the sheet.
 */
package com.syladex.user.activity

import android.view.View
import com.syladex.user.R
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog

/**
 * The activity is public so the confirm listeners can call enrollEvent or cancelEvent through it.
 */
internal class EventDetailsActivityEnrollOrCancelClickListener(val activity: EventDetailsActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        // Status 0 offers enrolment; any other status, null included, offers cancelling
        if(activity.enroll_status == 0) {
            val mBottomSheetDialog = BottomSheetMaterialDialog.Builder(activity)
                .setTitle(activity.getString(R.string.please_confirm))
                .setMessage(activity.getString(R.string.do_you_want_to_enroll))
                .setCancelable(false)
                .setPositiveButton(
                    activity.getString(R.string.enroll_now),
                    EventDetailsActivityEnrollListener(this@EventDetailsActivityEnrollOrCancelClickListener)
                )
                .setNegativeButton(
                    activity.getString(R.string.cancel),
                    EventDetailsActivityEnrollSheetDismissListener
                )
                .build()

            mBottomSheetDialog.show()
        }
        else{
            // After details load, statuses 1 and 2 show cancel_event on the button, so this branch
            // matches that label.
            val mBottomSheetDialog = BottomSheetMaterialDialog.Builder(activity)
                .setTitle(activity.getString(R.string.please_confirm))
                .setMessage(activity.getString(R.string.cancel_event_confirmation))
                .setCancelable(false)
                .setPositiveButton(
                    activity.getString(R.string.cancel_event),
                    EventDetailsActivityCancelEventListener(this@EventDetailsActivityEnrollOrCancelClickListener)
                )
                .setNegativeButton(
                    activity.getString(R.string.cancel),
                    EventDetailsActivityCancelEventSheetDismissListener
                )
                .build()

            mBottomSheetDialog.show()
        }
    }

}
