/*
 * Shows the signed-in user's profile and lets the user edit it. onCreateView binds the views,
 * reads the saved access token and starts getProfileDetails, which requests the profile through a
 * callback object. The edit sheet sends names, date of birth, category, social links and bio
 * through UpdateNameAndMedia. The floating button checks runtime permissions and then offers
 * gallery or camera; onActivityResult saves the returned bitmap as a cache JPEG and uploads it
 * with UploadFileToServer. Each network method checks isOnline first and, when offline, shows a
 * non-cancelable dialog whose retry button calls the same method again with the same arguments.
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
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.syladex.user.R
import com.syladex.user.activity.AccountInformationActivity
import com.syladex.user.retrofit.ApiInterface
import com.syladex.user.retrofit.RetrofitClient
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog

import de.hdodenhof.circleimageview.CircleImageView

import ir.alirezabdn.wp7progress.WP7ProgressBar

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.Calendar

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Most members are public or internal, and the listener and callback objects are built with this
 * fragment as an argument.
 */
class ProfileFragment : Fragment() {

    lateinit var lblName: AppCompatTextView
    lateinit var lblPhone: AppCompatTextView
    lateinit var lblEmail: AppCompatTextView
    lateinit var lblPersonalDetails: AppCompatTextView
    lateinit var lblDateOfBirth: AppCompatTextView
    lateinit var lblCategory: AppCompatTextView
    lateinit var lblFacebook: AppCompatTextView
    lateinit var lblInstagram: AppCompatTextView
    lateinit var lblTwitter: AppCompatTextView
    lateinit var lblYoutube: AppCompatTextView
    lateinit var lblBio: AppCompatTextView
    lateinit var btnImageButton: AppCompatImageButton
    lateinit var imgProfilePhoto: CircleImageView
    lateinit var btnAccountInfo: AppCompatButton
    lateinit var btnLogout: AppCompatButton
    lateinit var btnFab: FloatingActionButton
    lateinit var constraint: ConstraintLayout
    /**
     * Holds "Bearer " plus the stored access_token and is passed as the first argument to every
     * ApiInterface call here.
     */
    lateinit var Token: String
    /**
     * Both prefs and prefsData open the same private preferences file named by prefsName, one for
     * reading and one for writing.
     */
    private lateinit var prefs: SharedPreferences
    internal lateinit var prefsData: SharedPreferences.Editor
    var prefsName = "token"
    lateinit var contextProfile: Context

    private lateinit var apiInterface: ApiInterface
    lateinit var profilewp7progressBar: WP7ProgressBar

    /**
     * This class only reads these account values: the account-info button forwards each one as an
     * Intent extra.
     */
    var phonePeNumber: String? = null
    var gpayNumber: String? = null
    var bhimNumber: String? = null
    var accountHolderName: String? = null
    var accountNumber: String? = null
    var ifsc: String? = null
    var branch: String? = null
    var pan: String? = null
    var cheque_image: String? = null
    var dateofbirth: String? = null

    /**
     * These current profile values seed the edit sheet; null or empty values show as blank fields.
     */
    var first_name: String? = null
    var last_name: String? = null
    var category: String? = null
    var facebook: String? = null
    var instagram: String? = null
    var twitter: String? = null
    var youtube: String? = null
    var bio: String? = null

    // Edit Profile Details
    private var strFirstName:String? = null
    /**
     * Filled from the sheet when Update is pressed and then handed to UpdateNameAndMedia.
     */
    private var strlastName:String? = null
    private var strDateOfBirth:String? = null
    private var strCategoryName:String? = null
    private var strFacebook:String?= null
    private var strInstagram:String? = null
    private var strTwitter:String? = null
    private var strYoutube:String? = null
    private var strBio:String?=null

    lateinit var retrofitClient: RetrofitClient

