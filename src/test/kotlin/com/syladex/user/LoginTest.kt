/*
 * Drives the sign-in screen through Robolectric against the test server from AppTest and checks
 * what it hands to the OTP screen. enter types a number and taps the button. otpScreen runs that
 * on a fresh LoginActivity, waits for the started intent and checks the parts every accepted
 * number shares, leaving each test to check the token extras. Other tests cover field errors, an
 * offline attempt, a stopped server and the two policy links.
 */
package com.syladex.user

import android.content.Intent
import androidx.appcompat.widget.AppCompatEditText
import com.syladex.user.activity.LoginActivity
import com.syladex.user.activity.OTPVerificationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class LoginTest : AppTest() {
    private fun enter(activity: LoginActivity, number: String) {
        activity.findViewById<AppCompatEditText>(R.id.txtEnterMobile).setText(number)
        activity.findViewById<android.view.View>(R.id.fab).performClick()
    }

    private fun otpScreen(number: String): Intent {
        val activity = launch<LoginActivity>().get()
        enter(activity, number)
        var next: Intent? = null
        // The started intent is kept from inside the condition so the asserts below can read the
        // one the wait found.
        waitUntil("OTP screen") { next = nextStarted(activity); next != null }
        assertEquals(OTPVerificationActivity::class.java.name, next!!.component!!.className)
        // Compared as stored objects, so the extra must have the same type as the server's issued
        // code, not only the same digits.
        assertEquals(server.otps[number], next!!.extras!!.get("OTP"))
        assertEquals(number, next!!.getStringExtra("Phone"))
        // The sign-in screen closes itself once it has handed over.
        assertTrue(activity.isFinishing)
        return next!!
    }

    @Test
    fun knownNumberOpensOtpScreenWithIssuedOtpAndToken() {
        val next = otpScreen(KNOWN_PHONE)
        val user = server.users.first { it.phone == KNOWN_PHONE }
        assertEquals(user.token, next.getStringExtra("AccessToken"))
        assertEquals(user.id.toString(), next.getStringExtra("UserId"))
    }

    @Test
    fun unknownNumberOpensOtpScreenWithTokenZero() {
        val next = otpScreen("9123456780")
        // A number the server doesn't know still reaches the OTP screen, carrying "0" for both
        // token and id.
        assertEquals("0", next.getStringExtra("AccessToken"))
        assertEquals("0", next.getStringExtra("UserId"))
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

    @Test
    fun offlineShowsNoInternetSheetAndAsksNothing() {
        setOnline(false)
        val activity = launch<LoginActivity>().get()
        enter(activity, KNOWN_PHONE)
        // Read without waiting: offline, the sheet appears at once, and the empty code map shows
        // no request reached the server.
        assertEquals(activity.getString(R.string.no_internet_found_please_check_your_connection_and_try_again), sheetMessage())
        assertTrue(server.otps.isEmpty())
        setOnline(true)
        // The sheet's button retries with the typed number, now online.
        tapSheetButton()
        waitUntil("OTP screen after retry") { nextStarted(activity) != null }
        assertTrue(server.otps.containsKey(KNOWN_PHONE))
    }

    @Test
    fun failingBackendShowsErrorSheetAndFreesTheForm() {
        server.stop()
        val activity = launch<LoginActivity>().get()
        enter(activity, KNOWN_PHONE)
        waitUntil("error sheet") { sheetMessage() != null }
        assertEquals(activity.getString(R.string.something_went_wrong), sheetMessage())
        // After the failure both the field and the button are usable again, so the user can try
        // once more.
        assertTrue(activity.findViewById<AppCompatEditText>(R.id.txtEnterMobile).isEnabled)
        assertTrue(activity.findViewById<android.view.View>(R.id.fab).isEnabled)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun termsAndPrivacyOpenTheBrowser() {
        val activity = launch<LoginActivity>().get()
        for (id in listOf(R.id.lblTerms, R.id.lblPrivacyPolicy)) {
            activity.findViewById<android.view.View>(id).performClick()
            val view = nextStarted(activity)
            // Each turn clicks one label and checks the intent started right after it.
            assertEquals(Intent.ACTION_VIEW, view.action)
            assertTrue(view.data.toString().startsWith("https://"))
        }
    }
}
