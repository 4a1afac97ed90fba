/*
 * Robolectric tests for the profile screen, opened through the main screen's menu and, in one
 * test, with a link already in hand. After sign-in, a profile link typed into the input is looked
 * up by user name. That user's photos are then paged by user id into a grid fragment with a
 * header, and the viewer dialog and its download icon work on the same list. Looked-up profiles
 * are kept in preferences and in a profile_info.json file, which feed the recent card and the full
 * list. Each acting helper idles the main looper afterwards, so lookups, toasts and fragment
 * changes are done before the assertions.
 */
package com.solrora.a500pxdownloader

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import app.download.ui.ProfileImagesFragment
import app.download.ui.ProfileListFragment
import com.google.firebase.auth.FirebaseAuth
import com.solrora.a500pxdownloader.AppStart.Companion.openFromMain
import com.solrora.a500pxdownloader.AppStart.Companion.pager
import com.solrora.a500pxdownloader.AppStart.Companion.signIn
import com.solrora.a500pxdownloader.AppStart.Companion.deliverImages
import com.solrora.a500pxdownloader.AppStart.Companion.downloadFolder
import com.solrora.a500pxdownloader.AppStart.Companion.runUntilIdle
import com.solrora.a500pxdownloader.AppStart.Companion.texts
import com.solrora.a500pxdownloader.ui.ProfileInfoActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ProfileScreenTest : ScreenTest() {

    /** The profile screen as the main screen opens it: from its menu, or for a typed link. */
    private fun open(link: String? = null) = openFromMain(ProfileInfoActivity::class.java, R.id.profile_download, link)

    /**
     * Types the link into the input, presses next, and idles so the lookup request and any toast
     * have finished.
     */
    private fun lookUp(screen: ProfileInfoActivity, link: String) {
        screen.findViewById<EditText>(R.id.profile_url_ip_text).setText(link)
        screen.findViewById<View>(R.id.profile_input_next_button).performClick()
        runUntilIdle()
    }

    /** The profile screen, signed in, showing alice's photos. */
    private fun alicesPhotos() = open().also {
        signIn(it)
        lookUp(it, "https://500px.com/alice")
    }

    /**
     * single() fails the test if no grid fragment, or more than one, is attached.
     */
    private fun grid(screen: ProfileInfoActivity) =
        screen.supportFragmentManager.fragments.filterIsInstance<ProfileImagesFragment>().single()

    private fun rows(fragment: ProfileImagesFragment) =
        fragment.requireView().findViewById<RecyclerView>(R.id.greedo_images_recycler_view)

    /**
     * Scrolls to the top and then far down, so each call moves the list all the way to its end and
     * can trigger the next page.
     */
    private fun scrollDown(fragment: ProfileImagesFragment) {
        val list = rows(fragment)
        list.scrollBy(0, -10000)
        list.scrollBy(0, 10000)
        runUntilIdle()
    }

    /**
     * Back from the grid returns to the input, which the lookup tests use between links.
     */
    private fun back(screen: ProfileInfoActivity) {
        screen.onBackPressedDispatcher.onBackPressed()
        runUntilIdle()
    }

    /**
     * The item from the options menu Robolectric has built, used for visibility checks.
     */
    private fun menuItem(screen: ProfileInfoActivity, id: Int) = shadowOf(screen).optionsMenu.findItem(id)

    @Test
    fun signInShowsTheProfileInputAndSignOutClosesTheScreen() {
        val screen = open()
        // Before sign-in the login view shows, the input is not in the view tree at all, and sign
        // out is hidden.
        assertTrue(screen.findViewById<View>(R.id.login_view).isShown)
        assertNull(screen.findViewById<View>(R.id.profile_url_ip_text))
        assertFalse(menuItem(screen, R.id.sign_out).isVisible)

        // After sign-in the input shows empty and sign out appears.
        signIn(screen)
        assertFalse(screen.findViewById<View>(R.id.login_view).isShown)
        assertTrue(screen.findViewById<View>(R.id.profile_url_ip_text).isShown)
        assertEquals("", screen.findViewById<EditText>(R.id.profile_url_ip_text).text.toString())
        assertTrue(menuItem(screen, R.id.sign_out).isVisible)

        // Turned, the screen keeps its one restored input.
        val turned = AppStart.lastScreen!!.recreate().get() as ProfileInfoActivity
        runUntilIdle()
        // After recreate exactly one fragment is attached, so the restored input was not added
        // twice.
        assertEquals(1, turned.supportFragmentManager.fragments.size)

        // A later visit finds the user signed in and goes straight to the input.
        val again = open()
        runUntilIdle()
        assertFalse(again.findViewById<View>(R.id.login_view).isShown)
        assertTrue(again.findViewById<View>(R.id.profile_url_ip_text).isShown)

        shadowOf(again).clickMenuItem(R.id.sign_out)
        assertTrue(again.isFinishing)
        assertNull(FirebaseAuth.getInstance().currentUser)
    }

    @Test
    fun aProfileLinkShowsItsPhotosWithItsHeaderAndIsRemembered() {
        // Opened with a link, sign-in leads directly to the lookup: one request by the name alice.
        val screen = open("https://500px.com/alice")
        signIn(screen)

        val images = grid(screen)
        assertEquals(1, site.requestCount("/v1/users/show?username=alice"))
        assertEquals("Alice Archer", screen.supportActionBar!!.title)
        assertEquals("Alice Archer", images.requireView().findViewById<TextView>(R.id.profile_images_header_name).text.toString())
        // The header avatar and cover get drawables only after deliverImages lets the image loads
        // land.
        deliverImages()
        for (header in listOf(R.id.profile_images_header_avatar_image, R.id.profile_images_header_cover_image)) {
            assertNotNull(images.requireView().findViewById<ImageView>(header).drawable)
        }
        // Alice resolves to user id 101, and page 1 of her photos is 1001 to 1010 in order;
        // scrolling then asks for page 2 once.
        assertEquals((1001L..1010L).toList(), images.images.map { it.imageId })
        assertEquals(1, site.requestCount("/v1/users/101/photos?page=1"))
        scrollDown(images)
        assertEquals(1, site.requestCount("/v1/users/101/photos?page=2"))

        // The latest profile is stored as JSON with profile_id 101, and the profile file keys its
        // entries by that id as a string.
        val latest = PreferenceManager.getDefaultSharedPreferences(screen).getString("latest_profile_info", null)
        assertEquals(101L, JSONObject(latest!!).getLong("profile_id"))
        assertTrue(JSONObject(File(screen.filesDir, "profile_info.json").readText()).has("101"))
    }

    @Test
    fun aTappedPhotoOpensTheViewerWhichPagesAndDownloads() {
        val screen = alicesPhotos()
        val images = grid(screen)
        // Row 1 opens the viewer on that photo. setCurrentItem with false jumps without animation,
        // so the title already shows photo 2's name on the next line.
        rows(images).getChildAt(1).performClick()

        val viewer = ShadowDialog.getLatestDialog()
        assertTrue(viewer.isShowing)
        val title = viewer.findViewById<TextView>(R.id.image_info_title_text)
        assertEquals(images.images[1].imageName, title.text.toString())
        pager(viewer.window!!.decorView)!!.setCurrentItem(2, false)
        assertEquals(images.images[2].imageName, title.text.toString())

        val icon = viewer.findViewById<ImageView>(R.id.image_info_download_icon)
        // The current photo is index 2 of 1001 to 1010, so the saved file is 1003.jpg.
        icon.performClick()
        runUntilIdle()
        assertTrue(File(downloadFolder(), "1003.jpg").length() > 0)
        assertEquals(R.drawable.ic_image_downloaded, shadowOf(icon.drawable).createdFromResId)
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(screen).getInt("500dlCount", 0))
    }

    @Test
    fun theNsfwItemReloadsTheGridAndTheHintShowsOnce() {
        val screen = alicesPhotos()
        // The NSFW hint toast showed when the grid first appeared, and the NSFW menu item is
        // visible.
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.toggle_nsfw_from_menu)))
        assertTrue(menuItem(screen, R.id.include_nsfw).isVisible)
        val images = grid(screen)
        // Alice's second page holds only her two NSFW photos.
        scrollDown(images)
        // Still 10 photos after page 2, since its only photos are hidden.
        assertEquals(10, images.images.size)

        // Clearing toasts here lets the last check prove the hint did not show again.
        ShadowToast.reset()
        shadowOf(screen).clickMenuItem(R.id.include_nsfw)
        runUntilIdle()
        assertTrue(PreferenceManager.getDefaultSharedPreferences(screen).getBoolean("nsfwEnabled", false))
        // Turning NSFW on reloads page 1, its second request; after scrolling, page 2 adds 1011
        // and 1012.
        assertEquals(2, site.requestCount("/v1/users/101/photos?page=1"))
        scrollDown(images)
        assertEquals((1001L..1012L).toList(), images.images.map { it.imageId })

        // Turning NSFW off again leaves only 1001 to 1010.
        shadowOf(screen).clickMenuItem(R.id.include_nsfw)
        runUntilIdle()
        assertFalse(PreferenceManager.getDefaultSharedPreferences(screen).getBoolean("nsfwEnabled", true))
        assertEquals((1001L..1010L).toList(), images.images.map { it.imageId })
        assertFalse(ShadowToast.showedToast(screen.getString(R.string.toggle_nsfw_from_menu)))
    }

    @Test
    fun profileLinksAreCheckedAndLookedUpByName() {
        val screen = open()
        signIn(screen)
        // A photo link, a link on another host and a one-letter name are each rejected with the
        // invalid profile toast. The link is passed as the assertion message, so a failure names
        // it.
        for (bad in listOf("https://500px.com/photo/1001/morning-lake", "https://example.com/alice", "https://500px.com/a")) {
            lookUp(screen, bad)
            assertEquals(bad, screen.getString(R.string.invalid_profile_url_provided), ShadowToast.getTextOfLatestToast())
        }
        // None of the rejected links reached the site's users lookup.
        assertEquals(0, site.requestCount("/v1/users"))

        // The /p/ form is accepted and looked up by the name after it.
        lookUp(screen, "https://500px.com/p/bob")
        assertEquals(1, site.requestCount("/v1/users/show?username=bob"))
        assertEquals("Bob Brandt", screen.supportActionBar!!.title)
        back(screen)

        // An unknown name gives the generic error and a stopped site gives the connection one; the
        // input stays shown for another try.
        lookUp(screen, "https://500px.com/nobody")
        assertEquals(screen.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast())
        site.stop()
        lookUp(screen, "https://500px.com/carol")
        assertEquals(screen.getString(R.string.check_your_internet_connection), ShadowToast.getTextOfLatestToast())
        assertTrue(screen.findViewById<View>(R.id.profile_url_ip_text).isShown)
    }

    @Test
    fun theRecentCardAndListOpenStoredProfilesAndClearingEmptiesBoth() {
        val screen = open()
        signIn(screen)
        // The recent card stays hidden until a profile has been looked up.
        assertFalse(screen.findViewById<View>(R.id.recent_profile_view).isShown)
        lookUp(screen, "https://500px.com/bob")
        back(screen)
        lookUp(screen, "https://500px.com/alice")
        back(screen)
        // After bob and then alice, the card shows the later one, alice.
        val card = screen.findViewById<View>(R.id.recent_profile_view)
        assertEquals(listOf(screen.getString(R.string.recent), "Alice Archer", screen.getString(R.string.view_all)), texts(card))

        // Tapping the card's item opens that profile's grid.
        screen.findViewById<View>(R.id.profile_recent_item).performClick()
        runUntilIdle()
        assertEquals("Alice Archer", screen.supportActionBar!!.title)
        back(screen)

        // Back before the list has loaded: its late result finds no view and is dropped.
        screen.findViewById<View>(R.id.view_all_profile_button).performClick()
        // Commits the list fragment without idling, so back runs before its load finishes.
        screen.supportFragmentManager.executePendingTransactions()
        back(screen)
        // Back returns to the input with the card still shown.
        assertTrue(screen.findViewById<View>(R.id.recent_profile_view).isShown)

        screen.findViewById<View>(R.id.view_all_profile_button).performClick()
        runUntilIdle()
        val list = screen.findViewById<RecyclerView>(R.id.profile_recycler_view)
        // The list puts the latest profile first, so row 1 is bob.
        assertEquals(listOf("Alice Archer", "Bob Brandt"), texts(list))
        assertTrue(menuItem(screen, R.id.clear_recent_list).isVisible)
        list.getChildAt(1).performClick()
        runUntilIdle()
        assertEquals("Bob Brandt", screen.supportActionBar!!.title)
        back(screen)

        // Clearing removes the list fragment, hides the card, deletes the latest profile
        // preference and empties the profile file to "{}".
        shadowOf(screen).clickMenuItem(R.id.clear_recent_list)
        runUntilIdle()
        assertTrue(screen.supportFragmentManager.fragments.none { it is ProfileListFragment })
        assertFalse(screen.findViewById<View>(R.id.recent_profile_view).isShown)
        assertNull(PreferenceManager.getDefaultSharedPreferences(screen).getString("latest_profile_info", null))
        assertEquals("{}", File(screen.filesDir, "profile_info.json").readText())
    }

    @Test
    fun aFailedDownloadIsRetriedSixTimes() {
        val screen = alicesPhotos()
        val images = grid(screen)
        val rows = rows(images)
        // A file that the site no longer has: its error page is not saved as the photo.
        images.images[1].fullUrl = images.images[1].fullUrl.replace("1002", "9999")
        rows.getChildAt(1).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.image_info_download_icon).performClick()
        runUntilIdle()
        // Failures are counted per id: six for 1002 here and six for 1001 below, with neither file
        // written.
        assertEquals(6, images.failedIds.count { it == 1002L })
        assertFalse(File(downloadFolder(), "1002.jpg").exists())

        // Row 0 is photo 1001; stopping the site after the viewer opens makes only the download
        // fail.
        rows.getChildAt(0).performClick()
        site.stop()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.image_info_download_icon).performClick()
        runUntilIdle()
        assertEquals(6, images.failedIds.count { it == 1001L })
        assertFalse(File(downloadFolder(), "1001.jpg").exists())
    }

    @Test
    fun aFailedSignInSaysSoAndUnreadableSettingsCloseTheScreen() {
        // The settings folder points at a missing path before any sign-in.
        System.setProperty("firestore.dir", File("missing-settings").absolutePath)
        val screen = open()
        // A null token fails sign-in but leaves the screen open with the login view.
        signIn(screen, idToken = null)
        assertEquals(screen.getString(R.string.sign_in_failed_try_again), ShadowToast.getTextOfLatestToast())
        assertTrue(screen.findViewById<View>(R.id.login_view).isShown)
        assertFalse(screen.isFinishing)

        // A valid sign-in then cannot read the settings, shows the generic error and finishes the
        // screen.
        signIn(screen)
        assertEquals(screen.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast())
        assertTrue(screen.isFinishing)
    }
}
