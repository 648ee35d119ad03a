/*
 * Exercises the filter flow. FilterActivity loads the city and category lists from the server and
 * offers each in an AlertDialog list. Its floating button starts EventListByFilterActivity with a
 * mode in cityName ("Both", "City" or "Category") and the picked ids as strings, leaving the
 * unused id empty. With nothing picked, the button starts nothing and shows a snackbar. The list
 * helper then runs that screen with the intent and lays out its RecyclerView so the titles of the
 * matching rows can be read. A last test stops the server between the two list requests to reach
 * the Retry sheet.
 */
package com.syladex.user

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView
import com.syladex.user.activity.EventDetailsActivity
import com.syladex.user.activity.EventListByFilterActivity
import com.syladex.user.activity.FilterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class FilterTest : AppTest() {
    private fun open(): FilterActivity {
        signIn()
        val a = launch<FilterActivity>().get()
        // The content block turns visible only once both lists have loaded.
        waitUntil("cities and categories") { a.findViewById<View>(R.id.constraintViews).visibility == View.VISIBLE }
        return a
    }

    /** Opens the list dialog of [button] and taps the row named [name]. */
    private fun pick(a: FilterActivity, button: Int, name: String) {
        a.findViewById<View>(button).performClick()
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // The row is matched by adapter item equality with the name. Kotlin's first throws if no
        // row matches, which fails the test.
        val i = (0 until list.adapter.count).first { list.adapter.getItem(it) == name }
        // performItemClick runs the dialog's item listener the way a real tap would, using a
        // freshly built row view.
        list.performItemClick(list.adapter.getView(i, null, list), i, i.toLong())
    }

    private fun apply(a: FilterActivity): Intent? {
        a.findViewById<View>(R.id.fabFilter).performClick()
        // The result is null when the button started no activity.
        return nextStarted(a)
    }

    private fun snackbar(a: FilterActivity): String? {
        // Idling the main looper once lets the snackbar attach. Before that, or when none is
        // shown, the lookup gives null.
        waitUntil { true }
        return a.findViewById<TextView>(R.id.snackbar_text)?.text?.toString()
    }

    /** Runs the list screen for [intent] and returns it with its laid-out rows' titles. */
    private fun list(intent: Intent): Pair<EventListByFilterActivity, List<View>> {
        val l = launch<EventListByFilterActivity>(intent).get()
        val rv = l.findViewById<RecyclerView>(R.id.recyclerViewFilterAct)
        // The progress bar hiding marks the end of the filter request.
        waitUntil("filtered events") { l.findViewById<View>(R.id.FilterActWp10progressBar).visibility == View.GONE }
        // The list is laid out at 1080 by 8000 pixels so that every matching row becomes a child
        // view, since RecyclerView creates views only for rows that fit.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 8000)
        return l to (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    private fun title(row: View) = row.findViewById<TextView>(R.id.lblEventTitle).text.toString()

    @Test
    fun cityAndCategoryListMatchingEventsAndATapOpensDetails() {
        val a = open()
        pick(a, R.id.btnCities, "Mumbai")
        pick(a, R.id.btnCategory, "Environment")
        assertEquals("Mumbai", a.findViewById<AppCompatEditText>(R.id.txtSelectedCity).text.toString())
        assertEquals("Environment", a.findViewById<AppCompatEditText>(R.id.txtSelectedCategoryFilter).text.toString())
        val intent = apply(a)!!
        assertEquals(EventListByFilterActivity::class.java.name, intent.component!!.className)
        // Picking both gives mode "Both" with Mumbai's id 1 and Environment's id 3 from the
        // server's data. Only one event matches both.
        assertEquals(listOf("Both", "1", "3"), listOf("cityName", "cityId", "categoryId").map { intent.getStringExtra(it) })
        val (l, rows) = list(intent)
        assertEquals(l.getString(R.string.filter_based_on_both), l.findViewById<TextView>(R.id.lblFilterTagline).text)
        assertEquals(listOf("Beach Clean-up Drive"), rows.map { title(it) })
        assertEquals("Environment", rows[0].findViewById<TextView>(R.id.lblCategory).text.toString())
        rows[0].findViewById<View>(R.id.btnSelect).performClick()
        val details = nextStarted(l)
        assertEquals(EventDetailsActivity::class.java.name, details.component!!.className)
        assertEquals("1", details.getStringExtra("EventId"))
    }

    @Test
    fun eachModeSendsOnlyItsFilterAndNonePickedOrResetShowsSnackbar() {
        val a = open()
        // The pickers list names in the same order as the server.
        assertEquals(server.cities.map { it.name }, a.citynameList)
        assertEquals(server.categories.map { it.name }, a.categoryItemList)
        assertNull(apply(a))
        assertEquals(a.getString(R.string.please_apply_filters), snackbar(a))

        pick(a, R.id.btnCities, "Pune")
        val city = apply(a)!!
        // With only Pune picked, the mode is "City", cityId is "2" and categoryId is an empty
        // string.
        assertEquals(listOf("City", "2", ""), listOf("cityName", "cityId", "categoryId").map { city.getStringExtra(it) })
        val (lc, pune) = list(city)
        assertEquals(lc.getString(R.string.filter_based_on_city), lc.findViewById<TextView>(R.id.lblFilterTagline).text)
        assertEquals(listOf("Free Health Camp", "Community Kitchen"), pune.map { title(it) })

        // Reset clears the picked city as well as its text. That is why the next apply carries an
        // empty cityId and the "Category" mode.
        shadowOf(a).clickMenuItem(R.id.menuReset)
        assertEquals("", a.findViewById<AppCompatEditText>(R.id.txtSelectedCity).text.toString())
        pick(a, R.id.btnCategory, "Teaching")
        val cat = apply(a)!!
        assertEquals(listOf("Category", "", "1"), listOf("cityName", "cityId", "categoryId").map { cat.getStringExtra(it) })
        val (lt, teaching) = list(cat)
        assertEquals(lt.getString(R.string.filter_based_on_category), lt.findViewById<TextView>(R.id.lblFilterTagline).text)
        assertEquals(listOf("Weekend Reading Class"), teaching.map { title(it) })

        shadowOf(a).clickMenuItem(R.id.menuReset)
        assertEquals("", a.findViewById<AppCompatEditText>(R.id.txtSelectedCategoryFilter).text.toString())
        // Once the category is reset too, nothing is picked and the button starts nothing again.
        assertNull(apply(a))
    }

    @Test
    fun noMatchShowsEmptyViewAndFailedCategoryLoadOffersRetry() {
        signIn()
        // No event has city 3 together with category 5, so the list stays empty and the
        // empty-state layout shows.
        val none = Intent(app, EventListByFilterActivity::class.java)
            .putExtra("cityName", "Both").putExtra("cityId", "3").putExtra("categoryId", "5")
        val (l, rows) = list(none)
        assertEquals(0, rows.size)
        assertEquals(View.VISIBLE, l.findViewById<View>(R.id.linearFilterAct).visibility)

        val a = synchronized(server) { launch<FilterActivity>().get() } // the stand-in answers after setup
        val t = System.currentTimeMillis() // until the cities reply is queued
        // The loop polls every 10 ms for at most 10 seconds. Stopping the server right after the
        // cities reply means only the categories request fails.
        while (shadowOf(Looper.getMainLooper()).isIdle && System.currentTimeMillis() - t < 10_000) Thread.sleep(10)
        val port = server.port
        server.stop()
        waitUntil("error sheet") { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.textView_message) != null }
        // The cities list is complete even though the categories request failed.
        assertEquals(server.cities.size, a.citynameList.size)
        val sheet = ShadowDialog.getLatestDialog()
        assertEquals(a.getString(R.string.something_went_wrong), sheet.findViewById<TextView>(R.id.textView_message).text)
        // The content stays hidden while the error sheet is up.
        assertEquals(View.GONE, a.findViewById<View>(R.id.constraintViews).visibility)
        server.start(port)
        sheet.findViewById<View>(R.id.button_positive).performClick()
        waitUntil("retried categories") { a.categoryItemList.isNotEmpty() }
        // isShown is true only when the view and all its ancestors are visible, so this checks the
        // whole screen came back after the retry.
        assertEquals(true, a.findViewById<View>(R.id.constraintViews).isShown)
    }
}
