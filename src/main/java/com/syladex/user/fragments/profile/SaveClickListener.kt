/*
 * Checks the account form fields in a fixed order and stops at the first bad one, setting an error
 * on that field and moving focus to it. The order is holder name, account number, IFSC, branch,
 * then PAN. Only when every check passes and the device is online does it call the fragment's
 * updateAccountDetails. When offline, it hides the progress bar and shows a bottom sheet whose
 * retry button is handed this same listener. Values are trimmed first, so input made only of
 * spaces counts as blank.
 */
package com.syladex.user.fragments.profile

import android.view.View
import com.syladex.user.R
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog
import ir.alirezabdn.wp7progress.WP7ProgressBar

/**
 * Holds the fragment and reads its text fields on each click, so it always sees the current input.
 */
class SaveClickListener (private val fragment : AccountDetailsFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        val accountHolderName = fragment.txtAccountHolderName.text.toString().trim()
        val accountNumber = fragment.txtAccountHolderNumber.text.toString().trim()
        val ifsc = fragment.txtAccountIFSC.text.toString().trim()
        val branchName = fragment.txtBranch.text.toString().trim()
        val panCard = fragment.txtPan.text.toString().trim()

        // The else-if chain means only one error is shown per click, and earlier fields take
        // priority.
        if (accountHolderName.isBlank()) {
            fragment.txtAccountHolderName.error = fragment.getString(R.string.enter_accounjt_holder_name)
            fragment.txtAccountHolderName.requestFocus()
        } else if (accountNumber.isBlank()) {
            fragment.txtAccountHolderNumber.error = fragment.getString(R.string.enter_account_number)
            fragment.txtAccountHolderNumber.requestFocus()
        } else if (ifsc.isBlank()) {
            fragment.txtAccountIFSC.error = fragment.getString(R.string.enter_ifsc_code)
            fragment.txtAccountIFSC.requestFocus()
        } else if (ifsc.length == 11 && fragment.isIFSCValidate(ifsc)) {
            if (branchName.isBlank()) {
                fragment.txtBranch.error = fragment.getString(R.string.enter_branch_name)
                fragment.txtBranch.requestFocus()
            } else if (panCard.length == 10 || panCard.isEmpty()) {
                // PAN is optional; when given it has to be a valid 10-character PAN
                if (fragment.isPanValidate(panCard) || panCard.isEmpty()) {
                    // The network check comes last, so the user only sees the offline dialog once
                    // all the input is valid.
                    if (fragment.isOnline(fragment.contextAccount)) {
                        fragment.updateAccountDetails()
                    }else{
                        fragment.view!!.findViewById<WP7ProgressBar>(R.id.wp7progressBar).hideProgressBar()
                        // The dialog is not cancelable, so the user can leave it only through
                        // retry. Retry passes this listener along so the full validation can run
                        // again.
                        val  dialog  =  BottomSheetMaterialDialog.Builder(fragment.activity!!)
                            .setTitle(fragment.getString(R.string.oh_no))
                            .setMessage(fragment.getString(R.string.no_internet_found_please_check_your_connection_and_try_again))
                            .setCancelable(false)
                            .setPositiveButton(fragment.getString(R.string.retry),
                                BottomSheetDialogListener(
                                    fragment
                                )
                            )
                            .build()
                        dialog.show()
                    }
                } else {
                    fragment.txtPan.error = fragment.getString(R.string.enter_valid_pan)
                    fragment.txtPan.requestFocus()
                }
            } else {
                fragment.txtPan.error = fragment.getString(R.string.enter_valid_pan)
                fragment.txtPan.requestFocus()
            }
        } else {
            fragment.txtAccountIFSC.error = fragment.getString(R.string.enter_valid_ifsc)
            fragment.txtAccountIFSC.requestFocus()
        }
    }
}
