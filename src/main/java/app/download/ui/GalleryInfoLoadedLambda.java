package app.download.ui;

import android.widget.Toast;

import com.solrora.a500pxdownloader.R;
import com.solrora.a500pxdownloader.ui.GalleryInfoActivity;

/**
 * Called once gallery info has loaded; on failure the activity cannot continue, so it closes.
 */
public final class GalleryInfoLoadedLambda extends i.q.c.j_2 implements i.q.b.l<Boolean, i.k_2> {

    public final GalleryInfoActivity activity;

    @Override
    public Object j(Object o) {
        boolean loaded = ((Boolean) o);
        if (loaded) {
            // Set before opening so the gallery sees the info as ready.
            activity.infoLoaded = true;
            activity.openGallery(activity.requestedGallery);
        } else {
            String msg = activity.getString(R.string.something_went_wrong);
            i.q.c.i_2.b(msg, "getString(R.string.something_went_wrong)");
            Toast.makeText(activity, msg, 1).show();
            activity.finish();
        }
        return i.k_2.a;
    }

    public GalleryInfoLoadedLambda(GalleryInfoActivity activity) {
        super(1);
        this.activity = activity;
    }
}
