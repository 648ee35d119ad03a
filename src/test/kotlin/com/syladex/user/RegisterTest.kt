/*
 * Drives the registration form under Robolectric and checks what it leaves on the server and in
 * preferences. Each test gets an activity from form or launch, which wait for or check the first
 * categories load. It then uses pick, type and fill to set the fields by resource id, and register
 * to press the button. Results are read back from sheets, EditText errors, the server's users
 * list, the "token" preferences and the next started activity. pick depends on the list it reads
 * being the latest dialog, so it must follow its own click directly.
 */
package com.syladex.user

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.syladex.user.activity.DrawerActivity
import com.syladex.user.activity.RegistrationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class RegisterTest : AppTest() {
    private fun form(phone: String = NEW_PHONE, intent: Intent? = null): RegistrationActivity {
        // When intent is given, phone is ignored; the default intent carries the number in the
        // "Phone" extra.
        val a = launch<RegistrationActivity>(intent ?: Intent(app, RegistrationActivity::class.java).putExtra("Phone", phone)).get()
        // The scroll view turning visible is the signal awaited before any field is touched.
        waitUntil("categories") { a.findViewById<View>(R.id.scroll).visibility == View.VISIBLE }
        return a
    }

    /** Opens the list behind [button] and picks item [index]; returns the items offered. */
    private fun pick(a: RegistrationActivity, button: Int, index: Int = 0): List<String> {
        a.findViewById<View>(button).performClick()
        // The click is expected to open an AlertDialog that is then the latest dialog; any other
        // kind of dialog makes this cast throw.
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        list.performItemClick(null, index, 0)
        // Returns the toString of every offered item, so callers can compare the list with the
        // server's names.
        return (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
    }

    private fun type(a: RegistrationActivity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)
    private fun error(a: RegistrationActivity, id: Int) = a.findViewById<EditText>(id).error?.toString()
    private fun register(a: RegistrationActivity) = a.findViewById<View>(R.id.fabRegister).performClick()

    private fun fill(a: RegistrationActivity, email: String): List<String> {
        pick(a, R.id.btnWhere)
        // Index 1 picks the second category, so at least two must be offered; the first test
        // checks that the saved category is categories[1].
        val categories = pick(a, R.id.btnSelectedCategory, 1)
        // The first test expects these three fields back as dob "1995-06-05", year first.
        type(a, R.id.txtDay, "05"); type(a, R.id.txtMonth, "06"); type(a, R.id.txtYear, "1995")
        type(a, R.id.txtEnterFirstName, "Asha"); type(a, R.id.txtEnterLastName, "Rao"); type(a, R.id.txtEmail, email)
        // Gender is the only choice made by a click; formChecksRunInTheCodesOrder leaves it out so
        // that the gender sheet comes last.
        a.findViewById<View>(R.id.chkFemale).performClick()
        return categories
    }

    @Test
    fun newPhoneRegistersFromSignInAndProceedsHome() {
        val otp = otpScreen(NEW_PHONE)
        // The OTP typed in is the one the server issued for this phone, so the sign-in step passes
        // without guessing.
        submitOtp(otp, server.otps[NEW_PHONE].toString())
        // The form is launched with the intent the OTP screen started, so the phone comes from the
        // sign-in flow.
        val a = form(intent = nextStarted(otp))
        val categories = fill(a, "asha@example.com")
        // Order matters: the picker must list the categories in the server's order.
        assertEquals(server.categories.map { it.name }, categories)
        register(a)
        waitUntil("success sheet") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnProceed) != null }
        val user = server.users.first { it.phone == NEW_PHONE }
        // Index 0 of the where picker is expected to be saved as "Social Media".
        assertEquals(listOf("asha@example.com", "Asha", "Rao", "Social Media", categories[1], "Female", "1995-06-05"),
            listOf(user.email, user.first_name, user.last_name, user.findus, user.category, user.gender, user.dob))
        // Mode 0 is private mode; the "token" file must hold the server's token for the new user
        // and the phone.
        val prefs = app.getSharedPreferences("token", 0)
        assertEquals(user.token, prefs.getString("access_token", null))
        assertEquals(NEW_PHONE, prefs.getString("Phone", null))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnProceed).performClick()
        assertEquals(DrawerActivity::class.java.name, nextStarted(a).component!!.className)
    }

    @Test
    fun formChecksRunInTheCodesOrder() {
        val a = form()
        // Each step presses register, expects the message on a sheet and dismisses it, so the next
        // step starts with no sheet open.
        val sheet = { msg: Int -> register(a); assertEquals(a.getString(msg), sheetMessage()); tapSheetButton() }
        sheet(R.string.where_did_you)
        pick(a, R.id.btnWhere)
        sheet(R.string.select_category)
        pick(a, R.id.btnSelectedCategory)
        sheet(R.string.enter_date_of_birth)
        type(a, R.id.txtDay, "05"); type(a, R.id.txtMonth, "06"); type(a, R.id.txtYear, "1995")
        // From first name on, a failed check sets an EditText error instead of showing a sheet.
        register(a); assertEquals(a.getString(R.string.enter_first_name), error(a, R.id.txtEnterFirstName))
        type(a, R.id.txtEnterFirstName, "Asha")
        register(a); assertEquals(a.getString(R.string.enter_last_name), error(a, R.id.txtEnterLastName))
        type(a, R.id.txtEnterLastName, "Rao")
        register(a); assertEquals(a.getString(R.string.enter_email), error(a, R.id.txtEmail))
        type(a, R.id.txtEmail, "asha@")
        // An address with nothing after the @ must be refused with its own message.
        register(a); assertEquals(a.getString(R.string.nter_valid_email), error(a, R.id.txtEmail))
        type(a, R.id.txtEmail, "asha@example.com")
        sheet(R.string.select_gender)
        // Every check stopped the submit, so no user with this phone exists.
        assertTrue(server.users.none { it.phone == NEW_PHONE })
    }

    @Test
    fun phoneTheBackendHasShowsItsMessage() {
        val count = server.users.size
        // The awaited text is the refusal for a phone the server already holds, so KNOWN_PHONE
        // must be among its users.
        val a = form(KNOWN_PHONE)
        fill(a, "new@example.com")
        register(a)
        waitUntil("refusal") { sheetMessage() == "The phone number $KNOWN_PHONE is already registered" }
        // The email field is enabled again, so the form is left usable after the refusal.
        assertTrue(a.findViewById<View>(R.id.txtEmail).isEnabled)
        assertEquals(count, server.users.size)
    }

    @Test
    fun offlineSheetRetryLoadsTheCategories() {
        setOnline(false)
        // Launched directly rather than through form, which would wait for a categories load that
        // cannot happen offline.
        val a = launch<RegistrationActivity>(Intent(app, RegistrationActivity::class.java).putExtra("Phone", NEW_PHONE)).get()
        assertEquals(a.getString(R.string.no_internet_found_please_check_your_connection_and_try_again), sheetMessage())
        setOnline(true)
        // The sheet button must retry the load once the network is back.
        tapSheetButton()
        waitUntil("categories after retry") { a.findViewById<View>(R.id.scroll).visibility == View.VISIBLE }
    }
}
