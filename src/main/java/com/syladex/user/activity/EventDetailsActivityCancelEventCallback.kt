/*
 * Handles the result of a cancel request for the event shown in EventDetailsActivity. A network
 * failure, a non-200 status and a body flagged with errors each hide the small progress bar and
 * show a non-cancellable sheet. That sheet's retry listener resends the cancel for the same id. On
 * success, the enroll button is hidden, a confirmation sheet is shown and the status label is set
 * to the cancelled text in dark red.
 */
package com.syladex.user.activity

import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.syladex.user.R
import com.syladex.user.response.CancelEventResponse
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog
import ir.alirezabdn.wp7progress.WP7ProgressBar
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Keeps the activity and the event id public so its retry listeners can call cancelEvent with that
 * id.
 */
class EventDetailsActivityCancelEventCallback(val activity:EventDetailsActivity, val id:String):Callback<CancelEventResponse>{
    override fun onFailure(call: Call<CancelEventResponse>, t: Throwable) {
        // Returns early once the activity is finishing, so no views are touched and no sheet is
        // shown on a closing screen.
        if (activity.isFinishing) return

        activity.findViewById<WP7ProgressBar>(R.id.Detailwp7progressBar).hideProgressBar()

        BottomSheetMaterialDialog.Builder(activity)
            .setTitle(activity.getString(R.string.oh_no))
            .setMessage(activity.getString(R.string.something_went_wrong))
            .setCancelable(false)
            .setPositiveButton(activity.getString(R.string.retry), EventDetailsActivityCancelEventOnFailureRetryListener(this))
            .build().show()
    }
    override fun onResponse(call: Call<CancelEventResponse>, response: Response<CancelEventResponse>) {
        if (activity.isFinishing) return
        val results = response.body()

        // Only HTTP 200 is read as a body; any other code goes to the retry sheet at the end of
        // this method.
        if (response.code() == 200) {
            if (results != null) {
                val errors = results.errors
                val message = results.message
                val cancelEventData = results.data
                // A 200 body can still carry an errors flag, which is handled like a failure.
                if (errors) {
                    activity.findViewById<WP7ProgressBar>(R.id.Detailwp7progressBar).hideProgressBar()
                    BottomSheetMaterialDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.oh_no))
                        .setMessage(activity.getString(R.string.something_went_wrong))
                        .setCancelable(false)
                        .setPositiveButton(activity.getString(R.string.retry), EventDetailsActivityCancelEventOnResponseErrorRetryListener(this))
                        .build().show()
                } else {
                    activity.findViewById<WP7ProgressBar>(R.id.Detailwp7progressBar).hideProgressBar()

                    // Hiding the button keeps a second cancel from being sent from this screen.
                    activity.findViewById<AppCompatButton>(R.id.btnEnrollNow).visibility =
                        View.GONE

                    BottomSheetMaterialDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.oh_no))
                        .setMessage(activity.getString(R.string.event_cancelled))
                        .setCancelable(false)
                        .setPositiveButton(activity.getString(R.string.ok), EventDetailsActivityCancelEventOnResponseOkListener)
                        .build().show()

                    // The label text and color are set directly here rather than by reloading the
                    // details.
                    activity.findViewById<AppCompatTextView>(R.id.lblStatusAnswer).text = activity.getString(R.string.you_have_cancelled_the_event)
                    activity.findViewById<AppCompatTextView>(R.id.lblStatusAnswer).setTextColor(ContextCompat.getColor(activity.context, R.color.DarkRed))


                }
            } else {
                throw  NullPointerException()
            }
        } else {
            activity.findViewById<WP7ProgressBar>(R.id.Detailwp7progressBar).hideProgressBar()
            BottomSheetMaterialDialog.Builder(activity)
                .setTitle(activity.getString(R.string.oh_no))
                .setMessage(activity.getString(R.string.something_went_wrong))
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.retry), EventDetailsActivityCancelEventOnResponseFailureRetryListener(this))
                .build().show()
        }
    }
}
