/*
 * Resolves gallery links and fetches gallery and image data over HTTP through the shared
 * ImageDownloader client. A link goes to loadGalleryFromUrl, which picks the flow by the link's
 * shape and reports to its callback with an integer status and a GalleryInfo or null. Gallery
 * responses are parsed by GalleryInfoCallback, while fetchImagesInfo reads one page of photos from
 * a token. The three mutable URL templates are shared by all calls and have their placeholders
 * replaced per request.
 */
package app.functions

import app.download.ImageDownloader
import app.model.GalleryInfo
import app.model.ImageInfo
import app.model.UserInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException

object GalleryFunctions {

    // gal API
    var galleryApiUrl = "https://500px.com"
    // photo API
    var photoApiUrl = "https://500px.com"
    // profile API
    var profileApiUrl = "https://500px.com"


    /**
     * Fetch gallery info
     * [url] {String} - final gallery api url
     * [callback] {Function2<Int, GalleryInfo, Unit>} - callbacks
     */
    private fun fetchGalleryInfo(url: String, callback: (statusCode: Int, galleryInfo: GalleryInfo?) -> Unit) {
        // Asynchronous: the callback runs later on the HTTP client's thread, not on the caller's.
        val request = Request.Builder().url(url).build()
        ImageDownloader.client.newCall(request).enqueue(GalleryInfoCallback(callback))
    }

