/*
 * Stores the review info on the activity when the request task succeeds.
 */
package app.download.ui;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.solrora.a500pxdownloader.ui.GalleryInfoActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ReviewInfoListener implements OnCompleteListener<ReviewInfo> {

    public final GalleryInfoActivity activity;

    @Override
    public final void onComplete(Task<ReviewInfo> task) {
        if (task == null) {
            Intrinsics.checkNotNullParameter(task, "task");
            throw null;
        }
        // A failed task leaves the activity's reviewInfo unchanged, so it keeps a value from an
        // earlier success, or none.
        if (task.isSuccessful()) {
            activity.reviewInfo = task.getResult();
        }
    }

    public ReviewInfoListener(GalleryInfoActivity activity) {
        this.activity = activity;
    }
}
