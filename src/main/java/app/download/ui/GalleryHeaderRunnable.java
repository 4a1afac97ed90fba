package app.download.ui;

import android.widget.ImageView;

import app.model.ImageInfo;

import com.solrora.a500pxdownloader.R;

/**
 * Loads a gallery image preview into the header cover view.
 */
public final class GalleryHeaderRunnable implements Runnable {

    public final GalleryFragmentHolder fragment;

    public final ImageInfo item;

    @Override
    public final void run() {
        GalleryImagesFragment imagesFragment = this.fragment.imagesFragment;
        ImageInfo imageInfo = item;

        b.f.b.x imageRequest = imagesFragment.getImageLoader().d(imageInfo.previewUrl);
        imageRequest.c = true;
        imageRequest.a();
        ImageView randomImage;
        // With no header view the target is null, so the image is fetched but not shown.
        if (imagesFragment.headerView != null) {
            randomImage =
                    (ImageView) imagesFragment.headerView.findViewById(R.id.gallery_images_header_cover_image);
        } else {
            randomImage = null;
        }

        imageRequest.c(randomImage, null);
    }

    public GalleryHeaderRunnable(GalleryFragmentHolder fragment, ImageInfo item) {
        this.fragment = fragment;
        this.item = item;
    }
}
