/*
 * Runs the sign-up screen for a phone number handed over in the "Phone" intent extra. onCreate
 * hides the form behind a progress bar, wires the pickers, gender boxes and register button, and
 * then loads categories through CategoryApiCall, or offers a retry dialog when offline. The
 * listener and callback classes each receive this activity, so they share its public fields
 * (findUs, category, gender, names, email, DateOfBirth). RegisterApiCall must run only after those
 * fields are filled, because it reads them all and submits them in one request.
 */
package com.syladex.user.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Patterns
import android.view.View
import android.widget.CompoundButton

import androidx.appcompat.app.AppCompatActivity

import com.syladex.user.R
import com.syladex.user.retrofit.ApiInterface
import com.syladex.user.retrofit.RetrofitClient
import dev.shreyaspatil.MaterialDialog.AbstractDialog
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface

import kotlinx.android.synthetic.main.activity_registration.*

class RegistrationActivity : AppCompatActivity() {

    lateinit var context: Context
    // Name of the private preferences file whose editor is opened in onCreate.
    var prefsName: String = "token"
    lateinit var prefsEdit: SharedPreferences.Editor
    lateinit var apiInterface: ApiInterface
    lateinit var i: Intent

    // Set only from the intent extra; a launch without "Phone" throws at the `!!` in onCreate.
    lateinit var phone: String
    // email, firstName, lastName and DateOfBirth are never assigned in this class, so whoever
    // calls RegisterApiCall must set them first, or reading them throws
    // UninitializedPropertyAccessException.
    lateinit var email: String
    lateinit var firstName: String
    lateinit var lastName: String
    lateinit var findUs: String
    lateinit var gender: String
    lateinit var category: String
    lateinit var day: String
    lateinit var month: String
    lateinit var year: String
    lateinit var DateOfBirth: String
    lateinit var categoryItemList: ArrayList<String>
    lateinit var prefs: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registration)

        context = this@RegistrationActivity
        prefsEdit = getSharedPreferences(prefsName, MODE_PRIVATE).edit()
        prefsEdit.apply()
        // The form stays hidden while categories load; nothing in this class makes it visible
        // again.
        scroll.visibility = View.GONE
        wp10progressBar.showProgressBar()

        i = intent
        phone = i.getStringExtra("Phone")!!

        val client = RetrofitClient()
        apiInterface = client.getRetrfitInstance(client.MASTER_URL)

        categoryItemList = ArrayList<String>()

        // Giving these values up front means RegisterApiCall can read them even if the user never
        // picks an option.
        gender = ""
        findUs = ""
        category = ""

        val findUsItems = arrayOf(
            "Social Media",
            "Website",
            "Referral by SYLADEX Member",
            "Other"
        )

        // The listener gets the activity and the option labels, so it can write the chosen label
        // into findUs.
        btnWhere.setOnClickListener(RegistrationActivityFindUsClickListener(this, findUsItems))


        // importantForAutofill exists only from API 26, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            disableAutofill()
        }

        // The two gender check boxes behave like a radio group: exactly one stays checked.
        chkMale.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                // Trace: unchecking a checked Male box runs the else branch, which checks Female.
                // That fires Female's listener with true, which sets gender to Female's label. So
                // gender changes only when a box becomes checked.
                if (isChecked) {
                    buttonView.isChecked = true
                    chkFemale.isChecked = false
                    gender = buttonView.text.toString().trim()
                } else {
                    buttonView.isChecked = false
                    chkFemale.isChecked = true
                }
            }
        })

        chkFemale.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                if (isChecked) {
                    chkMale.isChecked = false
                    buttonView.isChecked = true
                    gender = buttonView.text.toString().trim()
                } else {
                    chkMale.isChecked = true
                    buttonView.isChecked = false
                }
            }
        })

        // The retry button in the offline dialog calls CategoryApiCall directly, without checking
        // the connection again.
        if (isOnline(context)) {
            scroll.visibility = View.GONE
            wp10progressBar.showProgressBar()
            wp10progressBar.visibility = View.VISIBLE
            CategoryApiCall()

        } else {
            val mDialog = BottomSheetMaterialDialog.Builder(this)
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
            mDialog.show()
        }

        btnSelectedCategory.setOnClickListener(RegistrationActivityCategoryClickListener(this))
        fabRegister.setOnClickListener(RegistrationActivityRegisterClickListener(this))
    }

    private fun disableAutofill() {
        window.decorView.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
    }

    // On API 23 and above, this returns true only when the active network has cellular or Wi-Fi
    // transport, so an Ethernet-only network gives false. Older versions accept any connected or
    // connecting network.
    fun isOnline(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = cm.activeNetwork
            if (network != null) {
                val cap = cm.getNetworkCapabilities(network) ?: return false
                if (cap.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || cap.hasTransport(
                        NetworkCapabilities.TRANSPORT_WIFI
                    )
                ) {
                    return true
                }
            }
        } else {
            val activeNetwork = cm.activeNetworkInfo
            return activeNetwork != null && activeNetwork.isConnectedOrConnecting
        }
        return false
    }

    fun isValidEmail(target: CharSequence): Boolean {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches()
    }

    fun CategoryApiCall() {
        // The request runs asynchronously, and the callback receives this activity to act on the
        // result.
        apiInterface.getCategory().enqueue(RegistrationActivityCategoryApiCallback(this))
    }

    fun RegisterApiCall() {
        // Every input is disabled so the values being sent cannot change mid-request; nothing here
        // enables them again.
        registerwp7progressBar.showProgressBar()
        btnWhere.isEnabled = false
        btnSelectedCategory.isEnabled = false
        txtEnterReferralCode.isEnabled = false
        txtEnterFirstName.isEnabled = false
        txtEnterLastName.isEnabled = false
        txtEmail.isEnabled = false
        chkMale.isEnabled = false
        chkFemale.isEnabled = false
        txtDay.isEnabled = false
        txtMonth.isEnabled = false
        txtYear.isEnabled = false

        // Read at submit time and trimmed; an empty referral is sent as an empty string.
        val referral = txtEnterReferralCode.text.toString().trim()

        apiInterface.register(
            email,
            phone,
            firstName,
            lastName,
            findUs,
            gender,
            category,
            referral,
            DateOfBirth
        ).enqueue(
            RegistrationActivityRegisterApiCallback(this)
        )
    }

    // After the default back handling, this reopens LoginActivity with the same phone number and
    // finishes this screen so it does not stay in the back stack.
    override fun onBackPressed() {
        super.onBackPressed()
        val intent = Intent(context, LoginActivity::class.java)
        intent.putExtra("Phone", phone)
        startActivity(intent)
        finish()
    }
}
