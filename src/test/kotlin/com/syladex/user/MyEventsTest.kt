/*
 * Tests the my-events tab of DrawerActivity: its lists of upcoming, completed and all enrolments,
 * the detail screens each row opens, cancelling an enrolment, and the sheets shown when offline or
 * when the server fails. DrawerJobTest gathers the helpers: openTab launches the drawer on a
 * bottom-bar item, settle waits while advancing the clock, and the sheet helpers read and press
 * the latest dialog. MyEventsTest adds list, which taps a tab and takes the RecyclerView out of
 * its pager page, and follow, which checks and launches the screen a click started.
 */
package com.syladex.user

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter
import com.syladex.user.activity.AllEventDetails
import com.syladex.user.activity.CompletedEventDetails
import com.syladex.user.activity.DrawerActivity
import com.syladex.user.activity.UpcomingEventDetails
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/** Helpers for the screens reached from DrawerActivity's bottom bar. */
abstract class DrawerJobTest : AppTest() {
    /** Like waitUntil, but lets the clock run too (the tabs post their loads 10 ms ahead). */
    fun settle(what: String, done: () -> Boolean) =
        waitUntil(what) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); done() }

    /**
     * Setting selectedItemId acts like tapping the item, so the drawer switches its screen itself.
     */
    fun openTab(item: Int): DrawerActivity {
        val drawer = launch<DrawerActivity>().get()
        drawer.findViewById<BottomNavigationView>(R.id.nav_bottom).selectedItemId = item
        return drawer
    }

    /**
     * Always the newest dialog, so once a sheet is replaced the helpers act on the replacement.
     */
    fun sheet(): Dialog = ShadowDialog.getLatestDialog()
    fun Dialog.press() = findViewById<View>(R.id.button_positive).performClick()
    fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()
    fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * findViewHolderForAdapterPosition gives null for a row that isn't laid out, so the !! fails
     * if row i hasn't been drawn yet.
     */
    fun row(list: RecyclerView, i: Int): View = list.findViewHolderForAdapterPosition(i)!!.itemView
}

class MyEventsTest : DrawerJobTest() {
    /**
     * Builds the date text the lists show for an event the given number of days from today:
     * two-digit day, comma, short month and year. The locale is pinned so the month abbreviation
     * doesn't follow the machine's default.
     */
    private fun date(days: Int) = LocalDate.now().plusDays(days.toLong()).format(DateTimeFormatter.ofPattern("dd, MMM yyyy", Locale.ENGLISH))

    /** Taps tab [page] and gives its list. */
    private fun list(drawer: Activity, page: Int): RecyclerView {
        // The tab is selected before the page fragment's view is read, and callers repeat this
        // inside settle until the list has loaded.
        drawer.findViewById<SmartTabLayout>(R.id.viewpagertab).getTabAt(page).performClick()
        return (drawer.findViewById<ViewPager>(R.id.viewpager).adapter as FragmentPagerItemAdapter)
            .getPage(page).view!!.findViewById(R.id.recyclerView)
    }

    /**
     * Asserts the started intent targets T before launching T with that same intent, so the extras
     * the row added reach the screen.
     */
    private inline fun <reified T : Activity> follow(from: Activity): T =
        nextStarted(from).also { assertEquals(T::class.java.name, it.component!!.className) }.let { launch<T>(it).get() }

    @Test
    fun upcomingTabListsEnrolmentsAndDetailsShowCodeDirectionsAndCancel() {
        signIn()
        val drawer = openTab(R.id.nav_my_events)
        var upcoming: RecyclerView? = null
        settle("upcoming list") { upcoming = list(drawer, 0); upcoming!!.adapter!!.itemCount == 3 }
        val first = row(upcoming!!, 0)
        val event = server.events.first { it.id == 3 }
        assertEquals(event.name, first.text(R.id.lblEventTitle))
        // In this row layout, lblDistance holds the date and lblDescription the place.
        assertEquals(date(event.days), first.text(R.id.lblDistance))
        assertEquals(event.place, first.text(R.id.lblDescription))

        first.findViewById<View>(R.id.btnSelect).performClick()
        // Peeking leaves the intent queued, so follow can still take it; the copy is kept for
        // handing the result back to the drawer later.
        val started = shadowOf(drawer).peekNextStartedActivityForResult()
        val details = follow<UpcomingEventDetails>(drawer)
        settle("details") { details.text(R.id.lblEventTitle) == event.name }
        assertEquals(server.enrolments.first { it.event_id == 3 }.ver_code, details.text(R.id.lblVerCodeAnswer))
        assertEquals(date(event.days), details.text(R.id.lblEventDateAnswer))

        details.findViewById<View>(R.id.btnDirections).performClick()
        val maps = nextStarted(details)
        assertEquals(Intent.ACTION_VIEW, maps.action)
        // The start point comes from the location signIn stores, and the end point from the
        // event's own coordinates.
        assertEquals("http://maps.google.com/maps?saddr=12.9716,77.5946&daddr=${event.latitude},${event.longitude}", maps.dataString)

        details.findViewById<View>(R.id.btnCancel).performClick()
        assertEquals(details.getString(R.string.please_confirm), sheet().text(R.id.textView_title))
        sheet().press()
        // The title turns to the success text once the server has answered, and the missing
        // enrolment confirms the request was carried out.
        settle("cancelled") { sheet().text(R.id.textView_title) == details.getString(R.string.successful) }
        assertTrue(server.enrolments.none { it.event_id == 3 })
        sheet().press()
        assertTrue(details.isFinishing)
        assertEquals(1, shadowOf(details).resultCode)
        // Delivers the details screen's result to the drawer under the intent it was started with.
        // The tab then loads again without the cancelled event, so three rows become two.
        shadowOf(drawer).receiveResult(started.intent, 1, null)
        settle("reloaded list") { upcoming!!.adapter!!.itemCount == 2 }
    }

