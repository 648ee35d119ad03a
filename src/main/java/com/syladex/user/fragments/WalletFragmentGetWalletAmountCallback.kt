/*
 * Handles the reply to the wallet balance request for WalletFragment. A 200 reply whose errors
 * flag is false shows the balance, hides both the list and linearLayout, and then calls
 * fragment.getTransactionDetails(). Every other outcome ends the same way: a 200 reply flagged as
 * errors, any other status code, or a transport failure. Each hides the progress bar, shows
 * linearLayout and opens a non-cancelable dialog whose retry button calls
 * fragment.getWalletAmount() again. walletData is written on every 200 reply, and the amount
 * request listener later checks typed input against it.
 */
package com.syladex.user.fragments

import android.view.View

import com.syladex.user.R
import com.syladex.user.response.WalletResponse
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WalletFragmentGetWalletAmountCallback(private val fragment: WalletFragment) : Callback<WalletResponse> {

    override fun onFailure(call: Call<WalletResponse>, t: Throwable) {
        // Replies can arrive after the fragment has left its activity. Returning early keeps
        // getString and activity!! from running on a detached fragment.
        if (!fragment.isAdded) return
        fragment.progressBar.hideProgressBar()
        fragment.recyclerView.visibility = View.GONE
        fragment.linearLayout.visibility = View.VISIBLE
        BottomSheetMaterialDialog.Builder(fragment.activity!!)
            .setTitle(fragment.getString(R.string.oh_no))
            .setMessage(fragment.getString(R.string.something_went_wrong))
            .setCancelable(false)
            .setPositiveButton(
                fragment.getString(R.string.retry)
            ) { dialogInterface, which ->
                dialogInterface.dismiss()
                fragment.getWalletAmount()
            }.build().show()
    }

    override fun onResponse(call: Call<WalletResponse>, response: Response<WalletResponse>) {
        if (!fragment.isAdded) return
        // Only exactly 200 counts as a readable reply. For example, a 201 or a 500 both fall
        // through to the retry dialog in the else branch.
        if (response.code() == 200) {
            val walletResponse = response.body()
            val errors = walletResponse!!.errors
            val message = walletResponse.message
            // Stored before the errors check, so walletData is overwritten even when the reply is
            // flagged as an error.
            fragment.walletData = walletResponse.data
            if (errors) {
                fragment.progressBar.hideProgressBar()
                fragment.recyclerView.visibility = View.GONE
                fragment.linearLayout.visibility = View.VISIBLE
                BottomSheetMaterialDialog.Builder(fragment.activity!!)
                    .setTitle(fragment.getString(R.string.oh_no))
                    .setMessage(fragment.getString(R.string.something_went_wrong))
                    .setCancelable(false)
                    .setPositiveButton(
                        fragment.getString(R.string.retry)
                    ) { dialogInterface, which ->
                        dialogInterface.dismiss()
                        fragment.getWalletAmount()
                    }.build().show()
            } else {
                // With walletData 250 the label reads ₹ 250.
                fragment.lblWalletAmount.text = "₹ " + fragment.walletData
                fragment.progressBar.hideProgressBar()
                fragment.recyclerView.visibility = View.GONE
                fragment.linearLayout.visibility = View.GONE
                // The transaction request starts only after the balance has loaded, so the two
                // calls run one after the other.
                fragment.getTransactionDetails()
            }
        } else {
            fragment.progressBar.hideProgressBar()
            fragment.recyclerView.visibility = View.GONE
            fragment.linearLayout.visibility = View.VISIBLE
            BottomSheetMaterialDialog.Builder(fragment.activity!!)
                .setTitle(fragment.getString(R.string.oh_no))
                .setMessage(fragment.getString(R.string.something_went_wrong))
                .setCancelable(false)
                .setPositiveButton(
                    fragment.getString(R.string.retry)
                ) { dialogInterface, which ->
                    dialogInterface.dismiss()
                    fragment.getWalletAmount()
                }.build().show()
        }
    }
}
