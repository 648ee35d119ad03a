/*
 * Drives EventDetailsActivity against the backend server that AppTest starts. Each event is opened
 * with string EventId and Distance extras, and the test waits until its scroll view shows. The
 * tests check that every field, the status line's text and colour, and the enrol or cancel button
 * follow the event's data and its enrolment. Confirming records or removes the enrolment in
 * server.enrolments. A stopped server leads to a Retry sheet that completes the enrolment once the
 * server runs again. The confirm helper ties these together by tapping the button, accepting the
 * question sheet and returning the sheet the reply brings.
 */
package com.syladex.user

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.smarteist.autoimageslider.SliderView
import com.syladex.user.activity.EventDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

class EventDetailsTest : AppTest() {
    /** Opens the details of [id] as HomeEventsAdapter does and waits until they are shown. */
    private fun open(id: Int): EventDetailsActivity {
        val intent = Intent(app, EventDetailsActivity::class.java).putExtra("EventId", "$id").putExtra("Distance", "1.5")
        val a = launch<EventDetailsActivity>(intent).get()
        // Details arrive over a real HTTP round trip, so waitUntil keeps idling the main looper,
        // for up to 10 seconds, until the scroll view turns visible.
        waitUntil("details of $id") { a.findViewById<View>(R.id.scrollViews).visibility == View.VISIBLE }
        return a
    }

