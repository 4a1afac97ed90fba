package com.solrora.a500pxdownloader.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * Downloads a whole gallery; GalleryDownloadDialog sets [savedState] before it starts the service.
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

    companion object {
        @JvmStatic
        var isRunning = false

        @JvmStatic
        var savedState: DownloadState? = null

        /** Whether photos whose files already exist in the folder are skipped, or overwritten. */
        @JvmStatic
        var skipExisting = true
    }
}
