/*
 * Shows a bank account form (holder name, account number, IFSC, branch, PAN) and sends edits to
 * the server. In onCreateView it reads the saved access token, builds the API interface and fills
 * the fields from the hosting AccountInformationActivity. The update button's SaveClickListener
 * checks the fields and calls updateAccountDetails, which reads them, turns blanks into null and
 * makes an asynchronous request while a progress bar is shown. UpdateAccountCallback hides the bar
 * and reports the result in a bottom sheet dialog.
 */
package com.syladex.user.fragments.profile

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.Fragment

import com.syladex.user.R
import com.syladex.user.activity.AccountInformationActivity
import com.syladex.user.retrofit.ApiInterface
import com.syladex.user.retrofit.RetrofitClient

import ir.alirezabdn.wp7progress.WP7ProgressBar

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.util.regex.Pattern

class AccountDetailsFragment : Fragment() {

    /**
     * Public so BottomSheetDialogListener can click it again to retry the update.
     */
    lateinit var btnUpdateAccount: AppCompatButton
    var prefsName = "token"

    //Shared Preference
    private lateinit var prefs: SharedPreferences
    lateinit var contextAccount: Context

    //Api Service Variables Declaration
    lateinit var apiInterface: ApiInterface

    //Token Variable Declaration
    lateinit var Token: String
    lateinit var retrofitClient: RetrofitClient

    //fetch value
    var accountHolderName: String? = null
    /**
     * These hold the activity's values at creation, then the trimmed form values (or null) during
     * an update.
     */
    var accountNumber: String? = null
    var ifsc: String? = null
    var branch: String? = null
    var pan: String? = null

    lateinit var txtAccountHolderName: AppCompatEditText
    lateinit var txtAccountHolderNumber: AppCompatEditText
    lateinit var txtAccountIFSC: AppCompatEditText
    lateinit var txtBranch: AppCompatEditText
    lateinit var txtPan: AppCompatEditText

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        contextAccount = inflater.context
        //Build Retrofit client
        retrofitClient = RetrofitClient()

        //Api interface
        apiInterface = retrofitClient.getRetrfitInstance(retrofitClient.MASTER_URL)

