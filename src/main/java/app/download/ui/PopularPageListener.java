/*
 * Viewer page listener that binds each shown image's info and preloads the next page.
 */
package app.download.ui;

import com.stfalcon.imageviewer.listeners.OnImageChangeListener;

public final class PopularPageListener implements OnImageChangeListener {

    public final PopularImagesFragment fragment;

    @Override
    public final void onImageChange(int position) {
        fragment.bindImageInfo(fragment.images.get(position), false);
        // With 20 images, only positions 18 and 19 pass the first test; a load also needs page
        // below END_PAGE and no running or failed load.
        if (position > fragment.images.size() - 3 && fragment.page < PopularImagesFragment.END_PAGE &&
                !fragment.loading && !fragment.loadFailed) {
            fragment.loadNextPage();
        }
    }

    public PopularPageListener(PopularImagesFragment fragment) {
        this.fragment = fragment;
    }
}
