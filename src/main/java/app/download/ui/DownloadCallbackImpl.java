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

/**
 * Per-image download callback; every method returns at once when the fragment is no longer active.
 */
public final class DownloadCallbackImpl implements DownloadListener {

    public final BaseImagesFragment fragment;

    public final ImageInfo item;

    @Override
    public void onSuccess() {
        BaseImagesFragment fragment = this.fragment;
        boolean z;
        z = fragment.active;
        if (!z) {
            return;
        }
        // Recorded at once; the preference counter and the UI work are posted to the handler.
        fragment.downloadedIds.add(Long.valueOf(item.imageId));
        BaseImagesFragment fragment2 = this.fragment;
        fragment2.downloadingIds.remove(item.imageId);
        fragment2.handler.post(new Runnable() {
            @Override
            public final void run() {
                ImageInfo imageItem;
                int index;
                StfalconImageViewer imageViewer;
                try {
                    Context context = fragment.requireContext();
                    Intrinsics.checkExpressionValueIsNotNull(context, "requireContext()");
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                    // The counter starts at 0 when the key is missing and rises by one for each
                    // successful download.
                    int count = preferences.getInt("500dlCount", 0);
                    ++count;
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("500dlCount", count).apply();
                    ImageAnalytics analytics = ImageAnalytics.INSTANCE;
                    long imageId = item.imageId;
                    ImageAnalytics.logImageDownload(String.valueOf(imageId));
                    fragment.trackDownload(item.imageId);
                    index = fragment.images.indexOf(item);
                    imageViewer = fragment.imageViewer;
                    if (imageViewer != null) {
                        // Details refresh only when the downloaded image is the one now shown in
                        // the viewer.
                        if (index == imageViewer.currentPosition()) {
                            imageItem = item;
                            fragment.showImageInfo(imageItem, false);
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
        boolean z;
        int validDownload;
        ImageInfo imageItem;
        z = fragment.active;
        if (!z) {
            return;
        }
        // Every failure is appended, so the list holds one entry per failed attempt.
        fragment.failedIds.add(Long.valueOf(item.imageId));
        List c0 = fragment.failedIds;
        validDownload = 0;
        boolean z2 = c0 instanceof Collection;
        if ((!z2 || !c0.isEmpty())) {
            for (Iterator it = c0.iterator(); it.hasNext(); ) {
                if ((((Number) it.next()).longValue() == item.imageId)) {
                    ++validDownload;
                    // Guards the count against wrapping past Integer.MAX_VALUE.
                    if (validDownload < 0) {
                        throw new ArithmeticException("Count overflow has happened.");
                    }
                }
            }
        }
        // Retries while fewer than six failures are recorded for this image: after the 6th failure
        // no more retries run.
        if ((validDownload < 6)) {
            BaseImagesFragment baseImagesFragment = this.fragment;
            imageItem = item;
            baseImagesFragment.downloadImage(imageItem);
        }
    }

    @Override
    public void onFailure() {
        // Failures share the retry limit with network errors.
        onNetworkError();
    }

    public DownloadCallbackImpl(BaseImagesFragment fragment, ImageInfo item) {
        this.fragment = fragment;
        this.item = item;
    }
}
