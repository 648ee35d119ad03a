/*
 * Tests the OTP screen: a correct code for a known or a new number, wrong and short codes, the
 * countdown, back presses, and a code read from a retrieved SMS. The top-level helpers go through
 * the real sign-in screen to get the OTP intent, so the screen is launched with the code and
 * extras the server just issued. submitOtp types a code, taps and runs the clock past the check.
 */
package com.syladex.user

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.AppCompatEditText
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.syladex.user.activity.DrawerActivity
import com.syladex.user.activity.LoginActivity
import com.syladex.user.activity.OTPVerificationActivity
import com.syladex.user.activity.RegistrationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * A number the server has no user for; it is top-level so other tests in the package can use it.
 */
const val NEW_PHONE = "9123456780"

/**
 * Moves the main looper's clock ahead, running the timers that fall due in that span.
 */
fun idleFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

/** Signs in with [number] on the sign-in screen and opens the OTP screen it starts. */
fun AppTest.otpIntent(number: String): Intent {
    val login = launch<LoginActivity>().get()
    login.findViewById<AppCompatEditText>(R.id.txtEnterMobile).setText(number)
    login.findViewById<View>(R.id.fab).performClick()
    var next: Intent? = null
    waitUntil("OTP screen") { next = nextStarted(login); next != null }
    return next!!
}

/**
 * Inside LoginTest, its private otpScreen member takes precedence over this extension, since
 * Kotlin prefers members.
 */
fun AppTest.otpScreen(number: String): OTPVerificationActivity = launch<OTPVerificationActivity>(otpIntent(number)).get()

/** Enters [code] and waits out the screen's two-second check. */
fun submitOtp(activity: OTPVerificationActivity, code: String) {
    activity.findViewById<EditText>(R.id.txtOTP).setText(code)
    activity.findViewById<View>(R.id.fab).performClick()
    idleFor(2)
}

class OtpTest : AppTest() {
    /**
     * A getter, so each read asks the application for the preferences file again; mode 0 is
     * Context.MODE_PRIVATE.
     */
    private val prefs get() = app.getSharedPreferences("token", 0)

    @Test
    fun issuedCodeStoresTheKnownUsersTokenAndOpensHome() {
        val activity = otpScreen(KNOWN_PHONE)
        submitOtp(activity, server.otps[KNOWN_PHONE].toString())
        // A correct code for a known user goes straight to the home screen and stores token, id
        // and phone.
        assertEquals(DrawerActivity::class.java.name, nextStarted(activity).component!!.className)
        val user = server.users.first { it.phone == KNOWN_PHONE }
        assertEquals(user.token, prefs.getString("access_token", null))
        assertEquals(user.id.toString(), prefs.getString("user_id", null))
        assertEquals(KNOWN_PHONE, prefs.getString("Phone", null))
    }

    @Test
    fun issuedCodeForANewPhoneOpensRegistrationWithThePhone() {
        val activity = otpScreen(NEW_PHONE)
        submitOtp(activity, server.otps[NEW_PHONE].toString())
        val next = nextStarted(activity)
        assertEquals(RegistrationActivity::class.java.name, next.component!!.className)
        assertEquals(NEW_PHONE, next.getStringExtra("Phone"))
        assertNull(prefs.getString("access_token", null))
    }

    @Test
    fun wrongCodeShowsInvalidSheetAndShortCodeSetsTheFieldError() {
        val activity = otpScreen(KNOWN_PHONE)
        submitOtp(activity, "000000")
        assertEquals(activity.getString(R.string.invalid_otp), sheetMessage())
        tapSheetButton()
        // After the sheet is dismissed, a five-digit code fails the length check and sets the
        // field error instead of showing a sheet.
        submitOtp(activity, "12345")
        assertEquals(activity.getString(R.string.enter_6_digit_otp), activity.findViewById<EditText>(R.id.txtOTP).error)
        assertNull(nextStarted(activity))
        assertNull(prefs.getString("access_token", null))
    }

    @Test
    fun countdownEndAndBackReturnToSignInWithThePhone() {
        val timedOut = otpScreen(KNOWN_PHONE)
        // Sixty-one seconds runs the countdown out, and the screen goes back to sign-in on its
        // own.
        idleFor(61)
        val next = nextStarted(timedOut)
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        val login = launch<LoginActivity>(next).get()
        // The phone travels back in the intent and refills the field.
        assertEquals(KNOWN_PHONE, login.findViewById<AppCompatEditText>(R.id.txtEnterMobile).text.toString())

        val backed = otpScreen(NEW_PHONE)
        backed.onBackPressed()
        assertEquals(NEW_PHONE, nextStarted(backed).getStringExtra("Phone"))
    }

    @Test
    fun backDuringTheCodeCheckStopsTheCheckAndTheCountdown() {
        // The controller is kept so the rest of the lifecycle can be driven after the back press.
        val screen = launch<OTPVerificationActivity>(otpIntent(KNOWN_PHONE))
        val activity = screen.get()
        activity.findViewById<EditText>(R.id.txtOTP).setText(server.otps[KNOWN_PHONE].toString())
        activity.findViewById<View>(R.id.fab).performClick()
        // Back is pressed while the two-second check is still pending, since the clock has not
        // moved.
        activity.onBackPressed()
        assertEquals(LoginActivity::class.java.name, nextStarted(activity).component!!.className)
        // The screen is paused, stopped and destroyed before the clock runs on. Nothing started
        // and no token afterwards shows that neither the pending check nor the countdown outlives
        // the screen.
        screen.pause().stop().destroy()
        idleFor(61)
        assertNull(nextStarted(activity))
        assertNull(prefs.getString("access_token", null))
    }

    @Test
    fun retrievedSmsFillsTheCodeAndStopsTheCountdown() {
        // the user looks at the SMS app twice before the SMS is retrieved
        val activity = launch<OTPVerificationActivity>(otpIntent(KNOWN_PHONE)).pause().resume().pause().resume().get()
        val code = server.otps[KNOWN_PHONE].toString()
        // A success status plus a message holding the issued code, which the screen must pick out.
        app.sendBroadcast(Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
            .putExtra(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.SUCCESS))
            .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> Your OTP is $code\nFA+9qCX9VSu"))
        // Idling delivers the broadcast to the screen's receiver.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(code, activity.findViewById<EditText>(R.id.txtOTP).text.toString())
        // The hidden timer shows the countdown stopped, and after 61 more seconds nothing has been
        // started.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.constraintTimer).visibility)
        idleFor(61)
        assertNull(nextStarted(activity))
    }
}
