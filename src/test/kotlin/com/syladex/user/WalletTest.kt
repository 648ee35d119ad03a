/*
 * Exercises the drawer's wallet tab against the server's transactions: the balance label, the list
 * rows and their dates, payout requests typed into a MaterialDialog, refusal and error sheets, and
 * retry after going offline or losing the server. Each test signs in and opens the tab, then waits
 * with shown or settle before reading views. sheet() is read as the request MaterialDialog right
 * after the request button is clicked, and as some other sheet once the app has answered. For that
 * reason many waits test that it is no longer a MaterialDialog. Expected balances are simple
 * arithmetic on 750.
 */
package com.syladex.user

import android.net.ConnectivityManager
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import com.syladex.user.activity.DrawerActivity
import com.syladex.user.adapter.TransactionAdapter
import com.syladex.user.setter_getter.TransactionSetterGetter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubs.backend.Transaction
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

class WalletTest : DrawerJobTest() {
    private fun list(drawer: DrawerActivity) = drawer.findViewById<RecyclerView>(R.id.recyclerView)
    /**
     * Waits until the label reads "₹ " plus the amount and the list is visible, so rows are read
     * only after both loads.
     */
    private fun shown(drawer: DrawerActivity, amount: String) = settle("wallet $amount") {
        drawer.text(R.id.lblWalletAmountAnswer) == "₹ $amount" && list(drawer).visibility == View.VISIBLE
    }

    /** Types [amount] into the request dialog and presses its positive button, as a user does. */
    private fun request(drawer: DrawerActivity, amount: String) {
        drawer.findViewById<View>(R.id.btnRequestAmount).performClick()
        submit(amount)
    }

    private fun submit(amount: String) {
        // Throws if another sheet is still the current one, so every earlier sheet must be pressed
        // away first.
        val dialog = sheet() as MaterialDialog
        assertTrue(dialog.isShowing)
        dialog.getInputField().setText(amount)
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
    }

    /**
     * Rows are expected in this pattern in the default locale, with seconds kept: a time of hour
     * 14, minute 5, second 9 ends in "14:05:09".
     */
    private fun stamp(t: LocalDateTime) = t.format(DateTimeFormatter.ofPattern("dd MMM, yyyy HH:mm:ss", Locale.getDefault()))

    @Test
    fun walletShowsBalanceAndTransactionsAndRecordsARequest() {
        signIn()
        val drawer = openTab(R.id.nav_wallet)
        // Before any change, the signed-in user is expected to have a balance of 750 and four
        // transactions.
        shown(drawer, "750")
        assertEquals(4, list(drawer).adapter!!.itemCount)
        // The row at position 0 must be transaction 4, the newest.
        val latest = server.transactions.first { it.id == 4 }
        val row = row(list(drawer), 0)
        assertEquals(latest.transaction_id, row.text(R.id.lblTransactionIdAnswer))
        assertEquals("Tree Plantation", row.text(R.id.lblEventNameAnswwer))
        assertEquals(stamp(latest.created), row.text(R.id.lblDateAnswer))
        // The amount column holds the bare number, with no rupee sign.
        assertEquals("300", row.text(R.id.lblAmount))

        request(drawer, "200")
        // The success sheet is told apart from the input dialog by type first, then by its title
        // text.
        settle("success sheet") { sheet() !is MaterialDialog && sheet().text(R.id.textView_title) == drawer.getString(R.string.successful) }
        // 750 minus the 200 requested leaves 550, so the balance must be fetched again after the
        // request.
        shown(drawer, "550")
        val t = server.transactions.last()
        // The request is stored as amount 200, type 2, status 0.
        assertEquals(listOf(200, 2, 0), listOf(t.amount, t.type, t.status))
        // Four rows become five, with the new request on top.
        settle("new row") { list(drawer).adapter!!.itemCount == 5 }
        assertEquals("200", row(list(drawer), 0).text(R.id.lblAmount))
    }

