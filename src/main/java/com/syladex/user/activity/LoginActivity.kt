/*
 * Collects a mobile number, checks it locally and asks the backend to send a one-time code, then
 * hands the result to OTPVerificationActivity and finishes. onCreate wires the Retrofit interface,
 * the app signature and the click listeners, and it must run before any button is tapped because
 * LoginApiCall reads the fields it sets. A tap on the send button validates the input, checks
 * connectivity with isOnline, then locks the input and button and starts LoginApiCall. Each
 * failure path unlocks the input and button and shows a bottom-sheet dialog whose retry button
 * replays the whole tap flow.
 */
package com.syladex.user.activity

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity

import com.syladex.user.R
import com.syladex.user.response.LoginResponse
import com.syladex.user.retrofit.ApiInterface
import com.syladex.user.retrofit.RetrofitClient
import com.syladex.user.sms_auto_read.AppSignatureHelper
import dev.shreyaspatil.MaterialDialog.AbstractDialog
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface

import kotlinx.android.synthetic.main.activity_login.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginActivity : AppCompatActivity() {
    /**
     * Set in onCreate from the client built on MASTER_URL, and used by LoginApiCall.
     */
    lateinit var apiInterface: ApiInterface
    lateinit var context: Context
    lateinit var i: Intent
    /**
     * The first app signature from AppSignatureHelper, sent with every OTP request; it is read
     * once in onCreate.
     */
    lateinit var MessageID: String


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        context = this@LoginActivity


        val client = RetrofitClient()
        apiInterface = client.getRetrfitInstance(client.MASTER_URL)

        val appSignatureHelper = AppSignatureHelper(applicationContext)
        // Takes index 0, so AppSignatureHelper must return at least one signature here.
        MessageID = appSignatureHelper.appSignatures.get(0)


        // Handler() binds to the main looper here, so half a second after creation the container
        // plays its transition to the end state on the UI thread.
        Handler().postDelayed({
            login_container.transitionToEnd();
        }, 500)

        // importantForAutofill only exists from API 26, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            disableAutofill();
        }

        fab.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var mobileNumber = txtEnterMobile.getText().toString()
                // Only the length is checked, so an empty field gets one message and any other
                // length but 10 gets another; for example "98765" has length 5 and gets the
                // 10-digit message.
                if (mobileNumber.length == 0) {
                    txtEnterMobile.setError(getString(R.string.please_enter_mobile))
                    txtEnterMobile.requestFocus()
                } else if (mobileNumber.length != 10) {
                    txtEnterMobile.setError(getString(R.string.enter_10_digit))
                    txtEnterMobile.requestFocus()
                } else {
                    if (isOnline(context)) {
                        // The field and button stay disabled until the callback in LoginApiCall
                        // either leaves the screen or turns them back on.
                        wp7progressBar.showProgressBar()
                        txtEnterMobile.setEnabled(false)
                        fab.setEnabled(false)
                        LoginApiCall(mobileNumber)
                    } else {
                        // When offline, nothing was disabled yet, so only the dialog is shown.
                        var mBottomSheetDialog = BottomSheetMaterialDialog.Builder(this@LoginActivity)
                            .setTitle(getString(R.string.oh_no))
                            .setMessage(
                                getString(R.string.no_internet_found_please_check_your_connection_and_try_again)
                            )
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.retry),
                                object :AbstractDialog.OnClickListener{
                                    override fun onClick(
                                        dialogInterface: DialogInterface?,
                                        which: Int
                                    ) {
                                        // Replays the button's click listener, which checks the
                                        // input and connectivity again before any request.
                                        fab.callOnClick()
                                        dialogInterface?.dismiss()
                                    }

                                }
                            ).build()
                            mBottomSheetDialog.show()
                    }
                }
            }
        })
        // A "Phone" extra, when present, refills the field so the user can resend without typing;
        // a missing extra sets the field to null text.
        i = getIntent()
        if (i != null) {
            PhoneNumber =  i.getStringExtra("Phone")
            txtEnterMobile.setText(PhoneNumber)
            txtEnterMobile.setEnabled(true)
            fab.setEnabled(true)
        }

        lblTerms.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Opens the terms page in whatever app handles ACTION_VIEW for the link.
                val viewIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.storefront.example/terms_and_conditions.html"))
                startActivity(viewIntent)
            }

        })

        lblPrivacyPolicy.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Opens the privacy policy page the same way as the terms link.
                val viewIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.storefront.example/privacy_policy.html"))
                startActivity(viewIntent)
            }
        })

    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private fun disableAutofill() {
        // Excludes this window's whole view tree, descendants included, from the autofill
        // framework.
        window.decorView.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
    }
     /**
      * Holds the "Phone" extra read in onCreate.
      */
     internal var PhoneNumber: String?=null

    /**
     * Returns true only if the active network can be found and, on API 23 and up, uses Wi-Fi or
     * cellular transport; any other transport returns false even when connected.
     */
    fun isOnline(context: Context): Boolean {
        var result = false
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // activeNetwork and getNetworkCapabilities exist from API 23; a null from either means
        // there is no usable network.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Returns a Network object corresponding to
            // the currently active default data network.
            val network = connectivityManager.activeNetwork ?: return false

            // Representation of the capabilities of an active network.
            val activeNetwork = connectivityManager.getNetworkCapabilities(network) ?: return false

            result = when {
                // Indicates this network uses a Wi-Fi transport,
                // or WiFi has network connectivity
                activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true

                // Indicates this network uses a Cellular transport. or
                // Cellular has network connectivity
                activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true

                else -> false
            }
        } else {
            // Below API 23 the older NetworkInfo is used; a null active network leaves result
            // false, otherwise connecting counts as online.
            connectivityManager.activeNetworkInfo?.run {
                result = isConnectedOrConnecting

            }
        }

        return result
    }


    /**
     * Sends the number and MessageID asynchronously; the Retrofit callbacks run on the main
     * thread, so they may touch views directly.
     */
    fun LoginApiCall(phoneNumber: String) {
            apiInterface.getLoginOTP(phoneNumber,MessageID)
            .enqueue(
                object : Callback<LoginResponse> {
                    override fun onResponse(
                        call: Call<LoginResponse>,
                        response: Response<LoginResponse>
                    ) {
                        // The activity may have finished while the call was in flight, and
                        // building a dialog or starting an activity then must be avoided.
                        if (isFinishing) return
                        // Only status 200 counts as a reply; any other code, even another 2xx,
                        // falls to the generic error dialog below.
                        if (response.code() == 200) {
                            // A 200 reply is assumed to carry a parsed body.
                            val responseBody = response.body()!!
                            val errors = responseBody.errors
                            val message = responseBody.message
                            val OTP = responseBody.otp
                            val Token = responseBody.token

                            // Two success cases: with a token its access token and user id are
                            // forwarded; the user id becomes null text if the token has none.
                            if (!errors && Token != null) {
                                val AccessToken = Token.access_token
                                val UserId = Token.user_id
                                // Assigning intent here calls setIntent on this activity, which
                                // has no effect since the activity finishes right after.
                                intent = Intent(context, OTPVerificationActivity::class.java)
                                intent.putExtra("OTP", OTP);
                                intent.putExtra("Phone", phoneNumber);
                                intent.putExtra("AccessToken", AccessToken);
                                intent.putExtra("UserId", UserId?.toString());
                                startActivity(intent)
                                // The progress bar is hidden and the activity finishes, so back
                                // navigation will not return to this screen.
                                wp7progressBar.hideProgressBar()
                                finish()
                            } else if (!errors && Token == null) {
                                intent = Intent(context, OTPVerificationActivity::class.java)
                                intent.putExtra("OTP", OTP);
                                intent.putExtra("Phone", phoneNumber);
                                intent.putExtra("AccessToken", "0");
                                intent.putExtra("UserId", "0");
                                startActivity(intent)
                                wp7progressBar.hideProgressBar()
                                finish()
                            } else {
                                wp7progressBar.hideProgressBar()
                                txtEnterMobile.setEnabled(true)
                                fab.setEnabled(true)
                                var mBottomSheetDialog = BottomSheetMaterialDialog.Builder(this@LoginActivity)
                                    .setTitle(getString(R.string.oh_no))
                                    .setMessage(
                                        getString(R.string.something_went_wrong)
                                    )
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.retry),
                                        object :AbstractDialog.OnClickListener{
                                            override fun onClick(
                                                dialogInterface: DialogInterface?,
                                                which: Int
                                            ) {
                                                // Retry re-runs validation and connectivity checks
                                                // through the button listener.
                                                fab.callOnClick()
                                                dialogInterface?.dismiss()
                                            }

                                        }
                                    ).build()
                                mBottomSheetDialog.show()
                            }
                        } else {
                            wp7progressBar.hideProgressBar()
                            txtEnterMobile.setEnabled(true)
                            fab.setEnabled(true)
                            var mBottomSheetDialog = BottomSheetMaterialDialog.Builder(this@LoginActivity)
                                .setTitle(getString(R.string.oh_no))
                                .setMessage(
                                    getString(R.string.something_went_wrong)
                                )
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.retry),
                                    object :AbstractDialog.OnClickListener{
                                        override fun onClick(
                                            dialogInterface: DialogInterface?,
                                            which: Int
                                        ) {
                                            fab.callOnClick()
                                            dialogInterface?.dismiss()
                                        }

                                    }
                                ).build()
                            mBottomSheetDialog.show()
                        }
                    }

                    // Called on network or conversion errors; it follows the same finishing guard
                    // and recovery steps as a failed reply.
                    override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                        if (isFinishing) return
                        wp7progressBar.hideProgressBar()
                        txtEnterMobile.setEnabled(true)
                        fab.setEnabled(true)
                        var mBottomSheetDialog = BottomSheetMaterialDialog.Builder(this@LoginActivity)
                            .setTitle(getString(R.string.oh_no))
                            .setMessage(
                                getString(R.string.something_went_wrong)
                            )
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.retry),
                                object :AbstractDialog.OnClickListener{
                                    override fun onClick(
                                        dialogInterface: DialogInterface?,
                                        which: Int
                                    ) {
                                        // Retry goes back through the button listener, so a
                                        // still-offline device gets the no-internet dialog instead
                                        // of another request.
                                        fab.callOnClick()
                                        dialogInterface?.dismiss()
                                    }

                                }
                            ).build()
                            mBottomSheetDialog.show()
                    }
                })
    }
}
