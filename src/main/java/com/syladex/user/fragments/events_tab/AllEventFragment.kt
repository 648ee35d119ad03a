/*
 * Loads the user's events from the server and shows them in a two-column grid, with a spinner
 * while loading and an alternate layout when there is nothing to show. Each time the tab becomes
 * visible, setMenuVisibility schedules getAllData, which checks connectivity and then sends an
 * asynchronous request carrying a bearer token read from shared preferences. The callback turns
 * each returned record (with its nested user and event) into one flat AllEventsSetterGetter and
 * adds it to eventAllList. The adapter holds that same list and is told to redraw. Failures,
 * non-200 replies and being offline show a bottom-sheet dialog whose only button retries the whole
 * load. onCreateView must run first, because it sets up every lateinit view and client that
 * getAllData uses.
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
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syladex.user.R
import com.syladex.user.adapter.events_adapter.AllEventAdapter
import com.syladex.user.retrofit.ApiInterface
import com.syladex.user.retrofit.RetrofitClient
import com.syladex.user.response.AllData
import com.syladex.user.response.AllEventsReponse
import com.syladex.user.setter_getter.AllEventsSetterGetter
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog
import ir.alirezabdn.wp7progress.WP10ProgressBar
import java.util.ArrayList
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AllEventFragment : Fragment() {
    lateinit var recyclerView: RecyclerView
    /**
     * This is the same instance handed to the adapter in onCreateView. It is refilled in place and
     * never replaced, so notifyDataSetChanged alone is enough for the grid to see new contents.
     */
    lateinit var eventAllList: ArrayList<AllEventsSetterGetter>
    lateinit var allEventAdapter: AllEventAdapter
    private lateinit var apiInterface: ApiInterface
    lateinit var retrofitClient: RetrofitClient
    private lateinit var contextAll: Context
    private lateinit var prefs: SharedPreferences
    /**
     * This names the SharedPreferences file that stores the access token.
     */
    var prefsName = "token"
    /**
     * This holds the complete Authorization header value in the form "Bearer <token>", built once
     * in onCreateView and sent with every request.
     */
    lateinit var Token: String
    lateinit var progressBar: WP10ProgressBar
    /**
     * This layout is shown whenever the grid is hidden because of empty data, an error or no
     * connection.
     */
    lateinit var linearHome: LinearLayout

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The list is created before the adapter so that both share one instance.
        eventAllList = ArrayList()
        contextAll = inflater.context
        retrofitClient = RetrofitClient();
        allEventAdapter = AllEventAdapter(contextAll,eventAllList)
        // The API is built on MASTER_URL, the same base that image paths are prefixed with later.
        apiInterface = retrofitClient.getRetrfitInstance(retrofitClient.MASTER_URL)
        prefs = contextAll.getSharedPreferences(
            prefsName, Context.MODE_PRIVATE
        )
        // getString returns null when no token is saved. Calling toString on that null yields the
        // text "null", so the header then reads "Bearer null".
        Token = prefs.getString("access_token", null).toString()
        Token = "Bearer $Token"


        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val rootView: View = inflater.inflate(R.layout.fragment_all_event, container, false)

        //wp10progressbar
        progressBar = rootView.findViewById(R.id.AllWp10progressBar);
        linearHome = rootView.findViewById(R.id.linearHome)

        recyclerView = rootView.findViewById(R.id.recyclerView)
        // The grid has two columns and scrolls vertically.
        recyclerView.layoutManager = GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false)
        recyclerView.adapter = allEventAdapter
        return rootView
    }

    /**
     * On API 23 and above this returns true only when the active network has Wi-Fi or cellular
     * transport, so any other transport, such as Ethernet, counts as offline. On older versions a
     * network that is connected or still connecting counts as online.
     */
    fun isOnline(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = cm.activeNetwork ?: return false
            val activeNetwork = cm.getNetworkCapabilities(network) ?: return false
            when {
                activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                else -> false
            }
        } else {
            val activeNetworkInfo = cm.activeNetworkInfo ?: return false
            @Suppress("DEPRECATION")
            activeNetworkInfo.isConnectedOrConnecting
        }
    }

    /**
     * Pager-style hosts call this when the tab becomes current. A load runs on every such call
     * with menuVisible true, so the list reloads each time the tab is shown. The 10 ms post defers
     * the load until after this call returns.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        //noinspection deprecation
        Handler().postDelayed(
            Runnable { if (menuVisible) { getAllData() } },
            10
        )
    }




    fun getAllData() {
        if (isOnline(activity!!.getApplicationContext())) {
            // This is the loading state. INVISIBLE keeps the grid's space in the layout, while
            // GONE removes the empty layout completely.
            linearHome.visibility = View.GONE
            recyclerView.visibility = View.INVISIBLE
            progressBar.showProgressBar()

            //noinspection ConstantConditions
            val call: Call<AllEventsReponse> = apiInterface.getAllEvents(Token)
            // enqueue returns at once. Retrofit on Android delivers the callbacks on the main
            // thread, which is why they change views directly.
            call.enqueue(
                object : Callback<AllEventsReponse> {
                    override fun onResponse(
                        call: Call<AllEventsReponse>,
                        response: Response<AllEventsReponse>
                    ) {
                        if (!isAdded) return
                        val reponse = response.body()

                        // Only an exact 200 counts as success. Any other status, including other
                        // 2xx codes, takes the error branch with the dialog.
                        if (response.code() == 200) {

                            val errors = reponse!!.errors
                            val message = reponse.message
                            val data: ArrayList<AllData> = reponse.data

                            // A successful but empty reply shows the empty layout without any
                            // dialog.
                            if (data.size == 0) {
                                linearHome.visibility = View.VISIBLE
                                recyclerView.visibility = View.INVISIBLE
                                progressBar.hideProgressBar()


                            } else {
                                // Clearing before the refill stops repeated loads, from tab
                                // revisits or retries, from adding duplicate entries.
                                eventAllList.clear()
                                // Each record is flattened into one model: first the record's own
                                // fields, then its user, then its event.
                                for (data in data) {
                                    val created_at = data.created_at
                                    val event_id = data.event_id
                                    val id = data.id
                                    val price = data.price
                                    val status = data.status
                                    val updated_at = data.updated_at
                                    val user_id = data.user_id
                                    val ver_code = data.ver_code


                                    // The suffix 1 marks user fields and 2 marks event fields, so
                                    // they do not clash with the record's own created_at, id and
                                    // updated_at.
                                    val created_at1 = data.user.created_at
                                    val email = data.user.email
                                    val first_name = data.user.first_name
                                    val id1 = data.user.id
                                    val last_login = data.user.last_login
                                    val last_name = data.user.last_name
                                    val phone = data.user.phone
                                    val role = data.user.role
                                    val updated_at1 = data.user.updated_at


                                    val cat_id = data.event!!.cat_id
                                    val created_at2 = data.event.created_at
                                    val description = data.event.description
                                    val event_date = data.event.event_date
                                    val event_time = data.event.event_time
                                    val id2 = data.event.id
                                    // Non-empty image paths are prefixed with the server base URL
                                    var image1 = data.event.image11
                                    // A path such as "img/a.jpg" becomes MASTER_URL + "img/a.jpg".
                                    // No separator is added, so the slash must already be at the
                                    // end of MASTER_URL or the start of the path. A null or empty
                                    // value is passed through unchanged.
                                    if (image1 != null && image1.isNotEmpty()) {
                                        image1 = retrofitClient.MASTER_URL + data.event.image11
                                    }
                                    var image2 = data.event.image12
                                    if (image2 != null && image2.isNotEmpty()) {
                                        image2 = retrofitClient.MASTER_URL + data.event.image12
                                    }
                                    var image3 = data.event.image13
                                    if (image3 != null && image3.isNotEmpty()) {
                                        image3 = retrofitClient.MASTER_URL + data.event.image13
                                    }
                                    var image4 = data.event.image14
                                    if (image4 != null && image4.isNotEmpty()) {
                                        image4 = retrofitClient.MASTER_URL + data.event.image14
                                    }
                                    val latitude = data.event.latitude
                                    val location_id = data.event.location_id
                                    val longitude = data.event.longitude
                                    val manager_id = data.event.manager_id
                                    val name = data.event.name
                                    val place = data.event.place
                                    val price1 = data.event.price
                                    val req_volunteer = data.event.req_volunteer
                                    val short_desc = data.event.short_desc
                                    val status1 = data.event.status
                                    val updated_at2 = data.event.updated_at



                                    // The arguments are positional and must follow the
                                    // constructor's parameter order exactly. Swapping two values
                                    // of the same type would still compile.
                                    val eventAllList_Model = AllEventsSetterGetter(
                                        created_at,
                                        event_id,
                                        id,
                                        price,
                                        status,
                                        updated_at,
                                        user_id,
                                        ver_code,

                                        created_at1,
                                        email,
                                        first_name,
                                        id1,
                                        last_login,
                                        last_name,
                                        phone,
                                        role,
                                        updated_at1,
                                        cat_id,
                                        created_at2,
                                        description,
                                        event_date,
                                        event_time,
                                        id2,
                                        image1,
                                        image2,
                                        image3,
                                        image4,
                                        latitude,
                                        location_id,
                                        longitude,
                                        manager_id,
                                        name,
                                        place,
                                        price1,
                                        req_volunteer,
                                        short_desc,
                                        status1,
                                        updated_at2
                                    )
                                    eventAllList.add(eventAllList_Model)
                                }
                                // The whole grid is rebound because the list was rebuilt from
                                // scratch.
                                allEventAdapter.notifyDataSetChanged()
                                linearHome.visibility = View.GONE
                                recyclerView.visibility = View.VISIBLE
                                progressBar.hideProgressBar()
                            }

                        }
                        else {
                            // For a non-200 reply the empty layout replaces the grid, and the
                            // dialog below offers a retry.
                            linearHome.visibility = View.VISIBLE
                            recyclerView.visibility = View.INVISIBLE
                            progressBar.hideProgressBar()

                            //noinspection ConstantConditions
                            BottomSheetMaterialDialog.Builder(activity!!)
                                .setTitle(getString(R.string.oh_no))
                                .setMessage(getString(R.string.something_went_wrong))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.retry)
                                ) { dialogInterface, which ->
                                    dialogInterface.dismiss()
                                    // The dialog cannot be cancelled, so Retry is the only way to
                                    // close it. The retry runs the full load again, including the
                                    // connectivity check.
                                    getAllData()
                                }

                                .build()!!.show()
                        }
                    }

                    // Retrofit calls this when no HTTP response arrived or the body could not be
                    // converted. The screen ends up in the same state as after a non-200 reply.
                    override fun onFailure(
                        call: Call<AllEventsReponse>,
                        t: Throwable
                    ) {
                        if (!isAdded) return
                        linearHome.visibility = View.VISIBLE
                        recyclerView.visibility = View.INVISIBLE
                        progressBar.hideProgressBar()

                        //noinspection ConstantConditions
                        BottomSheetMaterialDialog.Builder(activity!!)
                            .setTitle(getString(R.string.oh_no))
                            .setMessage(getString(R.string.something_went_wrong))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.retry)
                            ) { dialogInterface, which ->
                                dialogInterface.dismiss()
                                // This retry also starts the full load again from the connectivity
                                // check.
                                getAllData()
                            }

                            .build()!!.show()
                    }
                }
            )
        }
        else {
            // When offline no request is sent. The dialog uses a message about the missing
            // connection instead of the generic error.
            linearHome.visibility = View.VISIBLE
            recyclerView.visibility = View.INVISIBLE
            progressBar.hideProgressBar()

            //noinspection ConstantConditions
            BottomSheetMaterialDialog.Builder(activity!!)
                .setTitle(getString(R.string.oh_no))
                .setMessage(getString(R.string.no_internet_found_please_check_your_connection_and_try_again))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.retry)
                ) { dialogInterface, which ->
                    dialogInterface.dismiss()
                    // Retrying while still offline shows this same dialog again, so it repeats
                    // until a connection is found.
                    getAllData()
                }

                .build()!!.show()
        }
    }
}
