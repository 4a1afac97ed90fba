/*
 * Callback for a boolean result on ProfileInfoActivity. True records that the user is known and
 * passes currentUser on to handleUser, while false shows a generic error toast and closes the
 * activity. It returns Unit in both cases, as the Function1 contract requires.
 */
package app.download.ui;

import android.widget.Toast;

import com.solrora.a500pxdownloader.R;
import com.solrora.a500pxdownloader.ui.ProfileInfoActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ProfileResultHandler extends Lambda<Unit> implements Function1<Boolean, Unit> {
    public final ProfileInfoActivity activity;

    @Override
    public Unit invoke(Boolean value) {
        if (value) {
            // The flag is set before handleUser so that the request is actually run and not deferred
            // again.
            this.activity.userKnown = true;
            activity.handleUser(this.activity.currentUser);
        } else {
            String message = activity.getString(R.string.something_went_wrong);
            Intrinsics.checkExpressionValueIsNotNull(message, "getString(R.string.something_went_wrong)");
            Toast
                    .makeText(
                            activity,
                            message,
                            Toast.LENGTH_LONG
                    )
                    .show();

            // finish runs right after show, so the message stays visible while the activity
            // closes.
            this.activity.finish();
        }

        return Unit.INSTANCE;
    }

    public ProfileResultHandler(ProfileInfoActivity activity) {
        super(1);
        this.activity = activity;
    }
}
