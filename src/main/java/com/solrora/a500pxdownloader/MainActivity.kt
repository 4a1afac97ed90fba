/*
 * Runs the app's main screen: it shows either a storage-permission prompt or the download count,
 * takes a pasted or shared link, and turns it into a download. On first start it may show a
 * blocking launch dialog while DataStore loads, and shared text from an ACTION_SEND intent is
 * placed in the input and processed only after DataStore reports ready. handleUrlInput sends
 * gallery and profile links to their own screens and reduces other links to a photo id, which
 * fetchDownloadLink resolves over HTTP. DownloadCallback receives the outcome and moves each
 * follow-up onto the UI thread, where the image download and a review request start together.
 */
package com.solrora.a500pxdownloader

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.preference.PreferenceManager
import app.download.ConfirmClickListener
import app.download.DownloadStateListener
import app.download.ImageDownloader
import app.download.MainDownloadListener
import app.download.ReviewListener
import app.datastore.DataStore
import app.functions.PhotoUrlCallback
import app.functions.GoogleUrls
import app.downloader.UrlValidator
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import com.solrora.a500pxdownloader.ui.GalleryInfoActivity
import com.solrora.a500pxdownloader.ui.PopularActivity
import com.solrora.a500pxdownloader.ui.ProfileInfoActivity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Request

class MainActivity : AppCompatActivity() {

    companion object

