/*
 * Lets the user pick a city filter, a category filter or both, then opens
 * EventListByFilterActivity with the chosen ids. onCreate reads the stored access token, turns it
 * into a bearer value, builds the API interface and starts the city request at once.
 * CitiesApiCallback, CategoryApiCallback and the two click listeners are all given this activity,
 * so they can reach its views, lists and selection fields. The filter button decides the mode from
 * the two text fields but sends the ids held in the private fields. When offline, each request
 * hides the content and shows a retry sheet that cannot be cancelled.
 */
package com.syladex.user.activity

import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.syladex.user.R
import com.syladex.user.response.CitiesResponse
import com.syladex.user.retrofit.ApiInterface
import com.syladex.user.retrofit.RetrofitClient
import com.syladex.user.setter_getter.CitySetterGetter
import dev.shreyaspatil.MaterialDialog.AbstractDialog
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface
import ir.alirezabdn.wp7progress.WP10ProgressBar
import retrofit2.Call

class FilterActivity : AppCompatActivity() {

    /**
     * Set to the activity itself in onCreate; like the other lateinit fields, it must not be read
     * before onCreate assigns it.
     */
    lateinit var context: Context
    lateinit var retrofitClient: RetrofitClient
    lateinit var apiInterface: ApiInterface
    /**
     * Holds "Bearer " plus the stored access token, and is passed as the header argument to both
     * getCities and getCategoryList.
     */
    lateinit var Token: String
    lateinit var prefs: SharedPreferences
    /**
     * Name of the private SharedPreferences file that holds the "access_token" key.
     */
    var prefsName = "token"
    lateinit var callCities: Call<CitiesResponse>
    lateinit var citiesItemList: ArrayList<CitySetterGetter>
    /**
     * The chosen names and ids are kept apart from the text fields; the filter button reads only
     * the ids from these fields.
     */
    private var SelectedCity: String? = null
    private var SelectedCategory: String? = null
    lateinit var citynameList: ArrayList<String>
    lateinit var categoryItemList: ArrayList<String>
    lateinit var categoryItemsIds: ArrayList<Int>
    private var SelectedCityId: String? = null
    private var SelectedCategoryId: String? = null

    /**
     * Public accessors, so objects holding this activity can store the user's choices; the stored
     * ids later become intent extras.
     */
    fun setSelectedCityId(cityId: String?) {
        this.SelectedCityId = cityId
    }

    fun getSelectedCityId(): String? {
        return this.SelectedCityId
    }

    fun setSelectedCategoryId(categoryId: String?) {
        this.SelectedCategoryId = categoryId
    }

    fun getSelectedCategoryId(): String? {
        return this.SelectedCategoryId
    }

    fun setSelectedCity(city: String?) {
        this.SelectedCity = city
    }

    fun getSelectedCity(): String? {
        return this.SelectedCity
    }

    fun setSelectedCategory(category: String?) {
        this.SelectedCategory = category
    }

