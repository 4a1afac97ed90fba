/*
 * Opens one gallery when a row is clicked, by casting the owner fragment's activity to
 * GalleryInfoActivity and passing it the stored gallery.
 */
package app.download.ui

import android.view.View
import app.model.GalleryInfo
import com.solrora.a500pxdownloader.ui.GalleryInfoActivity

class GalleryItemClickListener(private val owner: GalleryRecentLambda, private val gallery: GalleryInfo): View.OnClickListener {
    override fun onClick(v: View?) {
        (owner.galleryFragment.activity as GalleryInfoActivity).openGallery(gallery)
    }
}
