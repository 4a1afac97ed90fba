/*
 * Tests the gallery screen, GalleryInfoActivity, as a user drives it against the local PhotoSite
 * server: opening it from the main screen, signing in, submitting links, paging the photo grid,
 * the photo viewer, the nsfw choice, the error messages and the recent-gallery list. openScreen
 * and openGallery build a new screen through AppStart each time, and runUntilIdle after each tap
 * lets the network calls and their posted results settle before a check. The site's request counts
 * show how many lookups and pages the app asked for, and the default preferences and the files in
 * filesDir show what it kept.
 */
package com.solrora.a500pxdownloader

import android.Manifest
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import app.datastore.DataStore
import app.download.ImageDownloader
import app.download.ui.GalleryImagesFragment
import app.download.ui.GalleryInputFragment
import app.download.ui.GalleryListFragment
import com.google.firebase.auth.FirebaseAuth
import com.solrora.a500pxdownloader.AppStart.Companion.openFromMain
import com.solrora.a500pxdownloader.AppStart.Companion.pager
import com.solrora.a500pxdownloader.AppStart.Companion.signIn
import com.solrora.a500pxdownloader.AppStart.Companion.deliverImages
import com.solrora.a500pxdownloader.AppStart.Companion.downloadFolder
import com.solrora.a500pxdownloader.AppStart.Companion.grantStorage
import com.solrora.a500pxdownloader.AppStart.Companion.lastScreen
import com.solrora.a500pxdownloader.AppStart.Companion.runUntilIdle
import com.solrora.a500pxdownloader.AppStart.Companion.texts
import com.solrora.a500pxdownloader.ui.GalleryInfoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * startSite signs out and clears DataStore.initialized before every test, so each test begins on
 * the login view with the settings unread.
 */
@RunWith(RobolectricTestRunner::class)
class GalleryScreenTest : ScreenTest() {

    /** The gallery screen as the main screen opens it: from its menu, or for a typed link. */
    private fun openScreen(link: String? = null) =
        openFromMain(GalleryInfoActivity::class.java, R.id.gallery_download, link).also { runUntilIdle() }

    /**
     * Every link here reaches the gallery lookup by being typed into the input and submitted with
     * the next button.
     */
    private fun submit(screen: GalleryInfoActivity, link: String) {
        screen.findViewById<EditText>(R.id.gallery_url_ip_text).setText(link)
        screen.findViewById<View>(R.id.gallery_input_next_button).performClick()
        runUntilIdle()
    }

    /** A new gallery screen, signed in (a user stays signed in until sign-out), showing [link]. */
    private fun openGallery(link: String): GalleryInfoActivity {
        // Within one test, a user signed in on an earlier screen stays signed in, so later screens
        // skip sign-in when no login view shows.
        val screen = openScreen()
        if (screen.findViewById<View>(R.id.login_view).isShown) signIn(screen)
        submit(screen, link)
        return screen
    }

    /**
     * The newest fragment is the one on show: the input, the grid or the recent list.
     */
    private fun top(screen: GalleryInfoActivity) = screen.supportFragmentManager.fragments.last()
    private fun grid(screen: GalleryInfoActivity) = top(screen) as GalleryImagesFragment
    private fun ids(screen: GalleryInfoActivity) = grid(screen).images.map { it.imageId }
    private fun recycler(screen: GalleryInfoActivity) =
        grid(screen).requireView().findViewById<RecyclerView>(R.id.greedo_images_recycler_view)
    /**
     * Calls for one gallery's photo pages, counted by the site, tell how many pages the grid asked
     * for.
     */
    private fun photoRequests(token: String) = site.requestCount("/v1/galleries/$token/photos")
    private fun prefs() = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
    private fun toast() = ShadowToast.getTextOfLatestToast()
    /**
     * Only views that are shown count, as AppStart.texts leaves hidden ones out.
     */
    private fun dialogTexts() = texts(ShadowDialog.getLatestDialog().window!!.decorView)

