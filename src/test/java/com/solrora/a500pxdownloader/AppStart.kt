package com.solrora.a500pxdownloader

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.datastore.DataStore
import app.download.ImageDownloader
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.provider.FirebaseInitProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import photosite.PhotoSite
import java.io.File
import java.time.Duration
import java.util.Collections
import java.nio.file.Files

/**
 * A screen test: each test runs against a new photo site stand-in, with storage granted. An
 * exception that ends a background thread, which would crash the app on Android, fails the test.
 */
abstract class ScreenTest {

    protected lateinit var site: PhotoSite
    private val crashes = Collections.synchronizedList(mutableListOf<Throwable>())

    @Before
    fun setUp() {
        site = AppStart.startSite()
        AppStart.grantStorage()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
    }

    @After
    fun tearDown() {
        site.stop()
        Thread.setDefaultUncaughtExceptionHandler(null)
        assertEquals(listOf<Throwable>(), crashes.toList())
    }
}

/**
 * The app's start, doing its host's part: brings the photo site stand-in up, points the Firestore
 * stand-in at its "api/9" document, launches MainActivity as the launcher does (or, given
 * -Dlink=..., shares that link to it as another app would), runs it until idle and prints what
 * the screen shows and the files saved.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        val site = startSite()
        grantStorage()
        val link = System.getProperty("link")
        val activity = launch(if (link.isNullOrEmpty()) launcherIntent() else shareIntent(link))
        runUntilIdle()
        println(report(activity))
        site.stop()
    }

    companion object {
        /** Starts the site stand-in and points the app's data store at it, as on a new install. */
        fun startSite(): PhotoSite {
            val site = PhotoSite.start(Integer.getInteger("photosite.port", 0))
            val dir = Files.createTempDirectory("firestore").toFile()
            site.writeApiDocument(dir)
            System.setProperty("firestore.dir", dir.path)
            // Statics outlive an app run in this JVM; a new install has not read the settings.
            DataStore.initialized = false
            FirebaseAuth.getInstance().signOut()
            return site
        }

        fun grantStorage() = shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)

        fun launcherIntent(): Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)

        fun shareIntent(link: String): Intent =
            Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link)

        fun launch(intent: Intent): MainActivity {
            // Android starts the manifest's providers with the app; Robolectric leaves that to us.
            Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.solrora.a500pxdownloader.firebaseinitprovider")
            return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        }

        /** The controller of the screen that [follow] built last, for steps such as a pause. */
        var lastScreen: ActivityController<out Activity>? = null

        /** Builds the screen that [from] asked to start, as Android would. */
        fun <T : Activity> follow(from: Activity, screen: Class<T>): T {
            val intent = shadowOf(from).nextStartedActivity
            assertEquals(screen.name, intent.component!!.className)
            return Robolectric.buildActivity(screen, intent).setup().also { lastScreen = it }.get()
        }

        /** Starts the main screen, then opens [screen] from its menu [item], or for a typed [link]. */
        fun <T : Activity> openFromMain(screen: Class<T>, item: Int, link: String? = null): T {
            val main = launch(launcherIntent())
            runUntilIdle()
            if (link == null) {
                shadowOf(main).clickMenuItem(item)
            } else {
                main.findViewById<TextView>(R.id.url_ip_text).text = link
                main.findViewById<View>(R.id.download_button).performClick()
            }
            return follow(main, screen)
        }

        /** Taps the login view's sign-in button and answers as Google sign-in would. */
        fun signIn(screen: Activity, idToken: String? = "id-token") {
            screen.findViewById<ViewGroup>(R.id.login_view).getChildAt(0).performClick()
            answerSignIn(screen, idToken)
            runUntilIdle()
        }

        /** Lets Picasso's results in: its dispatcher holds them for 200 ms of the looper clock. */
        fun deliverImages() {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
            runUntilIdle()
        }

        /** The image viewer's pager inside [view]. */
        fun pager(view: View): ViewPager? = view as? ViewPager
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { pager(group.getChildAt(it)) } }

        /** Answers the sign-in screen that [activity] opened, as Google sign-in would. */
        fun answerSignIn(activity: Activity, idToken: String? = "id-token") {
            val request = shadowOf(activity).nextStartedActivityForResult
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("idToken", idToken))
        }

        /** Runs the main looper until no request is running and nothing new is posted for a while. */
        fun runUntilIdle(maxMillis: Long = 20000) {
            val end = System.currentTimeMillis() + maxMillis
            var quiet = 0
            while (quiet < 10 && System.currentTimeMillis() < end) {
                val looper = shadowOf(Looper.getMainLooper())
                val busy = !looper.isIdle || ImageDownloader.client.dispatcher.runningCallsCount() > 0
                looper.idle()
                quiet = if (busy) 0 else quiet + 1
                Thread.sleep(30)
            }
        }

        /** The folder that ImageDownloader.saveImage writes to. */
        fun downloadFolder() = File(Environment.getExternalStorageDirectory(), "500pxDownloader")

        fun texts(view: View): List<String> = when {
            !view.isShown -> emptyList()
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            view is TextView && view.text.isNotEmpty() -> listOf(view.text.toString())
            else -> emptyList()
        }

        fun report(activity: Activity): String {
            val lines = mutableListOf("screen: " + activity.javaClass.simpleName)
            texts(activity.window.decorView).forEach { lines.add("  text: $it") }
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { dialog ->
                lines.add("dialog: " + texts(dialog.window!!.decorView).joinToString(" | "))
            }
            ShadowToast.getTextOfLatestToast()?.let { lines.add("toast: $it") }
            shadowOf(activity).nextStartedActivity?.let { lines.add("opened: " + it.component?.className + " " + it.extras?.keySet()?.associateWith { k -> it.extras?.get(k) }) }
            downloadFolder().walk().filter { it.isFile }.forEach { lines.add("saved: ${it.path} (${it.length()} bytes)") }
            return lines.joinToString("\n")
        }
    }
}