    @Test
    fun amountAboveBalanceShowsSheetAndSendsNothingButTheWholeBalanceIsSent() {
        signIn()
        val drawer = openTab(R.id.nav_wallet)
        shown(drawer, "750")
        val before = server.transactions.size
        // 751 is one above the balance, so the app must refuse it without sending a request.
        request(drawer, "751")
        settle("sheet") { sheet() !is MaterialDialog }
        assertEquals(drawer.getString(R.string.requested_amount_must_not_exceed_wallet_amount), sheet().text(R.id.textView_message))
        assertEquals(before, server.transactions.size)
        sheet().press()
        // This number does not fit an Int, and the app must still answer with the same message.
        request(drawer, "9999999999")
        assertEquals(drawer.getString(R.string.requested_amount_must_not_exceed_wallet_amount), sheet().text(R.id.textView_message))
        sheet().press()
        // The whole balance is allowed and leaves 0.
        request(drawer, "750")
        shown(drawer, "0")
        assertEquals(750, server.transactions.last().amount)
    }

    @Test
    fun transactionDatesAreRewrittenWithTheirTimeOfDay() {
        signIn()
        // These times fall on earlier days with a distinct hour, minute and second each, so the
        // rows show that the time of day is kept.
        val noon = LocalDateTime.now().minusDays(1).withHour(12).withMinute(30).withSecond(0).withNano(0)
        val afternoon = LocalDateTime.now().minusDays(2).withHour(14).withMinute(5).withSecond(9).withNano(0)
        // Each is user 1, event 6, amount 10, type 1 and status 1; the two add 20 to 750, giving
        // the 770 awaited below.
        for ((id, time) in listOf(10 to noon, 11 to afternoon)) server.transactions += Transaction(id, 1, 6, 10, 1, 1).apply {
            created = time; transaction_id = "TXN$id"
        }
        val drawer = openTab(R.id.nav_wallet)
        shown(drawer, "770")
        // These two are expected on top, the later one first.
        assertEquals(stamp(noon), row(list(drawer), 0).text(R.id.lblDateAnswer))
        assertEquals(stamp(afternoon), row(list(drawer), 1).text(R.id.lblDateAnswer))

        // Built directly with null values, the row must show "- - -" for its date.
        val adapter = TransactionAdapter(drawer, arrayListOf(TransactionSetterGetter(5, null, 1, 1, "TXN1", 1, null, 1, "x")))
        val holder = adapter.onCreateViewHolder(FrameLayout(drawer), 0)
        adapter.onBindViewHolder(holder, 0)
        assertEquals("- - -", holder.lblDateAnswer.text.toString())
    }

    @Test
    fun offlineAndErrorSheetsRetry() {
        signIn()
        setOnline(false)
        val drawer = openTab(R.id.nav_wallet)
        assertEquals(drawer.getString(R.string.no_internet_found_please_check_your_connection_and_try_again),
            sheet().text(R.id.textView_message))
        setOnline(true)
        sheet().press()
        shown(drawer, "750")

        // The port is kept so the server can restart at the address the app already uses.
        val port = server.port
        server.stop()
        request(drawer, "100")
        // With the server stopped, the request fails and must show the generic error sheet.
        settle("error sheet") { sheet() !is MaterialDialog }
        assertEquals(drawer.getString(R.string.something_went_wrong), sheet().text(R.id.textView_message))
        server.start(port)
        sheet().press()
        // There is no click on the request button here: pressing the error sheet is expected to
        // reopen the input dialog.
        submit("100")
        // 750 minus 100.
        shown(drawer, "650")

        // a network whose capabilities are not known yet (mid-switch) counts as offline
        val cm = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, null)
        request(drawer, "100")
        assertEquals(drawer.getString(R.string.no_internet_found_please_check_your_connection_and_try_again),
            sheet().text(R.id.textView_message))
    }
}
