package app.download.ui;

import android.widget.ImageView;

import app.model.ImageInfo;

import com.solrora.a500pxdownloader.R;

/**
 * The selected image shows its thumbnail at once and then loads the preview over it; other items
 * get loading and error placeholders.
 */
public final class GalleryImageLoader<T> implements b.g.a.d.a {

    public final PopularImagesFragment fragment;

    @Override
    public void a(ImageView imageView, Object model) {
        ImageInfo item = (ImageInfo) model;
        b.f.b.x imageRequest;
        if (i.q.c.i_2.a(fragment.selectedItem, item)) {
            PopularImagesFragment.getImageLoader(fragment).d(item.thumbUrl).c(imageView, null);
            imageRequest = PopularImagesFragment.getImageLoader(fragment).d(item.previewUrl);
            // A placeholder would hide the thumbnail already shown, so setting one on this request
            // is refused.
            if (imageRequest.e != 0) {
                throw new IllegalStateException("Placeholder resource already set.");
            }
            imageRequest.d_3 = false;
        } else {
            imageRequest = PopularImagesFragment.getImageLoader(fragment).d(item.previewUrl);
            imageRequest.d(R.drawable.ic_loading_with_padding);
            imageRequest.f = R.drawable.ic_internet_error_with_padding;
        }

        imageRequest.c(imageView, null);
    }

    public GalleryImageLoader(PopularImagesFragment fragment) {
        this.fragment = fragment;
    }
}
