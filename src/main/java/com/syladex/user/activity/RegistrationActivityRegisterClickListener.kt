/*
 * Validates the registration form when the register button is clicked. If every check passes and
 * the device is online, it builds the birth date and calls RegisterApiCall on the activity. The
 * text fields are first trimmed and stored on the activity, then the checks run in a fixed order:
 * where-found, category, all three date parts, first name, last name, email presence, email format
 * and gender. The first failing check shows its message and stops the run. Choice problems get a
 * non-cancelable sheet, while text problems set an error on their field and move focus to it.
 */
package com.syladex.user.activity

import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.syladex.user.R
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog

class RegistrationActivityRegisterClickListener(private val activity: RegistrationActivity) :
    View.OnClickListener {
    override fun onClick(view: View) {
        // Values are trimmed before they are stored, so input made only of spaces counts as empty
        // in the checks below.
        activity.email = activity.findViewById<AppCompatEditText>(R.id.txtEmail).text.toString().trim()
        activity.firstName =
            activity.findViewById<AppCompatEditText>(R.id.txtEnterFirstName).text.toString().trim()
        activity.lastName =
            activity.findViewById<AppCompatEditText>(R.id.txtEnterLastName).text.toString().trim()
        activity.day = activity.findViewById<AppCompatEditText>(R.id.txtDay).text.toString().trim()
        activity.month = activity.findViewById<AppCompatEditText>(R.id.txtMonth).text.toString().trim()
        activity.year = activity.findViewById<AppCompatEditText>(R.id.txtYear).text.toString().trim()
        // findUs, category and gender are not read from views here; the checks use whatever values
        // earlier code stored on the activity.
        if (activity.findUs.isEmpty()) {
            val mBottomSheetDialog = BottomSheetMaterialDialog.Builder(activity)
                .setTitle(activity.getString(R.string.oh_no))
                .setMessage(activity.getString(R.string.where_did_you))
                .setCancelable(false)
                .setPositiveButton(
                    activity.getString(R.string.ok),
                    RegistrationActivityFindUsMissingOkListener
                )
                .build()
            mBottomSheetDialog.show()
        } else if (activity.category.isEmpty()) {
            val mBottomSheetDialog = BottomSheetMaterialDialog.Builder(activity)
                .setTitle(activity.getString(R.string.oh_no))
                .setMessage(activity.getString(R.string.select_category))
                .setCancelable(false)
                .setPositiveButton(
                    activity.getString(R.string.ok),
                    RegistrationActivityCategoryMissingOkListener
                )
                .build()
            mBottomSheetDialog.show()
        } else if (activity.day.isNotEmpty() && activity.month.isNotEmpty() && activity.year.isNotEmpty()) {
            // Name and email errors are set on the field itself and take focus, so the user sees
            // one problem at a time.
            if (activity.firstName.isEmpty()) {
                activity.findViewById<AppCompatEditText>(R.id.txtEnterFirstName).error =
                    activity.getString(R.string.enter_first_name)
                activity.findViewById<AppCompatEditText>(R.id.txtEnterFirstName).requestFocus()
            } else if (activity.lastName.isEmpty()) {
                activity.findViewById<AppCompatEditText>(R.id.txtEnterLastName).error =
                    activity.getString(R.string.enter_last_name)
                activity.findViewById<AppCompatEditText>(R.id.txtEnterLastName).requestFocus()
            } else if (activity.email.isEmpty()) {
                activity.findViewById<AppCompatEditText>(R.id.txtEmail).error =
                    activity.getString(R.string.enter_email)
                activity.findViewById<AppCompatEditText>(R.id.txtEmail).requestFocus()
            } else if (!activity.isValidEmail(activity.email)) {
                activity.findViewById<AppCompatEditText>(R.id.txtEmail).error =
                    activity.getString(R.string.nter_valid_email)
                activity.findViewById<AppCompatEditText>(R.id.txtEmail).requestFocus()
            } else if (activity.gender.isEmpty()) {
                val mBottomSheetDialog = BottomSheetMaterialDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.oh_no))
                    .setMessage(activity.getString(R.string.select_gender))
                    .setCancelable(false)
                    .setPositiveButton(
                        activity.getString(R.string.ok)
                    ) { dialogInterface, _ ->
                        dialogInterface.dismiss()
                    }
                    .build()
                mBottomSheetDialog.show()
            } else {
                // Connectivity is checked only after all validation passes, so an offline user
                // still sees form errors first.
                if (activity.isOnline(activity.context)) {
                    // The raw parts are joined year-month-day without zero padding; for example,
                    // day 5, month 7 and year 1990 give "1990-7-5".
                    activity.DateOfBirth = activity.year + "-" + activity.month + "-" + activity.day
                    activity.RegisterApiCall()
                } else {
                    // When offline, the retry button dismisses the sheet and clicks fabRegister,
                    // so the process starts again from that button's listener.
                    val mBottomSheetDialog = BottomSheetMaterialDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.oh_no))
                        .setMessage(activity.getString(R.string.no_internet_found_please_check_your_connection_and_try_again))
                        .setCancelable(false)
                        .setPositiveButton(
                            activity.getString(R.string.retry)
                        ) { dialogInterface, _ ->
                            dialogInterface.dismiss()
                            // Retry by triggering the register button again
                            activity.findViewById<FloatingActionButton>(R.id.fabRegister).callOnClick()
                        }
                        .build()
                    mBottomSheetDialog.show()
                }
            }
        } else {
            // This branch is reached when any of day, month or year is empty; focus moves to
            // txtDay even when only the month or the year is missing.
            activity.findViewById<AppCompatEditText>(R.id.txtDay).requestFocus()
            val mBottomSheetDialog = BottomSheetMaterialDialog.Builder(activity)
                .setTitle(activity.getString(R.string.oh_no))
                .setMessage(activity.getString(R.string.enter_date_of_birth))
                .setCancelable(false)
                .setPositiveButton(
                    activity.getString(R.string.ok),
                    RegistrationActivityDateOfBirthMissingOkListener
                )
                .build()
            mBottomSheetDialog.show()
        }
    }
}
