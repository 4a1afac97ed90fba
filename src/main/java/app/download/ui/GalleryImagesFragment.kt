/*
 * Shows the paged images of one gallery on top of BaseImagesFragment. First setup in
 * onActivityCreated rebuilds galleryInfo from the fragment arguments, fills the header and starts
 * a fresh gallery lookup, and GalleryInfoCallback later replaces galleryInfo. Each fetchPage call
 * builds the page URL from the gallery token and enqueues it on the shared ImageDownloader client.
 * A local callback then updates totalPages, picks a header image once and hands the images on.
 * createHeaderView must run before onActivityCreated, or the header setup is skipped.
 */
package app.download.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.analytics.ImageAnalytics
import app.download.ImageDownloader
import app.downloader.DownloadCache
import app.functions.GalleryFunctions
import app.functions.PagedPhotosCallback
import app.model.GalleryInfo
import app.model.ImageInfo
import com.google.android.material.button.MaterialButton
import com.solrora.a500pxdownloader.R
import com.solrora.a500pxdownloader.ui.GalleryInfoActivity
import androidx.preference.PreferenceManager
import okhttp3.Request

class GalleryImagesFragment : BaseImagesFragment() {

    /**
     * It is set in onActivityCreated before super runs, and reading it earlier throws because it
     * is lateinit.
     */
    lateinit var galleryInfo: GalleryInfo;
    @JvmField
    var headerView: View? = null;
    private var headerLoaded = false;
    /**
     * This page count is used until a successful page response sets it, and pagesCount reads and
     * writes it.
     */
    private var totalPages = 100;

    override fun fetchPage(page: Int, includeNsfw: Boolean, callback: (Int, List<ImageInfo>) -> Unit) {
        val galleryToken = galleryInfo.galleryAt;
        class GalleryImagesCallback : (Int, List<ImageInfo>, Int?) -> Unit {

            override fun invoke(result: Int, loadedImages: List<ImageInfo>, totalCount: Int?) {
                // Every successful page sets totalPages, also one left empty by the nsfw filter.
                // Without a total count, the requested page number is used as the page count.
                if (result == 0) {
                    totalPages = totalCount ?: page;
                }
                // Runs once, after the first successful non-empty page while visible: it picks a
                // random header image.
                if (!headerLoaded && active && result == 0
                    && loadedImages.isNotEmpty()
                ) {
                    headerLoaded = true;
                    // The work is posted to the main looper so the header runs on the UI thread,
                    // whatever thread delivered the response.
                    Handler(Looper.getMainLooper()).post(GalleryHeaderRunnable(this@GalleryImagesFragment, loadedImages.random()))
                }
                callback(result, loadedImages);
            }
        }
        // The gallery token replaces the placeholder and the page number is appended, so page 2
        // gives a URL that ends in 2.
        val url = GalleryFunctions.galleryApiUrl.replace("\${gAT}", galleryToken) + page;
        val request = Request.Builder()
            .url(url)
            .build();
        ImageDownloader.client.newCall(request)
            .enqueue(PagedPhotosCallback(GalleryImagesCallback(), includeNsfw));
    }

    override val imageIds: List<Long>
        get() {
            // The ids of all loaded images go through DownloadCache.filterDownloaded in list
            // order, and that call decides what the caller gets.
            return DownloadCache.filterDownloaded(
                images.map { it.imageId }
            );
        }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        if (!initialized) {
            val args = requireArguments()
            // A missing string becomes empty and a missing flag becomes false, and these values
            // stay until GalleryInfoCallback assigns fresh info.
            galleryInfo = GalleryInfo(
                args.getLong("galleryId"),
                args.getString("galleryName") ?: "",
                args.getLong("itemsCount"),
                args.getString("galleryAT") ?: "",
                args.getBoolean("galleryHasNSFW", false)
            )
            // hasNsfw comes from the arguments, not from the later lookup.
            hasNsfw = galleryInfo.hasNsfw;
            headerView?.findViewById<TextView>(R.id.gallery_images_header_name)
                ?.text = galleryInfo.galleryName;
            headerView?.findViewById<MaterialButton>(R.id.download_gallery_button)
                ?.setOnClickListener(
                    GalleryDownloadClickListener(this)
                );
            // The lookup runs on each first setup, and its callback overwrites galleryInfo and
            // persists it.
            GalleryFunctions.loadGalleryFromUrl("https://500px.com/g/" +
                    galleryInfo.galleryAt, GalleryInfoCallback(this));

        }
        super.onActivityCreated(savedInstanceState);
    }


    override fun trackDownload(imageId: Long) {
        // Analytics errors are printed and dropped, so they never reach the caller.
        try {
            val analyticsBundle = Bundle()
            analyticsBundle.putLong("value", imageId);
            ImageAnalytics.analytics
                .logEvent("gallery_image_download", analyticsBundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun enableNsfw() {
        val act = activity
        if (act == null || act !is GalleryInfoActivity) return;
        // Turns NSFW on for the whole app, rebuilds the options menu and reloads every
        // GalleryImagesFragment the activity holds, this one included.
        PreferenceManager.getDefaultSharedPreferences(act)
            .edit()
            .putBoolean("nsfwEnabled", true)
            .apply();
        act.invalidateOptionsMenu();
        act.supportFragmentManager
            .fragments.forEach {
                if (it is GalleryImagesFragment) {
                    it.reload(true)
                }
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun createHeaderView(container: ViewGroup): View {
        headerView = LayoutInflater.from(container.context).inflate(R.layout.view_gallery_images_header, container, false);
        return headerView!!
    }

    override var pagesCount: Int
        get() {
            return totalPages;
        }
        set(size) {
            totalPages = size;
        }

    companion object {
        const val START_PAGE = 0;
    }
}
