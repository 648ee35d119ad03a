/*
 * Opens an input dialog that asks for an amount and checks it against the balance in
 * fragment.walletData before anything is sent. Input is digits only, up to ten characters, and the
 * submit button stays disabled while the field is empty. The callback runs when the user submits.
 */
package com.syladex.user.fragments

import android.text.InputType
import android.view.View

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.input
import com.syladex.user.R
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog

class WalletFragmentRequestAmountClickListener (private val fragment: WalletFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        MaterialDialog(fragment.contextWallet).show {
            input(
                hintRes = R.string.enter_an_amount,
                inputType = InputType.TYPE_CLASS_NUMBER,
                maxLength = 10,
                allowEmpty = false,
                callback = { dialog, text ->
                    // The requested amount may not exceed the wallet balance
                    if (text.toString().toLong() > fragment.walletData) {
                        BottomSheetMaterialDialog.Builder(fragment.activity!!)
                            .setTitle(fragment.getString(R.string.oh_no))
                            .setMessage(fragment.getString(R.string.requested_amount_must_not_exceed_wallet_amount))
                            .setCancelable(false)
                            .setPositiveButton(
                                fragment.getString(R.string.ok)
                            ) { dialogInterface, which -> dialogInterface.dismiss() }
                            .build()
                            .show()
                    } else {
                        // The amount is passed on as the typed text, not as the parsed number.
                        fragment.requestAmount(text.toString())
                    }
                }
            )

            cornerRadius(
                res = null,
                literalDp = 10f
            )

            title(R.string.request_an_amount)

            positiveButton(R.string.submit)
        }
    }
}
