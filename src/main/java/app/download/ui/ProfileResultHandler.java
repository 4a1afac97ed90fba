package app.download.ui;

import android.widget.Toast;

import com.solrora.a500pxdownloader.R;
import com.solrora.a500pxdownloader.ui.ProfileInfoActivity;

import i.k_2;
import i.q.b.l;
import i.q.c.i_2;
import i.q.c.j_2;

/**
 * Same handling as the popular screen: on success it runs the pending request, and on failure it
 * shows an error and closes the screen.
 */
public final class ProfileResultHandler extends j_2 implements l<Boolean, k_2> {
    public final ProfileInfoActivity activity;

    @Override
    public Object j(Object value) {
        if ((Boolean) value) {
            // The flag is set before load so that the request is actually run and not deferred
            // again.
            this.activity.initialized = true;
            activity.load(this.activity.pendingRequest);
        } else {
            ProfileInfoActivity activity = this.activity;
            String message = activity.getString(R.string.something_went_wrong);
            i_2.b(message, "getString(R.string.something_went_wrong)");
            Toast
                    .makeText(
                            activity,
                            message,
                            Toast.LENGTH_LONG
                    )
                    .show();

            this.activity.finish();
        }

        return k_2.a;
    }

    public ProfileResultHandler(ProfileInfoActivity activity) {
        super(1);
        this.activity = activity;
    }
}