    private fun text(a: EventDetailsActivity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun color(a: EventDetailsActivity, id: Int) = ContextCompat.getColor(a, id)
    private fun status(a: EventDetailsActivity) = a.findViewById<TextView>(R.id.lblStatusAnswer)
    private fun button(a: EventDetailsActivity) = a.findViewById<TextView>(R.id.btnEnrollNow)

    /** Taps the enrol/cancel button and confirms in the sheet; returns the sheet the reply brings. */
    private fun confirm(a: EventDetailsActivity): Dialog {
        button(a).performClick()
        val ask = ShadowDialog.getLatestDialog()
        ask.findViewById<View>(R.id.button_positive).performClick()
        // The reference comparison detects a new dialog. The question sheet stays the latest
        // dialog until the reply shows its own sheet.
        waitUntil("reply sheet") { ShadowDialog.getLatestDialog() !== ask }
        return ShadowDialog.getLatestDialog()
    }

    private fun sheet(d: Dialog) =
        listOf(R.id.textView_title, R.id.textView_message).map { d.findViewById<TextView>(it).text.toString() }

    /**
     * This lists the statuses of user 1's enrolments in one event, and the list is empty when none
     * are recorded. After an enrol, the recorded status is 1, which the screen shows as pending
     * approval.
     */
    private fun enrolled(event: Int) = server.enrolments.filter { it.user_id == 1 && it.event_id == event }.map { it.status }

    @Test
    fun detailsShowTheEventAndEnrolRecordsAPendingEnrolment() {
        signIn()
        val a = open(2)
        // A second screen opens on the same event before enrolling, so it still offers Enrol and
        // later runs into the already-enrolled reply.
        val b = open(2)
        // The event starts 9 days from today and ends the next day. Dates show as a two-digit day,
        // a comma, the short English month and the year.
        val first = LocalDate.now().plusDays(9)
        val f = DateTimeFormatter.ofPattern("dd, MMM yyyy", Locale.ENGLISH)
        assertEquals("Weekend Reading Class", text(a, R.id.lblEventTitle))
        assertEquals(1, (a.findViewById<SliderView>(R.id.imageSwitcher).getChildAt(0) as ViewPager).adapter!!.count)
        // From 10:00 AM to 01:00 PM is 3 hours, which is the "3" expected for hours below. The "9"
        // for days left matches the start 9 days ahead.
        assertEquals(listOf(first.format(f), "10:00 AM", first.plusDays(1).format(f), "01:00 PM", "\u20b9 250 / day"),
            listOf(R.id.lblEventDateAnswer, R.id.lblEventTimeAnswer, R.id.lblToDateAnswer, R.id.lblToTimeAnswer, R.id.lblPriceAnswer).map { text(a, it) })
        assertEquals(listOf("10", "10", "9", "3", "90 Feet Road, Dharavi, Mumbai 400017", "Teaching", "Ravi Kulkarni", "9820011122"),
            listOf(R.id.lblTotalVolunteerAnswer, R.id.lblAvailableSlotsAnswer, R.id.lblDaysLeftAnswer, R.id.lblHoursAnswer,
                R.id.lblAddressAnswer, R.id.lblCategoryNameAnswer, R.id.lblManagerNameAnswer, R.id.lblManagePhoneAnswer).map { text(a, it) })
        assertEquals(a.getString(R.string.would_you_like_to_enroll), status(a).text)
        assertEquals(a.getString(R.string.enroll_now), button(a).text)

        val done = confirm(a)
        assertEquals(listOf(1), enrolled(2))
        assertEquals(listOf(a.getString(R.string.successful), a.getString(R.string.enroll_successful)), sheet(done))
        assertEquals(a.getString(R.string.pending_approval), status(a).text)
        // Colours are compared as resolved colour ints, because ContextCompat turns the resource
        // id into the same value TextView reports.
        assertEquals(color(a, R.color.DarkGreen), status(a).currentTextColor)
        assertEquals(View.GONE, button(a).visibility)

        assertEquals(a.getString(R.string.already_enrolled), sheet(confirm(b))[1])
        assertEquals(listOf(1), enrolled(2))
        // The activity finishes only when the success sheet's button is pressed, not when the
        // sheet appears.
        assertFalse(a.isFinishing)
        done.findViewById<View>(R.id.button_positive).performClick()
        assertEquals(true, a.isFinishing)
    }

    @Test
    fun statusLineAndButtonFollowEnrollStatus() {
        signIn()
        // With zero slots left, event 5's button must be hidden, which the last line of this test
        // checks.
        server.events.first { it.id == 5 }.slots = 0
        // Each event id maps to its expected status text, status colour and button label. A null
        // label means the button is hidden, as for the rejected enrolment on event 4.
        val cases = mapOf(2 to Triple(R.string.would_you_like_to_enroll, R.color.colorPrimary, R.string.enroll_now),
            3 to Triple(R.string.pending_approval, R.color.DarkGreen, R.string.cancel_event),
            1 to Triple(R.string.you_have_enrolled_successfully, R.color.DarkGreen, R.string.cancel_event),
            4 to Triple(R.string.event_enrollment_rejected, R.color.DarkRed, null))
        for ((event, want) in cases) {
            val a = open(event)
            assertEquals("event $event", a.getString(want.first), status(a).text)
            assertEquals("event $event", color(a, want.second), status(a).currentTextColor)
            if (want.third == null) assertEquals(View.GONE, button(a).visibility)
            else assertEquals("event $event", a.getString(want.third!!), button(a).text)
        }
        assertEquals(View.GONE, button(open(5)).visibility)
    }

    @Test
    fun cancelWithdrawsTheEnrolmentAndManagerButtonDials() {
        signIn()
        val a = open(3)
        // Event 3 starts with one pending enrolment. Confirming Cancel removes the record entirely
        // rather than changing its status.
        assertEquals(listOf(1), enrolled(3))
        val done = confirm(a)
        assertEquals(emptyList<Int>(), enrolled(3))
        assertEquals(listOf(a.getString(R.string.oh_no), a.getString(R.string.event_cancelled)), sheet(done))
        assertEquals(a.getString(R.string.you_have_cancelled_the_event), status(a).text)
        assertEquals(color(a, R.color.DarkRed), status(a).currentTextColor)
        assertEquals(View.GONE, button(a).visibility)

        a.findViewById<View>(R.id.btnCallManager).performClick()
        val dial = nextStarted(a)
        // ACTION_DIAL only opens the dialer with the number filled in. It places no call.
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:9822033344", dial.dataString)
    }

    @Test
    fun failedEnrolOffersRetryAndKeepsTheButton() {
        signIn()
        val a = open(2)
        // The port is kept so the server can restart at the same address the app was pointed at
        // when the test began.
        val port = server.port
        server.stop()
        val failed = confirm(a)
        assertEquals(a.getString(R.string.something_went_wrong), sheet(failed)[1])
        // The button stays enabled after the failure, and nothing is recorded while the server is
        // down.
        assertEquals(true, button(a).isEnabled)
        assertNull(server.enrolments.firstOrNull { it.event_id == 2 })
        server.start(port)
        failed.findViewById<View>(R.id.button_positive).performClick()
        // The button hiding is the sign that the retried enrolment succeeded.
        waitUntil("retried enrolment") { button(a).visibility == View.GONE }
        assertEquals(listOf(1), enrolled(2))
    }
}
