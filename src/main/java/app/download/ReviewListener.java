package app.download;

import b.e.a.c.a.h.a;
import b.e.a.c.a.h.r;

import com.google.android.play.core.review.ReviewInfo;

import i.q.c.i_2;
import i.q.c.o;

/**
 * Stores the review info on the holder once the request succeeds; a failed task leaves the holder
 * unchanged.
 */
public final class ReviewListener<ResultT> implements a<ReviewInfo> {
    public final o owner;

    @Override
    public final void a(r<ReviewInfo> task) {
        if (task == null) {
            i_2.e("task");
            throw null;
        } else if (task.e()) {
            owner.f = (ReviewInfo) task.d();
        }
    }

    public ReviewListener(o owner) {
        this.owner = owner;
    }
}
