/*
 * Shows or hides the most recent gallery once its lookup ends, and hides the loader spinner first
 * in both cases. On success the recent gallery card is made visible and filled with the gallery's
 * name and a formatted item count. Its view-all button and the card item then get click listeners
 * that hold this lambda and the gallery. On failure the card is hidden.
 */
package app.download.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.model.GalleryInfo;
import app.download.util.ViewUtils;

import com.google.android.material.button.MaterialButton;
import com.solrora.a500pxdownloader.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class GalleryRecentLambda extends Lambda<Unit> implements Function2<Boolean, GalleryInfo, Unit> {

    public final GalleryInputFragment galleryFragment;

    @Override
    public Unit invoke(Boolean loadCompleted, GalleryInfo gallery) {
        ProgressBar progressBar = (ProgressBar) galleryFragment.findCachedView(R.id.gallery_recent_loader);
        Intrinsics.checkExpressionValueIsNotNull(progressBar, "gallery_recent_loader");
        ViewUtils.hide(progressBar);
        if (loadCompleted) {
            TextView textView;
            // A successful load must carry a gallery; a null one throws IllegalArgumentException
            // before any view is changed.
            if(gallery == null) throw new IllegalArgumentException("Required value was null.".toString());
            LinearLayout recentGalleryView = (LinearLayout) galleryFragment.findCachedView(R.id.recent_gallery_view);
            Intrinsics.checkExpressionValueIsNotNull(recentGalleryView, "recent_gallery_view");
            ViewUtils.show(recentGalleryView);
            // Each child view is found inside the card returned by the fragment's view lookup for
            // the same id.
            View nameParent = (LinearLayout) galleryFragment.findCachedView(R.id.recent_gallery_view);
            Intrinsics.checkExpressionValueIsNotNull(nameParent, "recent_gallery_view");
            textView = (TextView) nameParent.findViewById(R.id.gallery_name_text);
            Intrinsics.checkExpressionValueIsNotNull(textView, "recent_gallery_view.gallery_name_text");
            textView.setText(gallery.galleryName);
            View countParent = (LinearLayout) galleryFragment.findCachedView(R.id.recent_gallery_view);
            Intrinsics.checkExpressionValueIsNotNull(countParent, "recent_gallery_view");
            textView = (TextView) countParent.findViewById(R.id.gallery_item_count);
            Intrinsics.checkExpressionValueIsNotNull(textView, "recent_gallery_view.gallery_item_count");
            // The item count is passed as the only format argument to the generated_images_n
            // string resource.
            Object[] args = {gallery.itemsCount};
            textView.setText(galleryFragment.getResources().getString(R.string.generated_images_n, args));
            View buttonParent = (LinearLayout) galleryFragment.findCachedView(R.id.recent_gallery_view);
            Intrinsics.checkExpressionValueIsNotNull(buttonParent, "recent_gallery_view");
            MaterialButton materialButton = (MaterialButton) buttonParent.findViewById(R.id.view_all_gallery_button);
            materialButton.setOnClickListener(new GalleryOpenClickListener(this));
            View button = galleryFragment.findCachedView(R.id.gallery_recent_item);
            // The listener keeps this gallery, so clicks act on the one displayed here.
            button.setOnClickListener(new GalleryItemClickListener(this, gallery));
        } else {
            LinearLayout recentGalleryView = (LinearLayout) galleryFragment.findCachedView(R.id.recent_gallery_view);
            Intrinsics.checkExpressionValueIsNotNull(recentGalleryView, "recent_gallery_view");
            // On failure only the card is hidden; listeners set by an earlier success stay
            // attached.
            ViewUtils.hide(recentGalleryView);
        }
        return Unit.INSTANCE;
    }

    public GalleryRecentLambda(GalleryInputFragment galleryFragment) {
        super(2);
        this.galleryFragment = galleryFragment;
    }
}
