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
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.solrora.a500pxdownloader.R
import com.solrora.a500pxdownloader.ui.greedolayout.GreedoLayoutManager
import com.squareup.picasso.Picasso
import com.stfalcon.imageviewer.StfalconImageViewer
import com.stfalcon.imageviewer.listeners.OnImageChangeListener
import com.stfalcon.imageviewer.loader.ImageLoader
import app.download.ImageDownloader
import app.model.ImageInfo
import app.downloader.DownloadCache
import app.downloader.StorageChecks
import app.gallery.adapter.ImageAdapter
import app.ui.greedo.GreedoItemDecoration
import app.download.util.dpToPx
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Base fragment presenting a paged list of [ImageInfo] with full image preview and download support.
 */
abstract class BaseImagesFragment : Fragment()
{
	/**
	 * Size in dp used as target row height of the images list layout.
	 */
	private val rowHeightDp = 180f

	lateinit var picasso: Picasso
		private set

	private lateinit var imageLoader: ImageLoader<ImageInfo>

	private lateinit var imageChangeListener: OnImageChangeListener

	/**
	 * Layer with image name and download icon to present above the opened image.
	 */
	private lateinit var imageInfoLayer: View

	/**
	 * Opened image viewer.
	 */
	@JvmField
	var imageViewer: StfalconImageViewer<ImageInfo>? = null

	/**
	 * Info on current image displayed in viewer.
	 */
	@JvmField
	var currentImage: ImageInfo? = null

	/**
	 * Cache of views found by id.
	 */
	private var viewCache: HashMap<Int, View?>? = null

	/**
	 * Current page of images list. First is 1.
	 */
	var currentPage = START_PAGE

	/**
	 * Total pages count of images list.
	 */
	abstract var pagesCount: Int

	/**
	 * Images list to present.
	 */
	@JvmField
	val images = ArrayList<ImageInfo>()

	/**
	 * Ids of images already downloaded.
	 */
	@JvmField
	val downloadedIds = ArrayList<Long>()

	/**
	 * List of ids of images which are in download process.
	 */
	@JvmField
	val downloadingIds = HashSet<Long>()

	/**
	 * List of ids of selected images.
	 */
	val selectedIds = ArrayList<Long>()

	/**
	 * Ids of failed download attempts, one entry per failure, counted to limit retries.
	 */
	@JvmField
	val failedIds = ArrayList<Long>()

	/**
	 * List of image ids to download.
	 */
	open val imageIds: List<Long>
		get()
		{
			// Images are taken in list order, then ids already recorded by DownloadCache are
			// filtered out.
			val list = ArrayList<Long>(images.size)
			images.mapTo(list) { it.imageId }
			return DownloadCache.filterDownloaded(list)
		}

	/**
	 * Gallery content has nsfw flag.
	 */
	protected var hasNsfw: Boolean = false

	/**
	 * Nsfw enabled preference flag.
	 */
	private var nsfwEnabled: Boolean = false

	/**
	 * First time fragment initialization flag.
	 */
	var initialized: Boolean = false

	/**
	 * Handler to process fetched data.
	 */
	@JvmField
	val handler = Handler(Looper.getMainLooper())

	/**
	 * Loading flag to prevent multiply load requests.
	 */
	@JvmField
	var loading: Boolean = true

	/**
	 * Fetching images failed flag.
	 */
	@JvmField
	var loadFailed: Boolean = false

	/**
	 * Fragment shown flag.
	 */
	@JvmField
	var active = true

