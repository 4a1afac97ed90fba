/*
 * Handles the result of one popular-image download for its fragment. A success moves the id from
 * downloadingIds to downloadedIds. It then posts work to the fragment's handler that raises the
 * stored download count, logs two analytics events and refreshes the shown info when the viewer is
 * on this image. Network errors and failures are handled alike: each is recorded in failedIds, and
 * the download is retried until that image has failed six times.
 */
package app.download.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

import app.download.DownloadListener;
import app.analytics.ImageAnalytics;
import app.model.ImageInfo;

import com.stfalcon.imageviewer.StfalconImageViewer;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class PopularDownloadListener implements DownloadListener {

    public final PopularImagesFragment fragment;

    public final ImageInfo item;

    @Override
    public void onSuccess() {
        // Results that arrive while the fragment is inactive are dropped, so no lists or views are
        // touched.
        if (!fragment.isActive) return;
        fragment.downloadedIds.add(item.imageId);
        fragment.downloadingIds.remove(item.imageId);

        Runnable loadImageInfo = new Runnable() {

            @Override
            public final void run() {
                try {
                    Context context = fragment.requireContext();
                    Intrinsics.checkExpressionValueIsNotNull(context, "requireContext()");
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                    int downloadCount  = preferences.getInt("500dlCount", 0) + 1;
                    preferences.edit().putInt("500dlCount", downloadCount).apply();

                    ImageAnalytics.logImageDownload(String.valueOf(item.imageId));
                    String imageId = String.valueOf(item.imageId);
                    if (imageId != null) {
                        try {
                            Bundle bundle = new Bundle();
                            // The id text is parsed back into a long for the bundle's value entry;
                            // a parse error only skips this event.
                            bundle.putLong("value", Long.parseLong(imageId));
                            ImageAnalytics.analytics.logEvent("popular_image_download", bundle);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        int index = fragment.images.indexOf(item);
                        StfalconImageViewer viewer = fragment.imageViewer;
                        // The info is rebound only when the viewer is open and showing this item's
                        // index; indexOf gives -1 for an item that is no longer in images.
                        if (viewer != null && index == viewer.currentPosition()) {
                            fragment.bindImageInfo(item, false);
                            return;
                        }

                        return;
                    } else {
                        Intrinsics.checkNotNullParameter(imageId, "imageId");
                        throw null;
                    }
                } catch (Exception e) {
                    // requireContext throws once the fragment is detached; that error and any
                    // other are printed, and the posted work ends.
                    e.printStackTrace();
                }
            }
        };

        fragment.handler.post(loadImageInfo);
    }

    @Override
    public void onNetworkError() {
        if (!fragment.isActive) return;
        fragment.failedIds.add(item.imageId);

        // count how often this image has failed so far
        List<Long> failedIds = fragment.failedIds;
        int failures = 0;
        if (!failedIds.isEmpty()) {
            for (Long id : failedIds) {
                if (id.longValue() == item.imageId && ++failures < 0) {
                    throw new ArithmeticException("Count overflow has happened.");
                }
            }
        }

        // Each failure adds the id once more, so the count includes the current failure: failures
        // 1 to 5 retry and the sixth stops, which gives at most six attempts for an id that fails
        // from the start.
        if (failures < 6) {
            fragment.startDownload(item);
        }
    }

    @Override
    public void onFailure() {
        onNetworkError();
    }

    public PopularDownloadListener(PopularImagesFragment fragment, ImageInfo item) {
        this.fragment = fragment;
        this.item = item;
    }
}
