/*
 * Robolectric tests for the popular photos screen, opened through the main screen's menu. The fake
 * site inherited from ScreenTest serves the popular pages and the photo files. A test opens the
 * screen and signs in, so the settings are read and the grid fragment appears. It then scrolls the
 * grid, taps a cell to open the viewer dialog, or toggles the NSFW menu item. Results are read
 * from the fragment's images and failedIds lists, the site's per-path request counts, preferences,
 * and the viewer's pager and icon, with settle as the shared wait after each step.
 */
package com.solrora.a500pxdownloader

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import app.datastore.DataStore
import app.download.ImageDownloader
import app.download.ui.PopularImagesFragment
import app.functions.GoogleUrlsAlt
import com.google.firebase.auth.FirebaseAuth
import com.solrora.a500pxdownloader.AppStart.Companion.openFromMain
import com.solrora.a500pxdownloader.AppStart.Companion.pager
import com.solrora.a500pxdownloader.AppStart.Companion.deliverImages
import com.solrora.a500pxdownloader.AppStart.Companion.downloadFolder
import com.solrora.a500pxdownloader.AppStart.Companion.runUntilIdle
import com.solrora.a500pxdownloader.ui.PopularActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import photosite.PhotoSite
import java.io.File
import java.net.URI

@RunWith(RobolectricTestRunner::class)
class PopularScreenTest : ScreenTest() {

    /** The site's popular order, and the photos flagged nsfw or with nsfw tags. */
    private val popularIds = listOf<Long>(1020, 1003, 1011, 1016, 1007, 1024, 1001, 1014, 1009, 1018,
        1005, 1022, 1013, 1002, 1019, 1025, 1006, 1015, 1023, 1010, 1004, 1012, 1017, 1021, 1008)
    /**
     * 25 ids, 6 of them NSFW, so a full scroll with NSFW off expects the other 19 in this order.
     */
    private val nsfwIds = setOf<Long>(1011, 1012, 1021, 1022, 1024, 1025)

    /** Runs until idle, then lets the fake clock pass Picasso's batch delay so images land. */
    private fun settle() {
        runUntilIdle()
        deliverImages()
    }

    /** From the app's start: the main screen's menu opens the popular screen. */
    private fun openPopular() = openFromMain(PopularActivity::class.java, R.id.browse_popular)

    /**
     * The default token signs in; an empty one is how the failure test makes sign-in fail.
     */
    private fun signIn(popular: PopularActivity, idToken: String = "id-token") {
        AppStart.signIn(popular, idToken)
        settle()
    }

    private fun signedInPopular() = openPopular().also { signIn(it) }

    /**
     * single() fails the test if the screen holds no grid fragment or more than one, which the
     * rotation test relies on.
     */
    private fun fragment(popular: PopularActivity) =
        popular.supportFragmentManager.fragments.filterIsInstance<PopularImagesFragment>().single()

    private fun grid(popular: PopularActivity) = popular.findViewById<RecyclerView>(R.id.popular_images_recycler_view)

    private fun retry(popular: PopularActivity) = popular.findViewById<View>(R.id.popular_images_retry)

    /**
     * How many times the site was asked for that exact popular page.
     */
    private fun asked(page: Int) = site.requestCount("/v1/photos/popular?page=$page")

    private fun ids(popular: PopularActivity) = fragment(popular).images.map { it.imageId }

    private fun nsfw(popular: PopularActivity) =
        PreferenceManager.getDefaultSharedPreferences(popular).getBoolean("nsfwEnabled", false)

    /**
     * At most eight scrolls of 5000 px, each followed by settle so the page it triggers loads. It
     * stops early once the retry button shows, which these tests reach on an empty page or a
     * failed one.
     */
    private fun scrollToEnd(popular: PopularActivity) {
        repeat(8) {
            if (retry(popular).visibility == View.VISIBLE) return
            grid(popular).scrollBy(0, 5000)
            settle()
        }
    }

    /**
     * The viewer's pager inside the latest dialog; the test fails if there is none.
     */
    private fun viewerPager() = pager(ShadowDialog.getLatestDialog().window!!.decorView)!!

    private fun viewerIcon(): ImageView = ShadowDialog.getLatestDialog().findViewById(R.id.image_info_download_icon)

