/*
 * Drives a gallery download from the screen to the saved files. A link typed on the main screen
 * opens the gallery, the grid header's button opens GalleryDownloadDialog, and a folder name plus
 * the dialog's button ask for GalleryDownloadService. Robolectric only records that request, so
 * runService builds the service from it and keeps the main looper running until the download ends.
 * Each test then reads the names of the files under Gallery/trip as photo ids, or checks that a
 * refused name never asked for the service.
 */
package com.solrora.a500pxdownloader

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceManager
import app.download.ui.GalleryDownloadDialog
import app.download.ui.GalleryImagesFragment
import com.google.android.material.textfield.TextInputLayout
import com.solrora.a500pxdownloader.AppStart.Companion.openFromMain
import com.solrora.a500pxdownloader.AppStart.Companion.signIn
import com.solrora.a500pxdownloader.AppStart.Companion.downloadFolder
import com.solrora.a500pxdownloader.AppStart.Companion.runUntilIdle
import com.solrora.a500pxdownloader.service.GalleryDownloadService
import com.solrora.a500pxdownloader.ui.GalleryInfoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GalleryDownloadTest : ScreenTest() {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The service writes into Gallery/<name> under the download folder, and the tests that
     * download name it trip.
     */
    private val folder get() = File(downloadFolder(), "Gallery/trip")

    // Mountain Trip's photos without the one tagged nsfw (1012), as the preference leaves it off
    private val tripIds = (1001L..1009L) + listOf(1013L, 1014L)

    /** The download dialog of a gallery opened from a link typed on the main screen. */
    private fun openDialog(): GalleryDownloadDialog {
        // A link is given, so openFromMain ignores the menu item: it types the link on the main
        // screen and taps download instead.
        val screen = openFromMain(GalleryInfoActivity::class.java, R.id.gallery_download, "https://500px.com/g/mtn7f3a")
        runUntilIdle()
        // ScreenTest signs out before each test, so the first call signs in; the second call in
        // the existing-files test finds the user already signed in.
        if (screen.findViewById<View>(R.id.login_view).isShown) signIn(screen)
        // Once the gallery has loaded, its grid is the newest fragment, and the grid's header
        // holds the download button.
        val grid = screen.supportFragmentManager.fragments.last() as GalleryImagesFragment
        grid.headerView!!.findViewById<View>(R.id.download_gallery_button).performClick()
        runUntilIdle()
        // The dialog is added on top of the grid, so it is now the last fragment.
        return screen.supportFragmentManager.fragments.last() as GalleryDownloadDialog
    }

    /**
     * Either asks for the service, shows the question about existing files or sets an error on the
     * name field, depending on the name and the folder; each caller checks the outcome it expects.
     */
    private fun start(dialog: GalleryDownloadDialog, folderName: String) {
        (dialog.findCachedView(R.id.download_path) as TextView).text = folderName
        dialog.findCachedView(R.id.gallery_download_button)!!.performClick()
        runUntilIdle()
    }

    /** Starts the service that the app asked for, as Android would, and lets it finish. */
    private fun runService() {
        // The last service start that the app asked for; it is null if none was asked for.
        val intent = shadowOf(app).nextStartedService
        // startCommand runs onStartCommand, which reads the companion's savedState set by the
        // dialog rather than this intent, and refuses to start while isRunning is true.
        Robolectric.buildService(GalleryDownloadService::class.java, intent).create().startCommand(0, 1)
        val end = System.currentTimeMillis() + 20000
        // The download runs on an IO coroutine and clears isRunning only from the main looper, so
        // the looper has to keep running; the 20 s bound keeps a stuck download from hanging the
        // test.
        while (GalleryDownloadService.isRunning && System.currentTimeMillis() < end) runUntilIdle()
        // Fails when the bound ran out before the download finished.
        assertFalse(GalleryDownloadService.isRunning)
    }

    /**
     * Files are named <imageId>.jpg, so the ids are sorted to compare them with the ascending
     * tripIds whatever order the folder lists them in.
     */
    private fun saved() = folder.listFiles()!!.map { it.name.substringBefore('.').toLong() }.sorted()

    @Test
    fun theWholeGalleryIsSavedFromTheDialogThroughTheService() {
        val dialog = openDialog()
        assertEquals("Mountain Trip", (dialog.findCachedView(R.id.gallery_name) as TextView).text.toString())
        // The folder field starts out filled from the gallery's name; only its letter case is left
        // unchecked.
        assertEquals("mountain trip", (dialog.findCachedView(R.id.download_path) as TextView).text.toString().lowercase())

        start(dialog, "trip")
        runService()

        assertEquals(tripIds, saved())
        // The chosen folder name is also kept in the default preferences, under gallery_201.
        assertEquals("trip", PreferenceManager.getDefaultSharedPreferences(app).getString("gallery_201", null))
        // The dialog stays open throughout, so the service's last progress update, 100%, reaches
        // its text.
        assertEquals("100%", (dialog.findCachedView(R.id.gallery_download_progress_text) as TextView).text.toString())
    }

    @Test
    fun existingFilesAreSkippedOrOverwrittenAsChosen() {
        folder.mkdirs()
        // A file already named after photo 1001 and holding old makes the dialog ask before it
        // starts.
        val old = File(folder, "1001.jpg").apply { writeText("old") }
        // Positive runs first, while the old file is still there to keep; negative then downloads
        // it again, and the set of saved ids must be the same both times.
        for (button in listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE)) {
            start(openDialog(), "trip")
            // The question about the files already in the folder, shown in place of an immediate
            // start.
            val question = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
            question.getButton(button).performClick()
            runUntilIdle()
            // Either answer only asks for the service, so the download happens here.
            runService()
            assertEquals(tripIds, saved())
            // Skip (the positive button) keeps the old file; overwrite replaces it.
            assertEquals(button == DialogInterface.BUTTON_POSITIVE, old.readText() == "old")
        }
    }

    @Test
    fun anEmptyNameOrOneWithASlashIsRefused() {
        val dialog = openDialog()
        // Each name is tried on the same dialog, since a refused name leaves it open.
        for (name in listOf("", "a/b", "a\\b")) {
            start(dialog, name)
            val field = dialog.findCachedView(R.id.download_path_parent_view) as TextInputLayout
            // A refused name shows as the error of the field's TextInputLayout.
            assertEquals(dialog.getString(R.string.invalid_input), field.error)
            // No service start was recorded, so the refused name never reached the download.
            assertNull(shadowOf(app).nextStartedService)
        }
    }
}
