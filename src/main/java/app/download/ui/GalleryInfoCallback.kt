/*
 * Receives the result of the gallery lookup that GalleryImagesFragment starts. When info came
 * back, it puts the info into the fragment, saves it as JSON in the default preferences and
 * launches an UpdateGalleryInfo job on the IO dispatcher. A null info changes nothing, and
 * taskResult is never read.
 */
package app.download.ui

import app.datastore.UpdateGalleryInfo
import app.model.GalleryInfo
import com.solrora.a500pxdownloader.App
import com.solrora.a500pxdownloader.ui.GalleryInfoActivity
import androidx.preference.PreferenceManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class GalleryInfoCallback(val fragment: GalleryImagesFragment): (Int, GalleryInfo?) -> Unit {
    override fun invoke(taskResult: Int, galleryInfo: GalleryInfo?) {
        if (galleryInfo != null) {
            // The info is assigned before the activity check, so a detached fragment still gets it
            // but nothing is persisted.
            fragment.galleryInfo = galleryInfo;
            val act = fragment.activity
            if (act == null || act !is GalleryInfoActivity) {
                return;
            }
            val info = fragment.galleryInfo
            // It is stored under one key as a JSON string with five fields, and each write
            // replaces the gallery saved before.
            PreferenceManager.getDefaultSharedPreferences(App.getContext())
                .edit()
                .putString("latest_gallery_info",
                    JSONObject()
                        .put("gallery_id", info.galleryId)
                        .put("gallery_name", info.galleryName)
                        .put("gallery_at", info.galleryAt)
                        .put("nsfw", info.hasNsfw)
                        .put("items_count", info.itemsCount)
                        .toString()
                )
                .apply();
            CoroutineScope(Dispatchers.IO).launch(block = UpdateGalleryInfo(info, null) as suspend CoroutineScope.() -> Unit)
        }
    }
}
