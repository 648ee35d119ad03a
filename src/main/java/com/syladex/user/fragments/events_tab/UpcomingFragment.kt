/*
 * Shows upcoming events in a two-column grid and loads them from the server each time the fragment
 * becomes visible. onCreateView must run first: it creates the empty list, the adapter that shares
 * it, the API client, the bearer header and the view references that getUpcomingData uses. Every
 * load goes through getUpcomingData, which is called from setMenuVisibility, the retry button, the
 * offline dialog and onActivityResult. When online, it hides the offline layout and the list,
 * shows the progress bar and enqueues the request with UpcomingEventsCallback. When offline, it
 * shows linearHome and a dialog whose retry button runs the same load again.
 */
package com.syladex.user.fragments.events_tab

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syladex.user.R
import com.syladex.user.adapter.events_adapter.UpcomingAdapter
import com.syladex.user.retrofit.ApiInterface
import com.syladex.user.retrofit.RetrofitClient
import com.syladex.user.setter_getter.UpcomingEventsSetterGetter
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog

import ir.alirezabdn.wp7progress.WP10ProgressBar

import java.util.ArrayList

class UpcomingFragment : Fragment() {
    var prefsName = "token"
    internal lateinit var progressBar: WP10ProgressBar

    internal lateinit var recyclerView: RecyclerView
    internal lateinit var linearHome: LinearLayout

    /**
     * The same list instance is handed to the adapter in onCreateView.
     */
    internal lateinit var eventUpcomingList: ArrayList<UpcomingEventsSetterGetter>
    internal lateinit var upcomingEventAdapter: UpcomingAdapter

    internal lateinit var retrofitClient: RetrofitClient
    private lateinit var apiInterface: ApiInterface
    private lateinit var upcomingContext: Context

    /**
     * Holds the whole Authorization header value, not just the stored token.
     */
    lateinit var Token: String
    lateinit var contextUpcomingFragment: Context

    private lateinit var prefs: SharedPreferences

    private lateinit var btnRetry: AppCompatButton

    override fun onAttach(context: Context) {
        super.onAttach(context)

        this.contextUpcomingFragment = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        eventUpcomingList = ArrayList()

        upcomingContext = inflater.context

        retrofitClient = RetrofitClient()

        prefs = this.upcomingContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        // The header is built in two steps: the stored value is turned into a String, then
        // prefixed with "Bearer ". For example, a stored "abc" becomes "Bearer abc".
        Token = "" + prefs.getString("access_token", null)
        Token = "Bearer $Token"

        // All requests from this fragment go to the MASTER_URL base.
        apiInterface = retrofitClient.getRetrfitInstance(retrofitClient.MASTER_URL)

        upcomingEventAdapter = UpcomingAdapter(this.upcomingContext, eventUpcomingList)

        val view = inflater.inflate(R.layout.fragment_upcoming_event, container, false)

        linearHome = view.findViewById(R.id.linearHome)

        btnRetry = view.findViewById(R.id.btnRetry)

        progressBar = view.findViewById(R.id.UpcomingWp10progressBar)

        recyclerView = view.findViewById(R.id.recyclerView)
        // Two columns, scrolling vertically.
        recyclerView.layoutManager = GridLayoutManager(context, 2, RecyclerView.VERTICAL, false)
        recyclerView.adapter = upcomingEventAdapter

        btnRetry.setOnClickListener { getUpcomingData() }

        return view
    }

    /**
     * On API 23 and above, this returns true only when the active network has cellular or Wi-Fi
     * transport. With no active network it returns false, and other transports also count as
     * offline. Older versions fall back to NetworkInfo being connected or connecting.
     */
    fun isOnline(context: Context): Boolean {
        val manager = context
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        return if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            val activeNetwork = manager.activeNetwork ?: return false
            val capabilities =
                    manager.getNetworkCapabilities(activeNetwork) ?: return false
            when {
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                else -> false
            }
        } else {
            val activeNetworkInfo = manager.activeNetworkInfo
            activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
        }
    }

    /**
     * The load is posted to run 10 ms later through a Handler on the current thread's looper, and
     * only when the fragment becomes visible. Becoming hidden triggers nothing.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        Handler().postDelayed({
            if (menuVisible) {
                getUpcomingData()
            }
        }, 10)
    }

    fun getUpcomingData() {

        // Needs the fragment to be attached to an activity, because activity is dereferenced with
        // !!.
        if (isOnline(activity!!.applicationContext)) {

            linearHome.visibility = View.GONE
            // INVISIBLE rather than GONE keeps the grid's layout space while the progress bar is
            // shown.
            recyclerView.visibility = View.INVISIBLE
            progressBar.showProgressBar()

            val callUpcomingEvents = apiInterface.getUpcomingEvents(Token)
            // The response is handed to UpcomingEventsCallback, which receives this fragment.
            callUpcomingEvents.enqueue(UpcomingEventsCallback(this))

        } else {
            linearHome.visibility = View.VISIBLE
            recyclerView.visibility = View.INVISIBLE
            progressBar.hideProgressBar()

            // The dialog cannot be cancelled, so retry is the only way out. If the device is still
            // offline, the retry shows a new dialog.
            BottomSheetMaterialDialog.Builder(activity!!)
                    .setTitle(getString(R.string.oh_no))
                    .setMessage(getString(R.string.no_internet_found_please_check_your_connection_and_try_again))
                    .setCancelable(false)
                    .setPositiveButton(
                            getString(R.string.retry)
                    ) { dialogInterface, _ ->
                        dialogInterface.dismiss()
                        getUpcomingData()
                    }
                    .build()
                    .show()
        }
    }

    /**
     * Reloads only when both the request code and the result code are 1; any other result is
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1 && resultCode == 1) {
            getUpcomingData()
        }
    }
}
