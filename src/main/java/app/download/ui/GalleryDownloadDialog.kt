package app.download.ui

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.play.core.review.ReviewManagerFactory
import com.solrora.a500pxdownloader.R
import com.solrora.a500pxdownloader.service.GalleryDownloadService
import com.solrora.a500pxdownloader.ui.GalleryInfoActivity
import app.model.GalleryInfo
import app.download.util.show

/**
 * Fragment shown to perform gallery download. Also it shows progress of downloading gallery.
 */
class GalleryDownloadDialog : Fragment()
{
	/**
	 * Gallery info passed from parent Activity.
	 */
	lateinit var galleryInfo: GalleryInfo

	var progress: Int = 0

	/**
	 * Number of files already in the chosen folder, counted by DownloadPathClickListener.
	 */
	@JvmField
	var existingFileCount: Int = 0

	/**
	 * Cache of views found by id.
	 */
	private var viewCache: HashMap<Int, View?>? = null

	/**
	 * Find view by id with caches result.
	 */
	fun findCachedView(id: Int): View?
	{
		val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
		var found = cache[id]
		if (found == null)
		{
			val root = view ?: return null
			found = root.findViewById(id)
			cache[id] = found
		}
		return found
	}

	override fun onActivityCreated(savedInstanceState: Bundle?)
	{
		// With ADJUST_PAN the window pans when the keyboard opens, rather than resizing, so the
		// path field stays visible.
		activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

		// initialize gallery data
		galleryInfo = requireArguments().let {
			// Missing string arguments become empty, and missing numbers become 0.
			GalleryInfo(
					it.getLong("galleryId"),
					it.getString("galleryName") ?: "",
					it.getLong("itemsCount"),
					it.getString("galleryAT") ?: "",
					it.getBoolean("galleryHasNSFW", false))
		}

		// fragment views to display gallery data
		findCachedView(R.id.gallery_name)!!.let {
			(it as TextView).text = galleryInfo.galleryName
		}
		findCachedView(R.id.gallery_item_count)!!.let {
			(it as TextView).text = galleryInfo.itemsCount.toString()
		}
		// A folder saved under "gallery_<id>" takes priority, and the gallery name is the default.
		findCachedView(R.id.download_path)!!.let {
			val galleryId = galleryInfo.galleryId
			val savedFolder = PreferenceManager.getDefaultSharedPreferences(requireContext())
										  .getString("gallery_$galleryId", null)
			(it as TextInputEditText).setText(savedFolder ?: galleryInfo.galleryName)
		}

		// fragment button to start downloading
		findCachedView(R.id.gallery_download_button)!!.also {
			(it as MaterialButton).setOnClickListener(DownloadPathClickListener(this))
		}

		super.onActivityCreated(savedInstanceState)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
	{
		return inflater.inflate(R.layout.fragment_gallery_download, container, false)
	}

	override fun onDestroyView()
	{
		super.onDestroyView()

		viewCache?.clear()
	}

	/**
	 * Pass the user's choice for files already in the folder to the download service.
	 *
	 * @param skipExisting true keeps the files already there, false downloads them again over them
	 * @return request to run download in background: this screen always lets the download go on
	 * in the background (see background_download_hint)
	 */
	fun prepareDownload(skipExisting: Boolean): Boolean
	{
		// Like the state set in startDownload, a running download keeps the choice it started with.
		if (!GalleryDownloadService.isRunning)
		{
			GalleryDownloadService.skipExisting = skipExisting
		}
		return true
	}

	/**
	 * Start download of current gallery.
	 *
	 * @param provideBackgroundLoading request to run download in background flag
	 */
	fun startDownload(provideBackgroundLoading: Boolean): Boolean
	{
		// Returns false without touching the state when a download is already running.
		if (!GalleryDownloadService.isRunning)
		{
			// folder to save gallery
			val path = findCachedView(R.id.download_path)!!.let {
				((it as TextInputEditText).text ?: throw IllegalArgumentException("Required value was null.")).trim().toString()
			}

			// gallery data
			val galleryAt = galleryInfo.galleryAt
			val itemsCount = galleryInfo.itemsCount.toInt()
			val hasNsfw = PreferenceManager.getDefaultSharedPreferences(requireContext())
										   .getBoolean("nsfwEnabled", false) // add nsfw to gallery

			// start download routine
			if (!GalleryDownloadService.isRunning)
			{
				// The intent carries no extras, so the download parameters are passed only through
				// this state, which is set before the service is started.
				GalleryDownloadService.savedState = GalleryDownloadService.DownloadState(
						path,
						galleryAt,
						itemsCount,
						hasNsfw,
						provideBackgroundLoading)
				GalleryDownloadService.dialog = this
			}

			val serviceIntent = Intent(requireContext(), GalleryDownloadService::class.java)
			// From Android O, apps in the background must use startForegroundService, and that
			// service then has to call startForeground promptly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				requireContext().startForegroundService(serviceIntent)
			}
			else
			{
				requireContext().startService(serviceIntent)
			}
			return true
		}
		return false
	}

	/**
	 * Handle result of checking download readiness.
	 */
	fun handleDownloadResult(downloaded: Boolean)
	{
		// On success the text is null, so setProgressText shows the background-download hint.
		val text = if (downloaded)
		{
			// issue review
			(activity as? GalleryInfoActivity?)?.also {
				val reviewInfo = it.reviewInfo
				if (reviewInfo != null)
				{
					// The review flow needs a ReviewInfo obtained beforehand, and it is skipped
					// when the activity has none.
					ReviewManagerFactory.create(it).launchReviewFlow(it, reviewInfo)
				}
			}
			null
		}
		else
		{
			getString(R.string.download_already_in_progress)
		}
		setProgressText(text)
	}

	/**
	 * A null percent falls back to the background-download hint.
	 */
	fun setProgressText(percent: String?)
	{
		(findCachedView(R.id.gallery_download_progress_text) as TextView).text = percent
				?: getString(R.string.background_download_hint)
		(findCachedView(R.id.gallery_download_progress_text) as TextView).show()
	}
}