	override fun onActivityCreated(savedInstanceState: Bundle?)
	{
		// Re-creating the view after returning from the back stack calls this again, so the first
		// page is fetched and the nsfw question is asked only once per fragment instance.
		if (!initialized)
		{
			initialized = true

			// load nsfw option from preferences
			nsfwEnabled = PreferenceManager.getDefaultSharedPreferences(requireContext())
										   .getBoolean("nsfwEnabled", false)

			// ask to present gallery with nsfw images
			if (hasNsfw && !nsfwEnabled)
			{
				// show() does not wait for an answer, so the first page below is still fetched
				// with the current nsfwEnabled value.
				AlertDialog.Builder(requireContext()).setMessage(R.string.gallery_has_nsfw_do_you_want_to_include)
													 .setPositiveButton(R.string.yes, ConfirmClickListener(this))
													 .setNegativeButton(
															 R.string.no,
															 NoOpClickListener.instance).show()
			}

			// The first page is requested here because the scroll listener only fires once the
			// list actually scrolls.
			loadNextPage()
		}
		super.onActivityCreated(savedInstanceState)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
	{
		picasso = Picasso.with(requireContext())

		imageLoader = GalleryImageBinder(this)

		imageChangeListener = GalleryPageListener(this)

		// base holder layout
		val view = inflater.inflate(R.layout.view_greedo_images_container, container, false)

		// adapter to provide images preview
		val adapter = ImageAdapter(images, picasso, { info: ImageInfo, imgView: ImageView ->
			// show full image preview by click
			showImageInfo(info, true)
			currentImage = info

			// show image viewer
			imageViewer = StfalconImageViewer.Builder(requireContext(), images, imageLoader)
				.withStartPosition(images.indexOf(info))
				.withTransitionFrom(imgView)
				.withImageChangeListener(imageChangeListener)
				.withOverlayView(imageInfoLayer)
				.show()
		})

		// preview layout builder
		val layoutManager = GreedoLayoutManager(adapter)
		// The value becomes the target row height, and the calculator's cached sizes are cleared
		// only when that height really changes.
		val rowHeight = rowHeightDp.dpToPx(requireContext())
		val calculator = layoutManager.rowCalculator
		if (calculator.targetRowHeight != rowHeight)
		{
			calculator.targetRowHeight = rowHeight
			calculator.clear()
		}

		// insert header to list
		val toolbarLayout = view.findViewById<CollapsingToolbarLayout>(R.id.greedo_collapsing_toolbar_layout)
		// The toolbar is passed so the header can be inflated with proper layout params, but it is
		// attached only when non-null.
		val headerView = createHeaderView(toolbarLayout)
		if (headerView != null)
		{
			view.findViewById<CollapsingToolbarLayout>(R.id.greedo_collapsing_toolbar_layout).addView(headerView)
		}

		view.findViewById<RecyclerView>(R.id.greedo_images_recycler_view).layoutManager = layoutManager
		view.findViewById<RecyclerView>(R.id.greedo_images_recycler_view).adapter = adapter
		view.findViewById<RecyclerView>(R.id.greedo_images_recycler_view)
			.addItemDecoration(GreedoItemDecoration(4f.dpToPx(requireContext())))
		// With splitting off, two thumbnails cannot be tapped at once, so two viewers cannot be
		// opened together.
		view.findViewById<RecyclerView>(R.id.greedo_images_recycler_view).setMotionEventSplittingEnabled(false)
		view.findViewById<RecyclerView>(R.id.greedo_images_recycler_view).addOnScrollListener(object : RecyclerView.OnScrollListener()
		{
			override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int)
			{
				// prepare to fetch nex page of images list
				val totalItemCount = layoutManager.itemCount
				val visibleItemCount = layoutManager.childCount
				val firstVisibleItem = layoutManager.firstVisiblePosition
				// Once currentPage passes the last page, scrolling requests nothing more.
				if (currentPage > pagesCount)
				{
					return
				}
				// Fires when the last item is visible. For example, with 30 items, 10 on screen
				// and the first visible at 20, 30 - 10 = 20 <= 20. The loading flag blocks
				// duplicate requests, and after a failure only the retry button resumes paging.
				if (!loading && !loadFailed && totalItemCount - visibleItemCount <= firstVisibleItem)
				{
					// fetch next page of images list
					loadNextPage()
				}
			}
		})

		view.findViewById<Button>(R.id.greedo_images_retry).setOnClickListener(ClickListener(
				ClickListener.RELOAD_ACTION,
				this))


		// build and cache full image preview layer
		imageInfoLayer = inflater.inflate(R.layout.view_image_info, container, false)
		// The click handler reads the image to download from this icon's tag, which showImageInfo
		// sets.
		imageInfoLayer.findViewById<ImageView>(R.id.image_info_download_icon)
					  .setOnClickListener(ClickListener(
							  ClickListener.DOWNLOAD_IMAGE_ACTION,
							  this))

		return view
	}

	override fun onDestroyView()
	{
		super.onDestroyView()

		// Cached views belong to the destroyed hierarchy and would point at stale views after the
		// view is re-created.
		clearViewCache()
	}

	override fun onResume()
	{
		super.onResume()
		active = true
	}

	override fun onPause()
	{
		// Page results that arrive after this are dropped in loadNextPage instead of being posted.
		active = false
		super.onPause()
	}

	/**
	 * @return view to add to the collapsing toolbar, or null
	 */
	open fun createHeaderView(parent: ViewGroup): View?
	{
		return null
	}

	/**
	 * Performed on image downloaded, for the sub-class's own download tracking.
	 *
	 * @param imageId Image id
	 */
	abstract fun trackDownload(imageId: Long)

	/**
	 * Performed when the user accepts nsfw content (the nsfw dialog's yes button), in the
	 * sub-class's implementation.
	 */
	abstract fun enableNsfw()

	/**
	 * Fetch data of images page.
	 *
	 * @param page gallery page number
	 * @param nsfw include nsfw images flag
	 * @param resultsHandler callback receiving the fetched page
	 */
	abstract fun fetchPage(page: Int, nsfw: Boolean, resultsHandler: (resultCode: Int, images: List<ImageInfo>) -> Unit)

	/**
	 * Find view by id, caching the result.
	 */
	open fun findCachedView(id: Int): View?
	{
		val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
		var found = cache[id]
		// A null lookup is never remembered as a miss, so ids that are absent are searched again
		// on every call.
		if (found == null)
		{
			// Before onCreateView, or after the view is destroyed, nothing is looked up or cached.
			val root = view ?: return null
			found = root.findViewById(id)
			cache[id] = found
		}
		return found
	}

