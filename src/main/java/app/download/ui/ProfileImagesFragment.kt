/*
 * Shows the paged images of one profile on top of BaseImagesFragment. onActivityCreated reads the
 * profile id, name, avatar URL and cover URL from the arguments and fills the header that
 * createHeaderView inflated earlier. Each fetchPage call builds the page URL from the profile id
 * and enqueues it on the shared ImageDownloader client. A local callback fixes totalPages once and
 * then passes the images on. The NSFW state lives in the default preferences, and enableNsfw turns
 * it on and reloads every profile fragment.
 */
package app.download.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import app.analytics.ImageAnalytics
import app.download.ImageDownloader
import app.downloader.DownloadCache
import app.functions.PagedPhotoListCallback
import app.functions.SiteUrls
import app.model.ImageInfo
import com.solrora.a500pxdownloader.R
import com.solrora.a500pxdownloader.ui.ProfileInfoActivity
import androidx.preference.PreferenceManager
import okhttp3.Request

class ProfileImagesFragment : BaseImagesFragment() {

    /**
     * It stays -1 when the arguments are missing, and that value then goes into the page URL.
     */
    private var profileId = -1L;
    private var profileName = "";
    private var avatarUrl: String? = null;
    private var coverUrl: String? = null;
    private var headerView: View? = null;
    private var totalPagesKnown = false;
    /**
     * This flag keeps the NSFW hint to one toast per fragment instance.
     */
    private var nsfwToastShown = false;
    private var totalPages = 100;

    override fun fetchPage(page: Int, includeNsfw: Boolean, callback: (Int, List<ImageInfo>) -> Unit) {
        // With NSFW excluded, the first fetch shows a hint to turn it on from the menu.
        if (!includeNsfw && !nsfwToastShown) {
            nsfwToastShown = true;
            Toast.makeText(requireContext(), getString(R.string.toggle_nsfw_from_menu), Toast.LENGTH_SHORT).show()
        }
        val profileId = profileId.toString();
        class ProfileImagesCallback : (Int, List<ImageInfo>, Int?) -> Unit {
            override fun invoke(result: Int, loadedImages: List<ImageInfo>, totalCount: Int?) {
                // Only the first successful response sets totalPages: the reported total count if
                // there is one, otherwise the page number of that request.
                if (!totalPagesKnown && result == 0) {
                    totalPagesKnown = true;
                    totalPages = totalCount ?: page;
                }
                callback(result, loadedImages);
            }
        }
        // The profile id replaces the placeholder and the page number is appended, so id 42 at
        // page 3 gives a URL with 42 in place and 3 at the end.
        val url = SiteUrls.siteUrl.replace("\${pVAR}", profileId) + page;
        val request = Request.Builder()
            .url(url)
            .build();
        ImageDownloader.client.newCall(request)
            .enqueue(PagedPhotoListCallback(ProfileImagesCallback(), includeNsfw));
    }

    override val imageIds: List<Long>
        get() {
            return DownloadCache.filterDownloaded(
                images.map { it.imageId }
            );
        }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        if (!initialized) {
            // The arguments are read only on first setup, and a missing bundle leaves the id at -1
            // and the name empty.
            profileId = arguments?.getLong("profileId") ?: -1;
            profileName = arguments?.getString("profileName") ?: "";
            avatarUrl = arguments?.getString("profileAvatarUrl");
            coverUrl = arguments?.getString("coverUrl");
            headerView?.findViewById<TextView>(R.id.profile_images_header_name)
                ?.text = profileName;
            // The avatar and cover load only when a URL was passed, and the cover is fitted and
            // center-cropped into its view.
            avatarUrl?.let {
                picasso.load(it)
                    .into(headerView?.findViewById<ImageView>(R.id.profile_images_header_avatar_image))
            }
            coverUrl?.let {
                picasso.load(it)
                    .fit()
                    .centerCrop()
                    .into(headerView?.findViewById<ImageView>(R.id.profile_images_header_cover_image))
            }
        }
        super.onActivityCreated(savedInstanceState);
    }

    override fun trackDownload(imageId: Long) {
        // Failures are printed and swallowed, so logging a download never throws to the caller.
        try {
            val analyticsBundle = Bundle()
            analyticsBundle.putLong("value", imageId);
            ImageAnalytics.analytics
                .logEvent("profile_image_download", analyticsBundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun enableNsfw() {
        val act = activity
        if (act == null || act !is ProfileInfoActivity) return;
        // Sets the shared flag, rebuilds the options menu and reloads every ProfileImagesFragment
        // in the activity with reload(true).
        PreferenceManager.getDefaultSharedPreferences(act)
            .edit()
            .putBoolean("nsfwEnabled", true)
            .apply();
        act.invalidateOptionsMenu();
        act.supportFragmentManager
            .fragments.forEach {
                if (it is ProfileImagesFragment) {
                    it.reload(true)
                }
            }
    }

    override fun onDestroyView() {
        super.onDestroyView();
    }

    override fun createHeaderView(container: ViewGroup): View {
        headerView = LayoutInflater.from(container.context).inflate(R.layout.view_profile_images_header, container, false);
        return headerView!!
    }

    /**
     * It is backed by totalPages, which is 100 until the first successful page sets it.
     */
    override var pagesCount: Int
        get() {
            return totalPages;
        }
        set(size) {
            totalPages = size;
        }
}
