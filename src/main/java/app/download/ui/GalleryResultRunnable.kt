/*
 * Reports the outcome of a gallery fetch on the UI. It first ends the owning fragment's loading
 * state, then either opens the gallery or shows a long Toast chosen by errorCode.
 */
package app.download.ui

import android.widget.Toast
import com.solrora.a500pxdownloader.R
import com.solrora.a500pxdownloader.ui.GalleryInfoActivity
import app.model.GalleryInfo

class GalleryResultRunnable(val owner: GalleryChangedLambda, val errorCode: Int, val gallery: GalleryInfo?): Runnable {
    override fun run() {
        // Loading is turned off before branching, so it ends in every case, including a code 0
        // that comes with a null gallery.
        owner.galleryFragment.setLoading(false)
        // Code 0 is success and opens the gallery only when one was given. Codes 1, 2 and 101 each
        // map to their own message. Any other value, such as 500, falls back to the generic
        // message.
        when (errorCode) {
            0 -> {
                if (gallery != null) {
                    (owner.galleryFragment.activity as GalleryInfoActivity)
                        .openGallery(gallery)
                }
            }
            1 -> {
                Toast.makeText(
                    owner.galleryFragment.requireContext(),
                    owner.galleryFragment.getString(R.string.server_error_message),
                    Toast.LENGTH_LONG
                ).show()
            }
            2 -> {
                Toast.makeText(
                    owner.galleryFragment.requireContext(),
                    owner.galleryFragment.getString(R.string.gallery_info_fetch_error_message),
                    Toast.LENGTH_LONG
                ).show()
            }
            101 -> {
                Toast.makeText(
                    owner.galleryFragment.requireContext(),
                    owner.galleryFragment.getString(R.string.check_your_internet_connection),
                    Toast.LENGTH_LONG
                ).show()
            }
            else -> {
                Toast.makeText(
                    owner.galleryFragment.requireContext(),
                    owner.galleryFragment.getString(R.string.something_went_wrong),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }
}
