/*
 * Image viewer loader that shows each item's preview, using loading and error drawables for
 * ordinary items.
 */
package app.download.ui;

import android.widget.ImageView;

import app.model.ImageInfo;

import com.squareup.picasso.RequestCreator;

import com.solrora.a500pxdownloader.R;
import com.stfalcon.imageviewer.loader.ImageLoader;

import kotlin.jvm.internal.Intrinsics;

public final class GalleryImageLoader<T> implements ImageLoader<ImageInfo> {

    public final PopularImagesFragment fragment;

    @Override
    public void loadImage(ImageView imageView, ImageInfo item) {
        RequestCreator imageRequest;
        // For the fragment's current image, the thumbnail is requested first and the preview is
        // then loaded with noPlaceholder, so whatever the view already shows is not cleared while
        // the preview loads.
        if (Intrinsics.areEqual(fragment.currentImage, item)) {
            fragment.picasso.load(item.thumbUrl).into(imageView, null);
            imageRequest = fragment.picasso.load(item.previewUrl);
            imageRequest.noPlaceholder();
        } else {
            imageRequest = fragment.picasso.load(item.previewUrl);
            imageRequest.placeholder(R.drawable.ic_loading_with_padding);
            imageRequest.error(R.drawable.ic_internet_error_with_padding);
        }

        imageRequest.into(imageView, null);
    }

    public GalleryImageLoader(PopularImagesFragment fragment) {
        this.fragment = fragment;
    }
}
