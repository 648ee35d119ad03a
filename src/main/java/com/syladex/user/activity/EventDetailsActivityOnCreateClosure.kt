package com.syladex.user.activity

import android.view.View
import com.syladex.user.R
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog

internal class EventDetailsActivityOnCreateClosure(val activity: EventDetailsActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        // Status 0 offers enrolment; any other status, null included, offers cancelling
        if(activity.enroll_status == 0) {
            val mBottomSheetDialog = BottomSheetMaterialDialog.Builder(activity)
                .setTitle(activity.getString(R.string.please_confirm))
                .setMessage(activity.getString(R.string.do_you_want_to_enroll))
                .setCancelable(false)
                .setPositiveButton(
                    activity.getString(R.string.enroll_now),
                    EventDetailsActivityOnCreateMBottomSheetDialogClosure1x1(this@EventDetailsActivityOnCreateClosure)
                )
                .setNegativeButton(
                    activity.getString(R.string.cancel),
                    EventDetailsActivityOnCreateMBottomSheetDialogClosure1x2
                )
                .build()

            mBottomSheetDialog.show()
        }
        else{
            val mBottomSheetDialog = BottomSheetMaterialDialog.Builder(activity)
                .setTitle(activity.getString(R.string.please_confirm))
                .setMessage(activity.getString(R.string.cancel_event_confirmation))
                .setCancelable(false)
                .setPositiveButton(
                    activity.getString(R.string.cancel_event),
                    EventDetailsActivityOnCreateMBottomSheetDialogClosure1x3(this@EventDetailsActivityOnCreateClosure)
                )
                .setNegativeButton(
                    activity.getString(R.string.cancel),
                    EventDetailsActivityOnCreateMBottomSheetDialogClosure1x4
                )
                .build()

            mBottomSheetDialog.show()
        }
    }

}
