/*
 * Manages the account screen for three payment numbers and an image upload, with state shared with
 * the hosting AccountInformationActivity. On creation it copies the activity's saved numbers into
 * the rows: a blank number leaves the field editable with an add button, and a saved one locks the
 * field and shows its edit controls. The add buttons and the edit sheet each set newKey and
 * newNumber, then call updateAccountDetails. That method merges the changed number with the
 * current text of the other two fields, sends all three in one request, and redraws the row named
 * by newKey when the answer arrives. Separately, the upload button runs a chain: permission check,
 * picture dialog, camera or gallery, onActivityResult, saveImage into the cache, then
 * UploadFileToServer, which deletes the temporary file once the server answers.
 */
package com.syladex.user.fragments.profile

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.syladex.user.R
import com.syladex.user.activity.AccountInformationActivity
import com.syladex.user.response.AddUpdateProfileResponse
import com.syladex.user.retrofit.ApiInterface
import com.syladex.user.retrofit.RetrofitClient
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog

import ir.alirezabdn.wp7progress.WP7ProgressBar

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Must be hosted by AccountInformationActivity. onCreateView and the account-update callback cast
 * the activity to that type to read the saved numbers and to write its dataSaved flag.
 */
class UPIDetailsFragment : Fragment() {

    /**
     * Built in onCreateView from RetrofitClient with MASTER_URL. It serves both the account-info
     * request and the image upload.
     */
    lateinit var apiInterface: ApiInterface
    lateinit var retrofitClient: RetrofitClient

    lateinit var txtPhonePe: AppCompatEditText
    lateinit var txtGPay: AppCompatEditText
    lateinit var txtBhim: AppCompatEditText

    /**
     * The preferences file is named by prefsName. Token is read from it once, in onCreateView, and
     * every request in this fragment sends that same value.
     */
    private lateinit var prefs: SharedPreferences
    var prefsName = "token"
    lateinit var Token: String

    private lateinit var contextUPI: Context

    lateinit var btnUpdateAadhar: AppCompatButton

    /**
     * These start as the numbers held by the activity. updateAccountDetails then overwrites them
     * with exactly what it sent, where blank becomes null, and the response callback checks these
     * values to decide how to redraw a row.
     */
    var phonePeNumber: String? = null
    var gpayNumber: String? = null
    var bhimNumber: String? = null
    /**
     * Set by the add buttons and the edit sheet before updateAccountDetails runs. newKey selects
     * which of the three numbers newNumber replaces. The response callback reads newKey as it is
     * when the answer arrives, not as it was when the request was sent.
     */
    var newNumber: String? = null
    var newKey: String? = null

    lateinit var btnPhonePeEdit: AppCompatButton
    lateinit var btnGPayEdit: AppCompatButton
    lateinit var btnBhimEdit: AppCompatButton

    lateinit var imgPhonePeTick: AppCompatImageView
    lateinit var imgGPayTick: AppCompatImageView
    lateinit var imgBhimTick: AppCompatImageView

    lateinit var btnPhonePeUpdate: AppCompatButton
    lateinit var btnGPayUpdate: AppCompatButton
    lateinit var btnBhimUpdate: AppCompatButton

    /**
     * The tick and edit containers, together with constraintLayout13 to 15, are hidden while a row
     * has no number and shown once it has one.
     */
    lateinit var constraintPhonePeTick: ConstraintLayout
    lateinit var constraintGooglePayEdit: ConstraintLayout
    lateinit var constraintBhimEdit: ConstraintLayout

    lateinit var constraintLayout13: ConstraintLayout
    lateinit var constraintLayout14: ConstraintLayout
    lateinit var constraintLayout15: ConstraintLayout

    /**
     * Rebuilt each time showPictureDialog runs, so no builder state carries over between openings.
     */
    private lateinit var pictureDialog: AlertDialog.Builder
    /**
     * Subfolder created under the app cache directory by saveImage.
     */
    private val IMAGE_DIRECTORY = "/demonuts"
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    val REQUEST_ID_MULTIPLE_PERMISSIONS = 1

