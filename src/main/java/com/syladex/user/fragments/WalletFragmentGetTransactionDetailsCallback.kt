/*
 * Loads the wallet's transaction history into WalletFragment's trasactionList and switches between
 * the list, the linearLayout and an error dialog. Every handler returns early once the fragment is
 * no longer added. A transport failure, a 200 reply flagged with errors and any other status all
 * hide the list, show the linearLayout and open a non-cancelable dialog whose retry dismisses it
 * and calls getTransactionDetails again. A clean 200 reply with data replaces the list's contents
 * and shows them; an empty one shows the linearLayout instead.
 */
package com.syladex.user.fragments

import android.view.View

import com.syladex.user.R
import com.syladex.user.response.TransactionResponse
import com.syladex.user.setter_getter.TransactionSetterGetter
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WalletFragmentGetTransactionDetailsCallback(private val fragment: WalletFragment) : Callback<TransactionResponse> {

    override fun onFailure(call: Call<TransactionResponse>, t: Throwable) {
        if (!fragment.isAdded) return
        fragment.progressBar.hideProgressBar()
        fragment.recyclerView.visibility = View.GONE
        fragment.linearLayout.visibility = View.VISIBLE
        // The retry is passed as a Kotlin lambda, which Kotlin converts to the library's click
        // listener.
        BottomSheetMaterialDialog.Builder(fragment.activity!!)
            .setTitle(fragment.getString(R.string.oh_no))
            .setMessage(fragment.getString(R.string.something_went_wrong))
            .setCancelable(false)
            .setPositiveButton(
                fragment.getString(R.string.retry)
            ) { dialogInterface, which ->
                dialogInterface.dismiss()
                fragment.getTransactionDetails()
            }.build().show()
    }

    override fun onResponse(call: Call<TransactionResponse>, response: Response<TransactionResponse>) {
        if (!fragment.isAdded) return
        if (response.code() == 200) {
            val transactionResponse = response.body()
            // On a 200 reply the body is assumed non-null; a null body throws.
            val errors = transactionResponse!!.errors
            val message = transactionResponse.message
            val data = transactionResponse.data
            // A 200 reply can still report failure through errors, and it is handled the same way
            // as a failed request.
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
                        fragment.getTransactionDetails()
                    }.build().show()
            } else {
                // With no transactions the empty view is shown; trasactionList and the adapter are
                // not touched, so any rows from an earlier load stay in them.
                if (data.isEmpty()) {
                    fragment.progressBar.hideProgressBar()
                    fragment.recyclerView.visibility = View.GONE
                    fragment.linearLayout.visibility = View.VISIBLE
                } else {
                    // Clearing first makes each successful load replace the list instead of
                    // appending to it.
                    fragment.trasactionList.clear()
                    for (responseData in data) {
                        val amount = responseData.amount
                        val created_at = responseData.created_at
                        val id = responseData.id
                        val status = responseData.status
                        val transaction_id = responseData.transaction_id
                        val translations = responseData.translations
                        val type = responseData.type
                        val updated_at = responseData.updated_at
                        val user_id = responseData.user_id
                        val event_name = responseData.event_name

                        // Arguments follow the TransactionSetterGetter constructor order, with
                        // event_name last.
                        val transactionSetterGetter = TransactionSetterGetter(amount, created_at, id, status, transaction_id, type, updated_at, user_id, event_name)

                        fragment.trasactionList.add(transactionSetterGetter)
                    }
                    // The adapter is notified after all rows are added; then the list is shown and
                    // the linearLayout hidden.
                    fragment.transAdapter.notifyDataSetChanged()
                    fragment.progressBar.hideProgressBar()
                    fragment.recyclerView.visibility = View.VISIBLE
                    fragment.linearLayout.visibility = View.GONE
                }
            }
        } else {
            // Any status other than 200 ends here, with the same error layout and retry as a
            // transport failure.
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
                    fragment.getTransactionDetails()
                }.build().show()
        }
    }
}
