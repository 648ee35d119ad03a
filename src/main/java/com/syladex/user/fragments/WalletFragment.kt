/*
 * Shows the user's wallet screen: it builds the view, binds a transaction list to a RecyclerView,
 * reads a bearer token from private preferences and asks for the wallet balance as soon as the
 * view exists. The balance, transaction and amount-request actions all share one pattern. Each
 * checks connectivity first. When online it shows the progress bar, hides the list and retry
 * panel, and enqueues a Retrofit call whose callback object receives this fragment. When offline
 * it shows the retry panel and a non-cancelable bottom sheet whose retry button repeats the
 * action. onCreateView must run before any of them, since it sets the views, API instance and
 * token they use.
 */
package com.syladex.user.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syladex.user.R
import com.syladex.user.adapter.TransactionAdapter
import com.syladex.user.response.RequestAmountResponse
import com.syladex.user.response.TransactionResponse
import com.syladex.user.response.WalletResponse
import com.syladex.user.retrofit.ApiInterface
import com.syladex.user.retrofit.RetrofitClient
import com.syladex.user.setter_getter.TransactionSetterGetter
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface
import ir.alirezabdn.wp7progress.WP10ProgressBar
import retrofit2.Call

class WalletFragment : Fragment() {

    private lateinit var constraintLayout: ConstraintLayout
    internal lateinit var progressBar: WP10ProgressBar
    internal lateinit var recyclerView: RecyclerView
    internal lateinit var linearLayout: LinearLayout
    private lateinit var btnRetry: AppCompatButton
    internal lateinit var contextWallet: Context
    lateinit var call: Call<WalletResponse>
    lateinit var callRequest: Call<RequestAmountResponse>
    lateinit var callTran: Call<TransactionResponse>
    private lateinit var prefs: SharedPreferences
    private lateinit var apiInterface: ApiInterface
    lateinit var retrofitClient: RetrofitClient
    internal lateinit var transAdapter: TransactionAdapter
    internal lateinit var btnRequest: AppCompatButton
    /**
     * The adapter is built over this exact list instance, so once the adapter exists the list has
     * to be changed in place; assigning a new list here would leave the adapter showing the old
     * one.
     */
    internal lateinit var trasactionList: ArrayList<TransactionSetterGetter>
    internal lateinit var lblWalletAmount: AppCompatTextView
    lateinit var Token: String
    var walletData: Int = 0
    /**
     * Name of the private preferences file that the access token is read from.
     */
    var prefsName = "token"

