/*
 * Tests the profile tab and the payout screen reached from it: shown and edited profile fields,
 * picture and document uploads from the gallery, logout, bank and UPI details with their field
 * checks, and replies that arrive after a screen is gone. openProfile signs in, opens the tab and
 * waits for the fragment to load. openPayout opens Account Information from it and returns the
 * started intent, which the tests then launch themselves. user is looked up on the server on each
 * read, so asserts see the record after the app's requests have changed it.
 */
package com.syladex.user

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.syladex.user.activity.AccountInformationActivity
import com.syladex.user.activity.DrawerActivity
import com.syladex.user.activity.LoginActivity
import com.syladex.user.fragments.profile.AccountDetailsFragment
import com.syladex.user.fragments.profile.ProfileFragment
import com.syladex.user.fragments.profile.UPIDetailsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

class ProfileTest : AppTest() {
    private val user get() = server.users.first { it.phone == KNOWN_PHONE }

    private fun openProfile(): Pair<DrawerActivity, ProfileFragment> {
        signIn()
        val activity = launch<DrawerActivity>().get()
        activity.findViewById<BottomNavigationView>(R.id.nav_bottom).selectedItemId = R.id.nav_profile
        var f: ProfileFragment? = null
        // The fragment is found by its tag, and an enabled logout button is taken as the sign that
        // its data has loaded.
        waitUntil("profile") {
            f = activity.supportFragmentManager.findFragmentByTag("PROFILE_FRAGMENT") as ProfileFragment?
            f?.view != null && f!!.btnLogout.isEnabled
        }
        return activity to f!!
    }

    /**
     * Clicks row i of the newest list dialog, passing i as both position and id.
     */
    private fun pickItem(i: Int) = (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, i, i.toLong())
    /**
     * Returns the field itself, so a test can read its error after the click.
     */
    private fun View.edit(id: Int, text: String) = findViewById<AppCompatEditText>(id).apply { setText(text) }

