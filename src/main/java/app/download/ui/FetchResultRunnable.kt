package app.download.ui

import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.gallery.adapter.ImageAdapter
import app.model.ImageInfo
import com.solrora.a500pxdownloader.R

class FetchResultRunnable(
    private val fragment: BaseImagesFragment,
    private val resultCode: Int,
    private val images: List<ImageInfo>
) : Runnable {

    override fun run() {
        // A result that arrives once the view is gone has nothing left to update.
        if (fragment.view == null) return
        if (resultCode == 0) {
            // The old size is taken before adding so the insert notice covers exactly the new
            // items, e.g. 20 old and 10 new inserts at 20..29.
            val start = fragment.images.size
            fragment.images.addAll(images)
            val adapter = (fragment.findCachedView(
                R.id.greedo_images_recycler_view
            ) as RecyclerView).adapter as ImageAdapter
            val count = images.size
            adapter.notifyItemRangeInserted(start, count)
            fragment.imageViewer?.updateImages(fragment.images)
            fragment.checkDownloaded()
            // The page advances even when the result is empty. An empty page then goes straight on
            // to load the next one, up to the last page.
            fragment.currentPage++
            if (images.isEmpty() && fragment.currentPage <= fragment.pagesCount) {
                fragment.loadNextPage()
            }
        } else {
            // Any code other than 1, 2 or 101 falls back to a generic message.
            val err = when (resultCode) {
                1 -> R.string.server_error_message
                2 -> R.string.gallery_info_fetch_error_message
                101 -> R.string.check_your_internet_connection
                else -> R.string.something_went_wrong
            }
            Toast.makeText(
                fragment.requireContext(),
                fragment.resources.getString(err),
                Toast.LENGTH_LONG
            ).show()
            fragment.setRetryVisible(true)
        }
        // Busy is cleared on both the success and the error path.
        fragment.setLoadingVisible(false)
    }
}
