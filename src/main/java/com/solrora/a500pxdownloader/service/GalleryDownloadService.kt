package com.solrora.a500pxdownloader.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.Environment
import android.os.IBinder
import androidx.core.app.NotificationCompat
import app.download.ImageDownloader
import app.download.ui.GalleryDownloadDialog
import app.functions.GalleryFunctions
import com.solrora.a500pxdownloader.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request
import java.io.File

/**
 * Downloads a whole gallery, page by page, into <download folder>/Gallery/<folder>/, as a
 * foreground service. GalleryDownloadDialog sets [savedState] before it starts the service.
 */
class GalleryDownloadService : Service() {

    /**
     * What to download: the folder under Gallery/, the gallery's access token, its item count,
     * whether nsfw photos are included, and whether the user asked for a background download.
     */
    data class DownloadState(
        val path: String,
        val galleryAt: String,
        val itemsCount: Int,
        val hasNsfw: Boolean,
        val provideBackgroundLoading: Boolean
    )

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val state = savedState
        // One download at a time, as the dialog's startDownload checks before it starts the service.
        if (isRunning || state == null) return START_NOT_STICKY
        isRunning = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager::class.java).createNotificationChannel(
                NotificationChannel(CHANNEL_ID, getString(R.string.gallery_download), NotificationManager.IMPORTANCE_LOW))
        }
        startForeground(NOTIFICATION_ID, notification(getString(R.string.gallery_download)))
        CoroutineScope(Dispatchers.IO).launch {
            val folder = File(Environment.getExternalStorageDirectory(), "500pxDownloader/Gallery/${state.path}")
            folder.mkdirs()
            var done = 0
            var page = 1
            while (true) {
                val images = GalleryFunctions.fetchImagesInfo(page++, state.galleryAt, state.hasNsfw)
                if (images.isEmpty()) break
                for (image in images) {
                    val file = File(folder, "${image.imageId}.jpg")
                    if (!(skipExisting && file.exists())) save(image.fullUrl ?: image.previewUrl, file)
                    done++
                    withContext(Dispatchers.Main) { showProgress(100 * done / maxOf(state.itemsCount, done)) }
                }
            }
            withContext(Dispatchers.Main) {
                // Photos left out as nsfw count in the gallery's total, so the end shows 100% itself.
                showProgress(100)
                isRunning = false
                stopForeground(true)
                stopSelf()
            }
        }
        return START_NOT_STICKY
    }

    /** A photo that cannot be fetched is left out, and the download goes on with the next. */
    private fun save(url: String, file: File) {
        try {
            ImageDownloader.client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                val body = response.body
                if (response.isSuccessful && body != null) file.outputStream().use { body.byteStream().copyTo(it) }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showProgress(percent: Int) {
        getSystemService(NotificationManager::class.java)
            .notify(NOTIFICATION_ID, notification("${getString(R.string.gallery_download)} $percent%"))
        dialog?.takeIf { it.isAdded }?.apply {
            progress = percent
            setProgressText("$percent%")
        }
    }

    private fun notification(text: String) = NotificationCompat.Builder(this, CHANNEL_ID)
        .setSmallIcon(R.drawable.ic_image_download).setContentTitle(text).setOnlyAlertOnce(true).build()

    companion object {
        private const val CHANNEL_ID = "gallery_download"
        private const val NOTIFICATION_ID = 1

        @JvmStatic
        var isRunning = false

        @JvmStatic
        var savedState: DownloadState? = null

        /** Whether photos whose files already exist in the folder are skipped, or overwritten. */
        @JvmStatic
        var skipExisting = true

        /** The dialog that started the download, shown the progress while it is open. */
        @JvmStatic
        var dialog: GalleryDownloadDialog? = null
    }
}
