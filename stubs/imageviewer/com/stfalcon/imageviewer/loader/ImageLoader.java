/*
 * Stand-in for the stfalcon image viewer's ImageLoader (com.github.stfalcon-studio:
 * StfalconImageViewer), which is not served here. The viewer calls it to fill the ImageView of
 * each page with the image of that page.
 */
package com.stfalcon.imageviewer.loader;

import android.widget.ImageView;

public interface ImageLoader<T> {

    void loadImage(ImageView imageView, T image);
}
