/*
 * Shows a paged, justified grid of popular images fetched over HTTP, opens a full-screen pager
 * when a thumbnail is tapped, and starts downloads from an overlay inside that pager. The first
 * page is requested once from onActivityCreated, and later pages are requested by the scroll
 * listener. Each response is posted back to the main looper, which hides the loader, shows the
 * retry button on an empty page and passes the result to PopularImagesTask. The images list is
 * shared by the adapter and the viewer. downloadedIds and downloadingIds decide which icon the
 * single reused overlay view shows.
 */
package app.download.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import app.download.ImageDownloader
import app.gallery.adapter.ImageAdapter
import app.ui.greedo.GreedoItemDecoration
import app.download.util.dpToPx
import app.functions.GoogleUrlsAlt
import app.functions.PhotosCallback
import app.downloader.StorageChecks
import app.model.ImageInfo
import com.solrora.a500pxdownloader.R
import com.solrora.a500pxdownloader.ui.greedolayout.GreedoLayoutManager
import com.squareup.picasso.Picasso
import com.stfalcon.imageviewer.StfalconImageViewer
import com.stfalcon.imageviewer.listeners.OnImageChangeListener
import com.stfalcon.imageviewer.loader.ImageLoader
import okhttp3.Request
import java.util.ArrayList
import java.util.HashSet

class PopularImagesFragment : Fragment() {
    
