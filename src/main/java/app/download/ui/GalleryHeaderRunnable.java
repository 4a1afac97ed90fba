/*
 * Loads the item's preview image into the gallery header's cover view, scaled to fill it with
 * center cropping.
 */
package app.download.ui;

import android.widget.ImageView;

import app.model.ImageInfo;

import com.squareup.picasso.RequestCreator;

import com.solrora.a500pxdownloader.R;

public final class GalleryHeaderRunnable implements Runnable {

    public final GalleryImagesFragment fragment;

    public final ImageInfo item;

    @Override
    public final void run() {
        RequestCreator imageRequest = fragment.getPicasso().load(item.previewUrl);
        // fit makes Picasso wait until the target view has been measured and then resize the image
        // to that size, before centerCrop trims the overflow.
        imageRequest.fit();
        imageRequest.centerCrop();
        ImageView coverImage;
        if (fragment.headerView != null) {
            coverImage =
                    (ImageView) fragment.headerView.findViewById(R.id.gallery_images_header_cover_image);
        } else {
            coverImage = null;
        }

        imageRequest.into(coverImage, null);
    }

    public GalleryHeaderRunnable(GalleryImagesFragment fragment, ImageInfo item) {
        this.fragment = fragment;
        this.item = item;
    }
}
