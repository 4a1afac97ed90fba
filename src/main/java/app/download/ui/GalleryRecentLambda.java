package app.download.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.model.GalleryInfo;
import app.download.util.CoroutineUtils;

import com.google.android.material.button.MaterialButton;
import com.solrora.a500pxdownloader.R;

/**
 * Fills the recent-gallery card with its name, item count and click targets, or hides it when the
 * lookup failed.
 */
public final class GalleryRecentLambda extends i.q.c.j_2 implements i.q.b.p<Boolean, GalleryInfo, i.k_2> {

    public final GalleryInputFragment galleryFragment;

    @Override
    public Object e(Object o, Object o2) {
        boolean loadCompleted = ((Boolean) o);
        GalleryInfo gallery = ((GalleryInfo) o2);
        ProgressBar progressBar = (ProgressBar) galleryFragment.findCachedViewById(R.id.gallery_recent_loader);
        i.q.c.i_2.b(progressBar, "gallery_recent_loader");
        // Hidden first so the loader goes away on both paths.
        CoroutineUtils.hide(progressBar);
        if (loadCompleted) {
            TextView textView;
            // A successful load without a gallery is treated as an error.
            if(gallery == null) throw new IllegalArgumentException("Required value was null.".toString());
            LinearLayout recent_gallery_view = (LinearLayout) galleryFragment.findCachedViewById(R.id.recent_gallery_view);
            i.q.c.i_2.b(recent_gallery_view, "recent_gallery_view");
            CoroutineUtils.show(recent_gallery_view);
            View nameParent = (LinearLayout) galleryFragment.findCachedViewById(R.id.recent_gallery_view);
            i.q.c.i_2.b(nameParent, "recent_gallery_view");
            textView = (TextView) nameParent.findViewById(R.id.gallery_name_text);
            i.q.c.i_2.b(textView, "recent_gallery_view.gallery_name_text");
            textView.setText(gallery.galleryName);
            View countParent = (LinearLayout) galleryFragment.findCachedViewById(R.id.recent_gallery_view);
            i.q.c.i_2.b(countParent, "recent_gallery_view");
            textView = (TextView) countParent.findViewById(R.id.gallery_item_count);
            i.q.c.i_2.b(textView, "recent_gallery_view.gallery_item_count");
            Fragment recent_gallery = galleryFragment;
            Object[] args = {gallery.itemsCount};
            // The count fills the generated_images_n format argument, so an itemsCount of 12 is
            // passed in as 12.
            textView.setText(recent_gallery.v().getString(R.string.generated_images_n, args));
            View buttonParent = (LinearLayout) galleryFragment.findCachedViewById(R.id.recent_gallery_view);
            i.q.c.i_2.b(buttonParent, "recent_gallery_view");
            MaterialButton materialButton = (MaterialButton) buttonParent.findViewById(R.id.view_all_gallery_button);
            materialButton.setOnClickListener(new GalleryOpenClickListener(this));
            View button = galleryFragment.findCachedViewById(R.id.gallery_recent_item);
            button.setOnClickListener(new GalleryItemClickListener(this, gallery));
        } else {
            // Failure hides the card so nothing stale stays on screen.
            LinearLayout recent_gallery_view = (LinearLayout) galleryFragment.findCachedViewById(R.id.recent_gallery_view);
            i.q.c.i_2.b(recent_gallery_view, "recent_gallery_view");
            CoroutineUtils.hide(recent_gallery_view);
        }
        return i.k_2.a;
    }

    public GalleryRecentLambda(GalleryInputFragment galleryFragment) {
        super(2);
        this.galleryFragment = galleryFragment;
    }
}
