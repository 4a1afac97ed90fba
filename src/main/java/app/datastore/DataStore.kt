package app.datastore

import android.content.Context
import android.util.Base64
import app.functions.GalleryFunctions
import app.functions.GoogleUrls
import app.functions.GoogleUrlsAlt
import app.functions.SiteUrls
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Uzmi API iz nasšeg servera i inicijaliziraj podatke
 */

object DataStore {

    /**
     * Set to true only after every URL field has been restored from a cache file whose version
     * line matched; once it is true, later calls skip both the file and the network.
     */
    @JvmField
    var initialized = false
    /**
     * Fills the URL fields of GoogleUrlsAlt, GalleryFunctions, SiteUrls and GoogleUrls from a
     * cache file in the app's files directory, or else from the Firestore document api/9, and then
     * reports through callback. The file holds one version line followed by seven Base64 lines, in
     * an order that the read and write steps must share.
     */
    fun getApiFileAndInit(context: Context, callback: (Boolean) -> Unit) {
        // Answers at once on the calling thread, without starting a coroutine.
        if (initialized) {
            callback(true)
            return
        }
        // The file reads and the start of the Firestore request run on the IO dispatcher, not on
        // the caller's thread.
        CoroutineScope(Dispatchers.IO).launch {

            // Stays false when the file is absent or was written for another version, which sends
            // control to the Firestore fetch.
            var loadedFromCache: Boolean = false
            // This is the cache file's path, kept under this name. The reading and writing code
            // below both depend on it.
            val apiFile = File(context.filesDir.path + File.separator + "500PX_LOGO.png")


            if (apiFile.exists()) {
                // The first line is compared with the text "9", so a cache written for any other
                // version is ignored and replaced by a fresh fetch.
                var versionMatches = false;
                // The first line holds the API version the cache was written for
                val api = apiFile.readLines().also { versionMatches = (it.first() == 9.toString()) }

                if(versionMatches){
                    // Line index 1 fills GoogleUrlsAlt.baseUrl and index 7 fills
                    // GalleryFunctions.profileApiUrl, with one field per index between them. Trim
                    // removes surrounding whitespace from the decoded text. Any change to this
                    // order needs the same change in the write sequence.
                    GoogleUrlsAlt.baseUrl = String(Base64.decode(api[1], Base64.DEFAULT), Charsets.UTF_8).trim()
                    GalleryFunctions.galleryApiUrl = String(Base64.decode(api[2], Base64.DEFAULT), Charsets.UTF_8).trim()
                    SiteUrls.serverUrl = String(Base64.decode(api[3], Base64.DEFAULT), Charsets.UTF_8).trim()
                    SiteUrls.siteUrl = String(Base64.decode(api[4], Base64.DEFAULT), Charsets.UTF_8).trim()
                    GoogleUrls.baseUrl = String(Base64.decode(api[5], Base64.DEFAULT), Charsets.UTF_8).trim()
                    GalleryFunctions.photoApiUrl = String(Base64.decode(api[6], Base64.DEFAULT), Charsets.UTF_8).trim()
                    GalleryFunctions.profileApiUrl = String(Base64.decode(api[7], Base64.DEFAULT), Charsets.UTF_8).trim()

                    initialized = true
                    loadedFromCache = true
                }

            }

            /*
            * Ako prvi dio nije uspio dohvatiti API
            * */
            if (!loadedFromCache) {

                // Handles both outcomes of the Firestore request; the Task listeners below call
                // it, so it runs outside the IO coroutine.
                val onResult = { success: Boolean, snapshot: DocumentSnapshot? ->

                    if(success){

                        // requireNotNull throws if a field is missing, before anything is written,
                        // and the fetch is then taken as failed. A partial document therefore never
                        // reaches the cache file.
                        GoogleUrlsAlt.baseUrl = requireNotNull(snapshot?.getString("popular_url"))
                        // Each document field fills the same slot as the matching cached line, in
                        // the same order.
                        GalleryFunctions.galleryApiUrl = requireNotNull(snapshot?.getString("gallery_images_url"))
                        SiteUrls.serverUrl = requireNotNull(snapshot?.getString("profile_url"))
                        SiteUrls.siteUrl = requireNotNull(snapshot?.getString("profile_images_url"))
                        GoogleUrls.baseUrl = requireNotNull(snapshot?.getString("image_url"))
                        GalleryFunctions.photoApiUrl = requireNotNull(snapshot?.getString("gallery_url"))
                        GalleryFunctions.profileApiUrl = requireNotNull(snapshot?.getString("profile_gallery_url"))

                        /*
                        Ako ne postoji datoteka nakon prvog pokretanja aplikacije
                         */
                        if (!apiFile.exists()) {
                            apiFile.createNewFile()
                        }

                        // WriteText truncates the file, so an older cache is fully replaced.
                        // NO_WRAP keeps each Base64 value on one line, so readLines later yields
                        // exactly one entry per field. The last value gets no trailing newline.
                        apiFile.writeText("9" + "\n")
                        apiFile.appendText(
                            Base64.encodeToString(
                                GoogleUrlsAlt.baseUrl.toByteArray(),
                                Base64.NO_WRAP
                            )
                        )
                        apiFile.appendText("\n")
                        apiFile.appendText(
                            Base64.encodeToString(
                                GalleryFunctions.galleryApiUrl.toByteArray(),
                                Base64.NO_WRAP
                            )
                        )
                        apiFile.appendText("\n")
                        apiFile.appendText(
                            Base64.encodeToString(
                                SiteUrls.serverUrl.toByteArray(),
                                Base64.NO_WRAP
                            )
                        )
                        apiFile.appendText("\n")
                        apiFile.appendText(
                            Base64.encodeToString(
                                SiteUrls.siteUrl.toByteArray(),
                                Base64.NO_WRAP
                            )
                        )
                        apiFile.appendText("\n")
                        apiFile.appendText(
                            Base64.encodeToString(
                                GoogleUrls.baseUrl.toByteArray(),
                                Base64.NO_WRAP
                            )
                        )
                        apiFile.appendText("\n")
                        apiFile.appendText(
                            Base64.encodeToString(
                                GalleryFunctions.photoApiUrl.toByteArray(),
                                Base64.NO_WRAP
                            )
                        )
                        apiFile.appendText("\n")
                        apiFile.appendText(
                            Base64.encodeToString(
                                GalleryFunctions.profileApiUrl.toByteArray(),
                                Base64.NO_WRAP
                            )
                        )


                        // Continues on the main dispatcher only after all seven values have been
                        // written.
                        CoroutineScope(Dispatchers.Main).launch(block = SaveVersion(InitCallback(callback), null) as suspend CoroutineScope.() -> Unit)

                    }else{

                        // Reached when the request fails or when a required field is missing from
                        // the document.
                        CoroutineScope(Dispatchers.Main).launch(block = SetLoadingFalse(InitCallback(callback), null) as suspend CoroutineScope.() -> Unit)

                    }

                }

                // The document path carries the same version number as the cache's first line.
                FirebaseFirestore.getInstance().document("api/9").get().addOnSuccessListener {
                    // An IllegalArgumentException from requireNotNull turns a fetched but
                    // incomplete document into the failure branch.
                    try {
                        onResult(true, it)
                    } catch (e: IllegalArgumentException) {
                        onResult(false, null)
                    }
                }.addOnFailureListener {
                    onResult(false, null)
                }
            } else {
                // Cache hit: the callback runs with true on the main dispatcher.
                withContext(Dispatchers.Main) {
                    callback(true)
                }
            }

        }
    }

}
