/*
 * Handles the gallery download button when the owning fragment sits in a GalleryInfoActivity: it
 * either reports that a download is already running or opens GalleryDownloadDialog with the
 * gallery's details. GalleryDownloadService.isRunning is the shared flag that picks between the
 * two, and only the dialog path also asks the in-app review API for a review flow.
 */
package app.download.ui

import android.os.Bundle
import android.view.View
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.play.core.review.ReviewManagerFactory
import com.solrora.a500pxdownloader.R
import com.solrora.a500pxdownloader.service.GalleryDownloadService
import com.solrora.a500pxdownloader.ui.GalleryInfoActivity

class GalleryDownloadClickListener(val fragment: GalleryImagesFragment): View.OnClickListener {

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    override fun onClick(v: View?) {
        val act = fragment.activity
        // A detached fragment or any other host activity makes the click do nothing.
        if (act == null || act !is GalleryInfoActivity) return;
        val galleryInfo = fragment.galleryInfo;
        if (GalleryDownloadService.isRunning) {
            val dialogBuilder = MaterialAlertDialogBuilder(act);
            dialogBuilder.setMessage(R.string.download_already_in_progress);
            dialogBuilder.setPositiveButton(R.string.ok, null);
            dialogBuilder.show();
        } else {
            // The keys and value types here are the same ones GalleryImagesFragment reads back
            // from its own arguments.
            val args = Bundle()
            args.putLong("galleryId", galleryInfo.galleryId);
            args.putString("galleryName", galleryInfo.galleryName);
            args.putLong("itemsCount", galleryInfo.itemsCount);
            args.putString("galleryAT", galleryInfo.galleryAt);
            args.putBoolean("galleryHasNSFW", galleryInfo.hasNsfw);

            // The dialog is added rather than replaced and put on the back stack, so Back pops it
            // off again.
            act.supportFragmentManager
                .beginTransaction()
                .add(R.id.fragment_container, GalleryDownloadDialog().apply {
                    arguments = args;
                })
                .addToBackStack("two")
                .commit();
            // A review flow is requested after a download starts; ReviewInfoListener handles the
            // result.
            val manager = ReviewManagerFactory.create(act);
            val request = manager.requestReviewFlow();
            request.addOnCompleteListener(ReviewInfoListener(act));
        }
    }
}