    private val TAG = "tag"
    /**
     * GALLERY and CAMERA are request codes for startActivityForResult. onActivityResult dispatches
     * on them. Permission results arrive through a separate callback, so GALLERY sharing the value
     * 1 with REQUEST_ID_MULTIPLE_PERMISSIONS does not mix the two up.
     */
    private val GALLERY = 1
    private val CAMERA = 2
    /**
     * Temporary JPEG made by saveImage. The upload callbacks delete it whether the upload succeeds
     * or fails.
     */
    private lateinit var ProfilePicFile: File
    private lateinit var ProfileImageFilePath: String
    var DataSaved: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Kept for later use by isOnline, saveImage, the toast and the alert dialogs, which can
        // run after the view is built.
        contextUPI = inflater.context
        retrofitClient = RetrofitClient()
        apiInterface = retrofitClient.getRetrfitInstance(retrofitClient.MASTER_URL)

        prefs = contextUPI.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        // The stored access token gets the Bearer prefix here, so the value is ready to pass
        // straight into the API calls.
        Token = prefs.getString("access_token", null).toString()
        Token = "Bearer $Token"

        val view = inflater.inflate(R.layout.fragment_upidetails, container, false)

        txtPhonePe = view.findViewById(R.id.txtPhonePe)
        txtGPay = view.findViewById(R.id.txtGPay)
        txtBhim = view.findViewById(R.id.txtBhim)

        imgPhonePeTick = view.findViewById(R.id.imgPhonePeTick)
        imgGPayTick = view.findViewById(R.id.imgGPayTick)
        imgBhimTick = view.findViewById(R.id.imgBhimTick)

        btnPhonePeEdit = view.findViewById(R.id.btnEditPhonePe)
        btnGPayEdit = view.findViewById(R.id.btnEditGPay)
        btnBhimEdit = view.findViewById(R.id.btnEditBhim)

        btnPhonePeUpdate = view.findViewById(R.id.btnAddUpdatePhonePe)
        btnGPayUpdate = view.findViewById(R.id.btnAddUpdateGPay)
        btnBhimUpdate = view.findViewById(R.id.btnAddUpdateBhim)

        constraintPhonePeTick = view.findViewById(R.id.constraintPhonePeTick)
        constraintGooglePayEdit = view.findViewById(R.id.constraintGooglePayEdit)
        constraintBhimEdit = view.findViewById(R.id.constraintBhimEdit)

        constraintLayout13 = view.findViewById(R.id.constraintLayout13)
        constraintLayout14 = view.findViewById(R.id.constraintLayout14)
        constraintLayout15 = view.findViewById(R.id.constraintLayout15)

        btnUpdateAadhar = view.findViewById(R.id.btnUpdateAadhar)

        // Reads the activity's copies of the numbers. Any other host activity fails at this cast.
        val activity = requireActivity() as AccountInformationActivity

        phonePeNumber = activity.phonePeNumber
        gpayNumber = activity.gpayNumber
        bhimNumber = activity.bhimNumber

        // The same two-state layout is applied to each of the three rows. Example: phonePeNumber "
        // " is blank, so the field shows its hint, stays enabled and shows the add button. A value
        // such as "12345" fills the field, disables it and shows the tick and edit containers
        // instead.
        if (phonePeNumber.isNullOrBlank()) {
            txtPhonePe.hint = getString(R.string.phonepe_number)
            txtPhonePe.isEnabled = true
            btnPhonePeUpdate.visibility = View.VISIBLE
            constraintPhonePeTick.visibility = View.GONE
            constraintLayout13.visibility = View.GONE
        } else {
            txtPhonePe.setText(phonePeNumber)
            txtPhonePe.isEnabled = false
            btnPhonePeUpdate.visibility = View.GONE
            constraintPhonePeTick.visibility = View.VISIBLE
            constraintLayout13.visibility = View.VISIBLE
        }

        if (gpayNumber.isNullOrBlank()) {
            txtGPay.hint = getString(R.string.gpay_number)
            txtGPay.isEnabled = true
            btnGPayUpdate.visibility = View.VISIBLE
            constraintGooglePayEdit.visibility = View.GONE
            constraintLayout14.visibility = View.GONE
        } else {
            txtGPay.setText(gpayNumber)
            txtGPay.isEnabled = false
            btnGPayUpdate.visibility = View.GONE
            constraintGooglePayEdit.visibility = View.VISIBLE
            constraintLayout14.visibility = View.VISIBLE
        }

