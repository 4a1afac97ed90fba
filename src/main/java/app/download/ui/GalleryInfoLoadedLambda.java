package app.download.ui;

import android.widget.Toast;

import com.solrora.a500pxdownloader.R;
import com.solrora.a500pxdownloader.ui.GalleryInfoActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Called once the data store is ready; on failure the activity cannot continue, so it closes.
 */
public final class GalleryInfoLoadedLambda extends Lambda<Unit> implements Function1<Boolean, Unit> {

    public final GalleryInfoActivity activity;

    @Override
    public Unit invoke(Boolean loaded) {
        if (loaded) {
            // Set before handleUser so that it adds the input fragment instead of initializing
            // again.
            activity.hasSession = true;
            activity.handleUser(activity.user);
        } else {
            String msg = activity.getString(R.string.something_went_wrong);
            Intrinsics.checkExpressionValueIsNotNull(msg, "getString(R.string.something_went_wrong)");
            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
            activity.finish();
        }
        return Unit.INSTANCE;
    }

    public GalleryInfoLoadedLambda(GalleryInfoActivity activity) {
        super(1);
        this.activity = activity;
    }
}
