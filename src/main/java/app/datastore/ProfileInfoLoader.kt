/*
 * Loads the saved profile list from a JSON file in the app's private files directory, builds a
 * UserInfo for each stored entry, and passes the list to the constructor's callback on the main
 * thread. The callback's flag is true only when at least one profile was read, and a missing file
 * gives an empty list with false.
 */
package app.datastore

import app.model.UserInfo
import com.solrora.a500pxdownloader.App
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File

class ProfileInfoLoader(private val callback: (status: Boolean, galleryInfoList: List<UserInfo>) -> Unit) {

    suspend fun loadProfileInfoList() {
        // Get the file path
        val filePath = App.getContext().filesDir.path + File.separator + "profile_info.json"
        val jsonFile = File(filePath)

        // Check if the file exists
        val userInfoList = if (jsonFile.exists()) {
            val jsonText = jsonFile.readText()

            val targetList = mutableListOf<UserInfo>()
            val map = JSONObject(jsonText)
            val keysIterator = map.keys()
            while (keysIterator.hasNext()) {
                val key = keysIterator.next()
                // Each stored value is JSON text of its own, parsed again into mObject.
                val value = map.getString(key)
                val mObject = JSONObject(value)
                // profile_id, profile_username and profile_full_name must be present, or the
                // JSONException leaves this method before the callback runs; items_count falls
                // back to 0.
                targetList.add(
                    UserInfo(
                        mObject.getLong("profile_id"),
                        mObject.getString("profile_username"),
                        mObject.getString("profile_full_name"),
                        mObject.optInt("items_count")
                    ).apply {
                        // The optional avatar and cover keys are set after construction and never
                        // throw when missing.
                        avatarUrl = mObject.optString("profile_avatar")
                        coverUrl = mObject.optString("profile_cover")
                    }
                )
            }
            // Reverses the order in which the keys were iterated, as a view over targetList.
            val resultList = targetList.asReversed()
            resultList
        } else {
            mutableListOf()
        }

        @Suppress("DEFERRED_RESULT_UNUSED")
        withContext(Dispatchers.Main) { callback.invoke(userInfoList.isNotEmpty(), userInfoList) }
    }

}
