/*
 * Shows a user's payment information in a two-tab pager, one tab for UPI details and one for
 * account details. On creation it reads a bearer token from private preferences and copies the
 * prefilled values from the launching intent into public fields. The tab fragments are registered
 * by class, so nothing is handed to them here. When the screen closes, dataSaved decides which
 * result code the caller receives.
 */
package com.syladex.user.activity

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.syladex.user.R
import com.syladex.user.fragments.profile.AccountDetailsFragment
import com.syladex.user.fragments.profile.UPIDetailsFragment
import com.syladex.user.retrofit.ApiInterface
import com.syladex.user.retrofit.RetrofitClient
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems

class AccountInformationActivity : AppCompatActivity() {

    private lateinit var context: Context

    /**
     * Read only in onBackPressed: true gives result code 1, and false gives RESULT_CANCELED.
     */
    var dataSaved: Boolean = false

    private lateinit var prefs: SharedPreferences
    var prefsName = "token"
    lateinit var Token: String

    lateinit var apiInterface: ApiInterface
    lateinit var retrofitClient: RetrofitClient

    var phonePeNumber: String? = null
    var gpayNumber: String? = null
    var bhimNumber: String? = null
    var accountHolderName: String? = null
    var accountNumber: String? = null
    var ifsc: String? = null
    var branch: String? = null
    var pan: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_information)
        context = this
        retrofitClient = RetrofitClient()
        apiInterface = retrofitClient.getRetrfitInstance(retrofitClient.MASTER_URL)

        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        // If no token is stored, getString returns null, and toString() turns that into the text
        // "null", so Token ends up as "Bearer null" rather than failing.
        Token = prefs.getString("access_token", null).toString()
        Token = "Bearer $Token"

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.navigationIcon = ContextCompat.getDrawable(context, R.drawable.ic_back)
        // The action bar must be installed before the supportActionBar calls below, because the !!
        // on them would throw if it were missing.
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // getStringExtra returns null for any key the intent lacks, which is why these fields are
        // nullable.
        phonePeNumber = intent.getStringExtra("PhonePe")
        gpayNumber = intent.getStringExtra("GPay")
        bhimNumber = intent.getStringExtra("Bhim")

        accountHolderName = intent.getStringExtra("AccountHolderName")
        accountNumber = intent.getStringExtra("AccountNumber")
        ifsc = intent.getStringExtra("IFSC")
        branch = intent.getStringExtra("Branch")
        pan = intent.getStringExtra("Pan")

        // The fragments are created by the adapter in the order they are added, so tab 0 is UPI
        // details and tab 1 is account details.
        val adapter = FragmentPagerItemAdapter(supportFragmentManager, FragmentPagerItems.with(context)
            .add(getString(R.string.upi_details), UPIDetailsFragment::class.java)
            .add(getString(R.string.account_details), AccountDetailsFragment::class.java)
            .create())

        val viewpager = findViewById<ViewPager>(R.id.viewpager)
        viewpager.adapter = adapter
        findViewById<SmartTabLayout>(R.id.viewpagertab).setViewPager(viewpager)

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow goes through onBackPressed so it reports the same result code as
        // the back key, and super still runs afterwards.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // Both branches finish the activity; the only difference is the result code.
        if (dataSaved) {
            setResult(1)
            finish()
        } else {
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    /**
     * Because this extension is declared inside the activity, it can be called only from this
     * class. It uses the activity's context for the input service and the view's window token, and
     * the flag 0 requests no special hide behaviour.
     */
    fun View.hideKeyboard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(windowToken, 0)
    }

}
