package app.download.ui;

import com.stfalcon.imageviewer.listeners.OnImageChangeListener;

import app.model.ImageInfo;

/**
 * Called when the viewer changes page; updates the details and may load more.
 */
public final class GalleryPageListener implements OnImageChangeListener {

    public final BaseImagesFragment fragment;

    @Override
    public final void onImageChange(int position) {
        boolean z;
        int nextOffset;
        ImageInfo imageItem = (ImageInfo)fragment.images.get(position);
        fragment.showImageInfo(imageItem, false);
        // Load the next page when the viewer gets close to the end of the loaded images
        z = fragment.images.size() - position < 3;
        // With 10 images, positions 8 and 9 trigger a load (10-8=2 < 3).
        if (z) {
            nextOffset = fragment.getCurrentPage();
            // Stops once the next offset passes the limit, and never while a load is running or
            // after one has failed.
            z = nextOffset <= fragment.getPagesCount();
            if (z) {
                z = fragment.loading;
                if ((!z)) {
                    z = fragment.loadFailed;
                    if ((!z)) {
                        fragment.loadNextPage();
                    }
                }
            }
        }
    }

    public GalleryPageListener(BaseImagesFragment fragment) {
        this.fragment = fragment;
    }
}
