package app.download.ui;

import com.google.android.play.core.review.ReviewInfo;
import com.solrora.a500pxdownloader.ui.GalleryInfoActivity;

/**
 * Stores the review info only when the request succeeded; a failed request leaves the stored value
 * as it was.
 */
public final class ReviewInfoListener<ResultT> implements b.e.a.c.a.h.a<ReviewInfo> {

    public final GalleryInfoActivity activity;

    @Override
    public final void a(b.e.a.c.a.h.r<ReviewInfo> task) {
        if (task == null) {
            i.q.c.i_2.e("task");
            throw null;
        }
        if (task.e()) {
            ReviewInfo reviewInfo = (ReviewInfo) task.d();
            activity.reviewInfo = reviewInfo;
        }
    }

    public ReviewInfoListener(GalleryInfoActivity activity) {
        this.activity = activity;
    }
}
