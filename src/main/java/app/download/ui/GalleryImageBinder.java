/*
 * Loads an image into the full-screen viewer with Picasso. For the image the user opened, the
 * thumbnail is requested first and the preview follows with no placeholder, so the view is not
 * reset to a placeholder. Any other image gets the preview with a loading drawable and an error
 * drawable.
 */
package app.download.ui;

import android.widget.ImageView;

import app.model.ImageInfo;

import com.squareup.picasso.RequestCreator;

import com.solrora.a500pxdownloader.R;
import com.stfalcon.imageviewer.loader.ImageLoader;

import kotlin.jvm.internal.Intrinsics;

public final class GalleryImageBinder implements ImageLoader<ImageInfo> {

    public final BaseImagesFragment fragment;

    @Override
    public void loadImage(ImageView view, ImageInfo item) {
        BaseImagesFragment fragment = this.fragment;
        // Equality, not identity, decides which image counts as the opened one.
        if (Intrinsics.areEqual(fragment.currentImage, item)) {
            RequestCreator thumbRequest = fragment.getPicasso().load(item.thumbUrl);
            thumbRequest.into(view, null);
            RequestCreator previewRequest = fragment.getPicasso().load(item.previewUrl);
            previewRequest.noPlaceholder();
            previewRequest.into(view, null);
        } else {
            RequestCreator previewRequest = fragment.getPicasso().load(item.previewUrl);
            previewRequest.placeholder(R.drawable.ic_loading_with_padding);
            previewRequest.error(R.drawable.ic_internet_error_with_padding);
            previewRequest.into(view, null);
        }
    }

    public GalleryImageBinder(BaseImagesFragment fragment) {
        this.fragment = fragment;
    }
}