	/**
	 * Show full image preview layer.
	 *
	 * @param image current image info
	 * @param addToView application layout allowed to modify
	 */
	fun showImageInfo(image: ImageInfo, addToView: Boolean)
	{
		// A view can have only one parent, and adding it elsewhere while it is attached throws, so
		// the overlay is detached before the viewer attaches it again.
		if (addToView)
		{
			// remove info layer view from its current parent
			val parent = imageInfoLayer.parent as ViewGroup?
			if (parent != null)
			{
				parent.removeView(imageInfoLayer)
			}
		}

		// update info layer views
		imageInfoLayer.findViewById<TextView>(R.id.image_info_title_text).text = image.imageName

		imageInfoLayer.findViewById<ImageView>(R.id.image_info_download_icon).tag = image

		val iconView = imageInfoLayer.findViewById<ImageView>(R.id.image_info_download_icon)
		var icon = R.drawable.ic_image_download
		var isClickable = true
		when
		{
			// "Downloaded" wins over "downloading" when an id is in both collections.
			downloadedIds.contains(image.imageId)  ->
			{
				icon = R.drawable.ic_image_downloaded
				isClickable = false
			}
			downloadingIds.contains(image.imageId) ->
			{
				icon = R.drawable.ic_loading
				isClickable = false
			}
		}
		iconView.setImageResource(icon)
		iconView.isClickable = isClickable
	}

	/**
	 * Reload images list from the first page.
	 *
	 * @param nsfwChecked new [nsfwEnabled] value after user interaction
	 */
	fun reload(nsfwChecked: Boolean)
	{
		nsfwEnabled = nsfwChecked
		// start from the first page
		currentPage = START_PAGE

		// rescue failed attempt
		loadFailed = false

		// reset image data
		images.clear()
		// The list is emptied on screen before the first page is fetched again.
		notifyChanged()

		loadNextPage()
	}

	private fun notifyChanged()
	{
		(findCachedView(R.id.greedo_images_recycler_view) as RecyclerView).adapter?.also {
			it.notifyDataSetChanged()
		}
	}

	/**
	 * Show/hide retry button.
	 */
	fun setRetryVisible(visible: Boolean)
	{
		// loadFailed follows the retry button's visibility, and while it is set the scroll paging
		// stays idle.
		loadFailed = visible
		val view = findCachedView(R.id.greedo_images_retry) as Button
		view.visibility = if (visible) View.VISIBLE else View.GONE
	}

	/**
	 * Perform async checkup of images content.
	 */
	fun checkDownloaded()
	{
		// The check runs on the IO dispatcher, off the main thread.
		@Suppress("UNCHECKED_CAST")
		CoroutineScope(Dispatchers.IO).launch(block = CheckDownloadedSuspend(this, null) as suspend CoroutineScope.() -> Unit)
	}

	fun loadNextPage()
	{
		// before data fetching
		setLoadingVisible(true)

		// fetch page with nsfw images if allowed
		fetchPage(currentPage, nsfwEnabled, { resultCode, imagesInfo ->
			if (active)
			{
				// Results are posted to the main looper, whichever thread the callback runs on,
				// because they update views.
				handler.post(FetchResultRunnable(this, resultCode, imagesInfo))
			}
		})
	}

	fun setLoadingVisible(enable: Boolean)
	{
		// The flag and the progress bar always change together.
		loading = enable
		val view = findCachedView(R.id.greedo_images_loader) as ProgressBar
		view.visibility = if (enable) View.VISIBLE else View.GONE
	}

	open fun clearViewCache()
	{
		viewCache?.clear()
	}

	/**
	 * Start download of image and mark it as being downloaded.
	 *
	 * @param image image info
	 */
	fun downloadImage(image: ImageInfo)
	{
		// start download
		downloadingIds.add(image.imageId)
		val url = image.fullUrl
		// The download is started only when a full-size url exists.
		if (url != null)
		{
			ImageDownloader.download(image.imageId.toString(), url, requireContext(), DownloadCallbackImpl(this, image))
		}
	}

	private class ClickListener
	(
			private val action: Int,
			private val fragment: BaseImagesFragment,
	) : View.OnClickListener
	{
		override fun onClick(v: View)
		{
			when (action)
			{
				RELOAD_ACTION         ->
				{
					fragment.setRetryVisible(false)
					fragment.loadNextPage()
				}
				DOWNLOAD_IMAGE_ACTION ->
				{
					val view = fragment.imageInfoLayer.findViewById<ImageView>(R.id.image_info_download_icon)
					val activity = fragment.requireActivity()
					// Unless both checks pass, nothing changes and the icon stays clickable.
					if (StorageChecks.checkStoragePermission(activity))
					{
						if (StorageChecks.checkInstallSource(fragment.requireContext()))
						{
							// reset view to loading status
							view.isClickable = false
							view.setImageResource(R.drawable.ic_loading)

							// perform download
							val image = view.tag as ImageInfo
							fragment.downloadImage(image)
						}
					}
				}
			}
		}

		companion object
		{

			const val RELOAD_ACTION = 0

			const val DOWNLOAD_IMAGE_ACTION = 1
		}
	}

	companion object
	{

		/**
		 * Gallery first page number.
		 */
		const val START_PAGE = 1
	}
}