    /** Taps the grid's photo at [position] and returns the viewer that opened. */
    private fun tapPhoto(screen: GalleryInfoActivity, position: Int): ViewGroup {
        // findViewHolderForAdapterPosition is null for a position that is not laid out, and the !!
        // then fails the test rather than tapping nothing.
        recycler(screen).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        runUntilIdle()
        // The viewer is a dialog, so it is found as the latest dialog, not among the fragments.
        val viewer = ShadowDialog.getLatestDialog()
        assertTrue(viewer.isShowing)
        return viewer.window!!.decorView as ViewGroup
    }

    @Test
    fun signingInShowsTheGalleryInputAndSigningOutClosesTheScreen() {
        val screen = openScreen()
        // Before sign-in only the login view shows, and no fragment has been added.
        assertTrue(screen.findViewById<View>(R.id.login_view).isShown)
        assertTrue(screen.supportFragmentManager.fragments.isEmpty())

        // With the settings not in memory, as in a process that Android starts on this screen
        // again, signing in reads them before the input shows.
        DataStore.initialized = false
        // signIn taps the login view's button and answers the sign-in request with a token, as
        // Google sign-in would.
        signIn(screen)
        assertNotNull(FirebaseAuth.getInstance().currentUser)
        // Initialized turning true shows the settings were read during sign-in.
        assertTrue(DataStore.initialized)
        assertFalse(screen.findViewById<View>(R.id.login_view).isShown)
        assertFalse(screen.findViewById<View>(R.id.loading_frame).isShown)
        assertTrue(top(screen) is GalleryInputFragment)
        assertTrue(screen.findViewById<View>(R.id.gallery_url_ip_text).isShown)
        assertTrue(screen.signedIn)

        // Turned, the screen keeps its one restored input.
        val turned = AppStart.lastScreen!!.recreate().get() as GalleryInfoActivity
        // The recreated screen restores its fragments, and settling first lets a second, newly
        // added input show in the count.
        runUntilIdle()
        assertEquals(1, turned.supportFragmentManager.fragments.size)

        // Sign-out clears the Firebase user and finishes the screen rather than going back to the
        // login view.
        shadowOf(turned).clickMenuItem(R.id.sign_out)
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertTrue(turned.isFinishing)
    }

    @Test
    fun aGalleryLinkShowsItsPhotosPageByPageAndBecomesTheRecentGallery() {
        val link = "https://500px.com/alice/galleries/mountain-trip"
        val screen = openScreen(link)
        signIn(screen)
        // The link typed on the main screen is carried into the gallery input and looked up after
        // sign-in, with no second tap.
        assertEquals(link, screen.findViewById<EditText>(R.id.gallery_url_ip_text).text.toString())
        // A link by user name costs one user lookup, then one gallery lookup under user 101 and
        // the gallery's slug.
        assertEquals(1, site.requestCount("/v1/users/show?username=alice"))
        assertEquals(1, site.requestCount("/v1/users/101/galleries/mountain-trip"))

        val header = grid(screen).headerView!!
        assertEquals("Mountain Trip", header.findViewById<TextView>(R.id.gallery_images_header_name).text.toString())
        // The cover comes in through Picasso, whose held results deliverImages lets in.
        deliverImages()
        assertNotNull(header.findViewById<ImageView>(R.id.gallery_images_header_cover_image).drawable)
        // Page 1 without 1012, whose nsfw tags keep it out while nsfw is off
        assertEquals((1001L..1009L).toList(), ids(screen))
        // Scrolling far past page 1's rows makes the grid ask for page 2, which adds 1013 and
        // 1014.
        recycler(screen).scrollBy(0, 5000)
        runUntilIdle()
        assertEquals((1001L..1009L).toList() + listOf(1013L, 1014L), ids(screen))

        // The latest gallery is kept as JSON in the preferences, and its info in
        // gallery_info.json.
        assertTrue(prefs().getString("latest_gallery_info", null)!!.contains("\"gallery_at\":\"mtn7f3a\""))
        assertTrue(File(screen.filesDir, "gallery_info.json").readText().contains("Mountain Trip"))

        // The next visit offers it as the recent gallery, which opens it again
        val again = openScreen()
        // The card's 12 images is the gallery's count, 1012 included, though only 11 photos load
        // with nsfw off.
        val card = again.findViewById<View>(R.id.recent_gallery_view)
        assertEquals(listOf("Recent", "Mountain Trip", "12 images", "View all"), texts(card))
        again.findViewById<View>(R.id.gallery_recent_item).performClick()
        runUntilIdle()
        assertEquals("mtn7f3a", grid(again).galleryInfo.galleryAt)
        // Reopened, the grid holds page 1 again: 9 photos, 1012 left out.
        assertEquals(9, grid(again).images.size)
    }

