/*
 * When the viewer moves to another image, shows that image's info and prefetches the next page
 * when the end of the list is near.
 */
package app.download.ui;

import com.stfalcon.imageviewer.listeners.OnImageChangeListener;

import app.model.ImageInfo;

public final class GalleryPageListener implements OnImageChangeListener {

    public final BaseImagesFragment fragment;

    @Override
    public final void onImageChange(int position) {
        boolean shouldLoad;
        int nextOffset;
        ImageInfo imageItem = fragment.images.get(position);
        fragment.showImageInfo(imageItem, false);
        // Load the next page when the viewer gets close to the end of the loaded images
        shouldLoad = fragment.images.size() - position < 3;
        // For example, with 20 images, position 18 leaves 2 and loads, while position 17 leaves 3
        // and does not.
        if (shouldLoad) {
            nextOffset = fragment.getCurrentPage();
            // Skipped when past the last page, while a load is running, or after a failed load.
            shouldLoad = nextOffset <= fragment.getPagesCount();
            if (shouldLoad) {
                shouldLoad = !fragment.loading;
                if (shouldLoad) {
                    shouldLoad = !fragment.loadFailed;
                    if (shouldLoad) {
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