    /**
     * onActivityCreated can run again when the view is recreated, and this flag keeps the
     * preference read and the first page load to the first call.
     */
    private var initialized = false
    /**
     * Set only through setRetryVisible; while true the scroll listener requests no more pages
     * until the retry button clears it.
     */
    @JvmField var loadFailed = false
    @JvmField var nsfwEnabled = false
    /**
     * Cleared in onDestroy so that late network callbacks stop posting work to the handler.
     */
    @JvmField var isActive = true
    /**
     * Starts true so the scroll listener cannot request a page before the first load has been
     * started.
     */
    @JvmField var loading = true
    @JvmField var currentImage: ImageInfo? = null
    lateinit var picasso: Picasso
    private lateinit var imageLoader: ImageLoader<ImageInfo>
    private lateinit var imageChangeListener: OnImageChangeListener
    private lateinit var imageInfoLayer: View
    @JvmField var imageViewer: StfalconImageViewer<ImageInfo>? = null
    /**
     * Appended to the request URL; the scroll listener checks it against END_PAGE, but the retry
     * path does not.
     */
    @JvmField var page = START_PAGE
    /**
     * The same list instance goes to the adapter and to every viewer, so images added to it appear
     * in both.
     */
    @JvmField val images: MutableList<ImageInfo> = ArrayList()
    @JvmField val downloadedIds: MutableList<Long> = ArrayList()
    @JvmField val downloadingIds: HashSet<Long> = HashSet()
    @JvmField val failedIds: MutableList<Long> = ArrayList()
    /**
     * Target row height in dp, converted to pixels in onCreateView.
     */
    private val thumbnailSize = 180F
    @JvmField val handler = Handler(Looper.getMainLooper())

    
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (!initialized) {
            initialized = true
            nsfwEnabled = PreferenceManager.getDefaultSharedPreferences(requireContext()).getBoolean(NSFW_ENABLED, false)
            loadNextPage()
        }
    }
    
    override fun onCreateView(
        inflater: LayoutInflater, 
        container: ViewGroup?, 
        savedInstanceState: Bundle?
    ): View {
        picasso = Picasso.with(requireContext())
        // These hold a reference to this fragment and are rebuilt on each onCreateView.
        imageLoader = GalleryImageLoader<ImageInfo>(this)
        imageChangeListener = PopularPageListener(this)
        
        val view = inflater.inflate(R.layout.fragment_popular_images, container, false)

        val adapter = ImageAdapter(
            images,
            picasso,
            { item, imageView ->
                bindImageInfo(item, true)
                currentImage = item
                val context = requireContext()
                val viewer = StfalconImageViewer.Builder(context, images, imageLoader)
                    .withStartPosition(images.indexOf(item))
                    .withTransitionFrom(imageView)
                    .withImageChangeListener(imageChangeListener)
                    .withOverlayView(imageInfoLayer)
                    // The viewer dialog is shown only when it has images to page through; with an
                    // empty list the viewer logs "Images list cannot be empty! Viewer ignored."
                    .show()
                imageViewer = viewer
            }
        )

        val layoutManager = GreedoLayoutManager(adapter).apply {
            val px = thumbnailSize.dpToPx(requireContext())
            // The height and the clear call are applied only when the new height differs from the
            // current one.
            if (rowCalculator.targetRowHeight != px) {
                rowCalculator.targetRowHeight = px
                rowCalculator.clear()
            }
        }

        view.findViewById<RecyclerView>(R.id.popular_images_recycler_view).apply {
            this.layoutManager = layoutManager
            this.adapter = adapter
            addItemDecoration(GreedoItemDecoration(4F.dpToPx(requireContext())))
            // With splitting off, a touch goes to a single thumbnail, so two taps cannot open two
            // viewers at once.
            setMotionEventSplittingEnabled(false)
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    val itemCount = layoutManager.itemCount
                    val childCount = layoutManager.childCount
                    // This triggers when the last item is on screen. For example, itemCount 40,
                    // childCount 12 and first visible position 28 give 40 - 12 = 28 <= 28, so the
                    // next page loads.
                    val firstVisiblePos = if (layoutManager.itemCount == 0) RecyclerView.NO_POSITION else layoutManager.firstVisiblePosition
                    // Load the next page once the end of the list is reached
                    if (page < END_PAGE && !loading && !loadFailed && itemCount - childCount <= firstVisiblePos) {
                        loadNextPage()
                    }
                }
            })
        }

        view.findViewById<Button>(R.id.popular_images_retry).setOnClickListener(ActionClickListener(
            action = RETRY_LOAD_ACTION, fragment = this))

        // Inflated with attachToRoot false, so it has no parent until a viewer attaches it.
        imageInfoLayer = inflater.inflate(R.layout.view_image_info, container, false)
        imageInfoLayer
            .findViewById<ImageView>(R.id.image_info_download_icon)
            .setOnClickListener(ActionClickListener(DOWNLOAD_IMAGE_ACTION, this))

        return view
    }

    override fun onDestroy() {
        isActive = false
        super.onDestroy()
    }

    fun setLoading(value: Boolean) {
        loading = value
        // requireView throws once the view is gone, which is why the posted callback checks view
        // before calling this.
        requireView().findViewById<ProgressBar>(R.id.popular_images_loader).visibility =
            if (value) View.VISIBLE else View.GONE
    }

    private fun setRetryVisible(visible: Boolean) {
        loadFailed = visible
        requireView().findViewById<Button>(R.id.popular_images_retry).visibility =
            if (visible) View.VISIBLE else View.GONE
    }

    fun startDownload(imageInfo: ImageInfo) {
        // The id is recorded before the URL check, so bindImageInfo shows the loading icon for
        // this image even when fullUrl is null and no download starts.
        downloadingIds.add(imageInfo.imageId)
        if (imageInfo.fullUrl != null) {
            ImageDownloader.download(
                imageInfo.imageId.toString(),
                requireNotNull(imageInfo.fullUrl),
                requireContext(),
                PopularDownloadListener(this, imageInfo)
            )
        }
    }
    
    /**
     * Fills the shared overlay with the title, tags the download icon with the image, and picks
     * the icon and clickability from the two id collections.
     */
    fun bindImageInfo(imageInfo: ImageInfo, reusable: Boolean) {
        if (reusable) {
            // remove the layer from its old parent, if it has one
            val parent = imageInfoLayer.parent as? ViewGroup
            parent?.removeView(imageInfoLayer)
        }
        imageInfoLayer.findViewById<TextView>(R.id.image_info_title_text).text = imageInfo.imageName
        // The tag is how ActionClickListener later finds which image to download.
        imageInfoLayer.findViewById<ImageView>(R.id.image_info_download_icon).tag = imageInfo
        val downloadIcon = imageInfoLayer.findViewById<ImageView>(R.id.image_info_download_icon)
        val (iconRes, clickable) = when {
            // Downloaded takes precedence, so an id found in both collections shows as downloaded
            // and cannot be clicked.
            downloadedIds.contains(imageInfo.imageId) -> Pair(R.drawable.ic_image_downloaded, false)
            downloadingIds.contains(imageInfo.imageId) -> Pair(R.drawable.ic_loading, false)
            else -> Pair(R.drawable.ic_image_download, true)
        }
        downloadIcon.setImageResource(iconRes)
        downloadIcon.isClickable = clickable
    }

    fun loadNextPage() {
        setLoading(true)
        val onImagesLoaded: (Int, List<ImageInfo>) -> Unit = { resultCode, imagesInfo ->
            if (isActive) {
                // The callback arrives off the main thread, so view and list updates are posted to
                // the main looper. isActive keeps posts from being queued after onDestroy, and a
                // post that runs once the view is gone has nothing left to update.
                handler.post {
                    if (view == null) return@post
                    setLoading(false)
                    // A failed call that returns an empty list both shows retry and runs the task
                    // with the nonzero code.
                    if (imagesInfo.isEmpty()) {
                        setRetryVisible(true)
                    }
                    // PopularImagesTask adds a page and advances page by one, or toasts the
                    // failure code; an empty successful page leaves it nothing to add.
                    if (resultCode != 0 || imagesInfo.isNotEmpty()) {
                        PopularImagesTask(this, resultCode, imagesInfo).run()
                    }
                }
            }
        }
        val request = Request.Builder()
            .url(GoogleUrlsAlt.baseUrl + page)
            .build()
        ImageDownloader.client.newCall(request)
            .enqueue(PhotosCallback(onImagesLoaded, nsfwEnabled))
    }
    
    /**
     * One listener type serves both the retry button and the overlay download icon, and picks the
     * behaviour from the action code.
     */
    class ActionClickListener(
        private val action: Int,
        private val fragment: PopularImagesFragment
    ) : View.OnClickListener {
        
        override fun onClick(v: View) {
            when (action) {
                RETRY_LOAD_ACTION -> {
                    // Retry hides the button and clears loadFailed before reloading the same page,
                    // since page did not advance.
                    fragment.setRetryVisible(false)
                    fragment.loadNextPage()
                }
                DOWNLOAD_IMAGE_ACTION -> {
                    val downloadImageIcon = fragment.imageInfoLayer
                        .findViewById<ImageView>(R.id.image_info_download_icon)
                    // If either check fails, the icon stays clickable and nothing is recorded.
                    if (StorageChecks.checkStoragePermission(fragment.requireActivity())
                        && StorageChecks.checkInstallSource(fragment.requireContext())
                    ) {
                        downloadImageIcon.setClickable(false)
                        downloadImageIcon.setImageResource(R.drawable.ic_loading)
                        // The cast relies on bindImageInfo having set the tag before the viewer
                        // showed the overlay.
                        val imageInfo = downloadImageIcon.tag as ImageInfo
                        fragment.startDownload(imageInfo)
                    }
                }
                else -> error("Unknown action: $action")
            }
        }
    }

    companion object {
        const val START_PAGE = 1
        /**
         * Scrolling stops requesting pages once page reaches 30.
         */
        const val END_PAGE = 30
        private const val RETRY_LOAD_ACTION = 0
        private const val DOWNLOAD_IMAGE_ACTION = 1
        private const val NSFW_ENABLED = "nsfwEnabled"
    }
}