    @Test
    fun pagingGoesOnAfterTheScreenIsPausedAndResumed() {
        // Paging must still work after the screen has been paused, stopped, started and resumed.
        val screen = openGallery("https://500px.com/g/mtn7f3a")
        lastScreen!!.pause().stop()
        lastScreen!!.start().resume()
        recycler(screen).scrollBy(0, 5000)
        runUntilIdle()
        assertEquals((1001L..1009L).toList() + listOf(1013L, 1014L), ids(screen))
    }

    @Test
    fun leavingTheScreenWhileAPageLoadsDropsThatPage() {
        val screen = openGallery("https://500px.com/g/mtn7f3a")
        recycler(screen).scrollBy(0, 5000)
        // The page's answer is in and its result posted, but not yet run, when the screen closes.
        while (photoRequests("mtn7f3a") < 2 || ImageDownloader.client.dispatcher.runningCallsCount() > 0) Thread.sleep(10)
        // Destroying now lets the posted result run with the grid gone; that result must be
        // dropped without an exception.
        lastScreen!!.pause().stop().destroy()
        runUntilIdle()
        // Still 2 requests: the dropped page led to no further one.
        assertEquals(2, photoRequests("mtn7f3a"))
    }

    @Test
    fun aTappedPhotoOpensInTheViewerWhoseIconSavesIt() {
        val screen = openGallery("https://500px.com/g/mtn7f3a")
        val images = grid(screen).images
        val viewer = tapPhoto(screen, 1)
        val pager = pager(viewer)!!
        val title = viewer.findViewById<TextView>(R.id.image_info_title_text)
        // The viewer opens on the tapped position and is titled with that photo's name.
        assertEquals(1, pager.currentItem)
        assertEquals(images[1].imageName, title.text.toString())

        // Paging reports the page, and near the end of the loaded photos the next page comes in
        pager.currentItem = 2
        assertEquals(images[2].imageName, title.text.toString())
        // Item 7 is within two of the ninth and last photo loaded; after settling, the viewer
        // holds both pages' 11 photos.
        pager.currentItem = 7
        runUntilIdle()
        assertEquals(2, photoRequests("mtn7f3a"))
        assertEquals(11, pager.adapter!!.count)

        pager.currentItem = 2
        val icon = viewer.findViewById<ImageView>(R.id.image_info_download_icon)
        // The photo shown is item 2 again, so the file checked next is that photo's.
        icon.performClick()
        runUntilIdle()
        // A single photo goes straight into the download folder under its id, not under Gallery/.
        assertTrue(File(downloadFolder(), "${images[2].imageId}.jpg").length() > 0)
        // After the save, the icon shows the downloaded drawable and takes no more taps, and
        // 500dlCount counts the one download.
        assertEquals(R.drawable.ic_image_downloaded, shadowOf(icon.drawable).createdFromResId)
        assertFalse(icon.isClickable)
        assertEquals(1, prefs().getInt("500dlCount", 0))
    }

    @Test
    fun theNsfwItemReloadsTheGridAndAnNsfwGalleryAsksFirst() {
        // carol's gallery is flagged nsfw, and so is each of its photos
        val screen = openGallery("https://500px.com/g/fig5d1e")
        // The gallery's nsfw flag brings this question up before any photo shows, so the grid is
        // still empty.
        val question = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialogTexts().contains(screen.getString(R.string.gallery_has_nsfw_do_you_want_to_include)))
        assertEquals(emptyList<Long>(), ids(screen))
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        runUntilIdle()
        // Yes turns the nsfwEnabled preference on and loads the gallery's five photos in the order
        // the grid received them.
        assertTrue(prefs().getBoolean("nsfwEnabled", false))
        assertEquals(listOf(1021L, 1022L, 1024L, 1025L, 1011L), ids(screen))

