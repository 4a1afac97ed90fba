/*
 * Adapts a two-argument callback to a task success listener, passing true and the task's result
 * object through unchanged.
 */
package app.datastore;

import com.google.android.gms.tasks.OnSuccessListener;

import kotlin.jvm.functions.Function2;

public final class SuccessCallback<TResult> implements OnSuccessListener {
    public final Function2 callback;

    public SuccessCallback(Function2 callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object result) {
        this.callback.invoke(Boolean.TRUE, result);
    }
}
