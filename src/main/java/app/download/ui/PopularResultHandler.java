package app.download.ui;

import android.widget.Toast;

import com.solrora.a500pxdownloader.R;
import com.solrora.a500pxdownloader.ui.PopularActivity;

import i.k_2;
import i.q.b.l;
import i.q.c.i_2;
import i.q.c.j_2;

/**
 * Result of initialization: on success it marks the activity ready and runs the request held back
 * until now; on failure it closes the screen.
 */
public final class PopularResultHandler extends j_2 implements l<Boolean, k_2> {
    public final PopularActivity activity;

    @Override
    public Object j(Object value) {
        if ((Boolean) value) {
            activity.initialized = true;
            // initialized is set before load so that the load is not held back again as pending.
            activity.load(activity.pendingRequest);
        } else {
            PopularActivity activity = this.activity;
            String message = activity.getString(R.string.something_went_wrong);
            i_2.b(message, "getString(R.string.something_went_wrong)");
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            this.activity.finish();
        }

        return k_2.a;
    }

    public PopularResultHandler(PopularActivity activity) {
        super(1);
        this.activity = activity;
    }
}
