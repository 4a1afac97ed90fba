/*
 * Stand-in for the stfalcon image viewer's OnImageChangeListener (com.github.stfalcon-studio:
 * StfalconImageViewer), which is not served here. The viewer calls it with the new position
 * each time the user pages to another image.
 */
package com.stfalcon.imageviewer.listeners;

public interface OnImageChangeListener {

    void onImageChange(int position);
}
