/*
 * A listener must be set through initOTPListener before the broadcast arrives. Until then the safe
 * calls drop every OTP and timeout.
 */
package com.syladex.user.sms_auto_read

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

// Receives the SMS Retriever broadcast and hands the 6 digit OTP in the message to the listener.
class MySMSBroadcastReceiver : BroadcastReceiver() {

    private var otpReceiver: OTPReceiveListener? = null

    fun initOTPListener(receiver: OTPReceiveListener) {
        this.otpReceiver = receiver
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION == intent.action) {
            val extras = intent.extras!!
            val status = extras.get(SmsRetriever.EXTRA_STATUS) as Status

            // Status codes other than SUCCESS and TIMEOUT are ignored without telling the
            // listener.
            when (status.statusCode) {
                CommonStatusCodes.SUCCESS -> {
                    val message = extras.get(SmsRetriever.EXTRA_SMS_MESSAGE) as String
                    // This finds the first run of six digits anywhere in the text. For example,
                    // "code 12345678" gives "123456". A message with no such run reports nothing.
                    val otp = Regex("\\d{6}").find(message)
                    if (otp != null) {
                        otpReceiver?.onOTPReceived(otp.value)
                    }
                }
                CommonStatusCodes.TIMEOUT -> otpReceiver?.onOTPTimeOut()
            }
        }
    }

    interface OTPReceiveListener {
        fun onOTPReceived(otp: String)
        fun onOTPTimeOut()
    }
}