    fun getSelectedCategory(): String? {
        return this.SelectedCategory
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter)
        context = this
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.navigationIcon = ContextCompat.getDrawable(context, R.drawable.ic_back)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // The lists are created before CitiesApiCall starts a request, so they are ready for
        // anything holding this activity.
        citiesItemList = ArrayList<CitySetterGetter>()
        citynameList = ArrayList()
        categoryItemList = ArrayList()
        categoryItemsIds = ArrayList()
        //To Disable Auto Fill SDK 26 And Above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            disableAutofill()
        }
        prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        Token = prefs.getString("access_token", null).toString()
        // For example, a stored token "abc" becomes "Bearer abc", and that value is sent unchanged
        // with every request.
        Token = "Bearer ${Token}"
        retrofitClient = RetrofitClient()
        apiInterface = retrofitClient!!.getRetrfitInstance(retrofitClient.MASTER_URL)
        // Only the city list is requested at start; the category list loads only when
        // CategoryApiCall runs.
        CitiesApiCall()
        findViewById<AppCompatButton>(R.id.btnCities).setOnClickListener(CitiesClickListener(this))
        findViewById<AppCompatButton>(R.id.btnCategory).setOnClickListener(
            CategoryClickListener(
                this
            )
        )
        findViewById<FloatingActionButton>(R.id.fabFilter).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                val selectedCity =
                    findViewById<AppCompatEditText>(R.id.txtSelectedCity)
                // Trimmed, so a field holding only spaces counts as empty and does not turn on
                // that filter.
                var tempSelectedCity = selectedCity.text.toString().trim()
                val selectedCategory =
                    findViewById<AppCompatEditText>(R.id.txtSelectedCategoryFilter)
                var tempSelectedCategory = selectedCategory.text.toString().trim()



                // Neither field is filled, so nothing is launched; the indefinite snackbar stays
                // until it is dismissed or replaced.
                if (tempSelectedCity.isEmpty() && tempSelectedCategory.isEmpty()) {
                    Snackbar.make(
                        findViewById<AppCompatButton>(R.id.btnCities),
                        getString(R.string.please_apply_filters),
                        Snackbar.LENGTH_INDEFINITE
                    )
                        .show()
                } else {
                    if (!tempSelectedCity.isEmpty() && !tempSelectedCategory.isEmpty()) {
                        val intent = Intent(
                            context,
                            EventListByFilterActivity::class.java
                        )
                        // The "cityName" extra carries the mode ("Both", "City" or "Category"),
                        // not a city name.
                        intent.putExtra("cityName", "Both")
                        // The ids come from the stored fields, not the text, so if a field has
                        // text but no id was stored, the extra is null.
                        intent.putExtra("cityId", getSelectedCityId())
                        intent.putExtra("categoryId", getSelectedCategoryId())
                        startActivity(intent)
                    } else {
                        if (!tempSelectedCity.isEmpty()) {
                            val intent =
                                Intent(context, EventListByFilterActivity::class.java)
                            // City only: the category id is sent as an empty string, and the
                            // category-only branch below does the same for the city id.
                            intent.putExtra("cityName", "City")
                            intent.putExtra("cityId", getSelectedCityId())
                            intent.putExtra("categoryId", "")
                            startActivity(intent)
                        } else {
                            if (!tempSelectedCategory.isEmpty()) {
                                val intent =
                                    Intent(context, EventListByFilterActivity::class.java)
                                intent.putExtra("cityName", "Category")
                                intent.putExtra("cityId", "")
                                intent.putExtra("categoryId", getSelectedCategoryId())
                                startActivity(intent)
                            }
                        }
                    }
                }
            }
        })
    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun disableAutofill() {
        // NO_EXCLUDE_DESCENDANTS turns autofill off for the decor view and every view under it,
        // which covers the whole window.
        window.decorView.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
    }

    /**
     * On API 23 and above this returns true only when the active network has a cellular or Wi-Fi
     * transport, so ethernet alone gives false. Below 23 it accepts any connected or connecting
     * network. Neither path checks that the network actually reaches the internet.
     */
    fun isOnline(context: Context): Boolean {
        val connMgr =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val networkInfo = connMgr.activeNetwork
            if (networkInfo != null) {
                val actNw =
                    connMgr.getNetworkCapabilities(networkInfo) ?: return false
                actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || actNw.hasTransport(
                    NetworkCapabilities.TRANSPORT_WIFI
                )
            } else false
        } else {
            val netInfo = connMgr.activeNetworkInfo
            netInfo != null && netInfo.isConnectedOrConnecting
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        // The filter menu holds the menuReset item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_filter, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home button shown by setDisplayHomeAsUpEnabled comes here, and onBackPressed closes
        // the screen.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        } else if (item.itemId == R.id.menuReset) {
            // Reset clears only the two text fields. Because the filter button reads these fields
            // to choose the mode, both filters then count as unset, even though the stored ids
            // keep their old values.
            findViewById<AppCompatEditText>(R.id.txtSelectedCity).setText("")
            findViewById<AppCompatEditText>(R.id.txtSelectedCategoryFilter).setText("")
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // Finishes directly instead of calling super, so leaving always ends this activity.
        finish()
    }

    /**
     * When online, this hides the content, shows the progress bar and queues the city request
     * without waiting for it; CitiesApiCallback is given the activity to handle the result. The
     * call is kept in callCities.
     */
    fun CitiesApiCall() {
        if (isOnline(context)) {
            findViewById<ConstraintLayout>(R.id.constraintViews).visibility =
                View.GONE
            findViewById<WP10ProgressBar>(R.id.Filterwp10progressBar).showProgressBar()
            callCities = apiInterface.getCities(Token)
            // enqueue runs the request on a background thread, and Retrofit posts the result back
            // to the main thread.
            callCities!!.enqueue(CitiesApiCallback(this))
        } else {
            findViewById<ConstraintLayout>(R.id.constraintViews).visibility =
                View.GONE
            findViewById<WP10ProgressBar>(R.id.Filterwp10progressBar).hideProgressBar()
            // When offline, the content and progress are hidden and a sheet that cannot be
            // cancelled is shown. Retry runs CitiesApiCall first and then dismisses, so if the
            // device is still offline a new sheet appears before the old one closes.
            val mBottomSheetDialog = BottomSheetMaterialDialog.Builder(this)
                .setTitle(getString(R.string.oh_no))
                .setMessage(getString(R.string.no_internet_found_please_check_your_connection_and_try_again))
                .setCancelable(false)
                .setPositiveButton(
                    getString(R.string.retry),
                    object : AbstractDialog.OnClickListener {
                        override fun onClick(dialogInterface: DialogInterface, which: Int) {
                            CitiesApiCall()
                            dialogInterface.dismiss()
                        }
                    })
                .build()
            mBottomSheetDialog.show()
        }
    }

    /**
     * Unlike the city request, the online path leaves the views and progress bar as they are. It
     * only queues the category request, and CategoryApiCallback handles the result.
     */
    fun CategoryApiCall() {
        if (isOnline(context)) {
            val callCategory =
                apiInterface.getCategoryList(Token)
            callCategory.enqueue(CategoryApiCallback(this))
        } else {
            findViewById<ConstraintLayout>(R.id.constraintViews).visibility =
                View.GONE
            findViewById<WP10ProgressBar>(R.id.Filterwp10progressBar).hideProgressBar()
            // Same offline retry flow as the city request, except that Retry runs CategoryApiCall
            // again.
            val mBottomSheetDialog = BottomSheetMaterialDialog.Builder(this)
                .setTitle(getString(R.string.oh_no))
                .setMessage(getString(R.string.no_internet_found_please_check_your_connection_and_try_again))
                .setCancelable(false)
                .setPositiveButton(
                    getString(R.string.retry),
                    object : AbstractDialog.OnClickListener {
                        override fun onClick(dialogInterface: DialogInterface, which: Int) {
                            CategoryApiCall()
                            dialogInterface.dismiss()
                        }
                    })
                .build()
            mBottomSheetDialog.show()
        }
    }
}
