/*
 * Applies one page of popular images to PopularImagesFragment, as a Runnable that touches views
 * and so must run on the UI thread. Result code 0 appends the page, and any other code picks a
 * toast message. Both paths end with setLoading(false).
 */
package app.download.ui

import android.widget.ImageView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.model.ImageInfo
import app.gallery.adapter.ImageAdapter
import com.solrora.a500pxdownloader.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PopularImagesTask(val fragment: PopularImagesFragment, val resultCode: Int, val images: List<ImageInfo>?) :
    Runnable {

    override fun run() {
        if (resultCode == 0) {
            // The old size is where the new rows begin, so 20 existing images plus 20 new ones
            // notify positions 20 to 39.
            val size = fragment.images.size;
            // A success result needs a non-null, non-empty list, because !! and random() throw
            // otherwise.
            fragment.images.addAll(images!!);
            (fragment.requireView()
                .findViewById<RecyclerView>(R.id.popular_images_recycler_view)
                .adapter as ImageAdapter)
                .notifyItemRangeInserted(size, images.size);
            fragment.imageViewer?.updateImages(fragment.images);
            // Only this page's images are checked for downloads.
            CoroutineScope(Dispatchers.IO).launch(block = CheckDownloadedTask(fragment, images, null) as suspend CoroutineScope.() -> Unit);
            val headerImage = images.random();
            fragment.picasso
                .load(headerImage.previewUrl)
                .centerCrop()
                .fit()
                .into(fragment.requireView().findViewById<ImageView>(R.id.popular_images_header_image));
            // The page number advances only after a successful append.
            fragment.page++;

        } else {
            // Codes 101, 2 and 1 each map to their own message, and any other code gets the
            // generic one.
            val errorMessage = when (resultCode) {
                101 -> R.string.check_your_internet_connection;
                2 -> R.string.gallery_info_fetch_error_message;
                1 -> R.string.server_error_message;
                else -> R.string.something_went_wrong;
            }
            Toast.makeText(
                fragment.requireContext(),
                fragment.resources.getString(errorMessage),
                Toast.LENGTH_LONG
            ).show();
            fragment.setLoading(true);
        }
        fragment.setLoading(false);
    }
}
