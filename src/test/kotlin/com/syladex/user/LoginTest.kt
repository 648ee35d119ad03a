package com.syladex.user

import androidx.appcompat.widget.AppCompatEditText
import com.syladex.user.activity.LoginActivity
import com.syladex.user.activity.OTPVerificationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class LoginTest : AppTest() {
    private fun enter(activity: LoginActivity, number: String) {
        activity.findViewById<AppCompatEditText>(R.id.txtEnterMobile).setText(number)
        activity.findViewById<android.view.View>(R.id.fab).performClick()
    }

    @Test
    fun knownNumberOpensOtpScreenWithIssuedOtpAndToken() {
        val activity = launch<LoginActivity>().get()
        enter(activity, KNOWN_PHONE)
        var next: android.content.Intent? = null
        waitUntil("OTP screen") { next = nextStarted(activity); next != null }
        assertEquals(OTPVerificationActivity::class.java.name, next!!.component!!.className)
        assertEquals(server.otps[KNOWN_PHONE], next!!.extras!!.get("OTP"))
        assertEquals(server.users.first { it.phone == KNOWN_PHONE }.token, next!!.getStringExtra("AccessToken"))
    }

    @Test
    fun numberChecksSetTheFieldError() {
        val activity = launch<LoginActivity>().get()
        val field = activity.findViewById<AppCompatEditText>(R.id.txtEnterMobile)
        enter(activity, "")
        assertEquals(activity.getString(R.string.please_enter_mobile), field.error)
        enter(activity, "98765")
        assertEquals(activity.getString(R.string.enter_10_digit), field.error)
        assertNull(nextStarted(activity))
    }
}
