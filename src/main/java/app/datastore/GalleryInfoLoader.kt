/*
 * Loads the saved gallery list from a JSON file in the app's private files directory, turns each
 * stored entry into a GalleryInfo, and hands the list to the constructor's callback on the main
 * thread. The callback's flag is true only when at least one gallery was read, so a missing file
 * gives an empty list and false.
 */
package app.datastore

import app.model.GalleryInfo
import com.solrora.a500pxdownloader.App
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File

class GalleryInfoLoader(private val callback: (status: Boolean, galleryInfoList: List<GalleryInfo>) -> Unit) {

    suspend fun loadGalleryInfoList() {
        // Get the file path
        val filePath = App.getContext().filesDir.path + File.separator + "gallery_info.json"
        val jsonFile = File(filePath)

        // Check if the file exists
        val galleryInfoMap = if (jsonFile.exists()) {
            val jsonText = jsonFile.readText()

            val targetList = mutableListOf<GalleryInfo>()
            val map = JSONObject(jsonText)
            val keysIterator = map.keys()
            while (keysIterator.hasNext()) {
                val key = keysIterator.next()
                // Each value is itself JSON text, so it is read as a string and parsed a second
                // time.
                val value = map.getString(key)
                val mObject = JSONObject(value)
                // items_count and nsfw are optional (0 and false when absent), but the other three
                // keys must exist or a JSONException leaves this suspend function and the callback
                // is never called.
                targetList.add(
                    GalleryInfo(
                        mObject.getLong("gallery_id"),
                        mObject.getString("gallery_name"),
                        mObject.optLong("items_count"),
                        mObject.getString("gallery_at"),
                        mObject.optBoolean("nsfw", false),
                    )
                )
            }
            // asReversed wraps targetList as a reversed view, so the callback gets entries in the
            // opposite order to key iteration.
            val resultList = targetList.asReversed()
            resultList
        } else {
            mutableListOf()
        }

        @Suppress("DEFERRED_RESULT_UNUSED")
        withContext(Dispatchers.Main) { callback.invoke(galleryInfoMap.isNotEmpty(), galleryInfoMap) }
    }

}
