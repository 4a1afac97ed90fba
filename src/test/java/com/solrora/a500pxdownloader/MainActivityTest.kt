/*
 * Robolectric tests that drive the main screen as a user would, then check what each action left
 * behind. The actions are typing a link and pressing download, launching the screen with a shared
 * link, or picking menu items. The checks cover toasts, the download folder, the stored download
 * counter and which screen was started. A fake photo site is started before each test and stopped
 * after it, and a test may stop it early to play a site that is down. Helpers idle the main looper
 * after each action so background work has landed before the assertions read it.
 */
package com.solrora.a500pxdownloader

import android.Manifest
import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceManager
import com.solrora.a500pxdownloader.AppStart.Companion.downloadFolder
import com.solrora.a500pxdownloader.AppStart.Companion.grantStorage
import com.solrora.a500pxdownloader.AppStart.Companion.launch
import com.solrora.a500pxdownloader.AppStart.Companion.launcherIntent
import com.solrora.a500pxdownloader.AppStart.Companion.runUntilIdle
import com.solrora.a500pxdownloader.AppStart.Companion.shareIntent
import com.solrora.a500pxdownloader.AppStart.Companion.startSite
import com.solrora.a500pxdownloader.ui.GalleryInfoActivity
import com.solrora.a500pxdownloader.ui.PopularActivity
import com.solrora.a500pxdownloader.ui.ProfileInfoActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import photosite.PhotoSite
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * The fake site that serves photo pages and files; setUp assigns a new one for each test.
     */
    private lateinit var site: PhotoSite

    @Before
    fun setUp() {
        site = startSite()
    }

    @After
    fun tearDown() = site.stop()

    /**
     * Puts the link in the url field, presses download, then runs until idle so the download, its
     * toast and the counter update have finished when the caller asserts.
     */
    private fun download(activity: MainActivity, link: String) {
        activity.findViewById<TextView>(R.id.url_ip_text).text = link
        activity.findViewById<View>(R.id.download_button).performClick()
        runUntilIdle()
    }

    /**
     * The persisted download counter, 0 when nothing has been written, so a failed download can be
     * shown not to raise it.
     */
    private fun count(activity: MainActivity) =
        PreferenceManager.getDefaultSharedPreferences(activity).getInt("500dlCount", 0)

    @Test
    fun firstStartWaitsForTheSettingsAndALaterStartShowsNoDialog() {
        // On the first start one dialog is shown and is already gone once the app is idle; the
        // stored settings version "9" and the logo file in filesDir are what that start leaves
        // behind.
        val first = launch(launcherIntent())
        runUntilIdle()
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("9", PreferenceManager.getDefaultSharedPreferences(first).getString("version", null))
        assertTrue(File(first.filesDir, "500PX_LOGO.png").exists())

        // Clearing the dialog record means a null latest dialog after the second launch shows that
        // start created none.
        ShadowDialog.reset()
        launch(launcherIntent())
        runUntilIdle()
        assertEquals(null, ShadowDialog.getLatestDialog())
    }

    @Test
    fun aFailedSettingsReadOffersARetry() {
        // Points the firestore.dir property at a folder the test expects to hold no settings, so
        // the read fails and the dialog shows the error text.
        System.setProperty("firestore.dir", File("missing-settings").absolutePath)
        val activity = launch(launcherIntent())
        runUntilIdle()
        val texts = AppStart.texts(ShadowDialog.getLatestDialog().window!!.decorView)
        assertTrue(texts.contains(activity.getString(R.string.something_went_wrong)))
    }

    @Test
    fun storagePromptAsksForThePermissionAndTheInfoPanelShowsTheCount() {
        val activity = launch(launcherIntent())
        // Without the storage grant the permission panel shows, and its button requests
        // WRITE_EXTERNAL_STORAGE as the first permission.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.permission_view).visibility)
        activity.findViewById<View>(R.id.permission_button).performClick()
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])

        grantStorage()
        // A launch after the grant hides the prompt and shows the info panel with a count of 0.
        val granted = launch(launcherIntent())
        assertEquals(View.GONE, granted.findViewById<View>(R.id.permission_view).visibility)
        assertEquals(View.VISIBLE, granted.findViewById<View>(R.id.info_view).visibility)
        assertEquals("0", granted.findViewById<TextView>(R.id.download_count).text.toString())
    }

    @Test
    fun aTypedPhotoLinkIsSavedAndCounted() {
        grantStorage()
        val activity = launch(launcherIntent())
        runUntilIdle()
        // Photo id 1001 is saved as 1001.jpg, and the count moves from 0 to 1 both on screen and
        // in preferences.
        download(activity, "https://example.com/photo/1001/morning-lake")

        assertTrue(File(downloadFolder(), "1001.jpg").length() > 0)
        assertEquals(activity.getString(R.string.downloaded_to_500px_folder), ShadowToast.getTextOfLatestToast())
        assertEquals("1", activity.findViewById<TextView>(R.id.download_count).text.toString())
        assertEquals(1, count(activity))
    }

    @Test
    fun aSharedPhotoLinkIsSaved() {
        grantStorage()
        // The share intent carries the link, so the download runs from the launch alone, with no
        // typing or clicking.
        launch(shareIntent("https://example.com/photo/1002/city"))
        runUntilIdle()
        assertTrue(File(downloadFolder(), "1002.jpg").exists())
    }

    @Test
    fun badLinksUnknownPhotosAndADownSiteEachSaySo() {
        grantStorage()
        val activity = launch(launcherIntent())
        runUntilIdle()

        // Three failures in turn, each checked against the latest toast: a non-photo path, the
        // unknown photo id 9999, then a stopped site. The counter still reads 0 after all three.
        download(activity, "https://example.com/people/1001")
        assertEquals(activity.getString(R.string.invalid_url_provided), ShadowToast.getTextOfLatestToast())

        download(activity, "https://example.com/photo/9999/none")
        assertEquals(activity.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast())

        site.stop()
        download(activity, "https://example.com/photo/1001/morning-lake")
        assertEquals(activity.getString(R.string.check_your_internet_connection), ShadowToast.getTextOfLatestToast())
        assertEquals(0, count(activity))
    }

    @Test
    fun linksAndTheMenuOpenTheOtherScreens() {
        grantStorage()
        val activity = launch(launcherIntent())
        runUntilIdle()
        // The host part that UrlValidator looks for in gallery and profile links
        val web = "https://500px.com"

        // Links on the 500px host are not downloaded here: a galleries path starts the gallery
        // screen with a galleryUrl extra, and a bare user path starts the profile screen with a
        // profileUrl extra.
        download(activity, "$web/alice/galleries/travel")
        // nextStartedActivity takes the intent off the queue, so each check sees only what the
        // step just before it started.
        val gallery = shadowOf(activity).nextStartedActivity
        assertEquals(GalleryInfoActivity::class.java.name, gallery.component!!.className)
        assertEquals("$web/alice/galleries/travel", gallery.getStringExtra("galleryUrl"))

        download(activity, "$web/alice")
        val profile = shadowOf(activity).nextStartedActivity
        assertEquals(ProfileInfoActivity::class.java.name, profile.component!!.className)
        assertEquals("$web/alice", profile.getStringExtra("profileUrl"))

        // Each of the three menu items should start its own screen.
        val menu = mapOf(R.id.gallery_download to GalleryInfoActivity::class.java,
            R.id.profile_download to ProfileInfoActivity::class.java, R.id.browse_popular to PopularActivity::class.java)
        for ((item, screen) in menu) {
            shadowOf(activity).clickMenuItem(item)
            assertEquals(screen.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
    }
}
