/*
 * Handles the outcome of one image download for one fragment. On success it records the id as
 * downloaded, then on the fragment's handler it bumps a stored download counter, logs and tracks
 * the download, and refreshes the viewer's info panel. Both kinds of failure record the failure
 * and retry until the id has failed six times.
 */
package app.download.ui;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import app.download.DownloadListener;
import app.analytics.ImageAnalytics;
import app.model.ImageInfo;

import com.stfalcon.imageviewer.StfalconImageViewer;

import kotlin.jvm.internal.Intrinsics;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class DownloadCallbackImpl implements DownloadListener {

    public final BaseImagesFragment fragment;

    public final ImageInfo item;

    @Override
    public void onSuccess() {
        BaseImagesFragment fragment = this.fragment;
        // Results that arrive after the fragment went inactive are dropped, so no state or UI is
        // touched.
        if (!fragment.active) {
            return;
        }
        fragment.downloadedIds.add(Long.valueOf(item.imageId));
        fragment.downloadingIds.remove(item.imageId);
        // The preference, logging and viewer work runs in a posted message, and any exception
        // there is printed and swallowed.
        fragment.handler.post(new Runnable() {
            @Override
            public final void run() {
                int index;
                StfalconImageViewer imageViewer;
                try {
                    Context context = fragment.requireContext();
                    Intrinsics.checkExpressionValueIsNotNull(context, "requireContext()");
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                    int count = preferences.getInt("500dlCount", 0);
                    ++count;
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("500dlCount", count).apply();
                    long imageId = item.imageId;
                    ImageAnalytics.logImageDownload(String.valueOf(imageId));
                    fragment.trackDownload(item.imageId);
                    index = fragment.images.indexOf(item);
                    imageViewer = fragment.imageViewer;
                    if (imageViewer != null) {
                        // Refreshes the info panel only when the viewer is showing this image.
                        if (index == imageViewer.currentPosition()) {
                            fragment.showImageInfo(item, false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onNetworkError() {
        int failures;
        if (!fragment.active) {
            return;
        }
        // Each failure appends the id, so the count below equals the number of failed attempts for
        // this image.
        fragment.failedIds.add(Long.valueOf(item.imageId));
        List failedIds = fragment.failedIds;
        failures = 0;
        boolean isCollection = failedIds instanceof Collection;
        if ((!isCollection || !failedIds.isEmpty())) {
            for (Iterator it = failedIds.iterator(); it.hasNext(); ) {
                if ((((Number) it.next()).longValue() == item.imageId)) {
                    ++failures;
                    if (failures < 0) {
                        throw new ArithmeticException("Count overflow has happened.");
                    }
                }
            }
        }
        // Retries while the count is below six: the fifth failure counts 5 and retries, the sixth
        // counts 6 and stops, so an image gets at most six attempts.
        if ((failures < 6)) {
            fragment.downloadImage(item);
        }
    }

    @Override
    public void onFailure() {
        // Every failure gets the same record-and-retry handling.
        onNetworkError();
    }

    public DownloadCallbackImpl(BaseImagesFragment fragment, ImageInfo item) {
        this.fragment = fragment;
        this.item = item;
    }
}