    /**
     * These request codes tell onActivityResult whether a result came from the gallery picker or
     * the camera.
     */
    private val GALLERY = 1
    private val CAMERA = 2
    /**
     * Shares the value 1 with GALLERY, but permission results arrive in
     * onRequestPermissionsResult, so the two never meet.
     */
    val REQUEST_ID_MULTIPLE_PERMISSIONS = 1
    private lateinit var pictureDialog: AlertDialog.Builder
    /**
     * The leading slash does not make this absolute: File(parent, child) puts it under the app
     * cache directory.
     */
    private val IMAGE_DIRECTORY = "/demonuts"
    private val TAG = "tag"
    /**
     * Holds the last saved picture so the upload and retry paths work on the same file.
     */
    internal lateinit var ProfilePicFile: File

    private lateinit var ProfileImageFilePath: String

    lateinit var categoryList: ArrayList<String>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_profile, container, false)
        constraint = root.findViewById(R.id.constraintProfileFrag)
        profilewp7progressBar = root.findViewById(R.id.Profilewp7progressBar)

        // Picture
        lblName = root.findViewById(R.id.lblName)
        lblPhone = root.findViewById(R.id.lblPhone)
        lblEmail = root.findViewById(R.id.lblEmail)

        // Profile Details
        lblPersonalDetails = root.findViewById(R.id.lblPersonal)
        lblCategory = root.findViewById(R.id.lblCategory)
        lblDateOfBirth = root.findViewById(R.id.lblDob)
        lblFacebook = root.findViewById(R.id.lblFacebook)
        lblInstagram = root.findViewById(R.id.lblInstagram)
        lblTwitter = root.findViewById(R.id.lblTwitter)
        lblYoutube = root.findViewById(R.id.lblYoutube)
        lblBio = root.findViewById(R.id.lblBio)

        btnImageButton = root.findViewById(R.id.appCompatImageButton)
        imgProfilePhoto = root.findViewById(R.id.profile_image)

        btnAccountInfo = root.findViewById(R.id.btnProfileAccountInformation)
        btnLogout = root.findViewById(R.id.btnProfileLogout)

        btnFab = root.findViewById(R.id.fab)
        // The client, context and preferences must be ready before getProfileDetails runs at the
        // end of this method, since it uses all of them.
        retrofitClient = RetrofitClient()


        contextProfile = inflater.context
        categoryList = ArrayList()
        prefs = contextProfile.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        prefsData = contextProfile.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit()

        // The token is read once per view creation; later changes to the stored token are not seen
        // until the view is rebuilt.
        Token = prefs.getString("access_token", null).toString()
        Token = "Bearer $Token"

        // A single ApiInterface built on MASTER_URL serves the profile, name and image calls.
        apiInterface = retrofitClient.getRetrfitInstance(retrofitClient.MASTER_URL)

        // Forwards the account and payment values loaded so far; request code 1 ties the result
        // back to onActivityResult.
        btnAccountInfo.setOnClickListener {
            val intent = Intent(contextProfile, AccountInformationActivity::class.java)
            intent.putExtra("PhonePe", phonePeNumber)
            intent.putExtra("GPay", gpayNumber)
            intent.putExtra("Bhim", bhimNumber)
            intent.putExtra("AccountHolderName", accountHolderName)
            intent.putExtra("AccountNumber", accountNumber)
            intent.putExtra("IFSC", ifsc)
            intent.putExtra("Branch", branch)
            intent.putExtra("Pan", pan)
            intent.putExtra("ChequePic", cheque_image)
            startActivityForResult(intent, 1)
        }

        btnFab.setOnClickListener {
            // From API 23 on, permissions are granted at runtime, so the dialog opens only when
            // all three are already granted; otherwise the permission callback opens it. Older
            // versions grant them at install time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkAndRequestPermissions()) {
                    showPictureDialog()
                }
            } else {
                showPictureDialog()
            }
        }

        btnImageButton.setOnClickListener {
            showEditNameSheet()
        }

        // Logout logic lives in a separate listener class that receives this fragment.
        btnLogout.setOnClickListener(ProfileFragmentLogoutClickListener(this))

        // Starts the first profile load, which needs the buttons and progress bar bound above.
        getProfileDetails()
        return root
    }

    /**
     * Builds a fresh bottom sheet on each call and prefills it from the current profile fields;
     * Update validates the input and sends it, and Cancel is handled by its own listener.
     */
    fun showEditNameSheet() {
        val sheetDialog = BottomSheetDialog(activity!!)
        val sheetView = activity!!.layoutInflater.inflate(
            R.layout.sheet_edit_name,
            null
        )
        sheetDialog.setContentView(sheetView)
        sheetDialog.show()

        val txtFirstName: AppCompatEditText = sheetView.findViewById(R.id.txtFirstName)
        val txtLastName: AppCompatEditText = sheetView.findViewById(R.id.txtLastName)
        val txtCategoryName: AppCompatEditText = sheetView.findViewById(R.id.txtCategoryName)
        val btnSelectCategory: AppCompatButton = sheetView.findViewById(R.id.btnSelectCategory)
        val txtDay: AppCompatEditText = sheetView.findViewById(R.id.txtDay)
        val txtMonth: AppCompatEditText = sheetView.findViewById(R.id.txtMonth)
        val txtYear: AppCompatEditText = sheetView.findViewById(R.id.txtYear)
        val txtFacebook: AppCompatEditText = sheetView.findViewById(R.id.txtFacebook)
        val txtInstagram: AppCompatEditText = sheetView.findViewById(R.id.txtInstagram)
        val txtTwitter: AppCompatEditText = sheetView.findViewById(R.id.txtTwitter)
        val txtYoutube: AppCompatEditText = sheetView.findViewById(R.id.txtYoutube)
        val txtBio: AppCompatEditText = sheetView.findViewById(R.id.txtBio)
        val btnCancel: AppCompatButton = sheetView.findViewById(R.id.btnCancel)
        val btnUpdate: AppCompatButton = sheetView.findViewById(R.id.btnUpdate)

        // The cancel listener receives only the dialog.
        btnCancel.setOnClickListener(ProfileFragmentCancelEditNameClickListener(sheetDialog))

        // Set text to EditTexts

        txtCategoryName.setText(if (category.isNullOrEmpty()) "" else category)
        // Missing values become empty text, so the user never sees the word null.
        txtFirstName.setText(if (first_name.isNullOrEmpty()) "" else first_name)
        txtLastName.setText(if (last_name.isNullOrEmpty()) "" else last_name)
        txtFacebook.setText(if (facebook.isNullOrEmpty()) "" else facebook)
        txtInstagram.setText(if (instagram.isNullOrEmpty()) "" else instagram)
        txtTwitter.setText(if (twitter.isNullOrEmpty()) "" else twitter)
        txtYoutube.setText(if (youtube.isNullOrEmpty()) "" else youtube)
        txtBio.setText(if (bio.isNullOrEmpty()) "" else bio)

        // Each date part shows the "- - -" placeholder when no date is known, and the Update
        // handler checks for that placeholder.
        if (dateofbirth.isNullOrEmpty()) {
            txtDay.setText("- - -")
            txtMonth.setText("- - -")
            txtYear.setText("- - -")
        } else {
            // Expects year-month-day order: "1995-07-21" splits into day 21, month 07 and year
            // 1995.
            txtDay.setText(dateofbirth!!.split("-")[2])
            txtMonth.setText(dateofbirth!!.split("-")[1])
            txtYear.setText(dateofbirth!!.split("-")[0])
        }

        // The category picker writes its choice into txtCategoryName, which Update then reads.
        btnSelectCategory.setOnClickListener(ProfileFragmentSelectCategoryClickListener(this, txtCategoryName))

        btnUpdate.setOnClickListener {
            // Every value is trimmed, so a field holding only spaces counts as empty in the check
            // below.
            strFirstName = txtFirstName.text.toString().trim()
            strlastName = txtLastName.text.toString().trim()
            strFacebook = txtFacebook.text.toString().trim()
            strInstagram = txtInstagram.text.toString().trim()
            strTwitter = txtTwitter.text.toString().trim()
            strYoutube = txtYoutube.text.toString().trim()
            strBio = txtBio.text.toString().trim()
            strCategoryName = txtCategoryName.text.toString().trim()
            // Rebuilds year-month-day, for example 1995, 07 and 21 give "1995-07-21"; a part left
            // as "- - -" puts the placeholder into the string.
            strDateOfBirth = txtYear.text.toString().trim() +
                    "-" +
                    txtMonth.text.toString().trim() +
                    "-" +
                    txtDay.text.toString().trim()
            // Date fields still showing the "- - -" placeholder send no date of birth
            if (strDateOfBirth!!.contains("- - -")) strDateOfBirth = null

            // Blocks the update only when both names are empty; one name alone is enough to send.
            if (strFirstName.isNullOrEmpty() && strlastName.isNullOrEmpty()) {
                Toast.makeText(
                    contextProfile,
                    getString(R.string.cannot_be_left_blank),
                    Toast.LENGTH_SHORT
                )
                    .show()
            } else {
                // The sheet closes right away, before the request finishes.
                UpdateNameAndMedia(
                    strFirstName!!, strlastName!!, strDateOfBirth, strFacebook!!,
                    strInstagram!!, strTwitter!!, strYoutube!!, strBio!!, strCategoryName!!
                )
                sheetDialog.dismiss()
            }
        }
    }

    /**
     * Returns true only when camera, write and read storage are all granted; otherwise it asks for
     * just the missing ones and returns false.
     */
    private fun checkAndRequestPermissions(): Boolean {
        val camera = ContextCompat.checkSelfPermission(contextProfile, Manifest.permission.CAMERA)
        val wtite = ContextCompat.checkSelfPermission(
            contextProfile,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        val read = ContextCompat.checkSelfPermission(
            contextProfile,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        val listPermissionsNeeded = ArrayList<String>()
        if (camera != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA)
        }
        if (wtite != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (read != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        // The request is asynchronous, so false here means the caller waits for
        // onRequestPermissionsResult.
        if (listPermissionsNeeded.isNotEmpty()) {
            requestPermissions(
                listPermissionsNeeded.toTypedArray(),
                REQUEST_ID_MULTIPLE_PERMISSIONS
            )
            return false
        }
        return true
    }

    /**
     * Counts the device as online only when the active network has cellular or Wi-Fi transport;
     * other transports return false.
     */
    fun isOnline(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // activeNetwork and getNetworkCapabilities exist from API 23; older versions use the
        // active network info instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = connectivityManager.activeNetwork
            network?.let {
                // A network without capabilities counts as offline.
                val connectionChacteristics = connectivityManager.getNetworkCapabilities(it) ?: return false
                return connectionChacteristics.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        || connectionChacteristics.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
            }
                ?: return false
        } else {
            // Before API 23, a link that is still connecting also counts as online.
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A result code of 1 reloads the profile, whatever the request code; any other result code
        // is sorted by request code into gallery or camera handling.
        if (resultCode == 1) {
            getProfileDetails()
        } else {
            if (requestCode == GALLERY) {
                if (data != null) {
                    val contentURI = data.data
                    try {
                        // Decodes the full-size picked image from its content URI; any failure
                        // lands in the catch and shows a toast.
                        val bitmap =
                            MediaStore.Images.Media.getBitmap(activity!!.contentResolver, contentURI)
                        // saveImage returns an empty path on failure, so the upload runs only when
                        // a file was written.
                        ProfileImageFilePath = saveImage(bitmap)
                        ProfilePicFile = File(ProfileImageFilePath)
                        if (ProfileImageFilePath.isNotEmpty()) UploadFileToServer(ProfilePicFile)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Toast.makeText(contextProfile, "Failed!", Toast.LENGTH_SHORT).show()
                    }
                }
            } else if (requestCode == CAMERA) {
                if (data != null) {
                    // A capture intent with no output target returns a small thumbnail bitmap
                    // under the "data" extra, and that bitmap is what gets saved.
                    val thumbnail = data.extras!!.get("data") as Bitmap
                    ProfileImageFilePath = saveImage(thumbnail)
                    ProfilePicFile = File(ProfileImageFilePath)
                    if (ProfileImageFilePath.isNotEmpty()) UploadFileToServer(ProfilePicFile)
                }
            }
        }
    }

    internal fun getProfileDetails() {
        // Both buttons are disabled before loading, and nothing in this method turns them back on.
        btnAccountInfo.isEnabled = false
        btnLogout.isEnabled = false

        if (isOnline(contextProfile)) {
            btnAccountInfo.isEnabled = false
            profilewp7progressBar.showProgressBar()
            // The callback object gets this fragment so it can work with the response.
            apiInterface.getProfile(Token).enqueue(ProfileFragmentGetProfileDetailsCallback(this))
        } else {
            profilewp7progressBar.hideProgressBar()

            // Offline: retry dismisses the dialog and calls this method again, so the dialog
            // repeats until a connection is found.
            val mBuilder = BottomSheetMaterialDialog.Builder(activity!!)
                .setTitle(getString(R.string.oh_no))
                .setMessage(getString(R.string.no_internet_found_please_check_your_connection_and_try_again))
                .setCancelable(false)
                .setPositiveButton(
                    getString(R.string.retry)
                ) { dialogInterface, which ->
                    dialogInterface.dismiss()
                    getProfileDetails()
                }.build()
            mBuilder.show()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        Log.d(TAG, "Permission callback called-------")
        when (requestCode) {
            REQUEST_ID_MULTIPLE_PERMISSIONS -> {
                // The map starts with all three granted, so permissions left out of the request
                // (already granted) still pass the check.
                val perms = HashMap<String, Int>()
                // Initialize the map with the requested permissions
                perms[Manifest.permission.CAMERA] = PackageManager.PERMISSION_GRANTED
                perms[Manifest.permission.WRITE_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED
                perms[Manifest.permission.READ_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED
                // Fill with actual results from user
                if (grantResults.isNotEmpty()) {
                    // Results from the user overwrite the defaults; for example, a request for
                    // CAMERA alone that is granted leaves all three as granted.
                    for (i in permissions.indices)
                        perms[permissions[i]] = grantResults[i]
                    // Check for all three permissions
                    if (perms[Manifest.permission.CAMERA] == PackageManager.PERMISSION_GRANTED
                        && perms[Manifest.permission.WRITE_EXTERNAL_STORAGE] == PackageManager.PERMISSION_GRANTED
                        && perms[Manifest.permission.READ_EXTERNAL_STORAGE] == PackageManager.PERMISSION_GRANTED
                    ) {
                        showPictureDialog()
                    } else {
                        Log.d(TAG, "Some permissions are not granted ask again ")
                        // A permission was denied without "never ask again": explain and ask again
                        if (ActivityCompat.shouldShowRequestPermissionRationale(
                                activity!!,
                                Manifest.permission.CAMERA
                            )
                            || ActivityCompat.shouldShowRequestPermissionRationale(
                                activity!!,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            )
                            || ActivityCompat.shouldShowRequestPermissionRationale(
                                activity!!,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                            )
                        ) {
                            // OK re-runs checkAndRequestPermissions, which asks only for what is
                            // still missing; when no rationale is due (denied with "never ask
                            // again"), nothing further happens.
                            showDialogOK("Service Permissions are required for this app",
                                DialogInterface.OnClickListener { dialog, which ->
                                    when (which) {
                                        DialogInterface.BUTTON_POSITIVE -> checkAndRequestPermissions()
                                    }
                                })
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows one message with an OK button.
     */
    private fun showDialogOK(message: String, okListener: DialogInterface.OnClickListener) {
        AlertDialog.Builder(contextProfile)
            .setMessage(message)
            .setPositiveButton("OK", okListener)
            .create()
            .show()
    }

    /**
     * Rebuilds the builder on each call and stores it in pictureDialog.
     */
    private fun showPictureDialog() {
        pictureDialog = AlertDialog.Builder(contextProfile)
        pictureDialog.setTitle(getString(R.string.select_action))
        val pictureDialogItems =
            arrayOf(getString(R.string.select_photo), getString(R.string.capture_photo))
        // Item 0 opens the gallery and item 1 opens the camera, matching the order of
        // pictureDialogItems.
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

    fun choosePhotoFromGallary() {
        val galleryIntent = Intent(
            Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        )
        // The pick result comes back to onActivityResult with requestCode GALLERY.
        startActivityForResult(galleryIntent, GALLERY)
        // Throws if the picture dialog was never built
        pictureDialog
    }

    private fun takePhotoFromCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // No output file is given, so the camera returns only a thumbnail in the result extras.
        startActivityForResult(intent, CAMERA)
    }

    /**
     * Writes the bitmap as a JPEG into the cache directory and returns its absolute path, or an
     * empty string if writing fails.
     */
    fun saveImage(myBitmap: Bitmap): String {
        val bytes = ByteArrayOutputStream()
        // Compresses into memory at quality 90 first, so the file write is a single byte copy.
        myBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes)
        // Creates the directory on first use; later calls reuse it.
        val wallpaperDirectory = File(contextProfile.cacheDir, IMAGE_DIRECTORY)
        // have the object build the directory structure, if needed.
        Log.d("fee", wallpaperDirectory.toString())
        if (!wallpaperDirectory.exists()) {
            wallpaperDirectory.mkdirs()
        }
        try {
            Log.d("heel", wallpaperDirectory.toString())
            // The name is the current time in milliseconds plus ".jpg", so two saves in the same
            // millisecond share a file.
            val f = File(
                wallpaperDirectory, ((Calendar.getInstance().timeInMillis).toString() + ".jpg")
            )
            f.createNewFile()
            FileOutputStream(f).use { it.write(bytes.toByteArray()) }
            Log.d("TAG", "File Saved::--->" + f.absolutePath)
            return f.absolutePath
        } catch (e1: Exception) {
            e1.printStackTrace()
        }
        // Reached only after an exception; callers treat the empty path as "no file".
        return ""
    }

    fun UploadFileToServer(file: File) {
        if (isOnline(contextProfile)) {
            profilewp7progressBar.showProgressBar()
            // The whole file becomes the request body.
            val requestBody: RequestBody =
                RequestBody.create("multipart/form-data".toMediaTypeOrNull(), file)
            // Sent as form field "image" under the file's own name.
            val imageBody: MultipartBody.Part = MultipartBody.Part.createFormData(
                "image",
                file.name,
                requestBody
            )
            // The upload callback gets this fragment so it can work with the response.
            apiInterface.UploadProfileImage(Token, imageBody).enqueue(ProfileFragmentUploadFileToServerCallback(this))
        } else {
            profilewp7progressBar.hideProgressBar()
            // Offline: retry resends the same file object.
            val mBuilder = BottomSheetMaterialDialog.Builder(activity!!)
                .setTitle(getString(R.string.oh_no))
                .setMessage(getString(R.string.no_internet_found_please_check_your_connection_and_try_again))
                .setCancelable(false)
                .setPositiveButton(
                    getString(R.string.retry)
                ) { dialogInterface, which ->
                    dialogInterface.dismiss()
                    UploadFileToServer(file)
                }.build()
            mBuilder.show()
        }
    }

    /**
     * Sends the edited profile values; nulls pass through, so a missing date of birth reaches the
     * API as null.
     */
    fun UpdateNameAndMedia(
        firstname: String?,
        lastname: String?,
        dateofbirth: String?,
        facebook: String?,
        instagram: String?,
        twitter: String?,
        youtube: String?,
        bio: String?,
        categoryName: String?
    ) {
        if (isOnline(contextProfile)) {
            profilewp7progressBar.showProgressBar()
            // The callback receives the same values as the request, so it can work with what was
            // sent.
            apiInterface.UploadProfileName(
                Token, firstname, lastname, dateofbirth,
                facebook, instagram, twitter, youtube, bio, categoryName
            ).enqueue(
                ProfileFragmentUpdateNameAndMediaCallback(
                    this, firstname, lastname, dateofbirth,
                    facebook, instagram, twitter, youtube, bio, categoryName
                )
            )
        } else {
            profilewp7progressBar.hideProgressBar()
            // Offline: retry calls again with the same captured values, so nothing typed in the
            // sheet is lost.
            val mBuilder = BottomSheetMaterialDialog.Builder(activity!!)
                .setTitle(getString(R.string.oh_no))
                .setMessage(getString(R.string.no_internet_found_please_check_your_connection_and_try_again))
                .setCancelable(false)
                .setPositiveButton(
                    getString(R.string.retry)
                ) { dialogInterface, which ->
                    dialogInterface.dismiss()
                    UpdateNameAndMedia(
                        firstname, lastname, dateofbirth, facebook,
                        instagram, twitter, youtube, bio, categoryName
                    )
                }.build()
            mBuilder.show()
        }
    }
}