    /**
     * Set on the first onStart of this instance, so later starts, such as returning from another
     * screen, don't show the launch dialog again.
     */
    var hasStarted: Boolean = false
    /**
     * Set once DataStore reports ready; onStart skips the launch dialog when it is already true.
     */
    var dialogAccepted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = View.inflate(this, R.layout.activity_main, null)
        updatePermissionView(root)
        setContentView(root)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.main_activity_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The key is put with a null value, so the target screen gets the key with no link,
            // unlike handleUrlInput, which fills it with the typed link.
            R.id.gallery_download -> startActivity(Intent(this, GalleryInfoActivity::class.java).putExtras(
                bundleOf("galleryUrl" to null)
            ))
            R.id.profile_download -> startActivity(Intent(this, ProfileInfoActivity::class.java).putExtras(
                bundleOf("profileUrl" to null)
            ))
            R.id.browse_popular -> startActivity(Intent(this, PopularActivity::class.java))
        }
        // The super result is returned even for the items handled above.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Chooses between the permission prompt and the info panel from the current permission state,
     * so it serves both creation and the reply to a permission request. The download button gets
     * its listener in either branch; pressing it without permission ends in the grant-permission
     * toast from handleUrlInput.
     */
    fun updatePermissionView(root: View) {
        if (!hasStoragePermission()) {
            root.findViewById<View>(R.id.permission_view).isVisible = true
            root.findViewById<View>(R.id.info_view).isVisible = false
            root.findViewById<View>(R.id.permission_button).setOnClickListener(ClickHandler(0, this))
        } else {
            root.findViewById<View>(R.id.permission_view).isVisible = false
            root.findViewById<View>(R.id.info_view).isVisible = true

            val defaultConfig = PreferenceManager.getDefaultSharedPreferences(this)
            // A missing key reads as 0, so a fresh install shows 0.
            val count = defaultConfig.getInt("500dlCount", 0)
            root.findViewById<TextView>(R.id.download_count).text = count.toString()
        }

        root.findViewById<View>(R.id.download_button).setOnClickListener(ClickHandler(1, this))
    }

    override fun onStart() {
        super.onStart()
        if (!hasStarted) {
            hasStarted = true
            if (!dialogAccepted) showLaunchDialog()
        }
    }

    /**
     * The launch dialog cannot be cancelled, so the screen stays blocked until the ready callback
     * dismisses it; the failure branch shows a retry dialog and does not dismiss it.
     */
    fun showLaunchDialog() {
        var dialog: androidx.appcompat.app.AlertDialog? = null

        val defaultConfig = PreferenceManager.getDefaultSharedPreferences(this)
        val version = defaultConfig.getString("version", null)
        // The dialog appears when the stored version string is missing or differs from "9"; a null
        // from getString never equals it.
        if (version != 9.toString()) {
            dialog = MaterialAlertDialogBuilder(this).apply {
                setView(R.layout.dialog_initial_app_launch)
                setCancelable(false)
            }.show()
        }

        // The flag is true when DataStore is ready. A shared text is handled only at that
        // point, so handleUrlInput never runs before initialization.
        val callback: (Boolean) -> Unit = { ready: Boolean ->
            if (ready) {
                dialogAccepted = true
                dialog?.dismiss()

                val root = findViewById<View>(R.id.root_layout)
                if (intent?.action == Intent.ACTION_SEND) {
                    // Only plain-text shares are read, and a share without EXTRA_TEXT is skipped
                    // by the let.
                    if ("text/plain" == intent.type) {
                        intent.getStringExtra(Intent.EXTRA_TEXT)?.let {
                            root.findViewById<TextView>(R.id.url_ip_text).text = it
                            handleUrlInput()
                        }
                    }
                }
            } else {
                MaterialAlertDialogBuilder(this)
                    .setMessage(R.string.something_went_wrong)
                    .setPositiveButton(R.string.retry, ConfirmClickListener(this))
                    .show()
            }
        }

        // When DataStore is already initialized, the callback runs at once on the calling thread;
        // otherwise initialization is launched on the IO dispatcher and given the callback to
        // report through.
        if (DataStore.initialized) callback(true)
        else {
            CoroutineScope(Dispatchers.IO).launch {
                DataStore.getApiFileAndInit(this@MainActivity, callback)
            }
        }
    }

    /**
     * One listener class serves both buttons, selected by mode: 0 for the permission button and 1
     * for the download button, as wired in updatePermissionView.
     */
    class ClickHandler(
        private val mode: Int,
        private val host: MainActivity
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            when (mode) {
                // Uses request code 1; onRequestPermissionsResult does not check the code and
                // refreshes the view for any reply.
                0 -> ActivityCompat.requestPermissions(host, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)

                1 -> {
                    // Hiding the keyboard is best effort: any exception is swallowed so that
                    // handleUrlInput still runs.
                    try {
                        val imm = host.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(host.currentFocus?.windowToken, 0)
                    } catch (ignored: Exception) {
                    }

                    host.handleUrlInput()
                }

                else -> {
                    throw NullPointerException()
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val root = findViewById<View>(R.id.root_layout)
        // The view is rebuilt from the live permission check rather than from grantResults, so a
        // denial leaves the prompt visible.
        updatePermissionView(root)
    }

    fun handleUrlInput() {
        // Distribution check; the installer is queried, but the Play Store package is what gets checked
        packageManager.getInstallerPackageName(packageName)
        val store = "com.android.vending"
        val validStores = listOf("com.android.vending", "com.google.android.feedback")
        val isValid = store != null && validStores.contains(store)
        if (!isValid) {
            AlertDialog.Builder(this)
                .setMessage(R.string.invalid_copy_app)
                .create()
                .show()
            return
        }

        // Without storage permission, no link is parsed and only a long toast is shown.
        if (hasStoragePermission()) {
            try {
                val url = findViewById<TextView>(R.id.url_ip_text).text.toString()

                // Gallery links are tested first. Profile links go to the profile screen.
                // Everything else is parsed for a photo id.
                if (UrlValidator.isGalleryUrl(url)) {
                    startActivity(Intent(this, GalleryInfoActivity::class.java)
                        .putExtras(bundleOf("galleryUrl" to url))
                    )
                    return
                }
                if (UrlValidator.isProfileUrl(url)) {
                    startActivity(Intent(this, ProfileInfoActivity::class.java)
                        .putExtras(bundleOf("profileUrl" to url))
                    )
                    return
                }

                // The photo id is the text between "photo/" and the next slash. A slash is
                // appended first so that an id at the very end is still closed: ".../photo/12345"
                // becomes ".../photo/12345/" and yields "12345", as does ".../photo/12345/title".
                // A link without "photo/" fails require, and ".../photo" with nothing after it
                // makes indexOf return -1 so substring throws; both land in the catch and show the
                // invalid-url toast.
                val photoId = run {
                    val input = "$url/"
                    val query = "photo/"
                    require(input.contains(query))
                    val startOfPhotoId = input.indexOf(query) + query.length
                    input.substring(startOfPhotoId, input.indexOf("/", startOfPhotoId))
                }
                fetchDownloadLink(photoId)
            } catch (ignored: Exception) {
                showMessage(R.string.invalid_url_provided, Toast.LENGTH_SHORT)
            }
        } else showMessage(R.string.grant_storage_permission, Toast.LENGTH_LONG)
    }

    /**
     * Shows the status panel with an indeterminate bar, then requests GoogleUrls.baseUrl followed
     * by the id. enqueue returns at once and OkHttp runs the call on its own thread, so the
     * outcome arrives later through PhotoUrlCallback and DownloadCallback.
     */
    fun fetchDownloadLink(photoId: String) {

        findViewById<LinearLayout>(R.id.status_view).apply {
            isVisible = true
        }
        findViewById<TextView>(R.id.status_text).apply {
            text = getString(R.string.generating_download_link)
        }
        findViewById<ProgressBar>(R.id.status_progress).apply {
            isIndeterminate = true
        }

        val listener = DownloadCallback(photoId)
        val photoUrl = GoogleUrls.baseUrl + photoId
        val request = Request.Builder().url(photoUrl).build()
        val call = ImageDownloader.client.newCall(request)
        val callback = PhotoUrlCallback(listener, photoId)

        call.enqueue(callback)
    }

    /**
     * Each outcome is posted with runOnUiThread because the views it touches must be changed on
     * the main thread, whichever thread reports the result. The photo id is kept for the download
     * step.
     */
    inner class DownloadCallback(private val photoId: String) : DownloadStateListener {

        override fun onFailure() {
            // The error runnables toast a message and hide the status panel, so the screen returns
            // to idle and the user can try again.
            runOnUiThread(ShowErrorRunnable())
        }

        override fun onDone(link: String) {
            runOnUiThread(DownloadRunnable(link))
        }

        override fun onNetworkError() {
            runOnUiThread(ShowNetworkErrorRunnable())
        }

        inner class ShowErrorRunnable : Runnable {
            override fun run() {
                showMessage(R.string.something_went_wrong, Toast.LENGTH_LONG)
                findViewById<LinearLayout>(R.id.status_view).apply {
                    isVisible = false
                }
            }
        }

        /**
         * Switches the status text to downloading and leaves the progress bar indeterminate. It
         * then starts a review flow request and the download side by side, without waiting for the
         * review. The manager and the shared holder go to MainDownloadListener.
         */
        inner class DownloadRunnable(private val link: String) : Runnable {
            override fun run() {
                findViewById<LinearLayout>(R.id.status_view).apply {
                    isVisible = true
                }
                findViewById<TextView>(R.id.status_text).apply {
                    text = getString(R.string.downloading_image)
                }

                val manager = ReviewManagerFactory.create(this@MainActivity)
                val reviewRequest = manager.requestReviewFlow()
                // Filled by the review request, read once the download has finished
                val reviewInfo = Ref.ObjectRef<ReviewInfo>()
                // Starts as null, so any read before the review request completes gets null.
                reviewInfo.element = null
                reviewRequest.addOnCompleteListener(ReviewListener(reviewInfo))
                ImageDownloader.download(
                    photoId,
                    link,
                    this@MainActivity,
                    MainDownloadListener(this@MainActivity, photoId, reviewInfo, manager)
                )
            }
        }

        inner class ShowNetworkErrorRunnable : Runnable {
            override fun run() {
                showMessage(
                    R.string.check_your_internet_connection,
                    Toast.LENGTH_LONG
                )
                findViewById<LinearLayout>(R.id.status_view).apply {
                    isVisible = false
                }
            }
        }
    }

    /**
     * Below API 23, storage permission is granted at install time, so the runtime check is skipped
     * and true is returned.
     */
    fun hasStoragePermission() =
        (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

    /**
     * Resolves the string resource and shows it as a toast for the given Toast duration constant.
     */
    fun showMessage(resId: Int, duration: Int) {
        Toast.makeText(this@MainActivity, getString(resId), duration).show()
    }
}
