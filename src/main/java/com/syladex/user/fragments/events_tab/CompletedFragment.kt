/*
 * Shows the user's completed events in a vertical list, fetching them from the server with a
 * Bearer token read from private preferences. onCreateView wires up the views, the Retrofit
 * interface and the adapter but loads nothing. Loading starts when setMenuVisibility reports the
 * fragment visible, or when the retry button or a dialog's retry is pressed. getCompletedData
 * checks connectivity with isOnline, shows the progress bar and enqueues the request; the callback
 * flattens each record into a CompletedEventsSetterGetter, refills the list and refreshes the
 * adapter. Empty, non-200, failed and offline outcomes show linearHome instead of the list, and
 * the error cases also open a non-cancelable bottom sheet whose retry restarts the fetch.
 */
package com.syladex.user.fragments.events_tab

import android.content.Context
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syladex.user.R
import com.syladex.user.adapter.events_adapter.CompletedAdapter
import com.syladex.user.retrofit.ApiInterface
import com.syladex.user.retrofit.RetrofitClient
import com.syladex.user.response.CompletedData
import com.syladex.user.response.CompletedEventsResponse
import com.syladex.user.setter_getter.CompletedEventsSetterGetter
import dev.shreyaspatil.MaterialDialog.AbstractDialog
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog

import ir.alirezabdn.wp7progress.WP10ProgressBar

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Every lateinit field below is set in onCreateView, so getCompletedData, the retry button and the
 * dialog retries can only run after the view has been created.
 */
class CompletedFragment() : Fragment() {
    private lateinit var btnRetry: AppCompatButton
    private lateinit var recyclerView: RecyclerView
    private lateinit var linearHome: LinearLayout
    private lateinit var progressBar: WP10ProgressBar
    private lateinit var retrofitClient: RetrofitClient
    private lateinit var apiInterface: ApiInterface
    /**
     * Rows handed to the adapter. onCreateView creates the list once, and getCompletedData clears
     * and refills that same object rather than replacing it.
     */
    private lateinit var eventCompletedList: ArrayList<CompletedEventsSetterGetter>
    private lateinit var completedEventAdapter: CompletedAdapter
    /**
     * Holds the complete Authorization value with the Bearer prefix already applied, and is sent
     * unchanged with every request.
     */
    lateinit var Token: String
    /**
     * Name of the private SharedPreferences file that holds the access_token entry.
     */
    var prefsName: String = "token"

    private lateinit var prefs: SharedPreferences
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        eventCompletedList = ArrayList()
        retrofitClient = RetrofitClient()
        // The adapter is built before the layout is inflated, using the inflater's context and the
        // still-empty list.
        completedEventAdapter = CompletedAdapter((inflater.context), eventCompletedList)
        prefs = (inflater.context).getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        // When no access_token is stored, calling toString on the null result gives the text null,
        // so the header becomes Bearer null and no exception is thrown here.
        Token = prefs.getString("access_token", null).toString()
        Token = "Bearer $Token"
        val rootView =
            inflater.inflate(R.layout.fragment_completed_event, container, false)
        progressBar = rootView.findViewById(R.id.CompletedWp10progressBar)
        linearHome = rootView.findViewById(R.id.linearHome)
        btnRetry = rootView.findViewById(R.id.btnRetry)
        // The service is built against MASTER_URL, and the callback later prefixes event image
        // paths with the same base URL.
        apiInterface =
            retrofitClient!!.getRetrfitInstance(retrofitClient!!.MASTER_URL)
        recyclerView = rootView.findViewById(R.id.recyclerView)
        recyclerView!!.layoutManager = LinearLayoutManager(inflater.context, LinearLayoutManager.VERTICAL, false)
        recyclerView!!.adapter = completedEventAdapter!!
        // Reloads from the empty-state layout through the same path as every other entry point,
        // including the connectivity check.
        btnRetry!!.setOnClickListener{
           getCompletedData()
        }