    @SuppressLint("CutPasteId", "SetTextI18n")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Created before the adapter so the adapter is built over this list.
        trasactionList = ArrayList<TransactionSetterGetter>()
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_wallet, container, false)
        // This context is used later for the adapter, the layout manager, the preferences and
        // every connectivity check.
        contextWallet = inflater.context
        lblWalletAmount = view.findViewById(R.id.lblWalletAmountAnswer)
        btnRequest = view.findViewById(R.id.btnRequestAmount)
        btnRetry = view.findViewById(R.id.btnRetry)
        constraintLayout = view.findViewById(R.id.constraintWallet)
        progressBar = view.findViewById(R.id.WalletWp10progressBar)
        linearLayout = view.findViewById(R.id.linearHome)
        recyclerView = view.findViewById(R.id.recyclerView)
        transAdapter = TransactionAdapter(contextWallet, trasactionList)
        recyclerView.layoutManager = LinearLayoutManager(contextWallet, RecyclerView.VERTICAL, false)
        recyclerView.adapter = transAdapter

        retrofitClient = RetrofitClient()
        apiInterface = retrofitClient.getRetrfitInstance(retrofitClient.MASTER_URL)
        prefs = contextWallet.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        // The token is read only once, when the view is created, so a token stored later is not
        // used until the view is created again.
        Token = "Bearer ${prefs.getString("access_token", null)}"

        // Retrofit delivers callbacks on the main thread after enqueue returns, so the placeholder
        // set after the request starts is shown until the response handler runs.
        btnRetry.setOnClickListener {
            getWalletAmount()
            lblWalletAmount.text = "- - -"
        }
        btnRequest.setOnClickListener(WalletFragmentRequestAmountClickListener(this))
        //API response
        getWalletAmount()

        return view
    }

    /**
     * On API 23 and above, only an active network with cellular or Wi-Fi transport counts, so
     * Ethernet-only returns false. Below 23, a network that is still connecting already counts as
     * online.
     */
    fun isOnline(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = connectivityManager.activeNetwork
            if (network != null) {
                // A network that has no capabilities entry is treated as offline, not as unknown.
                val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                ) {
                    return true
                }
            }
        } else {
            val activeNetwork = connectivityManager.activeNetworkInfo
            if (activeNetwork != null) {
                if (activeNetwork.isConnectedOrConnecting) {
                    return true
                }
            }
        }
        return false
    }


    internal fun getWalletAmount() {
        if (isOnline(contextWallet)) {
            progressBar.showProgressBar()
            recyclerView.visibility = View.GONE
            linearLayout.visibility = View.GONE
            // Each attempt creates a new call and stores it in the field, replacing the previous
            // one.
            call = apiInterface.getWalletAmount(Token)
            call.enqueue(WalletFragmentGetWalletAmountCallback(this))
        } else {
            progressBar.hideProgressBar()
            recyclerView.visibility = View.GONE
            linearLayout.visibility = View.VISIBLE
            // The double-bang operator throws if the fragment is no longer attached to an activity
            // when it is offline.
            BottomSheetMaterialDialog.Builder(activity!!)
                .setTitle(getString(R.string.oh_no))
                .setMessage(getString(R.string.no_internet_found_please_check_your_connection_and_try_again))
                .setCancelable(false)
                .setPositiveButton(
                    getString(R.string.retry)
                ) { dialogInterface: DialogInterface, _: Int ->
                    dialogInterface.dismiss()
                    // The dialog is dismissed before the retry, so if the device is still offline
                    // the new dialog replaces it instead of stacking on top of it.
                    getWalletAmount()
                }
                .build().show()
        }
    }

    fun getTransactionDetails() {
        if (isOnline(contextWallet)) {
            progressBar.showProgressBar()
            recyclerView.visibility = View.GONE
            linearLayout.visibility = View.GONE
            callTran = apiInterface.getTransaction(Token)
            callTran.enqueue(WalletFragmentGetTransactionDetailsCallback(this))
        } else {
            progressBar.hideProgressBar()
            recyclerView.visibility = View.GONE
            linearLayout.visibility = View.VISIBLE
            // Same offline handling as the balance request, but this dialog shows the generic
            // error message rather than the no-internet text.
            BottomSheetMaterialDialog.Builder(activity!!)
                .setTitle(getString(R.string.oh_no))
                .setMessage(getString(R.string.something_went_wrong))
                .setCancelable(false)
                .setPositiveButton(
                    getString(R.string.retry)
                ) { dialogInterface: DialogInterface, _: Int ->
                    dialogInterface.dismiss()
                    getTransactionDetails()
                }
                .build().show()
        }
    }

    /**
     * The amount is sent to the API as the caller's string, with no parsing or range check here.
     */
    internal fun requestAmount(amount: String) {
        if (isOnline(contextWallet)) {
            progressBar.showProgressBar()
            recyclerView.visibility = View.GONE
            linearLayout.visibility = View.GONE
            callRequest = apiInterface.RequestAmount(Token, amount)
            callRequest.enqueue(RequestAmountCallback(this))
        } else {
            progressBar.hideProgressBar()
            recyclerView.visibility = View.GONE
            linearLayout.visibility = View.VISIBLE
            BottomSheetMaterialDialog.Builder(activity!!)
                .setTitle(getString(R.string.oh_no))
                .setMessage(getString(R.string.no_internet_found_please_check_your_connection_and_try_again))
                .setCancelable(false)
                .setPositiveButton(
                    getString(R.string.retry)
                ) { dialogInterface: DialogInterface, _: Int ->
                    dialogInterface.dismiss()
                    // Retry replays the request button's click listener rather than resending the
                    // amount directly, so whatever that listener does before calling requestAmount
                    // runs again.
                    btnRequest.callOnClick()
                }
                .build().show()
        }
    }
}