        if (bhimNumber.isNullOrBlank()) {
            txtBhim.hint = getString(R.string.bhim_number)
            txtBhim.isEnabled = true
            btnBhimUpdate.visibility = View.VISIBLE
            constraintBhimEdit.visibility = View.GONE
            constraintLayout15.visibility = View.GONE
        } else {
            txtBhim.setText(bhimNumber)
            txtBhim.isEnabled = false
            btnBhimUpdate.visibility = View.GONE
            constraintBhimEdit.visibility = View.VISIBLE
            constraintLayout15.visibility = View.VISIBLE
        }

        // The add buttons read the number typed into their own field; see the Update methods.
        btnPhonePeUpdate.setOnClickListener { UpdatePhonePe() }
        btnGPayUpdate.setOnClickListener { UpdateGPay() }
        btnBhimUpdate.setOnClickListener { UpdateBhim() }

        // A saved number leaves its field disabled, so this sheet is the only way to change it.
        // The current trimmed text and the key for the row are passed in.
        btnPhonePeEdit.setOnClickListener { showUpdateNumber(txtPhonePe.text.toString().trim(), "PhonePe") }
        btnGPayEdit.setOnClickListener { showUpdateNumber(txtGPay.text.toString().trim(), "GPay") }
        btnBhimEdit.setOnClickListener { showUpdateNumber(txtBhim.text.toString().trim(), "Bhim") }