        return rootView
    }
    /**
     * From API 23 on, returns true only when the active network reports a cellular or Wi-Fi
     * transport, so any other transport counts as offline, and no active network gives false.
     * Older releases use the deprecated NetworkInfo and also treat a connecting state as online.
     */
    fun isOnline( context : Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val networkCapabilities = connectivityManager.activeNetwork ?: return false
            val activeNetwork = connectivityManager.getNetworkCapabilities(networkCapabilities) ?: return false
            return when {
                activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                else -> false
            }
        } else {
            @Suppress("DEPRECATION") val networkInfo =
                connectivityManager.activeNetworkInfo ?: return false
            @Suppress("DEPRECATION")
            return networkInfo.isConnectedOrConnecting
        }
    }
    /**
     * The host calls this when the tab is shown or hidden. The fetch is posted to run 10 ms later
     * instead of inside this call, and only when menuVisible is true, so each return to this tab
     * reloads the list.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        Handler().postDelayed({
            if (menuVisible) {
                getCompletedData()
            }
        }, 10)
    }
    /**
     * Needs an attached activity and the views and apiInterface from onCreateView. Every failure
     * path ends by offering a retry that calls this method again from the start.
     */
    fun getCompletedData()
    {

        if (isOnline(activity!!.applicationContext)) {
            // Before the request, both the empty layout and the list are hidden and only the
            // progress bar shows. Each outcome below hides the progress bar again.
            linearHome.visibility = View.GONE
            recyclerView!!.visibility = View.INVISIBLE
            progressBar!!.showProgressBar()
            val fetchEvents =  apiInterface.getCompletedEvents(Token)


            fetchEvents.enqueue(object : Callback<CompletedEventsResponse?> {
                override fun onResponse(call: Call<CompletedEventsResponse?>, response: Response<CompletedEventsResponse?>) {
                    if (!isAdded) return
                    // Only status 200 counts as success. Every other code, including other 2xx
                    // codes, takes the error branch with the retry sheet.
                    if (response.code() == 200) {
                        // For a 200 reply the body is asserted to be non-null.
                        val fetchEventsResponse : CompletedEventsResponse = response.body()!!
                        val error = fetchEventsResponse.errors
                        val message = fetchEventsResponse.message
                        val list: ArrayList<CompletedData> = fetchEventsResponse.data
                        // An empty data array leaves eventCompletedList as it was and shows
                        // linearHome. Rows from an earlier load stay in the list, but the
                        // RecyclerView stays invisible.
                        if (list.size != 0) {
                            // The list is cleared only once a non-empty result arrives, so a
                            // refresh replaces the rows rather than appending to them.
                            eventCompletedList!!.clear()
                            for (item in list) {
                                val created_at: String? = item.created_at
                                val event_id: Int? = item.event_id
                                val id: Int? = item.id
                                val price: String? = item.price
                                val status: Int? = item.status
                                val updated_at: String? = item.updated_at
                                val user_id: Int? = item.user_id
                                val ver_code: String? = item.ver_code

                                val created_at_user: String? = item.user.created_at
                                val email_user: String? = item.user.email
                                val first_name: String? = item.user.first_name
                                val id_user: Int? = item.user.id
                                val last_login: String? = item.user.last_login
                                val last_name: String? = item.user.last_name
                                val phone_user: String? = item.user.phone
                                val role_user: String? = item.user.role
                                val updated_at_user: String? = item.user.updated_at

                                // item.event is asserted non-null on this first access. After
                                // that, the smart cast lets the later reads of item.event skip the
                                // assertion.
                                val cat_id: String? = item.event!!.cat_id
                                val created_at_event: String? = item.event.created_at
                                val description_event: String? = item.event.description
                                val event_date_event: String? = item.event.event_date
                                val event_time_event: String? = item.event.event_time
                                val id_event: Int? = item.event.id
                                // Relative image paths are prefixed with the server base URL
                                var image1_event: String? = item.event.image11
                                // Null or empty paths are left as they are, so the row gets null
                                // or an empty string rather than the bare base URL. For example,
                                // an image11 of uploads/a.jpg becomes MASTER_URL followed by
                                // uploads/a.jpg.
                                if (image1_event != null && image1_event.length > 0) {
                                    image1_event = retrofitClient!!.MASTER_URL + item.event.image11
                                }
                                var image2_event: String? = item.event.image12
                                if (image2_event != null && image2_event.length > 0) {
                                    image2_event = retrofitClient!!.MASTER_URL + item.event.image12
                                }
                                var image3_event: String? = item.event.image13
                                if (image3_event != null && image3_event.length > 0) {
                                    image3_event = retrofitClient!!.MASTER_URL + item.event.image13
                                }
                                var image4_event: String? = item.event.image14
                                if (image4_event != null && image4_event.length > 0) {
                                    image4_event = retrofitClient!!.MASTER_URL + item.event.image14
                                }
                                val latitude_event: String? = item.event.latitude
                                val location_id_event: Int? = item.event.location_id
                                val longitude_event : String? = item.event.longitude
                                val manager_id_event : Int? = item.event.manager_id
                                val name_event = item.event.name
                                val place_event  = item.event.place
                                val price_event : String? = item.event.price
                                val req_volunteer_event : Int? = item.event.req_volunteer
                                val short_desc_event  = item.event.short_desc
                                val status_event : Int? = item.event.status
                                val updated_at_event : String? = item.event.updated_at
                                // The manager fields start as empty strings. The loop overwrites
                                // all three for each entry, so with several managers the last one
                                // wins and with none they stay empty. manager_id receives the
                                // phone value, and null fields become empty strings.
                                var manager_id : String = ""
                                var manager_first_name : String = ""
                                var manager_last_name : String = ""
                                for (j in item.manager) {
                                    manager_id = j.phone ?: ""
                                    manager_first_name = j.first_name ?: ""
                                    manager_last_name = j.last_name ?: ""
                                }
                                // Arguments are positional, and many neighbouring parameters share
                                // the type String or Int?, so the order must match the
                                // CompletedEventsSetterGetter constructor exactly or values land
                                // in the wrong fields without a compile error.
                                val setterGetter = CompletedEventsSetterGetter(created_at,
                                    event_id,
                                    id,
                                    price,
                                    status,
                                    updated_at,
                                    user_id,
                                    ver_code,
                                    created_at_user,
                                    email_user,
                                    first_name,
                                    id_user,
                                    last_login,
                                    last_name,
                                    phone_user,
                                    role_user,
                                    updated_at_user,
                                    cat_id,
                                    created_at_event,
                                    description_event,
                                    event_date_event,
                                    event_time_event,
                                    id_event,
                                    image1_event,
                                    image2_event,
                                    image3_event,
                                    image4_event,
                                    latitude_event,
                                    location_id_event,
                                    longitude_event,
                                    manager_id_event,
                                    name_event,
                                    place_event,
                                    price_event,
                                    req_volunteer_event,
                                    short_desc_event,
                                    status_event,
                                    updated_at_event,
                                    manager_id,
                                    manager_first_name,
                                    manager_last_name

                                )

                                eventCompletedList!!.add(setterGetter)
                            }
                            // The whole list is redrawn once, after every record has been added,
                            // and only then is the list made visible in place of the progress bar.
                            completedEventAdapter.notifyDataSetChanged()
                            linearHome.visibility = View.GONE
                            recyclerView!!.visibility = View.VISIBLE
                            progressBar!!.hideProgressBar()

                        } else {
                            linearHome.visibility = View.VISIBLE
                            recyclerView!!.visibility = View.INVISIBLE
                            progressBar!!.hideProgressBar()
                        }
                    } else {
                        linearHome.visibility = View.VISIBLE
                        recyclerView!!.visibility = View.INVISIBLE
                        progressBar!!.hideProgressBar()
                        // The sheet is non-cancelable, so it closes only through its retry button.
                        // Retry dismisses the sheet and starts a fresh fetch, which runs a new
                        // connectivity check.
                        val mMaterialDialog: BottomSheetMaterialDialog = BottomSheetMaterialDialog.Builder(activity!!)
                            .setTitle(getString(R.string.oh_no))
                            .setMessage(getString(R.string.something_went_wrong))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.retry), AbstractDialog.OnClickListener { dialogInterface, which ->
                                dialogInterface.dismiss()
                                getCompletedData()
                            })
                            .build()
                        mMaterialDialog.show()
                    }
                }

                // A network or conversion failure leads to the same empty state and retry sheet as
                // a non-200 response.
                override fun onFailure(call: Call<CompletedEventsResponse?>, t: Throwable) {
                    if (!isAdded) return
                    linearHome!!.visibility = View.VISIBLE
                    recyclerView!!.visibility = View.INVISIBLE
                    progressBar!!.hideProgressBar()
                    val mMaterialDialog: BottomSheetMaterialDialog = BottomSheetMaterialDialog.Builder(activity!!)
                        .setTitle(getString(R.string.oh_no))
                        .setMessage(getString(R.string.something_went_wrong))
                        .setCancelable(false)
                        .setPositiveButton(
                            getString(R.string.retry),
                            {dialogInterface, which ->
                                dialogInterface.dismiss()
                                getCompletedData()
                            })
                        .build()
                    mMaterialDialog.show()
                }
            })

        } else {
            // When offline, no request is sent. The sheet shows the no-internet message, and its
            // retry runs isOnline again before trying the request.
            linearHome!!.visibility = View.VISIBLE
            recyclerView!!.visibility = View.INVISIBLE
            progressBar!!.hideProgressBar()
            val mMaterialDialog: BottomSheetMaterialDialog = BottomSheetMaterialDialog.Builder(activity!!)
                .setTitle(getString(R.string.oh_no))
                .setMessage(getString(R.string.no_internet_found_please_check_your_connection_and_try_again))
                .setCancelable(false)
                .setPositiveButton(
                    getString(R.string.retry),
                    {dialogInterface, which ->
                        dialogInterface.dismiss()
                        getCompletedData()
                    })
                .build()
            mMaterialDialog.show()
        }
    }




}
