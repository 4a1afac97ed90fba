/*
 * Adapts a two-argument callback to a task failure listener: any failure calls it with false and
 * null, dropping the exception itself.
 */
package app.datastore;

import com.google.android.gms.tasks.OnFailureListener;

import kotlin.jvm.functions.Function2;

public final class FailureCallback implements OnFailureListener {
    public final Function2 callback;

    public FailureCallback(Function2 callback) {
        this.callback = callback;
    }

    @Override
    public final void onFailure(Exception it) {
        this.callback.invoke(Boolean.FALSE, null);
    }
}
