/*
 * Completion listener for a review-info request: a successful task's result is stored in the
 * shared holder, while a failed task leaves the holder unchanged.
 */
package app.download;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class ReviewListener implements OnCompleteListener<ReviewInfo> {
    public final Ref.ObjectRef<ReviewInfo> owner;

    @Override
    public final void onComplete(Task<ReviewInfo> task) {
        // A null task makes checkNotNullParameter throw, so the throw null line is never reached.
        if (task == null) {
            Intrinsics.checkNotNullParameter(task, "task");
            throw null;
        } else if (task.isSuccessful()) {
            owner.element = task.getResult();
        }
    }

    public ReviewListener(Ref.ObjectRef<ReviewInfo> owner) {
        this.owner = owner;
    }
}