    @Test
    fun completedAndAllTabsListEnrolmentsAndTheirDetailsShowManagerAndStatus() {
        signIn()
        val drawer = openTab(R.id.nav_my_events)
        var completed: RecyclerView? = null
        settle("completed list") { completed = list(drawer, 1); completed!!.adapter!!.itemCount == 3 }
        val event = server.events.first { it.id == 6 }
        val first = row(completed!!, 0)
        assertEquals(event.name, first.text(R.id.lblEventTitle))
        assertEquals(date(event.days), first.text(R.id.lblDateAnswer))
        assertEquals(event.place, first.text(R.id.lblPlaceAnswer))
        first.findViewById<View>(R.id.btnViewDetails).performClick()
        val details = follow<CompletedEventDetails>(drawer)
        settle("completed details") { details.text(R.id.lblEventTitle) == event.name }
        assertEquals("Arjun Rao", details.text(R.id.lblManagerNameAnswer))
        assertEquals("9845055566", details.text(R.id.lblManagePhoneAnswer))

        var all: RecyclerView? = null
        // The all tab lists six enrolments against three on each of the others, and its first row
        // is event 8.
        settle("all list") { all = list(drawer, 2); all!!.adapter!!.itemCount == 6 }
        assertEquals(server.events.first { it.id == 8 }.name, row(all!!, 0).text(R.id.lblEventTitle))
        row(all!!, 0).findViewById<View>(R.id.btnSelect).performClick()
        val allDetails = follow<AllEventDetails>(drawer)
        settle("all details") { allDetails.text(R.id.lblStatusAnswer).isNotEmpty() }
        assertEquals(allDetails.getString(R.string.enrolled), allDetails.text(R.id.lblStatusAnswer))
    }

    @Test
    fun withoutStoredLocationThereIsNoDirectionAndARefusedCancelOffersRetry() {
        // With no latitude stored, the details screen has no start point for directions.
        signIn(lat = null)
        val details = launch<UpcomingEventDetails>(Intent(app, UpcomingEventDetails::class.java)
            .putExtra("EventId", "1").putExtra("VerificationCode", "123456")).get()
        settle("details") { details.text(R.id.lblEventTitle) == server.events.first { it.id == 1 }.name }
        details.findViewById<View>(R.id.btnDirections).performClick()
        assertEquals(details.getString(R.string.no_direction), ShadowToast.getTextOfLatestToast())
        assertNull(nextStarted(details))

        // Removing the enrolment on the server first makes the cancel request fail, so the refusal
        // sheet appears.
        server.enrolments.removeIf { it.event_id == 1 }
        details.findViewById<View>(R.id.btnCancel).performClick()
        sheet().press()
        settle("refusal") { sheet().text(R.id.textView_title) == details.getString(R.string.oh_no) }
        assertEquals(details.getString(R.string.retry), sheet().text(R.id.button_positive))
        assertFalse(details.isFinishing)
    }

    @Test
    fun tabsOfflineOrFailingShowSheetsWhoseRetryLoads() {
        signIn()
        setOnline(false)
        val drawer = openTab(R.id.nav_my_events)
        settle("offline sheet") { ShadowDialog.getLatestDialog()?.text(R.id.textView_message) ==
            drawer.getString(R.string.no_internet_found_please_check_your_connection_and_try_again) }
        // The port is kept so the server can be started again on it after the stop.
        val port = server.port
        server.stop()
        setOnline(true)
        val offlineSheet = sheet()
        offlineSheet.press()
        // Compared by identity: the retry replaces the offline sheet with a new dialog, and only
        // then is the new dialog's message read.
        settle("error sheet") { sheet() !== offlineSheet }
        assertEquals(drawer.getString(R.string.something_went_wrong), sheet().text(R.id.textView_message))
        server.start(port)
        sheet().press()
        // Visibility is checked too, since after the error the list must be shown again.
        settle("upcoming list") { list(drawer, 0).let { it.adapter!!.itemCount == 3 && it.visibility == View.VISIBLE } }
    }

    @Test
    fun leavingATabWhoseRetryThenFailsKeepsTheAppRunning() {
        signIn()
        val drawer = openTab(R.id.nav_my_events)
        settle("upcoming list") { list(drawer, 0).adapter!!.itemCount == 3 }
        server.stop()
        // Switching to the all tab makes it load from the stopped server.
        list(drawer, 2)
        settle("error sheet") { ShadowDialog.getLatestDialog()?.text(R.id.textView_message) == drawer.getString(R.string.something_went_wrong) }
        // Retry, then home before the reply: the failure reaches a tab no longer attached
        sheet().press()
        drawer.findViewById<BottomNavigationView>(R.id.nav_bottom).selectedItemId = R.id.nav_home
        // Commits the switch to home right away instead of leaving it pending on the looper.
        drawer.supportFragmentManager.executePendingTransactions()
        // The test ends on any showing sheet. A crash in the detached tab's callback would surface
        // while settle idles the looper and fail the test first.
        settle("home's sheet") { sheet().isShowing }
    }

    @Test
    fun allDetailsNameEachEnrolmentStatus() {
        signIn()
        for ((event, status) in listOf(3 to R.string.new_status, 4 to R.string.rejected)) {
            val details = launch<AllEventDetails>(Intent(app, AllEventDetails::class.java).putExtra("EventId", "$event")).get()
            // The status label starts empty, so a non-empty text means the event's details have
            // arrived.
            settle("status of $event") { details.text(R.id.lblStatusAnswer).isNotEmpty() }
            assertEquals(details.getString(status), details.text(R.id.lblStatusAnswer))
        }
    }
}
