/*
 * Handles the reply to a wallet amount request made from WalletFragment. Each handler returns at
 * once if the fragment is no longer added, because it needs the fragment's strings and activity. A
 * transport failure, a 200 reply flagged with errors and any other status each hide the progress
 * bar and list, show the linearLayout and open a non-cancelable dialog with a retry listener
 * chosen for that case. A clean 200 reply shows a success dialog and then calls getWalletAmount at
 * once.
 */
package com.syladex.user.fragments

import android.view.View
import com.syladex.user.R
import com.syladex.user.response.RequestAmountResponse
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RequestAmountCallback(val fragment: WalletFragment) : Callback<RequestAmountResponse> {
    override fun onFailure(call: Call<RequestAmountResponse>, t: Throwable) {
        if (!fragment.isAdded) return
        fragment.progressBar.hideProgressBar()
        fragment.recyclerView.visibility = View.GONE
        fragment.linearLayout.visibility = View.VISIBLE
        // getString and activity!! both depend on the fragment being attached, which the isAdded
        // check above tests.
        val mBottomSheetDialog = BottomSheetMaterialDialog.Builder(fragment.activity!!)
                .setTitle(fragment.getString(R.string.oh_no))
                .setMessage(fragment.getString(R.string.something_went_wrong))
                .setCancelable(false)
                .setPositiveButton(fragment.getString(R.string.retry),
                        WalletFragmentRequestAmountOnFailureRetryListener(this))
                .build()

        // Show Dialog
        mBottomSheetDialog.show()
    }

    override fun onResponse(call: Call<RequestAmountResponse>, response: Response<RequestAmountResponse>) {
        if (!fragment.isAdded) return
        val statusCode = response.code()
        val requestAmountResponse = response.body()
        when {
            statusCode == 200 -> {
                // A 200 reply without a body throws explicitly here, the same outcome as a
                // non-null assertion.
                if (requestAmountResponse == null) throw NullPointerException()
                val errors = requestAmountResponse.errors
                requestAmountResponse.message
                val data = requestAmountResponse.data
                // errors lets a 200 reply still report failure; this case gets its own retry
                // listener, separate from the transport and status cases.
                if (errors) {
                    fragment.progressBar.hideProgressBar()
                    fragment.recyclerView.visibility = View.GONE
                    fragment.linearLayout.visibility = View.VISIBLE
                    val mBottomSheetDialog = BottomSheetMaterialDialog.Builder(fragment.activity!!)
                            .setTitle(fragment.getString(R.string.oh_no))
                            .setMessage(fragment.getString(R.string.something_went_wrong))
                            .setCancelable(false)
                            .setPositiveButton(fragment.getString(R.string.retry),
                                    WalletFragmentRequestAmountOnResponseErrorRetryListener(this))
                            .build()

                    mBottomSheetDialog.show()
                } else {
                    // data is asserted non-null, so a successful reply without data throws before
                    // the success dialog is built.
                    for (dataItem in data!!) {
                        dataItem.amount
                        dataItem.created_at
                        dataItem.id
                        dataItem.status
                        dataItem.transaction_id
                        dataItem.type
                        dataItem.updated_at
                        dataItem.user_id
                    }

                    // The OK button uses the shared
                    // WalletFragmentRequestAmountOnResponseOkListener object instead of a new
                    // instance for each reply.
                    val mBottomSheetDialog = BottomSheetMaterialDialog.Builder(fragment.activity!!)
                            .setTitle(fragment.getString(R.string.successful))
                            .setMessage(fragment.getString(R.string.amount_request_success))
                            .setCancelable(false)
                            .setPositiveButton(fragment.getString(R.string.ok),
                                    WalletFragmentRequestAmountOnResponseOkListener)
                            .build()


                    mBottomSheetDialog.show()
                    // getWalletAmount is called right after show, without waiting for the OK
                    // button, so that request runs while the dialog is open.
                    fragment.getWalletAmount()
                }
            }
            else -> {
                // Every status other than 200 lands here, with its own retry listener.
                fragment.progressBar.hideProgressBar()
                fragment.recyclerView.visibility = View.GONE
                fragment.linearLayout.visibility = View.VISIBLE
                val mBottomSheetDialog = BottomSheetMaterialDialog.Builder(fragment.activity!!)
                        .setTitle(fragment.getString(R.string.oh_no))
                        .setMessage(fragment.getString(R.string.something_went_wrong))
                        .setCancelable(false)
                        .setPositiveButton(fragment.getString(R.string.retry),
                                WalletFragmentRequestAmountOnResponseFailureRetryListener(this))
                        .build()

                // Show Dialog
                mBottomSheetDialog.show()
            }
        }
    }
}