    private fun viewerTitle() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.image_info_title_text).text.toString()

    /**
     * The drawable resource the viewer's download icon was created from, which tells loading apart
     * from downloaded.
     */
    private fun iconRes() = shadowOf(viewerIcon().drawable).createdFromResId

    // job 5
    @Test
    fun signingInReadsTheSettingsAndShowsThePhotosAndSignOutClosesTheScreen() {
        val popular = openPopular()
        // Before sign-in the login view shows and no grid fragment exists yet.
        assertEquals(View.VISIBLE, popular.findViewById<View>(R.id.login_view).visibility)
        assertTrue(popular.supportFragmentManager.fragments.none { it is PopularImagesFragment })
        // As when Android brings this screen back in a new process: the settings are read again.
        DataStore.initialized = false
        GoogleUrlsAlt.baseUrl = "https://google.com"

        signIn(popular)
        assertEquals(View.GONE, popular.findViewById<View>(R.id.login_view).visibility)
        assertEquals(View.GONE, popular.findViewById<View>(R.id.loading_frame).visibility)
        assertTrue(DataStore.initialized)
        assertTrue(fragment(popular).images.isNotEmpty())

        // Signing out finishes the screen and leaves FirebaseAuth with no current user.
        shadowOf(popular).clickMenuItem(R.id.sign_out)
        assertTrue(popular.isFinishing)
        assertEquals(null, FirebaseAuth.getInstance().currentUser)
    }

    @Test
    fun aFailedSignInSaysSoAndAFailedSettingsReadClosesTheScreen() {
        val popular = openPopular()
        // An empty token fails sign-in: a toast shows, the login view stays, and the loading frame
        // is hidden again.
        signIn(popular, idToken = "")
        assertEquals(popular.getString(R.string.sign_in_failed_try_again), ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, popular.findViewById<View>(R.id.login_view).visibility)
        assertEquals(View.GONE, popular.findViewById<View>(R.id.loading_frame).visibility)

        // No cached settings, and a settings document that lacks a link: the screen cannot work.
        DataStore.initialized = false
        File(popular.filesDir, "500PX_LOGO.png").delete()
        // The settings document is rewritten without its profile_gallery_url field before the next
        // sign-in reads it.
        val document = File(System.getProperty("firestore.dir"), "api/9.json")
        document.writeText(JSONObject(document.readText()).apply { remove("profile_gallery_url") }.toString())
        signIn(popular)
        assertEquals(popular.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast())
        assertTrue(popular.isFinishing)
    }

    // job 10
    @Test
    fun popularPhotosFillTheGridPageByPageEachPageAskedOnceInOrder() {
        val popular = signedInPopular()
        scrollToEnd(popular)

        // With NSFW off the grid holds the site's order minus the six NSFW ids, 19 photos from
        // pages 1 to 3.
        assertEquals(popularIds.filter { it !in nsfwIds }, ids(popular))
        // Each page is requested exactly once, so repeated scrolls do not repeat a request.
        assertEquals(listOf(1, 1, 1), (1..3).map { asked(it) })
        // Page 4 is past the site's photos: empty, so the retry button shows and paging stops.
        assertEquals(1, asked(4))
        assertEquals(View.VISIBLE, retry(popular).visibility)
        // Page 5 is never requested after the empty page 4.
        assertEquals(0, asked(5))
        assertNotNull(popular.findViewById<ImageView>(R.id.popular_images_header_image).drawable)
    }

    // job 7
    @Test
    fun aTappedPhotoOpensTheViewerWhichPagesAndDownloads() {
        // 1003 is second in the popular order; a file saved beforehand lets the viewer mark it
        // downloaded without downloading it.
        File(downloadFolder(), "1003.jpg").apply { parentFile!!.mkdirs(); writeText("saved before") }
        val popular = signedInPopular()
        val fragment = fragment(popular)

        // The first cell is 1020, the first non-NSFW id, so the viewer opens at position 0.
        grid(popular).getChildAt(0).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(0, viewerPager().currentItem)
        assertEquals("Late Skyline", viewerTitle())

        // Downloading 1020 writes a non-empty file, switches the icon and raises the counter to 1.
        viewerIcon().performClick()
        settle()
        assertTrue(File(downloadFolder(), "1020.jpg").length() > 0)
        assertEquals(R.drawable.ic_image_downloaded, iconRes())
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(popular).getInt("500dlCount", 0))

        // The next photo was saved before: the page's downloaded check marked it.
        viewerPager().currentItem = 1
        assertEquals("Misty Alley", viewerTitle())
        assertEquals(R.drawable.ic_image_downloaded, iconRes())

        // Near the end the viewer asks for the next page and pages on into it.
        val loaded = fragment.images.size
        // Moving to the last loaded photo and settling loads the next page. The pager's count
        // matching the fragment's list shows the viewer pages through that same list.
        viewerPager().currentItem = loaded - 1
        settle()
        assertTrue(fragment.images.size > loaded)
        assertEquals(fragment.images.size, viewerPager().adapter!!.count)
    }

    @Test
    fun aFailedDownloadIsTriedSixTimesInAll() {
        val popular = signedInPopular()
        grid(popular).getChildAt(0).performClick()
        // With the site stopped the download fails. Six entries in failedIds, an icon still
        // loading, no file and a counter of 0 show that no attempt succeeded.
        site.stop()
        viewerIcon().performClick()
        settle()
        assertEquals(6, fragment(popular).failedIds.size)
        assertEquals(R.drawable.ic_loading, iconRes())
        assertFalse(File(downloadFolder(), "1020.jpg").exists())
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(popular).getInt("500dlCount", 0))
    }

    // job 11
    @Test
    fun theNsfwItemFlipsThePreferenceAndReloadsFromPageOne() {
        val popular = signedInPopular()
        assertTrue(ids(popular).none { it in nsfwIds })

        // Turning NSFW on stores true and asks for page 1 a second time; the first 10 ids then
        // follow the site's order unfiltered.
        shadowOf(popular).clickMenuItem(R.id.include_nsfw)
        settle()
        assertTrue(nsfw(popular))
        assertEquals(2, asked(1))
        assertEquals(popularIds.take(10), ids(popular).take(10))

        // Turning NSFW off asks for page 1 a third time. Page 1 is 1020 through 1018 above;
        // dropping 1011 and 1024 leaves 8, hence take(8).
        shadowOf(popular).clickMenuItem(R.id.include_nsfw)
        settle()
        assertFalse(nsfw(popular))
        assertEquals(3, asked(1))
        assertEquals(popularIds.filter { it !in nsfwIds }.take(8), ids(popular).take(8))
        assertTrue(ids(popular).none { it in nsfwIds })
    }

    @Test
    fun leavingTheScreenWhileAPageLoadsDropsThatPage() {
        val popular = signedInPopular()
        // A large scroll makes the screen ask for page 2.
        grid(popular).scrollBy(0, 5000)
        // The page's answer is in and its result posted, but not yet run, when the screen closes.
        while (asked(2) == 0 || ImageDownloader.client.dispatcher.runningCallsCount() > 0) Thread.sleep(10)
        // Closes the screen through its lifecycle while the page's result waits on the main
        // looper.
        AppStart.lastScreen!!.pause().stop().destroy()
        settle()
        // After settling, page 2 has still been asked for only once: closing the screen started no
        // new request.
        assertEquals(1, asked(2))
    }

    @Test
    fun turningTheScreenKeepsASingleGrid() {
        signedInPopular()
        // recreate stands in for a rotation; ids goes through fragment(), whose single() would
        // fail on a duplicated grid.
        val turned = AppStart.lastScreen!!.recreate().get() as PopularActivity
        settle()
        assertTrue(ids(turned).isNotEmpty())
    }

    @Test
    fun pagingStopsAtPage30() {
        val popular = signedInPopular()
        val fragment = fragment(popular)
        // As after 29 pages: neither scrolling nor the viewer asks for page 30.
        fragment.page = 30
        val asked = site.requestCount("/v1/photos/popular")
        scrollToEnd(popular)
        // Tapping the last cell and moving the viewer to the last photo are the steps that loaded
        // another page in the viewer test.
        grid(popular).getChildAt(grid(popular).childCount - 1).performClick()
        viewerPager().currentItem = fragment.images.size - 1
        settle()
        assertEquals(asked, site.requestCount("/v1/photos/popular"))
    }

    @Test
    fun aFailedPageSaysWhyAndItsRetryAsksForTheSamePage() {
        val popular = signedInPopular()
        val page = fragment(popular).page
        val loaded = fragment(popular).images.size
        // The port is kept so the restarted site answers at the address the app already uses.
        val port = URI(site.baseUrl()).port
        site.stop()
        scrollToEnd(popular)
        assertEquals(popular.getString(R.string.check_your_internet_connection), ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, retry(popular).visibility)
        // The failed page added no photos and showed the connection toast.
        assertEquals(loaded, fragment(popular).images.size)

        site = PhotoSite.start(port)
        retry(popular).performClick()
        settle()
        // The restarted site was asked exactly once for the page number read before the failure,
        // and new photos arrived.
        assertEquals(1, asked(page))
        assertTrue(fragment(popular).images.size > loaded)
    }
}