        // On Android M and later, checkAndRequestPermissions returns false when it has to ask the
        // user. In that case the picture dialog opens later from onRequestPermissionsResult rather
        // than here.
        btnUpdateAadhar.setOnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkAndRequestPermissions()) {
                    showPictureDialog()
                }
            } else {
                showPictureDialog()
            }
        }

        return view
    }

    /**
     * Shows a bottom sheet prefilled with the number. Update sets newNumber and newKey, then
     * starts the shared account update. Unlike the add buttons, this path does not check
     * connectivity first.
     */
    fun showUpdateNumber(number: String, key: String) {
        val dialog = BottomSheetDialog(requireActivity())
        val view = requireActivity().layoutInflater.inflate(R.layout.sheet_edit_number, null)
        dialog.setContentView(view)
        dialog.show()

        val txtNumber = view.findViewById<AppCompatEditText>(R.id.txtNumber)
        txtNumber.setText(number)

        val btnCancel = view.findViewById<AppCompatButton>(R.id.btnCancel)
        val btnUpdate = view.findViewById<AppCompatButton>(R.id.btnUpdate)

        btnCancel.setOnClickListener { dialog.dismiss() }

        btnUpdate.setOnClickListener(object : View.OnClickListener { override fun onClick(v: View?) {

            // Both fields are written before validation, so even rejected empty input replaces the
            // values from the last attempt.
            newNumber = txtNumber.text.toString().trim()
            newKey = key

            // The check runs on trimmed text, so input of only spaces counts as empty and keeps
            // the sheet open with an error.
            if (newNumber.isNullOrEmpty()) {
                txtNumber.error = getString(R.string.enter_mobile_number)
                txtNumber.requestFocus()
            } else {
                // The sheet closes as soon as the request is queued. The outcome is reported by
                // the dialogs in updateAccountDetails' callback.
                updateAccountDetails()
                dialog.dismiss()
            }
        }})
    }

    /**
     * Add-button path for the "PhonePe" row. It validates the field, checks connectivity, then
     * hands off to updateAccountDetails. UpdateGPay and UpdateBhim follow the same steps for their
     * own rows.
     */
    fun UpdatePhonePe() {

        val number = txtPhonePe.text.toString().trim()
        // newKey and newNumber are set before the blank check. updateAccountDetails relies on
        // newKey being non-null when it runs.
        newKey = "PhonePe"
        newNumber = number

        if (number.isBlank()) {
            txtPhonePe.error = getString(R.string.enter_phonepe_number)
            txtPhonePe.requestFocus()
        } else {
            // When offline, this hides the progress bar even if it is not showing, then opens a
            // sheet that cannot be cancelled. Its retry button calls this method again, which
            // re-reads the field text rather than reusing the earlier value.
            if (isOnline(contextUPI)) {
                updateAccountDetails()
                // The keyboard is hidden after the request is queued, while the progress bar is
                // showing.
                hideKeyboard(txtPhonePe)
            } else {
                requireView().findViewById<WP7ProgressBar>(R.id.wp7progressBar).hideProgressBar()
                val builder = BottomSheetMaterialDialog.Builder(requireActivity())
                    .setTitle(getString(R.string.oh_no))
                    .setMessage(getString(R.string.no_internet_found_please_check_your_connection_and_try_again))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.retry)
                    ) { dialogInterface, which ->
                        dialogInterface.dismiss()
                        UpdatePhonePe()
                    }.build()
                builder.show()
            }
        }
    }

    /**
     * Same steps as UpdatePhonePe, applied to the "GPay" row and its field.
     */
    fun UpdateGPay() {
        val number = txtGPay.text.toString().trim()
        newKey = "GPay"
        newNumber = number

        if (number.isBlank()) {
            txtGPay.error = getString(R.string.enter_gpay_number)
            txtGPay.requestFocus()
        } else {
            if (isOnline(contextUPI)) {
                updateAccountDetails()
                hideKeyboard(txtGPay)
            } else {
                requireView().findViewById<WP7ProgressBar>(R.id.wp7progressBar).hideProgressBar()
                val builder = BottomSheetMaterialDialog.Builder(requireActivity())
                    .setTitle(getString(R.string.oh_no))
                    .setMessage(getString(R.string.no_internet_found_please_check_your_connection_and_try_again))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.retry)
                    ) { dialogInterface, which ->
                        dialogInterface.dismiss()
                        UpdateGPay()
                    }.build()
                builder.show()
            }
        }
    }

    /**
     * Same steps as UpdatePhonePe, applied to the "Bhim" row and its field.
     */
    fun UpdateBhim() {
        val number = txtBhim.text.toString().trim()
        newKey = "Bhim"
        newNumber = number

        if (number.isBlank()) {
            txtBhim.error = getString(R.string.enter_bhim_number)
            txtBhim.requestFocus()
        } else {
            if (isOnline(contextUPI)) {
                updateAccountDetails()
                hideKeyboard(txtBhim)
            } else {
                requireView().findViewById<WP7ProgressBar>(R.id.wp7progressBar).hideProgressBar()
                val builder = BottomSheetMaterialDialog.Builder(requireActivity())
                    .setTitle(getString(R.string.oh_no))
                    .setMessage(getString(R.string.no_internet_found_please_check_your_connection_and_try_again))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.retry)
                    ) { dialogInterface, which ->
                        dialogInterface.dismiss()
                        UpdateBhim()
                    }.build()
                builder.show()
            }
        }
    }

    /**
     * Returns true only for an active network that reports cellular or Wi-Fi transport on Android
     * M and later. A network that reports only other transports, such as Ethernet, returns false.
     * Older versions fall back to NetworkInfo's connected-or-connecting state.
     */
    fun isOnline(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = cm.activeNetwork
            if (network != null) {
                // If the active network has no capabilities object, this counts as offline.
                val nwc = cm.getNetworkCapabilities(network) ?: return false
                nwc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || nwc.hasTransport(
                    NetworkCapabilities.TRANSPORT_WIFI
                )
            } else {
                false
            }
        } else {
            val netInfo = cm.activeNetworkInfo
            netInfo != null && netInfo.isConnectedOrConnecting
        }
    }

    /**
     * Uses the view's window token, so the view must be attached for the keyboard to close.
     */
    fun hideKeyboard(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Shows the progress bar, builds the full set of three numbers and sends them in one request.
     * Example: newKey "GPay", newNumber "12345", PhonePe field "111" and Bhim field "". The
     * request sends "111", "12345" and null.
     */
    private fun updateAccountDetails() {
        requireView().findViewById<WP7ProgressBar>(R.id.wp7progressBar).showProgressBar()

        // The double-bang operator throws if newKey is null, so every caller sets it first. A key
        // matching none of the three branches leaves the fields holding their previous values.
        when (newKey!!) {
            "PhonePe" -> {
                phonePeNumber = newNumber
                gpayNumber = txtGPay.text.toString().trim()
                bhimNumber = txtBhim.text.toString().trim()
            }
            "GPay" -> {
                phonePeNumber = txtPhonePe.text.toString().trim()
                gpayNumber = newNumber
                bhimNumber = txtBhim.text.toString().trim()
            }
            "Bhim" -> {
                phonePeNumber = txtPhonePe.text.toString().trim()
                gpayNumber = txtGPay.text.toString().trim()
                bhimNumber = newNumber
            }
        }

        // Blank numbers are sent as null
        if (phonePeNumber.isNullOrBlank()) {
            phonePeNumber = null
        }

        if (gpayNumber.isNullOrBlank()) {
            gpayNumber = null
        }

        if (bhimNumber.isNullOrBlank()) {
            bhimNumber = null
        }

        // Only the three payment slots carry values. The five parameters after them are sent as
        // null.
        val call = apiInterface.AddorUpdateAccountInfo(
            Token,
            phonePeNumber,
            gpayNumber,
            bhimNumber,
            null,
            null,
            null,
            null,
            null
        )
        // Runs asynchronously. On Android, Retrofit delivers these callbacks on the main thread,
        // so they can touch views directly.
        call.enqueue(object : Callback<AddUpdateProfileResponse> {

            override fun onFailure(call: Call<AddUpdateProfileResponse>, t: Throwable) {
                // The fragment may be detached by the time the call ends. requireView and
                // requireActivity would throw then, so the callback stops early.
                if (!isAdded) return
                requireView().findViewById<WP7ProgressBar>(R.id.wp7progressBar).hideProgressBar()
                val builder = BottomSheetMaterialDialog.Builder(requireActivity())
                    .setTitle(getString(R.string.oh_no))
                    .setMessage(getString(R.string.something_went_wrong))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok)) { dialogInterface, which ->
                        dialogInterface.dismiss()
                    }
                    .build()
                builder.show()
            }

            override fun onResponse(
                call: Call<AddUpdateProfileResponse>,
                response: Response<AddUpdateProfileResponse>
            ) {
                if (!isAdded) return
                val accountDetailsResponse = response.body()

                // Only status 200 is read as a reply to inspect. Any other code, including other
                // 2xx codes, shows the generic failure sheet.
                if (response.code() == 200) {
                    val mErrors = accountDetailsResponse!!.errors
                    val mMessage = accountDetailsResponse.message
                    val mData = accountDetailsResponse.data

                    // A 200 reply can still report errors in its body. That case shows the failure
                    // sheet and sets the activity's dataSaved flag to false.
                    if (mErrors) {
                        requireView().findViewById<WP7ProgressBar>(R.id.wp7progressBar).hideProgressBar()
                        val builder = BottomSheetMaterialDialog.Builder(requireActivity())
                            .setTitle(getString(R.string.oh_no))
                            .setMessage(getString(R.string.something_went_wrong))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.ok)) { dialogInterface, which ->
                                dialogInterface.dismiss()
                            }
                            .build()
                        builder.show()
                        (activity as AccountInformationActivity).dataSaved = false
                    } else {
                        requireView().findViewById<WP7ProgressBar>(R.id.wp7progressBar).hideProgressBar()
                        val builder = BottomSheetMaterialDialog.Builder(requireActivity())
                            .setTitle(getString(R.string.successful))
                            .setMessage(getString(R.string.acc_info_updated_successfully))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.ok)) { dialogInterface, which ->
                                dialogInterface.dismiss()
                            }
                            .build()
                        builder.show()

                        // Only the row named by newKey is redrawn, and the other two rows keep
                        // their current layout. A blank number sends that row back to the add
                        // state; otherwise the field shows newNumber and the row shows its tick
                        // and edit containers.
                        when (newKey!!) {
                            "PhonePe" -> {
                                // This checks the value actually sent, which was turned into null
                                // above if blank, rather than the field text.
                                if (phonePeNumber.isNullOrBlank()) {
                                    txtPhonePe.hint = getString(R.string.phonepe_number)
                                    btnPhonePeUpdate.visibility = View.VISIBLE
                                    constraintPhonePeTick.visibility = View.GONE
                                    constraintLayout13.visibility = View.GONE
                                } else {
                                    txtPhonePe.setText(newNumber)
                                    btnPhonePeUpdate.visibility = View.GONE
                                    constraintPhonePeTick.visibility = View.VISIBLE
                                    constraintLayout13.visibility = View.VISIBLE
                                }
                            }
                            "GPay" -> {
                                if (gpayNumber.isNullOrBlank()) {
                                    txtGPay.hint = getString(R.string.gpay_number)
                                    btnGPayUpdate.visibility = View.VISIBLE
                                    constraintGooglePayEdit.visibility = View.GONE
                                    constraintLayout14.visibility = View.GONE
                                } else {
                                    txtGPay.setText(newNumber)
                                    btnGPayUpdate.visibility = View.GONE
                                    constraintGooglePayEdit.visibility = View.VISIBLE
                                    constraintLayout14.visibility = View.VISIBLE
                                }
                            }
                            "Bhim" -> {
                                if (bhimNumber.isNullOrBlank()) {
                                    txtBhim.hint = getString(R.string.bhim_number)
                                    btnBhimUpdate.visibility = View.VISIBLE
                                    constraintBhimEdit.visibility = View.GONE
                                    constraintLayout15.visibility = View.GONE
                                } else {
                                    txtBhim.setText(newNumber)
                                    btnBhimUpdate.visibility = View.GONE
                                    constraintBhimEdit.visibility = View.VISIBLE
                                    constraintLayout15.visibility = View.VISIBLE
                                }
                            }
                        }
                        (activity as AccountInformationActivity).dataSaved = true
                    }
                } else {
                    // Non-200 replies show the failure sheet. They do not change the activity's
                    // dataSaved flag.
                    requireView().findViewById<WP7ProgressBar>(R.id.wp7progressBar).hideProgressBar()
                    val builder = BottomSheetMaterialDialog.Builder(requireActivity())
                        .setTitle(getString(R.string.oh_no))
                        .setMessage(getString(R.string.something_went_wrong))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok)) { dialogInterface, which ->
                            dialogInterface.dismiss()
                        }
                        .build()
                    builder.show()
                }
            }
        })
    }

    /**
     * resultCode is not checked. A cancelled camera or picker that returns no data intent leaves
     * nothing to do, so the null-data checks end the flow quietly.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == CAMERA) {
            if (data != null) {
                // Without EXTRA_OUTPUT, the camera app returns only a small thumbnail bitmap,
                // stored under the "data" extra. That thumbnail is what gets saved and uploaded.
                val contentURI = data.extras!!["data"] as Bitmap?
                ProfileImageFilePath = saveImage(contentURI!!)
                val file = File(ProfileImageFilePath)
                ProfilePicFile = file
                // saveImage returns an empty path when writing fails, and in that case the upload
                // is skipped.
                if (ProfileImageFilePath.isNotEmpty()) UploadFileToServer(file)
            }
        } else if (requestCode == GALLERY) {
            if (data != null) {
                val uri = data.data
                try {
                    // Decodes the full-size picked image through the content resolver. Any
                    // decoding or saving exception ends with a "Failed!" toast.
                    val bitmap = MediaStore.Images.Media.getBitmap(requireActivity().contentResolver, uri)
                    ProfileImageFilePath = saveImage(bitmap)
                    val file = File(ProfileImageFilePath)
                    ProfilePicFile = file
                    if (ProfileImageFilePath.isNotEmpty()) UploadFileToServer(file)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(contextUPI, "Failed!", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Sends the saved JPEG as a multipart part named "cheque", with the stored Token. The progress
     * bar stays up until a callback hides it.
     */
    fun UploadFileToServer(file: File) {

        if (isOnline(contextUPI)) {
            requireView().findViewById<WP7ProgressBar>(R.id.wp7progressBar).showProgressBar()

            // The file is streamed as the part body, and its file name is sent as the part's
            // filename.
            val requestBody = RequestBody.create("multipart/form-data".toMediaTypeOrNull(), file)
            val cheque = MultipartBody.Part.createFormData("cheque", file.name, requestBody)

            val call = apiInterface.UploadProfileImage(
                Token,
                cheque
            )
            call.enqueue(object : Callback<AddUpdateProfileResponse> {

                override fun onFailure(call: Call<AddUpdateProfileResponse>, t: Throwable) {
                    if (!isAdded) return
                    // Deleting the temporary file in each callback path stops the cache folder
                    // from keeping uploaded images.
                    ProfilePicFile.delete()
                    requireView().findViewById<WP7ProgressBar>(R.id.wp7progressBar).hideProgressBar()
                    val builder = BottomSheetMaterialDialog.Builder(requireActivity())
                        .setTitle(getString(R.string.oh_no))
                        .setMessage(getString(R.string.something_went_wrong))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok)) { dialogInterface, which ->
                            dialogInterface.dismiss()
                        }
                        .build()
                    builder.show()
                }

                override fun onResponse(
                    call: Call<AddUpdateProfileResponse>,
                    response: Response<AddUpdateProfileResponse>
                ) {
                    if (!isAdded) return
                    // Only status 200 counts as success. Unlike the account update, the response
                    // body is not inspected.
                    if (response.code() == 200) {
                        if (ProfilePicFile != null) {
                            ProfilePicFile.delete()
                        }
                        requireView().findViewById<WP7ProgressBar>(R.id.wp7progressBar).hideProgressBar()
                        val builder = BottomSheetMaterialDialog.Builder(requireActivity())
                            .setTitle(getString(R.string.successful))
                            .setMessage(getString(R.string.aadhar_update_success))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.ok)) { dialogInterface, which ->
                                dialogInterface.dismiss()
                            }
                            .build()
                        builder.show()
                    } else {
                        ProfilePicFile.delete()
                        requireView().findViewById<WP7ProgressBar>(R.id.wp7progressBar).hideProgressBar()
                        val builder = BottomSheetMaterialDialog.Builder(requireActivity())
                            .setTitle(getString(R.string.oh_no))
                            .setMessage(getString(R.string.something_went_wrong))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.ok)) { dialogInterface, which ->
                                dialogInterface.dismiss()
                            }
                            .build()
                        builder.show()
                    }
                }
            })
        } else {
            // When offline, only an OK button is offered; there is no retry as there is in the
            // number update paths.
            requireView().findViewById<WP7ProgressBar>(R.id.wp7progressBar).hideProgressBar()
            val builder = BottomSheetMaterialDialog.Builder(requireActivity())
                .setTitle(getString(R.string.oh_no))
                .setMessage(getString(R.string.no_internet_found_please_check_your_connection_and_try_again))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok)) { dialogInterface, which ->
                    dialogInterface.dismiss()
                }
                .build()
            builder.show()
        }
    }

    /**
     * Starts the system camera without an output file. The result comes back to onActivityResult
     * with the CAMERA code.
     */
    private fun takePhotoFromCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        startActivityForResult(intent, CAMERA)
    }

    /**
     * Compresses the bitmap to JPEG at quality 90 in memory, then writes it to
     * cacheDir/IMAGE_DIRECTORY/<current millis>.jpg. Returns that file's absolute path, or an
     * empty string if any step throws.
     */
    fun saveImage(myBitmap: Bitmap): String {
        val bytes = ByteArrayOutputStream()
        myBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes)
        val wallpaperDirectory = File(contextUPI.cacheDir, IMAGE_DIRECTORY)
        Log.d("fee", wallpaperDirectory.toString())
        // The mkdirs result is ignored. If the folder cannot be made, createNewFile throws below
        // and the method returns "".
        if (!wallpaperDirectory.exists()) { wallpaperDirectory.mkdirs() }

        try {
            Log.d("heel", wallpaperDirectory.toString())
            val f = File(wallpaperDirectory, Calendar.getInstance().timeInMillis.toString() + ".jpg")
            f.createNewFile()
            FileOutputStream(f).use { it.write(bytes.toByteArray()) }
            Log.d("TAG", "File Saved::--->" + f.absolutePath)

            return f.absolutePath
        } catch (e1: Exception) {
            e1.printStackTrace()
        }
        return ""
    }

    /**
     * Collects whichever of camera, write-storage and read-storage are not yet granted and
     * requests them all in one prompt. Returns true only when none are missing; when it has to
     * ask, it returns false.
     */
    private fun checkAndRequestPermissions(): Boolean {

        val camerapermission = ContextCompat.checkSelfPermission(contextUPI, Manifest.permission.CAMERA)
        val writePermission = ContextCompat.checkSelfPermission(contextUPI, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val readPermission = ContextCompat.checkSelfPermission(contextUPI, Manifest.permission.READ_EXTERNAL_STORAGE)

        val listPermissionsNeeded = ArrayList<String>()

        if (camerapermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA)
        }

        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

        if (readPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }

        if (!listPermissionsNeeded.isEmpty()) {
            // This is the fragment's own requestPermissions, so the answer arrives at this
            // fragment's onRequestPermissionsResult rather than only at the activity.
            requestPermissions(listPermissionsNeeded.toTypedArray(), REQUEST_ID_MULTIPLE_PERMISSIONS)
            return false
        }

        return true
    }

    /**
     * Item 0 opens the gallery and item 1 the camera. The order of the items array must match the
     * cases in the when below.
     */
    private fun showPictureDialog() {
        pictureDialog = AlertDialog.Builder(contextUPI)
        pictureDialog.setTitle(getString(R.string.select_action))
        val pictureDialogItems = arrayOf(
            getString(R.string.select_photo),
            getString(R.string.capture_photo)
        )
        pictureDialog.setItems(pictureDialogItems) { dialog, which ->
            when (which) {
                0 -> {
                    dialog.dismiss()
                    choosePhotoFromGallary()
                }
                1 -> {
                    dialog.dismiss()
                    takePhotoFromCamera()
                }
            }
        }
        pictureDialog.show()
    }

    /**
     * ACTION_PICK on external image media. The chosen item's URI comes back in the GALLERY result.
     */
    fun choosePhotoFromGallary() {
        val galleryIntent = Intent(
            Intent.ACTION_PICK, MediaStore.Images.Media
                .EXTERNAL_CONTENT_URI
        )
        startActivityForResult(galleryIntent, GALLERY)
    }

    /**
     * Opens the picture dialog once all three permissions are granted. Otherwise it may explain
     * the need and ask again.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        Log.d(TAG, "Permission callback called-------")
        when (requestCode) {
            REQUEST_ID_MULTIPLE_PERMISSIONS -> {
                // All three permissions start as granted and are then overwritten by this
                // request's results. A permission left out of the request, because it was already
                // granted, keeps that default. Example: only CAMERA is requested and granted, so
                // all three read granted and the dialog opens.
                val perms = HashMap<String, Int>()
                perms[Manifest.permission.CAMERA] = PackageManager.PERMISSION_GRANTED
                perms[Manifest.permission.WRITE_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED
                perms[Manifest.permission.READ_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED

                // An empty result array, as when the request is interrupted, leads to no action.
                if (grantResults.size > 0) {
                    for (i in permissions.indices)
                        perms[permissions[i]] = grantResults[i]

                    if (perms[Manifest.permission.CAMERA] == PackageManager.PERMISSION_GRANTED
                        && perms[Manifest.permission.WRITE_EXTERNAL_STORAGE] == PackageManager.PERMISSION_GRANTED
                        && perms[Manifest.permission.READ_EXTERNAL_STORAGE] == PackageManager.PERMISSION_GRANTED
                    ) {
                        showPictureDialog()
                    } else {
                        Log.d(TAG, "Some permissions are not granted ask again ")

                        // When no rationale is due for any of the three, as after the user chose
                        // not to be asked again, nothing further is shown and the button simply
                        // does nothing.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(
                                requireActivity(),
                                Manifest.permission.CAMERA
                            ) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(
                                requireActivity(),
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(
                                requireActivity(),
                                Manifest.permission.READ_EXTERNAL_STORAGE
                            )
                        ) {
                            showDialogOK("Service Permissions are required for this app",
                                DialogInterface.OnClickListener { dialog, which ->
                                    when (which) {
                                        // OK runs the permission check again, which opens the
                                        // system prompt for whatever is still missing.
                                        DialogInterface.BUTTON_POSITIVE -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            checkAndRequestPermissions()
                                        }
                                    }
                                })
                        }
                    }
                }
            }
        }
    }

    /**
     * Has only a positive button. Dismissing the dialog any other way leaves the permissions
     * unrequested.
     */
    private fun showDialogOK(message: String, okListener: DialogInterface.OnClickListener) {
        AlertDialog.Builder(contextUPI)
            .setMessage(message)
            .setPositiveButton("OK", okListener)
            .create()
            .show()
    }
}
