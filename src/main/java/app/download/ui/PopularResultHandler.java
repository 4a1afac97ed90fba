/*
 * Callback for a boolean setup result of PopularActivity. True marks the session as present and
 * passes the activity's stored user to handleUser. False shows a generic error toast and closes
 * the activity.
 */
package app.download.ui;

import android.widget.Toast;

import com.solrora.a500pxdownloader.R;
import com.solrora.a500pxdownloader.ui.PopularActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class PopularResultHandler extends Lambda<Unit> implements Function1<Boolean, Unit> {
    public final PopularActivity activity;

    @Override
    public Unit invoke(Boolean value) {
        if (value) {
            activity.hasSession = true;
            // hasSession is set before handleUser so that the fragment is shown and initialization
            // is not started again.
            activity.handleUser(activity.user);
        } else {
            String message = activity.getString(R.string.something_went_wrong);
            Intrinsics.checkExpressionValueIsNotNull(message, "getString(R.string.something_went_wrong)");
            // The toast uses the activity as its context, and it stays on screen after finish
            // because toasts are not tied to the activity window.
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            this.activity.finish();
        }

        return Unit.INSTANCE;
    }

    public PopularResultHandler(PopularActivity activity) {
        super(1);
        this.activity = activity;
    }
}