    /** Picks "select photo" in the picture dialog and answers the gallery with a small PNG the test writes. */
    private fun pickFromGallery(activity: Activity, button: View) {
        // Permissions are granted up front so no permission request stands between the click and
        // the picture dialog.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        button.performClick()
        pickItem(0)
        val pick = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, pick.action)
        val png = File(app.cacheDir, "picked.png")
        // Writes a real 8 by 8 RGB PNG with the JVM's ImageIO, so the app reads actual image bytes
        // from the file.
        ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png)
        // Answers the pick request as if the gallery had returned that file.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
    }

    @Test
    fun profileShowsStandInUserAndEditSheetSavesIt() {
        val (_, f) = openProfile()
        assertEquals("Asha Patil", f.lblName.text.toString())
        // The phone is shown after a country prefix and a dash.
        assertEquals("+91 - $KNOWN_PHONE", f.lblPhone.text.toString())
        assertEquals(user.email, f.lblEmail.text.toString())
        // A field with no value shows the placeholder "- - -".
        assertEquals(listOf("1996-04-12", "Teaching", "asha.patil", "- - -", user.bio),
            listOf(f.lblDateOfBirth, f.lblCategory, f.lblFacebook, f.lblTwitter, f.lblBio).map { it.text.toString() })

        f.btnImageButton.performClick()
        // rootView reaches the whole sheet from one view inside it, so its other fields can be
        // found.
        val sheet = ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnUpdate).rootView
        // The day field is filled from the stored date of birth.
        assertEquals("12", sheet.findViewById<AppCompatEditText>(R.id.txtDay).text.toString())
        sheet.edit(R.id.txtFirstName, "Ashwini"); sheet.edit(R.id.txtYear, "1995")
        sheet.edit(R.id.txtTwitter, "ashwini_tw"); sheet.edit(R.id.txtBio, "Loves planting trees.")
        sheet.findViewById<View>(R.id.btnSelectCategory).performClick()
        // The expected category is read from the server list before it is picked.
        val second = server.categories[1].name
        pickItem(1)
        assertEquals(second, sheet.findViewById<AppCompatEditText>(R.id.txtCategoryName).text.toString())
        sheet.findViewById<View>(R.id.btnUpdate).performClick()

        waitUntil("profile reloaded") { f.lblName.text.toString() == "Ashwini Patil" }
        // Only the year of the birth date changed, the last name and the untouched handle stayed,
        // and the new handle, bio and category reached the server.
        assertEquals(listOf("Ashwini", "Patil", "1995-04-12", "ashwini_tw", "Loves planting trees.", second, "asha.patil"),
            with(user) { listOf(first_name, last_name, dob, twitter, bio, category, facebook) })
        assertEquals(listOf("1995-04-12", second), listOf(f.lblDateOfBirth.text.toString(), f.lblCategory.text.toString()))
        assertEquals(app.getString(R.string.name_updated), sheetMessage())
        // The fragment holds the server's categories in the same order.
        assertEquals(server.categories.map { it.name }, f.categoryList)
    }

    @Test
    fun blankNamesShowTheToastAndSendNothing() {
        val (_, f) = openProfile()
        f.btnImageButton.performClick()
        val sheet = ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnUpdate).rootView
        sheet.edit(R.id.txtFirstName, "  "); sheet.edit(R.id.txtLastName, ""); sheet.edit(R.id.txtBio, "changed")
        sheet.findViewById<View>(R.id.btnUpdate).performClick()
        // A first name of spaces counts as blank, and with an empty last name the update stops at
        // a toast.
        assertEquals(app.getString(R.string.cannot_be_left_blank), ShadowToast.getTextOfLatestToast())
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // The sheet stays open and the server keeps its old name and bio, so the edited bio wasn't
        // sent either.
        assertEquals(listOf("Asha", "Teacher by day, volunteer at weekends."), listOf(user.first_name, user.bio))
    }

    @Test
    fun galleryPictureIsUploadedAndBecomesThePhoto() {
        val (activity, f) = openProfile()
        val before = user.photo
        pickFromGallery(activity, f.btnFab)
        waitUntil("photo uploaded") { user.photo != before }
        // The server stores the picture under an uploads path it chooses, with the file's bytes.
        assertTrue(user.photo.startsWith("uploads/u1_image_"))
        assertTrue(server.uploads[user.photo]!!.length() > 0)
        waitUntil("success dialog") { sheetMessage() == app.getString(R.string.prof_pic_update_success) }
    }

    @Test
    fun retryAfterAFailedPictureUploadSendsThePictureAgain() {
        val (activity, f) = openProfile()
        val before = user.photo
        // Taking the token away makes the server refuse the first upload.
        val token = server.tokens.remove(user.token)!!
        pickFromGallery(activity, f.btnFab)
        waitUntil("refused") { sheetMessage() == app.getString(R.string.something_went_wrong) }
        // The token is restored but the server is stopped, so the first retry gets no reply at
        // all.
        server.tokens[user.token] = token
        server.stop()
        tapSheetButton()
        waitUntil("no reply") { sheetMessage() == app.getString(R.string.something_went_wrong) }
        // The server's upload directory is created again before the server restarts on the same
        // port.
        server.uploadDir.mkdirs()
        server.start(server.port)
        // This retry sends the picture already picked; nothing is picked again.
        tapSheetButton()
        waitUntil("photo uploaded") { user.photo != before }
        waitUntil("success dialog") { sheetMessage() == app.getString(R.string.prof_pic_update_success) }
    }

    @Test
    fun editingOnlyTheNameSendsNoPlaceholderDateOfBirth() {
        user.dob = ""
        val (_, f) = openProfile()
        f.btnImageButton.performClick()
        val sheet = ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnUpdate).rootView
        // With no stored date, the year field shows the placeholder.
        assertEquals("- - -", sheet.findViewById<AppCompatEditText>(R.id.txtYear).text.toString())
        sheet.edit(R.id.txtFirstName, "Ashwini")
        sheet.findViewById<View>(R.id.btnUpdate).performClick()
        waitUntil("profile reloaded") { f.lblName.text.toString() == "Ashwini Patil" }
        // The placeholder wasn't sent as a date: the stored value stays empty.
        assertEquals("", user.dob)
        assertEquals("- - -", f.lblDateOfBirth.text.toString())
    }

    @Test
    fun logoutAfterConfirmingClearsPrefsAndOpensSignIn() {
        val (activity, f) = openProfile()
        f.btnLogout.performClick()
        tapSheetButton()
        val prefs = app.getSharedPreferences("token", Context.MODE_PRIVATE)
        assertNull(prefs.getString("access_token", null))
        assertNull(prefs.getString("user_id", null))
        assertEquals(LoginActivity::class.java.name, nextStarted(activity).component!!.className)
        // The drawer closes after opening sign-in.
        assertTrue(activity.isFinishing)
    }

    /** Opens Account Information from the profile and starts the payout screen with its intent. */
    private fun openPayout(): Triple<DrawerActivity, ProfileFragment, Intent> {
        val (activity, f) = openProfile()
        f.btnAccountInfo.performClick()
        // Account Information is started for a result, and its intent is returned for the test to
        // launch.
        return Triple(activity, f, shadowOf(activity).nextStartedActivityForResult.intent)
    }

    private inline fun <reified T> AccountInformationActivity.tab(): T {
        // Waits until the payout screen has attached a fragment of type T, then returns the first
        // one.
        waitUntil("tab") { supportFragmentManager.fragments.any { it is T } }
        return supportFragmentManager.fragments.filterIsInstance<T>().first()
    }

    @Test
    fun accountDetailsAreSavedAndTheSavedFlagRefreshesProfile() {
        val (drawer, f, intent) = openPayout()
        assertEquals(AccountInformationActivity::class.java.name, intent.component!!.className)
        // The first two UPI extras carry the signed-in phone and the third is empty; then come
        // holder, account number, IFSC, branch and PAN from the server record.
        assertEquals(listOf(KNOWN_PHONE, KNOWN_PHONE, "", "Asha Patil", "123456789012", "SBIN0001234", "Andheri West", "ABCPP1234K"),
            listOf("PhonePe", "GPay", "Bhim", "AccountHolderName", "AccountNumber", "IFSC", "Branch", "Pan").map { intent.getStringExtra(it) })
        val payout = launch<AccountInformationActivity>(intent).get()
        val form = payout.tab<AccountDetailsFragment>()
        assertEquals("SBIN0001234", form.txtAccountIFSC.text.toString())
        // The IFSC is typed in lower case, and the check below shows it is stored as typed.
        val typed = listOf("Asha R Patil", "998877665544", "hdfc0004321", "Bandra", "ABCDE1234F")
        listOf(form.txtAccountHolderName, form.txtAccountHolderNumber, form.txtAccountIFSC, form.txtBranch, form.txtPan)
            .forEachIndexed { i, field -> field.setText(typed[i]) }
        form.btnUpdateAccount.performClick()
        waitUntil("saved") { payout.dataSaved }
        assertEquals(typed, with(user) { listOf(account_holder_name, account_number, ifsc_code, branch, pan) })
        assertEquals(app.getString(R.string.acc_info_updated_successfully), sheetMessage())

        payout.onBackPressed()
        // After a save, back returns result code 1; the failed-save test gets RESULT_CANCELED
        // instead.
        assertEquals(1, shadowOf(payout).resultCode)
        // Handing that result to the drawer makes the profile reload, which shows in its new IFSC.
        shadowOf(drawer).receiveResult(intent, shadowOf(payout).resultCode, shadowOf(payout).resultIntent)
        waitUntil("profile reloaded") { f.ifsc == "hdfc0004321" }
    }

    @Test
    fun accountFieldsAreCheckedInOrderAndEmptyPanIsNotSent() {
        val (_, _, intent) = openPayout()
        val form = launch<AccountInformationActivity>(intent).get().tab<AccountDetailsFragment>()
        val fields = listOf(form.txtAccountHolderName, form.txtAccountHolderNumber, form.txtAccountIFSC, form.txtBranch, form.txtPan)
        // A List destructures into at most five parts, here one per field.
        val (holder, number, ifsc, branch, pan) = fields
        fields.forEach { it.setText("") }
        // Sets one field, clears all errors and taps update. Exactly one field, errorAt, must then
        // carry the given error, and the typed text labels the step if it fails.
        fun check(field: AppCompatEditText, text: String, errorAt: AppCompatEditText, error: Int) {
            field.setText(text)
            fields.forEach { it.error = null }
            form.btnUpdateAccount.performClick()
            assertEquals(text, fields.map { if (it === errorAt) app.getString(error) else null }, fields.map { it.error?.toString() })
        }
        // The checks run in field order, and each fix moves the error to the next field: first a
        // blank holder, then an empty account number.
        check(holder, " ", holder, R.string.enter_accounjt_holder_name)
        check(holder, "Asha Patil", number, R.string.enter_account_number)
        // A three-digit account number passes, which moves the error to the empty IFSC.
        check(number, "123", ifsc, R.string.enter_ifsc_code)
        // An IFSC needs a zero as its fifth character, so this one is refused.
        check(ifsc, "SBIN1001234", ifsc, R.string.enter_valid_ifsc)
        // An invalid PAN is set early to show that the branch check comes before the PAN check.
        pan.setText("ABCDE12345")
        // Letters in the last six IFSC characters are accepted.
        check(ifsc, "UTIB0A1B2C3", branch, R.string.enter_branch_name)
        // Ten characters ending in a digit fail the PAN check, and so do the nine characters
        // below.
        check(branch, "Fort", pan, R.string.enter_valid_pan)
        check(pan, "ABCDE1234", pan, R.string.enter_valid_pan)
        // None of the refused taps changed anything on the server.
        assertEquals("SBIN0001234", user.ifsc_code)

        pan.setText("")
        form.btnUpdateAccount.performClick()
        waitUntil("saved") { user.ifsc_code == "UTIB0A1B2C3" }
        // An empty PAN passes the check and isn't sent: the server keeps its old PAN while the
        // account number and branch change.
        assertEquals(listOf("123", "Fort", "ABCPP1234K"), listOf(user.account_number, user.branch, user.pan))
    }

    @Test
    fun offlineOrFailedSaveLeavesTheFlagUnset() {
        val (_, _, intent) = openPayout()
        val payout = launch<AccountInformationActivity>(intent).get()
        val form = payout.tab<AccountDetailsFragment>()
        // The first failure comes from the stopped server; the retry below then fails offline.
        server.stop()
        form.btnUpdateAccount.performClick()
        waitUntil("failure dialog") { sheetMessage() == app.getString(R.string.something_went_wrong) }
        setOnline(false)
        tapSheetButton()
        // Offline, the sheet appears without any wait.
        assertEquals(app.getString(R.string.no_internet_found_please_check_your_connection_and_try_again), sheetMessage())
        assertFalse(payout.dataSaved)
        payout.onBackPressed()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payout).resultCode)
    }

    @Test
    fun upiNumbersAreAddedAndEditedAndADocumentIsUploaded() {
        val (_, _, intent) = openPayout()
        val payout = launch<AccountInformationActivity>(intent).get()
        val upi = payout.tab<UPIDetailsFragment>()
        // The update button shows for the third UPI number, which is empty, and the first number's
        // field is locked.
        assertEquals(View.VISIBLE, upi.btnBhimUpdate.visibility)
        assertFalse(upi.txtPhonePe.isEnabled)
        upi.txtBhim.setText("9123456780")
        upi.btnBhimUpdate.performClick()
        waitUntil("bhim added") { user.bhim == "9123456780" }
        // Once the number is saved, its update button hides and the confirmation layout shows.
        waitUntil("tick") { upi.btnBhimUpdate.visibility == View.GONE && upi.constraintLayout15.visibility == View.VISIBLE }

        upi.btnPhonePeEdit.performClick()
        val sheet = ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnUpdate).rootView
        // The edit sheet opens with the stored number.
        assertEquals(KNOWN_PHONE, sheet.findViewById<AppCompatEditText>(R.id.txtNumber).text.toString())
        sheet.edit(R.id.txtNumber, "9000011111")
        sheet.findViewById<View>(R.id.btnUpdate).performClick()
        waitUntil("phonepe edited") { user.phone_pe == "9000011111" }
        // Editing one UPI number leaves the other two unchanged.
        assertEquals(listOf(KNOWN_PHONE, "9123456780"), listOf(user.google_pay, user.bhim))
        waitUntil("field shows it") { upi.txtPhonePe.text.toString() == "9000011111" }
        // A UPI save sets the same flag as the account form.
        assertTrue(payout.dataSaved)

        val before = user.cheque_image
        pickFromGallery(payout, upi.btnUpdateAadhar)
        waitUntil("document uploaded") { user.cheque_image != before }
        // The document is stored under its own uploads prefix, apart from the profile picture.
        assertTrue(user.cheque_image.startsWith("uploads/u1_cheque_"))
        waitUntil("success dialog") { sheetMessage() == app.getString(R.string.aadhar_update_success) }
    }

    @Test
    fun blankUpiNumbersAreRefused() {
        val (_, _, intent) = openPayout()
        val upi = launch<AccountInformationActivity>(intent).get().tab<UPIDetailsFragment>()
        upi.btnBhimUpdate.performClick()
        // The third number's update button checks the field first and sets an error when it is
        // empty.
        assertEquals(app.getString(R.string.enter_bhim_number), upi.txtBhim.error?.toString())
        upi.btnGPayEdit.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val sheet = dialog.findViewById<View>(R.id.btnUpdate).rootView
        val number = sheet.edit(R.id.txtNumber, " ")
        sheet.findViewById<View>(R.id.btnUpdate).performClick()
        assertEquals(app.getString(R.string.enter_mobile_number), number.error?.toString())
        // A blank number in the edit sheet keeps the sheet open and sends nothing, as the
        // unchanged server shows.
        assertTrue(dialog.isShowing)
        assertEquals(listOf(KNOWN_PHONE, ""), listOf(user.google_pay, user.bhim))
    }

    /** Runs the main looper for a second, so replies still in flight arrive. */
    private fun settle() = repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }

    @Test
    fun repliesThatComeAfterTheScreensAreLeftAreDropped() {
        val (drawer, f, intent) = openPayout()
        val payout = launch<AccountInformationActivity>(intent).get()
        val form = payout.tab<AccountDetailsFragment>()
        val upi = payout.tab<UPIDetailsFragment>()
        form.txtBranch.setText("Fort")
        form.btnUpdateAccount.performClick()
        upi.txtBhim.setText("9123456780")
        upi.btnBhimUpdate.performClick()
        // Both fragments are removed at once while their requests are still out.
        payout.supportFragmentManager.beginTransaction().remove(form).remove(upi).commitNow()
        // The server still saves both, so both replies arrive after their fragments are gone, and
        // settle lets them be handled.
        waitUntil("both saved") { user.branch == "Fort" && user.bhim == "9123456780" }
        settle()

        server.stop()
        // Calls the fragment's result hook with the code a save returns, which starts a reload
        // against the stopped server. The fragment is then removed before that failure arrives.
        f.onActivityResult(1, 1, null)
        drawer.supportFragmentManager.beginTransaction().remove(f).commitNow()
        settle()
    }
}
