package app.download.ui;

import android.widget.ImageView;

import app.model.ImageInfo;

import com.solrora.a500pxdownloader.R;

/**
 * Binds images in the viewer: the current image gets its thumbnail and then its preview, others
 * get the preview with loading and error drawables.
 */
public final class GalleryImageBinder<T> implements b.g.a.d.a {

    public final BaseImagesFragment fragment;

    @Override
    public void a(ImageView view, Object o) {
        ImageInfo item = ((ImageInfo) o);
        BaseImagesFragment fragment = this.fragment;
        if (i.q.c.i_2.a(fragment.currentImage, item)) {
            b.f.b.x drawableTypeRequest = fragment.getImageLoader().d(item.thumbUrl);
            // The thumbnail is loaded first, so something shows while the larger preview loads.
            drawableTypeRequest.c(view, null);
            b.f.b.x drawableTypeRequest2 = fragment.getImageLoader().d(item.previewUrl);
            // The second request must have no placeholder, otherwise it throws; the thumbnail
            // already fills the view.
            if (drawableTypeRequest2.e != 0) {
                throw new IllegalStateException("Placeholder resource already set.");
            }
            drawableTypeRequest2.d_3 = false;
            b.f.b.x drawableTypeRequest3 = drawableTypeRequest2;
            drawableTypeRequest3.c(view, null);
        } else {
            b.f.b.x drawableTypeRequest4 = fragment.getImageLoader().d(item.previewUrl);
            drawableTypeRequest4.d(R.drawable.ic_loading_with_padding);
            drawableTypeRequest4.f = R.drawable.ic_internet_error_with_padding;
            drawableTypeRequest4.c(view, null);
        }
    }

    public GalleryImageBinder(BaseImagesFragment fragment) {
        this.fragment = fragment;
    }
}