        //fetch token from shred preference
        prefs = contextAccount.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        // If no token is stored, Kotlin's toString on null gives the text "null", so a non-null
        // string is still built here.
        Token = prefs.getString("access_token", null).toString()
        // This "Bearer "-prefixed value is passed as the first argument of every update request.
        Token = "Bearer $Token"

        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_account_details, container, false)

        // The cast throws if the fragment is hosted by any other activity, so this fragment
        // depends on AccountInformationActivity.
        accountHolderName = (activity as AccountInformationActivity).accountHolderName
        accountNumber = (activity as AccountInformationActivity).accountNumber
        ifsc = (activity as AccountInformationActivity).ifsc
        branch = (activity as AccountInformationActivity).branch
        pan = (activity as AccountInformationActivity).pan

        txtAccountHolderName = v.findViewById(R.id.txtAccountHolderName)
        txtAccountHolderNumber = v.findViewById(R.id.txtAccountHolderNumber)
        txtAccountIFSC = v.findViewById(R.id.txtIFSCCode)
        txtBranch = v.findViewById(R.id.txtBranch)
        txtPan = v.findViewById(R.id.txtPanNumber)

        // A null or blank value shows the localized hint instead. For example, branch "" leaves
        // the field empty with the branch hint, while "Main" is set as text.
        if (accountHolderName == null || accountHolderName!!.isBlank()) {
            txtAccountHolderName.hint = (getString(R.string.account_holder_name))
        } else {
            txtAccountHolderName.setText(accountHolderName)
        }
        if (accountNumber == null || accountNumber!!.isBlank()) {
            txtAccountHolderNumber.hint = (getString(R.string.account_number))
        } else {
            txtAccountHolderNumber.setText(accountNumber)
        }
        if (ifsc == null || ifsc!!.isBlank()) {
            txtAccountIFSC.hint = (getString(R.string.ifsc_code))
        } else {
            txtAccountIFSC.setText(ifsc)
        }
        if (branch == null || branch!!.isBlank()) {
            txtBranch.hint = (getString(R.string.branch))
        } else {
            txtBranch.setText(branch)
        }
        if (pan == null || pan!!.isBlank()) {
            txtPan.hint = (getString(R.string.pan_number))
        } else {
            txtPan.setText(pan)
        }



        btnUpdateAccount = v.findViewById(R.id.btnUpdateAccount)
        // Each click checks the form and sends a new request; the retry listener triggers this same path.
        btnUpdateAccount.setOnClickListener(SaveClickListener(this))

        return v
    }

    /**
     * On API 23 and later, only Wi-Fi or cellular transport on the active network counts as
     * online, so a network with only another transport returns false. Older versions use the
     * deprecated connected-or-connecting flag.
     */
    fun isOnline(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = cm.activeNetwork
            if (network != null) {
                val networkCapabilities = cm.getNetworkCapabilities(network)
                networkCapabilities!!.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || networkCapabilities.hasTransport(
                    NetworkCapabilities.TRANSPORT_CELLULAR
                )
            } else false
        } else {
            val activeNetwork = cm.activeNetworkInfo
            activeNetwork != null && activeNetwork.isConnectedOrConnecting
        }
    }

    /**
     * Case-insensitive match of 4 letters, a literal 0, then 6 letters or digits, 11 characters in
     * all, e.g. "ABCD0123456". A null input becomes the text "null" and fails.
     */
    fun isIFSCValidate(mIFSC: String?): Boolean {
        val ifscRegex = "^[A-Za-z]{4}0[A-Z0-9a-z]{6}\$"
        val ifsc = Pattern.compile(ifscRegex, Pattern.CASE_INSENSITIVE)
        val matchIFSC = ifsc.matcher(mIFSC.toString())
        return matchIFSC.matches()
    }

    /**
     * Matches 5 letters, 4 digits, then one final letter, 10 in all, e.g. "ABCDE1234F".
     */
    fun isPanValidate(mPan: String?): Boolean {
        val ifscRegex = "^[A-Za-z]{5}[0-9]{4}[a-zA-Z]{1}$"
        val pan = Pattern.compile(ifscRegex, Pattern.CASE_INSENSITIVE)
        val matchPan = pan.matcher(mPan.toString())
        return matchPan.matches()
    }

    internal fun updateAccountDetails() {
        // The bar is shown before any field is read and is hidden in both callbacks. requireView
        // throws if the view has already been destroyed.
        requireView().findViewById<WP7ProgressBar>(R.id.wp7progressBar).showProgressBar()
        accountHolderName = txtAccountHolderName.text.toString().trim()
        accountNumber = txtAccountHolderNumber.text.toString().trim()
        // The IFSC and PAN values are read by these view ids, the fields txtAccountIFSC and txtPan
        // are bound to.
        ifsc = requireView().findViewById<AppCompatEditText>(R.id.txtIFSCCode).text.toString().trim()
        branch = txtBranch.text.toString().trim()
        pan = requireView().findViewById<AppCompatEditText>(R.id.txtPanNumber).text.toString().trim()

        // A blank field becomes null so it is sent as absent. A non-blank field is read again and
        // trimmed, which gives the same value as above.
        if (accountHolderName.isNullOrBlank()) accountHolderName = null else accountHolderName =
            txtAccountHolderName.text.toString().trim()
        if (accountNumber.isNullOrBlank()) accountNumber = null else accountNumber =
            txtAccountHolderNumber.text.toString().trim()
        if (ifsc.isNullOrBlank()) ifsc = null else ifsc =
            requireView().findViewById<AppCompatEditText>(R.id.txtIFSCCode).text.toString().trim()
        if (branch.isNullOrBlank()) branch = null else branch = txtBranch.text.toString().trim()
        if (pan.isNullOrBlank()) pan = null else pan =
            requireView().findViewById<AppCompatEditText>(R.id.txtPanNumber).text.toString().trim()
        // Null goes to the three parameters before the account fields. The call is queued, so this
        // method returns before any response arrives.
        apiInterface.AddorUpdateAccountInfo(
            Token,
            null,
            null,
            null,
            accountHolderName,
            accountNumber,
            ifsc,
            branch,
            pan
        ).enqueue(UpdateAccountCallback(this))
    }
}
