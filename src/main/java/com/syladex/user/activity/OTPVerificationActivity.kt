/*
 * Checks a 6-digit code, typed by the user or filled in by the SMS receiver, against the code
 * passed in the launching intent, then sends the user on. onCreate reads the code, phone, access
 * token and user id from the extras. It registers the SMS receiver, starts a 60-second countdown
 * that returns to LoginActivity when it runs out, and wires the submit button. On a match, an
 * access token of "0" opens registration; any other token is saved to the "token" preferences
 * before DrawerActivity opens. onDestroy releases the receiver and timer set up in onCreate.
 */
package com.syladex.user.activity

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.tasks.Task
import com.syladex.user.R
import com.syladex.user.sms_auto_read.MySMSBroadcastReceiver
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog
import kotlinx.android.synthetic.main.activity_otpverification.*

class OTPVerificationActivity : AppCompatActivity(), MySMSBroadcastReceiver.OTPReceiveListener {
    lateinit var prefs : SharedPreferences
    lateinit var prefsEdit : SharedPreferences.Editor
    var prefsName : String = "token"
    // Falls back to 0 when the "OTP" extra is missing, and its text "0" can never equal a
    // 6-character entry.
    internal var OTP : Int = 0
    internal var AccessToken : String? = null
    internal var PhoneNumber : String? = null
    internal var UserId : String? = null
    var context : Context? = null

    //SMS auto read
    lateinit var smsReceiver : MySMSBroadcastReceiver
    //End

    lateinit var i: Intent

    lateinit var countDownTimer : CountDownTimer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otpverification)

        context = this@OTPVerificationActivity

        prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        // This is a separate editor on the same preferences file, and nothing it holds is written
        // until apply is called after a successful match.
        prefsEdit = getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            disableAutofill()
        }
        i = intent
        OTP = i.getIntExtra("OTP", 0)
        PhoneNumber = i.getStringExtra("Phone")
        AccessToken = i.getStringExtra("AccessToken")
        UserId = i.getStringExtra("UserId")

        startSMSListener()

        // The timer runs for 60000 ms and ticks every 1000 ms; the tick text uses integer
        // division, so 59500 ms shows as "59 seconds".
        val timer = object: CountDownTimer(60000, 1000) {
            override fun onFinish() {
                val intent = Intent(context, LoginActivity::class.java)
                intent.putExtra("Phone", PhoneNumber)
                startActivity(intent)
                this@OTPVerificationActivity.finish()
            }

            override fun onTick(millisUntilFinished: Long) {
                lblSeconds.text = (millisUntilFinished/1000).toString() + " seconds"
            }
        }
        countDownTimer = timer
        countDownTimer.start()

        fab.setOnClickListener {
            val enteredOtp = txtOTP.text.toString().trim()
            // The length is checked after trimming, so " 123456 " is accepted as "123456".
            if(enteredOtp.isNotEmpty() && enteredOtp.length == 6) {
                wp7progress.showProgressBar()
                // The field and button stay disabled during the delay, so repeated taps cannot
                // queue several delayed checks.
                txtOTP.isEnabled = false
                fab.isEnabled = false

                //2 Second delay for progress bar
                Handler().postDelayed({
                    // The delayed block can still run after the back button or the timer has
                    // started finishing this screen, so it stops here in that case.
                    if (isFinishing) return@postDelayed
                    if(OTP.toString().contentEquals(enteredOtp)){
                        wp7progress.hideProgressBar()
                        txtOTP.isEnabled = false
                        fab.isEnabled = false
                        // A token of "0" sends only the phone number on to registration; any other
                        // token is stored with the user id and phone before the main screen opens.
                        if(AccessToken!!.contentEquals("0")){
                            val intent = Intent(context, RegistrationActivity::class.java)
                            intent.putExtra("Phone", PhoneNumber)
                            startActivity(intent)
                            this@OTPVerificationActivity.finish()
                        }else{
                            prefsEdit.putString("access_token", AccessToken)
                            prefsEdit.putString("user_id", UserId)
                            prefsEdit.putString("Phone", PhoneNumber)
                            prefsEdit.apply()
                            val intent = Intent(context, DrawerActivity::class.java)
                            startActivity(intent)
                            this@OTPVerificationActivity.finish()
                        }
                        // Cancelling the timer stops onFinish from opening LoginActivity on top of
                        // the screen just started.
                        countDownTimer.cancel()
                    } else {
                        wp7progress.hideProgressBar()
                        txtOTP.isEnabled = true
                        fab.isEnabled = true

                        val resultDialog = BottomSheetMaterialDialog.Builder(this)
                            .setTitle(getString(R.string.oh_no))
                            .setMessage(getString(R.string.invalid_otp))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.ok)) { dialogInterface, _ ->
                                dialogInterface.dismiss()
                            }
                            .build()

                        resultDialog.show()
                        // After a wrong code the countdown also stops, so the screen stays open
                        // until the user tries again or presses back.
                        countDownTimer.cancel()
                    }
                }, 2000)
            } else {
                txtOTP.requestFocus()
                txtOTP.error = getString(R.string.enter_6_digit_otp)
            }
        }

        lblTerms.setOnClickListener {
            val viewIntent = Intent("android.intent.action.VIEW", Uri.parse("https://www.vendor.example/terms_and_conditions.html"))
            startActivity(viewIntent)
        }

        lblPrivacyPolicy.setOnClickListener {
            val viewIntent = Intent("android.intent.action.VIEW", Uri.parse("https://www.vendor.example/privacy_policy.html"))
            startActivity(viewIntent)
        }
    }

    private fun disableAutofill() {
        val decor = window.decorView
        // This keeps the whole window and its children out of autofill; the property needs API 26,
        // which is why the call is guarded by the SDK check.
        decor.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
    }

    // Left empty because the countdown timer already handles expiry.
    override fun onOTPTimeOut() {

    }

    //SMS auto read
    private fun startSMSListener() {
        // Registrar el receiver para el evento al recibir y llenar el EditText
        try {
            smsReceiver = MySMSBroadcastReceiver()
            smsReceiver.initOTPListener(this)

            val intentFilter = IntentFilter()
            intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION)
            // The receiver is registered here and unregistered in onDestroy, so the two calls have
            // to stay paired.
            this.registerReceiver(smsReceiver, intentFilter)

            val mClient = SmsRetriever.getClient(this)
            // The success and failure callbacks are empty, and any exception during setup is only
            // printed, so manual entry still works if auto-read fails.
            val mTask: Task<Void> = mClient.startSmsRetriever()
            mTask.addOnSuccessListener {

            }
            mTask.addOnFailureListener {

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onOTPReceived(otp: String) {
        // Filling the field does not submit the code; the user still has to tap the button to have
        // it checked.
        txtOTP.setText(otp)

        // The countdown is stopped and hidden only when the received text is not empty.
        if (txtOTP.text!!.length != 0) {
            countDownTimer.cancel()
            constraintTimer.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(smsReceiver)
        countDownTimer.cancel()
    }
    //End

    override fun onBackPressed() {
        // Back goes forward to a new LoginActivity carrying the phone number instead of returning
        // to the previous screen.
        val intent = Intent(context, LoginActivity::class.java)
        intent.putExtra("Phone", PhoneNumber)
        startActivity(intent)
        this@OTPVerificationActivity.finish()
    }
}