        // The menu item flips the preference and reloads the grid: with it off, every photo of
        // this gallery is filtered out.
        shadowOf(screen).clickMenuItem(R.id.include_nsfw)
        runUntilIdle()
        assertFalse(prefs().getBoolean("nsfwEnabled", true))
        assertEquals(emptyList<Long>(), ids(screen))
        shadowOf(screen).clickMenuItem(R.id.include_nsfw)
        runUntilIdle()
        // Turned on again, all 5 photos come back without a new question.
        assertEquals(5, ids(screen).size)
        // Asked once only
        assertSame(question, ShadowDialog.getLatestDialog())
    }

    @Test
    fun badLinksAMissingGalleryAndADownSiteEachSaySo() {
        val screen = openScreen()
        signIn(screen)
        // Each malformed link gets a toast; the link is passed as the assertion message so a
        // failure names it.
        for (link in listOf("", "https://500px.com/alice", "https://500px.com/alice/galleries/", "https://example.com/g/mtn7f3a")) {
            ShadowToast.reset()
            submit(screen, link)
            assertEquals(link, screen.getString(R.string.invalid_gallery_url_provided), toast())
        }
        // A slug of null is refused in a dialog as bad input from 500px, and no link so far has
        // reached the site: it counts no /v1/ request.
        submit(screen, "https://500px.com/alice/galleries/null")
        assertTrue(dialogTexts().contains(screen.getString(R.string.invalid_gallery_input_from_500px)))
        assertEquals(0, site.requestCount("/v1/"))

        // A missing gallery and a missing user give different toasts.
        submit(screen, "https://500px.com/alice/galleries/no-such-gallery")
        assertEquals(screen.getString(R.string.gallery_info_fetch_error_message), toast())
        submit(screen, "https://500px.com/nobody/galleries/trip")
        assertEquals(screen.getString(R.string.something_went_wrong), toast())
        // With the site stopped the call fails: the toast asks about the connection, the input
        // stays on top and the loading frame is hidden again.
        site.stop()
        submit(screen, "https://500px.com/g/mtn7f3a")
        assertEquals(screen.getString(R.string.check_your_internet_connection), toast())
        assertTrue(top(screen) is GalleryInputFragment)
        assertFalse(screen.findViewById<View>(R.id.loading_frame).isShown)
    }

    @Test
    fun pagingStopsAtTheLastPageAlsoWhenTheFilterEmptiesIt() {
        val screen = openGallery("https://500px.com/g/mtn7f3a")
        // Three long scrolls still make only two page requests, so paging ends at the last page
        // and 11 photos stay.
        repeat(3) {
            recycler(screen).scrollBy(0, 5000)
            runUntilIdle()
        }
        assertEquals(2, photoRequests("mtn7f3a"))
        assertEquals(11, ids(screen).size)

        // Without nsfw, the only page of carol's gallery comes back empty
        val nsfw = openGallery("https://500px.com/g/fig5d1e")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Refusing nsfw filters out every photo of the gallery's single page; the grid still takes
        // it as the last page, asks for no second one and hides its loader.
        runUntilIdle()
        assertEquals(1, photoRequests("fig5d1e"))
        assertEquals(emptyList<Long>(), ids(nsfw))
        assertFalse(grid(nsfw).requireView().findViewById<View>(R.id.greedo_images_loader).isShown)
    }

    @Test
    fun aDownloadWaitsForTheStoragePermissionAndAFailureIsRetriedUpToSixTimes() {
        // With storage denied, the tap asks for the permission and leaves the icon usable, with
        // nothing downloading.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val screen = openGallery("https://500px.com/g/mtn7f3a")
        val image = grid(screen).images[0]
        val icon = tapPhoto(screen, 0).findViewById<ImageView>(R.id.image_info_download_icon)
        icon.performClick()
        runUntilIdle()
        assertTrue(dialogTexts().contains(screen.getString(R.string.this_app_requires_storage_permission_to_download_files)))
        assertTrue(icon.isClickable)
        assertTrue(grid(screen).downloadingIds.isEmpty())

        // Storage is granted but the site is down, so each attempt of the download fails.
        grantStorage()
        site.stop()
        icon.performClick()
        runUntilIdle()
        // failedIds lists the photo once per failed attempt, 6 in all, and neither a file nor a
        // count is kept.
        assertEquals(List(6) { image.imageId }, grid(screen).failedIds)
        assertFalse(File(downloadFolder(), "${image.imageId}.jpg").exists())
        assertEquals(0, prefs().getInt("500dlCount", 0))
    }

    @Test
    fun aFailedSignInOrSettingsReadSaySo() {
        val screen = openScreen()
        // A sign-in answer without a token fails with a toast and leaves the login view, with no
        // loading frame and no fragment added.
        signIn(screen, idToken = null)
        assertEquals(screen.getString(R.string.sign_in_failed_try_again), toast())
        assertTrue(screen.findViewById<View>(R.id.login_view).isShown)
        assertFalse(screen.findViewById<View>(R.id.loading_frame).isShown)
        assertTrue(screen.supportFragmentManager.fragments.isEmpty())

        // Settings that can be read neither from the cache nor the store close the screen
        DataStore.initialized = false
        // With initialized false, the next sign-in reads the settings again, and the deleted file
        // and a firestore.dir that does not exist leave it nothing to read.
        File(screen.filesDir, "500PX_LOGO.png").delete()
        System.setProperty("firestore.dir", File("missing-settings").absolutePath)
        signIn(screen)
        assertEquals(screen.getString(R.string.something_went_wrong), toast())
        assertTrue(screen.isFinishing)
    }

    @Test
    fun theRecentListShowsTheLatestGalleryFirstAndTheMenuClearsIt() {
        // Two galleries opened in turn; the later one, City Nights, is the recent card on the next
        // screen.
        openGallery("https://500px.com/g/mtn7f3a")
        openGallery("https://500px.com/g/cty2b9c")
        val screen = openScreen()
        assertEquals("City Nights", screen.findViewById<TextView>(R.id.gallery_name_text).text.toString())

        // Back before the list has loaded: its late result finds no view and is dropped.
        screen.findViewById<View>(R.id.view_all_gallery_button).performClick()
        // The list goes on screen at once, so back pops it while its load is still running.
        screen.supportFragmentManager.executePendingTransactions()
        screen.onBackPressedDispatcher.onBackPressed()
        runUntilIdle()
        assertTrue(top(screen) is GalleryInputFragment)

        screen.findViewById<View>(R.id.view_all_gallery_button).performClick()
        runUntilIdle()
        val list = top(screen) as GalleryListFragment
        // The list holds the latest gallery first.
        assertEquals(listOf("City Nights", "Mountain Trip"), list.galleries.map { it.galleryName })
        val rows = list.requireView().findViewById<RecyclerView>(R.id.gallery_recycler_view)
        // Row 1 is Mountain Trip, and tapping it opens that gallery's grid.
        assertEquals("Mountain Trip", texts(rows.getChildAt(1))[0])
        rows.getChildAt(1).performClick()
        runUntilIdle()
        assertEquals("mtn7f3a", grid(screen).galleryInfo.galleryAt)
        // Back from the grid returns to the list, which the screen reports through
        // recentListShown.
        screen.onBackPressedDispatcher.onBackPressed()
        runUntilIdle()

        assertTrue(screen.recentListShown)
        // Clearing removes the latest-gallery preference, leaves {} in gallery_info.json and
        // returns to the input.
        shadowOf(screen).clickMenuItem(R.id.clear_recent_list)
        runUntilIdle()
        assertNull(prefs().getString("latest_gallery_info", null))
        assertEquals("{}", File(screen.filesDir, "gallery_info.json").readText())
        assertTrue(top(screen) is GalleryInputFragment)
    }
}
