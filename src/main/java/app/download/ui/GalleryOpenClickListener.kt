/*
 * Puts a new GalleryListFragment on top of the current screen when clicked. It is added, not
 * replaced, into fragment_container and recorded on the back stack, so Back removes it again.
 */
package app.download.ui

import android.view.View
import com.solrora.a500pxdownloader.R
import com.solrora.a500pxdownloader.ui.GalleryInfoActivity

class GalleryOpenClickListener(private val owner: GalleryRecentLambda): View.OnClickListener {
    override fun onClick(v: View?) {
        val galleries = GalleryListFragment()
        (owner.galleryFragment.activity as GalleryInfoActivity)
            .supportFragmentManager.beginTransaction()
            .add(R.id.fragment_container, galleries)
            .addToBackStack("one")
            .commit()
    }
}
