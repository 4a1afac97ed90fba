/*
 * Passes a click on an image to the adapter, along with the ImageInfo stored in the image view's
 * tag.
 */
package app.gallery.adapter

import android.view.View
import android.widget.ImageView
import app.model.ImageInfo

class ImageClickListener(private val adapter: ImageAdapter,private val imageView: ImageView) : View.OnClickListener {
    override fun onClick(v: View) {
        val imageInfo = imageView.tag as ImageInfo
        adapter.onImageClick(imageInfo, imageView)
    }
}
