/*
 * Handles the result of an enrolment request started by enrollEvent, which first shows the small
 * progress bar and disables the enroll button. Each branch hides that progress bar and re-enables
 * the button before showing a non-cancellable sheet. A network failure or a non-200 status offers
 * a button that resends the request, and a 200 body with errors is shown as already enrolled.
 * Success hides the button, marks the status as pending approval and closes the screen when the
 * user presses OK.
 */
package com.syladex.user.activity

import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.syladex.user.R
import com.syladex.user.response.EventEnrollResponse
import dev.shreyaspatil.MaterialDialog.AbstractDialog
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog
import ir.alirezabdn.wp7progress.WP10ProgressBar
import ir.alirezabdn.wp7progress.WP7ProgressBar
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EventDetailsActivityEnrollEventCallback(val activity: EventDetailsActivity):Callback<EventEnrollResponse>{
    override fun onFailure(call: Call<EventEnrollResponse>, t: Throwable) {
        // Returns early once the activity is finishing, so no views are touched and no sheet is
        // shown on a closing screen.
        if (activity.isFinishing) return
        activity.findViewById<WP7ProgressBar>(R.id.Detailwp7progressBar).hideProgressBar()
        // Undoes the disable done in enrollEvent so the user can try again.
        activity.findViewById<AppCompatButton>(R.id.btnEnrollNow).isEnabled = true
        // Also hides the large details progress bar, so no loader is left showing behind the
        // sheet.
        activity.findViewById<WP10ProgressBar>(R.id.DetailWp10progressBar).hideProgressBar()

        BottomSheetMaterialDialog.Builder(activity)
            .setTitle(activity.getString(R.string.oh_no))
            .setMessage(activity.getString(R.string.something_went_wrong))
            .setCancelable(false)
            .setPositiveButton(activity.getString(R.string.retry), AbstractDialog.OnClickListener { dialogInterface, _ ->
                dialogInterface.dismiss()
                // Goes back through enrollEvent, which disables the button and shows the progress
                // bar again before resending.
                activity.enrollEvent()
            })
            .build().show()
    }
    override fun onResponse(
        call: Call<EventEnrollResponse>,
        response: Response<EventEnrollResponse>
    ) {
        if (activity.isFinishing) return
        val results = response.body()

        // Only HTTP 200 is read as a body; other codes fall to the resend sheet at the end of this
        // method.
        if (response.code() == 200) {
            if (results != null) {
                val errors = results.errors
                val message = results.message
                val enrollEventData = results.data
                // An errors flag in a 200 body is reported with the already_enrolled message under
                // the successful title, and that sheet's button only dismisses it.
                if (errors) {
                    activity.findViewById<WP7ProgressBar>(R.id.Detailwp7progressBar).hideProgressBar()
                    activity.findViewById<AppCompatButton>(R.id.btnEnrollNow).isEnabled = true
                    BottomSheetMaterialDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.successful))
                        .setMessage(activity.getString(R.string.already_enrolled))
                        .setCancelable(false)
                        .setPositiveButton(activity.getString(R.string.ok), AbstractDialog.OnClickListener { dialogInterface, _ ->
                            dialogInterface.dismiss()
                        })
                        .build().show()
                } else {
                    activity.findViewById<WP7ProgressBar>(R.id.Detailwp7progressBar).hideProgressBar()
                    activity.findViewById<AppCompatButton>(R.id.btnEnrollNow).isEnabled = true

                    // Hiding the button prevents a second enrolment from this screen.
                    activity.findViewById<AppCompatButton>(R.id.btnEnrollNow).visibility =
                        View.GONE

                    BottomSheetMaterialDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.successful))
                        .setMessage(activity.getString(R.string.enroll_successful))
                        .setCancelable(false)
                        .setPositiveButton(activity.getString(R.string.ok), AbstractDialog.OnClickListener { dialogInterface, _ ->
                            dialogInterface.dismiss()
                            // Pressing OK closes the details screen.
                            activity.finish()
                        })
                        .build().show()
                    // Set right after the sheet is shown, using the same pending_approval text and
                    // dark green color that the details callback uses for status 1.
                    activity.findViewById<AppCompatTextView>(R.id.lblStatusAnswer).text = activity.getString(R.string.pending_approval)
                    activity.findViewById<AppCompatTextView>(R.id.lblStatusAnswer).setTextColor(ContextCompat.getColor(activity.context, R.color.DarkGreen))

                }
            } else {
                throw  NullPointerException()
            }
        } else {
            activity.findViewById<WP7ProgressBar>(R.id.Detailwp7progressBar).hideProgressBar()
            activity.findViewById<AppCompatButton>(R.id.btnEnrollNow).isEnabled = true
            BottomSheetMaterialDialog.Builder(activity)
                .setTitle(activity.getString(R.string.oh_no))
                .setMessage(activity.getString(R.string.something_went_wrong))
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.ok), AbstractDialog.OnClickListener { dialogInterface, _ ->
                    dialogInterface.dismiss()
                    // This button is labelled ok, and pressing it resends the enrolment through
                    // enrollEvent.
                    activity.enrollEvent()
                })
                .build().show()
        }
    }
}