    /**
     * Fetch all Images info from gallery
     * [currPage] {Int} - current page
     * [token] {String} - gallery auth token
     * [isNSFW] {Boolean} - whether nsfw images are included
     */
    suspend fun fetchImagesInfo(currPage: Int, token: String, isNSFW: Boolean): List<ImageInfo> {
        // Filled in place, so if an exception stops the loop, the images added before it are still
        // returned.
        val galleryImageInfoList = mutableListOf<ImageInfo>()
        withContext(Dispatchers.IO) {
            var response: Response? = null
            try {
                // The page number is appended after token substitution, so page 3 adds "3" to the
                // end of the URL.
                val url = galleryApiUrl.replace("\${gAT}", token) + currPage
                val request = Request.Builder().url(url).build()
                // execute blocks, which is why this runs inside the IO dispatcher.
                response = ImageDownloader.client.newCall(request).execute()

                // A null body becomes an IllegalArgumentException, caught below like network and
                // JSON errors.
                val rawJsonText = requireNotNull(response?.body?.string())
                val rootJson = JSONObject(rawJsonText)
                val imagesJson = rootJson.getJSONArray("photos")

                var imageJson: JSONObject?
                var imageUrlArray: JSONArray?

                for (i in 0 until imagesJson.length()) {
                    imageJson = imagesJson.getJSONObject(i)
                    imageUrlArray = imageJson.getJSONArray("image_url")

                    // An image is kept if NSFW content is requested, or if neither its nsfw nor
                    // has_nsfw_tags flag is set; both flags count as false when absent.
                    if (isNSFW || (!imageJson.optBoolean("nsfw", false) &&
                                !imageJson.optBoolean("has_nsfw_tags", false))) {
                        galleryImageInfoList.add(
                            ImageInfo(
                                imageJson.getLong("id"),
                                imageJson.optString("name"),
                                imageJson.optInt("width", 1),
                                imageJson.optInt("height", 1),
                                imageUrlArray.getString(0),
                                imageUrlArray.getString(1),
                            ).apply {
                                // Entries 0 and 1 of image_url are required; entry 2 is optional
                                // and does not throw when missing.
                                fullUrl = imageUrlArray.optString(2)
                            }
                        )
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Closes the response on success and on failure, since the body may still be open
                // after an exception.
                response?.close()
            }
        }
        return galleryImageInfoList
    }

    /**
     * Load gallery from a given URL
     * [galleryUrl] {String} - fetch everything from the url
     * [callback] {Function2<Int, GalleryInfo, Unit>} - callbacks
     */
    fun loadGalleryFromUrl(galleryUrl: String, callback: (statusCode: Int, galleryInfo: GalleryInfo?) -> Unit) {
        // "/galleries/" is checked first, and since it does not contain "/g/", the two link shapes
        // never overlap.
        when {
            // URL = https://500px.com/<username>/galleries/<gallery name>
            galleryUrl.contains("/galleries/") -> {
                // Adds 10, the length of the host segment being searched, so the username runs
                // from there to the next slash; for ".../someuser/galleries/trips" it yields
                // "someuser".
                val galleryUsername = galleryUrl.substring((galleryUrl.indexOf("500px.com/") + 10), galleryUrl.indexOf("/", (galleryUrl.indexOf("500px.com/") + 10)))
                val profileApiFinalUrl = SiteUrls.serverUrl.replace("\${pVAR}", galleryUsername)
                val request = Request.Builder().url(profileApiFinalUrl).build()
                // Two requests in sequence: the profile lookup supplies the numeric user id that
                // the second, gallery request needs.
                ImageDownloader.client.newCall(request).enqueue(UserProfileCallback({ statusCode: Int, userInfo: UserInfo? ->
                    if (userInfo != null) {
                        // Adds 11, the length of "/galleries/", so everything after it, including
                        // any trailing text, becomes the gallery name.
                        val galleryName = galleryUrl.substring(galleryUrl.indexOf("/galleries/")+11)
                        val finalProfileApiUrl = profileApiUrl.replace("\${pVAR}", userInfo.userId.toString()).replace(
                            "\${gN}", galleryName)
                        val galleryRequest = Request.Builder().url(finalProfileApiUrl).build()
                        ImageDownloader.client.newCall(galleryRequest).enqueue(GalleryInfoCallback(callback))
                    } else {
                        // Forwards the profile lookup's status code to the caller as is.
                        callback.invoke(statusCode, null)
                    }
                }))
            }
            // URL = https://500px.com/g/<token>
            galleryUrl.contains("/g/") -> {
                // Adds 3, the length of "/g/", so the rest of the link becomes the gallery token.
                val galleryToken = galleryUrl.substring(galleryUrl.indexOf("/g/")+3)
                val finalUrl = photoApiUrl.replace("\${gAT}", galleryToken)
                fetchGalleryInfo(finalUrl, callback)
            }
            // Unknown URL
            else -> callback.invoke(1, null)
        }
    }
}

/**
 * Turns one HTTP response into a GalleryInfo for the listener: status 0 with the gallery on
 * success, 2 with null when parsing fails, and 101 with null on network failure.
 */
class GalleryInfoCallback(private val listener: (statusCode: Int, galleryInfo: GalleryInfo?) -> Unit)
    : Callback {
    override fun onResponse(call: Call, response: Response) {
        try {
            val rawJsonText = requireNotNull(response.body?.string())
            val rootJson = JSONObject(rawJsonText)
            val galleryJson = rootJson.getJSONObject("gallery")

            // The fourth field holds the gallery token here, the same slot the saved-gallery
            // loader fills from gallery_at; all five keys are required.
            val galleryInfo = GalleryInfo(
                galleryJson.getLong("id"),
                galleryJson.getString("name"),
                galleryJson.getLong("items_count"),
                galleryJson.getString("token"),
                galleryJson.getBoolean("nsfw")
            ).apply {
                // optLong gives 0 when user_id is absent.
                profileId = galleryJson.optLong("user_id")
                // A separate try, so a missing thumbnail leaves imageUrl unset while the gallery
                // is still reported with status 0.
                try {
                    // Extract image url
                    val thumbnailPhotosArray = galleryJson.getJSONArray("thumbnail_photos")
                    val firstThumbnail = thumbnailPhotosArray.getJSONObject(0)
                    imageUrl = firstThumbnail.getJSONArray("image_url").getString(0)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            listener.invoke(0, galleryInfo)
        } catch (e: Exception) {
            e.printStackTrace()
            listener.invoke(2, null)
        }
        // Runs after either branch, because both catch their exceptions.
        response.close()
    }
    override fun onFailure(call: Call, e: IOException) {
        // No response exists here, so there is nothing to close.
        listener.invoke(101, null)
    }
}
