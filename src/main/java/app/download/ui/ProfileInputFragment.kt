/*
 * Takes a 500px profile link, cuts the username out of it and requests that profile through
 * ImageDownloader.client, with the response going to ProfileItemLambda through
 * UserProfileCallback. A link given to newInstance is filled into the text field and fetched once
 * when the activity is created; otherwise the next button starts the fetch. On each activity
 * creation, the last viewed profile is also read from the default preferences and passed, or null,
 * to ProfileRecentLambda. Loading is shown through ProfileInfoActivity.
 */
package app.download.ui

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import app.download.ImageDownloader
import app.functions.SiteUrls
import app.functions.UserProfileCallback
import app.model.UserInfo
import com.solrora.a500pxdownloader.App
import com.solrora.a500pxdownloader.R
import com.solrora.a500pxdownloader.ui.ProfileInfoActivity
import okhttp3.Request
import org.json.JSONObject

class ProfileInputFragment: Fragment() {
    @JvmField
    val handler = Handler(Looper.getMainLooper())
    /**
     * Link passed in through ARG_PROFILE. It is null when the fragment was made without one, which
     * skips the automatic fetch.
     */
    private var profileUrl: String? = null
    /**
     * Limits the automatic fetch to once per fragment instance, even if onActivityCreated runs
     * again after the view is rebuilt.
     */
    private var loaded: Boolean = false
    private var viewCache: HashMap<Int, View>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        profileUrl = arguments?.getString(ARG_PROFILE)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_profile_input, container, false)

        view.findViewById<CardView>(R.id.profile_input_next_button)
            .setOnClickListener {
                this@ProfileInputFragment.fetchProfile()
            }


        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        if (!loaded && profileUrl != null) {
            loaded = true
            requireView().findViewById<EditText>(R.id.profile_url_ip_text).setText(profileUrl)
            this@ProfileInputFragment.fetchProfile()
        }

        val recentLambda = ProfileRecentLambda(this@ProfileInputFragment)
        // The most recently viewed profile is kept as JSON in the default preferences
        val latestProfileJson = PreferenceManager.getDefaultSharedPreferences(App.getContext())
            .getString("latest_profile_info", null)
        var latestProfile: UserInfo? = null
        // A missing preference gives no profile. getLong and getString throw if profile_id,
        // profile_username or profile_full_name are absent, while items_count and the two image
        // URLs fall back to the opt defaults.
        if (latestProfileJson != null) {
            val jsonObject = JSONObject(latestProfileJson)
            latestProfile = UserInfo(
                jsonObject.getLong("profile_id"),
                jsonObject.getString("profile_username"),
                jsonObject.getString("profile_full_name"),
                jsonObject.optInt("items_count")
            ).apply {
                avatarUrl = jsonObject.optString("profile_avatar")
                coverUrl = jsonObject.optString("profile_cover")
            }
        }
        // The first argument tells ProfileRecentLambda whether a profile was found, and the call
        // is made even when none was.
        recentLambda.invoke(latestProfile != null, latestProfile)
        super.onActivityCreated(savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The next view is a new tree, so views found in this one are forgotten.
        viewCache = null
    }

    /**
     * Finds a view of the current fragment view by id, caching it until the view is destroyed.
     */
    fun findCachedViewById(id: Int): View? {
        val cache = viewCache ?: HashMap<Int, View>().also { viewCache = it }
        // A null view yields null and caches nothing, so a later call made once the view exists
        // still searches it.
        return cache[id] ?: view?.findViewById<View>(id)?.also { cache[id] = it }
    }

    /**
     * Hides the keyboard and checks the link. Valid input turns loading on and sends the request.
     * Invalid input only shows a Toast and leaves loading unchanged.
     */
    private fun fetchProfile() {
        val textInput = requireView().findViewById<EditText>(R.id.profile_url_ip_text)
        (this@ProfileInputFragment.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)
            ?.hideSoftInputFromWindow(textInput.windowToken, 0)

        val context = requireContext()
        val packageManager = context.packageManager
        packageManager.getInstallerPackageName(context.packageName)
        // The looked-up installer is not used; the check is made against the Play Store name
        val installer = "com.android.vending"
        val knownInstallers = listOf("com.android.vending", "com.google.android.feedback")

        if  (!knownInstallers.contains(installer)) {
            AlertDialog.Builder(context).apply {
                setMessage(R.string.invalid_copy_app)
            }.create().show()
        } else {
            var profileInput = requireView().findViewById<EditText>(R.id.profile_url_ip_text).text.trim().toString()
            val profilePart500px = "500px.com/"
            val profilePartLink = "/p/"
            val photoPart = "500px.com/photo"
            val includes = profileInput.contains(profilePart500px)
            val hasNameAfterDomain = profileInput.length > (profileInput.indexOf(profilePart500px) + profilePart500px.length + 1)
            val hasNameAfterP = (profileInput.contains(profilePartLink) && profileInput.length > (profileInput.indexOf(profilePartLink) + profilePartLink.length))
            val excludes = profileInput.contains(photoPart)
            if (includes && !excludes && (if (includes) hasNameAfterDomain else hasNameAfterP)) {
                // The added slash gives indexOf an end for the username even when the link had no
                // trailing slash.
                profileInput = "$profileInput/"
                val username = if (profileInput.contains(profilePartLink)) {
                    profileInput.substring(profileInput.indexOf(profilePartLink) + profilePartLink.length, profileInput.indexOf("/", profileInput.indexOf(profilePartLink) + profilePartLink.length))
                } else {
                    val profilePartStart = "500px.com/"
                    profileInput.substring(profileInput.indexOf(profilePartStart) + profilePartStart.length, profileInput.indexOf("/", profileInput.indexOf(profilePartStart) + profilePartStart.length))
                }

                setLoading(true)

                val profileCallback = ProfileItemLambda(this@ProfileInputFragment)
                // The username replaces the literal ${pVAR} placeholder in SiteUrls.serverUrl; the
                // escaped dollar keeps Kotlin from reading it as a template.
                val request = Request.Builder()
                    .url(SiteUrls.serverUrl.replace("\${pVAR}", username))
                    .build()
                // enqueue returns at once and runs the call in the background, so loading stays on
                // until something calls setLoading(false), as ProfileResultRunnable does.
                ImageDownloader.client.newCall(request).enqueue(UserProfileCallback(profileCallback))
            } else {
                Toast.makeText(requireContext(), getString(R.string.invalid_profile_url_provided), Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Does nothing when the fragment is detached or hosted by another activity, because activity
     * is then null or of another type.
     */
    fun setLoading(value: Boolean) {
        if (this@ProfileInputFragment.activity is ProfileInfoActivity) {
            val activity = (this@ProfileInputFragment.activity as ProfileInfoActivity)
            if (value) {
                activity.showLoading()
            } else {
                activity.hideLoading()
            }
        }
    }

    companion object {
        val ARG_PROFILE = "profileUrl"
        val INPUT_FLAG = 0
        /**
         * The link is kept in the fragment's arguments, which survive recreation; a null link is
         * stored as is and turns off the automatic fetch.
         */
        fun newInstance(profileUrl: String?): ProfileInputFragment {
            val fragment = ProfileInputFragment()
            val args= Bundle().apply {
                putString(ARG_PROFILE, profileUrl)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
