package app.download.ui;

import android.widget.ImageView;

import app.model.ImageInfo;

import com.squareup.picasso.RequestCreator;

import com.solrora.a500pxdownloader.R;
import com.stfalcon.imageviewer.loader.ImageLoader;

import kotlin.jvm.internal.Intrinsics;

/**
 * Binds images in the viewer: the current image gets its thumbnail and then its preview, others
 * get the preview with loading and error drawables.
 */
public final class GalleryImageBinder implements ImageLoader<ImageInfo> {

    public final BaseImagesFragment fragment;

    @Override
    public void loadImage(ImageView view, ImageInfo o) {
        ImageInfo item = ((ImageInfo) o);
        BaseImagesFragment fragment = this.fragment;
        if (Intrinsics.areEqual(fragment.currentImage, item)) {
            RequestCreator drawableTypeRequest = fragment.getPicasso().load(item.thumbUrl);
            // The thumbnail is loaded first, so something shows while the larger preview loads.
            drawableTypeRequest.into(view, null);
            RequestCreator drawableTypeRequest2 = fragment.getPicasso().load(item.previewUrl);
            // The second request must have no placeholder, otherwise it throws; the thumbnail
            // already fills the view.
            drawableTypeRequest2.noPlaceholder();
            RequestCreator drawableTypeRequest3 = drawableTypeRequest2;
            drawableTypeRequest3.into(view, null);
        } else {
            RequestCreator drawableTypeRequest4 = fragment.getPicasso().load(item.previewUrl);
            drawableTypeRequest4.placeholder(R.drawable.ic_loading_with_padding);
            drawableTypeRequest4.error(R.drawable.ic_internet_error_with_padding);
            drawableTypeRequest4.into(view, null);
        }
    }

    public GalleryImageBinder(BaseImagesFragment fragment) {
        this.fragment = fragment;
    }
}
