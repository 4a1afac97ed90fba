/*
 * Reports the outcome of a single-image download on MainActivity: each of the three outcomes shows
 * a toast and hides the status view on the UI thread. A success also raises the persistent
 * download counter in default shared preferences, shows the new count and logs the image id to
 * analytics. It can also start an in-app review once more than ten downloads are counted and
 * review info is present in the shared holder.
 */
package app.download;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.analytics.ImageAnalytics;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.solrora.a500pxdownloader.MainActivity;
import com.solrora.a500pxdownloader.R;

import androidx.preference.PreferenceManager;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class MainDownloadListener implements DownloadListener {

    public final MainActivity activity;

    public final String imageId;

    /**
     * Shared holder whose element stays null until review info is stored into it; while it is
     * null, no review flow is launched.
     */
    public final Ref.ObjectRef<ReviewInfo> holder;

    public final ReviewManager reviewManager;

    @Override
    public void onFailure() {
        // Download callbacks can arrive on a background thread, so toast and view changes are
        // posted to the UI thread.
        activity.runOnUiThread(new Runnable() {

            @Override
            public final void run() {
                activity.showMessage(R.string.something_went_wrong,
                        Toast.LENGTH_LONG);
                LinearLayout statusView = (LinearLayout) activity.findViewById(R.id.status_view);
                Intrinsics.checkExpressionValueIsNotNull(statusView, "status_view");
                statusView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onSuccess() {
        activity.runOnUiThread(new Runnable() {

            @Override
            public final void run() {
                activity.showMessage(R.string.downloaded_to_500px_folder,
                        Toast.LENGTH_LONG);
                LinearLayout statusView = (LinearLayout) activity.findViewById(R.id.status_view);
                Intrinsics.checkExpressionValueIsNotNull(statusView, "status_view");
                statusView.setVisibility(View.GONE);

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                // A missing key reads as 0, so the first success stores 1; a stored 10 becomes 11
                // and passes the review check below.
                int downloadCount = preferences.getInt("500dlCount", 0) + 1;
                // apply writes asynchronously, but the in-memory preferences already hold the new
                // value for the next read.
                preferences.edit().putInt("500dlCount", downloadCount).apply();

                TextView countView = (TextView) activity.findViewById(R.id.download_count);
                Intrinsics.checkExpressionValueIsNotNull(countView, "download_count");
                countView.setText(String.valueOf(downloadCount));

                ImageAnalytics.logImageDownload(imageId);

                // From the 11th counted download on, each success with review info loaded calls
                // launchReviewFlow again.
                if (downloadCount > 10) {
                    ReviewInfo reviewInfo = holder.element;
                    if (reviewInfo != null) {
                        reviewManager.launchReviewFlow(activity, reviewInfo);
                        return;
                    }
                }
            }
        });
    }

    @Override
    public void onNetworkError() {
        activity.runOnUiThread(new Runnable() {

            @Override
            public final void run() {
                activity.showMessage(R.string.check_your_internet_connection,
                        Toast.LENGTH_LONG);
                LinearLayout statusView = (LinearLayout) activity.findViewById(R.id.status_view);
                Intrinsics.checkExpressionValueIsNotNull(statusView, "status_view");
                statusView.setVisibility(View.GONE);
            }
        });
    }

    public MainDownloadListener(MainActivity activity, String imageId, Ref.ObjectRef<ReviewInfo> holder,
                                ReviewManager reviewManager) {
        this.activity = activity;
        this.imageId = imageId;
        this.holder = holder;
        this.reviewManager = reviewManager;
    }
}
